package com.brisato.creator.scene;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.AnimationData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.ModelData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.SelectorAudioData;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.Vec2;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.manager.AnimationManager;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.data.manager.NptManager;
import com.brisato.creator.listener.RingActorListener;
import com.brisato.creator.model.AllBaseSceneModel;
import com.brisato.creator.model.TriggerTaskManager;
import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.subtitle.SubtitleManager;
import com.brisato.creator.utils.AudioPlayer;
import com.brisato.creator.utils.BackgroundAudioPlayer;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.GazeEventHelper;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.SceneEffectController;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.utils.VideoPlayer;
import com.brisato.creator.view.DialActor;
import com.brisato.creator.view.NavigationView;
import com.brisato.creator.view.SceneListPanel;
import com.brisato.creator.view.SliderActor;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.sysrender.WindowInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import rx.Subscription;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XPanel;
import x.core.ui.XSpaceRect;
import x.core.ui.animation.XFrameImageAnimation;
import x.core.ui.animation.XRotateAnimation;
import x.core.ui.surface.XSurfaceArea;
import x.core.ui.surface.XSurfaceConfig;
import x.core.ui.view.XAndroidUI;
import x.core.util.PicturesUtil;
import x.core.util.XVec3;

public class CreatorAllBaseScene extends RenderBaseScene implements NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {


    public static final int TOUCH_MOVE_MIN_PIXEL = 2;
    public static final int TOUCH_MOVE_ALLOW_PIXEL = 2;

    public boolean needDividedBy1000;

    public NptData nptData;
    public RetrofitHelper retrofitHelper;

    public float radius = 18f;
    public int sceneId = -1;
    public float actorFactor = 1.0f; // 热点缩放因子

    public boolean isGlobalHotPotLoaded; // 是否已加载全局热点框
    public boolean forceSwitch;


    public XActor tempXActor = null;
    public float[] tempMvpMatrix = null;

    public AnimationManager animationManager;
    public List<ModelData> modelList = new ArrayList<>();

    public Map<String, Boolean> audioStateMap = new HashMap<>();
    public Map<String, XRotateAnimation> audioAnimationMap = new HashMap<>();

    public Map<String, Float> imageRatioMap = new HashMap<>();

    public XActorGroup scale6DofGroup;

    public Map<String, XActorGroup> videoActors = new HashMap<>();

    public List<SceneData> sceneList = new ArrayList<>();
    public boolean needStop;

    public static final int DISPLAY_ALIGN_BELOW = 0;
    public static final int DISPLAY_ALIGN_CENTER = 1;
    public static final int DISPLAY_LAYER = 2;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    /**
     * These flags are distinct bits (1, 2, 4, 8), so several can be combined with bitwise OR and
     * tested with AND.
     */
    public static final int FLAG_PICTURE = 1;
    public static final int FLAG_VIDEO = 2;
    public static final int FLAG_PICTURE_2D = 4;
    public static final int FLAG_VIDEO_2D = 8;

    /**
     * This has the same value as TYPE_VIDEO, so the two cannot be told apart by value.
     */
    public static final int TYPE_VIDEO_VR = 2;


    public SparseArray<XActor> actorSparseArray = new SparseArray<>();
    public SparseArray<XActor> selectorVideoSparseArray = new SparseArray<>();
    public SparseArray<XActor> selectorImageListSparseArray = new SparseArray<>();


    public boolean mSelectorAudioUsing = false;

    public boolean mHeadGroupPaused = false;


    public HotPotData.HotspotTriggerEffect hotspotTriggerEffect;


    public boolean mPressingConfirm = false;


    public float[] mChangeAngles = {0, 0};
    public static final String TAG = "CreatorAllBaseScene";


    public class HideBtnRunnable implements Runnable {
        public XImageText scaleUp;
        public XImageText scaleDown;

        public HideBtnRunnable(XImageText scaleUp, XImageText scaleDown) {
            this.scaleUp = scaleUp;
            this.scaleDown = scaleDown;
        }

        @Override
        public void run() {
            // This only disables the buttons and never re-enables them. Both buttons must be
            // non-null when the runnable runs.
            if (scaleUp.isEnabled()) {
                scaleUp.setEnabled(false);
            }
            if (scaleDown.isEnabled()) {
                scaleDown.setEnabled(false);
            }
        }
    }

    public boolean isShowCenter;


    public XActor globalSelector;
    public int lastSelectorId;
    public boolean hasClicked;
    public boolean isNeedResetViewAngle;

    public boolean selectorVideoPauseOther;
    public boolean isOnKeyDownConsume;
    public VideoPlayer videoPlayer;


    public XImage mask;
    public VideoPlayer selectorVideoPlayer;

    public float changeXAll;
    public float changeYAll;

    public SliderActor curSliderActor;
    public DialActor curDialActor;
    public AudioPlayer audioPlayer;
    public boolean isDialogFocused;
    public XAndroidUI moveXAndroidView;

    public SubtitleManager subtitleManager;

    public XPanel playControllerPanel;
    public boolean isVideoPaused;

    public int renderMode;

    public AllBaseSceneModel mAllBaseSceneModel;
    public NptManager nptManager;


    public float[] mLastAngles;

    public NavigationView mNavigationView;

    public List<Integer> selectorSwitchIdList = new ArrayList<>();

    public SceneEffectController mSceneEffectController;
    public BackgroundAudioPlayer backgroundAudioPlayer;


    public int renderOrderOffset;

    public HotPotDataManager hotPotDataManager;


    public float northViewAngle;
    public float majorViewAngle;
    public float majorViewAngleY;

    public XPanel photoGroup;

    public Map<String, List<XImage>> actorImageMap = new HashMap<>();


    public static final float CENTER_Z_2D = -1.0f;


    public List<VideoPlayer> componentVideoPlayerList = new ArrayList<>();
    public ConcurrentHashMap<XActor, VideoPlayer> componentVideoPlayerMap = new ConcurrentHashMap<>();

    public XActorGroup navigationGroup;
    public HotPotData.Navigation navigation;


    public boolean isSelectorAudioOrVideo;


    public HotPotData.SceneSwitchEffectType sceneSwitchEffectType = HotPotData.SceneSwitchEffectType.NoBlend;

    public Map<String, List<XImage>> actorImageTextMap = new HashMap<>();

    public SparseArray<XActor> sandTableActorArray = new SparseArray<>();

    public int selectorMaxLayer = 0;

    public CreatorGlobalApplication app;


    public boolean isLiveScene;
    public boolean isPrepared;
    public boolean isPauseMediaByHotspot;

    public boolean isSceneShow = true;


    public static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    public HideBtnRunnable hideBtnRunnable;

    public SparseBooleanArray selectorStateArray = new SparseBooleanArray();

    public Handler handler;

    public boolean isPauseMediaBySelector;

    public long clickTime;
    public AudioPlayer componentAudioPlayer;
    public XActorGroup curPlayAudioHotGroup;
    public String currentAudioSource;
    public String currentVideoSource;
    public boolean enableGlobalComponent;
    public boolean enableSceneList;
    public XImageText imgLabel;
    public boolean isSandTableMode;
    public boolean isTipVisible;
    public long lastRefreshVisionTime;
    public XImage panel_loadTip_img;
    public XLabel panel_loadTip_netSpeed_tip;
    public XImageText previousScaleDown;
    public XImageText previousScaleUp;
    public SceneListPanel sceneListPanel;
    public XActorGroup selectorVideoGroup;
    public long showTipTime;
    public Subscription subscription;
    public int type;

    /**
     * These lists can be changed while being iterated. An iterator sees the snapshot taken when it
     * was created.
     */
    public List<XActor> hotPotActors = new CopyOnWriteArrayList<>();
    public List<NpvHotPotData> hotPotDataList = new CopyOnWriteArrayList<>();
    public Map<String, Boolean> videoStateMap = new HashMap<>();
    public List<Integer> actorIds = new ArrayList<>();
    public List<Integer> componentList = new ArrayList<>();
    public int curPlayVideoId = -1;
    public int curPlayAudioId = -1;
    public boolean isPauseVideo = false;
    public SparseArray<TriggerData.TargetData> targetDataArray = new SparseArray<>();
    public List<TriggerData> triggerDataList = new ArrayList<>();
    public boolean mHasSelectorAudio = false;
    public List<RingActorListener> ringActorListeners = new ArrayList<>();
    public SparseArray<XFrameImageAnimation> audioFrameAnimations = new SparseArray<>();
    public HashMap<Integer, XImage> audioImages = new HashMap<>();
    public List<SelectorAudioData> selectorAudioDataList = new ArrayList<>();
    /**
     * A plain LinkedList with no locking, so it should be touched from one thread only.
     */
    public LinkedList<Runnable> mQueue = new LinkedList<>();
    public SparseArray<LinkedList<Runnable>> queueArray = new SparseArray<>();
    public Integer modelHashCode = null;
    public List<XActor> layerActorList = new ArrayList<>();
    public SparseArray<Vec3> componentPositionArray = new SparseArray<>();
    public SparseArray<float[]> matrixArray = new SparseArray<>();

    // 每 2 秒截屏一次，直到被移除
    public Runnable screenShotRunnable = new Runnable() {
        @Override
        public void run() {
            CreatorAllBaseScene.this.startScreenShot();
            CreatorAllBaseScene scene = CreatorAllBaseScene.this;
            scene.handler.postDelayed(scene.screenShotRunnable, 2000L);
        }
    };

    // 按住确认键时跟随旋转；非 0 类型的手柄每 50ms 重复一次
    public Runnable mFollowRunnable = new Runnable() {
        @Override
        public void run() {
            CreatorAllBaseScene scene = CreatorAllBaseScene.this;
            if (scene.mPressingConfirm) {
                int controllerType = scene.getControllerType();
                if (controllerType == 0) {
                    CreatorAllBaseScene.this.judgeRotation(controllerType);
                } else {
                    CreatorAllBaseScene.this.judgeRotation(controllerType);
                    // The pending callback is removed before reposting, so repeated triggers keep
                    // a single 50 ms chain instead of stacking several.
                    CreatorAllBaseScene.this.getMainHandler().removeCallbacks(CreatorAllBaseScene.this.mFollowRunnable);
                    CreatorAllBaseScene.this.getMainHandler().postDelayed(CreatorAllBaseScene.this.mFollowRunnable, 50L);
                }
            }
        }
    };


    public SparseIntArray zIndexArray = new SparseIntArray();

    /**
     * volatile covers only the map reference. Changes to a map's contents are not made visible
     * across threads by it.
     */
    public volatile HashMap<String, XAndroidUI> xAndroidViewHotspotHashMap = new HashMap<>();
    public volatile HashMap<String, XAndroidUI> xAndroidViewSelectorHashMap = new HashMap<>();
    public volatile HashMap<String, XAndroidUI> xAndroidViewLiveHashMap = new HashMap<>();


    private void buildTriggerEffect(HotPotData.Trigger trigger, XActorGroup group) {
        if (trigger == null) {
            return;
        }
        HotPotData.HotPot.Builder hotPotBuilder = HotPotData.HotPot.newBuilder();
        hotPotBuilder.setMHotPotID(trigger.getId());
        // Only icon triggers produce an effect. Any other trigger builds nothing.
        if (trigger.hasIconTrigger()) {
            HotPotData.IconTrigger iconTrigger = trigger.getIconTrigger();
            // The trigger effect is overridden only when one is set and differs from the default
            // instance. Otherwise the hotspot keeps the global effect.
            if (iconTrigger.hasTriggerEffect()
                    && iconTrigger.getTriggerEffect() != HotPotData.HotspotTriggerEffect.getDefaultInstance()) {
                hotPotBuilder.setIsSetGlobalTrigger(false);
                hotPotBuilder.setMHotspotTriggerEffect(iconTrigger.getTriggerEffect());
            }
            HotPotData.Vec2 iconSize = iconTrigger.getSize();
            HotspotBean hotspotBean = new HotspotBean();
            // The icon size is divided by 50 and then multiplied by the hotspot scale factor. A
            // size of 100 with a factor of 1.0 gives 2.0.
            hotspotBean.hotPotWidth = iconSize.getMX() / 50f * actorFactor;
            hotspotBean.hotPotHeight = iconSize.getMY() / 50f * actorFactor;
            setGlobalTrigger(hotPotBuilder.build(), group, hotspotBean);
        }
    }


    private void clearTimer() {
        // The field is cleared only for a live subscription. One that is already unsubscribed
        // stays referenced.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }


    private void createDefaultComponentImage(int position, float w, float h, float x, float y, float alpha, HotPotData.HotPot hotPot, int hotContentType, int selectorLayerOffset, int childLayerOffset, float angle, XPanel selectorGroup, SelectorActorListener selectorActorListener) {
        // The grey texture is built once under a shared name and then reused by every default
        // component image.
        if (!PicturesUtil.isBitmapTextureCreated("imageComponentTexture")) {
            Bitmap selectorContentBm = Utils.generateBitmapNoEdge(10, 10, Color.parseColor("#a0a0a0"));
            PicturesUtil.createBitmapTexture(selectorContentBm, "imageComponentTexture");
        }
        XImage image = new XImage("imageComponentTexture");
        image.setSize(w, h);
        image.setName("component" + position);
        image.setAlpha(alpha);
        image.setEventListener(selectorActorListener);
        setSyncVrUnSelection(image);
        // The gaze animation and sand-table registration happen only for a real hotspot or a
        // non-zero content type. A plain placeholder gets neither.
        if (hotPot != null || hotContentType != 0) {
            GazeEventHelper.setTranslateAnimation(image, 0.4f);
            setActorSandSparseArray(hotPot, image, selectorLayerOffset, position);
        }
        // The offset of 8 places the image above the other children at the same child layer.
        selectorGroup.addChild(image, new XActorGroup.LayoutParam(x, y, 0, childLayerOffset + 8));
        setSelectorComponentRotation(selectorGroup, image, angle, selectorLayerOffset);
    }


    private float[] getCenterPosition(HotPotData.Vec2 axisVec2, HotPotData.HotspotInfo hotspotInfo, float viewWidth, float viewHeight) {
        float[] position = new float[3];

        // The stored yaw is shifted by 90 degrees to match the sphere mapping. When the view angle
        // is reset, a further 180 degrees turns the point to the opposite side. For example, an x
        // of 30 becomes 120, or 300 after a reset.
        float yaw = axisVec2.getMX() + 90f;
        if (isNeedResetViewAngle) {
            yaw += 180f;
        }
        float x;
        float y;
        float z;
        if (renderMode != 0) {
            Vec3 hotspotPosition = Utils.getSpherePoint(yaw, axisVec2.getMY(), getRadius(hotspotInfo));


            x = hotspotPosition.getX();
            y = hotspotPosition.getY();
            z = hotspotPosition.getZ();
        } else {
            Vec2 screenVec2;
            if (ProductType.isVr()) {
                screenVec2 = Utils.getScreenCoord(axisVec2);
            } else {
                screenVec2 = Utils.getScreenCoord(axisVec2, Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
            }

            // The view width cancels out, so x is simply the screen x minus half of VIDEO_WIDTH.
            // With a width of 1000, a screen x of 700 gives 200, and a screen x of 0 gives -500.
            float offsetX = -(Constants.VIDEO_WIDTH - viewWidth) / 2f;
            float topX = screenVec2.getX();
            x = offsetX + topX - viewWidth / 2f;


            // Likewise y reduces to half of VIDEO_HEIGHT minus the screen y, which flips the axis
            // so that up is positive. With a height of 600, a screen y of 100 gives 200.
            float offsetY = (Constants.VIDEO_HEIGHT - viewHeight) / 2f;
            y = (offsetY - screenVec2.getY()) + viewHeight / 2f;
            z = 0;
        }
        position[0] = x;
        position[1] = y;
        position[2] = z;
        return position;
    }


    private float getItemScale(HotPotData.Component component) {
        // The item scale applies only when the version name is below 6.0.0 and the version code is
        // at least 590. Otherwise components keep a scale of 1.
        return Utils.compareVersion(CreatorHelper.versionName, "6.0.0") < 0 && CreatorHelper.version >= 590
                ? component.getItemScale() : 1.0f;
    }


    // 2D 模式下只保留绕 Z 轴的旋转
    private float[] getRotationArray(HotPotData.Vec3 rotationVec3) {
        float rotationX = 0f;
        float rotationY;
        float rotationZ;
        if (renderMode == 0) {
            rotationZ = rotationVec3.getMZ();
            rotationY = 0f;
        } else {
            rotationX = rotationVec3.getMX();
            rotationY = rotationVec3.getMY();
            rotationZ = rotationVec3.getMZ();
        }
        return new float[]{rotationX, rotationY, rotationZ};
    }


    private float getSelectorItemScale(HotPotData.Component component) {
        // Selectors use only the version-code check, unlike getItemScale, so newer version names
        // still get the item scale.
        return CreatorHelper.version >= 590 ? component.getItemScale() : 1.0f;
    }


    private XSurfaceArea.Parameters getSurfaceParameters(XVec3 center, float width, float height, WindowInfo windowInfo) {
        XSpaceRect spaceRect = new XSpaceRect();
        // The plane faces +z with +y up. The size is fixed rather than adaptive, and the
        // resolution is taken from windowInfo, which must not be null.
        spaceRect.setFront(0f, 0f, 1f);
        spaceRect.setUp(0f, 1f, 0f);
        Log.d(TAG, "getSurfaceParameters: " + width + ", " + height + ", disp: " + windowInfo + ", center: " + center.toString());
        return new XSurfaceArea.Builder(this, XSurfaceConfig.Mode.MODE_2D, XSurfaceConfig.Format.TYPE_PLANE)
                .setCenter(center).setWidth(width).setHeight(height).setSizeAdaptive(false)
                .setResolutionSize(windowInfo.getWidth(), windowInfo.getHeight()).setEnableSelection(true).buildParameters();
    }


    private boolean hasNextLayerHotpot(int i, List<Integer> targetIdList) {
        // If the target at i exists and is not a layer target, the answer is false without
        // scanning. A missing target at i still scans the rest. i must be a valid index into
        // targetIdList.
        TriggerData.TargetData targetData = targetDataArray.get(targetIdList.get(i));
        if (targetData != null && targetData.getDisplayAlign() != DISPLAY_LAYER) {
            return false;
        }
        int size = targetIdList.size();
        for (int j = i + 1; j < size; j++) {
            TriggerData.TargetData targetData1 = targetDataArray.get(targetIdList.get(j));
            if (targetData1 != null && targetData1.getDisplayAlign() == DISPLAY_LAYER) {
                return true;
            }
        }
        return false;
    }


    private boolean hasNextRing(int position, List<Integer> targeIdList) {
        int size = targeIdList.size();
        // The search looks only after position. A target that is absent from targetDataArray is
        // skipped rather than ending the search.
        for (int j = position + 1; j < size; j++) {
            TriggerData.TargetData targetData = targetDataArray.get(targeIdList.get(j));
            if (targetData != null && targetData.getType() == 20 && targetData.getDisplayAlign() == DISPLAY_LAYER) {
                return true;
            }
        }
        return false;
    }


    private void addTriggerTask(TriggerData triggerData, TriggerData.TargetData targetData) {
        boolean isNeedAdd = true;
        if (this instanceof CreatorNpuPreviewScene) {
            if (hotPotDataList != null && hotPotDataList.size() > 0) {
                for (NpvHotPotData npvHotPotData : hotPotDataList) {
                    // Hotspot ids are held as strings, so the numeric target id is converted
                    // before comparing.
                    if (("" + targetData.getId()).equals(npvHotPotData.getHotId())) {
                        int position = getCurrentPosition();
                        int duration = getDuration();
                        position = position > duration ? duration : position;
                        long startTime = npvHotPotData.getStartTime();
                        long endTime = npvHotPotData.getEndTime();
                        // In the preview scene, a hotspot outside its start/end window adds no
                        // task. Its needUpdate flag is left untouched in that case. The position
                        // is first clamped to the duration, so playback past the end is judged as
                        // the end.
                        if (position < startTime || position > endTime) {
                            isNeedAdd = false;
                            break;
                        }
                        // A type-3 trigger copies its checked state. Any other type flips the flag
                        // each time. Only the first hotspot whose id matches is affected.
                        if (triggerData.getType() == 3) {
                            npvHotPotData.setNeedUpdate(triggerData.isChecked());
                        } else {
                            npvHotPotData.setNeedUpdate(!npvHotPotData.isNeedUpdate());
                        }
                        break;
                    }
                }
            }
        }

        // A type-3 trigger carries a condition with the target id and checked state. Any other
        // type queues the bare target.
        if (triggerData.getType() == 3) {
            TriggerData.TriggerConditionData conditionData = new TriggerData.TriggerConditionData();
            conditionData.setTargetId(targetData.getId());
            conditionData.setChecked(triggerData.isChecked());
            if (isNeedAdd) {
                TriggerTaskManager.getInstance().add(new TriggerTaskManager.TriggerTask(targetData, conditionData));
            }
        } else {
            if (isNeedAdd) {
                TriggerTaskManager.getInstance().add(new TriggerTaskManager.TriggerTask(targetData));
            }
        }
    }


    private void initAnimationData(int layerOffset, List<String> sourceList, int animationType, XActorGroup actorGroup, float scale, float opacity, boolean visible, float rotationX, float rotationY, float rotationZ) {

        if (sourceList != null && sourceList.size() > 0) {
            List<AnimationData> dataList = new ArrayList<>();

            for (String source : sourceList) {
                // For npx content the source is used as is. Otherwise it is resolved to an image
                // path first.
                AnimationData animationData = hotPotDataManager.getAnimationData(CreatorHelper.isNpx ? source : getImagePath(source));
                if (animationData != null) {
                    animationData.setType(animationType);
                    animationData.setAnimationActor(actorGroup);
                    float ap_x;
                    float ap_y;
                    float ap_z;
                    // In 2D mode the centre comes from the layout parameters, and z is fixed by
                    // the product type. In 3D mode the actor group's own centre is used.
                    if (animationData.getRenderMode() == 0) {
                        XActorGroup.LayoutParam layoutParam = actorGroup.getLayoutParam();
                        ap_x = layoutParam.x;
                        ap_y = layoutParam.y;
                        if (ProductType.isPhone()) {
                            ap_z = getCenterZ();
                        }else {
                            ap_z = -13.0f;

                        }
                        float parentWidth = actorGroup.getWidth();
                        float parentHeight = actorGroup.getHeight();
                        List<AnimationData.PositionKeyFrameData> pkdList = animationData.getPositionFrameDataList();
                        if (pkdList != null && pkdList.size() > 0) {
                            for (AnimationData.PositionKeyFrameData pkd : pkdList) {
                                float fromX = pkd.getX();
                                float fromY = pkd.getY();

                                HotPotData.Vec2 from = HotPotData.Vec2.newBuilder().setMX(fromX).setMY(fromY).build();
                                float offsetX;
                                float viewX;
                                Vec2 screenVec2;
                                if (ProductType.isVr()) {
                                    screenVec2 = Utils.getScreenCoord(from);
                                } else {
                                    screenVec2 = Utils.getScreenCoord(from, Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                                }

                                // This is the same screen-to-centred conversion as in
                                // getCenterPosition. The keyframe is overwritten in place, so a
                                // second pass over the same AnimationData would treat already
                                // converted values as screen coordinates.
                                offsetX = -(Constants.VIDEO_WIDTH - parentWidth) / 2f;
                                viewX = screenVec2.getX();
                                viewX = offsetX + viewX - parentWidth / 2f;
                                float offsetY = (Constants.VIDEO_HEIGHT - parentHeight) / 2f;
                                float viewY = (offsetY - screenVec2.getY()) + parentHeight / 2;

                                pkd.setX(viewX);
                                pkd.setY(viewY);
                                pkd.setZ(ap_z);
                            }
                        }

                    } else {
                        ap_x = actorGroup.getCenterX();
                        ap_y = actorGroup.getCenterY();
                        ap_z = actorGroup.getCenterZ();
                    }
                    animationData.setCenterX(ap_x);
                    animationData.setCenterY(ap_y);
                    animationData.setCenterZ(ap_z);
                    animationData.setScale(scale);
                    animationData.setOpacity(opacity);
                    animationData.setVisibility(visible ? 1 : 0);
                    animationData.setRotationX(rotationX);
                    animationData.setRotationY(rotationY);
                    animationData.setRotationZ(rotationZ);
                    dataList.add(animationData);
                }
            }
            // The manager is called only if at least one source yielded animation data. A null or
            // empty list, or unknown sources, leave it untouched.
            if (dataList.size() > 0) {
                animationManager.initAnimationData(layerOffset, dataList);
            }
        }
    }

}
