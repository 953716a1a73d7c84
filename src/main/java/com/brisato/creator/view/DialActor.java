/*
 * Builds a dial in a 3D scene from the trigger data, with a background and an icon, and lets the
 * user turn the icon by holding a confirm key or a finger while pointing at the dial. While the
 * press lasts, a repeating timer turns the current selection point into an angle around the dial's
 * front axis and rotates the icon to match. On release the angle is snapped down to a whole level
 * and the listeners are told. The fields curAngle, lastAngle and lastLevel are shared by the
 * timer, the release handler, startAnimation and the level setter, and each rotation first undoes
 * lastAngle so the icon keeps a single net rotation. Key, gaze and finger callbacks all lead into
 * onKeyDown and onKeyUp, and the press flags make a repeated down or up harmless.
 */
package com.brisato.creator.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import app.text.StringUtil;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.DialTriggerData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorKeyEventListener;
import x.core.manager.PickupSystem;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.animation.XAnimGIFImage;
import x.core.util.XVec3;

/**
 * 表盘类触点
 */

public class DialActor extends XActorGroup implements IXActorKeyEventListener, IXActorEventListener {
    public static final String TAG = "DialActor";
    public CreatorAllBaseScene scene;
    public DialTriggerData dialTriggerData;
    public XImage dialBg;
    public XImage dialIcon;
    /**
     * Degrees covered by one level: 360 divided by maxLevel + 1, so maxLevel 7 gives 45.
     */
    public float oneDegree;
    /**
     * Latest dial angle in degrees, written by the timer, the snapping step and the animation;
     * key-up snaps from this value.
     */
    public float curAngle;
    /**
     * Rotation currently applied to the icon, which is undone before each new one; 0 means no
     * rotation is applied.
     */
    public float lastAngle;

    public float alpha = 1;
    public float offset = 0;
    /**
     * Interval subscription of the running press timer; null once cancelled.
     */
    public Subscription subscription;
    /**
     * True from an accepted confirm press until its release; it gates onKeyUp and stops
     * onFingerMove from restarting the press.
     */
    public boolean hasPressConfirm;
    /**
     * Keeps startTimer from subscribing twice; it is cleared only after a completed release.
     */
    public boolean hasStartTimer;
    public OnDialAngleChangeListener onDialAngleChangeListener;
    public OnDialLevelChangeListener onDialLevelChangeListener;
    /**
     * Level most recently reported to the level listener, starting at 0.
     */
    public int lastLevel;

    public DialActor(CreatorAllBaseScene scene, DialTriggerData dialTriggerData) {
        this.scene = scene;
        this.dialTriggerData = dialTriggerData;
        this.alpha = dialTriggerData.getAlpha();
        // Size is set before loadImage because the animated background path reads getWidth and
        // getHeight.
        setSize(dialTriggerData.getBgWidth(), dialTriggerData.getBgHeight());
        loadImage(dialTriggerData);
        // Key events are always handled, while gaze enter and exit are wired only on phones.
        setKeyEventListener(this);
        if (ProductType.isPhone()) {
            setEventListener(this);
        }
        oneDegree = (float) 360 / (dialTriggerData.getMaxLevel() + 1);
        offset = oneDegree / 4;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the press timer so no further ticks rotate the icon after destruction.
        cancel();
    }

    /**
     * Animated backgrounds are built synchronously and the icon is loaded right away. Static ones
     * load through ImageLoaderUtils, and the icon is only requested in the completion callback, so
     * in both paths the icon is added after the background.
     */
    private void loadImage(DialTriggerData dialTriggerData) {
        if (dialTriggerData != null) {
            boolean isGIF = dialTriggerData.isGifBg();
            boolean isAnimatedWebP = dialTriggerData.isAnimatedWebpBg();
            boolean hasFilePos = dialTriggerData.isHasBgFilePos();
            HotPotData.FilePosInfo filePosInfo = dialTriggerData.getBgFilePosInfo();
            if (isGIF || isAnimatedWebP) {
                // With a file position the image is read from the FileLoader's shared file at the
                // given offset and size; otherwise it is read from the background path.
                XAnimGIFImage xAnimGIFImage = ActorUtils.getGIFImage(hasFilePos ? FileLoader.getInstance().getFileName() : dialTriggerData.getBgPath(), getWidth(), getHeight());
                if (hasFilePos && filePosInfo != null) {
                    xAnimGIFImage.setGifDataOffset(filePosInfo.getPosition());
                    xAnimGIFImage.setGifDataSize(filePosInfo.getSize());
                }
                if (isAnimatedWebP) {
                    xAnimGIFImage.setAnimatedWebp(true);
                }
                // This animated background is not stored in dialBg, which is set only by initBg.
                addChild(xAnimGIFImage);
                xAnimGIFImage.setAlpha(alpha);
                loadIcon();
            } else {
                // A file region is passed only when the data flags one and it is not the default
                // instance, compared by identity; null makes the loader use the path alone.
                BaseData.FilePositionInfo filePositionInfo = null;
                if (hasFilePos && HotPotData.FilePosInfo.getDefaultInstance() != filePosInfo) {
                    filePositionInfo = new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize());
                }
                ImageLoaderUtils.loadImage(
                        scene,
                        filePositionInfo,
                        dialTriggerData.getBgPath(),
                        dialTriggerData.getBgPath(),
                        new KtxLoadListener() {
                            @Override
                            public void onLoadComplete(String fileName) {
                                initBg(fileName);
                                loadIcon();
                            }
                        });
            }
        }
    }

    /**
     * Makes the same animated-or-static choice as the background, but from the icon fields. An
     * animated icon is assigned to dialIcon at once, a static one only when its load completes, so
     * rotations made before then skip the icon.
     */
    private void loadIcon() {
        boolean isGIF = dialTriggerData.isGif();
        boolean isAnimatedWebP = dialTriggerData.isAnimatedWebp();
        boolean hasFilePos = dialTriggerData.isHasFilePos();
        HotPotData.FilePosInfo filePosInfo = dialTriggerData.getFilePosInfo();

        if (isGIF || isAnimatedWebP) {
            dialIcon = ActorUtils.getGIFImage(hasFilePos ? FileLoader.getInstance().getFileName() : dialTriggerData.getIconPath(), dialTriggerData.getIconWidth(), dialTriggerData.getIconHeight());

            if (hasFilePos && filePosInfo != null) {
                ((XAnimGIFImage) dialIcon).setGifDataOffset(filePosInfo.getPosition());
                ((XAnimGIFImage) dialIcon).setGifDataSize(filePosInfo.getSize());
            }
            if (isAnimatedWebP) {
                ((XAnimGIFImage) dialIcon).setAnimatedWebp(true);
            }
            dialIcon.setAlpha(alpha);
            addChild(dialIcon, new LayoutParam(0, 0, 0.01f, 3));
        } else {
            BaseData.FilePositionInfo filePositionInfo = null;
            if (hasFilePos && HotPotData.FilePosInfo.getDefaultInstance() != filePosInfo) {
                filePositionInfo = new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize());
            }
            ImageLoaderUtils.loadImage(
                    scene,
                    filePositionInfo,
                    dialTriggerData.getIconPath(),
                    dialTriggerData.getIconPath(),
                    new KtxLoadListener() {
                        @Override
                        public void onLoadComplete(String fileName) {
                            initIcon(fileName);
                        }
                    });
        }
    }

    /**
     * Static background sized to the background dimensions and placed with zero layout offsets.
     */
    private void initBg(String fileUrl) {
        dialBg = new XImage(fileUrl);
        dialBg.setSize(dialTriggerData.getBgWidth(), dialTriggerData.getBgHeight());
        dialBg.setAlpha(alpha);
        addChild(dialBg, new LayoutParam(0, 0, 0, 0));
    }

    private void initIcon(String fileUrl) {
        dialIcon = new XImage(fileUrl);
        dialIcon.setSize(dialTriggerData.getIconWidth(), dialTriggerData.getIconHeight());
        dialIcon.setAlpha(alpha);
        addChild(dialIcon, new LayoutParam(0, 0, 0.01f, 3));
    }

    @Override
    public void onAnimation(XActor xActor, boolean visible) {

    }

    /**
     * Gaze triggers are not handled here; presses arrive through the key callbacks.
     */
    @Override
    public boolean onGazeTrigger(XActor xActor) {
        return false;
    }

    /**
     * On phones, entering the dial registers it as the scene's current dial. The instanceof test
     * fails only when scene is null, since the field already has that type.
     */
    @Override
    public void onGazeEnter(XActor xActor) {
        if (ProductType.isPhone()) {
            if (scene instanceof CreatorAllBaseScene) {
                scene.setCurDialActor(this);
            }
        }
    }

    /**
     * Leaving the dial clears that registration and sends a synthetic confirm key-up, so a press
     * in progress is finished and snapped rather than left running.
     */
    @Override
    public void onGazeExit(XActor xActor) {
        if (ProductType.isPhone()) {
            if (scene instanceof CreatorAllBaseScene) {
                scene.setCurDialActor(null);
                onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
            }
        }
    }

    /**
     * A confirm key counts only while the gaze is inside the dial and the scene model is not
     * dragging; then the press is marked and the timer started. It returns false in every case, so
     * the key is never consumed here.
     */
    @Override
    public boolean onKeyDown(int i) {
        StringUtil.logIntMessage("onKeyDown = ", i, TAG);
        if (isConfirmKey(i)) {
            if (isGazeInner()) {
                if (scene instanceof CreatorAllBaseScene) {
                    if (scene.getBaseSceneModel() != null && scene.getBaseSceneModel().isDragging()) {
                        return false;
                    }
                }
                hasPressConfirm = true;
                startTimer();
            }
        }
        return false;
    }

    /**
     * Finger callbacks reuse the key path with DPAD_CENTER.
     */
    public void onFingerDown() {
        onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /**
     * A move retries the press until one is accepted, so a finger that slides onto the dial starts
     * turning it.
     */
    public void onFingerMove() {
        if (!hasPressConfirm) {
            onFingerDown();
        }
    }

    /**
     * Release clears the scene's current dial before the synthetic key-up.
     */
    public void onFingerUp() {
        if (scene instanceof CreatorAllBaseScene) {
            scene.setCurDialActor(null);
        }
        onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /**
     * On release of an accepted press, the current angle is snapped to its level, then the press
     * flag, timer and timer flag are reset. During a drag it returns early and leaves the press
     * and timer as they are, so a later key-up can still complete it.
     */
    @Override
    public boolean onKeyUp(int i) {
        StringUtil.logIntMessage("onKeyUp = ", i, TAG);
        if (isConfirmKey(i)) {
            if (hasPressConfirm) {
                if (scene instanceof CreatorAllBaseScene) {
                    if (scene.getBaseSceneModel() != null && scene.getBaseSceneModel().isDragging()) {
                        return false;
                    }
                }
                handleDialTrigger(curAngle);
                hasPressConfirm = false;
                cancel();
                hasStartTimer = false;
            }
        }
        return false;
    }

    private boolean isConfirmKey(int i) {
        return i == KeyEvent.KEYCODE_DPAD_CENTER || i == KeyEvent.KEYCODE_ENTER;
    }

    /**
     * Only a live subscription is unsubscribed and dropped.
     */
    private void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }


    /**
     * 长按后定时根据注视点计算表盘角度并旋转图标
     */
    private void startTimer() {
        if (hasStartTimer) {
            return;
        }
        hasStartTimer = true;
        // The first tick comes after the system long-press timeout and then every 50 ms, delivered
        // on the main thread because each tick changes actors.
        subscription = Observable.interval(ViewConfiguration.getLongPressTimeout(), 50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long time) {
                        // Ticks while the gaze is outside do nothing, but the timer keeps running.
                        if (isGazeInner()) {
                            XVec3 clickPoint = PickupSystem.getInstance().getSelectionPoint();
                            // An all-zero selection point is taken as no hit, and the tick is
                            // skipped.
                            if (clickPoint.m_X == 0) {
                                if (clickPoint.m_Y == 0) {
                                    if (clickPoint.m_Z == 0) {
                                        return;
                                    }
                                }
                            }
                            float[] pos = getCurrentPosition();
                            XVec3 ef = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ());
                            XVec3 eu = new XVec3(spaceRect.getUpX(), spaceRect.getUpY(), spaceRect.getUpZ());
                            // er is up crossed with front, a sideways axis of the dial, used to
                            // tell which side of the up axis the point lies on.
                            XVec3 er = eu.crossProduct(ef);

                            float angle0 = Utils.getAngle(eu, clickPoint, pos);

                            float angle1 = Utils.getAngle(er, clickPoint, pos);
                            // When the point is more than 90 degrees from the sideways axis,
                            // angle0 is mirrored, so 60 becomes 300 and the two halves of the dial
                            // get distinct angles.
                            if (angle1 > 90) {
                                angle0 = 360 - angle0;
                            }

                            XVec3 vec3 = new XVec3(getCurrentPosition()[0], getCurrentPosition()[1], getCurrentPosition()[2]);
                            if (angle0 >= 0 && angle0 <= 360) {
                                curAngle = angle0;
                                if (dialIcon != null) {
                                    // Undo first, then apply: with lastAngle 30 and angle0 75 the
                                    // icon turns +30 and then -75, leaving -75 net. Skipping the
                                    // undo at 0 loses nothing. Ticks only rotate the icon;
                                    // listeners hear nothing until release.
                                    if (lastAngle != 0) {
                                        dialIcon.setRotationBy(vec3, ef, lastAngle);
                                    }
                                    dialIcon.setRotationBy(vec3, ef, -angle0);
                                    lastAngle = angle0;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * @param angle 角度
     */
    private void handleDialTrigger(float angle) {
        // The angle listener gets the raw angle before snapping.
        if (onDialAngleChangeListener != null) {
            onDialAngleChangeListener.onDialAngleChange(angle);
        }

        // Snapping rounds down to the start of a level: with oneDegree 45, an angle of 100 gives
        // 2.22, so level 2 and angle 90. Exactly 360 gives level maxLevel + 1 (8 here) and angle
        // 360.
        float yushu = angle / oneDegree;
        int curInLevel = (int) Math.floor(yushu);
        angle = curInLevel * oneDegree;

        XVec3 ef = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ());
        XVec3 vec3 = new XVec3(getCurrentPosition()[0], getCurrentPosition()[1], getCurrentPosition()[2]);
        if (angle >= 0 && angle <= 360) {
            curAngle = angle;
            if (dialIcon != null) {
                if (lastAngle != 0) {
                    dialIcon.setRotationBy(vec3, ef, lastAngle);
                }
                dialIcon.setRotationBy(vec3, ef, -angle);
                lastAngle = angle;
            }
        }
        // The level listener is called only on a change and only when set, and lastLevel is
        // updated only then. Because lastLevel starts at 0, a first snap to level 0 reports
        // nothing.
        if (curInLevel != lastLevel) {
            LogUtil.d(TAG, "curInLevel = " + curInLevel);
            if (onDialLevelChangeListener != null) {
                lastLevel = curInLevel;
                onDialLevelChangeListener.onDialLevelChange(lastLevel);
            }
        }
    }

    public void setOnDialAngleChangeListener(OnDialAngleChangeListener onDialAngleChangeListener) {
        this.onDialAngleChangeListener = onDialAngleChangeListener;
    }

    public void setOnDialLevelChangeListener(OnDialLevelChangeListener onDialLevelChangeListener) {
        this.onDialLevelChangeListener = onDialLevelChangeListener;
    }

    /**
     * Animates curAngle to the target over 200 ms, rotating the icon each frame with the same
     * undo-then-apply step and skipping frames outside 0 to 360. At the end the final angle is
     * snapped and reported through handleDialTrigger(float), so both listeners can fire.
     */
    public void startAnimation(float angle) {
        ValueAnimator objectAnimator = ValueAnimator.ofFloat(curAngle, angle).setDuration(200);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float a = (float) animation.getAnimatedValue();
                if (a >= 0 && a <= 360) {
                    XVec3 ef = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ());
                    XVec3 vec3 = new XVec3(getCurrentPosition()[0], getCurrentPosition()[1], getCurrentPosition()[2]);

                    curAngle = a;
                    if (dialIcon != null) {
                        if (lastAngle != 0) {
                            dialIcon.setRotationBy(vec3, ef, lastAngle);
                        }
                        dialIcon.setRotationBy(vec3, ef, -a);
                        lastAngle = a;
                    }
                }
            }
        });
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                handleDialTrigger(curAngle);
            }
        });
        objectAnimator.start();

    }

    /**
     * Receives the snapped level index.
     */
    public interface OnDialLevelChangeListener {
        void onDialLevelChange(int level);
    }

    /**
     * Receives the raw, unsnapped angle on release or after an animation.
     */
    public interface OnDialAngleChangeListener {
        void onDialAngleChange(float angle);
    }

    /**
     * Sets the dial directly to a level: level 3 with oneDegree 45 rotates the icon to 135. Unlike
     * the float version, it skips the angle listener and reports the level even when unchanged. A
     * level whose angle falls outside 0 to 360 leaves the icon as is but is still stored and
     * reported.
     */
    public void handleDialTrigger(int level) {
        float angle = level * oneDegree;

        if (angle >= 0 && angle <= 360) {
            XVec3 ef = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ());
            XVec3 vec3 = new XVec3(getCurrentPosition()[0], getCurrentPosition()[1], getCurrentPosition()[2]);

            curAngle = angle;
            if (dialIcon != null) {
                if (lastAngle != 0) {
                    dialIcon.setRotationBy(vec3, ef, lastAngle);
                }
                dialIcon.setRotationBy(vec3, ef, -angle);
                lastAngle = angle;
            }
        }
        if (onDialLevelChangeListener != null) {
            lastLevel = level;
            onDialLevelChangeListener.onDialLevelChange(lastLevel);
        }
    }
}
