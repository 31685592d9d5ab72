/*
 * Queries PackageManager about other installed packages: whether one exists, its version code and
 * name, its storage sizes, and one of its string resources. Lookups of a package that is not
 * installed return a default value instead of throwing: false, 0, the empty string, or null. Only
 * the version and existence lookups log the failure. getPackageSize does not return sizes
 * directly. It passes a binder observer to PackageManager, which later reports through a
 * PackageSizeCallback.
 */
package com.qihoo360.launcher.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.os.RemoteException;
import android.util.Log;

public class PmUtils {
    private static final String TAG = "Launcher.PmUtils";

    public static boolean isPackageExists(final Context context, final String packageName) {
        boolean exists = false;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(packageName, 0);
            // A missing package throws NameNotFoundException instead of returning null, so the
            // catch below is what leaves exists false.
            exists = info != null;
        } catch (NameNotFoundException e) {
            Log.w(TAG, "Package name " + packageName + " not found.", e);
        }
        return exists;
    }

    /**
     * Returns 0 for a missing package, which cannot be told apart from a package whose real
     * version code is 0.
     */
    public static int getPackageVersionCode(final Context context, final String packageName) {
        PackageInfo info;
        int versionCode = 0;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        } catch (NameNotFoundException e) {
            Log.w(TAG, "Package name " + packageName + " not found.", e);
        }
        return versionCode;
    }

    public static String getPackageVersionName(final Context context, final String packageName) {
        PackageInfo info;
        String versionName = "";
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (NameNotFoundException e) {
            Log.w(TAG, "Package name " + packageName + " not found.", e);
        }
        return versionName;
    }

    /**
     * Returns right away. The observer then calls onSuccess with code, data and cache sizes in
     * bytes, or calls onFailure when the query did not succeed.
     */
    public static void getPackageSize(final Context context, final String packageName, final PackageSizeCallback callback) {
        PackageManager pm = context.getPackageManager();
        pm.getPackageSizeInfo(packageName, new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded)
                    throws RemoteException {
                if (!succeeded) {
                    Log.w(TAG, "Package size retrieve failed.");
                    callback.onFailure();
                } else {
                    callback.onSuccess(
                            pStats.packageName,
                            pStats.codeSize,
                            pStats.dataSize,
                            pStats.cacheSize);
                }
            }
        });
    }

    public interface PackageSizeCallback {
        public void onSuccess(String packageName, long codeSize, long dataSize, long cacheSize);

        public void onFailure();
    }

    /**
     * Loads the other package's resources through a package context and finds the string by
     * resource name. getIdentifier returns 0 for an unknown name, so getString then throws. That
     * exception, like any other here, leaves the result null.
     */
    public static String getPackageString(
            final Context context,
            final String packageName,
            final String stringName) {
        String result = null;
        try {
            Context otherContext = context.createPackageContext(packageName, 0);
            Resources resources = otherContext.getResources();
            int strId = resources.getIdentifier(stringName, "string", packageName);
            result = resources.getString(strId);
        } catch (Exception e) {
        }
        return result;
    }
}
