/*
 * Forwards storage, toast and network calls to the shared helpers, and adds a one-button alert
 * dialog and a lookup of the phone's device id.
 */
package com.qihoo360.launcher.screenlock.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.qihoo360.launcher.util.NetworkUtils;
import com.qihoo360.launcher.util.SdCardUtils;
import com.qihoo360.launcher.util.ui.DialogToastUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

public class Utils {

    public static boolean isSdCardMounted() {
        return SdCardUtils.isSdCardMounted();
    }

    public static void showDialog(Context context, String title, String message, String buttonText,
            DialogInterface.OnClickListener listener) {
        // Builds and shows the dialog in one chain with only a positive button; with a null
        // listener the button just dismisses it.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, listener).show();
    }

    public static void showMessage(Context context, int resId) {
        DialogToastUtils.showMessage(context, resId);
    }

    public static HttpClient createHttpClient() {
        return NetworkUtils.createHttpClient();
    }

    /**
     * T is inferred from the caller's assignment, so a mismatched type fails there with a
     * ClassCastException.
     */
    public static <T> T createHttpRequest(Context context, String url, boolean isGetRequest, boolean needGzip) {
        return NetworkUtils.createHttpRequest(context, url, isGetRequest, needGzip);
    }

    public static InputStream getResponseStream(HttpResponse response) throws IOException {
        return NetworkUtils.getResponseStream(response);
    }

    /**
     * The IMEI that the upgrade check sends; null where the phone has none.
     */
    public static String getDeviceId(Context context) {
        // getSystemService gives null where there is no telephony service; getDeviceId needs the
        // READ_PHONE_STATE permission and throws SecurityException without it.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null ? manager.getDeviceId() : null;
    }
}
