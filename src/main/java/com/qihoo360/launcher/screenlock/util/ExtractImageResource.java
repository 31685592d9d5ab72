/*
 * Extracts image entries from a theme archive into preview and wallpaper folders. Each method
 * registers one or two ExtractSpecialFile handlers in a map through PackageExtract.insertFormat.
 * It then runs PackageExtract over either the theme file or a bundled resource stream, and reads
 * back each handler's count. Handlers decide which entries match by image suffix, which directory
 * receives them, and the output name for each index. Some handlers keep mutable matching state, so
 * a handler instance serves a single extraction run.
 */
package com.qihoo360.launcher.screenlock.util;

import android.content.Context;

import com.qihoo360.launcher.screenlock.util.PackageExtract.ExtractSpecialFile;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 提取主题包中的图片资源
 * 
 */
public class ExtractImageResource {
	public static final String TAG = "ExtractImageResource";
	/**
	 * Regex for a literal dot, since a bare "." would match any character.
	 */
	private static final String DOT_SPLITE = "[.]";
	/**
	 * Positions in the array returned by extractAllPicture: previews first, wallpapers second.
	 */
	public static final int PREVIEW_INDEX = 0;
	public static final int WALLPAPER_INDEX = 1;

	/**
	 * Lowercase suffixes; isImageFile returns these spellings whatever case the name used.
	 */
	private static final String[] IMAGE_SUFFIX = { "png", "bmp", "jpg", "jpeg" };

	/**
	 * Only the text after the last dot is checked, without regard to case. "a/b.PNG" splits into
	 * "a/b" and "PNG" and returns "png". A name with no dot, or only a trailing dot, leaves suffix
	 * empty and returns null.
	 */
	public static String isImageFile(String name) {
		String[] part = name.split(DOT_SPLITE);
		String suffix = "";
		int len = part.length;
		if (len > 1) {
			suffix = part[len - 1];
		}

		for (String reSuffix : IMAGE_SUFFIX) {
			if (reSuffix.equalsIgnoreCase(suffix)) {
				return reSuffix;
			}
		}

		return null;
	}

	/**
	 * Extracts only the previews whose running count appears in _index. The list must be
	 * ascending, since ExtractSpecialPreviewFile only walks it forward. A null or empty list
	 * returns 0 without opening the theme file.
	 */
	public static int extractSpicealPicture(String theme, ArrayList<Integer> _index) {
		int count = 0;

		if(_index != null && _index.size() != 0) {
		    Map<String, ExtractSpecialFile> pairs = new HashMap<String, ExtractSpecialFile>();
	        ExtractSpecialFile edit = new ExtractSpecialPreviewFile(theme, _index);
	        PackageExtract.insertFormat(pairs, edit);
	        PackageExtract.partExtract(FolderContext.getThemeFile(theme), pairs);
	        count = edit.getCount();
		}
		return count;
	}
	
	public static int extractSpicealInternalPicture(String theme, String zip, ArrayList<Integer> _index) {
		int count = 0;

		return count;
	}
	
	/**
	 * One pass over the theme file feeds both handlers. The counts come back at PREVIEW_INDEX and
	 * WALLPAPER_INDEX.
	 */
	public static int[] extractAllPicture(String theme) {
		Map<String, ExtractSpecialFile> pairs = new HashMap<String, ExtractSpecialFile>();
        ExtractSpecialFile previews = new ExtractPreviewFile(theme);
        ExtractSpecialFile wallpapers = new ExtractWallpaperFile(theme);
        PackageExtract.insertFormat(pairs, previews);
		PackageExtract.insertFormat(pairs, wallpapers);
		PackageExtract.partExtract(FolderContext.getThemeFile(theme), pairs);
		return new int[] { previews.getCount(), wallpapers.getCount() };
	}

	/**
	 * Previews only, written to the download previews folder.
	 */
	public static int extractPreview(String theme) {
		Map<String, ExtractSpecialFile> pairs = new HashMap<String, ExtractSpecialFile>();
        ExtractSpecialFile edit = new ExtractPreviewFile(theme);
		PackageExtract.insertFormat(pairs, edit);
		PackageExtract.partExtract(FolderContext.getThemeFile(theme), pairs);
		return edit.getCount();
	}
	
	/**
	 * zip is resolved as a class resource relative to the application class, and previews go to
	 * the internal previews folder with internal names.
	 */
	public static int extractPreviewToInternal(String theme, String zip) {
		Map<String, ExtractSpecialFile> pairs = new HashMap<String, ExtractSpecialFile>();
        ExtractSpecialFile edit = new ExtractPreviewFileToInternal(theme);
        PackageExtract.insertFormat(pairs, edit);
		Context ctx = RRLSApplication.getInstance();
		InputStream in = ctx.getClass().getResourceAsStream(zip);
        PackageExtract.partExtractFromStream(in, pairs);
        return edit.getCount();
	}

	/**
	 * Same bundled-stream source as above, but with ExtractPreviewFile, so output goes to the
	 * download previews folder.
	 */
	public static int extractDefaultPreviewToSDCard(String theme, String zip) {
		Map<String, ExtractSpecialFile> pairs = new HashMap<String, ExtractSpecialFile>();
        ExtractPreviewFile edit = new ExtractPreviewFile(theme);
        PackageExtract.insertFormat(pairs, edit);
		Context ctx = RRLSApplication.getInstance();
		InputStream in = ctx.getClass().getResourceAsStream(zip);
        PackageExtract.partExtractFromStream(in, pairs);
        return edit.getCount();
	}

	public static int extractWallpaper(String theme) {
		Map<String, ExtractSpecialFile> pairs = new HashMap<String, ExtractSpecialFile>();
        ExtractSpecialFile wallpapers = new ExtractWallpaperFile(theme);
		PackageExtract.insertFormat(pairs, wallpapers);
		PackageExtract.partExtract(FolderContext.getThemeFile(theme), pairs);
		return wallpapers.getCount();
	}
	
	/**
	 * Wallpapers from a bundled class resource, written to the wallpapers folder.
	 */
	public static int extractWallpaperFromInternal(String theme, String zip) {
		Map<String, ExtractSpecialFile> pairs = new HashMap<String, ExtractSpecialFile>();
        ExtractSpecialFile edit = new ExtractWallpaperFile(theme);
        PackageExtract.insertFormat(pairs, edit);
        Context ctx = RRLSApplication.getInstance();
		InputStream in = ctx.getClass().getResourceAsStream(zip);
        PackageExtract.partExtractFromStream(in, pairs);
        return edit.getCount();
	}
	
	/**
	 * Output names reuse the suffix recorded by the most recent fileFormat call, so renameFile
	 * must follow fileFormat for the same entry. Theme "t1", index 2 and entry "x.JPG" give
	 * "t1_wallpaper_2.jpg".
	 */
	public static class ExtractWallpaperFile extends ExtractSpecialFile {
        private String mDot = ".";
        private String mSuffix;
        private String mThemeId;

        public ExtractWallpaperFile(String theme) {
            mThemeId = theme;
        }

        @Override
        public File getDestFile() {
            return FolderContext.getWallpapersPath();
        }

        @Override
        public String getTargetPath() {
            return "wallpaper";
        }

        @Override
        public boolean fileFormat(String file) {
        	mSuffix = isImageFile(file);
        	if (mSuffix != null) {
        		return true;
        	}
        	
            return false;
        }

        @Override
        public String renameFile(String full, int index) {
            return mThemeId + "_wallpaper_" + index + mDot + mSuffix;
        }
    }
	
	/**
	 * Narrows the preview match to the counts listed in the index list. For list [0, 2], if mCount
	 * reads 0, 1, 2 on successive matching entries, the results are true, false, true. Once the
	 * list is used up, every entry is rejected.
	 */
	public static class ExtractSpecialPreviewFile extends ExtractSpecialFile {
        protected String mThemeId;
        private ArrayList<Integer> mIndexList;
        
        /**
         * mIndex is the next unread position in the list. mSize is fixed at construction, so later
         * changes to the list's length are not seen.
         */
        private int mIndex = 0;
        private int mSize = 0;
        
        /**
         * indexList must be non-null because its size is read here.
         */
        public ExtractSpecialPreviewFile(String theme, ArrayList<Integer> indexList) {
            mThemeId = theme;
            mIndexList = indexList;
            mSize = indexList.size();
        }

        @Override
        public File getDestFile() {
            return FolderContext.getDownloadPreviewsPath();
        }

        @Override
        public String getTargetPath() {
            return "preview";
        }

        @Override
        public boolean fileFormat(String file) {
            if (isImageFile(file) != null) {
                return true;
            }

            return false;
        }
        
        @Override
        public boolean format(String file) {
            if (super.format(file)) {
                int count = mCount;
                // Listed numbers below the current count are skipped. A number above it stops the
                // search without advancing, so it is tried again on a later entry.
                while (mIndex < mSize) {
                    int n = mIndexList.get(mIndex);
                    
                    if (n > count) {
                       return false; 
                    } else if (n == count) {
                        mIndex ++;
                        return true;
                    }
                    
                    mIndex ++;
                }
            } 
            return false;
        }

        @Override
        public String renameFile(String full, int index) {
            // Only the file-name part is used; the directory comes from getDestFile.
            String name = FolderContext.getPreviewFileWholeName(mThemeId, index);
            return FolderContext.getPreviewFile(name).getName();
        }
    }
	
	/**
	 * Matches like ExtractPreviewFile but writes to the internal previews folder with internal
	 * file names.
	 */
	public static class ExtractPreviewFileToInternal extends ExtractPreviewFile {

        public ExtractPreviewFileToInternal(String theme) {
            super(theme);
        }
        
        @Override
        public File getDestFile() {
            return FolderContext.getInternalPreviewsPath();
        }
        
        @Override
        public String renameFile(String full, int index) {
            String name = FolderContext.getPreviewFileWholeName(mThemeId, index);
            return FolderContext.getInternalPreviewFile(name).getName();
        }
        
    }
	
	/**
	 * Accepts every entry with an image suffix, with no index filter. Names are built by
	 * FolderContext from the theme id and the running index.
	 */
	public static class ExtractPreviewFile extends ExtractSpecialFile {
        protected String mThemeId;

        public ExtractPreviewFile(String theme) {
            mThemeId = theme;
        }

        @Override
        public File getDestFile() {
            return FolderContext.getDownloadPreviewsPath();
        }

        @Override
        public String getTargetPath() {
            return "preview";
        }

        @Override
        public boolean fileFormat(String file) {
            if (isImageFile(file) != null) {
                return true;
            }

            return false;
        }

        @Override
        public String renameFile(String full, int index) {
            String name = FolderContext.getPreviewFileWholeName(mThemeId, index);
            return FolderContext.getPreviewFile(name).getName();
        }
    }
	
}
