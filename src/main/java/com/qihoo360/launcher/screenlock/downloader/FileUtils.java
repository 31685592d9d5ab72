/*
 * Stream helpers for the downloader: closing goes through the shared IOUtils, and toString reads
 * the whole stream as UTF-8 through commons-io without closing it.
 */
package com.qihoo360.launcher.screenlock.downloader;

import com.qihoo360.launcher.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static void closeQuietly(InputStream in) {
        IOUtils.closeQuietly(in);
    }

    public static String toString(InputStream in) throws IOException {
        return org.apache.commons.io.IOUtils.toString(in, StandardCharsets.UTF_8);
    }
}
