package com.qihoo360.launcher.env;

/**
 * Alternative flag set with all logging off; nothing reads it.
 */
public class EnvCommonUIConstantsALPHA {
	public static final boolean DEBUG_PROFILE=false;
	public static final boolean LOGD_ENABLED=false;
	public static final boolean LOGW_ENABLED=false;
	public static final boolean LOGE_ENABLED=false;
}
