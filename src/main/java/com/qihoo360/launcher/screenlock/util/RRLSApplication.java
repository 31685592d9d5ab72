package com.qihoo360.launcher.screenlock.util;

import android.app.Application;

/**
 * The app's Application; FolderContext, MCSystemInformation, ExtractImageResource and SU reach
 * the app's context through getInstance().
 */
public class RRLSApplication extends Application {
    /**
     * Null until onCreate runs, so callers reached earlier see null.
     */
    private static RRLSApplication sInstance;

    public static RRLSApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, once per process.
        sInstance = this;
    }
}
