/*
 * Content observer that turns every change notification into an empty message with what 0 on the
 * supplied handler, which also runs onChange itself, so the handler's owner decides what to
 * refresh.
 */
package com.qihoo360.launcher.screenlock.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

public class LockContentObserver extends ContentObserver{
	private Handler mHandler;
	private Context context;
	public LockContentObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
		this.mHandler = handler;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		Log.e("zzz", " ############## onChange");
		mHandler.sendEmptyMessage(0);
		super.onChange(selfChange);
	}
}
