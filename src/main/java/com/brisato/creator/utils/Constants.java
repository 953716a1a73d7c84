/*
 * Holds shared sizes, layer and render-order values, type codes and intent keys, alongside plain
 * static fields that other code reads and reassigns as runtime state. Final fields never change.
 * Non-final ones such as CENTER_Z, MAX_NEAR and the value_* fields start with the defaults below
 * and can be overwritten at any time. CENTER_Z and MODEL_PATH are computed once, when the class is
 * first loaded.
 */
package com.brisato.creator.utils;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Constants {

    public static final float CENTER_WIDTH = 11.7f;
    public static final float CENTER_HEIGHT = 20.8f;

    /**
     * Chosen once at class load: -5.0 when ProductType.isPhone() is true, -12 otherwise. A later
     * change in product type does not update it unless something assigns it again.
     */
    public static float CENTER_Z=ProductType.isPhone()?-5.0f:-12f;
    public static float VIDEO_WIDTH = 16f;
    public static float VIDEO_HEIGHT = 9f;
    public static final float LOADING_WIDTH = 1.21f;
    public static final float LOADING_HEIGHT = 1.21f;

    public static final float THUMBNAIL_WIDTH = 3.06f;
    public static final float THUMBNAIL_HEIGHT = 2.26f;

    public static final float ACTOR_NAME_HEIGHT = 65.0f;
    public static final float ACTOR_CLOSE_WIDTH = 0.7f;
    public static final float ACTOR_CLOSE_HEIGHT = 0.7f;

    public static final float TITLE_BG_HEIGHT = 0.7f;

    public static final float DELETE_SIZE=0.4f;

    public static final float HOTPOT_HEIGHT=1.98f;

    public static final float HOTPOT_MARGIN=0.2f;

    /**
     * Scale stays between 1 and 10, and the default sits at the minimum.
     */
    public static final float SCALE_MAX = 10.0F;
    public static final float SCALE_MIN = 1.0F;
    public static final float SCALE_DEFAULT = 1.0F;

    public static final float IME_SCALE=1.4f;

    /**
     * Three distinct codes, 1, 2 and 3, so a drag can be told apart by value alone.
     */
    public static final int DRAG_TYPE_COMPONENT = 0x01;
    public static final int DRAG_TYPE_HOT_ICON = 0x02;
    public static final int DRAG_TYPE_TRIGGER_ICON = 0x03;

    public static final String CHANNEL="BRISATO";

    public static final int DIALOG_WIDTH = 505;
    public static final int DIALOG_HEIGHT = 307;

    // actor 层级
    public static float actorFactor=1.0f;
    // 点击热点后在3D中创建的层级
    public static int videoActorLayer=7;

    public static final int VERSION_590 = 590;
    public static boolean isNeedRefreshAngle = false;

    public static boolean isOversea = false;

    /**
     * The value_* fields start unset: an id of -1, null strings and false flags.
     */
    public static int ISCUSTOM = 0;
    public static int value_id=-1;
    public static String value_name=null;
    public static String value_path_npj=null;
    public static boolean value_isClassCloud=false;

    public static Map<String, String> map_filePath = new HashMap<>();

    public static String value_path_npk=null;
    public static boolean value_isCMCC=false;
    public static boolean value_isUSB=false;

    public static String LOCALHOST="http://localhost:8000/";

    public static final String CREATOR_DATA_DIR = "/Android/data/com.brisato.creator/";

    /**
     * Built from the external storage root with File.separator on both sides of the folder name,
     * so the path already ends in a separator, e.g. root + "/creatorCmcc/".
     */
    public static final String MODEL_PATH = Environment.getExternalStorageDirectory() + File.separator + "creatorCmcc" + File.separator;

    //是否是本地文件
    public static boolean TAG_ISLOCAL = false;

    public static float DEFAULT_NEAR = 1f;
    public static float MAX_NEAR_DEFAULT = 3f;
    /**
     * Starts equal to MAX_NEAR_DEFAULT (3). Because it is not final, it can be changed and later
     * restored from that default.
     */
    public static float MAX_NEAR = MAX_NEAR_DEFAULT;
    public static int DEFAULT_NEAR_2D = 2;

    public static float PLANE_WIDTH = 3.56f;
    public static float PLANE_HEIGHT = 2f;

    public static final String VERSION_600 = "6.0.0";

    public static final String Platform_rk3399 = "rk3399";

    public static boolean isYiDaoRk3399 = false;

    //所有控制部分默认距离
    public static int DEFAULT_NEAR_TEMP = 1;

    /**
     * Render-order values rise from 100 for the hot spot to 1000 for the selector hot center.
     */
    public static int RENDER_ORDER_PHONE_HOT_POT=100;
    public static int RENDER_ORDER_PHONE_SCENE_NAME=200;
    public static int RENDER_ORDER_PHONE_SUBTITLE=552;
    public static int RENDER_ORDER_PHONE_GLOBAL=553;
    public static int RENDER_ORDER_PHONE_HOT_CENTER=693;
    public static int RENDER_ORDER_PHONE_SELECTOR_HOT_CENTER=1000;
    public static final int AUTO_PLAY_MILLIS = 4000;

    /**
     * TYPE_VIDEO_3D and TYPE_AUDIO below are both 1. A code is only meaningful together with the
     * group it belongs to.
     */
    public static final int TYPE_VIDEO_2D = 0;
    public static final int TYPE_VIDEO_3D = 1; //3D 立体视频
    public static final int TYPE_VIDEO_VR = 2;

    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;

    public static final String INTENT_WEB_URL = "webUrl";
    public static final String INTENT_BACK_WAIT_NPT_NAME = "nptDataName";
    public static final String INTENT_BACK_WAIT_SCENE_ID = "sceneId";

    public static final int EVENT_DIALOG_HIDE = 1;

}
