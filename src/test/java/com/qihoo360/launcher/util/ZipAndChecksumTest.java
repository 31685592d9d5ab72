/*
 * Exercises ZipUtils and DownloadUtils on real files in a TemporaryFolder. The tests zip a folder
 * tree, unzip all of it or only one prefix, skip entries that climb out of the target, match a
 * file's CRC32 against decimal or hex text, and post and cancel a notification. The round trip
 * writes the archive with handleDir and reads it back with unzip, so the path handling on both
 * sides is checked at once.
 */
package com.qihoo360.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * File helpers: ZipUtils and DownloadUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipAndChecksumTest {
    /**
     * The rule gives each test a fresh folder and deletes it afterwards, so tests never see each
     * other's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File file, String text) throws Exception {
        org.apache.commons.io.FileUtils.writeStringToFile(file, text, "UTF-8");
    }

    private static String read(File file) throws Exception {
        return org.apache.commons.io.FileUtils.readFileToString(file, "UTF-8");
    }

    @Test
    public void zipsAFolderAndUnzipsAllOrByPrefix() throws Exception {
        File source = tmp.newFolder("source");
        write(new File(source, "a.txt"), "a");
        // FileUtils creates the missing res folder, so the tree holds a nested file as well as a
        // top-level one.
        write(new File(source, "res/b.txt"), "b");
        // An empty folder has no file to carry it, so its presence after unzip shows handleDir
        // writes directory entries too.
        new File(source, "empty").mkdirs();
        File zip = new File(tmp.getRoot(), "out.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Passing the same folder as root and current directory makes entry names relative to
            // source, such as a.txt and res/b.txt.
            ZipUtils.handleDir(source, source, out);
        }

        File all = tmp.newFolder("all");
        ZipUtils.unzip(zip.getPath(), all.getPath());
        assertEquals("a", read(new File(all, "a.txt")));
        assertEquals("b", read(new File(all, "res/b.txt")));
        assertTrue(new File(all, "empty").isDirectory());

        File some = tmp.newFolder("some");
        // Only entries starting with "res/" are written, and they keep their full path under the
        // target instead of losing the prefix.
        ZipUtils.unzip(zip.getPath(), "res/", some.getPath());
        assertEquals("b", read(new File(some, "res/b.txt")));
        assertFalse(new File(some, "a.txt").exists());
    }

    @Test
    public void anEmptyRootGivesNoEntryAndAFileIsNoFolderToZip() throws Exception {
        File empty = tmp.newFolder("empty");
        File file = tmp.newFile("file.txt");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // An empty root adds nothing, so the finished archive has no entries at all.
            ZipUtils.handleDir(empty, empty, out);
            // A plain file given as the folder throws IOException and, as the read below shows,
            // leaves no entry behind.
            assertThrows(IOException.class, () -> ZipUtils.handleDir(file, file, out));
        }
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertNull(in.getNextEntry());
        }
    }

    @Test
    public void unzipSkipsEntriesThatLeaveTheTarget() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : new String[] { "../escaped.txt", "kept.txt" }) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        File target = tmp.newFolder("target");
        // "../escaped.txt" would resolve into the temporary folder's root, one level above target;
        // it is skipped while kept.txt is still written.
        ZipUtils.unzip(new ByteArrayInputStream(bytes.toByteArray()), target.getPath());
        assertEquals("kept.txt", read(new File(target, "kept.txt")));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void checksumAcceptsTheCrc32InDecimalOrHex() throws Exception {
        File file = tmp.newFile();
        write(file, "checked");
        long crc = org.apache.commons.io.FileUtils.checksumCRC32(file);
        assertTrue(DownloadUtils.isFileMatchChecksum(file, Long.toString(crc)));
        // Upper-case hex of the same CRC32 is accepted as well as the decimal form.
        assertTrue(DownloadUtils.isFileMatchChecksum(file, Long.toHexString(crc).toUpperCase()));
        // A null checksum counts as a match.
        assertTrue(DownloadUtils.isFileMatchChecksum(file, null));
        assertFalse(DownloadUtils.isFileMatchChecksum(file, Long.toString(crc + 1)));
        // A file that does not exist does not match, even with the right checksum.
        assertFalse(DownloadUtils.isFileMatchChecksum(new File(tmp.getRoot(), "missing"), Long.toString(crc)));
    }

    @Test
    public void notificationsAreSentAndCancelled() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        // The notification is posted to the NotificationManager under id 7, and cancelling the
        // same id removes it.
        DownloadUtils.sendNotification(context, 7, notification);
        assertEquals(notification, shadowOf(nm).getNotification(7));
        DownloadUtils.cancelNotification(context, 7);
        assertNull(shadowOf(nm).getNotification(7));
    }
}
