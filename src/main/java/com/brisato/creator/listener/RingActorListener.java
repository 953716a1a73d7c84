/*
 * Turns horizontal drags, and optionally a timer, into stepping through a list of ring images
 * shown on one XImage. onDragMove converts drag distance into whole steps of 360 / ringCount
 * degrees, carries the remainder to the next move, and moves curIndex forward or back, sending
 * each new index to the scene. Auto-play reposts updateRunnable on the Handler every rate
 * milliseconds, and a drag restarts it after a two-second delay. Drags count only between gaze
 * enter and gaze exit, and gaze triggers are forwarded to the selector listener.
 */
package com.brisato.creator.listener;

import android.content.res.Resources;
import android.os.Handler;

import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.utils.LogUtil;

import java.util.List;

import ralvaren.udp.core.utils.MessageHelper;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XImage;
import x.core.util.PicturesUtil;

public class RingActorListener implements IXActorEventListener {
    public static final String TAG = "RingActorListener";
    /**
     * Auto-play frame delay in milliseconds, 1000 / num; for example, num 25 gives 40 ms.
     */
    public float rate;
    /**
     * Drag angle needed for one image step, 360 / ringCount; for example, 36 images give 10.
     */
    public float oneDegree;
    public List<String> imageNames;
    public int ringCount;
    /**
     * True between gaze enter and gaze exit, and drags and long-press changes take effect only
     * while it is true.
     */
    public boolean isStartRotate;
    public boolean isAutoPlay;
    /**
     * While true, the auto-play runnable neither advances nor reposts itself.
     */
    public boolean isLongPress;
    /**
     * Drag angle left over from earlier moves that did not add up to a whole step; it is added to
     * the next move.
     */
    public float allLastTempX;

    public float curChangeX;

    public int curIndex;
    public int id;
    public Handler handler;
    public XImage ringHotImage;
    public CreatorAllBaseScene scene;
    public CreatorAllBaseScene.SelectorActorListener selectorActorListener;

    public RingActorListener(Handler handler, XImage cylinderHotImage, List<String> imageNames, int num,
                             boolean isAutoPlay) {
        this.handler = handler;
        this.ringHotImage = cylinderHotImage;
        this.imageNames = imageNames;
        if (imageNames != null) {
            this.ringCount = imageNames.size();
        }
        rate = 1000f / num;
        oneDegree = 360f / ringCount;
        this.isAutoPlay = isAutoPlay;
    }

    public RingActorListener(Handler handler, XImage cylinderHotImage, List<String> imageNames, int num,
                             boolean isAutoPlay, CreatorAllBaseScene.SelectorActorListener listener) {
        this.handler = handler;
        this.ringHotImage = cylinderHotImage;
        this.imageNames = imageNames;
        if (imageNames != null) {
            this.ringCount = imageNames.size();
        }
        rate = 1000f / num;
        oneDegree = 360f / ringCount;
        this.isAutoPlay = isAutoPlay;
        selectorActorListener = listener;
    }

    public boolean isStartRotate() {
        return isStartRotate;
    }

    @Override
    public void onAnimation(XActor actor, boolean isDismiss) {
    }

    public void onDragMove(float xValue) {
        if (!isStartRotate) return;
        pauseAutoPlay(true);
        // Converts pixels to density-independent units, negated so that a negative xValue gives a
        // positive change, and adds the carried remainder. Example: density 2, xValue -30,
        // remainder 0 and oneDegree 10 give changeX 15, count 1, step 10 and remainder 5, and
        // curIndex moves forward by one.
        float changeX = -xValue / Resources.getSystem().getDisplayMetrics().density
                * 1F + allLastTempX;

        LogUtil.d(TAG, "onDragTest" + " changeX = " + changeX + " allLastTempX = " + allLastTempX);
        int count = (int) (Math.abs(changeX / oneDegree));
        if (count > 0) {
            float tempChangeX = changeX > 0 ? count * oneDegree : -count * oneDegree;
            allLastTempX = changeX - tempChangeX;
            // Keeps the accumulated rotation in range by adding or subtracting 360 once.
            if (curChangeX + tempChangeX > 360) {
                curChangeX = curChangeX + tempChangeX - 360;
            } else if (curChangeX + tempChangeX < 0) {
                curChangeX = curChangeX + tempChangeX + 360;
            } else {
                curChangeX = curChangeX + tempChangeX;
            }
            LogUtil.d(TAG, "onDragTest" + " changeX  = " + changeX
                    + " count = " + count
                    + " allLastTempX = " + allLastTempX);

            // A positive change steps forward and wraps from the last image to 0, and a negative
            // change steps backward and wraps from 0 to the last. Each step sends the new index
            // with id to the scene and swaps the image only if its texture exists.
            if (changeX > 0) {
                for (int i = 0; i < count; i++) {
                    curIndex++;
                    if (curIndex >= ringCount) {
                        curIndex = 0;
                    }
                    LogUtil.d(TAG, "onDragRing right curIndex = " + curIndex);
                    if (scene != null) {
                        scene.sendMessage(MessageHelper.buildImageListMessageObject(18,
                                1, id, curIndex));
                    }
                    String imageName = imageNames.get(curIndex);
                    LogUtil.d(TAG, "onDragRing right imageName = " + imageName);
                    if (PicturesUtil.isBitmapTextureCreated(imageName)) {
                        ringHotImage.setImageName(imageName);
                    }
                }
            } else {
                for (int i = 0; i < count; i++) {
                    curIndex--;
                    if (curIndex < 0) {
                        curIndex = ringCount - 1;
                    }
                    if (scene != null) {
                        scene.sendMessage(MessageHelper.buildImageListMessageObject(18,
                                1, id, curIndex));
                    }
                    String imageName = imageNames.get(curIndex);
                    LogUtil.d(TAG, "onDragRing left imageName = " + imageName);
                    if (PicturesUtil.isBitmapTextureCreated(imageName)) {
                        ringHotImage.setImageName(imageName);
                    }
                }
            }
        } else {
            // Below one step, the whole change, including the old remainder, becomes the new
            // remainder.
            allLastTempX = allLastTempX + (changeX - allLastTempX);
        }
    }

    @Override
    public void onGazeEnter(XActor actor) {
        LogUtil.d(TAG, "onGazeEnter");
        isStartRotate = true;
        // Entering gaze reschedules auto-play to resume after the two-second delay.
        if (isAutoPlay) {
            pauseAutoPlay(false);
        }
    }

    @Override
    public void onGazeExit(XActor actor) {
        LogUtil.d(TAG, "onGazeExit");
        isStartRotate = false;
        // Exit stops drag handling and clears the long-press flag.
        isLongPress = false;
    }

    @Override
    public boolean onGazeTrigger(XActor actor) {
        // A key press the scene has already consumed also consumes this trigger, so the scene must
        // have been set through setScene.
        if (scene.isOnKeyDownConsume) {
            return true;
        }
        LogUtil.d(TAG, "onGazeTrigger");
        if (selectorActorListener != null) {
            selectorActorListener.onGazeTrigger(actor);
            return true;
        }
        return false;
    }

    /**
     * Returns to the first image and clears the remainder and the rotation; the image is swapped
     * only if its texture exists.
     */
    public void onReset() {
        allLastTempX = 0.0f;
        curIndex = 0;
        curChangeX = 0;
        if (imageNames != null && imageNames.size() > 0) {
            String imageName = imageNames.get(curIndex);
            if (PicturesUtil.isBitmapTextureCreated(imageName)) {
                ringHotImage.setImageName(imageName);
            }
        }
    }

    /**
     * Restarts the auto-play delay by dropping any pending frame and posting the next one after
     * 2000 ms, only when a Handler exists and auto-play is on. isRemove also clears the long-press
     * flag.
     */
    public void pauseAutoPlay(boolean isRemove) {
        if (isRemove) {
            setLongPress(false);
        }
        if (handler != null && isAutoPlay) {
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, 2000);
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLongPress(boolean longPress) {
        // Ignored outside gaze, so a long press cannot be set without gaze.
        if (isStartRotate) {
            isLongPress = longPress;
        }
    }

    public void setScene(CreatorAllBaseScene scene) {
        this.scene = scene;
    }

    public void startAutoPlay() {
        if (handler != null) {
            // Posts one frame, and the runnable reposts itself to keep playing; each call posts
            // another frame.
            handler.postDelayed(updateRunnable, (long) rate);
        }
    }

    public void stopAutoPlay() {
        // Resets curIndex to 0 without changing the shown image.
        curIndex = 0;
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
        }
    }

    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances one image per frame and reposts itself. A long press skips both, which ends
            // the chain until auto-play is scheduled again.
            if (ringHotImage != null && imageNames != null && !imageNames.isEmpty()) {
                if (!isLongPress) {
                    curIndex++;
                    if (curIndex >= ringCount) {
                        curIndex = 0;
                    }
                    String imageName = imageNames.get(curIndex);
                    if (PicturesUtil.isBitmapTextureCreated(imageName)) {
                        ringHotImage.setImageName(imageName);
                    }
                    startAutoPlay();
                }
            }
        }
    };
}
