/*
 * Shows one 3D model, loaded from the path and options in the launching intent, and lets the user
 * scale, rotate, reset and move it, with a dock bar of buttons that can be collapsed. The model's
 * transform lives in mvpMatrix: each operation multiplies a scale or rotation onto it and hands
 * the result to the actor, while modelMatrix keeps the snapshot that reset copies back. Key events
 * set pressing flags and post mFollowRunnable or mDistanceRunnable on the main handler; update
 * then calls autoRotate, which spins the model or applies the sampled deltas through followRotate,
 * and hideDockBar on every frame. The controller type picks the input path: gaze and 3DOF rotate
 * by pitch/yaw deltas, a right 6DOF hand drags the group and twists it by hand roll, and its D-pad
 * up/down moves the group along its Z axis. onCreate must read the extras before initModelActor
 * uses them.
 */
package com.brisato.creator.scene;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.opengl.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.brisato.creator.data.Vec3;
import com.brisato.creator.model.ControllerHelper;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.MatrixUtils;
import com.brisato.creator.utils.NavCalculateUtils;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.interaction.NVRAction;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import x.core.hardware.NineAxisController;
import x.core.listener.IXModelLoadListener;
import x.core.listener.IXProgressBarListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XModelActor;
import x.core.ui.XPanel;
import x.core.ui.XProgressBar;
import x.core.ui.XSkeletonActor;
import x.core.ui.XStaticModelActor;
import x.core.ui.XUI;
import x.core.util.MatrixUtil;
import x.core.util.PicturesUtil;
import x.core.util.XVec3;

/**
 * 模型详情页
 */
public class ModelPreviewScene extends CreatorBaseScene {
    public static final String TAG = "ModelPreviewScene";
    /**
     * Milliseconds that must pass since lastShowTime, with gaze off the expanded dock bar, before
     * hideDockBar collapses it.
     */
    public static final int HIDE_DELAY_MILLIS = 5000;

    /**
     * Parent panel of the model actor. Its own transform is changed by dragging, by
     * changeParentDistance and by message-driven rotation, apart from the model's mvpMatrix. It
     * stays null when path is empty.
     */
    public XPanel modelGroup;

    public String path;
    /**
     * Replaced by the fitted scale in onLoadCompleted when the loaded model is larger than the
     * edge limit.
     */
    public float modelScale; // 读取模型的初始化缩放比例
    /**
     * When true, the model is read from FileLoader's file starting at byte offset position and
     * running for size bytes, not from the image name derived from path; both values stay 0
     * otherwise.
     */
    public boolean isNpx;
    public long position;
    public long size;
    /**
     * Selects XStaticModelActor when true (the default) and XSkeletonActor when false; isLoop,
     * isReverse and playSpeed are applied only to the skeleton actor.
     */
    public boolean isStaticModel;
    public boolean isLoop;
    public boolean isReverse;
    public float playSpeed;

    /**
     * Holds either actor type; code casts it according to isStaticModel before calling
     * type-specific methods.
     */
    public XModelActor staticModelActor;
    /**
     * Group transform captured right after the group is built; reset writes it back, which undoes
     * drags, distance steps and message-driven rotations.
     */
    public float[] modelGroupMatrix;
    /**
     * Current model transform without the mDistanceSize offset. Rotations change this array in
     * place, while scale and fixScale swap in a new array.
     */
    public float[] mvpMatrix;
    /**
     * Reset snapshot. It is a separate array filled by copyMatrix, so in-place changes to
     * mvpMatrix never reach it.
     */
    public float[] modelMatrix;

    /**
     * Set and cleared by the rotation animator's start and end callbacks; startRotate(String)
     * returns early while it is set.
     */
    public boolean isAnimationStart; //旋转动画是否进行中
    /**
     * Animator for the 45 degree button and D-pad rotations; reset and onDestroy cancel it on the
     * UI thread.
     */
    public ValueAnimator animator;
    /**
     * Angle reached by the previous animation frame, so each frame applies only the difference.
     */
    public float prevRotateAngle;

    /**
     * When true, update turns the model about Y on every frame instead of running followRotate;
     * the first confirm press on the model clears it.
     */
    public boolean isAutoRotation; //模型自动旋转

    /**
     * Transparent strip behind the dock bar, 20 design units taller, that reports gaze events to
     * this scene.
     */
    public XImage areaBar;
    public XPanel dockBar;
    /**
     * Scale indicator whose progress is scaleCount / 17, for example 9 / 17 ≈ 0.53.
     */
    public XProgressBar progressBar;
    /**
     * Toggle that slides the dock bar out or back; its images are swapped when the slide ends.
     */
    public XImageText putAway;
    /**
     * Slides the dock bar along X; it is created anew for each toggle.
     */
    public ValueAnimator putAwayAnimator;
    /**
     * Cleared when an automatic collapse starts, so hideDockBar fires once, and set again only
     * when an expand slide ends.
     */
    public boolean isExitDockBar = true; //控制收起和展开功能
    /**
     * True while gaze is not on the dock bar; only then can the bar hide itself.
     */
    public boolean isExit = true; //是否退出
    /**
     * True when the dock bar is expanded or expanding; flipped at the start of each slide.
     */
    public boolean isOpen = true; //是否是展开状态
    /**
     * Time of the last gaze exit from the dock bar or putAway press; the auto-hide delay is
     * counted from here.
     */
    public long lastShowTime;

    /**
     * Last progress reported by the bar's listener; scaling waits until the bar itself is
     * triggered.
     */
    public float mProgress;

    /**
     * Cumulative user zoom relative to the loaded size, equal to 1.25 raised to (scaleCount - 8)
     * up to rounding.
     */
    public float scaleSize = 1.0f;
    /**
     * Zoom step from 0 to 17; 8 is the neutral step that reset restores.
     */
    public int scaleCount = 8;
    /**
     * Extra Z translation added to the matrix given to the actor after scale and rotate steps.
     */
    public float mDistanceSize = 0;

    /**
     * Multiplier from the design sizes below to layout units; the panel is 540 by 60 design units,
     * so 1080 by 120 here.
     */
    public float controlScale = 2.0f;
    public float panelWidth = 540 * controlScale;
    public float panelHeight = 60 * controlScale;
    /**
     * True when the dock bar is expanded or expanding; the end listener of a slide reads it to
     * pick the putAway images.
     */
    public boolean putAwayFlag = true;

    /**
     * Null means the next sample only sets the baseline; confirm release clears it.
     */
    public float[] mLastAngles; //保存上次点按位置的Pitch和Yaw

    public boolean mPressingConfirm = false;//确定键被按下
    public boolean mHasPressConfirm = false;//确定键是否按下过
    /**
     * Degrees about X and Y that followRotate applies on each frame while confirm is held.
     */
    public float[] mChangeAngles = {0, 0};//手柄角度变化
    public float[] mHandPos;//手柄位置
    public float mMaxEdge = 0;//模型最大边长

    public boolean mDistanceChanging = false;//是否可以改变距离
    public int mDpadKeyPressing = DpadKeyPressing.INVALID; //十字键按下
    public int mDistanceType = DistanceType.NONE;//无状态、向前、向后
    /**
     * Refreshed on each key down and key up and read by followRotate on each frame; -1 until the
     * first key event.
     */
    public int mControllerType = -1;

    /**
     * Group transform captured when a 6DOF drag starts; confirm release writes it back so the
     * group snaps to where it was.
     */
    public float[] mParentMatrix;

    /**
     * Per-step Z offset of ±0.05 that changeParentDistance applies to the group.
     */
    public float mParentDistance = 0;

    /**
     * Which D-pad key is held for 6DOF distance changes; mDistanceRunnable keeps repeating until
     * it is INVALID.
     */
    public static class DpadKeyPressing {
        public static final int INVALID = -1; //无效键
        public static final int UP_PRESSING = 0; //前按键
        public static final int DOWN_PRESSING = 1; //后按键
    }

    /**
     * RUNNING_NEAR is set when a 6DOF drag starts and NONE when the drag or a distance step stops
     * it.
     */
    public static class DistanceType {
        public static final int NONE = 0; //无操作
        public static final int RUNNING_NEAR = 1; //向前走
        public static final int RUNNING_FAR = 2; //向后走
    }

    /**
     * Input source as classified by getControllerType.
     */
    public static class ControllerType {
        public static final int GAZE = 0;
        public static final int HAND_3DOF = 1;
        public static final int HAND_6DOF_LEFT = 2;
        public static final int HAND_6DOF_RIGHT = 3;
    }

    @Override
    public int getControllerType() {
        // No connected device gives GAZE, a connected device in any mode but 6DOF gives HAND_3DOF,
        // and 6DOF picks the left or right hand type. The 6DOF branch also sets mDistanceChanging
        // as a side effect.
        if (getControllerManager().hasDeviceConntected()) {
            if (getControllerManager().getNineAxisController().getControllerMode() == NVRAction.NACTION_CONTROLLER_TYPE.CONTROL_6DOF) {
                mDistanceChanging = true;
                if (is6dofHandLeft()) {
                    return ControllerType.HAND_6DOF_LEFT;
                } else {
                    return ControllerType.HAND_6DOF_RIGHT;
                }
            } else {
                return ControllerType.HAND_3DOF;
            }
        } else {
            return ControllerType.GAZE;
        }
    }

    /**
     * Reads the controller's private primary-hand field through reflection. If that fails for any
     * reason it falls back to the system property, where "1" means left and the default "-1" means
     * right.
     */
    private boolean is6dofHandLeft() {
        try {
            NineAxisController controller = getControllerManager().getNineAxisController();
            Field curPrimaryControllerHandType = controller.getClass().getDeclaredField("curPrimaryControllerHandType");
            curPrimaryControllerHandType.setAccessible(true);
            NVRAction.HAND_MODE handType = (NVRAction.HAND_MODE) curPrimaryControllerHandType.get(controller);
            return handType == NVRAction.HAND_MODE.LEFT;
        } catch (Exception e) {
            Log.w(TAG, "is6dofHandLeft: ", e);
            // Any value other than "1", including a missing property, is treated as the right
            // hand.
            return "1".equals(Utils.getSystemProperty("nxr.ctrl.primaryhand", "-1"));
        }
    }

    /**
     * Running X and Y angles of the message-driven rotation, so each frame rotates the group only
     * by the change.
     */
    public float[] preRotate;//上次旋转的角度

    public ModelPreviewScene() {
        preRotate = new float[2];
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts the auto-hide timer at creation, so the bar collapses 5 seconds after the scene
        // opens if gaze never reaches it.
        lastShowTime = System.currentTimeMillis();

        // Missing extras fall back to scale 1, a static model, no loop, forward play and speed 1.
        // The byte position and size are read only for npx models and stay 0 otherwise.
        Intent intent = getIntent();
        if (intent != null) {
            path = intent.getStringExtra("path");
            modelScale = intent.getFloatExtra("modelScale", 1.0f);
            isNpx = intent.getBooleanExtra("isNpx", false);
            isStaticModel = intent.getBooleanExtra("isStaticModel", true);
            isLoop = intent.getBooleanExtra("isLoop", false);
            isReverse = intent.getBooleanExtra("isReverse", false);
            playSpeed = intent.getFloatExtra("playSpeed", 1.0f);
            if (isNpx) {
                position = intent.getLongExtra("position", 0);
                size = intent.getLongExtra("size", 0);
            }
            Logger.d(TAG, "path = " + path + ", scale = " + modelScale + ", isNpx = " + isNpx +
                ", position = " + position + ", size = " + size);
        }

        // Needs path and the model flags read above; it returns without building anything when
        // path is empty.
        initModelActor();
        initDockBarActor();
    }

    /**
     * Builds the gaze strip, the dock panel with eight icon buttons and the progress bar, and the
     * putAway toggle. Design sizes are multiplied by controlScale and converted through
     * NavCalculateUtils before they are used.
     */
    private void initDockBarActor() {
        areaBar = new XImage("transparent.png");
        areaBar.setName("areaBar");
        areaBar.setSize(NavCalculateUtils.transformSize(panelWidth), NavCalculateUtils.transformSize(panelHeight + 20));
        areaBar.setRenderOrder(10);
        areaBar.setCenterPosition(NavCalculateUtils.transformSize(panelWidth), NavCalculateUtils.transformCenterY(panelHeight, 1125), -7.9f);
        areaBar.setEventListener(this);
        addActor(areaBar);

        // The rounded background is drawn once and cached under the name dockBg; later scenes
        // reuse the texture that already exists.
        String dockBg = "dockBg";
        if (!PicturesUtil.isBitmapTextureCreated(dockBg))
            PicturesUtil.createBitmapTexture(Utils.getRoundBitmap((int) panelWidth, (int) panelHeight, Color.parseColor("#1c1c1c"), (int) (controlScale * 30)), dockBg);
        dockBar = new XPanel();
        dockBar.setBackGround(dockBg);
        dockBar.setName("dockBar");
        dockBar.setRenderOrder(50);
        dockBar.setSize(NavCalculateUtils.transformSize(panelWidth), NavCalculateUtils.transformSize(panelHeight));
        dockBar.setCenterPosition(0, NavCalculateUtils.transformCenterY(panelHeight, 1130), -8.0f);
        dockBar.setEventListener(this);
        dockBar.setAlpha(0.9f);
        addActor(dockBar);

        // Parallel arrays indexed by button: names are what onGazeTrigger dispatches on, and px is
        // each button's left edge in design units. scaleUp spans 20 to 60, the progress bar 70 to
        // 155 and scaleDown 165 to 205.
        String[] names = {"scaleUp", "scaleDown", "rotateUp", "rotateDown", "rotateLeft", "rotateRight", "reset", "back"};
        String[] defaultImgs = {"model/scale_up_default.png", "model/scale_down_default.png",
            "model/rotate_up_default.png", "model/rotate_down_default.png",
            "model/rotate_left_default.png", "model/rotate_right_default.png",
            "model/reset_default.png", "model/back_default.png"};
        String[] focusImgs = {"model/scale_up_focus.png", "model/scale_down_focus.png",
            "model/rotate_up_focus.png", "model/rotate_down_focus.png",
            "model/rotate_left_focus.png", "model/rotate_right_focus.png",
            "model/reset_focus.png", "model/back_focus.png"};
        float[] px = {20, 165, 215, 265, 315, 365, 415, 465};

        float imgSize = 40 * controlScale;
        float putAwayImgWidth = 33 * controlScale;
        float putAwayImgHeight = 82 * controlScale;
        float progressBarWidth = 85 * controlScale;
        float progressBarHeight = 4 * controlScale;
        float progressBarPx = 70 * controlScale;
        for (int i = 0; i < 8; i++) {
            XImageText imageText = new XImageText(focusImgs[i], defaultImgs[i]);
            imageText.setName(names[i]);
            imageText.setSize(NavCalculateUtils.transformSize(imgSize), NavCalculateUtils.transformSize(imgSize));
            imageText.setSizeOfImage(NavCalculateUtils.transformSize(imgSize), NavCalculateUtils.transformSize(imgSize));
            imageText.setEventListener(this);
            // Each button is placed by the centre X computed from its left edge times
            // controlScale, measured within the panel width.
            dockBar.addChild(imageText, new XActorGroup.LayoutParam(
                NavCalculateUtils.transformCenterX(imgSize, px[i] * controlScale, panelWidth), 0, 0, 10));
        }

        // Starts with the put_on images, which match the expanded state.
        putAway = new XImageText("model/put_on_focus.png", "model/put_on_default.png");
        putAway.setName("putAway");
        putAway.setSize(NavCalculateUtils.transformSize(putAwayImgWidth * 1.1f), NavCalculateUtils.transformSize(putAwayImgHeight * 1.1f));
        putAway.setSizeOfImage(NavCalculateUtils.transformSize(putAwayImgWidth), NavCalculateUtils.transformSize(putAwayImgHeight));
        putAway.setEventListener(this);
        putAway.setRenderOrder(200);
        // Centre X is (1080 - 40) / 2 = 520 units before conversion, near the panel's right end. Z
        // -7.8 and render order 200 keep it in front of the bar at -8.0, so it stays reachable
        // after the bar slides away.
        putAway.setCenterPosition(NavCalculateUtils.transformSize((panelWidth - 20 * controlScale) / 2), NavCalculateUtils.transformCenterY(panelHeight, 1130), -7.8f);
        addActor(putAway);

        progressBar = new XProgressBar(0,
            "model/scale_progress_default.png",
            "model/scale_progress_focus.png",
            "model/spot.png");
        progressBar.setSize(NavCalculateUtils.transformSize(progressBarWidth), NavCalculateUtils.transformSize(progressBarHeight));
        progressBar.setName("progressBar");
        progressBar.setBarSizeRatio(NavCalculateUtils.transformSize(70), NavCalculateUtils.transformSize(910));
        // Only stores the value; the scale is applied when the bar receives a gaze trigger.
        progressBar.setProgressBarListener(new IXProgressBarListener() {
            @Override
            public void onProgress(XProgressBar xProgressBar, float progress) {
                mProgress = progress;
                Log.e("classs", mProgress + "");
            }
        });
        progressBar.setEventListener(this);
        dockBar.addChild(progressBar, new XActorGroup.LayoutParam(NavCalculateUtils.transformCenterX(progressBarWidth, progressBarPx, panelWidth), 0, 0, 10));
        // Starts at the middle, matching zoom step 8.
        progressBar.setProcess(0.5f);
    }

    @Override
    public void onDestroy() {
        // Animators are cancelled on the UI thread where they were started. Removing the handler
        // callbacks stops both repeating runnables from rescheduling after the scene is gone.
        super.onDestroy();
        if (animator != null) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    animator.cancel();
                    animator = null;
                }
            });
        }

        if (putAwayAnimator != null) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    putAwayAnimator.cancel();
                    putAwayAnimator = null;
                }
            });
        }

        getMainHandler().removeCallbacks(mFollowRunnable);
        getMainHandler().removeCallbacks(mDistanceRunnable);
    }

    /**
     * Creates the group and the model actor from the intent data, sets the initial transform and
     * snapshot, and registers a load listener that fits and recentres the model once it is loaded.
     */
    private void initModelActor() {
        if (TextUtils.isEmpty(path)) return;
        // Local mode takes the data object from the application and loads from storage; otherwise
        // the actor loads over the network.
        if (Constants.TAG_ISLOCAL) {
            nptData = app.getNptData();
        }
        String imgName = getImagePath(path);

        modelGroup = new XPanel();
        modelGroup.setSize(1.0f, 1.0f);
        // The group sits 3 units ahead on 6DOF products and 18 otherwise.
        modelGroup.setCenterPosition(0, 0, ProductType.isVr6dof() ? -3f : -18f);
        addActor(modelGroup);

        if (isStaticModel) {//静态模型
            staticModelActor = new XStaticModelActor(isNpx ? FileLoader.getInstance().getFileName() : imgName,
                Constants.TAG_ISLOCAL ? XUI.Location.SDCARD : XUI.Location.Net);
            Log.d(TAG, "initModelActor: " + modelScale);
            ((XStaticModelActor) staticModelActor).setEnableAlphaTest(true);

            // For npx static models, offset and size are set after initModelDataOffsetAndSize; the
            // skeleton branch sets them first and calls it afterwards.
            if (isNpx) {
                initModelDataOffsetAndSize(path, (XStaticModelActor) staticModelActor);
                ((XStaticModelActor) staticModelActor).setModelDataOffsetAndSize((int) position, (int) size);
            }
        } else {
            staticModelActor = new XSkeletonActor(isNpx ? FileLoader.getInstance().getFileName() : imgName);
            ((XSkeletonActor) staticModelActor).setEnableLoop(isLoop);
            ((XSkeletonActor) staticModelActor).setPlaySpeed(playSpeed);
            ((XSkeletonActor) staticModelActor).setReversePlay(isReverse);

            if (isNpx) {
                ((XSkeletonActor) staticModelActor).setModelDataSize((int) size);
                ((XSkeletonActor) staticModelActor).setModelDataOffset((int) position);
                initModelDataOffsetAndSize(path, (XSkeletonActor) staticModelActor);
            }
        }

        // The first transform comes from modelScale and the group's centre.
        Vec3 vec3 = new Vec3(modelGroup.getCenterX(), modelGroup.getCenterY(), modelGroup.getCenterZ());
        mvpMatrix = MatrixUtils.getModelMatrix(modelScale, vec3);
        staticModelActor.setXActorTransformMatrix(mvpMatrix);
        // The snapshot is filled by copying values, so the two arrays remain independent.
        modelMatrix = new float[16];
        copyMatrix(modelMatrix, mvpMatrix);
        // Largest allowed edge after fitting, with a smaller limit on 6DOF products where the
        // group is closer.
        final float MAX_MODEL_EDGE = 12f;
        final float MAX_MODEL_EDGE_6DOF = 2f;
        staticModelActor.setModelLoadListener(new IXModelLoadListener() {
            @Override
            public void onStartLoad(XModelActor xModelActor) {
                Logger.d(TAG, "onStartLoad");
            }

            @Override
            public void onLoadCompleted(XModelActor xModelActor) {
                Logger.d(TAG, "onLoadCompleted");
                // The actor stays disabled from build until loading completes, so it cannot be
                // interacted with before then.
                xModelActor.setEnabled(true);

                // The ratio is applied because mvpMatrix already carries modelScale. For example,
                // a 24-unit edge on a non-6DOF product with modelScale 1 gives scale 12 / 24 = 0.5
                // and fixScale 0.5 / 1 = 0.5, after which modelScale becomes 0.5.
                mMaxEdge = ControllerHelper.getMaxEdge(staticModelActor);
                float maxEdge = ProductType.isVr6dof() ? MAX_MODEL_EDGE_6DOF : MAX_MODEL_EDGE;
                if (mMaxEdge > maxEdge) {
                    float scale = maxEdge / mMaxEdge;
                    float fixScale = scale / modelScale;
                    Log.d(TAG, "onLoadCompleted: " + mMaxEdge + " " + fixScale + "  " + scale);
                    fixScale(fixScale);
                    modelScale = scale;
                }

                float[] aabBox = null;
                if (isStaticModel) {//静态模型
                    aabBox = ((XStaticModelActor) staticModelActor).getAABBox();
                } else {//skeleton模型
                    aabBox = ((XSkeletonActor) staticModelActor).getAABBox();
                }

                // The box is used only when it has exactly seven values and the first is positive.
                // Elements 1 to 3 are read as the maximum corner and 4 to 6 as the minimum.
                // Otherwise no recentring happens.
                if (aabBox != null && aabBox.length == 7 && aabBox[0] > 0) {
                    float[] maxEdges = new float[]{aabBox[1], aabBox[2], aabBox[3]};
                    float[] minEdges = new float[]{aabBox[4], aabBox[5], aabBox[6]};
                    LogUtil.d(TAG, "staticModelActor maxEdge = " + Arrays.toString(maxEdges));
                    LogUtil.d(TAG, "staticModelActor minEdge = " + Arrays.toString(minEdges));
                    // The box centre is the midpoint of each axis, scaled by the fitted
                    // modelScale. For example, x from -1 to 3 with scale 0.5 gives cX = 1 × 0.5 =
                    // 0.5 and a shift of -0.5.
                    float cX = (aabBox[1] + aabBox[4]) / 2;
                    float cY = (aabBox[2] + aabBox[5]) / 2;
                    float cZ = (aabBox[3] + aabBox[6]) / 2;
                    cX = modelScale * cX;
                    cY = modelScale * cY;
                    cZ = modelScale * cZ;
                    Vec3 midOriginal = new Vec3(-cX, -cY, -cZ);
                    float[] matrix = new float[16];
                    Matrix.setIdentityM(matrix, 0);
                    Matrix.translateM(matrix, 0, midOriginal.getX(), midOriginal.getY(), midOriginal.getZ());
                    // The translation goes on the left, so it acts in the already scaled space;
                    // that is why the centre was multiplied by modelScale first.
                    Matrix.multiplyMM(mvpMatrix, 0, matrix, 0, mvpMatrix, 0);
                    staticModelActor.setXActorTransformMatrix(mvpMatrix);
                    // modelMatrix is the snapshot that reset copies back into mvpMatrix; it is
                    // first taken when the actor is built and taken again here once recentred.
                    modelMatrix = new float[16];
                    copyMatrix(modelMatrix, mvpMatrix);
                }
            }

            @Override
            public void onLoadFailed(XModelActor xModelActor) {
                // A failure is only logged; the actor stays disabled.
                Logger.d(TAG, "onLoadFailed");
            }
        });

        modelGroup.addChild(staticModelActor);
        staticModelActor.setEnabled(false);
        // Captures the untouched group transform for reset.
        modelGroupMatrix = XUI.getInstance().getXActorTransformMatrix(modelGroup.getJniPointer());
    }

    /**
     * Copies the 16 values of a 4x4 matrix one by one; both arrays must hold at least 16 floats.
     */
    private void copyMatrix(float[] destMatrix, float[] srcMatrix) {
        for (int i = 0; i < 16; i++) {
            destMatrix[i] = srcMatrix[i];
        }
    }

    @Override
    public void onGazeEnter(XActor actor) {
        // Only the dock bar itself counts; while gaze is on it, the bar is not hidden.
        if ("dockBar".equals(actor.getName())) {
            isExit = false;
        }
    }

    @Override
    public void onGazeExit(XActor actor) {
        if ("dockBar".equals(actor.getName())) {
            // Leaving the bar restarts the 5 second hide timer.
            lastShowTime = System.currentTimeMillis();
            isExit = true;
        }
    }

    /**
     * Dispatches on the triggered actor's name. Most actions then call onKeyUp with the centre
     * key, which runs the confirm-release path: it clears mPressingConfirm, removes
     * mFollowRunnable and resets the angle baseline.
     */
    @Override
    public boolean onGazeTrigger(XActor actor) {
        String name = actor.getName();
        if ("scaleUp".equals(name)) {//放大
            scale(true);
            onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
        } else if ("scaleDown".equals(name)) {//缩小
            scale(false);
            onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
        } else if ("back".equals(name)) {//返回
            // Back from the dock finishes the scene only on basic VR products.
            if (ProductType.isBasicVr()) {
                finish();
            }
        } else if (name.startsWith("rotate")) {//旋转
            startRotate(name);
            onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
        } else if ("progressBar".equals(name)) {//缩放
            // Maps progress from 0 to 1 onto steps 0 to 17 by truncation, so 0.6 × 17 = 10.2
            // becomes step 10.
            progressBar.setProcess(mProgress);
            scaleProgress((int) (mProgress * 17));
            onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
        } else if ("reset".equals(name)) {//复位
            // Reset cancels any rotation, copies the snapshot back, returns the zoom to step 8 at
            // scale 1, and writes back the group transform.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (animator != null) {
                        animator.cancel();
                    }
                }
            });
            // The values are copied into mvpMatrix instead of assigning the array, so later
            // in-place rotations of mvpMatrix cannot alter the snapshot.
            copyMatrix(mvpMatrix, modelMatrix);
            progressBar.setProcess(0.5f);
            scaleCount = 8;
            scaleSize = 1.0f;

            modelGroup.setXActorTransformMatrix(modelGroupMatrix);
            staticModelActor.setXActorTransformMatrix(modelMatrix);
            onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
        } else if ("putAway".equals(name)) {
            // Pressing the toggle restarts the hide timer.
            lastShowTime = System.currentTimeMillis();
            putAwayAnimator();
            onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        return super.onGazeTrigger(actor);
    }

    /**
     * Toggles the dock bar on the UI thread. It flips putAwayFlag and isOpen at once and slides
     * the bar's centre X from 0 to one converted panel width when collapsing, or back when
     * expanding, over 500 ms.
     */
    private void putAwayAnimator() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.e("classs", putAwayFlag + "");
                // A running slide is cancelled so two slides do not fight. The new slide starts
                // from its own end value, not from the current position.
                if (putAwayAnimator != null && putAwayAnimator.isRunning()) {
                    putAwayAnimator.cancel();
                }
                if (putAwayFlag) {
                    putAwayFlag = false;
                    isOpen = false;
                    putAwayAnimator = ValueAnimator.ofFloat(0, NavCalculateUtils.transformSize(panelWidth));
                } else {
                    putAwayFlag = true;
                    isOpen = true;
                    putAwayAnimator = ValueAnimator.ofFloat(NavCalculateUtils.transformSize(panelWidth), 0);
                }
                putAwayAnimator.setDuration(500);
                putAwayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedX = (float) animation.getAnimatedValue();
                        // Only X changes; Y and Z repeat the bar's initial placement.
                        dockBar.setCenterPosition(animatedX, NavCalculateUtils.transformCenterY(panelHeight, 1130), -8.0f);
                    }
                });
                putAwayAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The end callback also runs for a cancelled slide, and it reads the flag
                        // already flipped by the newer slide. Only an expand re-enables automatic
                        // hiding.
                        if (putAwayFlag) {
                            isExitDockBar = true;
                            putAway.setImgName("model/put_on_focus.png", "model/put_on_default.png");
                        } else {
                            putAway.setImgName("model/put_away_focus.png", "model/put_away_default.png");
                        }
                    }
                });
                putAwayAnimator.start();
            }
        });
    }

    /**
     * Jumps from the current zoom step to count. It multiplies by 1.25 for each step up or 0.8 for
     * each step down, and because 1.25 × 0.8 = 1 each step maps to the same absolute zoom. From
     * step 8 to 10 the size becomes 1.5625; an equal count gives a ratio of 1.
     */
    private void scaleProgress(int count) {
        float scaleSize = this.scaleSize;
        if (count > scaleCount) {
            for (int i = 0; i < count - scaleCount; i++) {
                scaleSize *= 1.25f;
            }
        } else {
            for (int i = 0; i < scaleCount - count; i++) {
                scaleSize *= 0.8f;
            }
        }
        this.scaleCount = count;

        float[] matrixScale = new float[16];
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrixScale, 0);
        // Only the ratio of new to old zoom is applied, because mvpMatrix already contains the old
        // zoom; 1.5625 / 1.25 = 1.25 for a move from step 9 to 10.
        float scale = scaleSize / this.scaleSize;
        this.scaleSize = scaleSize;
        Matrix.scaleM(matrixScale, 0, scale, scale, scale);
        // Scaling on the left scales about the group origin, where the recentred box centre sits,
        // so the model grows in place.
        Matrix.multiplyMM(matrix, 0, matrixScale, 0, mvpMatrix, 0);
        mvpMatrix = matrix;
        matrix = MatrixUtils.translateBy(matrix, 0, 0, mDistanceSize);
        staticModelActor.setXActorTransformMatrix(matrix);
    }

    /**
     * Moves one zoom step, clamped to 0 through 17. At a bound the ratio is 1 and the matrix is
     * pushed again unchanged.
     */
    private void scale(boolean isUp) {
        float scaleSize = this.scaleSize;
        if (isUp) {
            if (scaleCount < 17) {
                scaleCount++;
                scaleSize *= 1.25f;
            }
        } else {
            if (scaleCount > 0) {
                scaleCount--;
                scaleSize *= 0.8f;
            }
        }
        float[] matrixScale = new float[16];
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrixScale, 0);
        float scale = scaleSize / this.scaleSize;
        this.scaleSize = scaleSize;
        Matrix.scaleM(matrixScale, 0, scale, scale, scale);
        Matrix.multiplyMM(matrix, 0, matrixScale, 0, mvpMatrix, 0);
        mvpMatrix = matrix;
        matrix = MatrixUtils.translateBy(matrix, 0, 0, mDistanceSize);
        staticModelActor.setXActorTransformMatrix(matrix);
        progressBar.setProcess(scaleCount / 17f);
    }

    //rotateLeft, rotateRight, rotateUp, rotateDown
    private void startRotate(String name) {
        // Ignored while a rotation animation is running. Right and down turn +45 degrees, left and
        // up turn -45, over one second.
        if (isAnimationStart) return;
        Logger.d(TAG, "start rotate " + name);

        runOnUIThread(() -> {
            // Resets the delta baseline for the new animation.
            prevRotateAngle = 0;

            // Left and right turn about Y; up and down turn about X.
            final boolean isRotateY = "rotateRight".equals(name) || "rotateLeft".equals(name);
            animator = ValueAnimator.ofFloat(0, ("rotateRight".equals(name) || "rotateDown".equals(name)) ? 45 : -45);
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float curAngle = (float) animation.getAnimatedValue();
                    // The per-frame rotation goes on the left of mvpMatrix, about the group's axes
                    // rather than the model's own, and it is kept in mvpMatrix. Frames at 10 and
                    // then 25 degrees apply 10 and then 15.
                    float[] matrix = mvpMatrix;
                    float[] matrix1 = new float[16];
                    Matrix.setIdentityM(matrix1, 0);
                    if (isRotateY) {
                        Matrix.rotateM(matrix1, 0, curAngle - prevRotateAngle, 0.0f, 1.0f, 0.0f);
                    } else {
                        Matrix.rotateM(matrix1, 0, curAngle - prevRotateAngle, 1.0f, 0.0f, 0.0f);
                    }
                    Matrix.multiplyMM(matrix, 0, matrix1, 0, matrix, 0);
                    matrix = MatrixUtils.translateBy(matrix, 0, 0, mDistanceSize);
                    staticModelActor.setXActorTransformMatrix(matrix);
                    prevRotateAngle = curAngle;
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Set when the animation actually starts on the UI thread, not when
                    // startRotate is called.
                    isAnimationStart = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimationStart = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        });
    }

    /**
     * Consumes back on products that are not basic VR. Confirm is centre, enter, or select from a
     * right 6DOF hand on a 6DOF product; for that hand, centre and enter are swallowed so only
     * select acts.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        Logger.d(TAG, "keyDown=" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK && !ProductType.isBasicVr()) {
            return true;
        }
        mControllerType = getControllerType();
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
            keyCode == KeyEvent.KEYCODE_ENTER ||
            (ProductType.isVr6dof() && mControllerType == ControllerType.HAND_6DOF_RIGHT && keyCode == KeyEvent.KEYCODE_BUTTON_SELECT)) {
            if (ProductType.isVr6dof() && mControllerType == ControllerType.HAND_6DOF_RIGHT && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                return true;
            }
            // Confirm acts only while the model is under gaze or the pointer.
            if (staticModelActor.isGazeInner()) {
                mPressingConfirm = true;
                // The first confirm press on the model turns off auto rotation for good.
                if (!mHasPressConfirm) {
                    isAutoRotation = false;
                    mHasPressConfirm = true;
                }
                // A right 6DOF hand that is not holding a D-pad key starts dragging the group. It
                // zeroes the twist accumulators and saves the group matrix so release can undo
                // both.
                if (mControllerType == ControllerType.HAND_6DOF_RIGHT && mDistanceType == DistanceType.NONE &&
                    mDpadKeyPressing == DpadKeyPressing.INVALID) {
                    mDistanceType = DistanceType.RUNNING_NEAR;
                    if (!modelGroup.isDraggingActor()) {
                        totalRotationAngle = 0;
                        prevEulerAngles = 0;

                        mParentMatrix = XUI.getInstance().getXActorTransformMatrix(modelGroup.getJniPointer());
                        modelGroup.setDragDistanceCustom(1.f);
                        modelGroup.setDragFixCenter(true);
                        modelGroup.startDragActor();
                    }
                }
                // Gaze and 3DOF follow pointer motion through mFollowRunnable; a right 6DOF hand
                // twists the model from followRotate in update instead.
                if (mControllerType != ControllerType.HAND_6DOF_LEFT &&
                    mControllerType != ControllerType.HAND_6DOF_RIGHT) {
                    getMainHandler().post(mFollowRunnable);//处理后续长按旋转
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On basic VR, back falls through to the base scene.
            if (!ProductType.isBasicVr()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // A right 6DOF D-pad press on the model ends any drag without writing back the saved
            // group matrix, then starts stepping the group's distance until the key is released.
            if (mControllerType == ControllerType.HAND_6DOF_RIGHT && staticModelActor.isGazeInner()) {
                //rotate stop
                if (modelGroup.isDraggingActor()) {
                    mPressingConfirm = false;
                    modelGroup.stopDragActor();
                    mDistanceType = DistanceType.NONE;
                }
                mDpadKeyPressing = DpadKeyPressing.DOWN_PRESSING;
                getMainHandler().post(mDistanceRunnable);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Same as the down key but with the other distance direction.
            if (mControllerType == ControllerType.HAND_6DOF_RIGHT && staticModelActor.isGazeInner()) {
                if (modelGroup.isDraggingActor()) {
                    mPressingConfirm = false;
                    modelGroup.stopDragActor();
                    mDistanceType = DistanceType.NONE;
                }
                mDpadKeyPressing = DpadKeyPressing.UP_PRESSING;
                getMainHandler().post(mDistanceRunnable);
            }
        }
        return super.onKeyDown(keyCode);
    }

    /**
     * While confirm is held, it samples pointer angles through judgeRotation. For controllers it
     * reposts itself every 50 ms; for gaze it samples once per post. Removing the callback before
     * reposting keeps at most one pending copy.
     */
    public Runnable mFollowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPressingConfirm) {
                int controllerType = getControllerType();
                if (controllerType == ControllerType.GAZE) {
                    judgeRotation(controllerType);
                } else {
                    judgeRotation(controllerType);
                    getMainHandler().removeCallbacks(mFollowRunnable);
                    getMainHandler().postDelayed(mFollowRunnable, 50);   //50毫秒之后重新放入任务队列，相当于间隔50执行
                }
            }
        }
    };

    /**
     * Moves the group one 0.05 step every 50 ms while a D-pad key is held. Key up sets the state
     * to INVALID, so the next run stops without reposting.
     */
    public Runnable mDistanceRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDpadKeyPressing == DpadKeyPressing.DOWN_PRESSING) {
                changeParentDistance(false);
                getMainHandler().postDelayed(mDistanceRunnable, 50);   //50毫秒之后重新放入任务队列，相当于间隔50执行
            } else if (mDpadKeyPressing == DpadKeyPressing.UP_PRESSING) {
                changeParentDistance(true);
                getMainHandler().postDelayed(mDistanceRunnable, 50);   //50毫秒之后重新放入任务队列，相当于间隔50执行
            }
        }
    };

    /**
     * Measures the straight-line distance from the hand to the group. A closer step of -0.05 is
     * allowed only up to 10 units, and a farther step of +0.05 only from 1 unit. For example, a
     * hand at the origin and a group at (0, 0, -3) give 3, so both directions are allowed.
     */
    private void changeParentDistance(boolean isClose) {
        mHandPos = getHandlePosition(1);
        final float[] curPos = modelGroup.getCurrentPosition();

        double distance = Math.sqrt(Math.pow(mHandPos[0] - curPos[0], 2) +
            Math.pow(mHandPos[1] - curPos[1], 2) +
            Math.pow(mHandPos[2] - curPos[2], 2));

        if (isClose) {
            if (distance > 10) {
                Log.w(TAG, "changeDistance: over size" + mDistanceSize);
                return;
            } else {
                mParentDistance = -0.05f;
            }
        } else {
            if (distance < 1) {
                Log.w(TAG, "changeDistance: too small size" + mDistanceSize);
                return;
            } else {
                mParentDistance = 0.05f;
            }
        }
        float[] changeMatrix = new float[16];
        Matrix.setIdentityM(changeMatrix, 0);
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(changeMatrix, 0, 0, 0, mParentDistance);
        // The step goes on the right, so it moves the group along its own local Z axis.
        Matrix.multiplyMM(matrix, 0, XUI.getInstance().getXActorTransformMatrix(modelGroup.getJniPointer()), 0, changeMatrix, 0);
        modelGroup.setXActorTransformMatrix(
            matrix
        );
    }

    /**
     * Animates the actor's translation from the given base matrix over 500 ms. The base is reused
     * on every frame so offsets do not add up. When not moving near, the end resets the distance
     * state and shows mvpMatrix again.
     */
    private void changeDistanceAnimation(float distanceX, float distanceY, float distanceZ, float[] matrix, boolean near, float y2) {
        Log.d(TAG, "changeDistanceAnimation: x=" + distanceX + "  y=" + distanceY + " z=" + distanceZ);
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat("tranX", 0, distanceX),
            PropertyValuesHolder.ofFloat("tranY", 0, distanceY),
            PropertyValuesHolder.ofFloat("tranZ", 0, distanceZ)
        ).setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float tranX = (float) animation.getAnimatedValue("tranX");
                float tranY = (float) animation.getAnimatedValue("tranY");
                float tranZ = (float) animation.getAnimatedValue("tranZ");
                Log.d(TAG, "onAnimationUpdate: x=" + tranX + "  y=" + tranY + "  z=" + tranZ);
                staticModelActor.setXActorTransformMatrix(
                    MatrixUtils.translateBy(matrix, tranX, tranY, tranZ)
                );
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!near) {
                    mDistanceType = DistanceType.NONE;
                    staticModelActor.setXActorTransformMatrix(mvpMatrix);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Hand roll in degrees from the previous 6DOF frame, and the sum of twist applied since the
     * drag began; confirm release rotates back by that sum.
     */
    public float prevEulerAngles = 0.0f;
    public float totalRotationAngle = 0.0f;

    /**
     * Reads a column-major 4x4 rotation and gives the negated X, Y and Z Euler angles in degrees.
     * When cos x is below 0.01, near ±90 degrees of pitch, y is fixed at 0 and z is taken from
     * rot[0] and rot[1]. The identity matrix gives 0, 0, 0.
     */
    public static void getEulerAngles(float[] rot, float[] results) {
        float x = (float) Math.asin(rot[6]);
        float y, z;
        if (Math.sqrt(1.0f - rot[6] * rot[6]) >= 0.01f) {
            y = (float) Math.atan2(-rot[2], rot[10]);
            z = (float) Math.atan2(-rot[4], rot[5]);
        } else {
            y = 0.0f;
            z = (float) Math.atan2(rot[1], rot[0]);
        }
        results[0] = (float) (-x / Math.PI * 180);
        results[1] = (float) (-y / Math.PI * 180);
        results[2] = (float) (-z / Math.PI * 180);
    }

    /**
     * Converts the hand's quaternion to a matrix, takes its Z angle, and rotates the model about Z
     * by the change since the last frame. For example, a roll going from 10 to 14 applies -4 and
     * adds -4 to the total.
     */
    private void hand6dofRotate() {
        final float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        final float[] curRotationQuat = getHandleQuat(1);

        final float[] handleMatrix = MatrixUtil.quatArrayToMatrix(curRotationQuat[0], curRotationQuat[1], curRotationQuat[2], curRotationQuat[3]);
        float[] eulerAngles = new float[3];

        getEulerAngles(handleMatrix, eulerAngles);

        Matrix.rotateM(matrix, 0, -eulerAngles[2] + prevEulerAngles, 0, 0, 1);

        totalRotationAngle = -eulerAngles[2] + prevEulerAngles + totalRotationAngle;

        prevEulerAngles = eulerAngles[2];

        Matrix.multiplyMM(mvpMatrix, 0, matrix, 0, mvpMatrix, 0);
        staticModelActor.setXActorTransformMatrix(mvpMatrix);
    }

    /**
     * Gaze uses the head's pitch and yaw; controllers use the hand's pitch and yaw. Pitch change
     * is negated for gaze, and for controllers both changes are flipped. With a previous pitch of
     * 10 and a new one of 12, gaze gives -2 and a controller gives +2. The first sample after
     * release only records the baseline.
     */
    private void judgeRotation(int controllerType) {
        float[] angles;
        if (controllerType == ControllerType.GAZE) {
            angles = XUI.getInstance().getGazePitchYaw();
        } else {
            angles = new float[3];
            getHandlePitchYaw(angles, getControllerManager().getHandPos().ordinal());
        }

        if (mLastAngles != null) {
            mChangeAngles[0] = -(angles[0] - mLastAngles[0]);
            mChangeAngles[1] = (angles[1] - mLastAngles[1]);

            if (controllerType != ControllerType.GAZE) {
                mChangeAngles[0] = -mChangeAngles[0];
                mChangeAngles[1] = -mChangeAngles[1];
            }
        }
        mLastAngles = angles;
    }

    /**
     * Runs on every frame once auto rotation is off. A right 6DOF hand twists, a left 6DOF hand
     * does nothing here, and gaze and 3DOF apply the last sampled deltas, so between samples the
     * model keeps turning at the last measured rate.
     */
    private void followRotate() {
        if (mPressingConfirm) {
            if (mControllerType == ControllerType.HAND_6DOF_RIGHT) {
                hand6dofRotate();
                return;
            } else if (mControllerType == ControllerType.HAND_6DOF_LEFT) {
                return;
            }

            Log.d(TAG, "followRotate: ");
            float[] matrix = mvpMatrix;
            float[] matrixRotate = new float[16];
            Matrix.setIdentityM(matrixRotate, 0);
            Matrix.rotateM(matrixRotate, 0, mChangeAngles[0], 1f, 0.0f, 0.0f);
            // rotateM multiplies on the right, so the combined matrix is the X rotation times the
            // Y rotation.
            Matrix.rotateM(matrixRotate, 0, mChangeAngles[1], 0.0f, 1f, 0.0f);
            Matrix.multiplyMM(matrix, 0, matrixRotate, 0, matrix, 0);

            Log.d(TAG, "followRotate: " + mDistanceSize);
            staticModelActor.setXActorTransformMatrix(MatrixUtils.translateBy(matrix, 0, 0, mDistanceSize));
            mvpMatrix = matrix;
        } else {
            // When confirm is released, the deltas are zeroed so the next press starts still.
            mChangeAngles[0] = 0;
            mChangeAngles[1] = 0;
        }
    }

    /**
     * Puts one uniform scale on the left of mvpMatrix, about the group origin, and shows it.
     */
    private void fixScale(float fixScale) {
        float[] matrixScale = new float[16];
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrixScale, 0);
        Matrix.scaleM(matrixScale, 0, fixScale, fixScale, fixScale);
        Matrix.multiplyMM(matrix, 0, matrixScale, 0, mvpMatrix, 0);
        mvpMatrix = matrix;
        staticModelActor.setXActorTransformMatrix(mvpMatrix);
    }

    /**
     * Turns the model -0.5 degrees about Y on each call, so the speed follows the frame rate;
     * otherwise it hands over to followRotate.
     */
    private void autoRotate() {
        if (isAutoRotation) {
            float[] matrix = mvpMatrix;
            float[] matrix1 = new float[16];
            Matrix.setIdentityM(matrix1, 0);
            Matrix.rotateM(matrix1, 0, -0.5f, 0.0f, 1.0f, 0.0f);
            Matrix.multiplyMM(matrix, 0, matrix1, 0, matrix, 0);
            staticModelActor.setXActorTransformMatrix(matrix);
        } else {
            followRotate();
        }
    }

    /**
     * Collapses the bar only when auto-hide is armed, gaze is off the bar, the bar is open and 5
     * seconds have passed. Disarming here keeps it from firing again on the next frames.
     */
    private void hideDockBar() {
        if (isExitDockBar && isExit && isOpen && System.currentTimeMillis() - lastShowTime >= HIDE_DELAY_MILLIS) {
            isExitDockBar = false;
            putAwayAnimator();
        }
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        // Does nothing more once the scene is no longer running.
        if (!isRunning()) return;
        autoRotate();
        hideDockBar();
    }

    /**
     * Releases confirm and handles D-pad taps; for a right 6DOF hand, centre and enter are
     * swallowed just as on key down.
     */
    @Override
    public boolean onKeyUp(int keyCode) {
        Logger.d(TAG, "keyUp=" + keyCode);
        mControllerType = getControllerType();
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
            keyCode == KeyEvent.KEYCODE_ENTER ||
            (ProductType.isVr6dof() && mControllerType == ControllerType.HAND_6DOF_RIGHT && keyCode == KeyEvent.KEYCODE_BUTTON_SELECT)) {
            if (ProductType.isVr6dof() && mControllerType == ControllerType.HAND_6DOF_RIGHT && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                return true;
            }
            mPressingConfirm = false;
            getMainHandler().removeCallbacks(mFollowRunnable);
            // Clearing the baseline through the main handler orders it after any follow sample
            // already queued there.
            getMainHandler().post(() -> mLastAngles = null);
            // Releasing a right 6DOF drag without a held D-pad key rotates back by the accumulated
            // twist and writes back the group matrix. For example, 30 degrees of twist is undone
            // by -30.
            if (mControllerType == ControllerType.HAND_6DOF_RIGHT) {
                if (modelGroup.isDraggingActor()) {
                    modelGroup.stopDragActor();
                    mDistanceType = DistanceType.NONE;

                    //还原拖动时的旋转
                    if (mDpadKeyPressing == DpadKeyPressing.INVALID) {
                        final float[] matrix = new float[16];
                        Matrix.setIdentityM(matrix, 0);
                        Matrix.setIdentityM(matrix, 0);
                        Matrix.rotateM(matrix, 0, -totalRotationAngle, 0, 0, 1);
                        Matrix.multiplyMM(mvpMatrix, 0, matrix, 0, mvpMatrix, 0);
                        staticModelActor.setXActorTransformMatrix(mvpMatrix);
                        totalRotationAngle = 0;
                        prevEulerAngles = 0;

                        modelGroup.setXActorTransformMatrix(mParentMatrix);
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            mDpadKeyPressing = DpadKeyPressing.INVALID;
            if (mPressingConfirm) {
                if (mControllerType == ControllerType.HAND_3DOF) {
                    scale(true);
                }
            } else if (staticModelActor.isGazeInner() &&
                (mControllerType == ControllerType.HAND_3DOF ||
                    mControllerType == ControllerType.HAND_6DOF_LEFT)) {
                startRotate("rotateUp");
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Mirrors the up key with zoom out and rotate down.
            mDpadKeyPressing = DpadKeyPressing.INVALID;
            if (mPressingConfirm) {
                if (mControllerType == ControllerType.HAND_3DOF) {
                    scale(false);
                }
            } else if (staticModelActor.isGazeInner() &&
                (mControllerType == ControllerType.HAND_3DOF ||
                    mControllerType == ControllerType.HAND_6DOF_LEFT)) {
                startRotate("rotateDown");
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left and right keys only rotate, and only for a 3DOF or left 6DOF hand on the model.
            if (staticModelActor.isGazeInner() &&
                (mControllerType == ControllerType.HAND_3DOF ||
                    mControllerType == ControllerType.HAND_6DOF_LEFT)) {
                startRotate("rotateLeft");
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (staticModelActor.isGazeInner() &&
                (mControllerType == ControllerType.HAND_3DOF ||
                    mControllerType == ControllerType.HAND_6DOF_LEFT)) {
                startRotate("rotateRight");
            }
        } else {
            // Unhandled keys go to the base scene; all handled ones return true.
            return super.onKeyUp(keyCode);
        }
        return true;
    }

    @Override
    public void onGetGlobalMessage(int msgType, Bundle bundle) {
        // Handles only message type 102 with a bundle. The msg string is JSON with msgType and a
        // data object; optInt gives 0 when type is absent, and parse errors are only printed.
        if (msgType == 102 && bundle != null) {
            String data = bundle.getString("msg");
            Log.d(TAG, "onGetGlobalMessage: " + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                int type = jsonObject.getInt("msgType");
                JSONObject dataJson = jsonObject.getJSONObject("data");
                int changeType = dataJson.optInt("type");
                if (type == 19) {
                    if (changeType == 1) {
                        // msgType 19 with data type 1 rotates the group by the negated rotateX and
                        // rotateY in degrees.
                        startRotate(-(float) dataJson.getDouble("rotateX"), -(float) dataJson.getDouble("rotateY"));
                    }
                } else if (type == 3) {
                    // msgType 3 with data type 4 closes the scene.
                    if (changeType == 4) {
                        Log.d(TAG, "finish");
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Animates the group, not the model matrix, over 400 ms about its own centre: first about X,
     * then about Y, each by the change since the last frame. Reset undoes this through
     * modelGroupMatrix. For a rotateX of 30, frames at 12 and then 30 apply 12 and then 18.
     */
    private void startRotate(float curAngleX, float curAngleY) {
        // Zeroes the shared baseline so each message starts its delta from 0.
        preRotate[0] = 0;
        preRotate[1] = 0;
        float prevX = 0;
        float prevY = 0;
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat("rotateX", prevX, curAngleX),
            PropertyValuesHolder.ofFloat("rotateY", prevY, curAngleY))
            .setDuration(400);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rotateX = (float) animation.getAnimatedValue("rotateX");
                float rotateY = (float) animation.getAnimatedValue("rotateY");

                modelGroup.setRotationBy(new XVec3(
                        modelGroup.getCenterX(),
                        modelGroup.getCenterY(),
                        modelGroup.getCenterZ()),
                    new XVec3(1, 0, 0), rotateX - preRotate[0]);
                preRotate[0] = rotateX;

                modelGroup.setRotationBy(new XVec3(
                        modelGroup.getCenterX(),
                        modelGroup.getCenterY(),
                        modelGroup.getCenterZ()),
                    new XVec3(0, 1, 0), rotateY - preRotate[1]);
                preRotate[1] = rotateY;
            }
        });
        valueAnimator.start();
    }

}
