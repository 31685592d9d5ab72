/*
 * Checks device connectivity and builds Apache HttpClient requests and clients. isNetworkAvailable
 * and isWifiAvailable ask ConnectivityManager about network state. A typical call path is: build
 * the request with createHttpRequest, run it on a client from createHttpClient, then read the body
 * with getResponseStream. If gzip was requested and the server answers with gzip encoding,
 * getResponseStream decompresses the body. The request builder sets a proxy on the request only
 * when the active network is not Wi-Fi.
 */
package com.qihoo360.launcher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetworkUtils {
    public static final String TAG = "Launcher.NetworkUtils";
    public static final String CLIENT_AGENT = "360ilauncher";

    /**
     * Returns true only when the Wi-Fi network is connected or still connecting, so a link that is
     * still coming up counts as available. A missing service or missing Wi-Fi info gives false.
     */
    public static boolean isWifiAvailable(Context context) {
        boolean ret = false;
        ConnectivityManager conManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            NetworkInfo info = conManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.isConnectedOrConnecting()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network reports connected or connecting, and false when none
        // does.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info == null) {
                return false;
            }
            for (int i = 0; i < info.length; i++) {
                if (info[i].isConnectedOrConnecting()) {
                    return true;
                }
            }
            return false;
        } catch (Throwable err) {
        }
        // Reached only when querying connectivity throws, so a failed check counts as available
        // rather than unavailable.
        return true;
    }

    /**
     * 创建HttpClient对象
     */
    public static HttpClient createHttpClient() {
        // Both timeouts are in milliseconds, so 20000 means 20 seconds for connecting and 20
        // seconds between reads; the socket buffer is 8 * 1024 = 8192 bytes.
        HttpParams params = new BasicHttpParams();
        // 请求超时
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        // 读取超时
        HttpConnectionParams.setSoTimeout(params, 20000);
        // 设置缓存大小
        HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
        HttpProtocolParams.setUserAgent(params, CLIENT_AGENT);
        HttpClient result = new DefaultHttpClient(params);
        return result;
    }

    /**
     * 获取数据流中的内容
     * 
     * @throws IOException
     */
    public static InputStream getResponseStream(HttpResponse httpResponse) throws IOException {
        // A null response gives a null stream. Otherwise the response is expected to carry an
        // entity. The caller owns the returned stream and must close it.
        InputStream is = null;
        if (httpResponse == null) {
            return is;
        }
        is = httpResponse.getEntity().getContent();
        Header header = httpResponse.getFirstHeader("Content-Encoding");
        // The match ignores case, so both "gzip" and "GZIP" wrap the body in a decompressing
        // stream; any other or missing encoding returns the raw stream.
        if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
            is = new GZIPInputStream(is);
        }
        return is;
    }

    /**
     * 创建连接
     * 
     * @param isGetRequest 是否Get，否则为Post
     * @param needGzip 是否需要编码为gzip压缩数据
     */
    @SuppressWarnings("unchecked")
    public static <T> T createHttpRequest(Context c, String url, boolean isGetRequest, boolean needGzip) {
        // 设置代理
        ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (manager == null) {
            networkInfo = null;
        } else {
            networkInfo = manager.getActiveNetworkInfo();
        }

        boolean useProxy = false;
        int port = -1;
        String host = null;
        // With no active network, or on Wi-Fi, host stays null and useProxy stays false, so the
        // request connects directly.
        if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            host = Proxy.getHost(c);

            port = Proxy.getPort(c);
            // The system proxy is used only when it names a host and a positive port; for example,
            // a port of -1 means no proxy is configured.
            if (host != null && port > 0) {
                useProxy = true;
            } else {
                useProxy = false;
            }
        }

        HttpRequest httpRequest = null;
        if (isGetRequest) {
            httpRequest = new HttpGet(url);
        } else {
            httpRequest = new HttpPost(url);
        }

        if (useProxy) {
            HttpHost proxy = new HttpHost(host, port);
            ConnRouteParams.setDefaultProxy(httpRequest.getParams(), proxy);
        }
        if (needGzip) {
            httpRequest.addHeader("Accept-Encoding", "gzip");
        }

        // T is chosen by the caller, so the caller must expect HttpGet when isGetRequest is true
        // and HttpPost otherwise, or a common supertype. Assigning a POST result to an HttpGet
        // variable fails with ClassCastException at the call site.
        return (T) httpRequest;
    }
}
