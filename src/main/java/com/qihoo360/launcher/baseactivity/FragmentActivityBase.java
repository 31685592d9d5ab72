/*
 * Support-library FragmentActivity base that adds each instance to ActivityDataManager's shared
 * instance in onCreate and removes it again in onDestroy, pairing every add with a remove.
 */
package com.qihoo360.launcher.baseactivity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class FragmentActivityBase extends FragmentActivity {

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
