/*
 * Checks static helpers against Robolectric shadows. NetworkUtils runs over shadowed connectivity
 * and Apache HTTP messages; PmUtils and PackageUtils run over a shadowed package manager and the
 * app's own assets; SdCardUtils and StoreUtils run over the shadowed external-storage state and
 * shared preferences. Each test sets the shadow state first and then reads the helper's answer,
 * sometimes changing the state again to see the answer follow.
 */
package com.qihoo360.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.qihoo360.launcher.screenlock.downloader.PackageUtils;
import com.qihoo360.launcher.screenlock.downloader.StoreUtils;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Network, package and storage helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void networkIsAvailableWhileAnyNetworkIsConnectedOrConnecting() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi is disconnected while mobile is only connecting, which is enough for
        // isNetworkAvailable yet leaves isWifiAvailable false.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(NetworkUtils.isNetworkAvailable(app));
        assertFalse(NetworkUtils.isWifiAvailable(app));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        // Once mobile is disconnected too, no network is connected or connecting, and the answer
        // turns false.
        assertFalse(NetworkUtils.isNetworkAvailable(app));
    }

    @Test
    public void requestsAskForGzipOnlyWhenToldAndResponsesAreUnzipped() throws Exception {
        // The two flags change together between the calls: both true yields a GET carrying
        // Accept-Encoding gzip, and both false yields a POST with no such header.
        HttpRequest get = NetworkUtils.<HttpGet>createHttpRequest(app, "http://upgrade.vendor.example/a", true, true);
        assertEquals("gzip", get.getFirstHeader("Accept-Encoding").getValue());
        HttpRequest post = NetworkUtils.<HttpPost>createHttpRequest(app, "http://upgrade.vendor.example/a", false, false);
        assertTrue(post instanceof HttpPost);
        assertNull(post.getFirstHeader("Accept-Encoding"));

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write("body".getBytes("UTF-8"));
        }
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new ByteArrayEntity(zipped.toByteArray()));
        // The header value is upper case, yet "body" still comes back unzipped, so the encoding
        // check ignores case.
        response.setHeader("Content-Encoding", "GZIP");
        assertEquals("body", IOUtils.toString(NetworkUtils.getResponseStream(response), "UTF-8"));
        // A null response gives a null stream rather than an exception.
        assertNull(NetworkUtils.getResponseStream(null));
    }

    @Test
    public void packagesAreLookedUpByName() {
        PackageInfo host = new PackageInfo();
        host.packageName = "com.qihoo360.launcher.screenlock";
        host.versionCode = 26;
        host.versionName = "2.6";
        host.applicationInfo = new android.content.pm.ApplicationInfo();
        host.applicationInfo.packageName = host.packageName;
        // applicationInfo is filled in so the shadow package manager can install the package and
        // return it with its version fields.
        shadowOf(app.getPackageManager()).installPackage(host);
        assertTrue(PmUtils.isPackageExists(app, host.packageName));
        assertEquals(26, PmUtils.getPackageVersionCode(app, host.packageName));
        assertEquals("2.6", PmUtils.getPackageVersionName(app, host.packageName));
        assertFalse(PmUtils.isPackageExists(app, "missing.app"));
        // A missing package reads as version code 0 and an empty version name, not as an
        // exception.
        assertEquals(0, PmUtils.getPackageVersionCode(app, "missing.app"));
        assertEquals("", PmUtils.getPackageVersionName(app, "missing.app"));
        // For this package name the identity comes back as its last dot-separated segment.
        assertEquals("screenlock", PackageUtils.getPackageIdentity(host.packageName));
    }

    @Test
    public void assetsOfAPackageAreReadLocaleFileFirst() {
        // theme14.data is read from this app's own assets, and its JSON text is checked only for
        // one name field.
        String data = PackageUtils.readLocaleAssetContent(app, app.getPackageName(), "theme14.data");
        assertTrue(data.contains("\"name\":\"Red and Blue\""));
        // An asset the package lacks gives null, and so does a package that is not installed.
        assertNull(PackageUtils.readLocaleAssetContent(app, app.getPackageName(), "missing.data"));
        assertNull(PackageUtils.readAssetToString(app, "missing.app", "theme14.data"));
    }

    @Test
    public void storageStatesAndPreferences() {
        // A read-only card counts as neither mounted nor writable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(SdCardUtils.isSdCardMounted());
        assertFalse(StoreUtils.isExternalStorageWritable());
        // MEDIA_SHARED is reported through isSdCardShared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        assertTrue(SdCardUtils.isSdCardShared());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(SdCardUtils.isSdCardMounted());
        assertTrue(StoreUtils.isExternalStorageWritable());

        // The long written through setLongPref is read back through getPref called with the app's
        // own package name.
        StoreUtils.setLongPref(app, "stamp", 42L);
        assertEquals(42L, StoreUtils.getPref(app, app.getPackageName()).getLong("stamp", -1));
        // getPref gives null for a package that is not installed.
        assertNull(StoreUtils.getPref(app, "missing.app"));
    }
}
