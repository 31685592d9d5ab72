/*
 * Parses the upgrade server's JSON into a value whose four fields are set once in parseJson and
 * then only read through the getters.
 */
package com.qihoo360.launcher.screenlock.downloader;

import android.content.Context;

import com.qihoo360.launcher.screenlock.util.SU.UpdateJSONTag;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The upgrade server's answer: {"resource": {"name", "versionName", "url", "md5"}}, where "md5"
 * holds the CRC32 checksum that DownloadUtils.isFileMatchChecksum checks.
 */
public class LauncherDownloadApkInfo {
    private String mAppName;
    private String mVersionName;
    private String mUrl;
    private String mChecksum;

    public static LauncherDownloadApkInfo parseJson(Context context, InputStream in) throws IOException, JSONException {
        JSONObject resource;
        try {
            // The whole body is read into memory; the finally closes the stream even when reading
            // or parsing throws.
            resource = new JSONObject(FileUtils.toString(in)).getJSONObject(UpdateJSONTag.ROOT);
        } finally {
            FileUtils.closeQuietly(in);
        }
        LauncherDownloadApkInfo info = new LauncherDownloadApkInfo();
        // getString throws JSONException when the name, version or URL is missing, so a returned
        // info always has all three.
        info.mAppName = resource.getString(UpdateJSONTag.NAME);
        info.mVersionName = resource.getString(UpdateJSONTag.VERSION);
        info.mUrl = resource.getString(UpdateJSONTag.URL);
        // The checksum is optional: optString returns null when it is absent, and getChecksum
        // hands that null on to DownloadManager.
        info.mChecksum = resource.optString(UpdateJSONTag.MD5, null);
        return info;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getChecksum() {
        return mChecksum;
    }
}
