/*
 * Copies selected files out of a ZIP archive into per-category destination directories. Callers
 * register ExtractSpecialFile handlers in a map keyed by each handler's getTargetPath, normally
 * through insertFormat. Each archive entry is routed by its parent directory to a handler, which
 * decides by file name whether to take it, counts it, and supplies the destination directory and
 * new name. Entries no handler accepts, or whose target would resolve outside the handler's
 * directory, are skipped. Any exception stops extraction and yields false, leaving files already
 * written in place.
 */
package com.qihoo360.launcher.screenlock.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PackageExtract {
    private static final int BUFFER_SIZE = 0x2000; // 8K

    /**
     * Names of archive directories that handlers can return as their target path.
     */
    public static class PackageIndex {
    	public static final String ZIP_PREVIEW = "preview";
    	public static final String ZIP_WALLPAPER = "wallpaper";
    }
    
    /**
     * mCount holds how many entries this handler has accepted so far. Nothing here resets it, so
     * reusing a handler across archives continues the numbering.
     */
    public static abstract class ExtractSpecialFile {
    	protected int mCount = 0;
    	public abstract String getTargetPath();
    	public abstract boolean fileFormat(String prefix);
    	public abstract String renameFile(String prefix,int count);
    	public abstract File getDestFile();
    	/**
    	 * Passes the current count, which format has already incremented for this entry, so the
    	 * first accepted file is renamed with count 1.
    	 */
    	public String rename(String newname) {
    		return renameFile(newname,mCount);
    	}
    	
    	public int getCount() {
    		return mCount;
    	}
    	
    	/**
    	 * Must run before rename for each entry, because it increments mCount only when fileFormat
    	 * accepts the name.
    	 */
    	public boolean format(String filepath){
    		if(fileFormat(filepath)) {
    			mCount++;
    			return true;
    		}
    		return false;
    	}
    }
    
    /**
     * 将压缩包中的指定文件拷贝出来
     * @param zipfile
     * @param formatMap
     */
    public static boolean partExtract(File zipfile,
            Map<String, ExtractSpecialFile> formatMap) {
    	InputStream in = null;
    	try {
			in = new FileInputStream(zipfile);
			return partExtractFromStream(in,formatMap);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(in != null) {
				try {in.close();} catch (IOException e) { e.printStackTrace(); }
			}
		}
    	
    	return false;
    }
    
    public static boolean partExtractFromStream(InputStream in,
            Map<String, ExtractSpecialFile> formatMap) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(in);
            ZipEntry zentry = null;

            // read from zip contents
            byte[] buffer = new byte[BUFFER_SIZE];

            while ((zentry = zis.getNextEntry()) != null) {
                if (zentry.isDirectory()) {
                    zis.closeEntry();
                    continue;
                }

                // Wrapping the entry name in a File splits it into parent directory and base name:
                // "preview/a.png" gives parent "preview" and name "a.png".
                File zipEntryfile = new File(zentry.getName());

                // look up the handler registered for the entry's parent directory
                String parent = zipEntryfile.getParent();
                // Root-level entries have a null parent, and "preview/sub/a.png" gives
                // "preview/sub". Only entries whose exact parent path is a map key are considered.
                ExtractSpecialFile extsf = formatMap.get(parent);
                if (extsf == null) {
                    zis.closeEntry();
                    continue;
                } else {
                    // The handler sees only the base name, not the directory part.
                    boolean format = extsf.format(zipEntryfile.getName());
                    if (!format) {
                        zis.closeEntry();
                        continue;
                    }
                }

                // save the file
                File destDir = extsf.getDestFile();
                File destFile = new File(destDir, 
                                        extsf.rename(zipEntryfile.getName()));
                // Canonical-path check: a renamed target such as "../x.png" resolves outside
                // destDir and is skipped rather than written.
                if (!isInsideDir(destDir, destFile)) {
                    zis.closeEntry();
                    continue;
                }
                FileOutputStream fos = new FileOutputStream(destFile);
                try {
                    int read = 0;
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive.
                    while ((read = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }
                } finally {
                    fos.close();
                }
                zis.closeEntry();
            }

            // True once every entry has been visited, even if none was extracted.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
            	if(in != null) in.close();
                if(zis != null) zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // A null dir falls back to the process working directory.
        String base = (dir != null ? dir : new File("")).getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/themes2 from passing as inside
        // /data/themes.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
    
    public static void insertFormat(Map<String, ExtractSpecialFile> formatMap ,
    		ExtractSpecialFile special) {
    	// A later handler with the same target path replaces the earlier one.
    	formatMap.put(special.getTargetPath(), special);
    }
}
