package com.qihoo360.launcher.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The zip util.
 * 
 */
public class ZipUtils {

    // The buffer size to read data.
    public static final int BUFFER_SIZE = 2048;

    /**
     * Unzip all files to a specified parent directory.
     * 
     * @param zipFile
     *            The zip file to read from.
     * @param targetDir
     *            The destination directory.
     * @throws java.io.IOException
     *             Can't access file.
     */
    public static void unzip(String zipFile, String targetDir) throws IOException {
        unzip(zipFile, null, targetDir);
    }

    /**
     * Unzip files with a specified prefix to a specified parent directory.
     * 
     * @param zipFile
     *            The zip file to read from.
     * @param targetDir
     *            The destination directory.
     * @param prefix
     *            The file prefix.
     * @throws java.io.IOException
     *             Can't access file.
     */
    public static void unzip(String zipFile, String prefix, String targetDir) throws IOException {
        InputStream is = null;
        try {
            is = new FileInputStream(zipFile);
            unzip(is, prefix, targetDir);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Unzip all files to a specified parent directory.
     * 
     * @param zipFile
     *            The zip file to read from.
     * @param targetDir
     *            The destination directory.
     * @throws java.io.IOException
     *             Can't access file.
     */
    public static void unzip(InputStream zipFile, String targetDir) throws IOException {
        unzip(zipFile, null, targetDir);
    }

    /**
     * Unzip files with a specified prefix to a specified parent directory.
     * 
     * @param zipFile
     *            The zip file to read from.
     * @param targetDir
     *            The destination directory.
     * @param prefix
     *            The file prefix.
     * @throws java.io.IOException
     *             Can't access file.
     */
    public static void unzip(InputStream zipFile, String prefix, String targetDir) throws IOException {
        // The stream passed in is never closed here; the caller owns it, and the file-path
        // overload closes its own FileInputStream.
        ZipInputStream zis = new ZipInputStream(zipFile);
        // Entries must stay inside this directory.
        String rootPath = new File(targetDir != null ? targetDir : "").getCanonicalPath() + File.separator;
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            String name = entry.getName();
            // A null prefix means every entry is extracted; otherwise the raw entry name must
            // start with it, so a prefix of "res/" keeps only entries under res.
            if (prefix != null && !name.startsWith(prefix)) {
                continue;
            }
            File entryFile = new File(targetDir, name);
            // Entries whose resolved path leaves rootPath, for example "../x", are skipped
            // silently rather than failing the whole unzip.
            if (!entryFile.getCanonicalPath().startsWith(rootPath)) {
                continue;
            }
            if (entry.isDirectory()) {
                entryFile.mkdirs();
            } else {
                if (!entryFile.getParentFile().exists()) {
                    entryFile.getParentFile().mkdirs();
                }
                // Copies only the current entry's bytes, since ZipInputStream reports end of
                // stream at each entry boundary.
                FileUtils.copyInputStreamToFile(zis, entryFile);
            }
        }
    }

    /**
     * Recursively adds dir to out with names relative to root. An empty directory still gets an
     * entry ending in "/" so it survives a round trip; an empty root gives no entry. A path that
     * can't be listed (unreadable, or not a directory) throws IOException.
     */
    public static void handleDir(File dir, File root, ZipOutputStream out) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("Cannot list " + dir);
        }
        if (files.length == 0 && !dir.equals(root)) {
            out.putNextEntry(new ZipEntry(purge(dir, root) + "/"));
            out.closeEntry();
        } else {
            for (File file : files) {
                if (file.isDirectory()) {
                    handleDir(file, root, out);
                } else {
                    zipFile(file, root, out);
                }
            }
        }
    }

    public static void zipFile(File file, File root, ZipOutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The entry is opened only after the file opens, so a missing file leaves no
            // half-written entry.
            out.putNextEntry(new ZipEntry(purge(file, root)));
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.closeEntry();
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Strips root plus one separator, e.g. root "/a" and file "/a/b\\c.txt" give "b/c.txt"; file
     * must lie under root.
     */
    public static String purge(File file, File root) {
        return file.toString().substring(root.toString().length() + 1).replace('\\', '/');
    }

}
