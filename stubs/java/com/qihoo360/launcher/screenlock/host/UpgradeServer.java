package com.qihoo360.launcher.screenlock.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the upgrade server of MainApkUpgradeManager.UPGRADE_CHECK_URL, on this machine
 * (stubs/hosts points its name here). It answers GET /versions/&lt;package&gt;/&lt;versionCode&gt;/upgrade
 * from the builds it is given: 200 with {"resource": {"name", "versionName", "url", "md5"}}, what
 * LauncherDownloadApkInfo reads, for the newest build of that package above that version ("md5"
 * holds the file's CRC32, as DownloadUtils.isFileMatchChecksum checks it), 304 when it holds none.
 * It serves the builds at /files/&lt;n&gt;, honouring "Range: bytes=&lt;from&gt;-" with 206.
 * It speaks HTTPS with the key in the JVM's javax.net.ssl.trustStore (stubs/upgrade-server.p12, a
 * self-signed certificate for the server's name, set in pom.xml), so the app's client trusts it.
 */
public class UpgradeServer {
    private static final Pattern UPGRADE = Pattern.compile("/versions/([^/]+)/(-?\\d+)/upgrade");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final HttpsServer mServer;
    private final List<Build> mBuilds = new ArrayList<Build>();

    private static class Build {
        String packageName;
        String versionName;
        int versionCode;
        File file;
    }

    public UpgradeServer(int port) throws IOException {
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        mServer.createContext("/versions/", this::upgrade);
        mServer.createContext("/files/", this::serveFile);
        mServer.start();
    }

    public HttpServer httpServer() {
        return mServer;
    }

    /**
     * Holds file as a build of packageName; the answer names it after the file, less ".apk".
     */
    public synchronized void addBuild(String packageName, String versionName, int versionCode, File file) {
        Build build = new Build();
        build.packageName = packageName;
        build.versionName = versionName;
        build.versionCode = versionCode;
        build.file = file;
        mBuilds.add(build);
    }

    public synchronized void clearBuilds() {
        mBuilds.clear();
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void upgrade(HttpExchange exchange) throws IOException {
        Matcher m = UPGRADE.matcher(exchange.getRequestURI().getPath());
        Build newest = null;
        if (m.matches()) {
            for (Build build : mBuilds) {
                if (build.packageName.equals(m.group(1)) && build.versionCode > Integer.parseInt(m.group(2))
                        && (newest == null || build.versionCode > newest.versionCode)) {
                    newest = build;
                }
            }
        }
        if (newest == null) {
            exchange.sendResponseHeaders(m.matches() ? 304 : 404, -1);
            exchange.close();
            return;
        }
        byte[] body;
        try {
            JSONObject resource = new JSONObject()
                    .put("name", newest.file.getName().replaceFirst("\\.apk$", ""))
                    .put("versionName", newest.versionName)
                    .put("url", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + mBuilds.indexOf(newest))
                    .put("md5", Long.toString(FileUtils.checksumCRC32(newest.file)));
            body = new JSONObject().put("resource", resource).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file;
        synchronized (this) {
            String index = exchange.getRequestURI().getPath().substring("/files/".length());
            int n = index.matches("\\d+") ? Integer.parseInt(index) : -1;
            file = n >= 0 && n < mBuilds.size() ? mBuilds.get(n).file : null;
        }
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long length = file.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range != null ? RANGE.matcher(range) : null;
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (from >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
            exchange.sendResponseHeaders(206, length - from);
        } else {
            exchange.sendResponseHeaders(200, length);
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
