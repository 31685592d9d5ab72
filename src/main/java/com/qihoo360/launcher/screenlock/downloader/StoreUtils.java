/*
 * Storage and preference helpers. They check external storage state and build paths in the
 * download folder. Typed get and set methods work on a preferences file named after the last
 * segment of the package name. The file is opened with MODE_WORLD_READABLE, so another package can
 * open it by name through getPref(context, packageName). Each setter commits synchronously.
 */
package com.qihoo360.launcher.screenlock.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.qihoo360.launcher.screenlock.util.FolderContext;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class StoreUtils {
    /**
     * Environment storage states grouped by capability. Readable covers mounted and mounted
     * read-only, while writable covers mounted only. Both sets are filled once in the static
     * block.
     */
    private static Set<String> WRITABLE_STATES;
    private static Set<String> READABLE_STATES;

    static {
        WRITABLE_STATES = new HashSet<String>();
        READABLE_STATES = new HashSet<String>();

        READABLE_STATES.add(Environment.MEDIA_MOUNTED);
        READABLE_STATES.add(Environment.MEDIA_MOUNTED_READ_ONLY);

        WRITABLE_STATES.add(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Only builds the File under FolderContext.APP_DOWNLOAD_PATH and does not create it. The path
     * and name are logged at error level on every call.
     */
    public static File getLauncherDownloadFile(String filename){
        Log.e("zzz", " FolderContext.APP_DOWNLOAD_PATH  = " +FolderContext.APP_DOWNLOAD_PATH+ " name = "+filename);
        return new File(FolderContext.APP_DOWNLOAD_PATH, filename);
    }

    public static long getLongPref(Context context, String key, long defVal) {
        SharedPreferences prefs = getPref(context);
        return prefs.getLong(key, defVal);
    }

    /**
     * commit writes to disk before returning. Its boolean success result is not checked, and the
     * same holds for the other setters.
     */
    public static void setLongPref(Context context, String key, long val) {
        SharedPreferences prefs = getPref(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putLong(key, val);
        prefEditor.commit();
    }

    public static String getStringPref(Context context, String key, String defVal) {
        SharedPreferences prefs = getPref(context);
        return prefs.getString(key, defVal);
    }

    public static void setStringPref(Context context, String key, String val) {
        SharedPreferences prefs = getPref(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(key, val);
        prefEditor.commit();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defVal) {
        SharedPreferences prefs = getPref(context);
        return prefs.getBoolean(key, defVal);
    }

    public static void setBooleanPref(Context context, String key, boolean val) {
        SharedPreferences prefs = getPref(context);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(key, val);
        prefEditor.commit();
    }

    /**
     * The preferences file name is the last segment of this app's package name. For example
     * "com.qihoo360.launcher.screenlock" gives "screenlock".
     */
    private static SharedPreferences getPref(Context context) {
        final String prefFilename = PackageUtils.getPackageIdentity(context.getPackageName());
        return context.getSharedPreferences(prefFilename, Context.MODE_WORLD_READABLE);
    }

    /**
     * Opens another package's preferences file under the same naming rule, through a context
     * created with CONTEXT_IGNORE_SECURITY. Returns null when that package is not installed, so
     * callers must check for null.
     */
    public static SharedPreferences getPref(Context context, String packageName) {
        SharedPreferences prefs = null;
        
        try {
            Context hostContext = context.createPackageContext(packageName, 
                    Context.CONTEXT_IGNORE_SECURITY);
            String prefFilename = PackageUtils.getPackageIdentity(packageName);
            prefs = hostContext.getSharedPreferences(prefFilename, 
                    Context.MODE_WORLD_READABLE);
        } catch(PackageManager.NameNotFoundException ex) {
            // just return null
        }
        
        return prefs;
    }
  
    /**
     * True only for MEDIA_MOUNTED; a read-only mount counts as not writable.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (WRITABLE_STATES.contains(state)) {
            return true;
        }
        return false;
    }
}
