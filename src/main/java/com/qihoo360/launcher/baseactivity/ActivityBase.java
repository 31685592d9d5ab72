/*
 * Plain Activity base that hands each instance to ActivityDataManager's shared instance after
 * creation and removes it after destruction, so every addActivity is paired with a removeActivity.
 */
package com.qihoo360.launcher.baseactivity;

import android.app.Activity;
import android.os.Bundle;

public class ActivityBase extends Activity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActivityDataManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        ActivityDataManager.getInstance().removeActivity(this);
    }
}
