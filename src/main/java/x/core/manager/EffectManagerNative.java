/*
 * Offers the same fade API as the Java manager, but the fade itself runs in a native object that
 * is driven by operation codes built with getOP. startEffect sends the type ordinal and duration,
 * records the requested type and turns off the remote display policy. checkFadeEffectState is
 * polled to read a three-float state array; when its first element equals NONE's ordinal, the
 * effect counts as finished. It then turns the policy back on, shows the gaze unless the type was
 * FADE_OUT_HOLD, and queues the finish callback. nativeInit supplies the native id and frame rate
 * the other calls act on.
 */
package x.core.manager;

import x.core.XBaseStereoRenderer;
import x.core.constant.Constant;
import x.core.jni.JNIType;
import x.core.jni.NativeObject;
import x.core.render.StudioRenderEngine;
import x.core.util.XLog;

/**
 * Native Effect 管理
 */
public class EffectManagerNative extends NativeObject{
    public XBaseStereoRenderer mRender;
    public Runnable mCallback = null;
    public long startTime = 0;
    /**
     * Type last requested from Java; NONE means there is nothing to poll. isEffectRunning asks the
     * native side instead.
     */
    public Constant.Effect mReqEffectState = Constant.Effect.NONE;
    public static final Object mLock = new Object();
    /**
     * Filled by EFFECT_PROCESS reads: [0] current type ordinal, [1] fade factor on a 0.0 to 1.0
     * scale, [2] a flag compared with 1 when checking for held black.
     */
    public float[] mEffectState = new float[3];

    public EffectManagerNative(XBaseStereoRenderer render) {
        mRender = render;
    }

    private void runCallback(Runnable runnable) {
        synchronized (mLock) {
            if (runnable == this.mCallback) {
                this.mCallback = null;
            }
        }
        if (runnable != null && mRender != null) {
            XLog.logInfo("===== [Effect] register effect finish listener and direct run callback");
            mRender.getBrisatoVRView().queueEvent(runnable);
        }
    }

    /**
     * Cancel Effect
     */
    public void cancelEffect() {
        if(mRender != null && mRender.getmInternalGlobalApp() != null){
            if( !mRender.getmInternalGlobalApp().isEnableEffect() ) {
                XLog.logInfo("APP has disabled Effect");
                return;
            }
        }

        if(mRender != null) {
            mRender.showGaze(0);
            cancelEffectState();
        }

        XLog.logInfo("=== [Effect] Cancel Effect");
        // The stop command is sent even when mRender is null; after that the requested type is
        // cleared and the pending callback queued.
        nativeSetInt(getOP(JNIType.N_EFFECT.EFFECT_STOP.ordinal()), 1);
        mReqEffectState = Constant.Effect.NONE;
        runCallback(mCallback);
    }

    /**
     * Cancel Effect State
     */
    public void cancelEffectState() {
        if(mRender != null && mRender.getmInternalGlobalApp() != null){
            if( !mRender.getmInternalGlobalApp().isEnableEffect() ) {
                XLog.logInfo("APP has disabled Effect");
                return;
            }
        }

        if (mRender != null) {
            synchronized (this) {
                mRender.getBrisatoVRService().setEnableDTRPolicy(true); // Reset Remote Display Policy
                XLog.logInfo("=== [Effect] Cancel Effect State");
                startTime = 0;
            }
        }
    }

    public void checkFadeEffectState() {
        if(mRender == null) {
            return;
        }

        if(mRender != null && mRender.getmInternalGlobalApp() != null){
            if( !mRender.getmInternalGlobalApp().isEnableEffect() ) {
                return;
            }
        }

        if(mReqEffectState == Constant.Effect.NONE) {
            return;
        }
        boolean bFinished = false;
        // A failed read is only logged and the effect stays pending, so the next poll tries again.
        if(nativeGetFA(getOP(JNIType.N_EFFECT.EFFECT_PROCESS.ordinal()), mEffectState)) {
            if((int)mEffectState[0] == Constant.Effect.NONE.ordinal()) {
                bFinished = true;
            }
        } else {
            XLog.logErrorInfo("====== [Effect] Read Effect State Error: RTN FALSE");
        }

        if(bFinished) {
            long finishCost = System.currentTimeMillis() - startTime;
            XLog.logInfo("==== [Effect] check fade effect state: type: " + mReqEffectState + " finish cost: "
                    + finishCost +"ms : "+ mCallback);
            // After FADE_OUT_HOLD the gaze stays hidden while the view is held black.
            if(mReqEffectState != Constant.Effect.FADE_OUT_HOLD) {
                mRender.showGaze(0);
            }
            mReqEffectState = Constant.Effect.NONE;

            if(mRender != null) {
                mRender.getBrisatoVRService().setEnableDTRPolicy(true); // 重置 remote disaplay policy
            }
            // runCallback takes mLock again, which Java monitors allow; holding it here serializes
            // finishing with registerEffectFinishListener.
            synchronized (mLock) {
                runCallback(mCallback);
            }
        }
    }

    /**
     * Destroy
     */
    public void destroy() {
        mRender = null;
        // Also resets the inherited native id to 0.
        id = 0;
    }

    /**
     * Get Effect State
     */
    public boolean isEffectRunning() {
        if(mRender != null && mRender.getmInternalGlobalApp() != null){
            if( !mRender.getmInternalGlobalApp().isEnableEffect() ) {
                return false;
            }
        }

        // Running state comes from the native current type, not from mReqEffectState.
        synchronized (this) {
            if (getEffectType() == Constant.Effect.NONE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Register Effect finish callback
     */
    public void registerEffectFinishListener(Runnable runnable) {
        if(mRender != null && mRender.getmInternalGlobalApp() != null){
            if( !mRender.getmInternalGlobalApp().isEnableEffect() ) {
                XLog.logInfo("APP has disabled Effect0");
                runCallback(runnable);
                return;
            }
        }

        // The running check and the registration happen under mLock, so a finish in
        // checkFadeEffectState cannot fall between them.
        synchronized (mLock) {
            if (!isEffectRunning()) {
                runCallback(runnable);
            } else {
                //register callback if in effect, run callback when effect finish
                XLog.logInfo("===== [Effect] register effect is running and set callback");
                this.mCallback = runnable;
            }
        }
    }

    @Override
    public int getOPBase() { return 2200; }

    @Override
    public JNIType.OBJ_TYPE getObjType() {
        return JNIType.OBJ_TYPE.OBJ_EFFECT;
    }

    public void nativeInit() {
        /**
         * 获取Native对象*
         */
        if(StudioRenderEngine.getInstance() != null) {
            // The id is taken from the render engine; if no engine instance exists, id and frame
            // rate stay unset.
            id = StudioRenderEngine.getInstance().getEffectManagerNativeId();

            /**
             * Init Display Refresh Rate *
             */
            if (mRender != null) {
                nativeSetFloat(getOP(JNIType.N_EFFECT.EFFECT_SET_FRAMERATE.ordinal()),
                        mRender.getRefreshRate());
            }
        }
    }

    /**
     * Fade Effect *
     */
    public void setEffectBlack() {
        if(mRender != null && mRender.getmInternalGlobalApp() != null){
            if( !mRender.getmInternalGlobalApp().isEnableEffect() ) {
                return;
            }
        }

        // The native factor uses a 0.0 to 1.0 scale, where 1.0 is black, not the 0..100 of
        // EffectManager.
        setEffectFactorValue(1.0f);
    }

    public void setEffectFactorValue(float factor) {
        XLog.logInfo("[Effect] Set Effect Factor Value: " + factor);
        nativeSetFloat(getOP(JNIType.N_EFFECT.EFFECT_SET_FACTOR.ordinal()), factor);
    }

    public void setEffectNormal() {
        if(mRender != null && mRender.getmInternalGlobalApp() != null){
            if( !mRender.getmInternalGlobalApp().isEnableEffect() ) {
                return;
            }
        }

        setEffectFactorValue(0.0f);
    }

    /**
     * Start Fade Effect *
     * @param type FADE_IN or FADE_OUT
     * @param duration  time in ms
     * @param finishCallback finish callback
     */
    public void startEffect(Constant.Effect type, int duration, Runnable finishCallback) {
        if (startEffect(type, duration)) {
            registerEffectFinishListener(finishCallback);
        } else if (finishCallback != null) {
            // Unlike EffectManager, a failed start queues the callback instead of running it
            // inline.
            runCallback(finishCallback);
        }
    }

    public boolean startEffect(Constant.Effect type, int duration) {
        if(mRender != null && mRender.getmInternalGlobalApp() != null){
            if( !mRender.getmInternalGlobalApp().isEnableEffect() ) {
                XLog.logInfo("APP has disabled Effect");
                return false;
            }
        }
        if(type == Constant.Effect.NONE) {
            throw new IllegalStateException("Error on Effect type: NONE");
        }

        if((type == Constant.Effect.FADE_OUT || type == Constant.Effect.FADE_OUT_HOLD) &&
                nativeGetFA(getOP(JNIType.N_EFFECT.EFFECT_PROCESS.ordinal()), mEffectState)) {
            float curEffectFactor = mEffectState[1];
            // Already black (factor within 0.0001 of 1.0 and flag 1): no start is sent and true is
            // returned, so the wrapper registers the callback, which is queued at once if native
            // reports no effect.
            if(Math.abs(curEffectFactor - 1.0f)< 0.0001 &&
                    ((int)mEffectState[2]) == 1) {
                XLog.logInfo("[Effect] Effect Fade out already Black, cancel do it");
                if (mCallback != null) {
                    runCallback(mCallback);
                }
                return true;
            }
        }

        // Start payload is [type ordinal, duration in ms].
        boolean rtn = nativeSetIA(getOP(JNIType.N_EFFECT.EFFECT_START.ordinal()),
                new int[]{type.ordinal(), duration});

        if(!rtn) {
            if (mCallback != null) {
                runCallback(mCallback);
            }
        }

        if(rtn) {
            mReqEffectState = type;
            startTime = System.currentTimeMillis();
            mRender.getBrisatoVRService().setEnableDTRPolicy(false); // Disable Remote Display Policy

            // Any callback left from an earlier effect is queued now, so the new effect starts
            // with none registered.
            runCallback(mCallback);
            mRender.hideGaze(0);
            XLog.logInfo("==== [Effect] start Fade Effect: " +
                    type + " duration: " + duration + " hold: " +
                    (mReqEffectState == Constant.Effect.FADE_OUT_HOLD));
        } else {
            XLog.logErrorInfo("==== [Effect] start Fade Effect failed");
        }

        return rtn;
    }

    /**
     * Get Effect Type *
     */
    public Constant.Effect getEffectType() {
        int type = nativeGetInt(getOP(JNIType.N_EFFECT.EFFECT_CUR_TYPE.ordinal()), 0);
        // A native value outside the enum's range maps to NONE.
        if(type < 0 || type >= Constant.Effect.values().length) {
            return Constant.Effect.NONE;
        }
        return Constant.Effect.values()[type];
    }
}
