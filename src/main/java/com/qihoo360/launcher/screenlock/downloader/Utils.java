/*
 * Thin forwarders to the shared notification, toast and network helpers, plus the current locale
 * as a string.
 */
package com.qihoo360.launcher.screenlock.downloader;

import android.app.Notification;
import android.content.Context;

import com.qihoo360.launcher.util.DownloadUtils;
import com.qihoo360.launcher.util.NetworkUtils;
import com.qihoo360.launcher.util.ui.DialogToastUtils;

public class Utils {

    public static void sendNotification(Context context, int id, Notification notification) {
        DownloadUtils.sendNotification(context, id, notification);
    }

    public static void cancelNotification(Context context, int id) {
        DownloadUtils.cancelNotification(context, id);
    }

    public static void showMessage(Context context, int resId) {
        DialogToastUtils.showMessage(context, resId);
    }

    /**
     * T is inferred from the caller's assignment, so a mismatched type fails there with a
     * ClassCastException.
     */
    public static <T> T createHttpRequest(Context context, String url, boolean isGetRequest, boolean needGzip) {
        return NetworkUtils.createHttpRequest(context, url, isGetRequest, needGzip);
    }

    /**
     * The suffix of a locale-specific asset, such as "zh_CN".
     */
    public static String getLocale(Context context) {
        // Locale.toString joins language and country with an underscore; with no country it
        // returns only the language, such as "fr".
        return context.getResources().getConfiguration().locale.toString();
    }
}
