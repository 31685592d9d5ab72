/*
 * Starts the host app's download through a DownloadManager and passes the downloading-flag calls
 * unchanged to MainApkUpgradeManager.
 */
package com.qihoo360.launcher.screenlock.downloader;

import android.content.Context;

import com.qihoo.launcher.themeapk.MainActivity;
import com.qihoo360.launcher.screenlock.util.MainApkUpgradeManager;

/**
 * Fetches the host app with this package's downloader; the downloading flag is
 * MainApkUpgradeManager's.
 */
public class LauncherUpgradeManager {

    public static void download(Context context, LauncherDownloadApkInfo info,
            DownloadManager.DownloadStatusListener downloadStatusListener) {
        // A null info starts nothing, and the listener gets no callback.
        if (info == null) {
            return;
        }
        // MainApkUpgradeManager picks the file's simple name, StoreUtils maps it to the target
        // file, and ContinueRequestStrategy plans the requests.
        String targetFileSimpleName = MainApkUpgradeManager.getDownloadTargetFileSimpleName(info);
        DownloadManager manager = new DownloadManager(context, targetFileSimpleName,
                StoreUtils.getLauncherDownloadFile(targetFileSimpleName), info.getUrl(), info.getChecksum(),
                new ContinueRequestStrategy(), downloadStatusListener);
        // Tapping the download notification opens MainActivity.
        manager.setNotificationIntent(MainActivity.class);
        manager.start();
    }

    public static void setIsDownloadingStatus() {
        MainApkUpgradeManager.setIsDownloadingStatus();
    }

    public static void clearIsDownloadingStatus() {
        MainApkUpgradeManager.clearIsDownloadingStatus();
    }

    public static boolean isDownloading() {
        return MainApkUpgradeManager.isDownloading();
    }
}
