/*
 * Drives DownloadManager against an UpgradeServer started in the test that holds one random build,
 * and records the listener's callbacks as strings. Each download waits for a second event, so
 * every run yields "started" followed by "finish" or an error code. Three runs share one target
 * file: a kept part with the wrong bytes, a kept part equal to the build's start, and an address
 * that refuses connections.
 */
package com.qihoo360.launcher.screenlock.downloader;

import static com.qihoo360.launcher.screenlock.host.StartApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo360.launcher.screenlock.host.StartApp;
import com.qihoo360.launcher.screenlock.host.UpgradeServer;
import com.qihoo360.launcher.screenlock.host.UpgradeServerRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The theme package's own downloader, which fetches the host, against the upgrade-server
 * stand-in.
 */
@RunWith(UpgradeServerRunner.class)
public class DownloadManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns once two events have arrived; assertTrue fails the test if waitFor gives up first,
     * so a download that never ends is reported rather than left hanging.
     */
    private List<String> download(String url, File target, String checksum) throws InterruptedException {
        List<String> events = new ArrayList<String>();
        new DownloadManager(context, "host", target, url, checksum, new ContinueRequestStrategy(),
                new DownloadManager.DownloadStatusListener() {
                    public void onStarted() { events.add("started"); }
                    public void onFinish() { events.add("finish"); }
                    public void onError(int errorNo) { events.add("error " + errorNo); }
                }).start();
        assertTrue(waitFor(() -> events.size() > 1));
        return events;
    }

    @Test
    public void aKeptPartIsResumedAndCheckedAndARefusedConnectionIsAnError() throws Exception {
        UpgradeServer server = new UpgradeServer(StartApp.UPGRADE_SERVER_PORT);
        try {
            byte[] content = new byte[50 * 1024];
            // A fixed seed makes the 51200-byte body, and so its CRC32, the same on every run.
            new Random(3).nextBytes(content);
            File build = new File(context.getCacheDir(), "build.apk");
            FileUtils.writeByteArrayToFile(build, content);
            server.addBuild("some.app", "1.0", 1, build);
            File target = new File(context.getCacheDir(), "app_download/build.apk");
            // The expected checksum is the build's CRC32 written in decimal.
            String checksum = Long.toString(FileUtils.checksumCRC32(build));
            String url = "https://upgrade.vendor.example/files/0";
            // a kept part that is not the file's start is resumed after, so the checksum fails
            FileUtils.writeByteArrayToFile(target, new byte[20000]);
            // 20000 zero bytes followed by the server's remaining 31200 bytes make a 51200-byte
            // file whose CRC32 differs, reported as error 7 instead of finish.
            assertEquals(Arrays.asList("started", "error 7"), download(url, target, checksum));

            // With the real first 20000 bytes kept, resuming completes the exact file, which the
            // byte comparison below confirms.
            FileUtils.writeByteArrayToFile(target, Arrays.copyOf(content, 20000));
            assertEquals(Arrays.asList("started", "finish"), download(url, target, checksum));
            assertArrayEquals(content, FileUtils.readFileToByteArray(target));
            // Port 1 on localhost refuses the connection, which is reported as error 2 after
            // started.
            assertEquals(Arrays.asList("started", "error 2"), download("http://localhost:1/", target, checksum));
        } finally {
            // Stopping in finally releases the server port even when an assertion fails.
            server.stop();
        }
    }
}
