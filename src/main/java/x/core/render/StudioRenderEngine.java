/*
 * Works as a process-wide singleton. createInstance asks native code for the engine id and stores
 * a new handle, getInstance returns it or null, and releaseInstance frees its id and clears it.
 * The static methods all lock on the class. The setters send a string or float array under
 * N_ENGINE op codes. The id getters let other handles, such as TransitionAnimManagerNative, bind
 * to objects the engine owns.
 */
package x.core.render;

import x.core.jni.JNIType;
import x.core.jni.NativeObject;

/**
 * Java handle for the native render engine: hands out the engine's effect and transition objects,
 * takes the system language and the device's local rotation/position data.
 */
public class StudioRenderEngine extends NativeObject {

    public static StudioRenderEngine mInstance = null;
    public final static JNIType.OBJ_TYPE OBJ_ID = JNIType.OBJ_TYPE.OBJ_ENGINE;

    public StudioRenderEngine(long id) {
        super(id);
    }

    /**
     * Always makes an instance; its id is 0 when the native engine is not there, and every
     * access then falls back as NativeObject does.
     */
    public synchronized static void createInstance() {
        // Each call replaces mInstance with a handle on the id native code returns now.
        mInstance = new StudioRenderEngine(n_GetStudioRenderEngineInstance());
    }

    public synchronized static StudioRenderEngine getInstance() {
        return mInstance;
    }

    public synchronized static void releaseInstance() {
        if (mInstance != null) {
            // The id is released before the field is cleared, all under the class lock, so
            // getInstance never returns a released handle.
            mInstance.releaseNativeId();
            mInstance = null;
        }
    }

    @Override
    public JNIType.OBJ_TYPE getObjType() {
        return OBJ_ID;
    }

    @Override
    public int getOPBase() {
        return JNIType.N_ENGINE_BASE;
    }

    /**
     * Called once per frame on the GL thread.
     */
    public void onUpdate() {
    }

    public void refreshSystemLanguage(String language) {
        nativeSetString(getOP(JNIType.N_ENGINE.NRE_SET_LANGUAGE.ordinal()), language);
    }

    public void syncLocalRotPosData(String data) {
        nativeSetString(getOP(JNIType.N_ENGINE.NRE_SET_LOCAL_ROTPOS.ordinal()), data);
    }

    public void relocateCameraByMarker(float[] marker) {
        // The marker array is passed unchanged to the native camera relocation.
        nativeSetFA(getOP(JNIType.N_ENGINE.NRE_CAMERA_RELOCATE.ordinal()), marker);
    }

    public long getEffectManagerNativeId() {
        // The id of the engine's effect object, read with nativeGetLong; the second argument is 0.
        return nativeGetLong(getOP(JNIType.N_ENGINE.NRE_GET_EFFECT.ordinal()), 0);
    }

    public long getTransitionAnimManagerNativeId() {
        // TransitionAnimManagerNative.nativeInit takes its id from here.
        return nativeGetLong(getOP(JNIType.N_ENGINE.NRE_GET_TRANSITION.ordinal()), 0);
    }

    public native static long n_GetStudioRenderEngineInstance();
}
