/*
 * Builds and hands out the lock screen's storage locations: folders under a 360Locker directory on
 * external storage, and folders inside the app's private data directory. Every path is a fixed
 * string computed when the class loads. Each getter calls makeDirs to create its folder on demand
 * before returning it, and the file getters build names inside those folders, so callers never
 * have to create folders first.
 */
package com.qihoo360.launcher.screenlock.util;

import android.os.Environment;

import java.io.File;

public class FolderContext {

    public static final String TAG = "FolderContext";
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * These paths are evaluated at class load, so RRLSApplication.getInstance() must already
     * return the application before anything touches this class. The parent of getFilesDir() is
     * the app's private data directory.
     */
    public static final String INTERNAL_PATH = RRLSApplication.getInstance().getFilesDir().getParentFile().getPath();
    private static final String ROOT_PATH = SDCARD_PATH + "/360Locker/";
    /**
     * mkdirs creates this as a directory. The external-folder getters create it first, following
     * the Android .nomedia convention that keeps the 360Locker tree out of media scanning.
     */
    private static final String HIDDEN_FOR_MEDIA = SDCARD_PATH + "/360Locker/.nomedia";
    private static final String DOWNLOAD_PATH = SDCARD_PATH + "/360Locker/download/";

    private static final String INTERNAL_THEME_PATH = INTERNAL_PATH + "/theme/";
    public static final String DOWNLOAD_PREVIEWS_PATH = SDCARD_PATH + "/360Locker/download/previews/";
    public static final String INTERNAL_PREVIEWS_PATH = INTERNAL_PATH + "/previews/";
    private static final String INTERNAL_SETTING_PATH = INTERNAL_PATH + "/current_lock/theme/setting.xml";
    public static final String DOWNLOAD_INDICATOR_FILE = DOWNLOAD_PATH + "download.txt";

    private static final String DOWNLOAD_BACKUP_PATH = SDCARD_PATH + "/360Locker/download/backup/";
    private static final String WALLPAPERS_PATH = SDCARD_PATH + "/360Locker/wallpapers/";
    private static final String DEBUG_PATH = SDCARD_PATH + "/360Locker/debug/";
    private static final String APP_NEED_INSTALL_PATH = SDCARD_PATH + "/360Locker/need_install/";
    public static final String APP_DOWNLOAD_PATH = SDCARD_PATH + "/360Locker/app_download/";

    /**
     * initFolderUnit creates these folders eagerly, while the backup, debug, install and app
     * download folders appear only when their getters run. Order does not matter, because mkdirs
     * also creates missing parents.
     */
    private static final String[] FOLDER_NAMES = new String[] {
    	ROOT_PATH,
        HIDDEN_FOR_MEDIA,
        DOWNLOAD_PATH,
        DOWNLOAD_PREVIEWS_PATH,
        WALLPAPERS_PATH
    };

    public static void initFolderUnit() {
    	for(String dir : FOLDER_NAMES) {
    		makeDirs(dir);
    	}
    }

    /**
     * The mkdirs result is not checked, so the returned File may still not exist, for example when
     * external storage is not mounted.
     */
    private static File makeDirs(String dir) {
        final File path = new File(dir);
        if (!path.exists()) {
            path.mkdirs();
        }
        return path;
    }

    public static File getRootPath() {
        makeDirs(HIDDEN_FOR_MEDIA);
        return makeDirs(ROOT_PATH);
    }

    public static File getDownloadPath() {
    	makeDirs(HIDDEN_FOR_MEDIA);
    	return makeDirs(DOWNLOAD_PATH);
    }

    /**
     * 主题存放目录并创建目录
     */
    public static File getThemeStorePath() {
        return makeDirs(INTERNAL_THEME_PATH);
    }

    public static File getDownloadPreviewsPath() {
    	makeDirs(HIDDEN_FOR_MEDIA);
        return makeDirs(INTERNAL_PREVIEWS_PATH);
    }
   
    public static File getInternalPreviewsPath() {
    	Trace.d(TAG ,INTERNAL_PREVIEWS_PATH);
        return makeDirs(INTERNAL_PREVIEWS_PATH);
    }

    public static File getDownloadBackupPath() {
    	makeDirs(HIDDEN_FOR_MEDIA);
        return makeDirs(DOWNLOAD_BACKUP_PATH);
    }

    public static File getDebugPath() {
    	makeDirs(HIDDEN_FOR_MEDIA);
        return makeDirs(DEBUG_PATH);
    }
    
    public static File getWallpapersPath() {
    	makeDirs(HIDDEN_FOR_MEDIA);
        return makeDirs(WALLPAPERS_PATH);
    }

    public static File getAppDownloadPath() {
    	makeDirs(HIDDEN_FOR_MEDIA);
        return makeDirs(APP_DOWNLOAD_PATH);
    }
    
    public static File getAppNeedInstallPath() {
    	makeDirs(HIDDEN_FOR_MEDIA);
    	return makeDirs(APP_NEED_INSTALL_PATH);
    }

    public static File getAppInstallFile() {
    	File updateApkFile = new File(getAppNeedInstallPath(), "update.apk");
		return updateApkFile;
    }
    
    public static File getAppInstallFile(String version) {
    	// The version is prefixed with no separator: version "3.2" gives
    	// need_install/3.2update.apk.
    	File updateApkFile = new File(getAppNeedInstallPath(), version + "update.apk");
		return updateApkFile;
    }

    public static File getThemeFile(final String themeId) {
    	// Theme archives live in private storage: id "abc" gives theme/abc.rtz under the app data
    	// directory.
    	File file = new File(getThemeStorePath(), themeId + ".rtz");
        return file;
    }

    public static File getPreviewFile(final String previewName) {
    	File file = new File(getDownloadPreviewsPath(), previewName);
        return file;
    }
    
    public static File getInternalPreviewFile(final String previewName) {
    	File file = new File(getInternalPreviewsPath(), previewName);
    	return file;
    }
    
    public static String getPreviewFileWholeName(final String previewName, final int index) {
        // Example: previewName "abc" with index 2 gives "abc_preview_lockscreen_2". The result is
        // only a name, to pass to getPreviewFile or getInternalPreviewFile.
        String file = previewName + "_preview_lockscreen_" + index;

        return file;
    }
    
    public static String getPreviewFilePrefix(final String previewName) {
    	// This is the same text as getPreviewFileWholeName without the index, so any index of that
    	// preview starts with this prefix.
    	String file = previewName + "_preview_lockscreen_";
    	
    	return file;
    }

}
