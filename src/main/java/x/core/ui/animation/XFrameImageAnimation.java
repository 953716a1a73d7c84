/*
 * Plays an image-sequence animation by handing one image name at a time to an actor that
 * implements IXFrameAnimationRunnable. onStart resets index and timing; onFrame is then called
 * with a nanosecond timestamp, compares the elapsed time with the frame's duration or the global
 * interval, sends a Bundle holding the image name and location ordinal, and advances index. When
 * index reaches the list end, repeatCount decides between repeating and completing. Listener
 * callbacks are posted to the main handler of the XUI internal render, and onCanceled restores the
 * image captured in onStart.
 */
package x.core.ui.animation;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import x.core.listener.IXActorAnimationListener;
import x.core.ui.XActor;
import x.core.ui.XUI;

public class XFrameImageAnimation extends XFrameAnimation
{
    public static class XFrameImageInfo
    {
        public String imageName;
        public long duration; // ms
        /**
         * Duration is per frame in milliseconds; location defaults to ASSETS.
         */
        public XUI.Location location = XUI.Location.ASSETS;
    }
    /**
     * Next frame to show; it equals the list size after the last frame, which sends onFrame into
     * the repeat or complete branch.
     */
    public int index = 0;
    /**
     * Zero means no reference time yet, so the next onFrame only stores its timestamp.
     */
    public long mLastAnimationTime = 0;
    public List<XFrameImageInfo> mImageResList = new ArrayList<>();
    public IXFrameAnimationRunnable mActorRunnable;
    public Bundle mDefaultImage = null;
    /**
     * Above 0 it overrides every frame's own duration.
     */
    public long mGlobalIntervalTime = 0;

    public XFrameImageAnimation(List<XFrameImageInfo> imageResList, int repeatCount) {
        // The base duration is 0 because timing comes from each frame's duration.
        super(AnimationContext.USER_DEFINE, 0, repeatCount);

        mImageResList.clear();
        if (imageResList != null)
            mImageResList.addAll(imageResList);
        this.mState = AnimationState.WAITING;
        this.mProcess = 0.0f;
    }

    public XFrameImageAnimation(List<String> imageResList, XUI.Location location, long intervalTime, int repeatCount) {
        super(AnimationContext.USER_DEFINE, 0, repeatCount);

        mImageResList.clear();
        if (imageResList != null) {
            for (int i = 0; i < imageResList.size(); i++) {
                XFrameImageInfo node = new XFrameImageInfo();
                node.imageName = imageResList.get(i);
                // Every frame built here gets the same interval.
                node.duration = intervalTime;// interval time
                node.location = location;
                mImageResList.add(node);
            }
        }
        this.mState = AnimationState.WAITING;
        this.mProcess = 0.0f;
    }

    @Override
    public boolean isValid()
    {
        // Needs at least one frame and an actor implementing IXFrameAnimationRunnable; mJNIPointer
        // plays no part here.
        return (mImageResList.size() > 0 && mActorRunnable != null);
    }

    @Override
    public void onCanceled() {
        index = 0;
        mLastAnimationTime = 0;
        this.mState = AnimationState.CANCEL;

        // Restores the image captured by onStart, if one was captured.
        if (mDefaultImage != null && mActorRunnable != null)
            mActorRunnable.resumeDefaultValue(mDefaultImage);
    }
    @Override
    public boolean onFrame(long frameTime)
    {
        Runnable invokeRunnable = null;

        if (this.mState == AnimationState.CANCEL)
            return false;

        if (index >= 0 && index < mImageResList.size()) {
            // The first timed call shows nothing and returns true, so frame 0 appears only after a
            // full interval.
            if (mLastAnimationTime == 0) {
                mLastAnimationTime = frameTime;
                return true;
            }

            long intervalTime = mImageResList.get(index).duration;
            if (this.mGlobalIntervalTime > 0) {
                intervalTime = this.mGlobalIntervalTime;
            }

            // frame time is in nanoseconds, interval in milliseconds
            if ((frameTime-mLastAnimationTime)/1000000 > intervalTime) {
                // Elapsed time is truncated to whole milliseconds and must exceed the interval:
                // with 100 ms, 100.9 ms gives 100 and waits, while 101 ms shows the frame.
                Bundle attr = new Bundle();
                attr.putString("image", mImageResList.get(index).imageName);
                attr.putInt("location", mImageResList.get(index).location.ordinal());
                mActorRunnable.onFrameUpdate(attr);
                /** update last-time animation **/
                index++;
                mLastAnimationTime = frameTime;
                // With 3 frames, progress is 0.333 after the first, 0.667 after the second and 1.0
                // after the last.
                this.mProcess = (index/(mImageResList.size()*1.0f));
                this.mState = AnimationState.RUNNING;
                invokeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // mProcess is read when the runnable runs, not when it was built.
                        if (mAnimationListener != null) {
                            mAnimationListener.onAnimationProcess(XFrameImageAnimation.this, mProcess);
                        }
                    }
                };
            }
        } else if (index == mImageResList.size()) {
            // With repeatCount 2 the first pass ends at 1 and repeats, and the second ends at 0
            // and completes; 0 at the start completes after one pass, and -1 is never decremented,
            // so it repeats forever.
            if (repeatCount > 0) {
                --repeatCount;
            }

            if (repeatCount == 0) {
                this.mState = AnimationState.COMPLETED;
                invokeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mAnimationListener != null) {
                            mAnimationListener.onAnimationEnd(XFrameImageAnimation.this);
                        }
                    }
                };
            } else {
                index = 0;
                // The new pass keeps this timestamp, so its first frame waits a full interval.
                mLastAnimationTime = frameTime;
                this.mState = AnimationState.REPEAT;
                invokeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mAnimationListener != null) {
                            mAnimationListener.onAnimationRepeat(XFrameImageAnimation.this, repeatCount);
                        }
                    }
                };
            }
        }

        // Returns true only after posting the callback; with no XUI instance or render the frame
        // is still applied, but the callback is dropped and false is returned.
        if (invokeRunnable != null && XUI.hasInstance()) {
            if (XUI.getInstance().getInternalRender() != null) {
                XUI.getInstance().getInternalRender().dispatchMainHandlerRunnable(invokeRunnable);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart()
    {
        index = 0;
        mLastAnimationTime = 0;
        this.mState = AnimationState.RUNNING;

        // A default image is captured only when the actor returns one; otherwise any earlier
        // capture is kept.
        if (mActorRunnable != null && mActorRunnable.getDefaultValue() != null)
            mDefaultImage = mActorRunnable.getDefaultValue();
    }

    @Override
    public void setActor(XActor actor)
    {
        super.setActor(actor);
        // Actors that do not implement the interface leave mActorRunnable as it was.
        if (actor != null && actor instanceof IXFrameAnimationRunnable) {
            mActorRunnable = (IXFrameAnimationRunnable)actor;
        }
    }

    /**
     * A value of 0 or less restores per-frame durations.
     */
    public void setIntervalTime (long interval) {
        this.mGlobalIntervalTime = interval;
    }
}
