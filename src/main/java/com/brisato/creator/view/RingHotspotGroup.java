/*
 * Shows one image at a time from a list of files inside a 3D group. It steps through them in a
 * ring on autoplay timer ticks, on direct position changes, or on yaw movement while a confirm key
 * is held. The constructor derives one texture name per path, onActorCreate adds the display
 * image, and onActorShow starts at the first entry when the group is marked clicked.
 * onActorDismiss stops all timers and deletes the loaded textures. Every step goes through
 * loadImage, which loads textures lazily and uses the image tag so that only the current entry's
 * finished load changes the picture. setScene must be called before showing, key handling or
 * loading, since those paths use the scene's handler and loaders.
 */
package com.brisato.creator.view;

import android.graphics.Bitmap;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.RingData;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import x.core.listener.IXActorKeyEventListener;
import x.core.listener.IXActorStateListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.ui.XUI;
import x.core.util.PicturesUtil;

/**
 * 3D环形多图展示
 */
public class RingHotspotGroup extends XActorGroup implements IXActorStateListener, IXActorKeyEventListener {
    public static final String TAG = "RingHotspotGroup";
    /**
     * Image file paths in ring order; once count is nonzero, index points into this list, and
     * textureNameList and positionInfoList are read at the same index.
     */
    public List<String> pathList;
    /**
     * Read at the current index only when hasFilePos is set, so it must then hold at least as many
     * entries as pathList.
     */
    public List<BaseData.FilePositionInfo> positionInfoList = new ArrayList<>();
    public boolean isAutoPlay;
    public int playSpeed;
    public int index;
    /**
     * The single child that displays the current entry; its tag holds the name of the entry most
     * recently requested, which load callbacks compare against before swapping the picture.
     */
    public XImage image;
    public int count;
    public List<String> textureNameList;
    /**
     * Texture names whose load has finished; a key here lets loadImage show the entry without
     * reloading, and release deletes only names mapped to true.
     */
    public ArrayMap<String, Boolean> textureStateMap = new ArrayMap<>();
    /**
     * Names whose load is in flight, so stepping onto the same entry again does not start a second
     * load.
     */
    public List<String> creatingList = new ArrayList<>();
    /**
     * Autoplay interval that calls next on every tick.
     */
    public Subscription subscription;
    /**
     * One-shot two-second wait after a manual change, which restarts autoplay when it completes.
     */
    public Subscription delaySubscription;
    /**
     * Gates onActorShow and onActorDismiss: unless setClick(true) was called, showing the group
     * neither loads nor autoplays, and dismissing releases nothing.
     */
    public boolean isClick;
    public float alpha = 1f;
    public boolean hasFilePos;

    /**
     * Posted two seconds after a key release to resume autoplay that a key press paused.
     */
    public Runnable mAutoRunnable = new Runnable(){
        @Override
        public void run() {
            startTimer();
        }
    };

    /**
     * While a controller is connected, this re-posts itself every 50 ms until onKeyUp removes it,
     * sampling yaw on each run; without a controller it runs once per press.
     */
    public Runnable mSlideRunnable = new Runnable(){
        @Override
        public void run() {
            judgeSlide();

            if (scene.getControllerManager().hasDeviceConntected()) {
                scene.getMainHandler().postDelayed(mSlideRunnable, 50);
            }
        }
    };

    public XBaseScene scene;
    /**
     * Set when a key press paused autoplay, so that onKeyUp knows to schedule the resume.
     */
    public boolean isCanceled;

    public RingHotspotGroup(RingData data) {
        this(data.getNewImageNames(), data.isAutoPlay(), data.getPlaySpeed(), data.isHasFilePos(), data.getPositionInfoList(), data.getAlpha());
    }

    /**
     * With a null or empty path list it returns early, leaving count at 0 and registering no
     * listeners, so the show and step methods then do nothing.
     */
    public RingHotspotGroup(List<String> pathList, boolean isAutoPlay, int playSpeed, boolean hasFilePos, List<BaseData.FilePositionInfo> positionInfos, float alpha) {
        this.pathList = pathList;
        this.isAutoPlay = isAutoPlay;
        this.playSpeed = playSpeed;
        this.hasFilePos = hasFilePos;

        this.positionInfoList = positionInfos;

        if (pathList == null || pathList.size() == 0) {
            return;
        }

        count = pathList.size();


        this.alpha = alpha;
        // Names are derived one per path, so they line up with pathList by index.
        initTextureNameList();
        this.setStateListener(this);
        this.setKeyEventListener(this);
    }

    /**
     * The image takes the group's width and height as they are when the actor is created.
     */
    private void initImage() {
        image = new XImage("transparent.png");
        image.setName("ringHotImage");
        image.setSize(getWidth(), getHeight());
        image.setAlpha(alpha);
        LogUtil.d(TAG, "image size w=" + getWidth() + "  h=" + getHeight());

        this.addChild(image);
    }

    private void initTextureNameList() {

        if (null != pathList && pathList.size() > 0) {

            if (null == textureNameList) {
                textureNameList = new ArrayList<>();
            }

            for (String path : pathList) {
                // Hashing gives the same name for the same path, so two identical paths share one
                // texture entry.
                String textureName = Utils.getStringMD5(path);
                textureNameList.add(textureName);
            }
        }
    }

    @Override
    public void onActorCreate(XActor actor) {
        LogUtil.d(TAG, "onActorCreate");
        initImage();
    }

    @Override
    public void onActorDestroy(XActor xActor) {
        LogUtil.d(TAG, "onActorDestroy");
    }

    @Override
    public void onActorShow(XActor xActor) {
        LogUtil.d(TAG, "onActorShow isClick = " + isClick());
        if (count == 0) {
            return;
        }

        if (isClick) {

            // Each showing restarts from the first entry.
            if (index != 0) {
                index = 0;
            }
            loadImage();

            if (isAutoPlay) {
                startTimer();
            }
        }
    }

    @Override
    public void onActorDismiss(XActor xActor) {
        LogUtil.d(TAG, "onActorDismiss isClick =" + isClick());

        if (isClick) {
            // The slide and resume callbacks, the interval and any pending restart are all stopped
            // before textures are deleted, so none of them steps to a new entry afterwards.
            scene.getMainHandler().removeCallbacks(mSlideRunnable);
            scene.getMainHandler().removeCallbacks(mAutoRunnable);
            if (isAutoPlay) {
                clearTimer();

                if (null != delaySubscription && (!delaySubscription.isUnsubscribed())) {
                    delaySubscription.unsubscribe();
                }
            }

            release(true);
        }
        // Cleared on every dismissal, so the next show loads nothing until setClick(true) is
        // called again.
        isClick = false;
    }

    private void loadImage() {
        final String textureName = textureNameList.get(index);
        String fileName = pathList.get(index);

        // A ready texture is shown at once; KTX files are named by their file path and other
        // images by the hashed name, matching how each kind is loaded below.
        if (textureStateMap.containsKey(textureName)) {
            if (fileName.endsWith(".ktx")) {
                image.setTag(fileName);
                image.setImageName(fileName);
            } else {
                image.setTag(textureName);
                image.setImageName(textureName);
            }
        } else {
            // A load for this entry is already running, and its callback sets the image if the tag
            // still matches.
            if (creatingList.contains(textureName)) {
                LogUtil.d(TAG, "creating texture " + fileName + ", " + textureName);
                return;
            }

            creatingList.add(textureName);

            BaseData.FilePositionInfo filePositionInfo = null;
            if (hasFilePos) {
                filePositionInfo = positionInfoList.get(index);
            }


            if (fileName.endsWith(".ktx")) {
                // Setting the tag before the async load marks this entry as the one wanted; a
                // callback whose tag no longer matches still records the texture as ready but
                // leaves the picture alone.
                image.setTag(fileName);
                ImageLoaderUtils.loadImage(scene, filePositionInfo, fileName, new KtxLoadListener() {
                    @Override
                    public void onLoadComplete(String tag) {
                        if (tag.equals(image.getTag())) {
                            image.setImageName(tag);
                        }
                        textureStateMap.put(textureName, true);
                        creatingList.remove(textureName);
                    }
                });
            } else {
                image.setTag(textureName);
                ImageLoaderUtils.loadImage(scene, hasFilePos, filePositionInfo, fileName, new ImageLoadListener() {

                    @Override
                    public void onLoadComplete(Bitmap bitmap) {

                        if (bitmap != null && !bitmap.isRecycled()) {
                            {
                                // The bitmap becomes a texture only if none with this name exists
                                // yet; otherwise the existing texture is used directly.
                                if (!PicturesUtil.isBitmapTextureCreated(textureName)) {
                                    PicturesUtil.createBitmapTexture(bitmap, textureName, new IXBitmapTextureCreateSuccessListener() {
                                        @Override
                                        public void onCreateSuccess(String texName, boolean success) {
                                            if (success) {
                                                if (textureName.equals(image.getTag())) {
                                                    image.setImageName(texName);
                                                }
                                            }

                                            textureStateMap.put(texName, true);
                                        }
                                    });
                                } else {
                                    if (textureName.equals(image.getTag())) {
                                        image.setImageName(textureName);
                                    }

                                    textureStateMap.put(textureName, true);
                                }

                            }

                            creatingList.remove(textureName);
                        }
                    }
                }, true);
            }
        }
    }

    /**
     * With all set, it deletes every ready texture and empties the map. Otherwise, for lists
     * longer than ten, it deletes the one texture half the list away from index: with 12 entries
     * and index 2, releaseIndex is -4 and entry 8 is freed; with index 8, entry 2 is freed.
     */
    private void release(boolean all) {
        if (null == textureNameList) {
            return;
        }
        if (all) {
            for (String textureName : textureNameList) {
                if (textureStateMap.get(textureName) != null && textureStateMap.get(textureName)) {
                    PicturesUtil.deleteBitmapTexture(textureName);
                }
            }

            textureStateMap.clear();
        } else {
            int size = textureNameList.size();
            if (size > 10) {
                int releaseIndex = index - size/2;
                String textureName = releaseIndex > 0 ? textureNameList.get(releaseIndex) : textureNameList.get(size + releaseIndex);

                if (textureStateMap.get(textureName) != null && textureStateMap.get(textureName)) {
                    PicturesUtil.deleteBitmapTexture(textureName);
                    textureStateMap.remove(textureName);
                }
            }
        }

    }

    /**
     * Steps back with wraparound: with 5 entries, index 0 becomes 4.
     */
    public void previous() {
        if (count == 0) {
            return;
        }
        index--;

        if (index < 0) {
            index = count - 1;
        }

        loadImage();
    }

    /**
     * Steps forward with wraparound: with 5 entries, index 4 becomes 0.
     */
    public void next() {
        if (count == 0) {
            return;
        }
        index++;

        if (index == count) {
            index = 0;
        }

        loadImage();
    }

    /**
     * Out-of-range positions are ignored. With autoplay on, the interval stops and restarts two
     * seconds later, so a manually picked entry stays on screen before ticking resumes.
     */
    public void change(int position) {
        if (position < 0 || position >= count) {
            return;
        }

        LogUtil.d(TAG, "change: " + position + ", " + isAutoPlay);
        if (isAutoPlay) {
            clearTimer();
            delay();
        }


        this.index = position;
        loadImage();
    }

    /**
     * Any earlier pending restart is cancelled first, so rapid changes leave only the last
     * two-second wait; the timer emits once and completes, and completion starts the interval.
     */
    private void delay() {
        if (null != delaySubscription && (!delaySubscription.isUnsubscribed())) {
            delaySubscription.unsubscribe();
        }

        delaySubscription = Observable.timer(2, TimeUnit.SECONDS)
                .subscribe(
                        new Observer<Long>() {
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "onCompleted: startTimer");
                                startTimer();
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Long result) {

                            }
                        });
    }

    /**
     * Any running interval is cleared first, so only one ticks at a time. The period is 1000 /
     * playSpeed ms in integer math: playSpeed 4 gives 250 ms per step, and playSpeed 0 throws
     * ArithmeticException here. Ticks are delivered on the Android main thread.
     */
    public void startTimer() {
        clearTimer();
        subscription = Observable.interval(1000 / playSpeed, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d(TAG, e.toString());
                    }

                    @Override
                    public void onNext(Long result) {
                        next();
                    }
                });
    }

    public void clearTimer() {
        if (null != subscription && (!subscription.isUnsubscribed())) {
            subscription.unsubscribe();
        }
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean isClick) {
        this.isClick = isClick;
    }

    public void setScene(XBaseScene scene) {
        this.scene = scene;
    }

    /**
     * It acts only on basic VR products and returns true at once on all others. A center or enter
     * press while gazed at pauses autoplay and starts yaw sampling through mSlideRunnable.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        if (!ProductType.isBasicVr()) {
            return true;
        }
        LogUtil.d(TAG, "keyDown" + keyCode);

        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (isGazeInner()) {
                if (isAutoPlay) {
                    scene.getMainHandler().removeCallbacks(mAutoRunnable);
                    clearTimer();
                    isCanceled = true;
                }
                scene.getMainHandler().post(mSlideRunnable);

            } else {
                LogUtil.d(TAG, "not in gaze");
            }
        }

        return false;
    }

    public float[] mLastAngles;

    /**
     * The first run after a press only records a baseline pitch/yaw. Each later run compares yaw
     * (element 1) with the previous sample, steps one entry and keeps the new sample as the
     * baseline. The two branches map the sign oppositely: yaw going from 10 to 8 (offset -2) calls
     * next with a controller but previous with gaze. An offset of zero also steps, so each 50 ms
     * run moves one entry.
     */
    private void judgeSlide() {
        if (scene.getControllerManager().hasDeviceConntected()) {
            if (null == mLastAngles) {
                mLastAngles = new float[3];
                scene.getHandlePitchYaw(mLastAngles, scene.getControllerManager().getHandPos().ordinal());
                LogUtil.d(TAG, "judge= angles=" + Arrays.toString(mLastAngles));
            } else {
                float[] angles = new float[3];
                scene.getHandlePitchYaw(angles, scene.getControllerManager().getHandPos().ordinal());
                LogUtil.d(TAG, "judge= angles=" + Arrays.toString(angles));

                float offset = angles[1] - mLastAngles[1];
                LogUtil.d(TAG, "judge offset=" + offset);

                mLastAngles = angles;

                if (offset < 0) {
                    next();
                } else {
                    previous();
                }
            }
        } else {
            if (null == mLastAngles) {
                mLastAngles = XUI.getInstance().getGazePitchYaw();
                LogUtil.d(TAG, "judge=" + Arrays.toString(mLastAngles));
            } else {
                float[] angles = XUI.getInstance().getGazePitchYaw();
                LogUtil.d(TAG, "judge=" + Arrays.toString(angles));

                float offset = angles[1] - mLastAngles[1];
                LogUtil.d(TAG, "judge offset=" + offset);

                mLastAngles = angles;

                if (offset < 0) {
                    previous();
                } else {
                    next();
                }
            }
        }
    }

    /**
     * Undoes onKeyDown: it schedules autoplay to resume after two seconds if the press paused it,
     * stops sampling, and clears the baseline so the next press starts fresh; it returns true for
     * a confirm key only while gazed at.
     */
    @Override
    public boolean onKeyUp(int keyCode) {
        if (!ProductType.isBasicVr()) {
            return true;
        }
        LogUtil.d(TAG, "keyUp" + keyCode);

        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (isAutoPlay && isCanceled) {
                scene.getMainHandler().postDelayed(mAutoRunnable, 2000);
            }
            scene.getMainHandler().removeCallbacks(mSlideRunnable);
            isCanceled = false;
            // The baseline is cleared on the main handler, after any message already queued there.
            scene.getMainHandler().post(()->mLastAngles = null);

            if (isGazeInner()) {
                return true;
            } else {
                LogUtil.d(TAG, "not in gaze");
            }
        }
        return false;
    }

}
