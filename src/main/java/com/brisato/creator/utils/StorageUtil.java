package com.brisato.creator.utils;

import java.io.File;

public class StorageUtil {

    public static final String NPV_SRC_DIR = "NpvSrc";

    /**
     * Folder of the temp files cut out of packed (.npv/.npx) projects; made when missing.
     */
    public static String getNpvSrcPath() {
        File dir = new File(FileUtils.getCreatorDir(), NPV_SRC_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
