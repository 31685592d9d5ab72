/*
 * Preference screen that, in landscape on API 14 and later, removes the padding around the
 * preference list right after creation. It finds the list by taking the first child twice below
 * the content frame, and then the first child of that. This ties it to the platform's own
 * preference layout. Any cast or null failure along that path is caught and logged, so onCreate
 * does not crash.
 */
package com.qihoo360.launcher.baseactivity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo360.launcher.CommonUIConstant;
import com.qihoo360.launcher.util.CommonUIUtils;

public class FullScreenPreferenceActivity extends PreferenceActivity {
    private static final String TAG = "Launcher.FullScreenPreferenceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because PreferenceActivity sets its default layout there, and
        // the view walk below needs that layout in place.
        resizeLayout();
    }

    private void resizeLayout() {
        if (!CommonUIUtils.isPortrait(this)) {
            if (CommonUIConstant.ANDROID_SDK_VERSION >= 14) {
                FrameLayout root = (FrameLayout) findViewById(android.R.id.content);
                if(root!=null) {
                    try{
                        LinearLayout linearLayout = (LinearLayout) root.getChildAt(0);
                        linearLayout = (LinearLayout)linearLayout.getChildAt(0);
                        View listView = linearLayout.getChildAt(0);
                        listView.setPadding(0, 0, 0, 0);
                    } catch (Exception e) {
                        Log.e(TAG, "FullScreenPreferenceActivity resizeLayout error ", e);
                    }
                    
                }
            }
        }
    }
}
