/*
 * Declares the contract for a VR runtime service as one interface with no state or logic of its
 * own. It holds string identifiers, many groups of plain int constants and abstract method
 * signatures. The methods cover display output, video mode, tracking and head pose, gaze and
 * reticle, drawing and composition, sensors, screenshots and lifecycle. Behaviour, call order and
 * any shared state all live in implementations. The constants are passed as bare ints, so the
 * compiler cannot tell a draw mode from a parameter key or a reticle style.
 */
package com.brisato.lib.vr;

import android.app.Activity;
import android.app.IBrisatoVRManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;

import com.brisato.api.ControllerConfig;
import com.brisato.lib.vr.composer.BrisatoXRComposer;
import com.brisato.lib.vr.listener.NVRDeviceStatusListener;
import com.brisato.lib.vr.listener.NVREyeInfoListener;
import com.brisato.lib.vr.listener.NVRHeadRotationListener;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.lib.vr.listener.NVRSyncFrameCoordListener;
import com.brisato.lib.vr.listener.NVRTrackerListener;
import com.brisato.lib.vr.sensor.NVRSensor;
import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.vrconfig.NVRConfig;

/**
 * Members of an interface are implicitly public, fields are implicitly public static final, and
 * methods without a body are abstract. The explicit public, static and final modifiers scattered
 * below therefore change nothing and can be mixed without effect.
 */
public interface BrisatoVRService {

    /**
     * String and int constants here are compile-time constants that javac copies into every class
     * that reads them. Editing a value has no effect on already-compiled callers until they are
     * rebuilt.
     */
    String VR_SERVICE_NAME = "com.brisato.vr.sdk.service";
    /**
     * These action, category and service strings are plain text and nothing here registers them. A
     * receiver, a manifest entry or a startIntent(String) caller must use exactly the same
     * characters.
     */
    String ACTION_VR_MODE = "com.brisato.vr.sdk.action.switchvr";
    String ACTION_HANDLE_NKEY = "com.brisato.mode.self.action";
    String ACTION_HELPER = "com.brisato.vr.sdk.action.helper";
    String ACTION_ADB_CMD = "com.brisato.adb.cmd";
    String INTENT_CATEGORY_VR = "com.brisato.intent.category.NVR";
    String ACTION_TRACKER_RESET = "com.brisato.vr.sdk.action.reset";

    /**
     * This key is lower case while the ADB_CMD_KEY_* values are upper case. String.equals is
     * case-sensitive, so "submit_fps" and "SUBMIT_FPS" never match each other.
     */
    static final String SYSTEM_PARAMETER_KEY_SUBMIT_FPS = "submit_fps";

    /**
     * These five keys are distinct upper-case words. An equals-based lookup over them matches at
     * most one key for any input string.
     */
    static final String ADB_CMD_KEY_FPS = "FPS";
    static final String ADB_CMD_KEY_LOG_LEVEL = "LOG";
    static final String ADB_CMD_KEY_DISTORTION = "DISTORTION";
    static final String ADB_CMD_KEY_TRACE = "TRACE";
    static final String ADB_CMD_KEY_SCREENSHOT = "SCREENSHOT";

    /**
     * Draw modes are the consecutive values 0 to 4. A range test 0 <= mode <= DRAW_MODE_STOP
     * covers all of them, and a mode appended as 5 would fall outside such a test until it is
     * widened.
     */
    int DRAW_MODE_ENABLE = 0;
    int DRAW_MODE_DISABLE = 1;
    int DRAW_MODE_FIXED = 2;
    int DRAW_MODE_DEMAND = 3;
    int DRAW_MODE_STOP = 4;

    /**
     * Only units 0 and 1 are named. The index parameters of setDrawUnitMode and
     * setDrawUnitFixFrameRate are plain ints, so the signatures accept any value.
     */
    int DRAW_UNIT_FBO = 0;
    int DRAW_UNIT_DTR = 1;

    /**
     * Frame-time levels step 0, 1, 2 from SYNC to LOW_LOW. The groups overlap numerically:
     * FRAME_TIME_LOW and DRAW_MODE_DISABLE are both 1, so a value from the wrong group still
     * compiles and reads as a valid number.
     */
    int FRAME_TIME_SYNC = 0;
    int FRAME_TIME_LOW = 1;
    int FRAME_TIME_LOW_LOW = 2;

    /**
     * Each value is larger than the one declared before it (218, 223, 231, 233, 234, 278), so
     * declaration order matches numeric order.
     */
    int SDK_VERSION_6_DOF = 218;
    int SDK_VERSION_VERIFY = 223;
    int SDK_VERSION_RETICLE_STYLE = 231;
    int SDK_VERSION_CONVERT_YUV = 233;
    int SDK_VERSION_OVERLAY_UI = 234;
    int SDK_VERSION_RETICLE_STYLE_TEXTUREID = 278;

    /**
     * Implicitly public and static as a type nested in an interface. Its ordinals are GAMMA = 0
     * and LINEAR = 1, and inserting a constant before LINEAR shifts LINEAR's ordinal for any code
     * that stores or compares ordinal().
     */
    public enum ColorSpaceType {
        GAMMA, LINEAR
    }

    public void setSystemVRMode(int mode);

    public int getVerifyStatus();

    public void setSurfaceView(GLSurfaceView mGLView);

    public void switchSystemVRMode();

    /**
     * Takes the caller's current mode as an argument, so the returned mode can depend on what the
     * caller passes in.
     */
    public int getSystemVRMode(int currentMode);

    /**
     * Both toggles return a boolean instead of void, and callers should check it. The signature
     * alone does not say which value means the request was applied.
     */
    public boolean setEnableDisplayOut(boolean enabled);

    public boolean setDisplayContentSecure(boolean secure);

    public boolean isVideoMode();

    public void notifyVideoFrameUpdate();

    public void startVideoMode();

    public void stopVideoMode();

    public void setNVRConfig(NVRConfig config);

    public float[] getNVRConfigArray();

    public String getNVRConfigFullStr();

    public boolean isEnableMultiView();

    public void setEnableMultiView(boolean enableMultiView);

    public boolean isSupportMultiView();

    public boolean isSupportMultiView2();

    public ControllerConfig getControllerModelConfig(int modelType);

    public boolean isSupportControllerModel();

    public String getChannel();

    public boolean isInteractionSDKEnabled();


    /**
     * requestDrawUnitRender and setDrawUnitMode take mode as a bare int. The DRAW_MODE_* and
     * DRAW_UNIT_* groups above are the named values with matching names.
     */
    public void requestDrawUnitRender(int mode);

    public void setDrawUnitMode(int index, int mode);

    /**
     * The caller allocates outState and the method writes into it, separately returning a boolean.
     * The signature does not state the required length, so the caller must size the array to what
     * the implementation writes.
     */
    public boolean getDrawUnitState(int[] outState);

    public void setDrawUnitFixFrameRate(int index, int rate);

    public void setQCOMFoveationLevel(int gpuLevel);

    static final int NVR_SET_QCOM_FOVEATION_LEVEL = 78;
    public static final int QCOM_FOV_LEVEL_NONE = 0; // No setting
    public static final int QCOM_FOV_LEVEL_LOW = 1;  // media low foveation
    public static final int QCOM_FOV_LEVEL_HIGH = 2; // med high foveation
    /**
     * MIDDLE is 3 while HIGH is 2, so numeric order does not follow the level names. A test such
     * as level > QCOM_FOV_LEVEL_LOW admits both HIGH and MIDDLE, and sorting by value puts MIDDLE
     * after HIGH.
     */
    public static final int QCOM_FOV_LEVEL_MIDDLE = 3;

    /**
     * These three codes start at 10001, far above every other NVR_ code in this interface, whose
     * largest is 334. They form their own band, so new low-range codes will not reach them.
     */
    static final int NVR_SET_FRAME_SUBMIT_MODE = 10001;
    static final int NVR_SET_THREAD_PRIORITY_POLICY = 10002;
    static final int NVR_SET_THREAD_AFFINITY = 10003;

    public String getSyncFrameUrl();

    public boolean isSyncFrameSupported();

    public void enableSingleDisplayDftSensor(boolean allow);

    /**
     * Three separate calls return the combined head info, the quaternion and the position. Nothing
     * in the interface ties consecutive calls to the same sample.
     */
    public float[] getHeadInfoFromExtSensor();
    public float[] getHeadQuaternionFromExtSensor();
    public float[] getHeadPositionFromExtSensor();

    public long getPredictionTimeMS(int mode);

    public Context getContext();
    public boolean isCardboardMode();
    public boolean isSupport6Dof();
    public boolean isUseVREngine();
    public void setUseVREngine(boolean useVREngine);

    /* Common */
     static final int NVR_GAME_MODE = 16;
     /**
      * The Common block mixes codes from many feature areas in no numeric order, from 1 up to 334.
      * NVR_ENABLE_GAZE is 2 while NVR_GAZE_STATE is 37, so finding a free number means scanning
      * the whole list, not just the neighbouring lines.
      */
     static final int NVR_ENABLE_GAZE = 2;
     static final int NVR_GAZE_COLOR = 22;
     static final int NVR_GAZE_SIZE = 23;
     static final int NVR_GAZE_DISTANCE = 24;
     static final int NVR_GAZE_SUPPORT = 25;
     static final int NVR_GAZE_STATE = 37;
    public int getEngineType();
    public int getRealEngineType();
     static final int NVR_REAL_ENGINE_TYPE = 65;
     static final int NVR_ACTION_VERSION = 127;
     static final int NVR_GET_SDK_VERSION = 17;
     static final int NVR_LOW_POWER = 7;
     static final int NVR_CPU = 4;
     static final int NVR_GPU = 5;
     static final int NVR_PERFORMANCE = 3;
     static final int NVR_FRAME_LEVEL = 11;
     static final int NVR_MSAA_SAMPLE = 91;
     static final int NVR_ENABLE_MSAA = 12;
     static final int NVR_TW_FOV_SCALE = 85;
     static final int NVR_RENDER_FOV_SCALE = 90;
     static final int NVR_RENDER_MODE = 6;
     /**
      * Styles 0 to 5 are consecutive, but RETICLE_STYLE_NONE is -1. A range test
      * 0..RETICLE_STYLE_TEXTURE rejects NONE, and an array indexed by style would throw for it, so
      * -1 must be handled before any such use.
      */
     static final int RETICLE_STYLE_OLD = 0;
     static final int RETICLE_STYLE_POINT = 1;
     static final int RETICLE_STYLE_RING = 2;
     static final int RETICLE_STYLE_INPUT = 3;
     static final int RETICLE_STYLE_ANIMATION = 4;
     static final int RETICLE_STYLE_TEXTURE = 5;
     static final int RETICLE_STYLE_NONE = -1;
     static final int NVR_RETICLE_MODE = 70;
     static final int NVR_OFFAXIS_ROTATE_PARAM = 67;
     static final int NVR_OFFAXIS_CENTER_PARAM_LEFT = 68;
     static final int NVR_OFFAXIS_CENTER_PARAM_RIGHT = 69;
     static final int NVR_ENABLE_LOG = 39;
     static final int NVR_ENABLE_TRACE = 40;
     static final int NVR_ENABLE_FPS = 20;
     static final int NVR_SCREEN_SHOT_ENABLE = 302;
     static final int NVR_FBO_QUATERNION = 84;
     static final int NVR_FBO_HEAD_VIEW = 74;
     static final int NVR_FBO_HEAD_VIEW2 = 87;
     static final int NVR_GAZE_SCALE = 71;
     static final int NVR_EXTRA_ROTATION_ENABLED = 120;
     /**
      * Each axis group is consecutive in X, Y, Z order, and every RIGHT_* code equals the matching
      * LEFT_* plus 3. For example, LEFT_EXTRA_ROTATION_Y is 115 and RIGHT_EXTRA_ROTATION_Y is 118,
      * while LEFT_EXTRA_POSITION_Z is 140 and RIGHT_EXTRA_POSITION_Z is 143.
      */
     static final int NVR_LEFT_EXTRA_ROTATION_X = 114;
     static final int NVR_LEFT_EXTRA_ROTATION_Y = 115;
     static final int NVR_LEFT_EXTRA_ROTATION_Z = 116;
     static final int NVR_RIGHT_EXTRA_ROTATION_X = 117;
     static final int NVR_RIGHT_EXTRA_ROTATION_Y = 118;
     static final int NVR_RIGHT_EXTRA_ROTATION_Z = 119;
     static final int NVR_LEFT_EXTRA_POSITION_X = 138;
     static final int NVR_LEFT_EXTRA_POSITION_Y = 139;
     static final int NVR_LEFT_EXTRA_POSITION_Z = 140;
     static final int NVR_RIGHT_EXTRA_POSITION_X = 141;
     static final int NVR_RIGHT_EXTRA_POSITION_Y = 142;
     static final int NVR_RIGHT_EXTRA_POSITION_Z = 143;
     static final int NVR_EYE_LOCAL_ROT_POS = 144;
     static final int NVR_TRACKER_ROTATION_Z = 83;
     static final int NVR_CHANGE_FOV = 51;
     static final int NVR_CHANGE_POSITION_FACTOR = 76;
     static final int NVR_RELEASE_DATE = 52;
     static final int NVR_NETWORK_AVAILABLE = 57;
     static final int NVR_VIDEO_CAPTURE = 58;
     static final int NVR_VIDEO_MODE = 28;
     static final int NVR_OVERLAY_UI_ENABLED = 59;
     static final int NVR_OVERLAY_UI_POSITION = 60;
     static final int NVR_OVERLAY_UI_SIZE = 61;
     static final int NVR_OVERLAY_UI_TEXTURE_ID = 62;
     static final int NVR_DISPLAY_QUALITY = 18;
     static final int NVR_TRACKER_LOCK_STATE = 36;
     /**
      * DTR codes are scattered: 8, 9, 19, 49, 89, then 102 to 107, with 300 for thread sleep and
      * 54 for the policy floor. They do not form a range that can be tested as a block.
      */
     static final int NVR_DTR_MODE = 8;
     static final int NVR_DTR_LEVEL = 9;
     static final int NVR_DTR_SUPPORT = 19;
     static final int NVR_DTR_RENDERING = 49;
     static final int NVR_DTR_BLACK_BOARDER = 89;
     static final int NVR_DTR_DISABLE_FBO = 102;
     static final int NVR_LOW_FPS_IN_FBO = 103;
     static final int NVR_DTR_RENDER_TIMEOUT = 104;
     static final int NVR_DTR_Chromatic_TEST_RED = 105;
     static final int NVR_DTR_Chromatic_TEST_BLUE = 106;
     static final int NVR_DTR_GRID_TEXTURE = 107;
     static final int NVR_DTR_THREAD_SLEEP = 300;
     static final int NVR_SET_DTR_POLICY_FLOOR = 54;
     static final int NVR_DISTORTION = 10;
     static final int NVR_STATE_CHANGED = 13;
     static final int NVR_STATE_SURFACE_CREATED = 14;
     static final int NVR_STATE_SURFACE_CHANGED = 15;
     static final int NVR_MULTIVIEW_ENABLE = 26;
     static final int NVR_MULTIVIEW_SUPPORT = 27;
     static final int NVR_MULTIVIEW_2_SUPPORT = 30;
     static final int NVR_ENABLE_TIMEWARP = 33;
     static final int NVR_ENABLE_DOUBLE_TW = 86;
     static final int NVR_PREDICTION_POSE_ENABLE = 88;
     static final int NVR_SYNC_FRAME_ENABLE = 301;
     static final int NVR_GET_SYNC_FRAME_URL = 75;
     static final int NVR_DISPLAY_OUT_ALLOW = 325;
     static final int NVR_SECURE_CONTENT = 328;
     static final int NVR_RENDER_OFFAXIS = 332;
     static final int NVR_RENDER_OFFAXIS_ROT = 333;
     static final int NVR_RENDER_PORTRAIT_DUAL = 331;
     static final int NVR_RENDER_LAYER_PARAMETERS = 145;
     static final int NVR_RENDER_LAYER_ENABLE = 146;
     static final int NVR_RENDER_LAYER_USING = 147;
     static final int NVR_STENCIL_TEST = 137;
     static final int NVR_REQUEST_RENDER = 29;
     static final int NVR_TRANSLUCENT_ENABLE = 303;
     static final int NVR_TRANSLUCENT_VALUE = 304;
     /**
      * Composer codes run 305 to 317 in order, then continue at 323, 324, 326, 327 and 330,
      * interleaved with draw-unit, tracker, IPD and display codes. Every number from 300 to 334 is
      * taken by some NVR_ code here, so 335 is the next free number in that band.
      */
     static final int NVR_COMPOSER_REG = 305;
     static final int NVR_COMPOSER_UNREG = 306;
     static final int NVR_COMPOSER_ENABLE = 307;
     static final int NVR_COMPOSER_SETUP = 308;
     static final int NVR_COMPOSER_BEGIN_DRAW = 309;
     static final int NVR_COMPOSER_BEGIN_DRAW_EYE = 310;
     static final int NVR_COMPOSER_FIN_DRAW_EYE = 311;
     static final int NVR_COMPOSER_FIN_DRAW = 312;
     static final int NVR_COMPOSER_SET_TYPEPOS = 313;
     static final int NVR_COMPOSER_SET_POSE = 314;
     static final int NVR_COMPOSER_SET_PROJ = 315;
     static final int NVR_COMPOSER_EXPORT = 316;
     static final int NVR_COMPOSER_SET_VIEW = 317;
     static final int NVR_COMPOSER_GET_RENDER_TARGET = 323;
     static final int NVR_COMPOSER_MARK_DRAW_READY = 324;
     static final int NVR_COMPOSER_SET_DRAW_MODE = 326;
     static final int NVR_COMPOSER_REQ_DRAW = 327;
     static final int NVR_COMPOSER_SUBMIT_EXTERN_TEX = 330;
     static final int NVR_DRAW_UNIT_MODE = 319;
     static final int NVR_DRAW_UNIT_REQ_DRAW = 320;
     static final int NVR_DRAW_UNIT_GET = 329;
     static final int NVR_GET_TRACKER_PREDICT_TIME = 321;
     /**
      * Lifecycle-related codes are not adjacent (63, 64, 121, 334). A new lifecycle code cannot be
      * placed by counting on from a neighbour.
      */
     static final int NVR_ACTIVITY_LIFE = 63;
     static final int NVR_APP_PAUSED = 64;
     static final int NVR_APP_RESUME = 121;
     static final int NVR_WINDOWFOCUS_CHANGE = 334;
     static final int NVR_KEYEVENT_DISPATCH = 42;
     static final int NVR_GET_IPD = 322;
     static final int NVR_SET_IPD_FROM_USER = 77;
     static final int NVR_ENABLE_VRUI = 34;
     static final int NVR_SYSUI_CHECKER = 318;
     static final int NVR_LOCK_SENSOR = 21;
     static final int NVR_DO_UPDATE_SENSOR_STATUS = 55;
     static final int NVR_INTERACTION_CALLBACK = 98;
     static final int NVR_HEAD_POSE_CALLBACK = 99;
     static final int NVR_HEAD_POSE_CALLBACK_FPS = 200;
     static final int NVR_3rd_POSE_DATA = 96;
     static final int NVR_RETICLE_TEXTURE = 97;
     static final int NVR_COLOR_SPACE_TYPE = 124;
     static final int NVR_BASE_STATION_BATTERY_LEVEL = 125;
     static final int NVR_CONTROLLER_MODE_TYPE = 126;
     static final int NVR_CONTROLLER_HAND_MODE = 94;
     static final int NVR_CONTROLLER_DEVICE_TYPE = 112;
     static final int NVR_LEFT_CONTROLLER_BATTERY_LEVEL = 92;
     static final int NVR_RIGHT_CONTROLLER_BATTERY_LEVEL = 93;
     static final int NVR_WFD_CHECK = 81;
     static final int NVR_WFD_ENABLE = 82;
     static final int NVR_SVR_API_VSYNC = 113;
     static final int NVR_START_UI_THREAD_LOOPER = 123;
     static final int NVR_SINGLE_DISPLAY_DIRECTDFT = 128;
     static final int NVR_SINGLE_DISPLAY_DIRECTDFT_SENSOR = 136;
     static final int NVR_FORCE_FRAME_TIME_LOW = 38;
     static final int NVR_SDK_TW_MODE = 47;

     /**
      * The V2 controller-model codes run 129 to 135. Codes 130 to 132 and 133 to 135 each follow
      * the same suffix order as the V1 config codes 109 to 111.
      */
     static final int NVR_SUPPORT_6DOF = 48;
     static final int NVR_SIX_DOF_HEIGHT = 95;
     static final int NVR_SUPPORT_CONTROLLER_MODEL = 108;
     static final int NVR_CONTROLLER_MODEL_CONFIG_STUIDO = 109;
     static final int NVR_CONTROLLER_MODEL_CONFIG_UNITY = 110;
     static final int NVR_CONTROLLER_MODEL_CONFIG_UNREAL = 111;
     static final int NVR_SUPPORT_CONTROLLER_MODEL_V2 = 129;
     static final int NVR_CONFIGURED_CONTROLLER_MODEL_V2_STUDIO = 130;
     static final int NVR_CONFIGURED_CONTROLLER_MODEL_V2_UNITY = 131;
     static final int NVR_CONFIGURED_CONTROLLER_MODEL_V2_UNREAL = 132;
     static final int NVR_CONTROLLER_MODEL_CONFIG_V2_KEY_LIST_STUDIO = 133;
     static final int NVR_CONTROLLER_MODEL_CONFIG_V2_KEY_LIST_UNITY = 134;
     static final int NVR_CONTROLLER_MODEL_CONFIG_V2_KEY_LIST_UNREAL = 135;
     static final int NVR_OVERLAY_UI_FBO_MODE = 72;
     static final int NVR_SUPPORT_OVERLAY_UI = 73;
     static final int NVR_PROJECTION_NEAR = 50;
     static final int NVR_PROJECTION_NEARFAR = 1;
     static final int NVR_DIRECT_RENDER = 31;
     static final int NVR_SUPPORT_DIRECT_RENDER = 32;
     static final int NVR_TRACKER_INIT_DELAY = 201;

     static final int NVR_ENABLED_INTERACTION_SDK = 80;
     static final int NVR_EXT_SENSOR_MODE_TYPE = 56;

     static final int NVR_SVN_REVISION_VERSION = 53;

     /**
      * Uses a different prefix from the NVR_ codes but lives in the same unmarked int space.
      */
     static final int NATIVE_DATA_TYPE_SF_COORD = 101;
     /**
      * The four fade-animation codes are the consecutive values 43 to 46.
      */
     static final int NVR_FADE_ANIM_ENABLE = 43;
     static final int NVR_FADE_ANIM_STATUS = 44;
     static final int NVR_FADE_ANIM_SELF_CONTROLL = 45;
     static final int NVR_FADE_ANIM_FADE_FACTOR = 46;

     static final int NVR_ENABLE_ADJUST_DTR_FRAME = 35;

     static final int NVR_SIX_DOF_TYPE_CONFIG = 66;
     static final int NVR_EXT_SENSOR = 41;
     static final int NVR_SIX_DOF_MODE_CONFIG = 79;
     static final int NVR_EXT_SENSOR_SWITCH = 122;

    /**
     * Most setters in this block return void, so a caller cannot learn from the signature whether
     * a request took effect. State can be read back only through a matching getter where one
     * exists, such as getVRState or isSyncFrameEnabled.
     */
    public void setOptMode(boolean opt);
    public void setNVRGLStateListener(NVRGLStateListener listener);
    public int getNativeReleseDate();
    public int getNativeRevisionVersion();
    public boolean getVRState();
    public void setVRState(boolean enable);
    public void setGameMode(boolean enabled);
    public void setEnableSyncFrame(boolean enabled);
    public boolean isSyncFrameEnabled();
    public void regHandleNKey(int key);
    public int getInputKey(int key);
    public void setEnableWifiDisplay(boolean enabled);
    public void checkWifiDisplayState();
    public void setEnableSysUIChecker(boolean enabled);
    /**
     * Sets near and far together, while getConfigNear reads back only a near value.
     */
    public void setProjectionNearFar(float near, float far);
    public void changeFov(float fov);
    public void resetFov();
    public void setGazeSize(int i);
    public void setGazeDistance(float f);
    /**
     * Colour is passed as three floats with no alpha component.
     */
    public void setGazeColor(float r, float g, float b);
    public void setGazeScale(float f);
    public void setRenderMode(int mode);
    public int getRenderMode();
    public float getConfigNear();
    public int getNVRTest();
    public int getAPILevel();
    public Platform getPlatform();
    public void resetHeadTracker();
    public void updateReticleAnimationPath(String path);
    public void changeReticleStyle(int style);
    public void enableFPS(boolean enabled);
    public boolean isEnableFPS();
    public float[] getFPS();
    public void setLowPowerMode(boolean lowPowerMode);
    public void doSaveSensorStatus();
    public int getReticleStyle();
    public boolean isSupportReticleStyle();
    public int getDTRLevel();
    public void setDTRLevel(int level);
    public void setPerformanceLevel(int gpuLevel);
    public void setCPUPerformanceLevel(int gpuLevel);
    public void setGPUPerformanceLevel(int gpuLevel);
    public void setTrackPositionScale(float trackPositionScale);
    public float getTrackPositionScale();
    /**
     * Its parameter type is declared elsewhere, so the accepted modes are fixed by that type
     * rather than by an int range.
     */
    public void setTrackingMode(TrackerMode trackerMode);
    public void setIpd(float inter_pupilary_distance);
    public float getIPD();
    public boolean isEnableDirectRender();
    public void setEnableDirectRender(boolean enabled);
    public boolean isSupportDirectRender();
    public void forceFBOLow(boolean enable);
    public boolean isForceFBOLow();
    public float dispathHeadPoseData(float[] initData);
    public void update3rdPoseData(float[] poseData);
    public void requestRender();
    public void setTranslucentEnable(boolean enabled);
    public void setTranslucentAlpha(float alpha);
    public boolean isDTRMode();
    public boolean isSupportDTR();
    public boolean isEnableDTRPolicy();
    public void setEnableDTRPolicy(boolean enabled);
    public void setDTRMode(boolean enabled);
    public void setAllowDtrThreadSleep(boolean allow);
    public void setEnableBlackBoarder(boolean enabled);
    public void setEnableMSAA(boolean support);
    public boolean isTimeWarpEnabled();
    public void setTimeWarpEnable(boolean enabled);
    public int getTrackerZRotation();
    public void setDistortionEnable(boolean enabled);
    public boolean isDistortionEnabled();
    public void setOverlayUISize(float width, float height);
    public void setOverlayUIPosition(float forward, float vertical);
    public void setDisplayQuality(int displayQuality);
    public void registerSensorEventListener(SensorEventListener sensorEventListener);
    public void unRegisterSensorEventListener(SensorEventListener sensorEventListener);

    public BrisatoXRComposer getComposer();
    public String getPluginIds();

    public void setDTRFrameFloorLevel(int level);
    public void setCheckDeviceStatus(boolean enable, float deviation, float serviceTime);
    public void setDeviceStatusListener(NVRDeviceStatusListener deviceStatusListener);

    public Activity getActivity();

    public void setActivity(Activity activity);

    public void setVRView(BrisatoVRView vrView);

    public BrisatoVRView getVRView();

    public IBrisatoVRManager getBrisatoVRManager();

    public void UpdateFBOHeadView(float[] headView);

    /**
     * Texture ids are long here, while updateReticleImageTexture and exportTexture take int ids.
     * An int id widens to long implicitly, but the reverse needs an explicit cast.
     */
    public void UpdateFBOHeadView2(long leftCamTexId, long rightCamTexId, float[] headView);

    public void UpdateFBOQuaternion(float[] quaternion);

    public void setEnableFPS(boolean enabled);

    /**
     * Several methods take an int key, including setIntKeyValue, setNVRParamI, setNVRParamI_RTN,
     * getNVRParamI, getIntValue and getParameterIFromJni. The interface does not say which keys
     * each one accepts.
     */
    public void setIntKeyValue(int key, int value);

    public void setStringKeyValue(int key, String value);

    /**
     * preDraw returns a HeadInfo and preDrawEye an int for each eye, while the post calls return
     * nothing. The interface does not enforce pairing a pre call with its post call; that is left
     * to the caller.
     */
    public HeadInfo preDraw();

    public int preDrawEye(int eye);

    public void postDraw();

    public void postDrawEye(int eye);

    /**
     * Returns a GLSurfaceView.Renderer rather than void, so the caller gets an object it can pass
     * to GLSurfaceView.setRenderer.
     */
    public GLSurfaceView.Renderer setRenderer(NVRRenderer nvrRenderer);

    public void registerHeadPoseListener(NVRHeadRotationListener headPoseListener, int date);

    public void unregisterHeadPoseListener(NVRHeadRotationListener headPoseListener);

    public void setHeadPoseCallbackPredictTime(float predictTime);

    public void enableRenderLayer(boolean enabled);

    public boolean getOriginalRotationMatrix(float[] mMatrix);

    public void setEnableOriginalRotationMatrix(boolean enabled);

    public boolean isDFTMode();

    public NVRTrackerListener getNVRTrackerListener();

    public void setNVRTrackerListener(NVRTrackerListener nvrTrackerListener);

    public void setNVRParamFloatArray(int type, float[] data);

    /**
     * Returns a boolean. RGBFormat and ExportType are plain ints with no named constants among
     * those declared here.
     */
    public boolean exportTexture(int texId, int width, int height, int RGBFormat, int ExportType, String filePath);

    public long getServicePtr();

    public float getRenderFovScale();

    public boolean isVerifySDKKeyMode();

    public boolean isSupportOverlayUI();

    public TRACKER_LOCK_STATE getTrackerLockState();
    public boolean isGazeShow();
    public void destory();
    public void setIntArrayKeyValue(int key, int[] value);

    public float[] getNativeFBOQuaternion(int trackMode, float pridictTime);

    public int getParameterIFromJni(int paramKey);

    public void setNVREyeInfoListener(NVREyeInfoListener infoListener);

    public NVREye[] getRenderEyes();

    public boolean isEnablePredictionPose();


    public int[] getRenderLayerParameters();

    public boolean isRenderLayerEnabled();

    public boolean isRenderLayerUsing();

    public boolean isRenderPortraitDual();

    public boolean isRenderOffAxis();

    public boolean isRenderOffAxisRot();

    public void onSurfaceCreated();

    public void onSurfaceChanged(int width, int hight);

    public void onPause();

    public void onResume();

    /**
     * One of three overloads, alongside the no-argument form and the (int, float) form. A call
     * with a single int, such as getNativeFBOHeadView(5), resolves to this float overload by
     * widening, because there is no single-int overload.
     */
    public float[] getNativeFBOHeadView(float predictionTime);

    public int getNVRParamI(int key);

    public void setNVRParamI(int key, int value);

    public String getNVRParamString(int key);

    /**
     * Takes two caller-supplied output arrays and returns an int; getNVRParamIA follows the same
     * shape for ints. The signatures fix neither array length.
     */
    public int getNVRParamFA(int key, float[] array, float[] array2);

    public int setNVRParamStr(int key, String[] array);

    public void onDetached();

    public void onAttachWindow();

    public void onDetachWindow();

    public float[] getNativeFBOHeadView();

    public BrisatoVRManager getOldBrisatoVRManager();

    public int getSDKKeyVerifyStatus();

    public String getResultStr();

    public void setColorSpaceType(ColorSpaceType colorSpaceType);

    public ColorSpaceType getColorSpaceType();

    /**
     * Unlike setNVRParamI, which returns void, this variant returns an int to the caller.
     */
    public int setNVRParamI_RTN(int key, int new_value);

    public int getIntValue(int key);

    public void bindThreadCpusetGroup(int pid);

    public NVRSensor getNVRSensor();

    public boolean showGaze();

    public void updateReticleImageTexture(int textureId);

    public void submitFPS(float fps, float date);

    public void setSyncFrameCoordListener(NVRSyncFrameCoordListener syncFrameCoordListener);

    public void unlockTracker();

    public void lockTracker();

    public void lockTrackerToFront();

    public void hideGaze();

    /**
     * YUV420 semi-planar input holds width*height*3/2 bytes, and ARGB8888 output needs one int per
     * pixel. A 640 by 480 frame therefore needs 460800 bytes in yuv and 307200 ints in rgb. Both
     * arrays are supplied by the caller, because the method returns void.
     */
    public void doConvertYUV420SPToARGB8888(byte[] yuv, int[] rgb, int width, int hight, boolean interleaved);

    public boolean isAlignLine();

    public void setAlignLine(boolean isALignLine);

    /**
     * Returns void and takes a listener, so the caller gets no result from the return value. The
     * two size pairs, imageWidth/imageHeight and width/height, are separate parameters.
     */
    public void startScreenShot(String outputFilePath, int imageWidth, int imageHeight, int width, int height, NVRScreenShotListener screenShotListener);

    public float[] getNativeFBOHeadView(int trackerMode, float predictTimeMS);

    /**
     * Overloaded with startIntent(Intent). A bare startIntent(null) does not compile because both
     * overloads match, so a null argument needs a cast to pick one.
     */
    public boolean startIntent(String action);

    public boolean startIntent(Intent intent);

    public void runOnUiThread(Runnable runnable);

    /**
     * Start and stop are separate calls with no return value. The interface does not define what a
     * second start or an unmatched stop does.
     */
    public void startAsyncHeadPoseCallback();

    public void stopAsyncHeadPoseCallback();

    public String getLocalRotPosData();

    public boolean isSptLocalRotPos();

    public boolean isBrisatoOSServiceExist();

    /**
     * interceptTrackerResetRev and resumeTrackerResetRev form a toggle whose current state is read
     * through isInterceptTrackerReset.
     */
    public void interceptTrackerResetRev();

    public void resumeTrackerResetRev();

    public boolean isInterceptTrackerReset();

    /**
     * A boolean argument selects between two forms of the engine config array. Index meanings are
     * not named in the interface.
     */
    public float[] getNVREngineConfigArray(boolean beComplete);

    public HeadInfo getHeadInfo();

    public int getNVRParamIA(int key, int[] array, int[] array2);

    public int setNVRParamIntArray(int key, int[] array);

    /**
     * Declared separately from resetHeadTracker, lockTracker and unlockTracker. The interface does
     * not define how these tracker calls interact.
     */
    public void stopTracker();

}
