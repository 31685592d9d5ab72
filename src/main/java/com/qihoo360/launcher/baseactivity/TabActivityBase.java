/*
 * TabActivity base that registers each instance with ActivityDataManager's shared instance in
 * onCreate and unregisters it in onDestroy, pairing each add with a remove.
 */
package com.qihoo360.launcher.baseactivity;

import android.app.TabActivity;
import android.os.Bundle;

public class TabActivityBase extends TabActivity {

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
