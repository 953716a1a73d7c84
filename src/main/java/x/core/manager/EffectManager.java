/*
 * Runs a fade to black and back in Java by moving a renderer fade factor between 0 and 100, one
 * step per frame. startEffect sets the type and start factor, works out a per-frame step from the
 * frame time and duration, and turns off the remote display policy. checkFadeEffectState must then
 * be called again and again; each call moves the factor toward its target by an amount scaled to
 * the time since the last call. When the target is reached, or on cancel, the type goes back to
 * NONE, the policy is turned back on and any registered finish callback is queued on the view's
 * event queue.
 */
package x.core.manager;

import x.core.XBaseStereoRenderer;
import x.core.constant.Constant;
import x.core.util.XLog;

/**
 * 特效管理
 */
public class EffectManager {
    public XBaseStereoRenderer mRender;
    public boolean isLogEffectStep = false; // for debug only

    public Runnable mCallback = null;
    public long duration = 100; // ms
    public long startTime = 0;
    public Constant.Effect currentType = Constant.Effect.NONE;

    /**
     * Replaced in the constructor by 1000 / refresh rate, so a 60 Hz display gives about 16.67 ms.
     */
    public float mDisplayRefreshTime = 16.6f;    // Display frame time in ms

    /**
     * Factor change per frame, set by startEffect; a 16.6 ms frame and a 500 ms duration give
     * (int)(1660 / 500) = 3.
     */
    public int mFadeStep = 10;
    /**
     * When true, a finished FADE_OUT keeps the factor at 100 (black) instead of putting it back to
     * 0.
     */
    public boolean mFadeHold = false;    //effect Fade hold at black

    /**
     * Static, so every instance shares it; it guards only mCallback, while the type and timing
     * fields use synchronized(this).
     */
    public static final Object mLock = new Object();
    /**
     * 0 means no step has run since startEffect, so the first step uses mFadeStep without time
     * scaling.
     */
    public long lastRefreshEffectTime = 0;

    public EffectManager(XBaseStereoRenderer render) {
        mRender = render;

        float refreshRate = mRender.getRefreshRate();
        // A refresh rate of 5 or less is replaced by 16, which gives a frame time of 62.5 ms.
        if(refreshRate <= 5.0f) {
            refreshRate = 16f;
        }
        mDisplayRefreshTime = 1000f / refreshRate;
        XLog.logInfo("[Effect] Display refresh time: " + mDisplayRefreshTime + " ms");
    }

    /**
     * Clears mCallback only when the given runnable is the registered one, so a callback passed in
     * directly leaves a pending one in place; the runnable is posted to the view's event queue,
     * not run inline.
     */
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
     * Values outside 0..100 are ignored; a positive factor turns the renderer's fade on and 0
     * turns it off.
     */
    private void setEffectFactor(int step) {
        if(step < 0 || step > 100) {
            return ;
        }

        if(mRender == null) {
            return;
        }

        if(isLogEffectStep) {
            XLog.logInfo("==== [Effect] set fade effect: " + step);
        }

        mRender.setFadeEffect(step);
        if(step > 0) {
            setEnableEffect(true);
        } else {
            setEnableEffect(false);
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
            // While the renderer is paused the factor is left as it is, but the effect state is
            // still cleared and the fade turned off.
            if(!mRender.hasPaused) {
                setEffectFactor(0);
            }
            mRender.showGaze(0);
            cancelEffectState();
            setEnableEffect(false);
        }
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
                currentType = Constant.Effect.NONE;
                mRender.getBrisatoVRService().setEnableDTRPolicy(true); // Reset Remote Display Policy
                XLog.logInfo("=== [Effect] Cancel Effect State");
                startTime = 0;
            }
            runCallback(mCallback);
        }
    }

    public boolean isFadeEffectFinished = false;

    public void checkFadeEffectState() {
        if(mRender != null && mRender.getmInternalGlobalApp() != null){
            if( !mRender.getmInternalGlobalApp().isEnableEffect() ) {
                return;
            }
        }
        isEffectRunning();
        isFadeEffectFinished = false;
        int step = 0;
        synchronized (this)
        {
            if (currentType == Constant.Effect.FADE_IN) {

                int factor = mRender.getFadeEffectFactor();
                if (factor <= 0) {
                    isFadeEffectFinished = true;
                } else {
                    step = mFadeStep;
                    if (lastRefreshEffectTime != 0) {
                        // Scales the step by the frames that have passed: with mFadeStep 3, a 16.6
                        // ms frame and 40 ms elapsed, ceil(40 / 16.6 * 3) = ceil(7.23) = 8; it is
                        // never less than mFadeStep.
                        step = (int) Math.ceil(
                                (System.currentTimeMillis() - lastRefreshEffectTime) * 1.0f / mDisplayRefreshTime *
                                        mFadeStep);
                        if (step < mFadeStep) {
                            step = mFadeStep;
                        }
                    }

                    // Fade in moves the factor down toward 0, clamped at 0.
                    step = factor - step;
                    if (step <= 0) step = 0;
                    setEffectFactor(step);

                    lastRefreshEffectTime = System.currentTimeMillis();
                }
            } else if (currentType == Constant.Effect.FADE_OUT) {
                int factor = mRender.getFadeEffectFactor();
                if (factor >= 100) {
                    // Full black reached; the factor drops back to 0 unless the fade is held.
                    if (!mFadeHold)
                        setEffectFactor(0);
                    isFadeEffectFinished = true;
                } else {
                    step = mFadeStep;
                    if (lastRefreshEffectTime != 0) {
                        step = (int) Math.ceil(
                                (System.currentTimeMillis() - lastRefreshEffectTime) * 1.0f / mDisplayRefreshTime *
                                        mFadeStep);
                        if (step < mFadeStep) {
                            step = mFadeStep;
                        }
                    }
                    // Fade out moves the factor up toward 100, clamped at 100.
                    step = factor + step;
                    if (step >= 100) step = 100;

                    setEffectFactor(step);

                    lastRefreshEffectTime = System.currentTimeMillis();
                }
            } else {
                return;
            }
        }

        // Finish work runs outside the lock: it clears the type, turns the remote display policy
        // back on and queues the pending callback.
        if(isFadeEffectFinished) {
            long finishCost = System.currentTimeMillis() - startTime;
            XLog.logInfo("==== [Effect] check fade effect state: type: " + currentType + " finish cost: "
                    + finishCost +"ms : "+ mCallback);
            currentType = Constant.Effect.NONE;
            mRender.getBrisatoVRService().setEnableDTRPolicy(true); // Reset Remote Display Policy

            runCallback(mCallback);
        }
    }

    /**
     * Destroy
     */
    public void destroy() {
        // After this the null checks on mRender turn the guarded methods into no-ops.
        mRender = null;
    }

    /**
     * Get Effect State
     */
    public boolean isEffectRunning() {
        // False when the app has effects turned off; otherwise true while currentType is not NONE.
        if(mRender != null && mRender.getmInternalGlobalApp() != null){
            if( !mRender.getmInternalGlobalApp().isEnableEffect() ) {
                return false;
            }
        }

        synchronized (this) {
            if (currentType == Constant.Effect.NONE) {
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

        // With no effect running the callback is queued at once; otherwise it replaces any
        // callback registered earlier.
        if (!isEffectRunning()) {

            //effect finished already
            if (currentType != Constant.Effect.NONE) {
                long finishCost = System.currentTimeMillis() - startTime;
                XLog.logInfo("===== [Effect] register effect finish listener:  type: " + currentType
                        + " finish cost: " + finishCost + "ms");
                currentType = Constant.Effect.NONE;
            }
            runCallback(runnable);
        } else {
            synchronized (mLock) {
                //register callback if in effect, run callback when effect finish
                XLog.logInfo("===== [Effect] register effect is running and set callback");
                this.mCallback = runnable;
            }
        }
    }

    public void setEnableEffect(boolean bEnable) {
        if(mRender != null) {
            mRender.setFadeEffectEnable(bEnable);
        }
    }

    /**
     * Fade Effect
     */
    public void setEffectBlack() {
        if(mRender != null && mRender.getmInternalGlobalApp() != null){
            if( !mRender.getmInternalGlobalApp().isEnableEffect() ) {
                return;
            }
        }

        setEffectFactor(100);
    }

    public void setEffectNormal() {
        if(mRender != null && mRender.getmInternalGlobalApp() != null){
            if( !mRender.getmInternalGlobalApp().isEnableEffect() ) {
                return;
            }
        }

        setEffectFactor(0);
    }

    /**
     * Moves the elapsed-time base only after stepping has begun, so time before this call is not
     * counted in the next step.
     */
    public void setEffectTimeStamp() {
        if (lastRefreshEffectTime != 0) {
            lastRefreshEffectTime = System.currentTimeMillis();
        }
    }

    /**
     * Start Fade Effect
     * @param type FADE_IN or FADE_OUT
     * @param duration  time in ms
     * @param fadeHold  hold view on black state
     * @param finishCallback finish callback
     */
    public void startEffect(Constant.Effect type, int duration, boolean fadeHold, Runnable finishCallback) {
        // If the effect does not start (effects turned off, or already black), the callback runs
        // at once on the calling thread instead of being queued.
        if (startEffect(type, duration, fadeHold)) {
            registerEffectFinishListener(finishCallback);
        } else if (finishCallback != null) {
            finishCallback.run();
        }
    }

    /**
     * Start Fade effect
     */
    public boolean startEffect(Constant.Effect type, int duration, boolean hold) {
        if(mRender != null && mRender.getmInternalGlobalApp() != null){
            if( !mRender.getmInternalGlobalApp().isEnableEffect() ) {
                XLog.logInfo("APP has disabled Effect");
                return false;
            }
        }

        if(type == Constant.Effect.NONE) {
            throw new IllegalStateException("Error on Effect type: NONE");
        }

        // A running effect is replaced; its pending callback is queued first.
        if(currentType != Constant.Effect.NONE) {
            XLog.logErrorInfo("===== [Effect] start Fade Effect But last is running: " + currentType);
            if (mCallback != null) {
                runCallback(mCallback);
            }
        }

        // Fading out when the factor is already 100 does nothing and returns false.
        if(type == Constant.Effect.FADE_OUT && mRender.getFadeEffectFactor() == 100) {
            XLog.logInfo("[Effect] Effect Fade out already Black, cancel do it");

            if (mCallback != null) {
                runCallback(mCallback);
            }
            return false;
        }

        synchronized (this) {
            this.duration = duration;
            startTime = System.currentTimeMillis();
            currentType = type;
            mFadeHold = hold;
            lastRefreshEffectTime = 0;
            // Step = frame time × 100 / duration, at least 1; a 1000 ms duration with 16.6 ms
            // frames gives (int)1.66 = 1.
            mFadeStep = Math.max(1, (int)(mDisplayRefreshTime*100.0f/duration));

            setEnableEffect(true);

            // Fade in starts from black (100), fade out starts from clear (0).
            if (type == Constant.Effect.FADE_IN) {
                setEffectFactor(100);
            } else {
                setEffectFactor(0);
            }

            mRender.getBrisatoVRService().setEnableDTRPolicy(false); // Disable Remote Display Policy

            // Drops any callback, so callers register their finish listener after this returns.
            mCallback = null;
            mRender.hideGaze(0);
            XLog.logInfo("==== [Effect] start Fade Effect: " + type + " duration: " + duration + " step: " +
                    mFadeStep + " hold: " + mFadeHold);
        }

        return true;
    }
}
