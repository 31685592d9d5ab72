/*
 * Compares the external storage state with one constant in each method, so at most one method
 * returns true at a time. Any other state, such as removed or checking, makes all three methods
 * return false.
 */
package com.qihoo360.launcher.util;

import android.os.Environment;

public class SdCardUtils {

    /**
     * Returns whether the sd card is mounted or not.
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardUnmounted() {
        return Environment.MEDIA_UNMOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardShared() {
        return Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState());
    }
}
