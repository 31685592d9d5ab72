/*
 * ListActivity base that registers each instance with ActivityDataManager's shared instance after
 * creation and unregisters it after destruction, so each add is matched by a remove.
 */
package com.qihoo360.launcher.baseactivity;

import android.app.ListActivity;
import android.os.Bundle;

public class ListActivityBase extends ListActivity {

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
