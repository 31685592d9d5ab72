/*
 * Writes error and debug logs only when the matching CommonUIConstant flag is set, and drops them
 * otherwise.
 */
package com.qihoo360.launcher.screenlock.util;

import android.util.Log;

import com.qihoo360.launcher.CommonUIConstant;

/**
 * Logging behind the CommonUIConstant switches.
 */
public class Trace {

    public static void e(String tag, String msg) {
        if (CommonUIConstant.LOGE_ENABLED) {
            Log.e(tag, msg);
        }
    }

    /**
     * Debug output has its own flag, separate from the error flag.
     */
    public static void d(String tag, String msg) {
        if (CommonUIConstant.LOGD_ENABLED) {
            Log.d(tag, msg);
        }
    }
}
