/*
 * Linear layout whose background is set to the preference window colour once inflation finishes.
 * After that, calls to set a background colour, drawable or resource are ignored. The one
 * exception is a single device and release, where the drawable and resource calls install the
 * preference list selector instead.
 */
package com.qihoo360.launcher.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.qihoo360.launcher.common.ui.R;

public class PreferenceLinearLayout extends android.widget.LinearLayout {
    private static final String TAG = "Launcher.ScreenLock.PreferenceLinearLayout";

    public PreferenceLinearLayout(Context context) {
        super(context);
    }

    public PreferenceLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Calls the superclass setter directly, because this class's own setBackgroundDrawable
        // drops its argument.
        super.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.preference_window_bg)));
    }

    @Override
    public void setBackgroundColor(int color) {

    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The drawable passed in is never used; only the selector resource can replace the
        // background.
        if ("mione_plus".equals(Build.DEVICE) && "2.3.5".equals(Build.VERSION.RELEASE)) {
            Resources res = getContext().getResources();
            super.setBackgroundDrawable(res.getDrawable(R.drawable.preference_list_selector));
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        if ("mione_plus".equals(Build.DEVICE) && "2.3.5".equals(Build.VERSION.RELEASE)) {
            super.setBackgroundResource(R.drawable.preference_list_selector);
        }
    }
}
