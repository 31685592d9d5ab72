package com.qihoo360.launcher.screenlock.util;

import android.view.View;

/**
 * 用于缓存列表项中的子View，避免在getView()中反复findViewById。<br>
 * 
 * 在BaseAdapter里的用法:
 * 1.在getView()时，实例化一个ViewHolder<br>
 * 2.用自建的ViewHolder的bindView()绑定到实例上 <br>
 * 3.再把model添加到显示出来<br>
 * <br>
 * 如果有convertView（就不需要inflate，直接用convertView变量填充内容），
 * 就change; 如果没有convertView（就需要inflate后再填充内容），就bind.<br>
 * 
 * <pre class="prettyprint">
 * {@code
 * public class UserAdapter extends BaseAdapter {
 * 
 * 	// 通用于List和Grid
 * 	@Override
 * 	public View getView(int position, View convertView, ViewGroup parent) {
 * 		UserListViewHolder holder = null;
 * 		if (convertView == null) {
 * 			convertView = mContext.getLayoutInflater().inflate(
 * 					R.layout.user_follow_list_item, null);
 * 			holder = new UserListViewHolder();
 * 			holder.bindView(convertView);
 * 		} else {
 * 			holder = (UserListViewHolder) convertView.getTag();
 * 		}
 * 
 * 		holder.changeView(position, mCurrentModel);
 * 
 * 		// 注册事件
 * 		holder.registerAction(convertView, holder, mHandler);
 * 		return convertView;
 * 	}
 * 
 * }}
 * </pre>
 */
public abstract class ViewHolder {

	/**
	 * 根据convertView填充内容
	 */
	public abstract ViewHolder changeView(Object... args);
	/**
	 * 注册事件，请用final修饰Object
	 */
	public abstract ViewHolder registerAction(Object... args);
	
	/**
	 * 初始化convertView，不需要做FindById，但是需要为每个item生成一个View Holder
	 * 
	 * @return 返回该viewHolder, 再和model绑定
	 */
	public abstract ViewHolder bindView(View convertView);

}
