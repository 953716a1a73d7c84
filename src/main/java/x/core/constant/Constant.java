/*
 * Gathers shared constants: intent and parameter keys, log tags, render check intervals, dialog
 * identifiers, gaze region codes, fade timings, and skybox names and paths, plus one volume-key
 * test. Most members are static final, but DIALOG_AR_Z, DIALOG_MIN_Z, systemDialogPosition and
 * systemDialogSize are plain mutable statics.
 */
package x.core.constant;

import android.view.KeyEvent;

public class Constant {
    public static final String NS_PREFIX_BITMAP = "ns_internal_bitmap_";
    public static final String NS_PREFIX_DRAWABLE = "ns_internal_drawable_";
    public static final String NS_PREFIX_ALPHA = "ns_internal_alpha_";
    public static final String NS_PREFIX_RESOURCE_ID = "ns_internal_res_";
    public static final String NS_PARAM_HEAD = "brisato_studio_param_";
    /**
     * Each scene parameter key is NS_PARAM_HEAD followed by a suffix, so all three share one
     * prefix and changing the head changes every derived key.
     */
    public static final String NS_PARAM_RESUMED_SCENE = NS_PARAM_HEAD + "resumed_scene";
    public static final String NS_PARAM_LAST_PAUSEDSCENE = NS_PARAM_HEAD + "paused_scene";
    public static final String NS_PARAM_NEED_APP_INTENT = NS_PARAM_HEAD + "set_app_intent";

    public static final String LOG_TAG_DELEGATE = "[SD-Delegate] ";
    public static final String LOG_TAG_SCENE = "[Scene] ";

    // render
    public static final long MS = 1000000L;
    /**
     * The check intervals are multiples of MS in its unit: CHECK_TEXTURE_TIME is 50 * 1000000 =
     * 50,000,000 and CHECK_GAZE_DISTANCE_TIME is 100,000,000.
     */
    public static final long CHECK_TEXTURE_TIME = 50 * MS;
    public static final long CHECK_SCENE_TIME = 50 * MS;
    public static final long CHECK_GAZE_DISTANCE_TIME = 100 * MS;
    public static final float QUAT_MOVING_THRESHOLD = 0.01f;

    // message
    public static final int MESSAGE_GLOBAL_MSG = 16403;

    public static final String INTENT_PARAM_ENABLE_EFFECT = "start_effect";
// Effect mode
    public enum Effect{
        NONE,
        FADE_IN,
        FADE_OUT,
        FADE_OUT_HOLD
    }

    public static final long DIALOG_VOLUME_SHOW_DELAY = 2000; // ms

    // dialog message string
    public static final String DIALOG_MESSAGE = "dialog_message";
    public static final String DIALOG_POWER = "longPressPowerDialog";
    public static final String DIALOG_LOWBATTERY = "lowBattery";
    public static final String DIALOG_VOICE = "voice";
    public static final String DIALOG_NINEAXIS = "nineAxisDialog";
    public static final String DIALOG_VOLUME = "volumePowerDialog";
    public static final String DIALOG_LOWBATTERY_MAINTAIN = "lowBattery_maintain";

    /**
     * Whether the key code is a volume key
     */
    public static boolean isInternalKeyEvent(int keyCode, int panelId){
        // Only KEYCODE_VOLUME_DOWN and KEYCODE_VOLUME_UP give true; every other key code gives
        // false.
        return KeyEvent.KEYCODE_VOLUME_DOWN == keyCode
                || KeyEvent.KEYCODE_VOLUME_UP == keyCode;
    }

    /**
     * gaze direction
     */
    public static final int LEFT_DOWN_CONNER = 0;
    public static final int LEFT_UP_CONNER = 1;
    public static final int RIGHT_DOWN_CONNER = 2;
    public static final int RIGHT_UP_CONNER = 3;

    /**
     * Edge codes continue the numbering after the four corner codes, so all eight gaze regions
     * have distinct values from 0 to 7, and a code below 4 is a corner.
     */
    public static final int LEFT_EDGE = 4;
    public static final int RIGHT_EDGE = 5;
    public static final int TOP_EDGE = 6;
    public static final int BOTTOM_EDGE = 7;

    /**
     * transition code
     */
    public static final int FADE_OUT_START_DURATION = 300;
    public static final int FADE_OUT_DURATION = 300;
    public static final int FADE_IN_START_DURATION = 500;
    public static final int FADE_IN_DURATION = 500;

    /**
     * skybox setting
     */
    public static final String SKYBOX_DEFAULT_PATH = "skybox/";
    /**
     * The default skybox path is relative while the system path is absolute; both end in a slash,
     * so a file name such as SKYBOX_CONFIG can be appended directly.
     */
    public static final String SKYBOX_SYS_PATH = "/system/etc/skybox/";
    // for skybox
    public static final String SKYBOX_SMALL = "small_skybox";
    public static final String SKYBOX_CONFIG = "skybox.xml";
    public static final String SKYBOX_CONFIG_LOW = "skybox_low.xml";
    public static final String SKYBOX_SYS_THEME = "system_theme";
    public static final String SKYBOX_SYS_THEME_SMALL = "system_theme_small";
    //系统主题模式key
    public static final String NVR_SYS_THEME_KEY = "nvr.theme";

    /**
     * from internal or user
     */
    public static final int FROM_INTERNAL = 0;
    public static final int FROM_USER = 1;

    public static final String CACHE_FILE_PATH = "/sdcard/brisato_studio/temp/";

    public static final float DEFAULT_EDIT_TEXT_LABEL_SIZE = 0.8f;
    /**
     * Unlike the constants around them, these fields are not final, so any code may reassign them
     * and every later reader of the class sees the new value.
     */
    public static float DIALOG_AR_Z = -1.408f;
    public static float DIALOG_MIN_Z = -2.0f;//最小距离

    public static float systemDialogPosition = 1;
    public static float systemDialogSize = 0.6f;

    public static final String INTENT_PARAM_START_SCENE = "ns_start_scene";
    public static final String INTENT_PARAM_START_SCENE_RESULT = "ns_start_scene_result";


}
