/*
 * Keeps application-wide state in static fields: UI and playback flags, locale, server settings,
 * version numbers and two lookup lists. splitVersion fills versionFirst, versionSecond and
 * versionThird from a dotted string. getFilePositionInfo and getGifImageInfo search fileInfoList
 * and gifImageInfoList, which other code must assign first. Until then both searches return null.
 * Nothing here synchronizes access, so every reader sees whatever was last written.
 */
package com.brisato.creator.utils;

import android.text.TextUtils;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.SceneData;

import java.util.List;

public class CreatorHelper {

    public static int version;
    public static float volume = 1.0f;

    public static boolean isSceneListOpen = false;
    public static boolean isControlViewShow = false;
    public static boolean isSceneListClose = false;
    public static boolean isNavOpen = false;
    public static boolean isNavClose = false;
    public static boolean isPauseAllVideoAudio = false;
    public static String country = "CN";
    public static String language = "zh";
    public static boolean isStartView = false;
    public static boolean isVideoControlIn = false;
    public static boolean isPreViewBackIn = false;
    public static boolean isRefresh = false;

    public static boolean showSceneName = true;

    public static boolean isNeedCompress=true;

    /**
     * Message codes 5, 6 and 1003, all distinct from one another.
     */
    public static final int MSG_REFRESH =5;
    public static final int MSG_START_VIEW = 6;
    public static final int MSG_MATRIX_UPDATE=1003;

    public static int destinationFolder;
    public static String externalSdCardPath;

    public static boolean isFromExternal = false;

    public static boolean isNpx = false;
    public static boolean isNpxEncrypted = false;
    public static boolean isOpenExternal = false;
    public static boolean isFromFileManager = false;
    public static boolean isEncrypted = false;
    public static boolean deleteFromApp = false;
    public static boolean isEncryptedFailure = false;

    public static int firstSceneId;

    public static String excludePath;
    public static int encryptionType;

    public static int userId = -1;

    public static String server;
    /**
     * The port is fixed at 8080, while server starts null until it is assigned.
     */
    public static final int port = 8080;

    public static boolean isNeedGetFileInfo = false;

    public static boolean needHardWare;
    public static boolean permissionGranted;
    public static boolean showPermissionDialog;

    //是否启动截屏
    public static boolean startScreenShot=false;

    public static SceneData.TYPE firstSceneType;

    /**
     * Searched by getFilePositionInfo. When it is null or empty, that method returns null.
     */
    public static List<HotPotData.FileInfo> fileInfoList;

    /**
     * Searched by getGifImageInfo, with the same null-or-empty behaviour.
     */
    public static List<HotPotData.GifImageInfo> gifImageInfoList;

    public static int selectorMaxLayer;

    public static final String KEY_PATH_NPJ = "npj";
    public static final String KEY_PATH_NPK = "npk";
    public static final String KEY_FILEPATH = "filepath";
    public static final String KEY_NAME = "name";
    public static final String KEY_ID = "id";
    public static final String ACTION_CLASS_CLOUD = "com.brisato.creatorcloud";
    public static final String ACTION_CMCC = "com.brisato.creatorcmcc";

    public static int versionFirst;
    public static int versionSecond;
    public static int versionThird;
    public static String versionName;

    public static boolean stopScreenShot=false;

    /**
     * Does nothing when the argument is empty. Otherwise splits the argument on "." into up to
     * three numbers, e.g. "5.9.0" gives 5, 9 and 0. With two parts versionThird keeps its earlier
     * value; with one part, versionSecond and versionThird do too. Four or more parts change
     * nothing. A part that is not a number throws NumberFormatException.
     */
    public static void splitVersion(String verison) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither changes the fields.
        if (!TextUtils.isEmpty(verison)) {
            // The dot is escaped because split takes a regex. Trailing empty parts are dropped, so
            // "5.9." counts as two parts. An inner empty part, as in "5..0", reaches parseInt("")
            // and throws.
            String[] splitVersion = verison.split("\\.");
            if (splitVersion.length == 3) {
                versionFirst = Integer.parseInt(splitVersion[0]);
                versionSecond = Integer.parseInt(splitVersion[1]);
                versionThird = Integer.parseInt(splitVersion[2]);
            } else if (splitVersion.length == 2) {
                versionFirst = Integer.parseInt(splitVersion[0]);
                versionSecond = Integer.parseInt(splitVersion[1]);
            } else if (splitVersion.length == 1) {
                versionFirst = Integer.parseInt(splitVersion[0]);
            }
        }
    }

    /**
     * Walks fileInfoList in order and stops at the first entry whose path equals the argument.
     * TextUtils.equals also matches null with null. Later duplicates are never reached. A match is
     * copied into a new FilePositionInfo built from its position and size. No match, or no list,
     * yields null.
     */
    public static BaseData.FilePositionInfo getFilePositionInfo(String npjFilePath) {
        BaseData.FilePositionInfo positionInfo = null;
        if (fileInfoList != null && fileInfoList.size() > 0) {
            for (HotPotData.FileInfo fileInfo : fileInfoList) {
                String filePath = fileInfo.getFilePath();
                if (TextUtils.equals(npjFilePath, filePath)) {
                    // getPos() is used directly; the returned position info is assumed to exist
                    // for every matching entry.
                    HotPotData.FilePosInfo filePosInfo = fileInfo.getPos();
                    positionInfo = new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize());
                    break;
                }
            }
        }
        return positionInfo;
    }

    /**
     * Same first-match linear search as getFilePositionInfo, here over gifImageInfoList by gif
     * path. The stored GifInfo object itself is returned, not a copy made here, or null when
     * nothing matches.
     */
    public static HotPotData.GifInfo getGifImageInfo(String gifName) {
        HotPotData.GifInfo gifInfo = null;
        if (gifImageInfoList != null && gifImageInfoList.size() > 0) {
            for (HotPotData.GifImageInfo gifImageInfo : gifImageInfoList) {
                if (TextUtils.equals(gifName, gifImageInfo.getGifPath())) {
                    gifInfo = gifImageInfo.getGifImgInfo();
                    break;
                }
            }
        }
        return gifInfo;
    }

}
