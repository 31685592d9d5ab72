package com.qihoo360.launcher.screenlock.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.qihoo.launcher.themeapk.MainActivity;
import com.qihoo360.launcher.screenlock.service.IScreenLockRemoteService;
import com.qihoo360.launcher.screenlock.util.SU;

import org.robolectric.Robolectric;

/**
 * Stand-in for the lock-screen host app (SU.LS_PACKAGE_NAME), another program that is not rebuilt
 * here. Under Robolectric it installs the host's package at a given version code, answers the
 * bind of its remote service with a binder, and serves its themes table at MainActivity.CONTENT_URI
 * (columns code, theme_installed). download adds a theme, not applied; initState answers 0 until
 * initApp has run, then 2; apply marks one theme applied and no other; delete removes a theme.
 * Every change notifies MainActivity.CONTENT_URI.
 */
public class LockScreenHost extends ContentProvider {
    public static final String REMOTE_SERVICE_ACTION = "com.qihoo360.launcher.screenlock.remote_service_action";

    private SQLiteDatabase mDb;
    private boolean mInited = false;

    /**
     * Installs the host at versionCode, with its service and provider.
     */
    public static LockScreenHost install(Application app, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = SU.LS_PACKAGE_NAME;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SU.LS_PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(info);
        LockScreenHost host = Robolectric.setupContentProvider(LockScreenHost.class, MainActivity.AUTHORITY);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(REMOTE_SERVICE_ACTION).setPackage(SU.LS_PACKAGE_NAME),
                new ComponentName(SU.LS_PACKAGE_NAME, SU.MAIN_SERVICE_NAME), host.mService);
        return host;
    }

    private final IScreenLockRemoteService.Stub mService = new IScreenLockRemoteService.Stub() {
        @Override
        public void download(String themeCode, String json) {
            ContentValues values = new ContentValues();
            values.put("code", themeCode);
            values.put("theme_installed", 0);
            values.put("json", json);
            mDb.insertWithOnConflict("themes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            changed();
        }

        @Override
        public void initApp() {
            mInited = true;
            changed();
        }

        @Override
        public int initState() {
            return mInited ? 2 : 0;
        }

        @Override
        public void apply(String themeCode) {
            mDb.execSQL("UPDATE themes SET theme_installed = (code = ?)", new Object[] { themeCode });
            changed();
        }

        @Override
        public void delete(String themeCode) {
            mDb.delete("themes", "code = ?", new String[] { themeCode });
            changed();
        }
    };

    private void changed() {
        getContext().getContentResolver().notifyChange(MainActivity.CONTENT_URI, null);
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE themes (code TEXT PRIMARY KEY, theme_installed INTEGER, json TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query("themes", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the host changes its themes through its service");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the host changes its themes through its service");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the host changes its themes through its service");
    }
}
