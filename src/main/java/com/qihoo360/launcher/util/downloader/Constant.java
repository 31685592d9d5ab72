/*
 * Compile-time log switches; all false, so code guarded by them can be dropped.
 */
package com.qihoo360.launcher.util.downloader;

/**
 * The download constant
 *
 */
public class Constant {
    
    //在编译时候可以删除掉的log
    public static final boolean LOGD_ENABLED = false;
    public static final boolean LOGI_ENABLED = false;
    public static final boolean LOGE_ENABLED = false;
}
