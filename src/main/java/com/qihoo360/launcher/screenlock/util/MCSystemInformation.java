/*
 * Singleton that gathers device state for the lock screen: battery, system settings, clock fields,
 * telephony, memory, screen size, network, ringer mode and the next calendar event. Battery data
 * arrives only after registerMCSystemInformationReceiver subscribes the broadcast receiver. Each
 * battery broadcast then updates the instance fields and, if a handler was set through
 * registerHandler, sends a BATTERY_INFORMATION message. Register the handler before the receiver,
 * or early broadcasts are only logged. The static helpers read services from RRLSApplication
 * directly and need no instance.
 */
package com.qihoo360.launcher.screenlock.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.List;

public class MCSystemInformation {
	private static final String TAG = "MCSystemInformation";
	
	/**
	 * These are Message.what codes for the static handler. A BATTERY_INFORMATION message carries
	 * the mapped battery state in arg1 and the percent from 0 to 100 in arg2.
	 */
	public static final int UNREAD_EMAIL_COUNT = 103;
	public static final int UNREAD_MMS_COUNT = 102;
	public static final int UNREAD_SMS_COUNT = 101;
	public static final int MISSED_CALLS_COUNT = 100;
	public static final int FAILED = -100;
	public static final int SUCCESSED = 200;
	public static final int BATTERY_INFORMATION = 104;
	public static final int MUSIC_PLAY_INFORMATION = 105;
	
	private static final String CURRENT_THEME_SUPPORT_FRIEND_COUNT = "current_theme_support_friend_count";
	private static final String SELECTED_FRIEND_COUNT = "selected_friend_count";
    private static final String CPU_FILE_PATH = "/proc/cpuinfo";
    private static final String MEMORY_FILE_PATH = "/proc/meminfo";
    
    /**
     * The handler is static and shared with the receiver. It stays null until registerHandler is
     * called, and becomes null again after unregisterHandler.
     */
    private static Handler mHandler = null;
    private static MCSystemInformation sInstance = null;
    
	private Context mContext = null;
	private ContentResolver mContentResolver = null;
	private Time mTimeNow = null;

	/**
	 * Mapped battery state: 0 discharging or okay, 1 charging, 2 low, 3 full. Any other raw
	 * BatteryManager status is kept as received.
	 */
	private int mBatteryState = 0;
	private boolean mIsBatteryCharging = false;
	private int mBatteryTotalLevel = 0;
	private int mBatteryLevel = 0;
	
	private BroadcastReceiver mBroadcastReceiver = null;
	private boolean mReceiverRegistered = false;
	private TelephonyManager mTelephonyManger = null;
	
	private Cursor mCursor = null;
	
	private ActivityManager mActivityManager = null;
	private ActivityManager.MemoryInfo mMemoryInfo = null;

	/**
	 * Bit flags summed by getAvailableNetworkType: 1 is mobile, 2 is wifi, 3 is both.
	 */
	private static final int TYPE_MOBILE = 0x1<<0;
	private static final int TYPE_WIFI = 0x1<<1;
	
	private MCSystemInformation() {
		mContext = null;
		mContentResolver = null;
		mTimeNow = null;
		mBroadcastReceiver = null;
		mActivityManager = null;
		mMemoryInfo = null;
	}
	
	private MCSystemInformation(Context context) {	
		mContext = context;
		mContentResolver = mContext.getContentResolver();
		
		mTimeNow = new Time();
		mTimeNow.setToNow();
		
		mTelephonyManger = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);		
		
		mBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "Intent Action : " + intent.getAction());

		        final String action = intent.getAction();
		        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
		        	// scale is the maximum level. Missing extras default to 0, and a scale of 0
		        	// makes getChargingPercent report 0.
		        	mBatteryTotalLevel = intent.getIntExtra("scale", 0); 
		        	mBatteryLevel = intent.getIntExtra("level", 0); 
		        	mBatteryState = intent.getIntExtra("status", 0);
		        	
		        	// This handles levels reported in tenths: level 950 with scale 100 becomes 95.
		        	if(mBatteryLevel > mBatteryTotalLevel) {
		        		mBatteryLevel = mBatteryLevel / 10;
		        	}
		        	
		        	// isCharging here still holds the previous broadcast's value, because the
		        	// plugged extra is read further down.
		        	Log.d(TAG, "Battery Information_ACTION_BATTERY_CHANGED: CurrentLevel = " + mBatteryLevel + ", TotalLevel = " + mBatteryTotalLevel + ", isCharging = " + mIsBatteryCharging + ", BatteryState = " + mBatteryState);

		        	// Charging and discharging win over a full level, so 100 of 100 while charging
		        	// stays 1. A FULL status, or a level equal to scale under any other status,
		        	// gives 3.
		        	if (mBatteryState == BatteryManager.BATTERY_STATUS_CHARGING) {
						mBatteryState = 1;
					} else if(mBatteryState == BatteryManager.BATTERY_STATUS_DISCHARGING) {
						mBatteryState = 0;
					} else if((mBatteryState == BatteryManager.BATTERY_STATUS_FULL) || (mBatteryLevel == mBatteryTotalLevel)) {
						mBatteryState = 3;
					}
					
					// Any nonzero plug type counts as charging, whatever status was mapped above.
					if (intent.getIntExtra("plugged", 0) != 0) {
						mIsBatteryCharging = true;
					} else {
						mIsBatteryCharging = false;
					}
		        } else if(Intent.ACTION_BATTERY_LOW.equals(action)) {
		        	Log.d(TAG, "Battery Information: Battery Low");
		        	// Low and okay broadcasts override only the state, so arg2 reuses the level
		        	// fields from the last ACTION_BATTERY_CHANGED.
		        	mBatteryState = 2;
		        	Log.d(TAG, "Battery Information_ACTION_BATTERY_LOW: CurrentLevel = " + mBatteryLevel + ", TotalLevel = " + mBatteryTotalLevel + ", isCharging = " + mIsBatteryCharging + ", BatteryState = " + mBatteryState);
		        } else if(Intent.ACTION_BATTERY_OKAY.equals(action)) {
		        	mBatteryState = 0;
		        	Log.d(TAG, "Battery Information_ACTION_BATTERY_OKAY: CurrentLevel = " + mBatteryLevel + ", TotalLevel = " + mBatteryTotalLevel + ", isCharging = " + mIsBatteryCharging + ", BatteryState = " + mBatteryState);
		        }
		        
		        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())
		        	|| Intent.ACTION_BATTERY_LOW.equals(intent.getAction())
		        	|| Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
			        // A new Message is built for each broadcast. Without a handler, the update is
			        // only stored in the fields and logged.
			        Message msg = new Message();
					msg.what = BATTERY_INFORMATION;
					msg.arg1 = mBatteryState;
					msg.arg2 = getChargingPercent();
					if (mHandler != null) {
						mHandler.sendMessage(msg);
					} else {
						Log.e(TAG, "mHandler is NULL!!!");
					}
				}
			}
            
		};
		
		Log.d(TAG, "kkkkkkkkk.................................");
		// Both observers keep the handler that mHandler holds at this moment; later calls to
		// registerHandler do not change it.
		SmsContentObserver smsContentObserver = new SmsContentObserver(mHandler);
		mContentResolver
		.registerContentObserver(Uri.parse("content://sms"), true,
				smsContentObserver);
		
		MissedCallsContentObserver missedCallCR = new MissedCallsContentObserver(mHandler);
		mContentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI,
				true, missedCallCR);

	}
		
	/**
	 * The first call creates the instance from the application context. Later calls return that
	 * same object and do not register the content observers again.
	 */
	public static MCSystemInformation getInstance() {
		if (sInstance == null) {
			sInstance = new MCSystemInformation(RRLSApplication.getInstance());
		}

		return sInstance;
	}
	
	
	public void registerMCSystemInformationReceiver() {
		Log.d(TAG, "Register broadcast receiver!");

		IntentFilter filter = new IntentFilter();

        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
        // after registering instead of waiting for the next change.
        filter.addAction(android.content.Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(android.content.Intent.ACTION_BATTERY_LOW);
        filter.addAction(android.content.Intent.ACTION_BATTERY_OKAY);
        
        if (mBroadcastReceiver != null) {
        	mContext.registerReceiver(mBroadcastReceiver, filter);
        	mReceiverRegistered = true;
        } else {
        	Log.e(TAG, "registerMCSystemInformationReceiver() - mBroadcastReceiver is NULL");
        }

	}
	
	public void unRegisterMCSystemInformatioReceiver() {
		if (mContext == null) {
			Log.e(TAG, "mContext is NULL");
		} else {			
			// This check matters because unregisterReceiver throws IllegalArgumentException for a
			// receiver that is not registered.
			if (!mReceiverRegistered) {
				Log.e(TAG, "No broadcast receiver registed!");
			} else {
				mContext.unregisterReceiver(mBroadcastReceiver);
				mReceiverRegistered = false;
			}
		}
	}
	
	public String getTimeFormat() {
		// Returns "12" or "24", or null when no format has been stored.
		String mTimeFormat = Settings.System.getString(mContentResolver, Settings.System.TIME_12_24);
		Log.d(TAG, "mTimeFormat : " + mTimeFormat);
		return mTimeFormat;
	}
	
	public String getAirplaneMode() {
		String isAirplaneModeOn = Settings.System.getString(mContentResolver, Settings.System.AIRPLANE_MODE_ON);
		Log.d(TAG, "Airplane Mode (1 is on, 0 is off) : " + isAirplaneModeOn);
		return isAirplaneModeOn;
	}
	
	public String getAccelerometerRotationState() {
		String isAcceRotationOn = Settings.System.getString(mContentResolver, Settings.System.ACCELEROMETER_ROTATION);
		Log.d(TAG, "Accelerometer Rotation State is : " + isAcceRotationOn);
		return isAcceRotationOn;
	}
	
	public String getCurrentTimezone() {
		Log.d(TAG, "Current Timezone : " + Time.getCurrentTimezone());
		return Time.getCurrentTimezone();
	}
	
	public int getCurrentYear() {
		// Each getter refreshes the shared mTimeNow, so separate reads can straddle a boundary:
		// hour at 10:59:59 then minute at 11:00:00 gives 10 and 0.
		mTimeNow.setToNow();
		Log.d(TAG, "Current Year : " + mTimeNow.year);
		return mTimeNow.year;
	}
	
	public int getCurrentMonth() {
		mTimeNow.setToNow();
		Log.d(TAG, "Current Month : " + mTimeNow.month);
		// Time.month runs from 0 to 11, so January is returned as 1 although the log shows 0.
		return mTimeNow.month + 1;
	}
	
	public int getCurrentDay() {
		mTimeNow.setToNow();
		Log.d(TAG, "Current Day : " + mTimeNow.monthDay);
		return mTimeNow.monthDay;
	}
	
	public int getCurrentHour() {
		mTimeNow.setToNow();
		Log.d(TAG, "Current Hour : " + mTimeNow.hour);
		return mTimeNow.hour;
	}
	
	public int getCurrentMinutes() {
		mTimeNow.setToNow();
		Log.d(TAG, "Current Minutes : " + mTimeNow.minute);
		return mTimeNow.minute;
	}
	
	public int getCurrentSecond() {
		mTimeNow.setToNow();
		Log.d(TAG, "Current Second : " + mTimeNow.second);
		return mTimeNow.second;
	}
	
	public int getCurrentWeekDay() {
		mTimeNow.setToNow();
		Log.d(TAG, "Current weekday : " + mTimeNow.weekDay);
		// Time.weekDay counts 0 for Sunday through 6 for Saturday.
		return mTimeNow.weekDay;
	}
	
	public int getBatteryLevel() {
		return mBatteryLevel;
	}
	
	public int getBatteryTotalLevel() {
		return mBatteryTotalLevel;
	}
	
	public boolean isBatteryCharging() {
		return mIsBatteryCharging;
	}
	
	/**
	 * Integer percent of level over scale: 37 of 50 gives 74. A scale of 0 gives 0 instead of
	 * dividing by zero, and the result is clamped to 0 through 100.
	 */
	public int getChargingPercent() {
		int percent = 0;
		
		if (mBatteryTotalLevel != 0) {
			percent = (mBatteryLevel * 100) / mBatteryTotalLevel;
		}
		
		percent = percent < 0 ? 0 : percent;
		percent = percent > 100 ? 100 : percent;
		return percent;
	}
	
	public String getOperatorName() {
		// Logs the SIM operator code but returns the name of the network the phone is registered
		// on.
		Log.d(TAG, "SIM Operator = " + mTelephonyManger.getSimOperator());
		return mTelephonyManger.getNetworkOperatorName();
	}
	
	public String getSIMSerialNumber() {
		Log.d(TAG, "SIM Serial Number = " + mTelephonyManger.getSimSerialNumber());
		return mTelephonyManger.getSimSerialNumber();
	}
	
	/**
	 * A null handler leaves the current one in place and returns false.
	 */
	public boolean registerHandler(Handler handler) {
		boolean bResult = false;
		
		if (handler != null) {
			mHandler = handler;
			bResult = true;
		}
		
		return bResult;
	}
	
	public void unregisterHandler() {
		if (mHandler != null) {
			mHandler = null;
		}
	}

	public long getAvailMemSize() {
        // Each call fills a fresh MemoryInfo; availMem is in bytes.
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mMemoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mMemoryInfo);
        return mMemoryInfo.availMem;	
	}
	
	private class SmsContentObserver extends ContentObserver {

        public SmsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

    }
	
	private class MissedCallsContentObserver extends ContentObserver {
		
		public MissedCallsContentObserver (Handler handler) {
			super (handler);
		}
		
		@Override
		public void onChange (boolean selfChange) {
			super.onChange(selfChange);
		}
	}

	/**
	 * Width is the shorter side and height the longer, so a 1920 by 1080 display reports width
	 * 1080 and height 1920 in either orientation. Without a WindowManager, both are 0.
	 */
	public static int getScreenWidth() {
		int screenWidth = 0;
		int screenHeight = 0;
		
		WindowManager wm = (WindowManager)RRLSApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();
		}
		
		return Math.min(screenWidth, screenHeight);
	}
	
	public static int getScreenHeight() {
		int screenWidth = 0;
		int screenHeight = 0;
		
		WindowManager wm = (WindowManager)RRLSApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();
		}
		
		return Math.max(screenWidth, screenHeight);
	}
	
	public static float getScreenDensity() {
		float screenDensity = 0.0f;
		
		WindowManager wm = (WindowManager)RRLSApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			
			wm.getDefaultDisplay().getMetrics(metrics);

			screenDensity = metrics.density;
			Log.d(TAG, "screen Density = " + screenDensity);
		}
		
		return screenDensity;
	}
	
	/**
	 * 获取手机设置的最近一次闹钟时间。
	 * @return 时间 String
	 */
	public static String getNextAlarmTime() {
		Context ctx = RRLSApplication.getInstance();
		return Settings.System.getString(ctx.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
	}
	
	public static boolean isSDCardAvailable() {
		// Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static int getAvailableNetworkType() {
    	// Starts at 0 for no connected network and adds the TYPE_ flag for each connected mobile
    	// or wifi entry. -1 means no ConnectivityManager was available.
    	int networkType = 0;
    	ConnectivityManager conManger = (ConnectivityManager)RRLSApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	if (conManger == null) {
    		networkType = -1;
    	} else {
    		NetworkInfo[] info = conManger.getAllNetworkInfo();
    		if (info != null) {
    			for (int i = 0; i < info.length; i++) {
    				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
    					if (info[i].getType() == ConnectivityManager.TYPE_MOBILE) {
    						networkType += TYPE_MOBILE;
    					}
    					if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
    						networkType += TYPE_WIFI;
    					}
    					
    				}
    			}
    		}
    	}
    	
    	return networkType;
    }

	public static int getCurrentRingerMode() {
		// Returns -1 when the audio service is unavailable, otherwise one of the AudioManager
		// RINGER_MODE_ values.
		int ringerMode = -1;
		AudioManager audioManager = (AudioManager)RRLSApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		
		if (audioManager != null) {
			ringerMode = audioManager.getRingerMode();
		}
		
		return ringerMode;
	}
	
	public static void setCurrentRingerMode(int ringerMode) {
		AudioManager audioManager = (AudioManager)RRLSApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    	
		// Only the silent, vibrate and normal ringer modes are accepted; anything else is ignored
		// silently.
		if (audioManager != null && ringerMode >= AudioManager.RINGER_MODE_SILENT && ringerMode <= AudioManager.RINGER_MODE_NORMAL) {
			audioManager.setRingerMode(ringerMode);
		}
	}
	
	public String getCalendarEvent(){
    	String result = "";

    	String[] projection = new String[] {CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART};
    	// Selects events starting now or later, sorted by DTSTART ascending, so the first row is
    	// the soonest upcoming event.
    	String selection = CalendarContract.Events.DTSTART + " >= " + System.currentTimeMillis();
    	Cursor cursor = mContentResolver.query(Uri.parse("content://com.android.calendar/events"), projection,selection, null, CalendarContract.Events.DTSTART);
    	if (cursor != null && cursor.getCount() != 0) {
    		cursor.moveToFirst();
    		// Output has the form Title<Description>, for example "Meeting<Room 2>". A null column
    		// is appended as the text null.
    		result = result + cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE)) + "<" + cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION)) + ">";
    		cursor.close();
    	} else if (cursor != null) {
    		cursor.close();
    	}
    	// The current time in milliseconds goes on a new line even when no event was found, so the
    	// result is never empty.
    	result += "\nCurrentTime is " + System.currentTimeMillis();
  		
  		return result;	
	}
}
