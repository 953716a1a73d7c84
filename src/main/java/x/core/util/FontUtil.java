/*
 * initFontSheet scans the fixed OS font directory into mFontSheet. getLoadFontList and
 * loadFont(String) turn that list into FontTypeInfoBatch path and name lists. loadFont(String,
 * Location) instead builds a batch from a given file or directory. mFontSheet is unsynchronized
 * instance state, and clearFontAll empties it so the next language lookup rescans.
 */
package x.core.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import x.core.ui.XUI;

/**
 * Lists the OS font files (for native text services older than version 223).
 */
public class FontUtil {

    private static final String SYSTEM_FONT_DIR = "/system/fonts";

    private final List<File> mFontSheet = new ArrayList<File>();

    /**
     * A batch of font files handed to the native text service.
     */
    public static class FontTypeInfoBatch {
        /**
         * Parallel to mNames: the same index is the same font, and add keeps them aligned.
         */
        private final List<String> mPaths = new ArrayList<String>();
        private final List<String> mNames = new ArrayList<String>();
        /**
         * Where the stored paths are resolved; OS font batches use SDCARD.
         */
        private final XUI.Location mLocation;

        public FontTypeInfoBatch(XUI.Location location) {
            mLocation = location;
        }

        void add(String path, String name) {
            mPaths.add(path);
            mNames.add(name);
        }

        public int getSize() {
            return mPaths.size();
        }

        public String[] getFontPathArray() {
            return mPaths.toArray(new String[0]);
        }

        public String[] getFontNameArray() {
            return mNames.toArray(new String[0]);
        }

        public XUI.Location getFontLocation() {
            return mLocation;
        }
    }

    private static boolean isFontFile(String name) {
        String lower = name.toLowerCase(Locale.US);
        // Case-insensitive, so "Font.TTF" is accepted; .ttc font collections count too.
        return lower.endsWith(".ttf") || lower.endsWith(".otf") || lower.endsWith(".ttc");
    }

    private static String fontName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // "NotoSans.ttf" becomes "NotoSans". ".ttf" keeps its full name because the dot is at
        // index 0, and a name without a dot is unchanged.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Reads the font files of the OS font directory.
     */
    public void initFontSheet() {
        mFontSheet.clear();
        // listFiles gives null when the directory is missing or unreadable, which leaves the sheet
        // empty.
        File[] files = new File(SYSTEM_FONT_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                // Skips subdirectories, even those named like font files.
                if (file.isFile() && isFontFile(file.getName())) {
                    mFontSheet.add(file);
                }
            }
        }
    }

    public FontTypeInfoBatch getLoadFontList() {
        FontTypeInfoBatch batch = new FontTypeInfoBatch(XUI.Location.SDCARD);
        for (File file : mFontSheet) {
            batch.add(file.getAbsolutePath(), fontName(file.getName()));
        }
        return batch;
    }

    /**
     * The font at path, or the font files in the directory at path.
     */
    public FontTypeInfoBatch loadFont(String path, XUI.Location location) {
        FontTypeInfoBatch batch = new FontTypeInfoBatch(location);
        if (path == null) {
            return batch;
        }
        File file = new File(path);
        // For ASSETS the path is always treated as one file, because File cannot see inside
        // assets. Otherwise a directory is listed and a file path becomes a one-element array.
        File[] files = location != XUI.Location.ASSETS && file.isDirectory() ? file.listFiles() : new File[]{file};
        if (files != null) {
            for (File f : files) {
                if (isFontFile(f.getName())) {
                    // ASSETS keeps the caller's relative path; other locations store absolute
                    // paths. A file with a non-font suffix is skipped, so a single such path gives
                    // an empty batch.
                    batch.add(location == XUI.Location.ASSETS ? path : f.getAbsolutePath(), fontName(f.getName()));
                }
            }
        }
        return batch;
    }

    /**
     * The OS fonts whose file name holds the language code, or all OS fonts when none does.
     */
    public FontTypeInfoBatch loadFont(String language) {
        // Lazy scan; when the OS directory has no fonts, every call rescans it.
        if (mFontSheet.isEmpty()) {
            initFontSheet();
        }
        FontTypeInfoBatch batch = new FontTypeInfoBatch(XUI.Location.SDCARD);
        String lang = language == null ? "" : language.toLowerCase(Locale.US);
        for (File file : mFontSheet) {
            // A plain substring test, so a short code can match unrelated names; "en" matches
            // "RobotoCondensed-Regular.ttf".
            if (!lang.isEmpty() && file.getName().toLowerCase(Locale.US).contains(lang)) {
                batch.add(file.getAbsolutePath(), fontName(file.getName()));
            }
        }
        // A null, empty or unmatched language falls back to all OS fonts, so the batch is empty
        // only when the sheet is.
        return batch.getSize() > 0 ? batch : getLoadFontList();
    }

    /**
     * The OS language, such as "zh" or "en".
     */
    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public void clearFontAll() {
        mFontSheet.clear();
    }
}
