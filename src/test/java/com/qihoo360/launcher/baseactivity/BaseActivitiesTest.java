/*
 * Builds each base activity class under Robolectric and checks that the list ActivityDataManager's
 * singleton keeps in mActivities holds the instance between create and destroy. It then checks
 * that FullScreenPreferenceActivity resets its list's padding in landscape but keeps it in
 * portrait. PaddedPreferenceActivity puts a known padding in place for that check, and listView
 * reaches the list through a fixed chain of nested layouts.
 */
package com.qihoo360.launcher.baseactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivitiesTest {

    @Test
    public void eachBaseActivityIsKeptWhileItLives() {
        Class<?>[] bases = { ActivityBase.class, ListActivityBase.class, PreferenceActivityBase.class,
                TabActivityBase.class, FragmentActivityBase.class };
        for (Class<?> base : bases) {
            // Only create() is driven, so the instance must be registered by the end of creation;
            // asSubclass fails at once if a listed class were not an Activity.
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(base.asSubclass(Activity.class)).create();
            Activity activity = controller.get();
            assertTrue(base.getSimpleName(), ActivityDataManager.getInstance().mActivities.contains(activity));
            controller.destroy();
            // The class's simple name labels each assertion, so a failure tells which base class
            // broke.
            assertFalse(base.getSimpleName(), ActivityDataManager.getInstance().mActivities.contains(activity));
        }
    }

    /** Gives the view that FullScreenPreferenceActivity clears a padding before it runs. */
    public static class PaddedPreferenceActivity extends FullScreenPreferenceActivity {
        @Override
        public void onContentChanged() {
            super.onContentChanged();
            // Setting 5 on every side after super gives landscape something to clear; reading 0
            // back there means the reset runs after this hook returns.
            listView(this).setPadding(5, 5, 5, 5);
        }
    }

    private static View listView(Activity activity) {
        FrameLayout root = (FrameLayout) activity.findViewById(android.R.id.content);
        // Assumes the content frame's first child is a LinearLayout wrapping another LinearLayout
        // whose first child is the list; any other layout shape throws ClassCastException here.
        return ((LinearLayout) ((LinearLayout) root.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void fullScreenPreferenceActivityClearsTheListPaddingInLandscapeOnly() {
        // The qualifier is added to the current configuration, and a new activity is built after
        // each change so that it is created in that orientation.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(0, listView(Robolectric.buildActivity(PaddedPreferenceActivity.class).create().get()).getPaddingTop());
        RuntimeEnvironment.setQualifiers("+port");
        assertEquals(5, listView(Robolectric.buildActivity(PaddedPreferenceActivity.class).create().get()).getPaddingTop());
    }
}
