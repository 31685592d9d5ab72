package com.qihoo360.launcher.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers, handed on to commons-io.
 */
public class FileUtils {

    /**
     * Reads the whole file to compute the CRC32 that serves as the download checksum.
     */
    public static long checksumCRC32(File file) throws IOException {
        return org.apache.commons.io.FileUtils.checksumCRC32(file);
    }

    /**
     * Leaves the source open: ZipUtils.unzip hands in one ZipInputStream for every entry.
     */
    public static void copyInputStreamToFile(InputStream source, File destination) throws IOException {
        // Creates missing parent folders and overwrites an existing destination.
        org.apache.commons.io.FileUtils.copyToFile(source, destination);
    }
}
