package com.qihoo360.launcher.baseactivity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities of the base classes and the number of running downloads.
 */
public class ActivityDataManager {
    /**
     * One shared instance per process; every caller reaches it through getInstance().
     */
    private static final ActivityDataManager sInstance = new ActivityDataManager();

    final List<Activity> mActivities = new ArrayList<Activity>();

    int mTaskCount = 0;

    public static ActivityDataManager getInstance() {
        return sInstance;
    }

    /**
     * These methods all lock this one instance, so activities may be added and removed from any
     * thread.
     */
    public synchronized void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * The count only rises one at a time; removeTasks drops it straight to zero instead of
     * counting down.
     */
    public synchronized void addTask() {
        mTaskCount++;
    }

    /**
     * Called when the last running download has ended.
     */
    public synchronized void removeTasks() {
        mTaskCount = 0;
    }
}
