package com.qihoo360.launcher.common.ui;

/**
 * Permission names as plain string constants; the strings must match the declared permissions
 * exactly.
 */
public final class Manifest {
	public static final class permission {
		/** Allows an application to read local theme. */
		public static final String READ_LOCAL_THEME="com.qihoo360.screenlock.permission.READ_LOCAL_THEME";
		/** Allows an application to write local theme. */
		public static final String WRITE_LOCAL_THEME="com.qihoo360.screenlock.permission.WRITE_LOCAL_THEME";
	}
}
