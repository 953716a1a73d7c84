/*
 * Defines the integer codes shared with native code. An enum constant's ordinal, added to a
 * per-category base, forms an operation key, and OBJ_TYPE ordinals identify the kind of native
 * object. getPubOP builds the key for a common transform or state operation, and
 * getNativeObjTypeDesc gives a readable name for log messages. Because every code comes from an
 * ordinal, reordering or inserting enum constants shifts every later code.
 */
package x.core.jni;

public class JNIType {
    /**
     * The bases are at least 100 apart, so category keys stay distinct while each enum holds fewer
     * than 100 constants; the largest enums here hold 12.
     */
    public static final int N_PUB_BASE             = 100;
    public static final int N_ENGINE_BASE          = 1000;
    public static final int N_CAM_BASE             = 2000;
    public static final int N_RENDER_TEXTURE_BASE  = 2100;
    public static final int N_EFFECT_BASE          = 2200;
    public static final int N_TRANSITION_BASE      = 2300;
    public static final int N_PICKUPSYS_BASE       = 2400;

    /**
     * Adds the ordinal to N_PUB_BASE. For example, PUB_TRANSLATE (ordinal 2) gives 102, and the
     * twelve constants span 100 to 111.
     */
    public static int getPubOP(N_PUB pub_type)
    {
        return N_PUB_BASE + pub_type.ordinal();
    }

    /**
     * Maps each OBJ_TYPE to the name used in NativeObject's log messages. All six constants have a
     * case, so Unknown is returned only for a constant added without one.
     */
    public static String getNativeObjTypeDesc(OBJ_TYPE objType)
    {
        switch(objType)
        {
            case OBJ_CAMERA:
                return "RenderCamera";
            case OBJ_EFFECT:
                return "EffectManager";
            case OBJ_ENGINE:
                return "StudioRenderEngine";
            case OBJ_PICKSYS:
                return "PickupSystem";
            case OBJ_TRANSITION_ANIM:
                return "TransitionAnimManager";
            case OBJ_RENDER_TEXTURE:
                return "RenderTexture";
            default:
                return "Unknown";
        }
    }

    public enum N_PUB
    {
        PUB_ROT,         //world rotation
        PUB_SCALE,       //world scaling
        PUB_TRANSLATE,   //world translation
        PUB_RESET_TRANSFORM,
        PUB_ENABLE,
        PUB_VIEW,
        PUB_PROJECTION,
        PUB_MODEL,
        PUB_DUMP,
        PUB_ROT_LOCAL,   //local rotation
        PUB_SCALE_LOCAL, //local scaling
        PUB_TRANSLATE_LOCAL, //local translation
    }

    /**
     * The ordinal is sent as nativeObjType on every JNIHelper call, so this order is part of the
     * contract with native code: OBJ_CAMERA is 0 and OBJ_PICKSYS is 5.
     */
    public enum OBJ_TYPE
    {
        OBJ_CAMERA,
        OBJ_RENDER_TEXTURE,
        OBJ_ENGINE,
        OBJ_EFFECT,
        OBJ_TRANSITION_ANIM,
        OBJ_PICKSYS,
    }

    /**
     * With N_CAM_BASE as the base, CAMERA_VIEWPORT (ordinal 6) gives key 2006.
     */
    public enum N_CAM
    {
        CAMERA_UP,
        CAMERA_DIR,
        CAMERA_POSITION,
        CAMERA_POSITION_LOCAL,
        CAMERA_PROJ_FOV,
        CAMERA_PROJ_LRBTNF,
        CAMERA_VIEWPORT,
        CAMERA_CLEAR_COLOR,
        CAMERA_RENDER_TARGET,
        CAMERA_PARENT,
        CAMERA_DEPTH,
        CAMERA_RENDER_SIZE,
    }

    public enum N_RENDER_TEXTURE
    {
        RENDER_TEXTURE_CREATE,
        RENDER_TEXTURE_BIND,
        RENDER_TEXTURE_SCREENSHOT,
        RENDER_TEXTURE_GET_TEXID,
        RENDER_TEXTURE_GET_DEPTHID,
        RENDER_TEXTURE_GET_FBOID,
    }

    public enum N_ENGINE
    {
        NRE_CAMERA_ADD,
        NRE_CAMERA_REMOVE,
        NRE_CAMERA_GET_MAIN,
        NRE_CAMERA_GET_EYE_LEFT,
        NRE_CAMERA_GET_EYE_RIGHT,
        NRE_CAMERA_RELOCATE,
        NRE_GET_EFFECT,
        NRE_GET_TRANSITION,
        NRE_SET_LOCAL_ROTPOS,
        NRE_SET_LANGUAGE,
    }

    public enum N_EFFECT
    {
        EFFECT_START,
        EFFECT_STOP,
        EFFECT_CUR_TYPE,
        EFFECT_SET_FACTOR,
        EFFECT_PROCESS,
        EFFECT_SET_FRAMERATE,
    }

    public enum N_TRANSITION
    {
        TRANSITION_TRANSITIONANIM,
        TRANSITION_TEMPTRANSITIONANIM,
        TRANSITION_DOENTERANIM,
        TRANSITION_DOEXITANIM,
        TRANSITION_ANIMDURING,
        TRANSITION_ISMOBILEENV,
    }

    public enum N_PICKSYS
    {
        PICK_SET_TYPE,
        PICK_REQ_CUSTOM_ID,
        PICK_REL_CUSTOM_ID,
        PICK_SYNC_CUSTOM_LINE,
        PICK_SYNC_POINT,
        PICK_SET_POINT_RANGE,
        PICK_GET_SCREEN_POINT,
        PICK_SET_POINT_SHOW,
        PICK_GET_RAY_DIRECTION,
        PICK_GET_WORLD_POINT,
        PICK_SET_CHECKLINE_SHOW,
        PICK_GET_CAMERA_POINT,
    }
}
