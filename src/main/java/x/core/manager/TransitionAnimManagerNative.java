/*
 * Every setter sends one value to the native transition object, under an op code built with getOP
 * from an N_TRANSITION ordinal. nativeInit takes that object's id from the StudioRenderEngine
 * singleton. Call it before the setters so they address the engine's transition object.
 */
package x.core.manager;

import x.core.jni.JNIType;
import x.core.jni.NativeObject;
import x.core.render.StudioRenderEngine;

/**
 * Native scene transition animations: the blend shown when a scene is left or entered.
 */
public class TransitionAnimManagerNative extends NativeObject {

    /**
     * Sent to native code by ordinal, so the order is part of the native contract.
     */
    public enum BlendMode {
        no_blending,
        Simple_crossblending,
        Zoom_blend,
        Black_out,
        White_flash,
        Left_to_right,
        Right_to_left,
        Diagonal,
        Circle_open,
        Horizontal_open,
        Vertical_open,
        Ellipse
    }

    @Override
    public JNIType.OBJ_TYPE getObjType() {
        // Reports the transition object type for this handle.
        return JNIType.OBJ_TYPE.OBJ_TRANSITION_ANIM;
    }

    @Override
    public int getOPBase() {
        // The op-code base for this object; the N_TRANSITION ordinals below are passed through
        // getOP.
        return JNIType.N_TRANSITION_BASE;
    }

    /**
     * Binds the native transition object of the render engine (when the engine exists).
     */
    public void nativeInit() {
        // Without an engine instance, id is left as it was.
        if (StudioRenderEngine.getInstance() != null) {
            id = StudioRenderEngine.getInstance().getTransitionAnimManagerNativeId();
        }
    }

    public void setTransitionAnim(BlendMode mode) {
        // The blend goes across as its ordinal; for example, Zoom_blend sends 2 and Black_out
        // sends 3.
        nativeSetInt(getOP(JNIType.N_TRANSITION.TRANSITION_TRANSITIONANIM.ordinal()), mode.ordinal());
    }

    public void setTempTransitionAnim(BlendMode mode) {
        // Same encoding as setTransitionAnim, under the temporary-transition op code.
        nativeSetInt(getOP(JNIType.N_TRANSITION.TRANSITION_TEMPTRANSITIONANIM.ordinal()), mode.ordinal());
    }

    public void doEnterSceneAnim() {
        // The value 1 only triggers the action; the op code chooses the enter animation.
        nativeSetInt(getOP(JNIType.N_TRANSITION.TRANSITION_DOENTERANIM.ordinal()), 1);
    }

    public void doExitSceneAnim() {
        nativeSetInt(getOP(JNIType.N_TRANSITION.TRANSITION_DOEXITANIM.ordinal()), 1);
    }

    public void setAnimDuring(float during) {
        // The float is passed unchanged, and its unit is set by the native side.
        nativeSetFloat(getOP(JNIType.N_TRANSITION.TRANSITION_ANIMDURING.ordinal()), during);
    }

    public void isMobileEnv(boolean isMobile) {
        // The boolean is sent through the int setter as 1 or 0.
        nativeSetInt(getOP(JNIType.N_TRANSITION.TRANSITION_ISMOBILEENV.ordinal()), isMobile ? 1 : 0);
    }
}
