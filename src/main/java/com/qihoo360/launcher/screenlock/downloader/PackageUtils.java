/*
 * Static helpers for other installed Android packages. They derive a short identity from a package
 * name, open the system install and uninstall screens, and query a package's size. Size is read
 * through reflection and answered asynchronously through a callback. They also read bitmaps and
 * text from another package's assets. Every asset read goes through getAssetManager, which opens a
 * context for the target package. Asset failures are logged or ignored and end in a null result
 * rather than an exception.
 */
package com.qihoo360.launcher.screenlock.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PackageUtils {
    /**
     * Log tag for the warnings written by the asset and size methods.
     */
    private static final String TAG = "packageUtils";

    /**
     * Image extensions that readAssetResToBitmap appends, tried in the order jpg, png, jpeg.
     */
    private static final String EXTENSION_PNG = ".png";
    private static final String EXTENSION_JPG = ".jpg";
    private static final String EXTENSION_JPEG = ".jpeg";

    /**
     * Splits on literal dots and returns the last segment, so "com.example.app" gives "app" and a
     * name with no dot comes back whole. StoreUtils uses the result as the preferences file name.
     * A null name throws NullPointerException.
     */
    public static String getPackageIdentity(String packageName) {
        final String[] nameParts = packageName.split("\\.");
        return nameParts[nameParts.length - 1];
    }

    /**
     * Nothing is launched when createUninstallIntent returns null. The outcome reaches the
     * activity's onActivityResult under requestCode.
     */
    public static void uninstallPackage(Activity activity, String packageId, int requestCode) {
        final Intent uninstallIntent = createUninstallIntent(activity, packageId);
        if (uninstallIntent != null)
            activity.startActivityForResult(uninstallIntent, requestCode);
    }

    /**
     * Returns null when the package is not installed, because NameNotFoundException is swallowed.
     * It also returns null when the package carries FLAG_SYSTEM. Otherwise it returns an
     * ACTION_DELETE intent for the "package:" URI.
     */
    private static Intent createUninstallIntent(Context context, String packageId) {
        Intent uninstallIntent = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageId, 0);
            // A zero result for the masked bit means the app is not a system app, so only then is
            // an intent built.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                uninstallIntent = new Intent();
                uninstallIntent.setAction(Intent.ACTION_DELETE);
                uninstallIntent.setData(Uri.parse("package:" + packageId));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return uninstallIntent;
    }

    /**
     * PackageManager.getPackageSizeInfo and IPackageStatsObserver are not in the public SDK, so
     * both are looked up by name. A dynamic proxy stands in for the observer. The answer comes
     * later through the callback, not as a return value. Any exception from the lookup or from the
     * reflective call goes straight to onFailure.
     */
    public static void getPackageSize(Context context, final String packageId, final PackageSizeCallback callback) {
        try {
            final PackageManager packageManager = context.getPackageManager();

            // use reflection to get the package size
            Class<?> pmClass;
            Class<?> packageStatsObserverClass;
            Method getPackageSizeInfo;
            pmClass = PackageManager.class;
            // Throws ClassNotFoundException where the interface is absent, which the catch below
            // turns into onFailure.
            packageStatsObserverClass = Class.forName("android.content.pm.IPackageStatsObserver");
            getPackageSizeInfo = pmClass.getMethod("getPackageSizeInfo", String.class, packageStatsObserverClass);

            // The proxy implements only the observer interface and is created with the class
            // loader of Utils.
            Object stub = Proxy.newProxyInstance(Utils.class.getClassLoader(),
                    new Class<?>[] { packageStatsObserverClass }, new InvocationHandler() {

                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Only onGetStatsCompleted is handled; calls to any other interface
                            // method just return null.
                            if (method.getName().equals("onGetStatsCompleted")) {
                                // The observer passes the PackageStats first and the success flag
                                // second.
                                PackageStats pStats = (PackageStats) args[0];
                                boolean succeeded = (Boolean) args[1];

                                if (!succeeded) {
                                    Log.w(TAG, "Package size retrieve failed.");
                                    callback.onFailure();
                                } else {
                                    // Reports the code, data and cache sizes from PackageStats,
                                    // which are byte counts.
                                    callback.onSuccess(pStats.packageName, pStats.codeSize, pStats.dataSize,
                                            pStats.cacheSize);
                                }
                            }
                            return null;
                        }
                    });
            // Starts the query; the proxy above receives the result.
            getPackageSizeInfo.invoke(packageManager, packageId, stub);

        } catch (Exception e) {
            // any error, failed directly
            callback.onFailure();
        }
    }

    /**
     * Receiver for getPackageSize; sizes are in bytes.
     */
    public interface PackageSizeCallback {
        void onSuccess(String packageName, long codeSize, long dataSize, long cacheSize);

        void onFailure();
    }

    /**
     * Tries each extension in turn and keeps the first bitmap that decodes. For resName "bg" it
     * opens "bg.jpg", then "bg.png", then "bg.jpeg". Returns null if none of them yields a bitmap.
     */
    public static Bitmap readAssetResToBitmap(Context context, String packageName, String resName) {
        Bitmap bitmap = readAssetToBitmap(context, packageName, resName + EXTENSION_JPG);
        if (bitmap == null) {
            bitmap = readAssetToBitmap(context, packageName, resName + EXTENSION_PNG);
            if (bitmap == null) {
                bitmap = readAssetToBitmap(context, packageName, resName + EXTENSION_JPEG);
            }
        }
        return bitmap;
    }

    /**
     * Opens resName in the target package's assets and decodes it with the low-quality options. A
     * missing package or an I/O error is logged and gives null. BitmapFactory also returns null
     * for data it cannot decode.
     */
    public static Bitmap readAssetToBitmap(Context context, String packageName, String resName) {
        Bitmap bitmap = null;

        InputStream in = null;
        try {
            in = getAssetManager(context, packageName).open(resName);
            // Passing true selects RGB_565 and purgeable decoding to save memory.
            bitmap = decodeStream(in, true);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Name not found [" + resName + "] on open asset.", e);
        } catch (IOException e) {
            Log.w(TAG, "Read asset [" + resName + "] to bitmap failed.", e);
        } finally {
            // Runs even when open failed, in which case in is still null.
            FileUtils.closeQuietly(in);
        }

        return bitmap;
    }

    /**
     * createPackageContext with flags 0 throws NameNotFoundException when the package is not
     * installed. The returned manager reads that package's assets, not the caller's.
     */
    public static AssetManager getAssetManager(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        Context targetContext = context.createPackageContext(packageName, 0);
        AssetManager manager = targetContext.getAssets();
        return manager;
    }

    /**
     * When lowQualityFlag is true, pixels use RGB_565, which takes 2 bytes each instead of 4 for
     * ARGB_8888. The bitmap is also marked purgeable and input-shareable. When false, the default
     * decode is used. Every call in this file passes true.
     */
    private static Bitmap decodeStream(InputStream is, boolean lowQualityFlag) {
        final BitmapFactory.Options options;
        if (lowQualityFlag) {
            options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inInputShareable = true;
        } else {
            options = null;
        }
        return options == null ? BitmapFactory.decodeStream(is) : BitmapFactory.decodeStream(is, null, options);
    }

    /**
     * Looks first for fileName + "." + the locale string from Utils.getLocale, then falls back to
     * the plain fileName. With locale string L, "intro" tries "intro.L" and then "intro". Returns
     * null when either argument is null or neither asset can be read.
     */
    public static String readLocaleAssetContent(Context context, String packageName, String fileName) {
        String content = null;
        if (packageName != null && fileName != null) {
            String localeFile = fileName + "." + Utils.getLocale(context);

            // if can not found locale-specified file, open default.
            content = readAssetToString(context, packageName, localeFile);
            if (content == null) {
                content = readAssetToString(context, packageName, fileName);
            }
        }

        return content;
    }

    /**
     * Same open-and-close pattern as readAssetToBitmap, but failures are silent and only show as a
     * null result.
     */
    public static String readAssetToString(Context context, String packageName, String resName) {
        String content = null;

        InputStream in = null;
        try {
            in = getAssetManager(context, packageName).open(resName);
            content = FileUtils.toString(in);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (IOException e) {
        } finally {
            FileUtils.closeQuietly(in);
        }

        return content;
    }

    public static void installPackage(Context context, final File pkg) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri uri = Uri.fromFile(pkg);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Activity variant: no task flags are set, and the installer's result returns to the activity
     * under requestCode.
     */
    public static void installPackage(Activity activity, final File pkg, int requestCode) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri uri = Uri.fromFile(pkg);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivityForResult(intent, requestCode);
    }
}
