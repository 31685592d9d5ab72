/*
 * Registers a main-looper handler and the broadcast receiver on the MCSystemInformation singleton,
 * sends battery broadcasts, and records the arg1 and arg2 of each BATTERY_INFORMATION message. It
 * then unregisters and checks that a later broadcast is not seen. After that it reads memory, the
 * current hour, screen size, network type, ringer mode and the content observers through the same
 * instance and its static methods, all within a single test method.
 */
package com.qihoo360.launcher.screenlock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * System information.
 */
@RunWith(RobolectricTestRunner.class)
public class MCSystemInformationTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static Intent battery(String action, int level, int scale, int status, int plugged) {
        return new Intent(action).putExtra("level", level).putExtra("scale", scale).putExtra("status", status)
                .putExtra("plugged", plugged);
    }

    /** One test: the instance is created once, with the first application it sees; after unregister no broadcast reaches the handler. */
    @Test
    public void batteryBroadcastsReachTheHandlerAndTheDeviceIsRead() {
        List<int[]> received = new ArrayList<int[]>();
        MCSystemInformation info = MCSystemInformation.getInstance();
        info.registerHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MCSystemInformation.BATTERY_INFORMATION) {
                    received.add(new int[] { msg.arg1, msg.arg2 });
                }
            }
        });
        info.registerMCSystemInformationReceiver();
        // The three broadcasts reach the handler as (1, 85), (3, 100) and (2, …): 850 over a scale
        // of 100 reads as 85 and 50 over 50 as 100, while the charging, not-charging and low
        // broadcasts arrive as 1, 3 and 2.
        app.sendBroadcast(battery(Intent.ACTION_BATTERY_CHANGED, 850, 100, BatteryManager.BATTERY_STATUS_CHARGING, 1));
        app.sendBroadcast(battery(Intent.ACTION_BATTERY_CHANGED, 50, 50, BatteryManager.BATTERY_STATUS_NOT_CHARGING, 0));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // Broadcasts are delivered through the paused main looper, so nothing reaches the handler
        // until idle() runs the queue.
        shadowOf(Looper.getMainLooper()).idle();
        info.unRegisterMCSystemInformatioReceiver();
        // Sent after unregistering, this charging broadcast adds no fourth entry and does not flip
        // the charging flag, which stays false from the not-charging broadcast.
        app.sendBroadcast(battery(Intent.ACTION_BATTERY_CHANGED, 10, 100, BatteryManager.BATTERY_STATUS_CHARGING, 1));
        shadowOf(Looper.getMainLooper()).idle();
        info.unregisterHandler();

        assertEquals(3, received.size());
        assertEquals(1, received.get(0)[0]);
        assertEquals(85, received.get(0)[1]);
        assertEquals(3, received.get(1)[0]);
        assertEquals(100, received.get(1)[1]);
        assertEquals(2, received.get(2)[0]);
        assertFalse(info.isBatteryCharging());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The shadowed availMem comes back unchanged from getAvailMemSize.
        assertEquals(123456789L, info.getAvailMemSize());

        int hour = info.getCurrentHour();
        // Advancing Robolectric's clock by one hour moves the hour on by one, and the modulo wraps
        // 23 to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals((hour + 1) % 24, info.getCurrentHour());

        // These sizes match the default display of the Robolectric environment.
        assertEquals(320, MCSystemInformation.getScreenWidth());
        assertEquals(470, MCSystemInformation.getScreenHeight());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // With both wifi and mobile reported connected, the network type reads 3.
        assertEquals(3, MCSystemInformation.getAvailableNetworkType());

        MCSystemInformation.setCurrentRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // 5 lies outside AudioManager's ringer modes, and the stored mode stays at vibrate.
        MCSystemInformation.setCurrentRingerMode(5);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, MCSystemInformation.getCurrentRingerMode());

        // Content observers on the SMS and call log URIs remain registered even after the receiver
        // and handler are unregistered.
        assertFalse(shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
        assertFalse(shadowOf(app.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
    }
}
