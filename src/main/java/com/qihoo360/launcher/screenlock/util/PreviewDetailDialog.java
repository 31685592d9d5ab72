/*
 * Shows a dialog with a theme's author, version, size, download count and description, plus a
 * button that dismisses it. setDetailData copies the values from a JSONObject into string fields
 * and substitutes "unknown" for missing ones. show() then pushes those strings into the views,
 * which onCreate binds the first time the dialog is shown. Data set after show() appears only on
 * the next call to show().
 */
package com.qihoo360.launcher.screenlock.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.launcher.common.ui.R;

import org.json.JSONObject;

public class PreviewDetailDialog  extends Dialog{
	private Context mContext;

	private TextView mAuthor;
	private TextView mVersion;
	private TextView mSize;
	private TextView mDownloadCount;
	private TextView mDesc;

	private String mThemeAuthor;
	private String mThemeVersion;
	private String mThemeSize;
	private String mThemeDownloadCount;
	private String mThemeDesc;
	/**
	 * Placeholder that format returns in place of absent values.
	 */
	private String mThemeUnKnown;

	private Button mCancelBtn;
	
	public PreviewDetailDialog(Context context) {
		super(context, R.style.NoTitleDialog);
		mContext = context;
		mThemeUnKnown = "unknown";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preview_detail_dialog);

		initView();

		register();
	}
	
	private void initView() {
		TextView author = (TextView)findViewById(R.id.preview_detail_dialog_author_name);
		// Each label's text is two resource strings joined by eight spaces.
		StringBuffer authorTX = new StringBuffer(mContext.getResources().getString(R.string.preview_detail_author_one))
				.append("        ").append(mContext.getResources().getString(R.string.preview_detail_author_two));
		author.setText(authorTX.toString());
		
		TextView size = (TextView)findViewById(R.id.preview_detail_dialog_size_name);
		StringBuffer sizeTX = new StringBuffer(mContext.getResources().getString(R.string.preview_detail_size_one))
				.append("        ").append(mContext.getResources().getString(R.string.preview_detail_size_two));
		size.setText(sizeTX.toString());		
		
		mAuthor = (TextView)findViewById(R.id.preview_detail_dialog_author);
		mVersion = (TextView)findViewById(R.id.preview_detail_dialog_version);
		mSize = (TextView)findViewById(R.id.preview_detail_dialog_size);
		mDownloadCount = (TextView)findViewById(R.id.preview_detail_dialog_count);
		mDesc = (TextView)findViewById(R.id.preview_detail_dialog_desc);
		mCancelBtn = (Button)findViewById(R.id.preview_detail_dialog_btn);
	}

	@Override
	public void show() {
		// super.show() runs onCreate the first time, and that binds mAuthor and the other views,
		// so the texts can only be set after it.
		super.show();
		mAuthor.setText(mThemeAuthor);
		mVersion.setText(mThemeVersion);
		mSize.setText(mThemeSize);
		mDownloadCount.setText(mThemeDownloadCount);
	    mDesc.setText(mThemeDesc);
	}
	
	/**
	 * Drops the dialog's own context reference. initView reads that reference, and initView runs
	 * when the dialog is first shown.
	 */
	public void dumpClear() {
		mContext = null;
	}

	private void register() {
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Type 0 reads the version from "theme_local_version"; any other type reads "versionName". The
	 * remaining fields use the same JSON keys for both types.
	 */
	public void setDetailData(JSONObject sourceObj, int type) {
		if(type == 0) {
			mThemeAuthor = format("author",sourceObj.optString("author"));
			mThemeVersion = format("theme_local_version",sourceObj.optString("theme_local_version"));
			mThemeSize = format("size",sourceObj.optString("size"));
			mThemeDownloadCount = format("size",sourceObj.optString("downloads"));
			mThemeDesc = format("summary",sourceObj.optString("summary"));
		} else {
			mThemeAuthor = format("author",sourceObj.optString("author"));
			mThemeVersion = format("versionName",sourceObj.optString("versionName"));
			mThemeSize = format("size",sourceObj.optString("size"));
			mThemeDownloadCount = format("size",sourceObj.optString("downloads"));
			mThemeDesc = format("summary",sourceObj.optString("summary"));
		}
	}
	
	/**
	 * optString yields an empty string for an absent key, and the text "null" can come through for
	 * a JSON null. Both of these, like any empty value, become mThemeUnKnown.
	 */
	public String format(String key, String value){
		if(value != null && !"null".equals(value) && value.length() != 0) {
			return value;
		} else {
			return mThemeUnKnown;
		}
	}
}
