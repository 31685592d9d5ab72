/*
 * Runs DownloadThread and DownloadManager over HTTPS against a local UpgradeServer. setUp fills
 * the server with one 64 KiB build at /files/0, and some tests add handlers for redirects, dropped
 * connections or a slow body. Each test starts a download and drives the main looper through
 * StartApp.waitFor until the handler or listener reports an end. It then checks the recorded codes
 * or events and the bytes left in target. A fresh server is opened on the same port before each
 * test and stopped after it.
 */
package com.qihoo360.launcher.util.downloader;

import static com.qihoo360.launcher.screenlock.host.StartApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.launcher.screenlock.host.StartApp;
import com.qihoo360.launcher.screenlock.host.UpgradeServer;
import com.qihoo360.launcher.screenlock.host.UpgradeServerRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The library's downloader against the upgrade-server stand-in.
 */
@RunWith(UpgradeServerRunner.class)
public class DownloadTest {
    /**
     * The tests rely on this name reaching the server started in setUp, which binds only the
     * loopback address; serveHops also builds its last absolute redirect from it.
     */
    private static final String SERVER = "https://upgrade.vendor.example";

    /**
     * Robolectric's application; its cache dir holds both the served build and the download
     * target.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private UpgradeServer server;
    /**
     * The build's bytes, compared byte for byte with target after each successful download.
     */
    private byte[] content;
    /**
     * CRC32 of the build as a decimal string, the value DownloadThread and DownloadManager are
     * given to check the finished file.
     */
    private String checksum;
    /**
     * Shared by every run within a test, so a later run starts from whatever an earlier one left
     * there.
     */
    private File target;

    @Before
    public void setUp() throws Exception {
        // The previous test's tearDown must have stopped its server, since this fixed port can be
        // bound only once at a time.
        server = new UpgradeServer(StartApp.UPGRADE_SERVER_PORT);
        content = new byte[64 * 1024];
        // Seed 2 gives the same bytes on every run, so a failure repeats.
        new Random(2).nextBytes(content);
        File build = new File(context.getCacheDir(), "build.apk");
        FileUtils.writeByteArrayToFile(build, content);
        // The first build added gets index 0, which the server serves at /files/0.
        server.addBuild("some.app", "1.0", 1, build);
        checksum = Long.toString(FileUtils.checksumCRC32(build));
        target = new File(context.getCacheDir(), "downloads/build.apk");
    }

    @After
    public void tearDown() {
        // Frees the port for the next test's setUp.
        server.stop();
    }

    /** Runs a DownloadThread to its end; answers the handler codes it sent, the error last. */
    private List<Integer> run(String url, DownloadRequestStrategy strategy) throws InterruptedException {
        List<Integer> codes = new ArrayList<Integer>();
        // The handler runs on the main looper, which only advances while waitFor idles it from
        // this thread, so codes is only touched on the test thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
                // errorNo is appended in the same call as the 4. A failing run therefore reads [1,
                // 4, ERROR_x] and a successful one [1, 3].
                if (msg.what == 4) {
                    codes.add(msg.getData().getInt("errorNo"));
                }
            }
        };
        new DownloadThread(context, target, url, checksum, handler, strategy).start();
        // With the codes these tests expect, a second entry appears only once the run has ended;
        // waitFor gives up after ten seconds, failing the assertion.
        assertTrue(waitFor(() -> codes.size() > 1));
        return codes;
    }

    /** /hops/n redirects to /hops/n-1, and /hops/0 to the build. */
    private void serveHops() {
        // /hops/4 goes through /hops/3, 2, 1 and 0 and then to /files/0, five redirects in all,
        // while /hops/5 needs six; the hops use relative Locations, the last an absolute one.
        server.httpServer().createContext("/hops/", exchange -> {
            int n = Integer.parseInt(exchange.getRequestURI().getPath().substring("/hops/".length()));
            exchange.getResponseHeaders().set("Location", n == 0 ? SERVER + "/files/0" : "/hops/" + (n - 1));
            // A length of -1 tells HttpExchange there is no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
    }

    /** Serves the build from the Range it is asked for, dropping the connection the first drops times. */
    private void serveDropping(int drops, AtomicInteger requests) {
        server.httpServer().createContext("/drop", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Only the digits are kept, so "bytes=1000-" gives 1000. A request with no header
            // starts from 0 and gets 200.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The declared length is the full remainder even when the connection is about to drop,
            // so the client sees the body end early.
            exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
            OutputStream out = exchange.getResponseBody();
            // The counter spans every request to this context; requests 1 to drops each send 1000
            // bytes from 'from' and then fail.
            if (requests.incrementAndGet() <= drops) {
                out.write(content, from, 1000);
                out.flush();
                throw new IOException("dropped"); // the server closes the connection
            }
            out.write(content, from, content.length - from);
            out.close();
        });
    }

    @Test
    public void managerDownloadsWithProgressAndNotifiesTheListener() throws Exception {
        List<String> events = new ArrayList<String>();
        DownloadManager manager = new DownloadManager(context, "build", target, SERVER + "/files/0", checksum,
                new ContinueRequestStrategy(), new DownloadManager.DownloadStatusWithProgressListener() {
                    public void onStarted() { events.add("started"); }
                    public void onFinish() { events.add("finish"); }
                    public void onError(int errorNo) { events.add("error " + errorNo); }
                    public void onProgress(int progress) { events.add("progress"); }
                    public void onCancel() { events.add("cancel"); }
                });
        manager.start();
        // Only onFinish ends the wait; an error never adds "finish", so the wait times out and the
        // assertion fails.
        assertTrue(waitFor(() -> events.contains("finish")));
        assertArrayEquals(content, FileUtils.readFileToByteArray(target));
        // ShadowToast records every toast shown, so both the start and the finish message must
        // have been toasted.
        assertTrue(ShadowToast.showedToast(context.getString(com.qihoo360.launcher.common.ui.R.string.download_download_start)));
        assertTrue(ShadowToast.showedToast(context.getString(com.qihoo360.launcher.common.ui.R.string.download_download_finish)));
    }

    @Test
    public void redirectsAreFollowedUpToFive() throws Exception {
        serveHops();
        // Five redirects reach the build and the run succeeds.
        assertEquals(Arrays.asList(1, 3), run(SERVER + "/hops/4", new BaseRequestStrategy()));
        assertArrayEquals(content, FileUtils.readFileToByteArray(target));
        // A sixth redirect fails the run with ERROR_HTTP, so five is the most that are followed.
        assertEquals(Arrays.asList(1, 4, DownloadThread.ERROR_HTTP), run(SERVER + "/hops/5", new BaseRequestStrategy()));
    }

    @Test
    public void droppedConnectionsAreRetriedAndResumedUpToThreeTimes() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        serveDropping(3, requests);
        // Three dropped requests plus the one that completes make the four requests asserted
        // below.
        assertEquals(Arrays.asList(1, 3), run(SERVER + "/drop", new ContinueRequestStrategy()));
        assertArrayEquals(content, FileUtils.readFileToByteArray(target));
        assertEquals(4, requests.get());

        // Deleting the file means the second run keeps nothing. Resetting the counter means all of
        // its first four requests are dropped.
        target.delete();
        requests.set(0);
        // HttpServer refuses a second context on a path that already has one, so the old handler
        // must go first.
        server.httpServer().removeContext("/drop");
        serveDropping(4, requests);
        // Four drops leave no attempt that succeeds within the three retries, so the run ends with
        // ERROR_CONNECTION.
        assertEquals(Arrays.asList(1, 4, DownloadThread.ERROR_CONNECTION), run(SERVER + "/drop", new ContinueRequestStrategy()));
    }

    @Test
    public void aKeptPartIsResumedOnlyByTheContinueStrategyAndChecked() throws Exception {
        // 1000 zero bytes are kept in target that are not the build's first 1000 bytes.
        byte[] wrongStart = new byte[1000];
        FileUtils.writeByteArrayToFile(target, wrongStart);
        // The continue strategy resumes after the kept bytes, so the file's CRC32 cannot match.
        // The run fails with ERROR_CHECKSUM and the file is removed.
        assertEquals(Arrays.asList(1, 4, DownloadThread.ERROR_CHECKSUM), run(SERVER + "/files/0", new ContinueRequestStrategy()));
        assertFalse(target.exists());

        FileUtils.writeByteArrayToFile(target, wrongStart);
        // The base strategy ignores the kept bytes and fetches the whole build, so the same bad
        // start does no harm.
        assertEquals(Arrays.asList(1, 3), run(SERVER + "/files/0", new BaseRequestStrategy()));
        assertArrayEquals(content, FileUtils.readFileToByteArray(target));

        // This time the kept part is the build's real start, so resuming yields the whole build
        // and the checksum matches.
        FileUtils.writeByteArrayToFile(target, Arrays.copyOf(content, 1000));
        assertEquals(Arrays.asList(1, 3), run(SERVER + "/files/0", new ContinueRequestStrategy()));
        assertArrayEquals(content, FileUtils.readFileToByteArray(target));
    }

    @Test
    public void badAnswersAndRefusedConnectionsEndInTheirErrors() throws Exception {
        // No build has index 9, so the server answers 404 and the run fails with ERROR_HTTP.
        assertEquals(Arrays.asList(1, 4, DownloadThread.ERROR_HTTP), run(SERVER + "/files/9", new BaseRequestStrategy()));
        // Port 1 is taken to have no listener here, so the connect is refused and the run fails
        // with ERROR_CONNECTION.
        assertEquals(Arrays.asList(1, 4, DownloadThread.ERROR_CONNECTION), run("http://localhost:1/", new BaseRequestStrategy()));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        List<String> events = new ArrayList<String>();
        // Sends the 65536 bytes as 64 writes of 1024, 20 ms apart, about 1.3 s in all, so the
        // cancel lands mid-transfer. The chunk size divides the length, so the last write stays in
        // bounds.
        server.httpServer().createContext("/slow", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            OutputStream out = exchange.getResponseBody();
            try {
                for (int i = 0; i < content.length; i += 1024) {
                    out.write(content, i, 1024);
                    out.flush();
                    Thread.sleep(20);
                }
                out.close();
            } catch (InterruptedException e) {
                // HttpHandler.handle may throw only IOException, so an interrupted sleep is
                // wrapped.
                throw new IOException(e);
            }
        });
        DownloadManager manager = new DownloadManager(context, "build", target, SERVER + "/slow", checksum,
                new BaseRequestStrategy(), new DownloadManager.DownloadStatusWithProgressListener() {
                    public void onStarted() { }
                    public void onFinish() { events.add("finish"); }
                    public void onError(int errorNo) { events.add("error"); }
                    public void onProgress(int progress) { }
                    public void onCancel() { events.add("cancel"); }
                });
        manager.start();
        // Cancels before waitFor has idled the main looper even once.
        manager.cancelDownload();
        assertTrue(waitFor(() -> !events.isEmpty()));
        // The first event must be "cancel", with no "finish" or "error" having come along with it.
        assertEquals(Arrays.asList("cancel"), events);
        // File.length gives 0 for a missing file, so this holds too if nothing was written or the
        // partial file was removed.
        assertTrue(target.length() < content.length);
    }
}
