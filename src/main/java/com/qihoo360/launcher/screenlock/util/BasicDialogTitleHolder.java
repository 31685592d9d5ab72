/*
 * Holds the title panel, icon and text views of a dialog title layout. It shows or hides them
 * according to which title parts are supplied.
 */
package com.qihoo360.launcher.screenlock.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.launcher.common.ui.R;

public class BasicDialogTitleHolder extends ViewHolder {
    public RelativeLayout mTitlePanel;
    public ImageView mTitleIcon;
    public TextView mTitleText;
    
    @Override
    public ViewHolder bindView(View _theView) {
        mTitlePanel =(RelativeLayout) _theView.findViewById(R.id.android4ClassicTitlePanel);
        mTitleIcon = (ImageView) _theView.findViewById(R.id.android4ClassicTitleIcon);
        mTitleText =(TextView) _theView.findViewById(R.id.android4ClassicTitleText);
        return this;
    }

    @Override
    public ViewHolder registerAction(Object... _theObjs) {
        return this;
    }
    
    @Override
    public ViewHolder changeView(Object... _theObjs) {
        return this;
    }
    
    /**
     * Hides everything first, then shows the panel plus each part whose argument is non-null. Text
     * only shows the panel and text with the icon hidden. Both null leaves the whole panel gone.
     * _titleIcon is a drawable resource id.
     */
    public void setDisDetail(Integer _titleIcon, String _titleText){
        
        mTitlePanel.setVisibility(View.GONE);
        mTitleText.setVisibility(View.GONE);
        mTitleIcon .setVisibility(View.GONE);
        
        if(_titleText != null){
            mTitlePanel.setVisibility(View.VISIBLE);
            mTitleText.setVisibility(View.VISIBLE);
            mTitleText.setText(_titleText);
        }
        
        if(_titleIcon != null){
            mTitlePanel.setVisibility(View.VISIBLE);
            mTitleIcon.setVisibility(View.VISIBLE);
            mTitleIcon.setImageResource(_titleIcon);
        }
    }
}
