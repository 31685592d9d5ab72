/*
 * Closes through commons-io, which ignores a null argument and any IOException from close.
 */
package com.qihoo360.launcher.util;

import java.io.Closeable;

public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        org.apache.commons.io.IOUtils.closeQuietly(closeable);
    }
}
