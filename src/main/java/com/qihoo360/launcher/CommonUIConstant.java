/*
 * Exposes the logging and profiling flags from EnvCommonUIConstants, plus the device's SDK level,
 * which is read from Build.VERSION.SDK_INT when the class loads.
 */
package com.qihoo360.launcher;

import android.os.Build;

import com.qihoo360.launcher.env.EnvCommonUIConstants;

public class CommonUIConstant {
	public static final boolean DEBUG_PROFILE=EnvCommonUIConstants.DEBUG_PROFILE;
	public static final boolean LOGD_ENABLED=EnvCommonUIConstants.LOGD_ENABLED;
	public static final boolean LOGW_ENABLED=EnvCommonUIConstants.LOGW_ENABLED;
	public static final boolean LOGE_ENABLED=EnvCommonUIConstants.LOGE_ENABLED;
	public static final int ANDROID_SDK_VERSION = Build.VERSION.SDK_INT;
}
