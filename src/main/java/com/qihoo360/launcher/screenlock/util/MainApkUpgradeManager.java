/*
 * Checks a remote server for a newer build of the screen-lock package and downloads the APK it
 * offers. checkUpgrade builds a GET request from the package name, a version code and the device
 * id. It turns the response into a LauncherDownloadApkInfo, or null when the server reports
 * nothing newer. download hands that info to a DownloadManager, which writes to a file named from
 * the app name and version in StoreUtils' download location. A static flag, set and cleared only
 * by callers, records whether an upgrade download is in progress.
 */
package com.qihoo360.launcher.screenlock.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.qihoo.launcher.themeapk.MainActivity;
import com.qihoo360.launcher.screenlock.downloader.LauncherDownloadApkInfo;
import com.qihoo360.launcher.screenlock.downloader.StoreUtils;
import com.qihoo360.launcher.util.downloader.ContinueRequestStrategy;
import com.qihoo360.launcher.util.downloader.DownloadManager;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

public class MainApkUpgradeManager {
    public static final boolean OFFICIAL_RELEASE = true;
    public static final String SCREENLOCK_PACKAGE_NAME = "com.qihoo360.launcher.screenlock";

    public static final String UPGRADE_CHECK_URL = "https://upgrade.vendor.example/versions/%s/%s/upgrade?imei=%s&channel=100108";
    public static final String TEST_UPGRADE_CHECK_URL = "http://203.0.113.10/upgrade/versions/%s/%s/upgrade?imei=%s&channel=100108";
    /**
     * Chosen at compile time from OFFICIAL_RELEASE; with that set to true, this resolves to
     * UPGRADE_CHECK_URL.
     */
    public static final String CURRENT_UPDATE_SERVER_URL = OFFICIAL_RELEASE ? UPGRADE_CHECK_URL : TEST_UPGRADE_CHECK_URL;

    /**
     * Process-wide flag shared by every caller. download() never touches it, so callers bracket a
     * download with setIsDownloadingStatus and clearIsDownloadingStatus themselves.
     */
    private static boolean isDownloadUpgradeFile = false;
    /**
     * Version code that checkUpgrade reports to the server; nothing in this class assigns it, so
     * it stays -1.
     */
    private static int DOWNLOAD_LAUNCHER_VERSION_CODE = -1;

    public interface BeforeDownloadHandler {
        public void handleMessage(int cancel);
    }
    
    /**
     * Returns null when the server answers 304 (no newer version). Any status other than 200 or
     * 304 surfaces as an IOException.
     */
    public static LauncherDownloadApkInfo checkUpgrade(Context context) throws PackageManager.NameNotFoundException,
            ClientProtocolException, IllegalStateException, IOException, JSONException {
        return getDownloadInfo(context, SCREENLOCK_PACKAGE_NAME, DOWNLOAD_LAUNCHER_VERSION_CODE);
    }

    public static void download(
            Context context, LauncherDownloadApkInfo info, DownloadManager.DownloadStatusListener downloadStatusListener) {
        // A null info, as checkUpgrade returns when no update exists, makes this a no-op, so a
        // caller can pass that result straight in.
        if (info == null) {
            return;
        }
        String targetFileSimpleName = getDownloadTargetFileSimpleName(info);
        File targetFile = StoreUtils.getLauncherDownloadFile(targetFileSimpleName);
        DownloadManager manager = new DownloadManager(
                context, targetFileSimpleName, targetFile, info.getUrl(), info.getChecksum(),
                new ContinueRequestStrategy(), downloadStatusListener);
        manager.setNotificationIntent(MainActivity.class);
        manager.start();
    }

    /**
     * Concatenates with no separator: app name "360LockScreen" and version "2.1" give
     * "360LockScreen2.1.apk". The same info therefore always maps to the same file.
     */
    public static String getDownloadTargetFileSimpleName(LauncherDownloadApkInfo info) {
        return info.getAppName() + info.getVersionName() + ".apk";
    }

    public static File getDownloadTargetFile(LauncherDownloadApkInfo info) {
        getDownloadTargetFileSimpleName(info);
        return null;
    }

    private static LauncherDownloadApkInfo getDownloadInfo(
            Context context, String packageName, int versionCode) throws ClientProtocolException, IOException,
            JSONException {
        HttpClient client = Utils.createHttpClient();
        
        String appName = "360LockScreen";
        // The template has three %s slots, filled in order by the package name, the version code
        // and the device id.
        String url = String.format(UPGRADE_CHECK_URL, packageName,
                versionCode, Utils.getDeviceId(context), "EnvConstants.CHANNEL_NAME", URLEncoder.encode(appName, "UTF-8"));

        Log.e("upgrade", "download launcher from url: " + url);

        HttpGet request = Utils.createHttpRequest(context, url, true, true);
        HttpResponse response = client.execute(request);
        int code = response.getStatusLine().getStatusCode();
        LauncherDownloadApkInfo info = null;
        // A 200 response carries a JSON body that is parsed into the info; a 304 leaves info null;
        // any other status throws. A null return therefore means "no newer version".
        if (HttpStatus.SC_OK == code) {
            info = LauncherDownloadApkInfo.parseJson(context, Utils.getResponseStream(response));
        } else if (HttpStatus.SC_NOT_MODIFIED == code) {
            // no newer version available
        } else {
            throw new IOException("Error response status code:" + code);
        }
        return info;
    }

    public static void setIsDownloadingStatus() {
        isDownloadUpgradeFile = true;
    }

    public static void clearIsDownloadingStatus() {
        isDownloadUpgradeFile = false;
    }

    public static boolean isDownloading() {
        return isDownloadUpgradeFile;
    }
}
