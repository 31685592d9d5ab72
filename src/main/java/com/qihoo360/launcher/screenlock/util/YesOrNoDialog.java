/*
 * A two-button confirm dialog, set up through chained setters that only store values in fields.
 * onCreate inflates the layout, and initView then copies those fields into the views. The setters
 * therefore take effect only if they are called before the dialog is first created, normally
 * before show(). A button whose listener is null is hidden, and the back and search keys act as a
 * tap on the No button when it has a listener.
 */
package com.qihoo360.launcher.screenlock.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.launcher.common.ui.R;

/**
 * 两个操作的对话框。
 */
public class YesOrNoDialog extends Dialog {
	public static final String TAG = "YesOrNoDialog";
	
    private String mTitleString;
    /**
     * Boxed so it stays null when setIcon is never called; that null is passed to the title holder
     * as is.
     */
    private Integer mTitleIconId;
    private String mDetailString;
    private String mVersionText;
    
    private View.OnClickListener mYesClickListener;
    private View.OnClickListener mNoClickListener;

    private BasicDialogTitleHolder mTitleHolder;

	private TextView mVersionView;
	private TextView mTextView;
	private TextView mYesButton;
	private TextView mNoButton;
	private RelativeLayout mYesButtonLayout;
	private RelativeLayout mNoButtonLayout;

    public YesOrNoDialog(Context context) {
        super(context, R.style.NoTitleDialog);
    }
    
    /**
     * 设置抬头文字
     * @param title 设置抬头的文字
     */
    public YesOrNoDialog setTitleText(String title) {
        mTitleString = title;
        return this;
    }
    
    public YesOrNoDialog setIcon(int iconId) {
    	mTitleIconId = iconId;
        return this;
    }

    /**
     * 设置详细文字
     * @param text 详细文字
     */
    public YesOrNoDialog setDetailText(String text) {
        mDetailString = text;
        return this;
    }
    
    public YesOrNoDialog setVersionText(String text) {
    	mVersionText = text;
        return this;
    }

    /**
     * 设置确定按钮的点击处理
     */
    public YesOrNoDialog setYesClickListener(View.OnClickListener listener) {
        mYesClickListener = listener;
        return this;
    }

    /**
     * 设置取消按钮的点击处理
     */
    public YesOrNoDialog setNoClickListener(View.OnClickListener listener) {
        mNoClickListener = listener;
        return this;
    }

    /**
     * setContentView must run before initView, because findViewById returns null until the layout
     * is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android4_yes_or_no_dialog);
        initView();
        register();
    }
    
    private void initView() {
    	mVersionView = (TextView)findViewById(R.id.text2);
        mTextView = (TextView)findViewById(R.id.text4);
        mYesButton = (TextView)findViewById(R.id.yesOrNoDialogButtonYes);
        mNoButton = (TextView)findViewById(R.id.yesOrNoDialogButtonNo);
        mYesButtonLayout = (RelativeLayout)findViewById(R.id.yesOrNoDialogButtonYesLayout);
        mNoButtonLayout = (RelativeLayout)findViewById(R.id.yesOrNoDialogButtonNoLayout);
    	
    	mTitleHolder = new BasicDialogTitleHolder();
    	mTitleHolder.bindView((RelativeLayout)findViewById(R.id.yesOrNoDialogTopTitle));
    	// The icon and the title are passed even when either one is null.
    	mTitleHolder.setDisDetail(mTitleIconId, mTitleString);
    	
    	if (mDetailString != null) {
    	    mTextView.setText(mDetailString);
    	}
    	
    	// The version text, line1 and text3 are made visible only when a version text was set;
    	// otherwise they keep the visibility given in the layout.
    	if (mVersionText != null) {
    		mVersionView.setText(mVersionText);
    		findViewById(R.id.line1).setVisibility(View.VISIBLE);
    		findViewById(R.id.text3).setVisibility(View.VISIBLE);
    	}

    	// Each button follows the same rule: with a listener, it is visible and the listener is
    	// attached; without one, it is GONE. The listener goes on the TextView, while visibility
    	// is set on the surrounding layout.
    	if (mYesClickListener != null) {
    		mYesButtonLayout.setVisibility(View.VISIBLE);
    		mYesButton.setOnClickListener(mYesClickListener);
    	} else {
    		mYesButtonLayout.setVisibility(View.GONE);
    	}
    	
    	if (mNoClickListener != null) {
    		mNoButtonLayout.setVisibility(View.VISIBLE);
    		mNoButton.setOnClickListener(mNoClickListener);
    	} else {
    		mNoButtonLayout.setVisibility(View.GONE);
    	}
    }

    private void register() {}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // For back and search, super.onKeyUp is not called, so the Dialog's own back handling in
        // this method is skipped. With a No listener, the No button's click runs and false is
        // returned. Without one, true is returned and nothing else happens.
        switch(keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_BACK:
            if (mNoClickListener != null) {
            	mNoButton.performClick();
            } else {
               return true;
            }
            break;
        default:
            return super.onKeyUp(keyCode, event);
        }
    	return false;
    }
}
