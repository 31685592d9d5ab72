/*
 * Writes small theme archives at FolderContext.getThemeFile and checks what ExtractImageResource
 * pulls out of them into FolderContext's preview and wallpaper folders. Each entry's bytes are its
 * own name, so reading an extracted file tells which entry it came from. The tests cover counting
 * and numbering of previews, the split between previews and wallpapers, extracting only chosen
 * previews, and a theme name containing "../".
 */
package com.qihoo360.launcher.screenlock.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Theme files: ExtractImageResource over PackageExtract, with FolderContext's paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtractImageResourceTest {

    /** Writes the theme's .rtz with each entry holding its own name. */
    private static void theme(String theme, String... entries) throws Exception {
        // try-with-resources closes the zip so its central directory is written before extraction
        // reads the file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(FolderContext.getThemeFile(theme)))) {
            for (String name : entries) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
    }

    private static String read(File file) throws Exception {
        return FileUtils.readFileToString(file, "UTF-8");
    }

    @Test
    public void previewImagesAreExtractedInOrderUnderTheThemesNames() throws Exception {
        // Of the five entries only b.png and a.JPG are images under preview/, so the count is 2:
        // the directory entry, the text file and the image under other/ are left out, and the
        // upper-case extension still matches.
        theme("t1", "preview/", "preview/b.png", "preview/notes.txt", "preview/a.JPG", "other/c.png");
        assertEquals(2, ExtractImageResource.extractPreview("t1"));
        // Numbering follows archive order, not name order: b.png becomes _1 and a.JPG _2, and
        // preview files carry no extension.
        assertEquals("preview/b.png", read(new File(FolderContext.INTERNAL_PREVIEWS_PATH, "t1_preview_lockscreen_1")));
        assertEquals("preview/a.JPG", read(new File(FolderContext.INTERNAL_PREVIEWS_PATH, "t1_preview_lockscreen_2")));
        assertFalse(new File(FolderContext.INTERNAL_PREVIEWS_PATH, "t1_preview_lockscreen_3").exists());
    }

    @Test
    public void previewsAndWallpapersGoToTheirOwnFolders() throws Exception {
        theme("t2", "wallpaper/w.jpeg", "preview/p.png", "wallpaper/w2.bmp");
        // The array gives the preview count first, then the wallpaper count: one preview, two
        // wallpapers.
        assertArrayEquals(new int[] { 1, 2 }, ExtractImageResource.extractAllPicture("t2"));
        assertEquals("preview/p.png", read(new File(FolderContext.INTERNAL_PREVIEWS_PATH, "t2_preview_lockscreen_1")));
        // Wallpapers keep their source extension, so w.jpeg becomes t2_wallpaper_1.jpeg and w2.bmp
        // becomes t2_wallpaper_2.bmp.
        assertEquals("wallpaper/w.jpeg", read(new File(FolderContext.getWallpapersPath(), "t2_wallpaper_1.jpeg")));
        assertEquals("wallpaper/w2.bmp", read(new File(FolderContext.getWallpapersPath(), "t2_wallpaper_2.bmp")));
    }

    @Test
    public void onlyTheChosenPreviewsAreExtracted() throws Exception {
        theme("t3", "preview/1.png", "preview/2.png", "preview/3.png");
        // Positions are 1-based and keep their number: asking for 2 and 3 writes _2 and _3 and
        // leaves _1 absent.
        ExtractImageResource.extractSpicealPicture("t3", new ArrayList<Integer>(Arrays.asList(2, 3)));
        assertFalse(new File(FolderContext.INTERNAL_PREVIEWS_PATH, "t3_preview_lockscreen_1").exists());
        assertEquals("preview/2.png", read(new File(FolderContext.INTERNAL_PREVIEWS_PATH, "t3_preview_lockscreen_2")));
        assertEquals("preview/3.png", read(new File(FolderContext.INTERNAL_PREVIEWS_PATH, "t3_preview_lockscreen_3")));
    }

    @Test
    public void aNameThatLeavesTheFolderIsSkipped() throws Exception {
        theme("../t4", "wallpaper/w.png");
        // The wallpaper is still counted once, yet the file that "../t4" would name one level
        // above the wallpapers folder is not there.
        assertEquals(1, ExtractImageResource.extractWallpaper("../t4"));
        assertFalse(new File(FolderContext.getWallpapersPath().getParentFile(), "t4_wallpaper_1.png").exists());
    }
}
