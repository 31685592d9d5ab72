/*
 * Robolectric tests that start the theme screen through StartApp.launch against a local
 * UpgradeServer. Each one checks what the user would see: views, dialogs, toasts, notifications,
 * started intents and the host's content-provider row for the theme. Every test gets a fresh
 * server with one host build registered, and results that arrive later are polled with waitFor
 * rather than asserted at once. serveFiles, or a handler set up in a test, replaces the server's
 * file answers to force download failures or hold a download open.
 */
package com.qihoo.launcher.themeapk;

import static com.qihoo360.launcher.screenlock.host.StartApp.launch;
import static com.qihoo360.launcher.screenlock.host.StartApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.launcher.common.ui.R;
import com.qihoo360.launcher.screenlock.downloader.LauncherUpgradeManager;
import com.qihoo360.launcher.screenlock.downloader.StoreUtils;
import com.qihoo360.launcher.screenlock.host.UpgradeServer;
import com.qihoo360.launcher.screenlock.host.UpgradeServerRunner;
import com.qihoo360.launcher.screenlock.host.StartApp;
import com.qihoo360.launcher.screenlock.util.FolderContext;
import com.qihoo360.launcher.screenlock.util.PreviewDetailDialog;
import com.qihoo360.launcher.screenlock.util.SU;
import com.qihoo360.launcher.screenlock.util.YesOrNoDialog;

import java.io.File;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The theme package's screen, with MainActivity started as StartApp starts it.
 */
@RunWith(UpgradeServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Created in setUp and stopped in tearDown, so every test starts with the one build that setUp
     * registers.
     */
    private UpgradeServer server;
    /**
     * The exact bytes served as the host build; the install test compares the downloaded file
     * against them.
     */
    private byte[] hostBuild;

    @Before
    public void setUp() throws Exception {
        // Deletes files an earlier test downloaded, so no download here can be met by a leftover
        // file.
        FileUtils.deleteQuietly(new File(FolderContext.SDCARD_PATH, "360Locker"));
        // The downloading flag is static state that one test sets on purpose; clearing it keeps
        // that flag from carrying into the next test.
        LauncherUpgradeManager.clearIsDownloadingStatus();
        server = new UpgradeServer(StartApp.UPGRADE_SERVER_PORT);
        hostBuild = new byte[100 * 1024];
        // A fixed seed makes the 100 KiB body the same on every run.
        new Random(1).nextBytes(hostBuild);
        File build = new File(RuntimeEnvironment.getApplication().getCacheDir(), "360LockScreen.apk");
        FileUtils.writeByteArrayToFile(build, hostBuild);
        // Registers the build with version name "2.6" and version code 26, the same 26 that
        // several tests pass to launch.
        server.addBuild(SU.LS_PACKAGE_NAME, "2.6", 26, build);
    }

    @After
    public void tearDown() {
        // Frees StartApp.UPGRADE_SERVER_PORT for the next test's server.
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Cursor hostRow(Activity activity) {
        // Selects the host's row for the theme code "theme14"; callers close the cursor with
        // try-with-resources.
        return activity.getContentResolver().query(MainActivity.CONTENT_URI, null, "code=?", new String[] { "theme14" }, null);
    }

    /** Apply, then Yes in the dialog that offers the host. */
    private static YesOrNoDialog applyAndAnswerYes(Activity activity) {
        activity.findViewById(R.id.theme_apply_single).performClick();
        // Assumes the click opened a YesOrNoDialog; any other latest dialog fails the cast.
        YesOrNoDialog dialog = (YesOrNoDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yesOrNoDialogButtonYes).performClick();
        return dialog;
    }

    private static boolean toasted(Activity activity, int resId) throws InterruptedException {
        // Polls until a toast with that string has shown and returns waitFor's answer, so a
        // missing toast fails the caller's assertTrue.
        return waitFor(() -> ShadowToast.showedToast(activity.getString(resId)));
    }

    private static Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // A one-element array carries the intent out of the lambda; getNextStartedActivity removes
        // the intent it returns, so the first non-null result must be kept.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static int color(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the center pixel of the drawable's bitmap; a drawable that is not a
        // BitmapDrawable fails the cast.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Replaces the server's files with one answer. */
    private void serveFiles(int status, byte[] body) {
        // The old handler is removed first, because HttpServer refuses a second context with the
        // same path.
        server.httpServer().removeContext("/files/");
        server.httpServer().createContext("/files/", exchange -> {
            // Every request under /files/ gets the same status and body; with an empty body, the
            // length 0 makes HttpServer use chunked encoding.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Test
    public void opensTheThemeWithItsPreviewsAndDots() throws Exception {
        Activity activity = launch(26);
        assertEquals("Red and Blue", text(activity, R.id.theme_name));
        for (File folder : new File[] { FolderContext.getDownloadPath(), FolderContext.getThemeStorePath() }) {
            // Launching leaves theme14's .rtz and .data files in both the download folder and the
            // theme store folder.
            assertTrue(new File(folder, "theme14.rtz").isFile());
            assertTrue(new File(folder, "theme14.data").isFile());
        }
        Gallery gallery = (Gallery) activity.findViewById(R.id.previewGallery);
        assertEquals(2, gallery.getCount());
        // The two previews are told apart by the color at their centers.
        assertEquals(0xFFC62828, color((ImageView) gallery.getAdapter().getView(0, null, gallery)));
        assertEquals(0xFF1565C0, color((ImageView) gallery.getAdapter().getView(1, null, gallery)));
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.dot_linearlayout);
        assertEquals(2, dots.getChildCount());
        // The selected preview's dot is the disabled one: at launch the first dot is disabled and
        // the second enabled.
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());

        gallery.setSelection(1);
        // The dots change only after the selection is handled, so the test waits for the second
        // dot to turn disabled before checking both.
        waitFor(() -> !dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());
    }

    @Test
    @Config(qualifiers = "w160dp-h160dp-mdpi")
    public void opensOnAScreenWithNoRoomForThePreviewFrame() throws Exception {
        // The qualifiers give a 160 by 160 dp screen at mdpi; the gallery and the dots still get
        // both previews.
        Activity activity = launch(26);
        assertEquals(2, ((Gallery) activity.findViewById(R.id.previewGallery)).getCount());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.dot_linearlayout)).getChildCount());
    }

    @Test
    public void infoShowsTheThemeDetailsUntilClosed() throws Exception {
        Activity activity = launch(26);
        // The info button opens a PreviewDetailDialog with the author, version, size, a count of 0
        // and the description.
        activity.findViewById(R.id.theme_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PreviewDetailDialog && dialog.isShowing());
        assertEquals("Theme Studio", ((TextView) dialog.findViewById(R.id.preview_detail_dialog_author)).getText());
        assertEquals("1.0", ((TextView) dialog.findViewById(R.id.preview_detail_dialog_version)).getText());
        assertEquals("832 B", ((TextView) dialog.findViewById(R.id.preview_detail_dialog_size)).getText());
        assertEquals("0", ((TextView) dialog.findViewById(R.id.preview_detail_dialog_count)).getText());
        assertEquals("A lock screen in red and blue, with two previews.",
                ((TextView) dialog.findViewById(R.id.preview_detail_dialog_desc)).getText());
        // The dialog's button dismisses it.
        dialog.findViewById(R.id.preview_detail_dialog_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void applyRegistersInitsAndAppliesThroughTheHost() throws Exception {
        Activity activity = launch(26);
        // Apply stays disabled until the screen is ready; before applying, the host row exists
        // with theme_installed 0.
        assertTrue(waitFor(() -> activity.findViewById(R.id.theme_apply_single).isEnabled()));
        try (Cursor row = hostRow(activity)) {
            assertTrue(row.moveToFirst());
            assertEquals(0, row.getInt(row.getColumnIndex("theme_installed")));
        }

        activity.findViewById(R.id.theme_apply_single).performClick();
        // Applying first shows a ProgressDialog with the initing message.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.initing), shadowOf(progress).getMessage());

        // Success shows the applied text, closes the progress dialog, disables Apply, shows the
        // check mark and sets theme_installed to 1.
        assertTrue(waitFor(() -> text(activity, R.id.buttontext).equals(activity.getString(R.string.applied))));
        assertFalse(progress.isShowing());
        assertFalse(activity.findViewById(R.id.theme_apply_single).isEnabled());
        assertTrue(activity.findViewById(R.id.checked_img).isShown());
        try (Cursor row = hostRow(activity)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(row.getColumnIndex("theme_installed")));
        }
    }

    @Test
    public void yesFetchesTheMissingHostOnceThenInstallsIt() throws Exception {
        // After launch(0) with a build on the server, answering Yes shows the diglog_content text,
        // downloads the build and starts its installer.
        Activity activity = launch(0);
        YesOrNoDialog dialog = applyAndAnswerYes(activity);
        assertEquals(activity.getString(R.string.diglog_content),
                ((TextView) dialog.findViewById(R.id.text4)).getText().toString());
        // nextStarted waits because the download finishes later; the install intent is ACTION_VIEW
        // on the file for "26" with the package MIME type, and the file must hold exactly the
        // served bytes.
        Intent install = nextStarted();
        File installFile = FolderContext.getAppInstallFile("26");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(installFile), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(hostBuild, FileUtils.readFileToByteArray(installFile));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.download_download_start)));

        // With no builds left on the server, a second Yes still starts the installer on the same
        // file, and the intent is read at once without waiting.
        server.clearBuilds();
        applyAndAnswerYes(activity);
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.fromFile(installFile), again.getData());
    }

    @Test
    public void failedChecksShowTheCheckingToast() throws Exception {
        Activity activity = launch(0);
        server.clearBuilds(); // the server answers 304
        applyAndAnswerYes(activity);
        // A 304 from the check, and later no server at all, both end in the checking-connection
        // toast.
        assertTrue(toasted(activity, R.string.download_checking_connection_failed));

        // Reset so the second toast check cannot pass on the first toast.
        ShadowToast.reset();
        server.stop(); // nothing answers
        applyAndAnswerYes(activity);
        assertTrue(toasted(activity, R.string.download_checking_connection_failed));
        // Neither failed check starts an installer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedDownloadsShowTheToastOfTheirErrorCode() throws Exception {
        Activity activity = launch(0);
        // Each case replaces the file answer and expects its own toast: a 404 gives the connection
        // toast, and a 200 with the wrong bytes gives the validation toast.
        serveFiles(404, new byte[0]);
        applyAndAnswerYes(activity);
        assertTrue(toasted(activity, R.string.download_error_connection));

        serveFiles(200, "not the build".getBytes());
        applyAndAnswerYes(activity);
        assertTrue(toasted(activity, R.string.download_error_validatefile));

        File folder = new File(FolderContext.APP_DOWNLOAD_PATH);
        FileUtils.deleteQuietly(folder);
        // A plain file at the download folder's path keeps the folder from being made, which the
        // screen reports with the save-file toast.
        FileUtils.writeStringToFile(folder, "a file where the folder goes", "UTF-8");
        applyAndAnswerYes(activity);
        assertTrue(toasted(activity, R.string.download_error_savefile));
        // No failed download starts an installer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void yesStopsWhenOfflineOrWhenAnotherThemeDownloads() throws Exception {
        // After launch(25), one below the server's version code 26, the dialog offers an update;
        // No just closes it.
        Activity activity = launch(25);
        activity.findViewById(R.id.theme_apply_single).performClick();
        YesOrNoDialog dialog = (YesOrNoDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.diglog_content_update),
                ((TextView) dialog.findViewById(R.id.text4)).getText().toString());
        dialog.findViewById(R.id.yesOrNoDialogButtonNo).performClick();
        assertFalse(dialog.isShowing());

        ShadowToast.reset();
        // A download timestamp of now makes Yes report that another download is running.
        StoreUtils.setLongPref(activity, MainActivity.PREF_LAST_DOWNLOADING_TIMESTAMP_KEY, System.currentTimeMillis());
        applyAndAnswerYes(activity);
        assertTrue(toasted(activity, R.string.other_downloading));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking both mobile and Wi-Fi as disconnected makes Yes report that no network is
        // available.
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        applyAndAnswerYes(activity);
        assertTrue(toasted(activity, R.string.network_not_avilable));
        // None of these paths starts an installer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void applyWithoutSdCardOrDuringADownloadOnlyWarns() throws Exception {
        Activity activity = launch(26);
        // With storage removed, Apply opens an alert with the sd_err title and the no_sdcard
        // message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.theme_apply_single).performClick();
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.sd_err), alert.getTitle().toString());
        assertEquals(activity.getString(R.string.no_sdcard), alert.getMessage().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage back but the downloading flag set, Apply shows the download hint and opens
        // no ProgressDialog.
        LauncherUpgradeManager.setIsDownloadingStatus();
        activity.findViewById(R.id.theme_apply_single).performClick();
        assertTrue(toasted(activity, R.string.download_hint));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void deleteRemovesTheThemeFromTheHost() throws Exception {
        Activity activity = launch(26);
        // Waits for Apply to be enabled, so the screen is ready before Remove is clicked.
        waitFor(() -> activity.findViewById(R.id.theme_apply_single).isEnabled());
        activity.findViewById(R.id.theme_remove).performClick();
        // With host 26, Remove deletes the theme's host row and starts no other screen.
        try (Cursor row = hostRow(activity)) {
            assertEquals(0, row.getCount());
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void deleteWithAnOldHostOpensTheUninstallScreen() throws Exception {
        Activity activity = launch(25);
        // After launch(25), Remove instead starts an ACTION_DELETE intent for this package.
        activity.findViewById(R.id.theme_remove).performClick();
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), uninstall.getData());
    }

    @Test
    public void tappingTheDownloadNotificationReopensTheThemeAndClearsIt() throws Exception {
        Activity activity = launch(0);
        // The file handler blocks on this latch, keeping the download running so its notification
        // stays up.
        CountDownLatch release = new CountDownLatch(1);
        server.httpServer().removeContext("/files/");
        server.httpServer().createContext("/files/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Once released, the answer is a 404 with no body (length -1), which ends the
            // download.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        try {
            applyAndAnswerYes(activity);
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The download notification's id is the hash code of the package name.
            int id = activity.getPackageName().hashCode();
            assertTrue(waitFor(() -> shadowOf(nm).getNotification(id) != null));
            Notification notification = shadowOf(nm).getNotification(id);
            // The notification's content intent targets MainActivity, the class that
            // LauncherUpgradeManager passes to setNotificationIntent.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

            // Creating MainActivity from the tapped intent must cancel the notification.
            Robolectric.buildActivity(MainActivity.class, tap).create();
            assertNull(shadowOf(nm).getNotification(id));
        } finally {
            // Released in finally so the blocked server thread ends even when an assert fails.
            release.countDown();
        }
    }
}
