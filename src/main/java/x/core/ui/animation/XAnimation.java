/*
 * Holds the state of an actor animation whose progress is reported from outside through setState
 * and a long pointer handle. It stores the target actor, type, context, duration and repeat count,
 * and tracks the current AnimationState and a progress value from 0 to 1. setState turns a numeric
 * state and value into an AnimationState, updates the fields and returns a Runnable that calls the
 * matching IXActorAnimationListener method; the caller decides where that Runnable runs. Enum
 * ordinals are the numbers exchanged through setState and the nativeGet methods, so constant order
 * matters. Subclasses such as XFrameImageAnimation override isValid and setActor.
 */
package x.core.ui.animation;

import x.core.listener.IXActorAnimationListener;
import x.core.ui.XActor;
import x.core.util.XLog;

public abstract class XAnimation
{
    /**
     * Meant as a repeat count; in XFrameImageAnimation a count of -1 is never decremented to zero,
     * so playback loops.
     */
    public static final int REPEAT_LOOP = -1; // repeat to infinity

    public enum AnimationContext
    {
        USER_DEFINE,
        GAZE_INNER,
        GAZE_OUTER
    }
    public enum AnimationType
    {
        NULL,
        TRANSLATE,
        SCALE,
        ROTATE,
        ALPHA,
        FRAME
    }
    public enum AnimationState
    {
        WAITING,
        RUNNING,
        COMPLETED,
        REPEAT,
        CANCEL
    }

    public enum AnimationGazePos {
        POS_OUTER,
        POS_INNER,
        POS_INNER_ING,
        POS_OUTER_ING
    }

    // the static method is helpful to check the suitable animation-state between show and hide animation
    public static boolean isGazeAnimationPosOuter(int pos) {
        // Negative positions count as outer; 0 maps to POS_OUTER and gives true, 1 to 3 give
        // false, and 4 or more are out of range and give false.
        if (pos < 0)
            return true;

        if (pos >= 0 && pos < AnimationGazePos.values().length)
            return (AnimationGazePos.values()[pos] == AnimationGazePos.POS_OUTER);
        else
            return false;
    }
    public XActor                           mActor;
    public AnimationType                    mAnimationType;

    // the animation-context with gaze-state
    public AnimationContext                 mAnimationContext = AnimationContext.USER_DEFINE;
    /**
     * Both constructors overwrite this default.
     */
    public long                             mDuration = 150; // 150ms
    public int                              repeatCount = 1;
    /**
     * Non-zero makes the base isValid true; setState clears it on cancel or completion, but only
     * when a listener is set.
     */
    public long                             mJNIPointer = 0L;

    public AnimationState                   mState = AnimationState.WAITING;
    /**
     * Set by setState as value/1000 and by subclasses such as XFrameImageAnimation.
     */
    public float                            mProcess = 0.0f;
    public IXActorAnimationListener         mAnimationListener;

    public XAnimation(AnimationType type, AnimationContext context, long duration, int repeat) {
        this.mAnimationType = type;
        this.mAnimationContext = context;
        this.mDuration = duration;
        this.repeatCount = repeat;
    }

    /**
     * Copies actor, context, type, duration and repeat count only; listener, pointer, state and
     * progress keep their field defaults, so the copy starts WAITING with no handle.
     */
    public XAnimation(XAnimation anim) {
        mActor = anim.mActor;
        this.mAnimationContext = anim.mAnimationContext;
        this.mAnimationType = anim.mAnimationType;
        this.mDuration = anim.mDuration;
        this.repeatCount = anim.repeatCount;
    }
    public XActor getActor() {
        return mActor;
    }

    public AnimationContext getAnimationContext() {
        return mAnimationContext;
    }

    public IXActorAnimationListener getAnimationListener() {
        return mAnimationListener;
    }

    public AnimationType getAnimationType() {
        return mAnimationType;
    }

    public long getDuration() { return mDuration; }

    public long getJNIPointer() {
        return mJNIPointer;
    }

    public float getProcess()
    {
        return this.mProcess;
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    public AnimationState getState() {
        return this.mState;
    }
    public boolean isActorValid() {
        // False for a missing actor, one not yet created, or a virtual one.
        if (this.mActor == null || !this.mActor.isCreated()
                || this.mActor.isVirtual())
            return false;
        else
            return true;
    }

    public boolean isCancel() {
        return this.mState == AnimationState.CANCEL;
    }

    public boolean isComplete() {
        return this.mState == AnimationState.COMPLETED;
    }

    public boolean isGazeAnimation() {
        return (this.mAnimationContext == AnimationContext.GAZE_INNER
                || this.mAnimationContext == AnimationContext.GAZE_OUTER);
    }

    public boolean isValid() {
        return (this.mJNIPointer != 0L);
    }

    // get the context information of specialized animation
    public int nativeGetAnimationContext() {
        // Returns the ordinal, so reordering the enum constants changes the numbers callers
        // receive.
        return this.mAnimationContext.ordinal();
    }

    // get the animation-type of specialized animation
    public int nativeGetAnimationType() {
        return this.mAnimationType.ordinal();
    }

    public void reverseValue() {

    }
    public void setActor(XActor actor) {
        this.mActor = actor;
    }
    public void setAnimationContext(AnimationContext context) {
        this.mAnimationContext = context;
    }

    public void setAnimationListener(IXActorAnimationListener listener) {
        this.mAnimationListener = listener;
    }
    public void setAnimationType(AnimationType type) {
        this.mAnimationType = type;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setJNIPointer(long pointer) {
        this.mJNIPointer = pointer;
    }

    public void setRepeatCount(int repeat) {
        this.repeatCount = repeat;
    }

    public Runnable setState(long state, final long value) {
        // Rejects numbers outside the enum range with a log entry and no state change.
        if (state >= AnimationState.values().length || state < 0) {
            XLog.logErrorInfo("[Anim] Invalid Anim state update: " + state + ", " + value);
            return null;
        }

        // The number maps by enum order: 1 is RUNNING, 2 COMPLETED, 4 CANCEL.
        final AnimationState aniState = AnimationState.values()[(int)state];
        // no animation-listener, terminate operation
        if (this.mAnimationListener == null) {
            // Without a listener only the state changes; pointer and progress are left as they
            // were and nothing is returned.
            this.mState = aniState;
            return null;
        }

        Runnable invokeRunnable = null;

        // WAITING to RUNNING marks the start: progress resets to 0 and the runnable reports
        // onAnimationStart.
        if (this.mState == AnimationState.WAITING && aniState == AnimationState.RUNNING) {
            this.mProcess = 0.0f;
            invokeRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each runnable rechecks actor and listener when it runs, since it may run
                    // later than it was built.
                    if (mActor != null && mActor.isValid() && mAnimationListener != null) {
                        mAnimationListener.onAnimationStart(XAnimation.this);
                    }
                }
            };
        } else if ((this.mState == AnimationState.RUNNING
                || this.mState == AnimationState.REPEAT)
                && aniState == AnimationState.RUNNING) {
            // The value is in thousandths: 500 gives 0.5 and 1200 clamps to 1.0. A callback is
            // built only when progress moves more than 0.1 from the last stored value, so 0.05
            // after 0 keeps mProcess at 0 and returns null.
            float process = (float)value/1000.0f;
            process = process > 1.0f ? 1.0f : process;
            if (Math.abs(process-this.mProcess) > 0.1f) {
                this.mProcess = process;
                invokeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mActor != null && mActor.isValid() && mAnimationListener != null) {
                            mAnimationListener.onAnimationProcess(XAnimation.this, mProcess);
                        }
                    }
                };
            }
        } else if ((this.mState == AnimationState.WAITING || this.mState == AnimationState.RUNNING)
                && aniState == AnimationState.CANCEL) {
            // Cancelling clears the handle, so the base isValid turns false.
            this.mJNIPointer = 0L;
            this.mProcess = 0.0f;
            invokeRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mActor != null && mActor.isValid() && mAnimationListener != null) {
                        mAnimationListener.onAnimationCancel(XAnimation.this);
                    }
                }
            };
        } else if (this.mState == AnimationState.RUNNING && aniState == AnimationState.COMPLETED) {
            // Completion clears the handle and pins progress at 1.0 regardless of the last
            // reported value.
            this.mJNIPointer = 0L;
            this.mProcess = 1.0f;
            invokeRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mActor != null && mActor.isValid() && mAnimationListener != null) {
                        mAnimationListener.onAnimationEnd(XAnimation.this);
                    }
                }
            };
        } else if (this.mState == AnimationState.RUNNING && aniState == AnimationState.REPEAT) {
            invokeRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mActor != null && mActor.isValid() && mAnimationListener != null) {
                        // The value is passed on as an int repeat number; progress is not reset on
                        // repeat.
                        mAnimationListener.onAnimationRepeat(XAnimation.this, (int)value);
                    }
                }
            };
        }

        // Any other pair, for example COMPLETED to RUNNING, still stores the new state but returns
        // null.
        this.mState = aniState;
        return invokeRunnable;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("XAnimation{");
        sb.append("mActor=").append(mActor);
        sb.append(", mAnimationType=").append(mAnimationType);
        sb.append(", mAnimationContext=").append(mAnimationContext);
        sb.append(", mDuration=").append(mDuration);
        sb.append(", repeatCount=").append(repeatCount);
        sb.append(", mJNIPointer=").append(mJNIPointer);
        sb.append(", mState=").append(mState);
        sb.append(", mProcess=").append(mProcess);
        sb.append(", mAnimationListener=").append(mAnimationListener);
        sb.append('}');
        return sb.toString();
    }

}
