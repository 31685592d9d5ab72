/*
 * Shows a string resource as a short toast; the calling thread needs a Looper.
 */
package com.qihoo360.launcher.util.ui;

import android.content.Context;
import android.widget.Toast;

public class DialogToastUtils {

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
