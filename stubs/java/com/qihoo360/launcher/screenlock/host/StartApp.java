package com.qihoo360.launcher.screenlock.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.launcher.common.ui.R;
import com.qihoo360.launcher.screenlock.util.SU;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start of the README: Robolectric is the app's host here, and this does the device's and the
 * launcher's part and no more. SD card mounted, the manifest's permissions granted as an install
 * grants them at this targetSdk, the host stand-in installed at -Dhost.version (default 26; 0 leaves
 * it out), the upgrade-server stand-in on port 443 (HTTPS) holding a build of the host; then the
 * manifest's launcher activity starts. It prints what the screen shows and saves target/start.png.
 */
@RunWith(UpgradeServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static final int UPGRADE_SERVER_PORT = 443;

    @Test
    public void start() throws Exception {
        UpgradeServer server = new UpgradeServer(UPGRADE_SERVER_PORT);
        try {
            File build = new File("target/upgrade-server/360LockScreen.apk");
            FileUtils.writeStringToFile(build, "placeholder build of the lock-screen host\n".repeat(400), "UTF-8");
            server.addBuild(SU.LS_PACKAGE_NAME, "2.6", 26, build);
            Activity activity = launch(Integer.getInteger("host.version", 26));
            print(activity);
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/start.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Sets up the device and the host, starts the launcher activity and waits for its previews.
     */
    public static Activity launch(int hostVersion) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageManager pm = app.getPackageManager();
        shadowOf(app).grantPermissions(
                pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        if (hostVersion > 0) {
            LockScreenHost.install(app, hostVersion);
        }
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        Gallery gallery = (Gallery) activity.findViewById(R.id.previewGallery);
        waitFor(() -> gallery.getCount() > 0);
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    private static void print(Activity activity) {
        TextView apply = (TextView) activity.findViewById(R.id.buttontext);
        System.out.println("title:    " + ((TextView) activity.findViewById(R.id.theme_name)).getText());
        System.out.println("gallery:  " + ((Gallery) activity.findViewById(R.id.previewGallery)).getCount()
                + " previews, " + ((LinearLayout) activity.findViewById(R.id.dot_linearlayout)).getChildCount() + " dots");
        System.out.println("apply:    " + apply.getText() + " ("
                + (activity.findViewById(R.id.theme_apply_single).isEnabled() ? "enabled" : "disabled")
                + (activity.findViewById(R.id.checked_img).getVisibility() == View.VISIBLE ? ", checked" : "") + ")");
        System.out.println("delete:   " + ((TextView) activity.findViewById(R.id.theme_remove)).getText());
    }
}
