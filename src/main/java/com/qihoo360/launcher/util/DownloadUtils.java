/*
 * Checks a downloaded file against an expected checksum string and posts or cancels notifications
 * by id. The checksum is the long returned by FileUtils.checksumCRC32, wrapped so that a read
 * failure becomes null instead of an exception.
 */
package com.qihoo360.launcher.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class DownloadUtils {

    public static final String TAG = "Launcher.DownloadUtils";


    /**
     * A null md5 skips verification and returns true. Otherwise the checksum must equal md5 in
     * decimal form or, ignoring case, in hex form; for a checksum of 255, both "255" and "ff"
     * match.
     */
    public static boolean isFileMatchChecksum(File file, String md5) {
        if (md5 != null) {
            Long checkSum = generateFileChecksum(file);
            // A file whose checksum could not be computed counts as a mismatch.
            if (checkSum == null) {
                return false;
            }
            String crcString = checkSum.toString();
            if (!(md5.equals(crcString) || md5.equalsIgnoreCase(Long.toHexString(checkSum)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null after logging when an IOException occurs, so callers must check for null.
     */
    public static Long generateFileChecksum(File file) {
        try {
            return Long.valueOf(FileUtils.checksumCRC32(file));
        } catch (IOException e) {
            Log.e(TAG, "checksumError", e);
            return null;
        }
    }

    public static void sendNotification(Context context, int id, Notification notification) {
        if (notification != null) {
            NotificationManager notificationManager = getNotificationManager(context);
            // No notification is posted when the service lookup returns null.
            if (notificationManager != null) {
                notificationManager.notify(id, notification);
            }
        }
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
