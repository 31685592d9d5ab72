/*
 * Compile-time flags read by CommonUIConstant: profiling is off; debug, warning and error logging
 * are on.
 */
package com.qihoo360.launcher.env;

public class EnvCommonUIConstants {
	public static final boolean DEBUG_PROFILE=false;
	public static final boolean LOGD_ENABLED=true;
	public static final boolean LOGW_ENABLED=true;
	public static final boolean LOGE_ENABLED=true;
}
