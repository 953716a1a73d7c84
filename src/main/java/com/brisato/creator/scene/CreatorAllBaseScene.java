package com.brisato.creator.scene;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import app.text.StringUtil;
import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.R;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.AnimationData;
import com.brisato.creator.data.AppActorData;
import com.brisato.creator.data.AppData;
import com.brisato.creator.data.AudioData;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.BaseDragInfo;
import com.brisato.creator.data.ConditionData;
import com.brisato.creator.data.DialTriggerData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.ImageData;
import com.brisato.creator.data.ImageListData;
import com.brisato.creator.data.ImageListLoader;
import com.brisato.creator.data.ImageTextData;
import com.brisato.creator.data.LabelData;
import com.brisato.creator.data.ModelData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.RingData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.SelectorAudioData;
import com.brisato.creator.data.SliderTriggerData;
import com.brisato.creator.data.SwitchTriggerData;
import com.brisato.creator.data.TimerTriggerData;
import com.brisato.creator.data.TriggerAreaInfo;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.Vec2;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.VideoData;
import com.brisato.creator.data.ZData2D;
import com.brisato.creator.data.manager.AnimationManager;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.data.manager.NptManager;
import com.brisato.creator.listener.ArrowActorListener;
import com.brisato.creator.listener.CloseActorListener;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.listener.ImageNormalActorListener;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.listener.NormalActorListener;
import com.brisato.creator.listener.RingActorListener;
import com.brisato.creator.listener.SimpleActorEventListener;
import com.brisato.creator.listener.SimpleActorStateListener;
import com.brisato.creator.listener.WebViewDownloadListener;
import com.brisato.creator.model.AllBaseSceneModel;
import com.brisato.creator.model.BaseSceneModel;
import com.brisato.creator.model.BaseVideoSceneModel;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.model.TextureController;
import com.brisato.creator.model.TriggerTaskManager;
import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.report.ReportManager;
import com.brisato.creator.subtitle.SubtitleManager;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.AudioPlayer;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.BackgroundAudioPlayer;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.FontCache;
import com.brisato.creator.utils.GazeEventHelper;
import com.brisato.creator.utils.HotFollowCompare;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.MatrixUtils;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.SceneEffectController;
import com.brisato.creator.utils.SceneSwitchEffectController;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.utils.VideoPlayer;
import com.brisato.creator.view.AppHotspotGroup;
import com.brisato.creator.view.AutoPlayGroup;
import com.brisato.creator.view.CountDownTimerActor;
import com.brisato.creator.view.DialActor;
import com.brisato.creator.view.GLWebView;
import com.brisato.creator.view.HaveDirectionKeyXAndroidUI;
import com.brisato.creator.view.ImageListGroup;
import com.brisato.creator.view.NavigationView;
import com.brisato.creator.view.RingHotspotGroup;
import com.brisato.creator.view.SceneListPanel;
import com.brisato.creator.view.ScrollTextView;
import com.brisato.creator.view.SliderActor;
import com.brisato.creator.view.SwitchActor;
import com.brisato.interaction.NVRAction;
import com.brisato.lib.vr.NVREye;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.google.protobuf.ByteString;
import com.brisato.sysrender.AppInfo;
import com.brisato.sysrender.WindowInfo;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import ralvaren.udp.core.utils.MessageHelper;
import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import x.core.action.XRotateByAction;
import x.core.constant.Constant;
import x.core.listener.IXActorAnimationListener;
import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorStateListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.listener.IXModelLoadListener;
import x.core.manager.ControlManager;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XModelActor;
import x.core.ui.XPanel;
import x.core.ui.XSkeletonActor;
import x.core.ui.XSpaceRect;
import x.core.ui.XStaticModelActor;
import x.core.ui.XToast;
import x.core.ui.XUI;
import x.core.ui.XVideoPlayer;
import x.core.ui.animation.XAnimGIFImage;
import x.core.ui.animation.XAnimation;
import x.core.ui.animation.XFrameImageAnimation;
import x.core.ui.animation.XRotateAnimation;
import x.core.ui.surface.XSurfaceArea;
import x.core.ui.surface.XSurfaceConfig;
import x.core.ui.view.XAndroidUI;
import x.core.ui.view.XAndroidView;
import x.core.util.PicturesUtil;
import x.core.util.XScenesMapUtil;
import x.core.util.XVec3;


public class CreatorAllBaseScene extends RenderBaseScene implements NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {


    public static final int TOUCH_MOVE_MIN_PIXEL = 2;
    public static final int TOUCH_MOVE_ALLOW_PIXEL = 2;

    public boolean needDividedBy1000;

    public NptData nptData;
    public RetrofitHelper retrofitHelper;

    /**
     * The default sphere radius, returned by getRadius whenever a per-item posR is absent.
     */
    public float radius = 18f;
    // 获取各个热点的场景ID
    /**
     * Stays -1 until a scene is assigned. It becomes part of the texture names built below.
     *
     * Stays -1 until a subclass assigns it; background audio calls pass this value.
     *
     * -1 until a scene is assigned.
     *
     * Stays -1 until a scene sets it. It is part of the image cache key, so scenes that never set
     * it share cached keys.
     *
     * Starts at -1 until a scene is set; selector listeners compare their target scene with it to
     * decide on a forced switch.
     */
    public int sceneId = -1;//记录场景id
    //场景整体缩放因子
    /** 数据中的组件宽高需要乘该系数 */
    public float actorFactor = 1.0f; // 热点缩放因子

    public boolean isGlobalHotPotLoaded; // 是否已加载全局热点框
    //是否强制切换场景
    public boolean forceSwitch;


    /**
     * Set only while a VR gaze is over a model hotspot, and null otherwise.
     */
    public XActor tempXActor = null;
    public float[] tempMvpMatrix = null;

    public AnimationManager animationManager;
    public List<ModelData> modelList = new ArrayList<>();

    public Map<String, Boolean> audioStateMap = new HashMap<>();
    public Map<String, XRotateAnimation> audioAnimationMap = new HashMap<>();

    /**
     * Width-to-height ratio per image. KTX entries are keyed by file path and bitmap entries by
     * texture name. loadImageListActor looks the ratio up by the entry of the list it is given, so
     * the key and that list must match.
     */
    public Map<String, Float> imageRatioMap = new HashMap<>();

    // 在支持6dof的情况下，手柄射线指向模型时，显示的group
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
    /**
     * 获取选择器中的视频组件（component）
     */
    public SparseArray<XActor> selectorVideoSparseArray = new SparseArray<>();
    public SparseArray<XActor> selectorImageListSparseArray = new SparseArray<>();


    public boolean mSelectorAudioUsing = false;

    //头部控件是否被暂停
    /**
     * 是否隐藏头显组
     */
    public boolean mHeadGroupPaused = false;


    //场景全局设置的热点触发效果
    public HotPotData.HotspotTriggerEffect hotspotTriggerEffect;


    public boolean mPressingConfirm = false;


    public float[] mChangeAngles = {0, 0};
    public static final String TAG = "CreatorAllBaseScene";


    /**
     * Disables both scale buttons once the hide delay runs out. Each button is changed only while
     * it is still enabled.
     */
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
    /**
     * Id of the panel entry whose audio was started last; triggering that same id again does
     * nothing.
     */
    public int lastSelectorId;
    public boolean hasClicked;
    public boolean isNeedResetViewAngle;//是否需要重置视角

    public boolean selectorVideoPauseOther;
    /**
     * When set, gaze triggers on the web surface are consumed without dispatching a tap.
     */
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
    public XAndroidUI moveXAndroidView;//正在靠近的xandroidui。移动它的位置

    public SubtitleManager subtitleManager;

    public XPanel playControllerPanel;
    //视频是否被用户暂停
    public boolean isVideoPaused;

    public int renderMode;// 3d:2

    public AllBaseSceneModel mAllBaseSceneModel;
    public NptManager nptManager;


    public float[] mLastAngles;

    public NavigationView mNavigationView;

    public List<Integer> selectorSwitchIdList = new ArrayList<>();

    public SceneEffectController mSceneEffectController;
    //后台音频播放器
    public BackgroundAudioPlayer backgroundAudioPlayer;


    public int renderOrderOffset;

    //数值热点数据管理器
    public HotPotDataManager hotPotDataManager;


    public float northViewAngle;
    public float majorViewAngle;
    public float majorViewAngleY;

    public XPanel photoGroup;

    public Map<String, List<XImage>> actorImageMap = new HashMap<>();


    public static final float CENTER_Z_2D = -1.0f;


    public List<VideoPlayer> componentVideoPlayerList = new ArrayList<>();
    //存储当前组件的播放器
    /**
     * Keyed by component actor; playLiveVideo looks up a video group's parent here before falling
     * back to videoPlayer.
     */
    public ConcurrentHashMap<XActor, VideoPlayer> componentVideoPlayerMap = new ConcurrentHashMap<>();

    public XActorGroup navigationGroup;
    public HotPotData.Navigation navigation;


    //选择器的点暂停资源播放的标志
    public boolean isSelectorAudioOrVideo;//选中进行播放声音或者视频


    public HotPotData.SceneSwitchEffectType sceneSwitchEffectType = HotPotData.SceneSwitchEffectType.NoBlend;

    /**
     * Keyed by image path; holds placeholders waiting for a texture.
     */
    public Map<String, List<XImage>> actorImageTextMap = new HashMap<>();

    public SparseArray<XActor> sandTableActorArray = new SparseArray<>();//管理沙盘热点

    public int selectorMaxLayer = 0;

    public CreatorGlobalApplication app;


    /** 是否是直播场景 */
    public boolean isLiveScene;
    public boolean isPrepared;
    //热点暂停其他资源播放的时候的标志位
    public boolean isPauseMediaByHotspot;

    public boolean isSceneShow = true;


    public static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    public HideBtnRunnable hideBtnRunnable;

    // 点击点选部件后控制播放第一次点的音频播放
    /**
     * 获取选择器状态
     */
    public SparseBooleanArray selectorStateArray = new SparseBooleanArray();

    public Handler handler;

    //预览点击部件播放声音的时候暂停部件视频
    public boolean isPauseMediaBySelector;//该标记表示是否是选择器暂停了背景音

    public long clickTime;
    //部件播放的音频
    public AudioPlayer componentAudioPlayer;
    //存储正在播放音频的热点所属的父控件
    public XActorGroup curPlayAudioHotGroup;
    public String currentAudioSource;
    public String currentVideoSource;
    public boolean enableGlobalComponent;
    public boolean enableSceneList;
    public XImageText imgLabel;
    public boolean isSandTableMode;
    //是否正在显示提示语
    public boolean isTipVisible;
    public long lastRefreshVisionTime;
    public XImage panel_loadTip_img;
    public XLabel panel_loadTip_netSpeed_tip;
    public XImageText previousScaleDown;
    // scale聚焦的按钮
    public XImageText previousScaleUp;
    public SceneListPanel sceneListPanel;
    public XActorGroup selectorVideoGroup;
    //提示框显示的时间
    public long showTipTime;
    public Subscription subscription;
    // 当前播放类型：1 音频，2 视频
    //选择器点声音的时候为1，点视频的时候为2，否则为0
    /**
     * Set to 1 while audio from playAudio runs and reset to 0 when it completes; a value of 2
     * makes playAudio stop video first.
     *
     * Media kind stopped when a panel entry starts its audio: 1 stops audio, 2 stops video.
     */
    public int type;//场景中存在音频还是视频，1记录音频。2记录视频

    /**
     * These lists can be changed while being iterated. An iterator sees the snapshot taken when it
     * was created.
     */
    // 热点列表
    /**
     * A copy-on-write list, so code iterating the hotspot actors sees a snapshot and is not
     * disturbed by adds made during the loop.
     *
     * Queued tasks append here one at a time. CopyOnWriteArrayList lets other code iterate over a
     * snapshot while those appends happen.
     *
     * 显示在场景中的热点组
     *
     * Copy-on-write lets pauseActors iterate while actors are added or removed from another
     * thread.
     *
     * A copy-on-write list, so iterating it cannot throw ConcurrentModificationException while
     * actors are added or removed.
     */
    public List<XActor> hotPotActors = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write means iterators work on a snapshot and never throw
     * ConcurrentModificationException while hotspots are being appended.
     */
    public List<NpvHotPotData> hotPotDataList = new CopyOnWriteArrayList<>();
    /**
     * Keyed by playerId + "_" + dataSource, as built in handleSelectorVideo.
     */
    public Map<String, Boolean> videoStateMap = new HashMap<>();
    public List<Integer> actorIds = new ArrayList<>();
    public List<Integer> componentList = new ArrayList<>();
    /**
     * These ids are reset to -1 whenever the selector stops its video or audio.
     *
     * -1 means no video is playing.
     */
    public int curPlayVideoId = -1;
    //当前正在播放的音频的id
    /**
     * -1 means no hotspot audio is playing; onCompletion restores it.
     */
    public int curPlayAudioId = -1;
    //是否需要暂停视频动画
    public boolean isPauseVideo = false;
    //储存目标数据数组
    public SparseArray<TriggerData.TargetData> targetDataArray = new SparseArray<>();
    public List<TriggerData> triggerDataList = new ArrayList<>();
    public boolean mHasSelectorAudio = false;
    public List<RingActorListener> ringActorListeners = new ArrayList<>();
    //取帧动画
    public SparseArray<XFrameImageAnimation> audioFrameAnimations = new SparseArray<>();
    //喇叭切图集合
    public HashMap<Integer, XImage> audioImages = new HashMap<>();
    public List<SelectorAudioData> selectorAudioDataList = new ArrayList<>();
    /**
     * A plain LinkedList with no locking, so it should be touched from one thread only.
     */
    public LinkedList<Runnable> mQueue = new LinkedList<>();
    //按优先级（下标0到2）排列的待执行任务队列
    public SparseArray<LinkedList<Runnable>> queueArray = new SparseArray<>();
    public Integer modelHashCode = null;
    // 保存当前层环绕的actor列表
    public List<XActor> layerActorList = new ArrayList<>();
    public SparseArray<Vec3> componentPositionArray = new SparseArray<>();
    /**
     * 16-float column-major transforms keyed by scene id, used as the base for component scaling.
     */
    public SparseArray<float[]> matrixArray = new SparseArray<>();

    // 每 2 秒截屏一次，直到被移除
    // Takes a screenshot every two seconds until removed in onDestroy
    // 每隔2秒截一次屏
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


    public SparseIntArray zIndexArray = new SparseIntArray();//hotPotId : zIndex

    /**
     * volatile covers only the map reference. Changes to a map's contents are not made visible
     * across threads by it.
     */
    public volatile HashMap<String, XAndroidUI> xAndroidViewHotspotHashMap = new HashMap<>();
    public volatile HashMap<String, XAndroidUI> xAndroidViewSelectorHashMap = new HashMap<>();
    /**
     * Only the field reference is volatile. The HashMap itself is not synchronized.
     */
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
    private void initScaleBtn(final int id, final XActorGroup group, final float defaultScale, final float minScale) {
        final float groupSize = group.getHeight();
        final float scaleBtnSize = 0.8f * actorFactor;
        // A one-element array lets both anonymous listeners change the same scale. Each call gets
        // its own array, so every group keeps its own scale.
        final float[] currentScale = new float[] { defaultScale };
        if (!is2D()) {
            ProductType.isVr();
        }
		final String scaleUpFocuceName = "ic_scale_up_btn_focused.png";
		final String scaleUpDefaultName = "ic_scale_up_btn_default.png";
        final XImageText scaleUpBtn = new XImageText(scaleUpFocuceName, scaleUpDefaultName);
        scaleUpBtn.setName("scaleUp");
        scaleUpBtn.setSize(scaleBtnSize, scaleBtnSize);
        scaleUpBtn.setSizeOfImage(scaleBtnSize, scaleBtnSize);
        // Both buttons start disabled and are enabled only when gaze enters the group.
        scaleUpBtn.setEnabled(false);
        scaleUpBtn.setEventListener(new SimpleActorEventListener() {
            @Override
            public boolean onGazeTrigger(XActor actor) {
            	// While a key-down is being consumed, the trigger is swallowed without scaling.
            	if(isOnKeyDownConsume){
            		return true;
            	}
            	
                // Returns false so that dragging or the IME still gets the event.
                if (getBaseSceneModel().isDragging() || isIMEShown()) {
                    return false;
                } 
                // On non-phone products an open popup swallows the trigger without scaling.
                if(!ProductType.isPhone() && getAllBaseSceneModel().getPopupView().isPopupShow()){
                    return true;
                }
                // A positive final scale from an animation replaces the stored scale, so the step
                // starts from where the animation left the group.
                float animFinalScale = animationManager.isNeedRestScale(id);
                if (animFinalScale > 0) {
			    	currentScale[0] = animFinalScale;
			    }
                currentScale[0] += 0.1f;
                setComponentScale(id, group, currentScale[0]);
				// After scaling, a pending drag is ended with a DPAD_CENTER key-up.
				if (getBaseSceneModel() != null && getBaseSceneModel().isReadyDrag()) {
					                getBaseSceneModel().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
				}
                return true;
            }
        });
        // The buttons sit half a group plus half a button below the centre, with a further
        // quarter-button gap. For example, a group height of 2.0 and a button size of 0.8 give
        // -(2.0 + 0.8) / 2 - 0.2 = -1.6.
        float btnY = -(groupSize + scaleBtnSize) / 2.0f - scaleBtnSize / 4.0f;
        group.addChild(scaleUpBtn, new XActorGroup.LayoutParam(-1.0f * actorFactor, btnY, 0));

		final String scaleDownFocuceName = "ic_scale_down_btn_focused.png";
		final String scaleDownDefaultName = "ic_scale_down_btn_default.png";
        final XImageText scaleDownBtn = new XImageText(scaleDownFocuceName, scaleDownDefaultName);
        scaleDownBtn.setName("scaleDown");
        scaleDownBtn.setSize(scaleBtnSize, scaleBtnSize);
        scaleDownBtn.setSizeOfImage(scaleBtnSize, scaleBtnSize);
        scaleDownBtn.setEnabled(false);
        scaleDownBtn.setEventListener(new SimpleActorEventListener() {
            @Override
            public boolean onGazeTrigger(XActor actor) {
            	if(isOnKeyDownConsume){
            		return true;
            	}
            	
                if (getBaseSceneModel().isDragging() || isIMEShown()) {
                    return false;
                }
                if(!ProductType.isPhone() && getAllBaseSceneModel().getPopupView().isPopupShow()){
                    return true;
                }
                float animFinalScale = animationManager.isNeedRestScale(id);
                if (animFinalScale > 0) {
					currentScale[0] = animFinalScale;
			    }
                // Only the down step is clamped. For example, with minScale 0.5, a scale of 0.55
                // drops to 0.45 and is then raised to 0.5.
                currentScale[0] -= 0.1f;
                if (currentScale[0] < minScale) {
                    currentScale[0] = minScale;
                }
                setComponentScale(id, group, currentScale[0]);
				if (getBaseSceneModel() != null && getBaseSceneModel().isReadyDrag()) {
					                getBaseSceneModel().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
				}
                return true;
            }
        });
        group.addChild(scaleDownBtn, new XActorGroup.LayoutParam(1.0f * actorFactor, btnY, 0));

        group.setEventListener(new SimpleActorEventListener() {
            @Override
            public void onGazeEnter(XActor actor) {
            	// While this group's animation runs, gaze enter leaves the buttons as they are.
            	if(animationManager.isAnimationRunning(id)){
            		return;
            	}
            	//消除之前的消失任务
            	removeHideBtnRunnable();

                if (!scaleUpBtn.isEnabled()) {
                    scaleUpBtn.setEnabled(true);
                }
                if (!scaleDownBtn.isEnabled()) {
                    scaleDownBtn.setEnabled(true);
                }

                // Only one group's buttons are enabled at a time, so the previous group's buttons
                // are disabled here.
                if (previousScaleUp != null && ((scaleUpBtn != previousScaleUp) && previousScaleUp.isEnabled())) {
                    previousScaleUp.setEnabled(false);
                }

                if (previousScaleDown != null && ((scaleDownBtn != previousScaleDown) && previousScaleDown.isEnabled())) {
                    previousScaleDown.setEnabled(false);
                }

                previousScaleUp = scaleUpBtn;
                previousScaleDown = scaleDownBtn;
                // 支持6dof的代码
                scale6DofGroup = group;
				
            }

            @Override
            public void onGazeExit(XActor actor) {
            	if(animationManager.isAnimationRunning(id)){
            		return;
            	}
                // Hiding is posted rather than immediate, so a quick re-entry can cancel it.
                postHideBtnRunnable(scaleUpBtn, scaleDownBtn);
                
                // 支持6dof的代码
                scale6DofGroup = null;
            }
        });
    }
    
    
    private boolean is6dofHandLeft() {
        // Only the value "1" means left. A missing property yields "-1", which counts as right.
        String value = Utils.getSystemProperty("nxr.ctrl.primaryhand", "-1");
        return "1".equals(value);
    }
    
    /**
     * In npx mode the bytes are read by offset and length, and a null filePosInfo gives false.
     * Otherwise the file at path is checked.
     */
    final boolean isAnimatedWebp(String path, BaseData.FilePositionInfo filePosInfo) {
		boolean isAnimatedWebp = false;
		if (CreatorHelper.isNpx) {
			if (filePosInfo != null) {
				byte[] content = FileLoader.getInstance().read(filePosInfo.getOffset(), filePosInfo.getLength());
				isAnimatedWebp = FileUtils.isAnimatedWebp(content);
			}
		} else {
			isAnimatedWebp = FileUtils.isAnimatedWebp(path);
		}
		return isAnimatedWebp;
    }
    
	/**
	 * gazeType 0 uses head gaze, 2 the right hand, 3 the left hand, and any other value the
	 * current hand.
	 */
	private void judgeRotation(int gazeType) {
			float[] tempAngles;
			
			if (gazeType == 0) {
				tempAngles = XUI.getInstance().getGazePitchYaw();
			} else {
				tempAngles = new float[3];
				if(gazeType == 2) {
					getHandlePitchYaw(tempAngles, ControlManager.HAND_POS.RIGHT.ordinal());
				} else if(gazeType == 3) {
					getHandlePitchYaw(tempAngles, ControlManager.HAND_POS.LEFT.ordinal());
				} else {
					getHandlePitchYaw(tempAngles, getControllerManager().getHandPos().ordinal());
				}
			}
			// The first call only records a baseline. Later calls scroll by the pitch change since
			// the previous call.
			if (mLastAngles != null) {
				mChangeAngles[0] = tempAngles[0] - mLastAngles[0];
				if (gazeType != 0) {
					// For controller input the pitch change is negated so the scroll direction
					// matches head gaze.
					mChangeAngles[0] = -mChangeAngles[0];
				}
				if (moveXAndroidView != null && moveXAndroidView.getAndroidView() != null) {
					// The R.id.hots view is tried first, then R.id.selector.
					ScrollTextView scrollView = (ScrollTextView) moveXAndroidView.getAndroidView().findViewById(R.id.hots);
					if (scrollView == null) {
						scrollView = (ScrollTextView) moveXAndroidView.getAndroidView().findViewById(R.id.selector);
					}
					// The scroll is 20 px per unit of pitch change, and the cast truncates. For
					// example, 1.5 gives 30 px, while 0.04 gives 0.8, which becomes 0 and does not
					// scroll.
					scrollView.scrollBy(0, (int) (20 * mChangeAngles[0]));
				}
			}
			mLastAngles = tempAngles;
	}
    
    private void loadDialTrigger(XActorGroup parent, final TriggerData triggerData){
    	// An unset dial equals the protobuf default instance, so nothing is built for it.
    	if (triggerData != null && triggerData.getDialTrigger() != null && HotPotData.DialTrigger.getDefaultInstance() != triggerData.getDialTrigger()) {//dial数据不为空且不是默认实例
    		HotPotData.DialTrigger dialTrigger = triggerData.getDialTrigger();
    		HotPotData.Vec2 dialScale = dialTrigger.getBgSize();
            // Editor sizes are divided by 50 and scaled by actorFactor. For example, 100 at factor
            // 1.0 gives 2.0.
            float bgWidth = dialScale.getMX() / 50.f * actorFactor;
            float bgHeight = dialScale.getMY() / 50.f * actorFactor;
            
            dialScale = dialTrigger.getHandleSize();
            float iconWidth = dialScale.getMX() / 50.f * actorFactor;
            float iconHeight = dialScale.getMY() / 50.f * actorFactor;

            DialTriggerData dialData = new DialTriggerData();
            dialData.setAlpha(triggerData.getOpacity());
            dialData.setBgWidth(bgWidth);
            dialData.setBgHeight(bgHeight);
            dialData.setIconWidth(iconWidth);
            dialData.setIconHeight(iconHeight);
            dialData.setMinLevel(dialTrigger.getMinValue());
            dialData.setMaxLevel(dialTrigger.getMaxValue());
            String name = dialTrigger.getBgIconPath();
            dialData.setBgName(name);
            dialData.setBgPath(getImagePath(name));
            boolean isGif = FileUtils.isGIF(name);
            // A webp counts as animated only when getGifImageInfo returns info for it.
            boolean isAnimatedWebp = FileUtils.isWebp(name) ? CreatorHelper.getGifImageInfo(name) != null : false;
	        boolean hasFilePos = CreatorHelper.isNeedGetFileInfo;
	        HotPotData.FilePosInfo filePosInfo = null;
	        // A file position is used only when isNeedGetFileInfo is set and the manager has an
	        // entry for the name.
	        if (hasFilePos) {
	            filePosInfo = hotPotDataManager.getFilePosInfo(name);
	            hasFilePos = filePosInfo != null;
	        }
	        dialData.setGifBg(isGif);
	        dialData.setAnimatedWebpBg(isAnimatedWebp);
	        dialData.setHasBgFilePos(hasFilePos);
	        dialData.setBgFilePosInfo(filePosInfo);
            name = dialTrigger.getHandleIconPath();
            dialData.setIconName(name);
            dialData.setIconPath(getImagePath(name));
            isGif = FileUtils.isGIF(name);
            isAnimatedWebp = FileUtils.isWebp(name) ? CreatorHelper.getGifImageInfo(name) != null : false;
            hasFilePos = CreatorHelper.isNeedGetFileInfo;
            filePosInfo = null;
            if (hasFilePos) {
                filePosInfo = hotPotDataManager.getFilePosInfo(name);
                hasFilePos = filePosInfo != null;
            }
            dialData.setGif(isGif);
            dialData.setAnimatedWebp(isAnimatedWebp);
            dialData.setHasFilePos(hasFilePos);
            dialData.setFilePosInfo(filePosInfo);
            
            final DialActor dialActor = new DialActor(this, dialData);
            dialActor.setName("dialActor");
            if(ProductType.isSyncVr()) {
            	dialActor.setEnableSelection(false);
            }
            dialActor.setOnDialLevelChangeListener(new DialActor.OnDialLevelChangeListener() {
				
				@Override
				public void onDialLevelChange(int level) {
					// 清除过时的数据
					if(triggerData.getTargetIdList() != null){
						 triggerData.getTargetIdList().clear();
					 }
					 if(triggerData.getAnimationArray() != null){
						 triggerData.getAnimationArray().clear();
					 }
					 
					 triggerData.setLevel(level);
					 List<TriggerData.TriggerConditionData> triggerConditionData = triggerData.getTriggerConditionDataList();
					 if(triggerConditionData != null && triggerConditionData.size() > 0){
						 List<Integer> conditioinTargetIdList = new ArrayList<Integer>();
						 SparseIntArray animationArray = new SparseIntArray();
						 SparseIntArray TriggerTargetArray=new SparseIntArray();
						 for(TriggerData.TriggerConditionData conditionData : triggerConditionData){
							 // Conditions whose target is in this scene's targetDataArray and
							 // whose level matches go to one of two places. A positive animation
							 // id puts them in animationArray. Otherwise they go to the target
							 // list, plus the target level when it is positive. Matching
							 // conditions for targets outside the array only update
							 // ConditionManager.
							 if(targetDataArray.indexOfKey(conditionData.getTargetId()) >= 0){
							    if(conditionData.getTriggerLevel() == level){
								   if(conditionData.getAnimationId() > 0){
								       animationArray.put(conditionData.getTargetId(), conditionData.getAnimationId()); 
								    }else{
								    	conditioinTargetIdList.add(conditionData.getTargetId());
								    	if(conditionData.getTriggerTargetLevel() > 0){
								    		TriggerTargetArray.put(conditionData.getTargetId(), conditionData.getTriggerTargetLevel());
								        }
								    }
							     }
						    }else{
						    	// 当前热点没有此对象，需要更新Condition对象的触发等级
						    	if(conditionData.getTriggerLevel() == level){
						    		ConditionManager.getInstance().initTriggerLevel(sceneId, triggerData.getId(), conditionData.getTargetId(), conditionData.getTriggerLevel());
						    	}
						    }
						    
					     }
						 // New collections are stored only when non-empty. With no match, the
						 // lists cleared above stay empty.
						 if(conditioinTargetIdList.size() > 0){
							 triggerData.setTargetIdList(conditioinTargetIdList);
						 }
						 if(animationArray.size() > 0){
							 triggerData.setAnimationArray(animationArray);
						 }
						 if(TriggerTargetArray.size()>0){
							 triggerData.setTriggerTargetArray(TriggerTargetArray);
						 }
					 }
					 triggerActor(triggerData);
				}
			});
            // On synced phones every angle change is sent, with the angle as a string.
            if(ProductType.isSyncPhone()) {
            	dialActor.setOnDialAngleChangeListener(new DialActor.OnDialAngleChangeListener() {
            		@Override
    				public void onDialAngleChange(float newAngle) {
    					sendMessage(MessageHelper.buildTriggerMessageObject(triggerData.getId(), triggerData.getType(), newAngle + ""));
    				}
    			});
            }
            parent.addChild(dialActor);
    	}
	}
    
    /**
     * Returns true at the first target that has scene data and counts as a switch hotspot. An
     * empty list gives false.
     */
    private boolean isContainSwitchHotpot(List<Integer> triggerIds){
		boolean isContainSwitchHotpot = false;
				
		for(Integer targetId : triggerIds){
			TriggerData.TargetData target = targetDataArray.get(targetId);
			if(target != null){
				SceneData nextSceneData = target.getSceneData();
				if(nextSceneData != null){
				   isContainSwitchHotpot = isSwitchHotpot(target);
				   if(isContainSwitchHotpot){
					   return true;
				   }
				}
			}
		}
		return isContainSwitchHotpot;
    }
    
    /**
     * A countdown is needed unless another trigger's relation line, or a condition in this scene,
     * targets the object. The object's own trigger is skipped.
     */
    private boolean isNeedCountDown(int objectId){
    	boolean isNeedCountDown = true;
		List<HotPotData.Trigger> triggers = hotPotDataManager.getTriggerList(sceneId);
		if(triggers != null &&triggers.size() > 0){
			for(HotPotData.Trigger trigger : triggers){
				if(!isNeedCountDown){
					break;
				}
				if(objectId == trigger.getId()){
					continue;
				}
				List<HotPotData.RelationLine> relationLines = trigger.getRelationList();
				if(relationLines != null && relationLines.size() > 0){
					for(HotPotData.RelationLine line : relationLines){
						if(line.getTargetId() == objectId){
							isNeedCountDown = false;
							break;
						}
					}
				}
			}
		}
		
		if(isNeedCountDown){
			List<ConditionData> conditionDataList = ConditionManager.getInstance().getConditionDataList(sceneId);
			if(conditionDataList != null && conditionDataList.size() > 0){
				for(ConditionData data : conditionDataList){
					if(data.getTargetId() == objectId){
						isNeedCountDown = false;
						break;
					}
				}
			}
		}
		
		return isNeedCountDown;
	}
    
   /**
    * Side-by-side stereo: the left half of the image (u 0 to 0.5) goes to the left eye and the
    * right half to the right eye, both at the same layout position.
    */
   private void loadImageActor(String path, XActorGroup parent, float width, float height, float defaultX, float defaultY) {
	 // left eye
		XImage left = new XImage(path, 0.0f, 0.0f, 0.5f, 1.0f);
		left.setName("imageLeft");
		left.setSize(width, height);
		left.setEyeMask(XActor.EyeMask.LeftEye);
		parent.addChild(left, new XActorGroup.LayoutParam(defaultX, defaultY, 0.001f, 10));
		left.setImageName(path, 0.0f, 0.0f, 0.5f, 1.0f);

		// right eye
		XImage right = new XImage(path, 0.5f, 0.0f, 0.5f, 1.0f);
		right.setName("imageRight");
		right.setSize(width, height);
		right.setEyeMask(XActor.EyeMask.RightEye);
		parent.addChild(right, new XActorGroup.LayoutParam(defaultX, defaultY, 0.001f, 10));
		right.setImageName(path, 0.5f, 0.0f, 0.5f, 1.0f);
    }
    
	
	 private void loadModelHotPot(final HotPotData.HotPot data,  final HotspotBean bean, final XActorGroup groupLeft, XActorGroup groupRight) {
	        String key = groupLeft.getName();
	        boolean isSetGlobalTrigger = data.getIsSetGlobalTrigger();
	        // 获取点击效果
	        HotPotData.HotspotTriggerEffect effect = isSetGlobalTrigger ? hotspotTriggerEffect : data.getMHotspotTriggerEffect();
	        // A group counts as global only if its name starts with "global". A null or empty name
	        // is not global.
	        final boolean isGlobal = TextUtils.isEmpty(key) ? false : key.startsWith("global");
	        final int displayAlign=bean.hotspotInfo.getDisplayAlign();
	        
	        int conditionObj = -1;
		    int typeValue = 0;
	        HotPotData.ConditionTrigger conditionTrigger = data.getConditionTrigger();
	        if (conditionTrigger != null) {
	          conditionObj = conditionTrigger.getConditionObj();
	          typeValue = conditionTrigger.getTypeValue();
	        }
	        
	        NewNormalActorListener listener = new NewNormalActorListener(this, groupRight, navigation.getMClickLarger(),
	                buildSoundPath(navigation.getMClickAudioPath()), effect, NewNormalActorListener.MemberHelper.build(isGlobal, 9, data.getMName()), data.getMHotPotID(), typeValue, conditionObj) {
	            @Override
	            public boolean onGazeTrigger(XActor actor) {
	                // When the parent consumes the trigger, only onConsumeGazeTrigger runs.
	                if (super.onGazeTrigger(actor)) {
	                    onConsumeGazeTrigger();
	                	return true;
	                }
	                // The hotpot message is sent only if the trigger has not already fired.
	                if (!isTriggerTriggered()) {
	                    this.scene.sendMessage(MessageHelper.buildHotpotMessageObject(1, data.getMHotPotID()));
	                }
	                // With align 1 the model loads into the group and the actor is disabled. Any
	                // other align shows the centre content.
	                if(displayAlign == 1) {
	                	actor.setEnabled(false);
		                loadHotPotsModel(data, bean, hotPotDataManager,  bean.hotspotInfo, bean.hotPotShowType, bean.hotPotDisappearType, groupLeft);
	                	
	                } else {
	                	loadCenterHotContent(data);
	                }
	                
                    // The condition is notified only for a positive objectId with triggerType 0.
                    if(objectId > 0 && triggerType == 0){
                    	ConditionManager.getInstance().onTrigger(hotspotId, objectId);
                    }
	                report(true);
	                onConsumeGazeTrigger();
	                return true;
	            }
	        };
	        groupRight.setEventListener(listener);
	    }
	 
	 
	private boolean isSwitchHotpot(TriggerData.TargetData target) {
		if (target != null) {
			SceneData nextSceneData = target.getSceneData();
			// 场景类型2不算切换热点
			if (nextSceneData != null && nextSceneData.getSceneType() != 2) {
				return true;
			}
		}
		return false;
	}
    /**
     * Delay in milliseconds before the scale buttons are disabled: 3000 ms.
     */
    private static final long HIDE_BTN_DELAY_TIME = 3000;

    private void loadSliderTrigger(XActorGroup group, final TriggerData triggerData) {
        if (triggerData != null) {
            // Skips the slider when its config is absent: either null or the shared default
            // instance that a protobuf getter returns for an unset field.
            if (triggerData.getSliderTrigger() == null || HotPotData.SliderTrigger.getDefaultInstance() == triggerData.getSliderTrigger()) {
                return;
            }
            HotPotData.SliderTrigger sliderTrigger = triggerData.getSliderTrigger();
            HotPotData.Vec2 v2 = sliderTrigger.getBgSize();
            // Editor sizes are divided by 50 and then scaled by actorFactor. For example, mX = 200
            // with factor 1.0 gives a width of 4.0.
            float bgWidth = v2.getMX() / 50 * actorFactor;
            float bgHeight = v2.getMY() / 50 * actorFactor;

            HotPotData.Vec2 iconV2 = sliderTrigger.getHandleSize();
            float iconWidth = iconV2.getMX() / 50 * actorFactor;
            float iconHeight = iconV2.getMY() / 50 * actorFactor;

            SliderTriggerData data = new SliderTriggerData();
            data.setAlpha(triggerData.getOpacity());
            data.setBgWidth(bgWidth);
            data.setBgHeight(bgHeight);
            data.setIconWidth(iconWidth);
            data.setIconHeight(iconHeight);
            data.setMinLevel(sliderTrigger.getMinValue());
            data.setMaxLevel(sliderTrigger.getMaxValue());

            String bgPath = sliderTrigger.getBgIconPath();
            data.setBgName(bgPath);
            data.setBgPath(getImagePath(bgPath));

            boolean isBgGif = FileUtils.isGIF(bgPath);
            boolean isAnimatedWebpBg = FileUtils.isWebp(bgPath) && CreatorHelper.getGifImageInfo(bgPath) != null;
            boolean hasBgFilePos = false;
            HotPotData.FilePosInfo bgFilePosInfo = null;
            if (CreatorHelper.isNeedGetFileInfo) {
                bgFilePosInfo = hotPotDataManager.getFilePosInfo(bgPath);
                if (bgFilePosInfo != null) {
                    hasBgFilePos = true;
                }
            }
            data.setGifBg(isBgGif);
            data.setAnimatedWebpBg(isAnimatedWebpBg);
            data.setHasBgFilePos(hasBgFilePos);
            data.setBgFilePosInfo(bgFilePosInfo);

            String iconPath = sliderTrigger.getHandleIconPath();
            data.setIconName(iconPath);
            data.setIconPath(getImagePath(iconPath));

            boolean isGif = FileUtils.isGIF(iconPath);
            boolean isAnimatedWebp = FileUtils.isWebp(iconPath) && CreatorHelper.getGifImageInfo(iconPath) != null;
            boolean hasFilePos = false;
            HotPotData.FilePosInfo filePosInfo = null;
            if (CreatorHelper.isNeedGetFileInfo) {
                filePosInfo = hotPotDataManager.getFilePosInfo(iconPath);
                if (filePosInfo != null) {
                    hasFilePos = true;
                }
            }
            data.setGif(isGif);
            data.setAnimatedWebp(isAnimatedWebp);
            data.setHasFilePos(hasFilePos);
            data.setFilePosInfo(filePosInfo);

            SliderActor sliderActor = new SliderActor(this, data);
            sliderActor.setName("sliderActor");
            if (ProductType.isSyncVr()) {
                sliderActor.setEnableSelection(false);
            }

            sliderActor.setOnSliderLevelChangeListener(new SliderActor.OnSliderLevelChangeListener() {
                @Override
                public void onSliderLevelChange(int level) {
                    // Results from the previous level are cleared first, so targets and animations
                    // from an earlier level never fire again.
                    StringUtil.logIntMessage("level = ", level, "Test2");
                    if (triggerData.getTargetIdList() != null) {
                        triggerData.getTargetIdList().clear();
                    }
                    if (triggerData.getAnimationArray() != null) {
                        triggerData.getAnimationArray().clear();
                    }
                    triggerData.setLevel(level);

                    List<TriggerData.TriggerConditionData> triggerConditionDataList = triggerData.getTriggerConditionDataList();
                    // With no conditions, the trigger fires with the lists that were just cleared.
                    if (triggerConditionDataList == null || triggerConditionDataList.size() <= 0) {
                        triggerActor(triggerData);
                        return;
                    }

                    List<Integer> targetIdList = new ArrayList<>();
                    SparseIntArray animationArray = new SparseIntArray();
                    SparseIntArray targetLevelArray = new SparseIntArray();
                    // Only conditions whose trigger level equals the new level take effect. For a
                    // known target, an animation id above 0 sends the condition to the animation
                    // map instead of the target list. A target level is recorded only when it is
                    // above 0. A repeated target id overwrites the earlier entry in both
                    // SparseIntArrays, but it is added to the list again.
                    for (TriggerData.TriggerConditionData hd : triggerConditionDataList) {
                        int index = targetDataArray.indexOfKey(hd.getTargetId());
                        if (index >= 0) {
                            if (hd.getTriggerLevel() == level) {
                                if (hd.getAnimationId() > 0) {
                                    animationArray.put(hd.getTargetId(), hd.getAnimationId());
                                } else {
                                    targetIdList.add(hd.getTargetId());
                                    if (hd.getTriggerTargetLevel() > 0) {
                                        targetLevelArray.put(hd.getTargetId(), hd.getTriggerTargetLevel());
                                    }
                                }
                            } else {
                                continue;
                            }
                        } else {
                            if (hd.getTriggerLevel() == level) {
                                ConditionManager.getInstance().initTriggerLevel(sceneId, triggerData.getId(), hd.getTargetId(), hd.getTriggerLevel());
                            }
                        }
                    }
                    // A result is stored only when it is non-empty. Otherwise the cleared
                    // collections stay in place.
                    if (targetIdList.size() > 0) {
                        triggerData.setTargetIdList(targetIdList);
                    }
                    if (animationArray.size() > 0) {
                        triggerData.setAnimationArray(animationArray);
                    }
                    if (targetLevelArray.size() > 0) {
                        triggerData.setTriggerTargetArray(targetLevelArray);
                    }

                    triggerActor(triggerData);
                }
            });

            if (ProductType.isSyncPhone()) {
                // Phone builds send every progress change as a decimal string, for example "0.5".
                // VR builds disable local selection.
                sliderActor.setOnSliderProgressChangeListener(new SliderActor.OnSliderProgressChangeListener() {
                    @Override
                    public void onSliderProgressChange(float progress) {
                        String message = MessageHelper.buildTriggerMessageObject(triggerData.getId(), triggerData.getType(), "" + progress);
                        sendMessage(message);
                    }
                });
            }

            group.addChild(sliderActor);
        }
    }

    private void loadSwitchTrigger(XActorGroup group, final TriggerData triggerData) {
        if (triggerData != null) {
            if (triggerData.getSwitchTrigger() == null || HotPotData.SwitchTrigger.getDefaultInstance() == triggerData.getSwitchTrigger()) {
                return;
            }
            HotPotData.SwitchTrigger switchTrigger = triggerData.getSwitchTrigger();
            float iconWidth = switchTrigger.getSize().getMX() / 50 * actorFactor;
            float iconHeight = switchTrigger.getSize().getMY() / 50 * actorFactor;

            SwitchTriggerData data = new SwitchTriggerData();
            data.setAlpha(triggerData.getOpacity());
            data.setIconWidth(iconWidth);
            data.setIconHeight(iconHeight);

            data.setIconName(switchTrigger.getCloseIconPath());
            data.setIconPath(getImagePath(switchTrigger.getCloseIconPath()));
            data.setCheckedIconName(switchTrigger.getOpenIconPath());
            data.setCheckedIconPath(getImagePath(switchTrigger.getOpenIconPath()));

            String iconPath = switchTrigger.getCloseIconPath();
            boolean isGif = FileUtils.isGIF(iconPath);
            boolean isAnimatedWebp = FileUtils.isWebp(iconPath) && CreatorHelper.getGifImageInfo(iconPath) != null;
            boolean hasFilePos = false;
            HotPotData.FilePosInfo filePosInfo = null;
            if (CreatorHelper.isNeedGetFileInfo) {
                filePosInfo = hotPotDataManager.getFilePosInfo(iconPath);
                if (filePosInfo != null) {
                    hasFilePos = true;
                }
            }
            data.setGif(isGif);
            data.setAnimatedWebp(isAnimatedWebp);
            data.setHasFilePos(hasFilePos);
            data.setFilePosInfo(filePosInfo);

            String openIconPath = switchTrigger.getOpenIconPath();
            boolean isGifOpen = FileUtils.isGIF(openIconPath);
            boolean isAnimatedWebpOpen = FileUtils.isWebp(openIconPath) && CreatorHelper.getGifImageInfo(openIconPath) != null;
            boolean hasCheckedFilePos = false;
            HotPotData.FilePosInfo checkedFilePosInfo = null;
            if (CreatorHelper.isNeedGetFileInfo) {
                checkedFilePosInfo = hotPotDataManager.getFilePosInfo(openIconPath);
                if (checkedFilePosInfo != null) {
                    hasCheckedFilePos = true;
                }
            }
            data.setGifChecked(isGifOpen);
            data.setAnimatedWebpChecked(isAnimatedWebpOpen);
            data.setHasCheckedFilePos(hasCheckedFilePos);
            data.setCheckedFilePosInfo(checkedFilePosInfo);

            SwitchActor switchActor = new SwitchActor(this, data);
            switchActor.setName("switchActor");
            if (ProductType.isSyncVr()) {
                switchActor.setEnableSelection(false);
            }

            switchActor.setOnCheckedChangeListener(new SwitchActor.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    if (ProductType.isSyncPhone()) {
                        // The state is sent as "1" or "0" before it is applied locally.
                        String message = MessageHelper.buildTriggerMessageObject(triggerData.getId(), triggerData.getType(), "" + (isChecked ? 1 : 0));
                        sendMessage(message);
                    }
                    triggerData.setChecked(isChecked);
                    triggerActor(triggerData);
                }
            });
            group.addChild(switchActor);
        }
    }

    private void loadTimerTrigger(XActorGroup group, final TriggerData triggerData) {
        if (triggerData != null) {
            if (triggerData.getTimerTrigger() == null || HotPotData.TimerTrigger.getDefaultInstance() == triggerData.getTimerTrigger()) {
                return;
            }
            HotPotData.TimerTrigger timerTrigger = triggerData.getTimerTrigger();

            TimerTriggerData data = new TimerTriggerData();
            data.setAlpha(triggerData.getOpacity());
            // The stored time is divided by 1000. With an integer time, 2500 becomes 2 and the
            // remainder is dropped.
            data.setSeconds(timerTrigger.getTime() / (long)1000);
            data.setEnable(timerTrigger.getIsShowTime());
            data.setPosition(timerTrigger.getTimeDirectionValue());

            HotPotData.CustomFont font = timerTrigger.getTimeFont();
            // Color.argb takes alpha, red, green, blue, so W is read as alpha and X, Y, Z as RGB.
            // Each must fall within 0 to 255. Without a color, the default of TimerTriggerData is
            // kept.
            if (font != null && font.getColor() != null) {
                data.setColor(Color.argb((int) font.getColor().getMW(), (int) font.getColor().getMX(), (int) font.getColor().getMY(), (int) font.getColor().getMZ()));
            }
            if (font != null) {
                data.setFontSize(font.getSize());
            }

            float iconWidth = timerTrigger.getSize().getMX() / 50 * actorFactor;
            float iconHeight = timerTrigger.getSize().getMY() / 50 * actorFactor;

            String iconPath = timerTrigger.getIconPath();
            boolean isGif = FileUtils.isGIF(iconPath);
            boolean isAnimatedWebp = FileUtils.isWebp(iconPath) && CreatorHelper.getGifImageInfo(iconPath) != null;
            boolean hasFilePos = false;
            HotPotData.FilePosInfo filePosInfo = null;
            if (CreatorHelper.isNeedGetFileInfo) {
                filePosInfo = hotPotDataManager.getFilePosInfo(iconPath);
                if (filePosInfo != null) {
                    hasFilePos = true;
                }
            }

            data.setIconWidth(iconWidth);
            data.setIconHeight(iconHeight);
            data.setIconName(iconPath);
            data.setIconPath(getImagePath(iconPath));
            data.setGif(isGif);
            data.setAnimatedWebp(isAnimatedWebp);
            data.setHasFilePos(hasFilePos);
            data.setFilePosInfo(filePosInfo);

            final boolean needCountDown = isNeedCountDown(triggerData.getId());
            CountDownTimerActor countDownTimerActor = new CountDownTimerActor(this, data);
            countDownTimerActor.setName("timerActor");

            // The finish listener is attached before the countdown is enabled, so the trigger
            // fires when the countdown completes.
            countDownTimerActor.setOnCountDownFinishListener(new CountDownTimerActor.OnCountDownFinishListener() {
                @Override
                public void onFinish() {
                    triggerActor(triggerData);
                }
            });

            countDownTimerActor.setNeedCountDown(needCountDown);
            group.addChild(countDownTimerActor);
        }
    }

    private void loadTriggerHotArea(XActorGroup parent, XActorGroup actorGroup, TriggerData triggerData) {
        HotPotData.ActiveAreaTrigger triggerHotArea = triggerData.getActiveAreaTrigger();
        if (triggerHotArea == null)
            return;

        // In 2D the drag area is offset by the parent's position. In 3D the offset stays at 0.
        float x = 0;
        float y = 0;
        if (is2D()) {
            x = parent.getLayoutParam().getX();
            y = parent.getLayoutParam().getY();
        }

        final HotPotData.Vec2 v1 = triggerHotArea.getLeftTopPos();
        final HotPotData.Vec2 v2 = triggerHotArea.getRightTopPos();
        final HotPotData.Vec2 v3 = triggerHotArea.getRightBottomPos();
        final HotPotData.Vec2 v4 = triggerHotArea.getLeftBottomPos();
        Vec3 point1;
        Vec3 point2;
        Vec3 point3;
        Vec3 point4;
        if (is2D()) {
            point1 = Utils.getDragArea2D(v1);
            point2 = Utils.getDragArea2D(v2);
            point3 = Utils.getDragArea2D(v3);
            point4 = Utils.getDragArea2D(v4);
        } else {
            // In 3D, each corner's horizontal angle (mX) is shifted by 270 when the view angle is
            // reset, and by 90 otherwise. For example, mX = 10 becomes 280 or 100. rby and lby
            // also take mX.
            float lx, rx;
            if (isNeedResetViewAngle) {
                lx = v1.getMX() + 270;
                rx = v2.getMX() + 270;
                float rby = v3.getMX() + 270;
                float lby = v4.getMX() + 270;
                point1 = Utils.getSpherePoint(lx, v1.getMY(), getRadius(triggerData));
                point2 = Utils.getSpherePoint(rx, v2.getMY(), getRadius(triggerData));
                point3 = Utils.getSpherePoint(rby, v3.getMY(), getRadius(triggerData));
                point4 = Utils.getSpherePoint(lby, v4.getMY(), getRadius(triggerData));
            } else {
                lx = v1.getMX() + 90;
                rx = v2.getMX() + 90;
                float rby = v3.getMX() + 90;
                float lby = v4.getMX() + 90;
                point1 = Utils.getSpherePoint(lx, v1.getMY(), getRadius(triggerData));
                point2 = Utils.getSpherePoint(rx, v2.getMY(), getRadius(triggerData));
                point3 = Utils.getSpherePoint(rby, v3.getMY(), getRadius(triggerData));
                point4 = Utils.getSpherePoint(lby, v4.getMY(), getRadius(triggerData));
            }
        }

        final TriggerAreaInfo triggerAreaInfo = new TriggerAreaInfo(point1, point2, point3, point4, triggerHotArea.getIsReturn());
        triggerAreaInfo.setPosition(triggerHotArea.getAreaPos());
        // Drag type 3 is passed here and also set on the listener below. Both must stay the same.
        handleTriggerDrag(parent, x, y, false, 3, triggerData, triggerAreaInfo);
        if (actorGroup.getEventListener() instanceof NewNormalActorListener) {
            ((NewNormalActorListener) actorGroup.getEventListener()).setCanDrag(true);
            ((NewNormalActorListener) actorGroup.getEventListener()).setDragType(3);
        }

        // Auto-trigger areas are activated as soon as they are loaded.
        if (triggerHotArea.getIsAutoTrigger()) {
            triggerAreaActivate(triggerAreaInfo, triggerData, parent);
        }
    }

    private void pauseSceneAudio() {
        if (hasBackgroundAudio(sceneId)) {
            backgroundAudioPlayer.pause();
        }
        // Shared background audio is paused through the application when it must play across
        // scenes. Otherwise only this scene's entry in BackgroundAudioManager is paused.
        if (hasAllBackgroundAudio() && (isNeedToPlayAllBackgroundAudio())) {
            if (app != null) {
                app.pause();
            }
        } else if (hasAllBackgroundAudio(sceneId)) {
            BackgroundAudioManager.getInstance().pause(sceneId);
        }
        pauseComponentVideoPlayer();
        if (this instanceof CreatorNpuPreviewScene) {
            ((CreatorNpuPreviewScene) this).getVideoSceneModel().pauseVideo(true);
        }
    }

    private void playSelectorComponentVideo(boolean isReset) {
        // Type 2 resets the video player and type 1 the audio player. Any other value only resets
        // the flags below.
        if (type == 2) {
            // The id is kept before it is reset, because the "videoGroup" + id child is looked up
            // by it below.
            int tmpVideoId = curPlayVideoId;
            curPlayVideoId = -1;
            if (needStop) {
                videoPlayer.stop();
            }
            videoPlayer.setPauseMedia(false);
            if (getNavigationView() != null) {
                getNavigationView().setSelectorActor(null);
            }
            if (currentVideoSource != null) {
                XActorGroup videoActor = videoActors.get(currentVideoSource);
                if (videoActor != null) {
                    XActor headGroup = videoActor.getChild("headGroup");
                    if (headGroup != null) {
                        headGroup.setEnabled(true);
                    }
                    // When the player was not stopped, the per-video child group is removed
                    // instead. With an id of 5, that child is "videoGroup5".
                    if (!needStop) {
                        XActor actor = videoActor.getChild("videoGroup" + tmpVideoId);
                        if (actor != null) {
                            videoActor.removeChild(actor);
                        }
                    }
                }
                videoStateMap.remove(currentVideoSource);
                currentVideoSource = null;
            }
            needStop = false;
        } else if (type == 1) {
            // With curPlayAudioId at -1, no image matches and no animation is cancelled.
            if (audioImages != null && audioImages.containsKey(curPlayAudioId)) {
                XImage image = audioImages.get(curPlayAudioId);
                if (image != null) {
                    cancelAudioAnimation(image, curPlayAudioId);
                }
            }
            curPlayAudioId = -1;
            audioPlayer.stop();
            if (currentAudioSource != null) {
                audioStateMap.remove(currentAudioSource);
                audioAnimationMap.remove(currentAudioSource);
                currentAudioSource = null;
            }
        }
        type = 0;
        isVideoPaused = false;
        isSelectorAudioOrVideo = false;

        // The previous value is captured before stopSelectorComponentVideo runs and before it is
        // overwritten with isReset. The branches below depend on that earlier value.
        boolean tmpSelectorVideoHasPaused = selectorVideoPauseOther;
        stopSelectorComponentVideo();
        selectorVideoPauseOther = isReset;
        if (isPauseMediaBySelector) {
            // 如果选播器是被暂停状态
            if (isReset) {
                // A reset pauses component audio. A non-reset restarts it only if the selector had
                // paused it before.
                if (componentAudioPlayer.isPlaying()) {
                    componentAudioPlayer.pause();
                }
            } else {
                if(tmpSelectorVideoHasPaused) {
                    if (!componentAudioPlayer.isPlaying()) {
                        componentAudioPlayer.start();
                    }
                }
            }

        } else {
            // 如果选播器 不是被暂停状态
            // 选播器取消 是否暂停操作
            if ((isPauseMediaByHotspot || tmpSelectorVideoHasPaused) && !isReset) {
                // Scene audio resumes only when something had paused it and this is not a reset.
                resumeSceneAudio();
                if (!componentAudioPlayer.isPlaying()) {
                    componentAudioPlayer.start();
                }
            }
            // 选播器 是否暂停操作
            if (!isPauseMediaByHotspot && isReset) {
                pauseSceneAudio();
                if (componentAudioPlayer.isPlaying()) {
                    componentAudioPlayer.pause();
                }
            }
        }
    }

    private void postHideBtnRunnable(XImageText scaleUp, XImageText scaleDown) {
        // The field always holds only the newest runnable. An earlier one that is still posted can
        // no longer be removed through removeHideBtnRunnable.
        hideBtnRunnable = new HideBtnRunnable(scaleUp, scaleDown);
        if (handler != null) {
            // Without a handler nothing is posted, and the buttons stay enabled.
            handler.postDelayed(hideBtnRunnable, HIDE_BTN_DELAY_TIME);
        }
    }

    private void removeHideBtnRunnable() {
        if (hideBtnRunnable != null && handler != null) {
            handler.removeCallbacks(hideBtnRunnable);
        }
    }

    /**
     * Rewinds the image list shown by the group's "left" arrow to its first entry. Actors that are
     * not groups are left alone.
     */
    private void resetImageListIndex(XActor xActor) {
        if (xActor instanceof XActorGroup) {
            XActor xActor1 = ((XActorGroup) xActor).getChild("left");
            if (xActor1 != null && xActor1.getEventListener() instanceof ArrowActorListener) {
                ArrowActorListener arrowActorListener = (ArrowActorListener) xActor1.getEventListener();
                if (arrowActorListener != null) {
                    arrowActorListener.setCurrentIndex(0);
                }
            }
        }
    }

    /**
     * Applies only on VR, and covers both hotspot and selector Android views.
     */
    private void setAndroidUITouchMode(boolean isTouchModel) {
        if (ProductType.isVr()) {
            for (XAndroidUI xAndroidUI : xAndroidViewHotspotHashMap.values()) {
                xAndroidUI.setIsTouchModel(isTouchModel);
            }
            for (XAndroidUI xAndroidUI : xAndroidViewSelectorHashMap.values()) {
                xAndroidUI.setIsTouchModel(isTouchModel);
            }
        }
    }

    /**
     * 字幕定时器
     */
    private void startTimer(final int followType) {
        // Ticks every 100 ms and is observed on the main thread, so subtitleManager is only
        // touched there. followType 1 follows background audio, an NPU preview follows its video,
        // and anything else follows elapsed time.
        subscription = Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long baseInterval) {
                        if (followType == 1) {
                            if (!hasBackgroundAudio(sceneId)
                                    || backgroundAudioPlayer == null
                                    || backgroundAudioPlayer.isBackgroundAudioCompletion()) {//没有背景音频，或它已经播放完成，隐藏字幕
                                subtitleManager.hideSubtitle();
                            } else {//显示字幕
                                long currPos = backgroundAudioPlayer.getCurrentPosition();
                                // A position of -1 means none is available yet; the current
                                // subtitle stays as it is.
                                if (currPos != -1) {//得到背景的播放进度，刷新字幕
                                    subtitleManager.refreshSubtitleText((int) currPos);
                                }
                            }
                        } else if (CreatorAllBaseScene.this instanceof CreatorNpuPreviewScene) {//npu预览
                            // In a live scene subtitles are neither refreshed nor hidden.
                            if (!isLiveScene) {
                                BaseVideoSceneModel baseVideoSceneModel = ((CreatorNpuPreviewScene) CreatorAllBaseScene.this).getVideoSceneModel();
                                if (baseVideoSceneModel == null || baseVideoSceneModel.isVideoCompletion) {
                                    subtitleManager.hideSubtitle();
                                } else {//显示字幕
                                    subtitleManager.refreshSubtitleText(baseVideoSceneModel.getCurrentPosition());
                                }
                            }
                        } else {//否则ms预览场景
                            // Without audio or video to follow, the subtitle time is the tick
                            // count times the 100 ms period: tick 5 shows the text for 500 ms.
                            subtitleManager.refreshSubtitleText((int) (baseInterval * 100));//100ms
                        }
                    }
                });
    }

    /**
     * Moves the head group to its trigger area and fires its gaze trigger once. It does nothing if
     * any input is missing or the area was already triggered.
     */
    public void activeTriggerArea(BaseDragInfo baseDragInfo, XActorGroup headGroup) {
        if (baseDragInfo == null || baseDragInfo.getTriggerData() == null || headGroup == null || baseDragInfo.getAreaInfo() == null) {
            return;
        }
        TriggerData data = baseDragInfo.getTriggerData();
        if (data.isAreaTriggered()) {//已经激活
            return;
        }
        TriggerAreaInfo info = baseDragInfo.getAreaInfo();
        if (info != null) {
            HotPotData.Vec2 position = info.getPosition();
            if (is2D()) {
                Vec2 tmpPos;
                if (ProductType.isVr()) {
                    tmpPos = Utils.getScreenCoord(position);
                } else {
                    tmpPos = Utils.getScreenCoord(position, Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                }
                float groupWidth = headGroup.getWidth();
                float groupHeight = headGroup.getHeight();
                float groupScaleFactor = actorFactor * 0.65f;
                float offsetX = -((Constants.VIDEO_WIDTH - groupWidth) / 2f);
                float posX = tmpPos.getX() + offsetX - groupWidth / 2f;
                // posY centres the group vertically and then moves it up by the screen Y of the
                // trigger point, with the scaled actor factor (actorFactor * 0.65) added to the
                // height in both halves.
                float posY = ((groupHeight + groupScaleFactor) / 2f) + ((Constants.VIDEO_HEIGHT - groupHeight - groupScaleFactor) / 2f - tmpPos.getY());
                XActorGroup.LayoutParam headLayoutParam = headGroup.getLayoutParam();
                headLayoutParam.x = posX;
                headLayoutParam.y = posY;
                headGroup.refreshLayoutParam();
            } else {
                float phi = position.getMX();
                float theta = position.getMY();
                // Longitude gets a quarter turn added, plus a half turn when the view angle is
                // reset: phi 30 gives 120, or 300 when isNeedResetViewAngle is set.
                Vec3 vec3 = Utils.getSpherePoint(isNeedResetViewAngle ? phi + 90 + 180 : phi + 90, theta, getRadius(data));
                headGroup.setCenterPosition(vec3.getX(), vec3.getY(), vec3.getZ());
                headGroup.towardOrigin_Sphere();
            }

            // The area is marked triggered before the gaze event fires, so a nested call returns
            // early at the isAreaTriggered check and the trigger happens only once.
            data.setAreaTriggered(true);//置为已激活状态
            XActor newNormalActorGroup = (XActorGroup) headGroup.getChild("headGroup");
            if (newNormalActorGroup != null && newNormalActorGroup.getEventListener() instanceof NewNormalActorListener) {
                ((NewNormalActorListener) newNormalActorGroup.getEventListener()).setAreaTrigger(true);
                // The area-trigger flag is true only while this synthetic onGazeTrigger runs, and
                // is cleared straight after it.
                newNormalActorGroup.getEventListener().onGazeTrigger(newNormalActorGroup);
                ((NewNormalActorListener) newNormalActorGroup.getEventListener()).setAreaTrigger(false);

                ((NewNormalActorListener) newNormalActorGroup.getEventListener()).setCanDrag(false);
                // Besides the listener, dragging is also turned off on the scene model, but only
                // on VR.
                if (ProductType.isVr() && getBaseSceneModel() != null) {
                    getBaseSceneModel().setCanDrag(headGroup, false);
                }
            }
        }
    }

    /**
     * Synchronized because mQueue is shared across threads. isFirst puts the runnable ahead of
     * pending ones. On an empty queue both branches give the same result.
     */
    public synchronized void addToGLQueue(Runnable runnable, boolean isFirst) {
        if (isFirst && !mQueue.isEmpty()) {
            mQueue.addFirst(runnable);
        } else {
            mQueue.add(runnable);
        }
    }

    /**
     * Keeps one queue per createType, created on first use. A null runnable is dropped.
     */
    public void addToQueue(int createType, Runnable runnable) {
        LinkedList<Runnable> mQueue;
        if (runnable == null) {
            return;
        }
        mQueue = queueArray.get(createType);
        if (mQueue == null) {
            mQueue = new LinkedList<>();
            queueArray.put(createType, mQueue);
        }
        mQueue.add(runnable);
    }

    public LabelBean buildLabelBean(LabelData labelData) {
        LabelBean labBean = new LabelBean();
        labBean.hotPotID = labelData.getId();
        labBean.bgW = labelData.getBgWidth();
        labBean.bgH = labelData.getBgHeight();
        if (renderMode == 2) {
            if (CreatorHelper.version < 590) {
                // Before version 590, renderMode 2 labels lose 8 in width and 5 in height.
                labBean.bgW -= 8;
                labBean.bgH -= 5;
            }
        }
        labBean.spacingMultiplier = labelData.getSpacingMultiplier();
        labBean.charSize = labelData.getFontSize();
        if (renderMode == 0) {
            if (ProductType.isVr()) {
                // Background sizes grow by 1.62 on VR in renderMode 0: 100 becomes 162.
                labBean.bgW *= 1.62f;
                labBean.bgH *= 1.62f;
                if (CreatorHelper.version < 590) {
                    labBean.spacingMultiplier *= 2.5f;
                }
            } else {
                // On non-VR renderMode 0 the font shrinks by 1.62 and is rounded: 30 becomes 19.
                labBean.charSize = Math.round(labBean.charSize / 1.62f);
                LogUtil.d("CreatorAllBaseScene", "buildLabelBean charSize = " + labBean.charSize);
            }
        }
        labBean.letterSpacing = labelData.getLetterSpacing();
        if (CreatorHelper.version >= 590) {//计算行间距
            if (renderMode == 2) {
                // Line spacing is scaled by the font size: multiplier 1.2 at charSize 36 gives 1.2
                // * 36 / 1.62 / 18 = 1.48.
                labBean.spacingMultiplier = labBean.spacingMultiplier * labBean.charSize / 1.62f / 18f;
                labBean.letterSpacing = labelData.getLetterSpacing() / 1.62f;
            } else {
                if (ProductType.isVr()) {
                    // On VR this multiplies by 1.62 / 1.1, so 1.1 becomes 1.62.
                    labBean.spacingMultiplier = labBean.spacingMultiplier * 1.62f / 1.1f;
                } else {
                    labBean.spacingMultiplier /= 1.1f;
                }
            }
        }
        labBean.textColor = labelData.getTextColor();
        labBean.bgColor = labelData.getBgColor();
        if (CreatorHelper.version < 590) {
            if (isNeedResetViewAngle) {
                // Before version 590 with a reset view angle, the label background is fully
                // transparent (ARGB alpha 0).
                labBean.bgColor = 0x00000000;
            }
        }
        labBean.title = labelData.getTitle();
        labBean.bold = labelData.isBold();
        labBean.italic = labelData.isItalic();
        labBean.underline = labelData.isUnderline();
        labBean.alignment = labelData.getAlignment();
        labBean.textFont = labelData.getTextFont();
        // Texture name is unique per scene and hotspot: scene 3, hotspot 12 gives "labelHot_3_12".
        labBean.textureName = "labelHot_" + sceneId + "_" + labBean.hotPotID;
        labBean.textEffect = labelData.getTextEffect();
        return labBean;
    }

    /**
     * Local projects resolve the file through FileUtils against nptData. Otherwise
     * hotPotDataManager turns the path into a URL.
     */
    public String buildSoundPath(String soundPath) {
        if (Constants.TAG_ISLOCAL) {
            String audioPath = StringUtil.substringAfterLast(soundPath, "/", 1);
            audioPath = FileUtils.getAudioPath(nptData, audioPath);
            return audioPath;
        } else {
            return hotPotDataManager.getFileUrl(soundPath);
        }
    }

    public void cancelAudioAnimation(XImage xImage, int hotPotId) {
        if (xImage != null && audioFrameAnimations != null) {
            xImage.cancelImageFrameAnimation(audioFrameAnimations.get(hotPotId));
        }
    }

    @Override
    public XSurfaceArea createAppWindow(WindowInfo info) {
        // When the scene is not running, no window is created.
        if (!isRunning()) {
            return null;
        }
        LogUtil.d("CreatorAllBaseScene", "createAppWindow appHotspotGroup = " + appHotspotGroup
                + " info = " + (info == null ? "" : info.toString()));
        if (appHotspotGroup != null) {
            XSurfaceArea surfaceArea = null;
            HotspotGroupHelper.AppTag appTag = (HotspotGroupHelper.AppTag) appHotspotGroup.getTag();
            float width = appHotspotGroup.getWidth();
            float height = appHotspotGroup.getHeight();
            if (appTag != null && appTag.getAppSize() != null) {
                width = appTag.getAppSize().getWidth();
                height = appTag.getAppSize().getHeight();
            }

            // 手机是竖屏,宽大于高的异常情况纠正
            boolean shouldChange = false;
            float realWindowWidth;
            float realWindowHeight;
            // In a portrait window (phyHeight > phyWidth) a landscape app size is swapped, and the
            // reverse in landscape: physical 1080x1920 with an app of 1920x1080 gives a 1080x1920
            // window.
            if (info.getPhyHeight() > info.getPhyWidth()) {
                if (width > height) {
                    shouldChange = true;
                }
            } else {
                if (height > width) {
                    shouldChange = true;
                }
            }
            if (shouldChange) {
                realWindowWidth = height;
                realWindowHeight = width;
            } else {
                realWindowWidth = width;
                realWindowHeight = height;
            }

            // Window 100 gets a surface only on VR at API 27 (O_MR1) or later. Its width is always
            // the larger side and both sides are scaled by 0.8, so 1920x1080 becomes 1536x864. On
            // other devices it returns null.
            if (info.getWindowId() == 100) {
                if (ProductType.isVr() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    if (width > height) {
                        realWindowWidth = width * 0.8f;
                        realWindowHeight = height * 0.8f;
                    } else {
                        realWindowWidth = height * 0.8f;
                        realWindowHeight = width * 0.8f;
                    }
                    final XSurfaceArea imeSurfaceArea = new XSurfaceArea.Builder(this,
                            getSurfaceParameters(new XVec3(0, 0, 0), realWindowWidth, realWindowHeight, info)).build();
                    imeSurfaceArea.setName("imeSurfaceArea");
                    imeSurfaceArea.setCheckSelection(true);
                    imeSurfaceArea.setTag(new AppActorData(realWindowWidth, realWindowHeight,
                            appHotspotGroup.getAppData() == null ? -1 : appHotspotGroup.getAppData().getDisplayDirection()));
                    appHotspotGroup.addAppView(imeSurfaceArea, true, appTag);
                    surfaceArea = imeSurfaceArea;
                    addGroup(info.getWindowId(), appHotspotGroup);
                } else {
                    surfaceArea = null;
                }
            } else {
                // The swapped size is written back to the tag and the group is resized, so later
                // layout uses the corrected orientation.
                if (appTag != null && shouldChange) {
                    appTag.setAppSize(new HotspotGroupHelper.Common2DSize(realWindowWidth, realWindowHeight));
                    appHotspotGroup.setSize(appTag.getGroupWidth(), appTag.getGroupHeight());
                }
                final XSurfaceArea appSurfaceArea = new XSurfaceArea.Builder(this,
                        getSurfaceParameters(new XVec3(0, 0, 0), realWindowWidth, realWindowHeight, info)).build();
                appSurfaceArea.setName("appSurfaceArea");
                appSurfaceArea.setCheckSelection(true);
                appSurfaceArea.setTag(new AppActorData(realWindowWidth, realWindowHeight,
                        appHotspotGroup.getAppData() == null ? -1 : appHotspotGroup.getAppData().getDisplayDirection()));
                // Without app data the surface is opaque and the display direction is -1.
                appSurfaceArea.setAlpha(appHotspotGroup.getAppData() == null ? 1f : appHotspotGroup.getAppData().getAlpha());
                appHotspotGroup.addAppView(appSurfaceArea, false, appTag);
                surfaceArea = appSurfaceArea;
                addGroup(info.getWindowId(), appHotspotGroup);
            }
            return surfaceArea;
        }
        return null;
    }

    public XImage createCloseBtn(float closeBtnsize, float borderSize, XActorGroup dialogActorGroup, float closeIconX, float closeIconY) {
        XImage closeIcon = new XImage("ic_close_select.png", "ic_close_common.png");
        closeIcon.setName("closeBtn");
        closeIcon.setSize(closeBtnsize, borderSize);
        // Selection is left on only for basic VR.
        if (!ProductType.isBasicVr()) {
            closeIcon.setEnableSelection(false);
        }
        // The button sits at half the given offsets. Depth and the last layout value differ
        // between 2D (0.008, 8) and 3D (0, 40).
        dialogActorGroup.addChild(closeIcon, new XActorGroup.LayoutParam(closeIconX / 2f, closeIconY / 2f, is2D() ? 0.008f : 0, is2D() ? 8 : 40));
        return closeIcon;
    }

    public float getActorFactor() {
        return actorFactor;
    }

    public XActorGroup getActorGroup(HotPotData.HotPot hotPot, HotPotData.HotspotInfo info, float width,
                                     float height, float centerX, float centerY, float centerZ,
                                     float scale, boolean enable) {
        // Before version 590 the enable argument is ignored and the component is always enabled.
        if (CreatorHelper.version < 590) {
            enable = true;
        }
        XActorGroup newNormalActorGroup = new XActorGroup();
        newNormalActorGroup.setSize(width, height);
        if (renderMode == 2) {
            //设置缩放
            if (CreatorHelper.version >= 590) {
                // In 3D the scale is uniform on all three axes.
                newNormalActorGroup.setScale(scale, scale, scale);
            }
            //设置位置
            newNormalActorGroup.setCenterPosition(centerX, centerY, centerZ);
            newNormalActorGroup.towardOrigin_Sphere();
            //添加组件至场景
            addActor(newNormalActorGroup);
            //关闭组件
            if (!enable) {
                newNormalActorGroup.setEnabled(false);
            }
            if (null != info) {
                HotPotData.Vec3 vec3 = info.getEulerAngle();
                XSpaceRect spaceRect = newNormalActorGroup.getSpaceRect();
                XVec3 front = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ());
                XVec3 up = new XVec3(spaceRect.getUpX(), spaceRect.getUpY(), spaceRect.getUpZ());
                XVec3 right = new XVec3(spaceRect.getRightX(), spaceRect.getRightY(), spaceRect.getRightZ());
                // right is rebuilt as up x front, so the three rotation axes stay orthogonal.
                right = up.crossProduct(front);
                XVec3 center = new XVec3(centerX, centerY, centerZ);
                // Rotations about different axes do not commute. Roll about front, then pitch
                // about right, then yaw about up fixes the final orientation. Pitch and yaw are
                // applied as 360 minus the stored angle.
                newNormalActorGroup.setRotationBy(center, front, vec3.getMZ());//roll
                newNormalActorGroup.setRotationBy(center, right, 360 - vec3.getMX());//pitch
                newNormalActorGroup.setRotationBy(center, up, 360 - vec3.getMY());//yaw

            }
            //储存初始的位置
            componentPositionArray.append(hotPot.getMHotPotID(), new Vec3(centerX, centerY, centerZ));
        } else {
            //设置缩放
            if (CreatorHelper.version >= 590) {
                // The 2D scale pivots on the component's point inside photoGroup and leaves z at
                // 1, so the flat layout keeps its depth.
                newNormalActorGroup.setScaleCenter(photoGroup.getCenterX() + centerX, photoGroup.getCenterY() + centerY, photoGroup.getCenterZ());
                newNormalActorGroup.setScale(scale, scale, 1);
            }
            LogUtil.d("CreatorAllBaseScene", "idTest component id = " + hotPot.getMHotPotID());
            ZData2D zData2D = getAddZ2D(hotPot.getMHotPotID());
            photoGroup.addChild(newNormalActorGroup, new XActorGroup.LayoutParam(centerX, centerY, zData2D.addZ2D, zData2D.layout2D));
            //关闭组件
            if (!enable) {
                newNormalActorGroup.setEnabled(false);
            }
            if (null != info) {
                HotPotData.Vec3 vec3 = info.getEulerAngle();
                // In 2D only the z (roll) angle is applied. The pivot z is the scene centre on
                // phones and -13 elsewhere.
                newNormalActorGroup.setRotationCenter(centerX, centerY, ProductType.isPhone() ? getCenterZ() : -13f);
                newNormalActorGroup.setRotation(0, 0, vec3.getMZ());

            }
        }
        if (ProductType.isBasicVr() && info != null) {
            boolean isAllowScale = info.getIsAllowScale();
            // Size is converted back to base units before the minimum scale is computed: width 2
            // with actorFactor 0.5 gives 200.
            float finalWidth = width / actorFactor * 50;
            float finalHeight = height / actorFactor * 50;
            float minScale = Utils.getMinScale(finalWidth, finalHeight);
            if (isAllowScale) {
                initScaleBtn(hotPot.getMHotPotID(), newNormalActorGroup, scale, minScale);
            }
        }
        // Animation data is set only from versionName 6.0.0 on. Rotations default to zero when
        // there is no hotspot info.
        if (Utils.compareVersion(CreatorHelper.versionName, "6.0.0") >= 0) {
            float[] rotations = new float[]{0, 0, 0};
            if (info != null) {
                rotations = getRotationArray(info.getEulerAngle());
            }
            initAnimationData(hotPot.getMHotPotID(), hotPot.getAnimationPathList(), 1, newNormalActorGroup,
                    scale, hotPot.getOpacity(), enable,
                    rotations[0], rotations[1], rotations[2]);
        }
        return newNormalActorGroup;
    }

    public SparseArray<XActor> getActorSparseArray() {
        return actorSparseArray;
    }

    public ZData2D getAddZ2D(int hotPotId) {
        if (actorIds != null) {
            // existNum is the hotspot's index in actorIds, or -1 when the id is absent.
            int existNum = actorIds.indexOf(hotPotId);
            ZData2D zData2D = new ZData2D(existNum);
            return zData2D;
        }
        return null;
    }

    public AllBaseSceneModel getAllBaseSceneModel() {
        return mAllBaseSceneModel;
    }

    @Override
    public AnimationManager getAnimationManager() {
        return animationManager;
    }

    public List<Integer> getComponentList() {
        return componentList;
    }

    /**
     * Returns 0 when no controller is connected, 1 for a non-6DoF controller, 2 for a 6DoF left
     * hand and 3 for any other 6DoF hand.
     */
    public int getControllerType() {
        if (getControllerManager().hasDeviceConntected()) {
            if (getControllerManager().getNineAxisController().getControllerMode() == NVRAction.NACTION_CONTROLLER_TYPE.CONTROL_6DOF) {
                if (is6dofHandLeft()) {
                    return 2;
                }
                return 3;
            } else {
                return 1;
            }
        }
        return 0;
    }

    public DialActor getCurDialActor() {
        return curDialActor;
    }

    public SliderActor getCurSliderActor() {
        return curSliderActor;
    }

    public String getEffectIconPath(String effectIcon) {
        if (Constants.TAG_ISLOCAL) {
            return FileUtils.getImagePath(nptData, effectIcon);
        } else {
            return hotPotDataManager.getFileUrl(effectIcon);
        }
    }

    public XActorGroup getHeadGroup(int hotspotId) {
        TriggerData.TargetData targetData = targetDataArray.get(hotspotId);
        if (targetData != null) {
            return targetData.getHeadGroup();
        }
        return null;
    }

    public List<XActor> getHotPotActors() {
        return hotPotActors;
    }

    public List<NpvHotPotData> getHotPotDataList() {
        return hotPotDataList;
    }

    public HotPotDataManager getHotPotDataManager() {
        return hotPotDataManager;
    }

    public HotPotData.HotspotTriggerEffect getHotspotTriggerEffect() {
        return hotspotTriggerEffect;
    }

    public String getImagePath(String imagePath) {
        if (Constants.TAG_ISLOCAL) {
            return FileUtils.getImagePath(nptData, imagePath);
        } else {
            return hotPotDataManager.getFileUrl(imagePath);
        }
    }

    /**
     * Plain holder filled by buildLabelBean. Sizes and spacing are already adjusted for render
     * mode, platform and version.
     */
    public static class LabelBean {
        public int hotPotID;
        public float bgH;
        public float bgW;
        public float spacingMultiplier;
        public float charSize;
        public int textColor;
        public int bgColor;
        public String title;
        public boolean underline;
        public boolean italic;
        public boolean bold;
        public int alignment;
        public String textFont;
        public String textureName;
        public int textEffect;
        public float letterSpacing;

    }
    
    
    /**
     * Builds a flat surface whose texture is drawn by an offscreen GLWebView showing link. webView
     * is a one-element array so the callbacks can assign and clear it. The view is inflated later
     * on the UI thread, so webView[0] can be null until then. The surface and its scroll buttons
     * start disabled and are enabled only when a page finishes without an error.
     */
    public XSurfaceArea getLiveSurfaceArea(final int id, XVec3 parent, float w, float h, XSpaceRect rect, final int width, final int height, final GLWebView[] webView, final String link, final XActorGroup videoGroup)
    {
    	// scale the web texture relative to a 320 dpi baseline
    	float density = getResources().getDisplayMetrics().densityDpi / 320f;
    	
    	final String key = id+"_"+link;
    	
    	// Texture size is the requested pixel size times density. For example, densityDpi 480
    	// gives density 1.5, so width 800 becomes 1200. The tap mapping below uses the same
    	// values, so both must stay in step.
    	final int webTextureWidth = (int) (width * density );
		final int webTextureHeight = (int) (height * density );
		
		final XSurfaceArea mVideoArea = new XSurfaceArea.Builder(this, XSurfaceConfig.Mode.MODE_2D, XSurfaceConfig.Format.TYPE_PLANE)
		.setCenter(parent)
		.setSizeAdaptive(false)
		.setWidth(w)
		.setHeight(h)
		.setPosition(rect).build();
		
		mVideoArea.setEnableSelection(true);
		mVideoArea.setCheckSelection(true);
		
		 mVideoArea.getSurfaceTexture().setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

	            @Override
	            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
	            	// Frames can arrive before the view is inflated or after teardown has cleared
	            	// webView[0]. Both cases are ignored here.
	            	if(!isRunning() || webView[0] == null || mVideoArea.getSurfaceTexture() == null)
	            	{
	            		return;
	            	}
	            	
	            	   // The buffer is kept at the web view's current pixel size, so the texture
	            	   // follows any later layout change.
	            	   mVideoArea.getSurfaceTexture().setDefaultBufferSize(webView[0].getWidth(),webView[0].getHeight());
	            }
	        });
		 
		 runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				
				 webView[0] = (GLWebView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_webview_new, null);
			        
			        webView[0].setSurfaceTexture(mVideoArea.getSurfaceTexture());
			        
			        
			        WebSettings mWebSetting = webView[0].getSettings();
					mWebSetting.setUserAgentString(mWebSetting.getUserAgentString());
					mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
					mWebSetting.setAppCacheEnabled(true);
					mWebSetting.setSaveFormData(false);
					mWebSetting.setLoadsImagesAutomatically(true);
					mWebSetting.setUseWideViewPort(true);
					mWebSetting.setLoadWithOverviewMode(true);
					mWebSetting.setSupportZoom(false);
					mWebSetting.setSavePassword(false);
					mWebSetting.setAllowFileAccess(true);
					mWebSetting.setBuiltInZoomControls(false);	
					mWebSetting.setJavaScriptEnabled(true);
					mWebSetting.setDomStorageEnabled(true);
					CookieManager.getInstance().setAcceptCookie(true);
					mWebSetting.setMediaPlaybackRequiresUserGesture(false);
					mWebSetting.setNeedInitialFocus(false);
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mWebSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
					}
					
					webView[0].setDownloadListener(new WebViewDownloadListener(getActivity()));
					
					 // Adding the view to the activity with fixed pixel layout params gives it a
					 // real layout size to render at, even though it is drawn into the surface
					 // texture.
					 getActivity().addContentView(webView[0], new ViewGroup.LayoutParams(webTextureWidth, webTextureHeight));
					 webView[0].loadUrl(link);
					 webView[0].setWebViewClient(new WebViewClient() {

						 // Nothing in this client clears the flag. After any load error, later
						 // page finishes leave the surface and buttons disabled.
						 boolean isLoadError = false;
						 @Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							
							LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI shouldOverrideUrlLoading url = " + url);
							// Every navigation is loaded in this same view, and returning true
							// keeps it inside the embedded page.
							view.loadUrl(url);
							return true;
						}
						
						@Override
						public void onReceivedError(WebView view,
								int errorCode, String description,
								String failingUrl) {
							 super.onReceivedError(view, errorCode, description, failingUrl);
							 LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onReceivedError errorCode = " + errorCode + " description = " + description);
							 isLoadError = true;
						}
						
						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							 super.onPageStarted(view, url, favicon);
							 LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onPageStarted ");
						}
						
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							
							LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onPageFinished isLoadError = " + isLoadError);
							
							if(isLoadError)
							{
								return;
							}
							
							if(isRunning())
							{
								// These names must match the setName calls on the scroll buttons
								// below.
								XImage up = (XImage) videoGroup.getChild("up");
								XImage down = (XImage) videoGroup.getChild("down");
								
								if(up != null)
								{
									if(!up.isEnabled())
									{
										up.setEnabled(true);
									}
								}
								
								if(down != null)
								{
									if(!down.isEnabled())
									{
										down.setEnabled(true);
									}
								}
								
								mVideoArea.setEnabled(true);
							}
						}
					});
			}
		});
        
        mVideoArea.getLeftSurface().setEventListener(new IXActorEventListener() {

            @Override
            public void onGazeEnter(XActor actor) {
                LogUtil.d("CreatorAllBaseScene", "mVideoAreaTest onGazeEnter");
            }

            @Override
            public void onGazeExit(XActor actor) {
                LogUtil.d("CreatorAllBaseScene", "mVideoAreaTest onGazeExit");
            }

            @Override
            public boolean onGazeTrigger(XActor actor) {
                LogUtil.d("CreatorAllBaseScene", "mVideoAreaTest onGazeTrigger");

                // While isOnKeyDownConsume is set, the trigger is consumed without sending a tap
                // to the page.
                if (isOnKeyDownConsume) {
                    return true;
                }
                
                // During a drag the trigger is left unconsumed, so no tap reaches the page.
                if(getBaseSceneModel() != null && getBaseSceneModel().isDragging())
            	{
            		return false;
            	}

                // map the gaze hit point on the surface to web view pixel coordinates
                final float[] sel = mVideoArea.getLeftSurface().getSelectInfo();
                // sel[1] and sel[2] are used as 0..1 fractions across the surface, and sel[2] is
                // flipped so that 1 maps to the view's top edge. For example, on a 1200x900
                // texture, sel[1]=0.25 and sel[2]=0.75 give downX 300 and downY 225.
                final float downX = sel[1] * webTextureWidth;
                final float downY = (1 - sel[2]) * webTextureHeight;

                LogUtil.d("CreatorAllBaseScene", "mVideoAreaTest onClick sel = " + Arrays.toString(sel) + " downX = " + downX + " downY = " + downY);

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The down and up events share one timestamp and one point, so the page
                        // sees them as a single tap at that spot.
                        webView[0].clearFocus();
                        final long downTime = SystemClock.uptimeMillis();
                        
                        webView[0].dispatchTouchEvent(MotionEvent.obtain(downTime,
                                downTime, MotionEvent.ACTION_DOWN, downX, downY, 0));

                        webView[0].dispatchTouchEvent(MotionEvent.obtain(downTime,
                                downTime, MotionEvent.ACTION_UP, downX, downY, 0));
                    }
                });

               onConsumeGazeTrigger();
                return true;
            }

            @Override
            public void onAnimation(XActor actor, boolean isDown) {
            }
        });
        
        // This final alias is what the render-thread release below captures.
        final XSurfaceArea area1 = mVideoArea;
        // The surface stays disabled until onPageFinished runs without a load error.
        area1.setEnabled(false);
        
        mVideoArea.getLeftSurface().setStateListener(new IXActorStateListener() {
			
			@Override
			public void onActorShow(XActor arg0) {
			}
			
			@Override
			public void onActorDismiss(XActor arg0) {
			}
			
			@Override
			public void onActorDestroy(final XActor arg0) {
				
				LogUtil.d("CreatorAllBaseScene", "onActorDestroy mVideoArea live");
				
				// View teardown runs on the UI thread and texture release runs on the render
				// thread. The two are posted separately, and this code does not order them.
				runOnUIThread(new Runnable() {
	                @Override
	                public void run() {
	                	
	                	webView[0].onPause();
	                	
	                	webView[0].removeSurface();
	                	
	                	if(webView[0].getParent() != null && webView[0].getParent() instanceof ViewGroup)
	                	{
	                		((ViewGroup)webView[0].getParent()).removeView(webView[0]);
	                	}
	                	// Clearing the slot turns the frame listener and the scroll buttons into
	                	// no-ops from here on.
	                	webView[0] = null;
	                }
	            });
				
    			runOnRenderThread(new Runnable() {
					
					@Override
					public void run() {
			    		
			    		if(area1 != null)
			    		{
			    			area1.releaseTexture();
			    		}
					}
				});

			}
			
			@Override
			public void onActorCreate(XActor arg0) {
			}
		});
        
        
        // Button size is a tenth of the surface height. For example, h=2 gives 0.2.
        final float radius = h / 10f;
        
        final XImage up = new XImage("tool_up_s.png");
        up.setName("up");
        up.setSize(radius, radius);
        
        // On sync VR builds the buttons cannot be selected by gaze.
        if(ProductType.isSyncVr())
        {
        	up.setEnableSelection(false);
        }
        
        up.setEventListener(new IXActorEventListener() {
			
			@Override
			public void onGazeExit(XActor arg0) {
			}
			
			@Override
			public void onGazeEnter(XActor arg0) {
			}
			
			@Override
			public boolean onGazeTrigger(XActor arg0) {
				if(getBaseSceneModel() != null && getBaseSceneModel().isDragging())
            	{
            		return false;
            	}
				
				if(webView[0] != null)
				{
					// Each press scrolls by a third of the view height. A negative value scrolls
					// up.
					webView[0].scrollBy(0, -webView[0].getHeight()/3);
				}
				
				if(ProductType.isSyncPhone())
				{
					// On sync phone builds the scroll is also sent as a message carrying this id.
					// The up button uses code 13 and the down button uses 12, and these codes must
					// stay as they are for whatever receives them.
					CreatorAllBaseScene.this.sendMessage(MessageHelper.buildHotpotMessageObject(13, id));
				}
				
				// If the model is ready to drag, it is fed a DPAD_CENTER key-up after the scroll.
				if(getBaseSceneModel() != null && getBaseSceneModel().isReadyDrag())
				{
					getBaseSceneModel().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
				}
				
				return true;
			}

			@Override
			public void onAnimation(XActor actor, boolean isDown) {
			}
		});
        
        up.setEnabled(false);
        
        // x = w/2 + radius/2 + 0.1 puts the button just past the surface's right edge, and y =
        // ±0.8*radius places up above down. For example, w=4 and radius=0.2 give x=2.2 and
        // y=±0.16.
        videoGroup.addChild(up, new XActorGroup.LayoutParam(w / 2f + radius / 2f + 0.1f, radius * 0.8f, ProductType.isPhone() && is2D() ? 0f : 0.01f, ProductType.isPhone() && is2D() ? 0 : 3));
        
        final XImage down = new XImage("tool_down_s.png");
        down.setName("down");
        down.setSize(radius, radius);
        
        if(ProductType.isSyncVr())
        {
        	down.setEnableSelection(false);
        }
        
        down.setEventListener(new IXActorEventListener() {
			
			@Override
			public void onGazeExit(XActor arg0) {
			}
			
			@Override
			public void onGazeEnter(XActor arg0) {
			}
			
			@Override
			public boolean onGazeTrigger(XActor arg0) {
				if(getBaseSceneModel() != null && getBaseSceneModel().isDragging())
            	{
            		return false;
            	}
				
				if(webView[0] != null)
				{
					webView[0].scrollBy(0, webView[0].getHeight()/3);
				}
				
				if(ProductType.isSyncPhone())
				{
					CreatorAllBaseScene.this.sendMessage(MessageHelper.buildHotpotMessageObject(12, id));
				}
				
				if(getBaseSceneModel() != null && getBaseSceneModel().isReadyDrag())
				{
					getBaseSceneModel().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
				}
				
				return true;
			}

			@Override
			public void onAnimation(XActor actor, boolean isDown) {
			}
		});
        
        down.setEnabled(false);
        
        videoGroup.addChild(down, new XActorGroup.LayoutParam(w / 2f + radius / 2f + 0.1f, radius * -0.8f, 0.01f, ProductType.isPhone() && is2D() ? 0 : 3));
        
        setOverLay(videoGroup);
        
        return area1;
    }

    /**
     * This variant hosts the web view inside an XAndroidUI layout. The UI is registered under key
     * so the load callback can find its WebView. Calling again with the same id and link replaces
     * the earlier entry.
     */
    public XAndroidUI getLiveXAndroidUI(final int id, XVec3 parent, float w, float h, XSpaceRect position, final int width, final int height, final WebView[] webView, final String link, final XActorGroup videoGroup){

        float density = getResources().getDisplayMetrics().densityDpi / 320f;

        // Key format is id, an underscore, then link. For example, id 7 gives "7_" followed by the
        // link.
        final String key = id+"_"+link;

        XSurfaceArea.Parameters params = new XSurfaceArea.Builder(this, XSurfaceConfig.Mode.MODE_2D, XSurfaceConfig.Format.TYPE_PLANE)
               .setCenter(parent)
               .setSizeAdaptive(false)
               .setEnableSelection(true)
               .setWidth(w)
               .setHeight(h)
               .setPosition(position).buildParameters();
		
		
        final XAndroidUI mVideoUI = new XAndroidUI(this,params);
        
        mVideoUI.getLeftSurface().setEventListener(new IXActorEventListener() {
			
			@Override
			public void onGazeExit(XActor arg0) {
				LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onGazeExit");
			}
			
			@Override
			public void onGazeEnter(XActor arg0) {
				LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onGazeEnter");
			}
			
			@Override
			public boolean onGazeTrigger(XActor arg0) {
				
				LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onGazeTrigger");
				
				// The trigger is left unconsumed on this surface.
				return false;
			}
			
			@Override
			public void onAnimation(XActor actor, boolean isDown) {
			}
		});

        XAndroidUI.OnContentViewLoadedListener listener = new XAndroidUI.OnContentViewLoadedListener() {
            
        	boolean isLoadError = false;
        	
            @Override
            public void OnContentViewLoaded() {
                // The client set below writes to this same field. Every content load therefore
                // starts with no recorded error.
                isLoadError = false;
                
                // The lookup depends on the put after setContentView having run before this
                // callback fires. If it has not, no page is loaded.
                if(xAndroidViewLiveHashMap.containsKey(key)) {

                    webView[0] = (WebView) xAndroidViewLiveHashMap.get(key).getAndroidView().findViewById(R.id.webview);
                    webView[0].loadUrl(link);
                    webView[0].getSettings().setJavaScriptEnabled(true);
                    webView[0].getSettings().setDomStorageEnabled(true);
                    
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webView[0].getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    }

                    webView[0].setWebViewClient(new WebViewClient(){

						 @Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							
							LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI shouldOverrideUrlLoading url = " + url);
							view.loadUrl(url);
							return true;
						}
						
						@Override
						public void onReceivedError(WebView view,
								int errorCode, String description,
								String failingUrl) {
							 super.onReceivedError(view, errorCode, description, failingUrl);
							 LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onReceivedError errorCode = " + errorCode + " description = " + description);
							 isLoadError = true;
						}
						
						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							 super.onPageStarted(view, url, favicon);
							 LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onPageStarted ");
						}
						
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							
							LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onPageFinished isLoadError = " + isLoadError);
							
							if(isLoadError)
							{
								return;
							}
							
							XImage up = (XImage) videoGroup.getChild("up");
							XImage down = (XImage) videoGroup.getChild("down");
							
							if(up != null)
							{
								if(!up.isEnabled())
								{
									up.setEnabled(true);
								}
							}
							
							if(down != null)
							{
								if(!down.isEnabled())
								{
									down.setEnabled(true);
								}
							}
							
							mVideoUI.setEnabled(true);
						}
					});

                }
            }
        };

        // The content view uses the same density-scaled pixel size as the surface variant.
        mVideoUI.setContentView(R.layout.layout_webview, (int) (width * density), (int) (height * density), listener);
        mVideoUI.setCheckSelection(true);
        mVideoUI.setIsTouchModel(false);
        mVideoUI.setEnabled(false);

        // Entries are added on every call, and nothing in this class removes them.
        xAndroidViewLiveHashMap.put(key,mVideoUI);

        mVideoUI.setStateListener(new IXActorStateListener() {
			
			@Override
			public void onActorShow(XActor arg0) {
			}
			
			@Override
			public void onActorDismiss(XActor arg0) {
			}
			
			@Override
			public void onActorDestroy(final XActor xActor) {
				
				runOnUIThread(new Runnable() {
	                @Override
	                public void run() {
	                    if(xActor instanceof XAndroidUI) {
	                        XAndroidUI ui = ((XAndroidUI)xActor);
	                        XAndroidView androidView = ui.getAndroidView();
	                        if(androidView != null) {
	                            androidView.removeSurface();
	                            androidView.removeAllViews();
	                        }
	                    }
	                    
	                    // The WebView is destroyed here, and the cleared slot makes the scroll
	                    // buttons no-ops afterwards.
	                    webView[0].removeAllViews();
	                    webView[0].destroy();
	                    webView[0] = null;
	                    
	                }
	            });
			}
			
			@Override
			public void onActorCreate(XActor arg0) {
			}
		});

        final float radius = h / 10f;

        final XImage up = new XImage("tool_up_s.png");
        up.setName("up");
        up.setSize(radius, radius);
        
        if(ProductType.isSyncVr())
        {
        	up.setEnableSelection(false);
        }

        up.setEventListener(new IXActorEventListener() {
			
			@Override
			public void onGazeExit(XActor arg0) {
			}
			
			@Override
			public void onGazeEnter(XActor arg0) {
			}
			
			@Override
			public boolean onGazeTrigger(XActor arg0) {
				if(getBaseSceneModel() != null && getBaseSceneModel().isDragging())
            	{
            		return false;
            	}
            	
            	if(webView[0] != null)
				{
					webView[0].scrollBy(0, -webView[0].getHeight()/3);
				}
				
				if(ProductType.isSyncPhone())
				{
					CreatorAllBaseScene.this.sendMessage(MessageHelper.buildHotpotMessageObject(13, id));
				}
				
				if(getBaseSceneModel() != null && getBaseSceneModel().isReadyDrag())
				{
					getBaseSceneModel().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
				}
				
				return true;
			}

			@Override
			public void onAnimation(XActor actor, boolean isDown) {
			}
		});

        up.setEnabled(false);
        videoGroup.addChild(up, new XActorGroup.LayoutParam(w / 2f + radius / 2f + 0.1f, radius * 0.8f, ProductType.isPhone() && is2D() ? 0f : 0.01f, ProductType.isPhone() && is2D() ? 0 : 3));

        final XImage down = new XImage("tool_down_s.png");
        down.setName("down");
        down.setSize(radius, radius);
        
        if(ProductType.isSyncVr())
        {
        	down.setEnableSelection(false);
        }

        down.setEventListener(new IXActorEventListener() {
			
			@Override
			public void onGazeExit(XActor arg0) {
			}
			
			@Override
			public void onGazeEnter(XActor arg0) {
			}
			
			@Override
			public boolean onGazeTrigger(XActor arg0) {
				if(getBaseSceneModel() != null && getBaseSceneModel().isDragging())
            	{
            		return false;
            	}
            	
            	if(webView[0] != null)
				{
					webView[0].scrollBy(0, webView[0].getHeight()/3);
				}
				
				if(ProductType.isSyncPhone())
				{
					CreatorAllBaseScene.this.sendMessage(MessageHelper.buildHotpotMessageObject(12, id));
				}
				
				if(getBaseSceneModel() != null && getBaseSceneModel().isReadyDrag())
				{
					getBaseSceneModel().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
				}
				
				return true;
			}

			@Override
			public void onAnimation(XActor actor, boolean isDown) {
			}
		});

        down.setEnabled(false);
        videoGroup.addChild(down, new XActorGroup.LayoutParam(w / 2f + radius / 2f + 0.1f, radius * -0.8f, 0.01f, ProductType.isPhone() && is2D() ? 0 : 3));

        return mVideoUI;

    }

    public HotPotData.Navigation getNavigation() {
        return navigation;
    }

    public NptData getNptData() {
        return nptData;
    }

    public float getRadius() {
        return radius;
    }

    public int getRenderMode() {
        return renderMode;
    }

    /**
     * Returns the first scene with a matching id, or null when none matches or the list is empty.
     */
    public SceneData getSceneData(int sceneId) {
        if (sceneList != null && sceneList.size() > 0) {
            for (SceneData sceneData : sceneList) {
                if (sceneId == sceneData.getSceneId()) {
                    return sceneData;
                }
            }
        }
        return null;
    }

    public List<TriggerData> getTriggerDataList() {
        return triggerDataList;
    }

    /**
     * webViews is a one-element holder. It is filled once the layout loads and cleared when the
     * actor is destroyed.
     */
    public XAndroidUI getXAndroidUI(final XVec3 center, float width, float height, XSpaceRect position, int textureWidth, int textureHeight,
                                       final WebView[] webViews, final String url) {
        // Selection and touch handling are turned on only when the product is not a phone.
        XSurfaceArea.Parameters buttonSurfaceParameters = new XSurfaceArea.Builder(this, XSurfaceConfig.Mode.MODE_2D,
                XSurfaceConfig.Format.TYPE_PLANE)
                .setCenter(center).setSizeAdaptive(false)
                .setEnableSelection(!ProductType.isPhone()).setWidth(width)
                .setHeight(height).setPosition(position)
                .buildParameters();
        HaveDirectionKeyXAndroidUI xAndroidUI = new HaveDirectionKeyXAndroidUI(CreatorAllBaseScene.this,
                buttonSurfaceParameters);

        xAndroidUI.setContentView(R.layout.layout_webview,
                textureWidth, textureHeight,
                new XAndroidUI.OnContentViewLoadedListener() {
                    @Override
                    public void OnContentViewLoaded() {
                        // The WebView is looked up by id through the activity, not through the
                        // panel.
                        webViews[0] = (WebView) getActivity().findViewById(R.id.webview);
                        webViews[0].loadUrl(url);
                        webViews[0].getSettings().setJavaScriptEnabled(true);
                        webViews[0].setWebChromeClient(new WebChromeClient());
                        webViews[0].setWebViewClient(new WebViewClient());
                    }
                });

        xAndroidUI.setCheckSelection(!ProductType.isPhone());
        xAndroidUI.setIsTouchModel(!ProductType.isPhone());
        xAndroidUI.setStateListener(new IXActorStateListener() {
            @Override
            public void onActorDestroy(final XActor xActor) {
                // Android views must be touched on the UI thread. The surface and child views are
                // detached before the WebView is destroyed, and the slot is then cleared.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (xActor instanceof XAndroidUI) {
                            XAndroidView xAndroidView = ((XAndroidUI) xActor).getAndroidView();
                            if (xAndroidView != null) {
                                xAndroidView.removeSurface();
                                xAndroidView.removeAllViews();
                            }
                        }
                        webViews[0].removeAllViews();
                        webViews[0].destroy();
                        webViews[0] = null;
                    }
                });
            }

            @Override
            public void onActorCreate(XActor xActor) {

            }

            @Override
            public void onActorDismiss(XActor xActor) {

            }

            @Override
            public void onActorShow(XActor xActor) {

            }
        });
        return xAndroidUI;
    }

    /**
     * Sets a panel background from one of three sources. bgOpacity is a percentage, so 60 becomes
     * alpha 0.6.
     */
    public void handleBackground(boolean isShowFile, final BaseData.FilePositionInfo positionInfo, final HotPotData.SkinSet skinSet,
                                    final XPanel panel, final float bgOpacity, String filePath) {
        if (CreatorHelper.isNpxEncrypted) {
            if (isShowFile) {
                // Loading is asynchronous, so alpha can only be applied once the background
                // exists. The filePath branch below gets no alpha.
                ImageLoaderUtils.loadImage(CreatorAllBaseScene.this, positionInfo, skinSet.getMUserDefineFilePath(), new KtxLoadListener() {
                    @Override
                    public void onLoadComplete(String path) {
                        panel.setBackGround(path);
                        panel.getBackGround().setAlpha(bgOpacity / 100f);
                    }
                });
            } else {
                panel.setBackGround(filePath);
            }
        } else {
            if (CreatorHelper.isEncrypted && isShowFile) {
                // The chosen path is resolved against the local data or through the hotspot
                // manager, and in both cases it is read as an SD card location.
                String bgPath = fileChoose(skinSet.getMFileUrl(), skinSet.getMUserDefineFilePath());
                if (Constants.TAG_ISLOCAL) {
                    bgPath = FileUtils.getImagePath(nptData, bgPath);
                } else {
                    bgPath = hotPotDataManager.getFileUrl(bgPath);
                }
                panel.setBackGround(bgPath, XUI.Location.SDCARD);
            } else {
                panel.setBackGround(filePath);
            }
            // Opacity applies only to the file background, not to the plain filePath one.
            if (isShowFile) {
                panel.getBackGround().setAlpha(bgOpacity / 100f);
            }
        }
    }

    /**
     * Prefers the static image child over the GIF child. Returns null when the group is null or
     * has neither child.
     */
    public XActor getVideoThumb(XActorGroup videoHotpotActorGroup) {
        if (videoHotpotActorGroup != null) {
            XActor videoImage = videoHotpotActorGroup.getChild("image2D");
            if (videoImage != null) {
                return videoImage;
            }
            XActor gifImage = videoHotpotActorGroup.getChild("gifImage");
            if (gifImage != null) {
                return gifImage;
            }
        }
        return null;
    }

    /**
     * Builds the timeline entry for one hotspot and registers it in hotPotDataList.
     */
    public NpvHotPotData getNpvHotPotData(HotPotData.HotPot hotPot, XActorGroup xActorGroup) {
        HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPot);
        long startTime = hotPot.getMStartTime();
        long endTime = hotPot.getMEndTime();
        NpvHotPotData npvHotPotData = new NpvHotPotData();
        npvHotPotData.setHotId(String.valueOf(hotPot.getMHotPotID()));
        // When needDividedBy1000 is false the stored values are multiplied by 1000 (3 becomes
        // 3000). When it is true they are used unchanged.
        npvHotPotData.setStartTime(needDividedBy1000 ? startTime : startTime * 1000);
        // A negative end time means the hotspot lasts until the media ends.
        if (endTime < 0) {
            npvHotPotData.setEndTime(getDuration());
        } else {
            npvHotPotData.setEndTime(needDividedBy1000 ? endTime : endTime * 1000);
        }
        npvHotPotData.setHotpotActor(xActorGroup);
        npvHotPotData.setShowType(1);
        npvHotPotData.setDisappearType(1);

        if (ProductType.isVr()) {
            npvHotPotData.setDisplayLayer(false);
        }

        // 4: video image hotspot, 5: audio hotspot
        if (hotPot.hasMVideoImageHotPot() || (hotspotInfo != null && hotspotInfo.hasVideoImageHotPot())) {
            npvHotPotData.setType(4);
        } else if (hotPot.hasMAudioHotPot() || (hotspotInfo != null && hotspotInfo.hasAudioHotPot())) {
            npvHotPotData.setType(5);
        }
        boolean isShow = hotPot.getIsShow();
        // older data versions always show the hotspot
        if (CreatorHelper.version < 590) {
            isShow = true;
        }
        npvHotPotData.setShow(isShow);
        npvHotPotData.setNeedUpdate(isShow);
        // Every call appends a new entry, so calling this twice for the same hotspot lists it
        // twice.
        hotPotDataList.add(npvHotPotData);
        return npvHotPotData;
    }

    /**
     * Adds frame i of an image list to the auto-play group, reading it locally or downloading it
     * first.
     */
    public void handleGif(final ImageListData imageListData, final int i, final String AbsolutePath, final float webpWidthLimit,
                             final float limit, final float width, final float webpScale, final AutoPlayGroup autoPlayGroup,
                             final String firstPath, final String hotPotImageCacheName) {
        if (Constants.TAG_ISLOCAL) {
            boolean isAnimatedWebp = false;
            // The type code is read per item, so frames in one list may differ.
            ImageListData.ImageListItemData imageListItemData = imageListData.getItemDataList().get(i);
            // type 3 is an animated webp
            if (imageListItemData.getType() == 3) {
                isAnimatedWebp = true;
            }
            int imageSize[] = null;
            if (imageListData.isHasFilePos()) {
                BaseData.FilePositionInfo filePositionInfo = imageListData.getPositionInfoList().get(i);
                if (isAnimatedWebp) {
                    imageSize = new int[]{imageListItemData.getImageWidth(), imageListItemData.getImageHeight()};
                } else {
                    // For packed data the GIF header bytes are read from the container to get the
                    // size.
                    byte[] gifDecode = FileLoader.getInstance().read(filePositionInfo.getOffset(), filePositionInfo.getLength());
                    imageSize = Utils.getGifImageSize(gifDecode);
                }
            } else {
                if (isAnimatedWebp) {
                    imageSize = new int[]{imageListItemData.getImageWidth(), imageListItemData.getImageHeight()};
                } else {
                    imageSize = Utils.getGifImageSize(AbsolutePath);
                }
            }
            if (imageSize != null) {
                // Pixel sizes become scene units at 50 px per unit. The image is then fitted with
                // limit as the maximum width and the width argument as the maximum height, keeping
                // the aspect. For example, 400×200 px becomes 8×4. With limit 5 and width 3 that
                // gives 5×2.5.
                float imageWidth = imageSize[0] / 50.0f;
                float imageHeight = imageSize[1] / 50.0f;
                if (imageWidth >= imageHeight) {
                    imageHeight /= (imageWidth / limit);
                    imageWidth = limit;
                    if (imageHeight > width) {
                        imageWidth /= imageHeight / width;
                        imageHeight = width;
                    }
                } else {
                    imageWidth = imageWidth / (imageHeight / width);
                    imageHeight = width;
                    if (imageWidth > limit) {
                        imageHeight /= (imageWidth / limit);
                        imageWidth = limit;
                    }
                }
                // Packed frames point at the container file, and the offset and length below
                // select the frame.
                XAnimGIFImage gifImage = ActorUtils.getGIFImage(
                        imageListData.isHasFilePos() ? FileLoader.getInstance().getFileName() : AbsolutePath,
                        imageWidth, imageHeight);
                if (imageListData.isHasFilePos()) {
                    BaseData.FilePositionInfo filePositionInfo = imageListData.getPositionInfoList().get(i);
                    gifImage.setGifDataOffset(filePositionInfo.getOffset());
                    gifImage.setGifDataSize(filePositionInfo.getLength());
                }
                gifImage.setAnimatedWebp(isAnimatedWebp);
                gifImage.setAlpha(imageListData.getAlpha());
                autoPlayGroup.addChild(gifImage, new XActorGroup.LayoutParam(0, 0, 0));
                // Only the frame whose path equals firstPath starts visible. The rest stay hidden
                // until the group switches to them.
                if (TextUtils.equals(firstPath, AbsolutePath)) {
                    gifImage.setEnabled(true);
                } else {
                    gifImage.setEnabled(false);
                }
                setOverLay(autoPlayGroup);
                // Frames are keyed by the cache name plus the MD5 of their path.
                autoPlayGroup.addToActorMap(hotPotImageCacheName + Utils.getStringMD5(AbsolutePath), gifImage);
            }
        } else {
            // Without a '/' in the path there is nothing to download, and no frame is added.
            final int index = AbsolutePath.lastIndexOf("/");
            if (index != -1) {
                String fileName = AbsolutePath.substring(index + 1);
                retrofitHelper.downloadImage(AbsolutePath, fileName, new RetrofitHelper.onDownloadListener() {
                    @Override
                    public void downloadSuccess(final String path) {
                        boolean isAnimatedWebp = false;
                        // The item is read inside the callback, after the download finishes.
                        ImageListData.ImageListItemData imageListItemData = imageListData.getItemDataList().get(i);
                        if (imageListItemData.getType() == 3) {
                            isAnimatedWebp = true;
                        }
                        int[] imageSize = null;
                        if (isAnimatedWebp) {
                            imageSize = new int[]{imageListItemData.getImageWidth(), imageListItemData.getImageHeight()};
                        } else {
                            imageSize = Utils.getGifImageSize(path);
                        }
                        if (imageSize != null) {
                            float gifWidth = imageSize[0] / 50.0f;
                            float gifHeight = imageSize[1] / 50.0f;
                            // Downloaded images use another rule. If wider than webpWidthLimit,
                            // the width is pinned to limit and the aspect is kept: 10×5 with limit
                            // 6 becomes 6×3. Otherwise both sides are multiplied by webpScale.
                            XAnimGIFImage gifImage = ActorUtils.getGIFImage(path,
                                    gifWidth > webpWidthLimit ? limit : gifWidth * webpScale,
                                    gifWidth > webpWidthLimit ? limit / ((gifWidth * 1.0f) / gifHeight) : gifHeight * webpScale);
                            gifImage.setAnimatedWebp(isAnimatedWebp);
                            gifImage.setAlpha(imageListData.getAlpha());
                            autoPlayGroup.addChild(gifImage, new XActorGroup.LayoutParam(0, 0, 0));
                            if (TextUtils.equals(firstPath, AbsolutePath)) {
                                gifImage.setEnabled(true);
                            } else {
                                gifImage.setEnabled(false);
                            }
                            setOverLay(autoPlayGroup);

                            autoPlayGroup.addToActorMap(hotPotImageCacheName + Utils.getStringMD5(AbsolutePath), gifImage);
                        }
                    }

                    @Override
                    public void downloadFailed() {

                    }
                });
            }
        }
    }

    /**
     * Builds a static model hotspot with a loading animation, fits and recentres it after load,
     * and registers it for rotation.
     */
    public void handleModelHotspotImage(HotspotBean hotspotBean, XActorGroup autoPlayGroup, HotPotData.HotPot hotPot, XActorGroup modelHotspotActorGroup,
                                        boolean isLoadFromFile, HotPotData.FilePosInfo filePosInfo) {
        if (Constants.TAG_ISLOCAL) {
            hotspotBean.hotPotImageName = FileUtils.getImageHotPotPath(nptData, hotspotBean.appearance.getMAppearanceImage());
        }
        // When loading from the packed file, the actor opens the container and reads the model at
        // the given position and size.
        String filePath = isLoadFromFile ? FileLoader.getInstance().getFileName() : hotspotBean.hotPotImageName;
        XUI.Location location = Constants.TAG_ISLOCAL ? XUI.Location.SDCARD : XUI.Location.Net;
        final XStaticModelActor staticModelActor = new XStaticModelActor(filePath, location);
        if (isLoadFromFile) {
            initModelDataOffsetAndSize(hotPot.getMAttribute().getMAppearance().getMAppearanceImage(), staticModelActor);
            staticModelActor.setModelDataOffsetAndSize((int) filePosInfo.getPosition(), (int) filePosInfo.getSize());
        }
        String hotPotImage = ProductType.isVr() ? "hotPotImage" : "staticModel";
        // Held in an array so the load callbacks can replace the scale and the render-thread task
        // reads the updated value.
        final float[] modelScale = {1};
        if (hotspotBean.hotspotInfo != null) {
            // A negative icon scale falls back to 0.02. Without hotspot info the scale stays 1.
            if (hotspotBean.hotspotInfo.getIconModelScale() < 0) {
                modelScale[0] = 0.02f;
            } else {
                modelScale[0] = hotspotBean.hotspotInfo.getIconModelScale();
            }
        }
        staticModelActor.setName(hotPotImage);
        staticModelActor.setEnableAlphaTest(true);
        staticModelActor.setStaticModelScale(modelScale[0]);
        staticModelActor.setModelSelectionDetector(XModelActor.MODEL_SELECTION_DETECTOR.MODEL);
        autoPlayGroup.addChild(staticModelActor, new XActorGroup.LayoutParam(0, 0, 0));
        float realX = hotPot.getMAttribute().getMAppearance().getMTranslate().getMX();
        float realY = hotPot.getMAttribute().getMAppearance().getMTranslate().getMY();
        float realZ = hotPot.getMAttribute().getMAppearance().getMTranslate().getMZ();
        Vec3 translate = new Vec3(realX, realY, realZ);
        if (isNeedResetViewAngle) {
            realX = modelHotspotActorGroup.getCenterX();
            realY = modelHotspotActorGroup.getCenterY() - 1;
            realZ = modelHotspotActorGroup.getCenterZ();
            translate = new Vec3(realX, realY, realZ);
        }
        float scaleSize = hotPot.getMAttribute().getMAppearance().getMScaleSize();
        // A negative scale is only logged, never corrected.
        if (scaleSize < 0) {
            Log.w("CreatorAllBaseScene", "loadModelHotPot: invalid scale size =" + scaleSize);
        }
        float[] currentPosition = modelHotspotActorGroup.getCurrentPosition();
        // 2D places the model at the group's current position, while 3D uses the group's centre.
        float offsetX = is2D() ? currentPosition[0] : modelHotspotActorGroup.getCenterX();
        float offsetY = is2D() ? currentPosition[1] : modelHotspotActorGroup.getCenterY();
        float offsetZ = is2D() ? currentPosition[2] : modelHotspotActorGroup.getCenterZ();
        Vec3 staticModelCenter = new Vec3(offsetX, offsetY, offsetZ);
        final float[] mvpMatrix = MatrixUtils.getModelMatrix(modelScale[0], staticModelCenter);
        staticModelActor.setXActorTransformMatrix(mvpMatrix);
        // The loading animation is half the hotspot size. It is shown when loading starts and
        // hidden on completion or failure.
        final XAnimGIFImage gifImage = new XAnimGIFImage("loading.gif", XUI.Location.ASSETS);
        gifImage.setSize(hotspotBean.hotPotWidth / 2, hotspotBean.hotPotHeight / 2);
        gifImage.setLoop(true);
        gifImage.setIntervalTime(100);
        autoPlayGroup.addChild(gifImage, new XActorGroup.LayoutParam(0, 0, 0));
        gifImage.setEnabled(false);
        staticModelActor.setModelLoadListener(new IXModelLoadListener() {
            @Override
            public void onStartLoad(XModelActor modelActor) {
                gifImage.setEnabled(true);
            }

            @Override
            public void onLoadCompleted(final XModelActor actor) {
                gifImage.setEnabled(false);
                actor.setEnabled(true);
                final float[] aabBox = staticModelActor.getAABBox();
                // The box is seven floats. Index 0 must be positive, 1 to 3 are the max corner and
                // 4 to 6 the min corner. Without such a box the actor is still shown, but it is
                // not recentred and not registered anywhere.
                if (aabBox != null && aabBox.length == 7 && aabBox[0] > 0.0f) {
                    final float[] maxEdge = new float[]{aabBox[1], aabBox[2], aabBox[3]};
                    final float[] minEdge = new float[]{aabBox[4], aabBox[5], aabBox[6]};
                    LogUtil.d("CreatorAllBaseScene", "staticModelActor maxEdge = " + Arrays.toString(maxEdge));
                    LogUtil.d("CreatorAllBaseScene", "staticModelActor minEdge = " + Arrays.toString(minEdge));
                    float[] finaMvpMatrix = mvpMatrix;

                    // in 2D the model is fitted into the hotspot size
                    if (is2D()) {
                        // In 2D the scale is recomputed so the model's box fits inside the hotspot
                        // on both axes. For example, a 2×1 hotspot and a 4×1 box give min(0.5, 1)
                        // = 0.5. The matrix built at load time is then replaced.
                        modelScale[0] = Math.min(hotspotBean.hotPotWidth / (aabBox[1] - aabBox[4]), hotspotBean.hotPotHeight / (aabBox[2] - aabBox[5]));
                        finaMvpMatrix = MatrixUtils.getModelMatrix(modelScale[0], staticModelCenter);
                        actor.setXActorTransformMatrix(finaMvpMatrix);
                    }

                    // These are the box centre in model units. The actor is shifted by the
                    // negative of the scaled centre so the model sits and turns around its own
                    // middle. For example, centre (0, 1, 0) at scale 0.5 gives an offset of (0,
                    // -0.5, 0).
                    final float centerX = (aabBox[1] + aabBox[4]) / 2;
                    final float centerY = (aabBox[2] + aabBox[5]) / 2;
                    final float centerZ = (aabBox[3] + aabBox[6]) / 2;
                    runOnRenderThread(new Runnable() {
                        @Override
                        public void run() {
                            float offsetXReal = centerX * modelScale[0];
                            float offsetYReal = centerY * modelScale[0];
                            float offsetZReal = centerZ * modelScale[0];
                            LogUtil.d("CreatorAllBaseScene", "staticModelActor offsetXReal = " + offsetXReal + " offsetYReal = " + offsetYReal + " offsetZReal = " + offsetZReal);
                            actor.setLayoutParam(new XActorGroup.LayoutParam(-offsetXReal, -offsetYReal, -offsetZReal, 2));
                        }
                    });
                    ModelData modelData = new ModelData();
                    modelData.setModelActor(actor);
                    modelData.setModelScale(modelScale[0]);
                    modelData.setMvpMatrix(finaMvpMatrix);
                    modelData.setRealCenter(staticModelCenter);
                    modelData.setShowCenter(false);
                    modelData.setModelRotationType(HotPotData.ModelRotationType.ModelActualCenter);
                    modelData.setAutoRotation(true);
                    // On phone, only 3D models go into modelList, and 2D ones are kept nowhere.
                    // Other products use the helper's list, if a helper exists.
                    if (ProductType.isPhone()) {
                        if (!is2D()) {
                            modelList.add(modelData);
                        }
                    } else {
                        if (getBaseSceneModel().getModelHotspotHelper() != null) {
                            getBaseSceneModel().getModelHotspotHelper().getModelList().add(modelData);
                        }
                    }
                }

            }

            @Override
            public void onLoadFailed(XModelActor actor) {
                gifImage.setEnabled(false);
            }
        });
        staticModelActor.setEventListener(new IXActorEventListener() {
            @Override
            public void onGazeEnter(XActor xActor) {
                // Gaze feedback and the remembered actor and matrix apply only on VR.
                if (ProductType.isVr()) {
                    setGazeColor(0f, 242f / 255f, 171f / 255f);
                    tempMvpMatrix = mvpMatrix;
                    tempXActor = xActor;
                }
            }

            @Override
            public void onGazeExit(XActor xActor) {
                if (ProductType.isVr()) {
                    tempMvpMatrix = null;
                    tempXActor = null;
                    setGazeColor(1f, 1, 1);
                }
            }

            @Override
            public boolean onGazeTrigger(XActor xActor) {
                return false;
            }

            @Override
            public void onAnimation(XActor xActor, boolean b) {

            }
        });

        // Starts hidden and is enabled only in onLoadCompleted.
        staticModelActor.setEnabled(false);
    }


	public NpvHotPotData handleNpvHotspot(HotPotData.HotPot hotPot,
										  final XActorGroup targetActor, final int state,
										  final int showType, final int disappearType,
										  HotPotData.HotspotInfo hotspotInfo) {
		long startTime = hotPot.getMStartTime();
		Logger.e("startTime: " + startTime);
		long endTime = hotPot.getMEndTime();
		Logger.e("endTime: " + endTime);
		NpvHotPotData npvHotpotData = new NpvHotPotData();
		npvHotpotData.setHotId(String.valueOf(hotPot.getMHotPotID()));
		npvHotpotData.setStartTime(needDividedBy1000 ? startTime : startTime * 1000);
		if (endTime < 0) {
			npvHotpotData.setEndTime(getDuration());
		} else {
			npvHotpotData.setEndTime(needDividedBy1000 ? endTime : endTime * 1000);
		}
		npvHotpotData.setHotpotActor(targetActor);
		npvHotpotData.setState(state);
		npvHotpotData.setShowType(showType);
		npvHotpotData.setDisappearType(disappearType);
		if (ProductType.isVr()) {
			int curLevel = hotPot.getMDisplayAlign();
			if (hotspotInfo != null) {
				curLevel = hotspotInfo.getDisplayAlign();
				npvHotpotData.setEulerAngle(hotspotInfo.getEulerAngle());
			}
			npvHotpotData.setDisplayLayer(curLevel == 2);
		}
		if (hotPot.hasMVideoImageHotPot() || (hotspotInfo != null && hotspotInfo.hasVideoImageHotPot()))
			npvHotpotData.setType(4);
		else if (hotPot.hasMAudioHotPot() || (hotspotInfo != null && hotspotInfo.hasAudioHotPot()))
			npvHotpotData.setType(5);
		if (hotspotInfo != null && hotspotInfo.getHotspotFollow() != null && hotspotInfo.getHotspotFollow().getIsEnable()) {
			if (hotspotInfo.getHotspotFollow().getContorlPointList() != null && hotspotInfo.getHotspotFollow().getContorlPointList().size() > 0) {
				List list = new ArrayList<>();
				list.addAll(hotspotInfo.getHotspotFollow().getContorlPointList());
				Collections.sort(list, new HotFollowCompare());
				npvHotpotData.setVideoPositions(list);
				npvHotpotData.generateLinePosition(hotspotInfo.getIconPos());
			}
		}
		npvHotpotData.setPosR(getRadius(hotspotInfo));
		boolean isShow = hotPot.getIsShow();
		if (CreatorHelper.version < 590)
			isShow = true;
		npvHotpotData.setShow(isShow);
		npvHotpotData.setNeedUpdate(isShow);
		hotPotDataList.add(npvHotpotData);
		return npvHotpotData;
	}

	public void handleSelectorAudio(HotPotData.HotPot hotPot, XActor selectorImage, XActorGroup mHotPs) {
		AudioData audioData = DataUtils.getAudioData(hotPot);
		if (audioData != null) {
			String path;
			int audioId = audioData.getId();
			if (Constants.TAG_ISLOCAL) {
				String audioName = StringUtil.substringAfterLast(audioData.getAudioName(), "/", 1);
				path = FileUtils.getAudioPath(nptData, audioName);
			} else
				path = hotPotDataManager.getFileUrl(audioData.getAudioName());
			int loop = audioData.getLoopTime();
			if (!TextUtils.isEmpty(path))
				//热点开始播放声音
				if (audioStateMap.get(audioId + "_" + path) == null) {
					if (!ProductType.isPhone())
						mNavigationView.setSelectorActor(selectorImage);
					if (type == 1)
						stopAudio();
					else if (type == 2)
						stopVideo();
					isSelectorAudioOrVideo = true;
					playAudio(audioId, path, loop, audioData.isPauseMedia(), mHotPs, audioData.isHasFilePos(), audioData.getPositionInfo());
					if (audioData.isPauseMedia() && this instanceof CreatorNpuPreviewScene)
						((CreatorNpuPreviewScene) this).getVideoSceneModel().pauseVideo(true);
				} else {
					if (!ProductType.isPhone())
						mNavigationView.setSelectorActor(null);
					stopAudio();
				}
		}
	}

	public void handleSelectorCommonButton(HotPotData.Vec2 borderData, HotPotData.Component component,
										   int componentId, float screenSize, float sceneSize, float alpha,
										   SelectorActorListener selectorActorListener, HotPotData.HotPot hotPot,
										   int sandTableIndex, int sandTableState, float frameContainerWidth,
										   float frameContainerHeight, float frameZ,
										   HotPotData.Vec2 startLocation, XPanel frameContainer,
										   int frameLayer, XActorGroup mHotPs, int buttonType) {
		Log.d("CreatorAllBaseScene", "handleSelectorCommonButton: ");
		float scale = getSelectorItemScale(component);
		float width = borderData.getMX();
		float height = borderData.getMY();
		if (buttonType != 7) {
			HotPotData.Vec4 color = component.getMFillColor();
			float radius = component.getMRadius();
			if (buttonType == 6) {//圆形
				radius = borderData.getMX() / 2;
			}
			int red = (int) color.getMX(), green = (int) color.getMY(),
					blue = (int) color.getMZ(), alph = (int) color.getMW();
			if (CreatorHelper.version < 590) {
				alph = 255;
			}
			int colorNum = Color.argb(alph, red, green, blue);
			String name = StringUtil.newStringBuilder("").append(sceneId).append(componentId)
					.append(app.getName()).append(colorNum).toString();
			float rotateAngle = component.getMRotateAngle();
			float textSize = 25f;
			float buttonWidth;
			XImageText selectorButton;
			if (buttonType != 5 && buttonType != 6) {
				if (CreatorHelper.version < 590) {
					colorNum = 0;
				}
				buttonWidth = width;
				selectorButton = null;
			} else {
				if (!PicturesUtil.isBitmapTextureCreated(name)) {
					Bitmap buttonBitmap = null;
					if (buttonType == 6)//圆形
						buttonBitmap = Utils.generateCircleOvalBitmap((int) width, (int) height, colorNum);
					else
						buttonBitmap = Utils.generateRoundRectBitmap((int) width, (int) height, colorNum, (int) radius);
					PicturesUtil.createBitmapTexture(buttonBitmap, name);
				}

				selectorButton = new XImageText(name, name);
				buttonWidth = width / screenSize * sceneSize;
				height = height / screenSize * sceneSize;
				textSize = textSize / screenSize * sceneSize;
				selectorButton.setName("component" + componentId);
				selectorButton.setSize(buttonWidth, height);
				selectorButton.setSizeOfImage(buttonWidth, height);
				selectorButton.setAlpha(alpha);
				selectorButton.setEventListener(selectorActorListener);
				setSyncVrUnSelection(selectorButton);


				if (hotPot != null || sandTableIndex != 0) {
					GazeEventHelper.setTranslateAnimation(selectorButton, 0.4f);
					setActorSandSparseArray(hotPot, selectorButton, sandTableState, componentId);
				}
				float buttonX = startLocation.getMX() / screenSize * sceneSize + (buttonWidth - frameContainerWidth) / 2;
				float buttonY = (frameContainerHeight - height) / 2 - startLocation.getMY() / screenSize * sceneSize;
				frameContainer.addChild(selectorButton, new XActorGroup.LayoutParam(buttonX, buttonY, 0f,
						frameLayer + 8));
			}

			String text = component.getMContent();
			if (component.hasMFont()) {
				HotPotData.Font font = component.getMFont();
				ByteString fontFamily = font.getMFontFamily();
				String familyName = null;

				try {
					familyName = CreatorHelper.version < 410 ? fontFamily.toString("") : fontFamily.toString("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				int fontSize = (int) (font.getMFontSize() * scale);
				HotPotData.Vec4 fontColor = font.getMFontColor();
				int bold = font.getMBold();
				int italic = font.getMItalic();
				int underline = font.getMUnderline();
				int align = font.getMAlignment();
				float letterSpace = font.getWorkSpacing() * scale * 9f / 22f / (font.getMFontSize() * scale) / 1.095f;
				int fontNum = Color.argb(255, (int) fontColor.getMX(), (int) fontColor.getMY(), (int) fontColor.getMZ());
				float lineSpace = (fontSize + font.getMLineHeight() * scale) / fontSize;
				int animationType = ScrollTextView.ANIMATION_TYPE_NONE;
				if (component.hasTextComponent()) {
					animationType = component.getTextComponent().getTextEffectValue();
				}

				if (buttonType == 5 || buttonType == 6) {
					XLabel label = new XLabel(text);
					// XLabel如果有换行处理，高度最好设置大一些
					if (width > 10) {
						width = width - 10;
					}
					label.setSize((width / screenSize * sceneSize), fontSize / screenSize * sceneSize);
					label.setTextColor(fontNum);
					label.setArrangementMode(XLabel.XArrangementMode.MultiRow);
					label.setLineSpace(font.getMLineHeight() * scale / 10.0f);
					String filePath = FontCache.get(familyName);
					if (filePath != null)
						label.setTextFont(filePath, XUI.Location.ASSETS);

					if (align == 1)
						label.setAlignment(XLabel.XAlign.Left);
					else if (align == 2)
						label.setAlignment(XLabel.XAlign.Right);
					else
						label.setAlignment(XLabel.XAlign.Center);
					if (bold == 1)
						label.setTextStyle(XLabel.TextStyle.Bold, 0, text.length());
					if (italic == 1)
						label.setTextStyle(XLabel.TextStyle.Italic, 0, text.length());
					if (underline == 1)
						label.setTextStyle(XLabel.TextStyle.Underline, 0, text.length());
					label.setAlpha(alpha);
					int[] what = Utils.getTextHeight(text, fontSize, lineSpace, bold == 1,
							italic == 1, underline == 1, fontNum, (int) width);
					float y = (what[0] > 1 ? (what[1] - fontSize) / 2.0f / screenSize * sceneSize : 0);
					selectorButton.addLayer(label, 0f, y);

					label.getLayoutParam().z = 0.005f;
					label.refreshLayoutParam();
					setSelectorComponentRotation(frameContainer, selectorButton, rotateAngle, sandTableState);
				} else {
					selectorActorListener.setXAndroidViewClick(true);
					String transparentImage = "transparent.png";
					String key = "" + sceneId + componentId + app.getName() + Utils.getStringMD5(text);
					float scaledWidth = buttonWidth / screenSize * sceneSize;
					float scaledHeight = height / screenSize * sceneSize;
					float scaledTextSize = textSize / screenSize * sceneSize;
					XImageText transparent = new XImageText(transparentImage,
							transparentImage);
					transparent.setName("component" + componentId);
					transparent.setSize(scaledWidth, scaledHeight);
					transparent.setSizeOfImage(scaledWidth, scaledHeight);
					transparent.setAlpha(alpha);
					setSyncVrUnSelection(transparent);
					transparent.setEventListener(selectorActorListener);
					if (hotPot != null || sandTableIndex != 0) {
						GazeEventHelper.setTranslateAnimation(transparent, 0.4f);
						setActorSandSparseArray(hotPot, transparent, sandTableState, componentId);
					}
					float transparentX = startLocation.getMX() / screenSize * sceneSize + (scaledWidth - frameContainerWidth) / 2;
					float transparentY = (frameContainerHeight - scaledHeight) / 2 - startLocation.getMY() / screenSize * sceneSize;
					frameContainer.addChild(transparent, new XActorGroup.LayoutParam(transparentX, transparentY, 0f,
							frameLayer + 8));

					setSelectorComponentRotation(frameContainer, transparent, rotateAngle, sandTableState);
					final XActorGroup textContainer = new XActorGroup();
					textContainer.setSize(scaledWidth, scaledHeight);
					textContainer.setEnabled(true);
					transparent.addChild(textContainer, new XActorGroup.LayoutParam(0, 0, 0f, 1));
					final int finalAlign = align;
					final float finalLetterSpace = letterSpace;
					final String finalText = text;
					final int finalBold = bold;
					final int finalItalic = italic;
					final int finalUnderline = underline;
					final int finalFontSize = fontSize;
					final float finalLineSpace = lineSpace;
					final String finalFamilyName = familyName;
					final int finalFontNum = fontNum;
					final int finalToolTipNum = colorNum;
					final float finalWidth = buttonWidth;
					final float finalHeight = height;
					final int finalAnimationType = animationType;
					final float finalTransZ;
					if (isGlobalHotspot(mHotPs) || (mHotPs == globalSelector))
						finalTransZ = -8f;
					else
						finalTransZ = CreatorBaseScene.CENTER_Z;
					XVec3 center = new XVec3(0, 0, finalTransZ);
					XSpaceRect rect = new XSpaceRect();
					rect.setFront(0, 0, 1.0f);
					rect.setUp(0f, 1.0f, 0f);
					final int scaledFontSize;
					if (fontSize < 15) {
						scaledFontSize = 2;
					} else {
						scaledFontSize = 1;
					}
					key = StringUtil.newStringBuilder(key).append(UUID.randomUUID()).toString();
					XSurfaceArea.Parameters params = new XSurfaceArea.Builder(this,
							XSurfaceConfig.Mode.MODE_2D,
							XSurfaceConfig.Format.TYPE_PLANE)
							.setCenter(center)
							.setSizeAdaptive(false)
							.setEnableSelection(false)
							.setWidth(scaledWidth)
							.setHeight(scaledHeight)
							.setPosition(rect)
							.buildParameters();
					final XAndroidUI mXAndroidUI = new XAndroidUI(this, params);
					xAndroidViewSelectorHashMap.put(key, mXAndroidUI);
					// The option text is styled into the layout's ScrollTextView once it has loaded.
					mXAndroidUI.setContentView(R.layout.layout_selector_label,
							(int) (buttonWidth * scaledFontSize),
							(int) (height * scaledFontSize),
							new TextViewLoadedListener(this, key, align, lineSpace, font, scaledFontSize, scale, fontNum,
									colorNum, familyName, fontSize, letterSpace, bold, underline, italic, animationType, text,
									height, scaledTextSize, alpha, textContainer, scaledHeight));
					mXAndroidUI.setCheckSelection(false);
					if (ProductType.isVr())
						mXAndroidUI.setIsTouchModel(false);
					mXAndroidUI.setStateListener(new IXActorStateListener() {
						@Override
						public void onActorCreate(XActor actor) {

						}

						@Override
						public void onActorShow(XActor actor) {

						}

						@Override
						public void onActorDismiss(XActor actor) {

						}

						@Override
						public void onActorDestroy(final XActor actor) {
							runOnUIThread(new Runnable() {
								@Override
								public void run() {
									if (actor instanceof XAndroidUI) {
										XAndroidView xAndroidView = ((XAndroidUI) actor).getAndroidView();
										if (xAndroidView != null) {
											xAndroidView.removeSurface();
											xAndroidView.removeAllViews();
										}
									}
								}
							});
						}
					});
					mXAndroidUI.setAlpha(alpha);
					mXAndroidUI.setLayoutParam(new XActorGroup.LayoutParam(0, 0, 0, 5));
					textContainer.addChild(mXAndroidUI);
					textContainer.setEventListener(new IXActorEventListener() {
						@Override
						public void onGazeEnter(XActor actor) {
							if (getBaseSceneModel() != null && getBaseSceneModel().isReadyDrag())/*拖动准备*/
								return;
							if (finalAnimationType != ScrollTextView.ANIMATION_TYPE_HORIZONTAL
									&& finalAnimationType != ScrollTextView.ANIMATION_TYPE_VERTICAL)
								moveXAndroidView = mXAndroidUI;
						}

						@Override
						public void onGazeExit(XActor actor) {
							if (ProductType.isVr()) {
								getMainHandler().removeCallbacks(mFollowRunnable);
							}
							moveXAndroidView = null;
						}

						@Override
						public void onAnimation(XActor actor, boolean start) {

						}

						@Override
						public boolean onGazeTrigger(XActor actor) {

							return false;
						}
					});
				}
			}

		} else {
			XPanel transparent1 = new XPanel();
			width = width / screenSize * sceneSize;
			height = height / screenSize * sceneSize;
			transparent1.setSize(width, height);
			setSyncVrUnSelection(transparent1);
			setActorSandSparseArray(transparent1, sandTableIndex, sandTableState, componentId);

			transparent1.setEventListener(selectorActorListener);
			float translateX = (startLocation.getMX() / screenSize * sceneSize + (width - frameContainerWidth) / 2);
			float translateY = ((frameContainerHeight - height) / 2
					- (startLocation.getMY() / screenSize * sceneSize));
			frameContainer.addChild(transparent1,
					new XActorGroup.LayoutParam(translateX, translateY, 0f, frameLayer + 8));
			XImage point = new XImage("dot.png");
			point.setName("dot");
			point.setSize(0.2f, 0.2f);

			transparent1.addChild(point, new XActorGroup.LayoutParam(0, 0, 0f, 6));
			XImage circle = new XImage("circle1.png");
			circle.setName("circle");
			circle.setSize(0.5f, 0.5f);
			transparent1.addChild(circle, new XActorGroup.LayoutParam(0, 0, 0f, 6));
			circle.setEnabled(false);
			XImage arrow = new XImage("vision1.png");
			arrow.setName("vision");
			arrow.setSize(0.6423077f, 0.5576923f);
			transparent1.addChild(arrow, new XActorGroup.LayoutParam(0, 0.32f, 0.01f, 8));
			setVersionRotateCenter(arrow, mHotPs, frameContainerWidth, frameContainerHeight, frameZ, translateX, translateY);
			arrow.setTag(northViewAngle);
			arrow.rotateBy(0, 0, -northViewAngle);
			arrow.setEnabled(false);
			setOverLay(frameContainer);

			sandTableActorArray.put(sandTableIndex, transparent1);
		}

	}

    /**
     * Builds one image component inside the selector panel sholder. A GIF or animated WebP, a KTX
     * file, or any other image each take their own path. The GIF and KTX paths add the actor
     * asynchronously when remote or encrypted.
     */
    public void handleSelectorImageButton(HotPotData.Vec2 v2ComponentSize, HotPotData.Component component,
                                          int id, float imgComponentOriginWidth, float imgComponentMoreWidth,
                                          float alpha, SelectorActorListener listener, HotPotData.HotPot hotPot,
                                          int sceneId, int selectorId, float selectorWidth, float versionHeight,
                                          HotPotData.Vec2 v2ComponentPosition, XPanel sholder, int actorAction) {
        String imgName;
        if (Constants.TAG_ISLOCAL) {
            imgName = FileUtils.getImagePath(nptData, component.getImagePath());
        } else {
            imgName = hotPotDataManager.getFileUrl(component.getImagePath());
        }
        float mW = v2ComponentSize.getMX();
        float mH = v2ComponentSize.getMY();

        boolean isNpuVersion = false;
        BaseData.FilePositionInfo filePositionInfo = null;
        // A component that carries its own file position counts as packed data, read by offset and
        // length.
        if (component.hasImageFilePos()) {
            isNpuVersion = true;
            HotPotData.FilePosInfo filePosInfo = component.getImageFilePos();
            filePositionInfo = new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize());
        }
        // When isNeedGetFileInfo is set, the manager's lookup replaces the position taken from the
        // component, even when that lookup returns null; isNpuVersion is then left as the
        // component set it.
        if (CreatorHelper.isNeedGetFileInfo) {
            filePositionInfo = hotPotDataManager.getFilePositionInfo(component.getImagePath());
            if (filePositionInfo != null) {
                isNpuVersion = true;
            }
        }
        float itemScale = getItemScale(component);
        float rotate = component.getMRotateAngle();
        //webp动图判断
        boolean isWebpGif = false;
        if (FileUtils.isWebp(component.getImagePath())) {
            if (CreatorHelper.getGifImageInfo(component.getImagePath()) != null) {
                isWebpGif = true;
            }
        }
        if (FileUtils.isGIF(imgName) || isWebpGif) {
            // The size is scaled by imgComponentMoreWidth / imgComponentOriginWidth. For example,
            // mW 200 with origin 1000 and more-width 2 gives a width of 0.4.
            float width = mW / imgComponentOriginWidth * imgComponentMoreWidth;
            float height = mH / imgComponentOriginWidth * imgComponentMoreWidth;
            // Centre offset plus the scaled position. For example, width 0.4, itemScale 1,
            // selectorWidth 2 and position x 100 at the ratio above: (0.4 - 2) / 2 + 0.2 = -0.6.
            float location1 = (width / itemScale - selectorWidth) / 2 + v2ComponentPosition.getMX() / imgComponentOriginWidth * imgComponentMoreWidth;
            // The y axis is flipped relative to x: the scaled position is subtracted from the
            // vertical centre offset.
            float location2 = (versionHeight - height / itemScale) / 2 - v2ComponentPosition.getMY() / imgComponentOriginWidth * imgComponentMoreWidth;

            int loopModeValue = 0;
            int loopNumbers = 0;
            if (component.hasGifComponent()){
                HotPotData.GifComponent gifComponent = component.getGifComponent();
                loopModeValue = gifComponent.getLoopModeValue();
                loopNumbers = gifComponent.getLoopNumbers();
            }
            if (Constants.TAG_ISLOCAL) {
                if (isNpuVersion) {
                    // In packed mode the GIF bytes come from the file named by FileLoader, read at
                    // the offset and length in filePositionInfo, instead of from a separate image
                    // file.
                    String cachePathName = FileLoader.getInstance().getFileName();
                    XAnimGIFImage xAnimGIFImage = ActorUtils.getGIFImage(
                            cachePathName, width, height, alpha,  listener);
                    xAnimGIFImage.setGifDataOffset(filePositionInfo.getOffset());
                    xAnimGIFImage.setGifDataSize(filePositionInfo.getLength());
                    xAnimGIFImage.setName("component" + id);
                    // A loop count is set only for loop mode 1 with a positive count; otherwise
                    // the image keeps its default looping.
                    if (loopModeValue == 1 && loopNumbers > 0){
                        xAnimGIFImage.setLoopCount(loopNumbers);
                    }
                    if (isWebpGif) {
                        xAnimGIFImage.setAnimatedWebp(true);
                    }
                    setSyncVrUnSelection(xAnimGIFImage);
                    // sceneId here is the parameter, not the field. Gaze animation and
                    // registration happen only for a hotspot or a nonzero sceneId; otherwise the
                    // actor gets neither.
                    if (hotPot != null || sceneId != 0) {
                        GazeEventHelper.setTranslateAnimation(xAnimGIFImage, 0.4f);
                        setActorSandSparseArray(hotPot, xAnimGIFImage, selectorId, id);
                    }
                    sholder.addChild(xAnimGIFImage, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
                    setSelectorComponentRotation(sholder, xAnimGIFImage, rotate, selectorId);
                } else {
                    XAnimGIFImage xAnimGIFImage = ActorUtils.getGIFImage(
                            imgName, width, height, alpha,  listener);
                    xAnimGIFImage.setName("component" + id);
                    if (loopModeValue == 1 && loopNumbers > 0){
                        xAnimGIFImage.setLoopCount(loopNumbers);
                    }
                    if (isWebpGif) {
                        xAnimGIFImage.setAnimatedWebp(true);
                    }
                    setSyncVrUnSelection(xAnimGIFImage);
                    if (hotPot != null || sceneId != 0) {
                        GazeEventHelper.setTranslateAnimation(xAnimGIFImage, 0.4f);
                        setActorSandSparseArray(hotPot, xAnimGIFImage, selectorId, id);
                    }

                    sholder.addChild(xAnimGIFImage, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
                    setSelectorComponentRotation(sholder, xAnimGIFImage, rotate, selectorId);
                }
            }else {
                // A URL with no '/' is skipped, and a failed download leaves no actor, so nothing
                // is added to sholder in either case.
                int index = imgName.lastIndexOf("/");
                if (index != -1) {
                    String fileName = imgName.substring(index + 1);
                    // Copies into effectively final locals so the anonymous download listener can
                    // capture them; the originals are reassigned above.
                    int finalLoopModeValue = loopModeValue;
                    int finalLoopNumbers = loopNumbers;
                    boolean finalIsWebpGif = isWebpGif;
                    retrofitHelper.downloadImage(imgName, fileName, new RetrofitHelper.onDownloadListener() {
                        @Override
                        public void downloadSuccess(String s) {
                            XAnimGIFImage xAnimGIFImage = ActorUtils.getGIFImage(
                                    s, width, height, alpha,  listener);
                            xAnimGIFImage.setName("component" + id);
                            if (finalLoopModeValue == 1 && finalLoopNumbers > 0){
                                xAnimGIFImage.setLoopCount(finalLoopNumbers);
                            }
                            if (finalIsWebpGif) {
                                xAnimGIFImage.setAnimatedWebp(true);
                            }
                            setSyncVrUnSelection(xAnimGIFImage);
                            if (hotPot != null || sceneId != 0) {
                                GazeEventHelper.setTranslateAnimation(xAnimGIFImage, 0.4f);
                                setActorSandSparseArray(hotPot, xAnimGIFImage, selectorId, id);
                            }
                            sholder.addChild(xAnimGIFImage, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
                            setSelectorComponentRotation(sholder, xAnimGIFImage, rotate, selectorId);
                        }

                        @Override
                        public void downloadFailed() {

                        }
                    });
                }
            }
        } else {
            float width = mW / imgComponentOriginWidth * imgComponentMoreWidth;
            float height = mH / imgComponentOriginWidth * imgComponentMoreWidth;
            float location1 = (width / itemScale - selectorWidth) / 2 + v2ComponentPosition.getMX() / imgComponentOriginWidth * imgComponentMoreWidth;
            float location2 = (versionHeight - height / itemScale) / 2 - v2ComponentPosition.getMY() / imgComponentOriginWidth * imgComponentMoreWidth;
            // An encrypted KTX is loaded asynchronously to a cache path; an unencrypted one is
            // read directly from its path on the SD card.
            if (imgName.endsWith("ktx")) {
                if (CreatorHelper.isNpxEncrypted) {
                    ImageLoaderUtils.loadImage(this, filePositionInfo, component.getImagePath(), new KtxLoadListener() {
                        @Override
                        public void onLoadComplete(String cachePath) {
                            XActor image = ActorUtils.getImage(cachePath, width, height, alpha, listener);
                            image.setName("component" + id);
                            setSyncVrUnSelection(image);
                            if (hotPot != null || sceneId != 0) {
                                GazeEventHelper.setTranslateAnimation(image, 0.4f);
                                setActorSandSparseArray(hotPot, image, selectorId, id);
                            }
                            sholder.addChild(image, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
                            setSelectorComponentRotation(sholder, image, rotate, selectorId);
                        }
                    });
                } else {
                    XActor image = ActorUtils.getImage(imgName, width, height, alpha, listener);
                    image.setName("component" + id);
                    image.setLocation(XUI.Location.SDCARD);
                    setSyncVrUnSelection(image);
                    if (hotPot != null || sceneId != 0) {
                        GazeEventHelper.setTranslateAnimation(image, 0.4f);
                        setActorSandSparseArray(hotPot, image, selectorId, id);
                    }
                    sholder.addChild(image, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
                    setSelectorComponentRotation(sholder, image, rotate, selectorId);
                }
            } else {
                // This uses the field this.sceneId, not the sceneId parameter, with no separators:
                // field sceneId 3, id 12 and app name "demo" give "image312demo". A later call
                // with the same name takes the branch below and reuses the texture.
                final String imageTextureName = "image" + this.sceneId + id + app.getName();
                if (PicturesUtil.isBitmapTextureCreated(imageTextureName)) {
                    XImage image = ActorUtils.getImage(imageTextureName, width, height, alpha, listener);
                    image.setName("component" + id);
                    setSyncVrUnSelection(image);
                    if (hotPot != null || sceneId != 0) {
                        GazeEventHelper.setTranslateAnimation(image, 0.4f);
                        setActorSandSparseArray(hotPot, image, selectorId, id);
                    }
                    sholder.addChild(image, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
                } else {
                    // A transparent placeholder is shown at once. Its real texture is set later by
                    // the callbacks below.
                    XImage image = ActorUtils.getImage("transparent.png", width, height, alpha, listener);
                    image.setName("component" + id);
                    setSyncVrUnSelection(image);
                    if (hotPot != null || sceneId != 0) {
                        GazeEventHelper.setTranslateAnimation(image, 0.4f);
                        setActorSandSparseArray(hotPot, image, selectorId, id);
                    }
                    sholder.addChild(image, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
                    setSelectorComponentRotation(sholder, image, rotate, selectorId);
                    // Placeholders are grouped by image path so one finished texture is applied to
                    // every image waiting on that path.
                    List<XImage> xImageList = actorImageTextMap.get(imgName);
                    if (xImageList == null) {
                        xImageList = new ArrayList<>();
                        actorImageTextMap.put(imgName, xImageList);
                    }
                    xImageList.add(image);
                    // An empty image path gets a shared 10x10 gray texture instead of a loaded
                    // image.
                    if (TextUtils.isEmpty(component.getImagePath())) {
                        Bitmap bitmap = Utils.generateBitmapNoEdge(10, 10, Color.parseColor("#a0a0a0"));
                        String textureName = "imageComponentTexture";
                        if (PicturesUtil.isBitmapTextureCreated(textureName)) {
                            // The texture already exists, so it is set directly; the creation
                            // callback below fires only when the texture is first created.
                            image.setImageName(textureName);
                        } else {
                            PicturesUtil.createBitmapTexture(bitmap, textureName, new IXBitmapTextureCreateSuccessListener() {
                                @Override
                                public void onCreateSuccess(String textureName, boolean createSuccess) {
                                    if (createSuccess) {
                                        List<XImage> xImageList = actorImageTextMap.get(imgName);
                                        if (xImageList != null) {
                                            for (XImage xImage : xImageList) {
                                                xImage.setImageName(textureName);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        ImageLoaderUtils.loadImage(this, isNpuVersion, filePositionInfo, imgName, new ImageLoadListener() {
                            @Override
                            public void onLoadComplete(Bitmap bitmap) {
                                // A null or recycled bitmap creates no texture, so the transparent
                                // placeholder stays.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    // Creating the texture under imageTextureName lets later
                                    // builds of the same component skip loading and use the
                                    // existing texture.
                                    PicturesUtil.createBitmapTexture(bitmap, imageTextureName, (textureName, createSuccess) -> {
                                        if (createSuccess) {
                                            List<XImage> xImageList = actorImageTextMap.get(imgName);
                                            if (xImageList != null) {
                                                for (XImage xImage : xImageList) {
                                                    xImage.setImageName(textureName);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds an image list component as an ImageListGroup. A null or empty list falls back to the
     * default component image.
     */
    public void handleSelectorImageListButton(HotPotData.Vec2 v2ComponentSize, HotPotData.ImgListComponent imgListComponent, int id, float imgComponentOriginWidth, float imgComponentMoreWidth, float alpha, SelectorActorListener listener, HotPotData.HotPot hotPot, int sceneId, int selectorId, float selectorWidth, float versionHeight, HotPotData.Vec2 v2ComponentPosition, XPanel sholder, int actorAction, float itemScale, float rotate) {
        List<String> imageNames = imgListComponent.getImageListList();
        float mW = v2ComponentSize.getMX();
        float mH = v2ComponentSize.getMY();
        float width = mW / imgComponentOriginWidth * imgComponentMoreWidth;
        float height = mH / imgComponentOriginWidth * imgComponentMoreWidth;
        float location1 = (width / itemScale - selectorWidth) / 2 + v2ComponentPosition.getMX() / imgComponentOriginWidth * imgComponentMoreWidth;
        float location2 = (versionHeight - height / itemScale) / 2 - v2ComponentPosition.getMY() / imgComponentOriginWidth * imgComponentMoreWidth;

        if (imageNames != null && imageNames.size() > 0) {
            // One flag per name, in the same order, so index i describes imageNames[i].
            List<Boolean> isAnimatedWebpList = new ArrayList<>();
            for (String name : imageNames) {
                if (FileUtils.isWebp(name)) {
                    if (CreatorHelper.getGifImageInfo(name) != null) {
                        isAnimatedWebpList.add(true);
                    } else {
                        isAnimatedWebpList.add(false);
                    }
                } else {
                    isAnimatedWebpList.add(false);
                }
            }
            List<BaseData.FilePositionInfo> filePositionInfos = new ArrayList<>();
            boolean isNpxVersion = false;
            // Names with no position info are skipped, so filePositionInfos can be shorter than
            // imageNames. In this mode the names stay as given and are not resolved to paths or
            // URLs.
            if (CreatorHelper.isNeedGetFileInfo) {
                for (String imgComponentName : imageNames){
                    BaseData.FilePositionInfo filePositionInfo = CreatorHelper.getFilePositionInfo(imgComponentName);
                    if (filePositionInfo != null){
                        filePositionInfos.add(filePositionInfo);
                    }
                }
                if (filePositionInfos.size() > 0){
                    isNpxVersion = true;
                }
            } else {
                List<String> arrayList = new ArrayList<>();
                if (Constants.TAG_ISLOCAL) {
                    for (String attribute : imageNames) {
                        arrayList.add(FileUtils.getImagePath(nptData, attribute));
                    }
                } else {
                    for (String name : imageNames) {
                        arrayList.add(hotPotDataManager.getFileUrl(name));
                    }
                }
                imageNames = arrayList;
            }
            ImageListGroup group = new ImageListGroup(id, imageNames, false, 2, isNpxVersion, filePositionInfos, alpha, isAnimatedWebpList, sholder);
            group.setSize(width, height);
            group.setName("component" + id);
            // Image lists are kept in selectorImageListSparseArray by id, not in actorSparseArray.
            selectorImageListSparseArray.put(id, group);
            group.setScene(this);
            group.setEventListener(listener);
            setSyncVrUnSelection(group);
            // Page-up is turned on exactly when the gaze animation and registration above are
            // skipped.
            boolean isNeedPageUp = false;
            if (hotPot != null || sceneId != 0) {
                GazeEventHelper.setTranslateAnimation(group, 0.4f);
                setActorSandSparseArray(hotPot, group, selectorId, id);
            } else {
                isNeedPageUp = true;
            }
            group.setNeedPageUp(isNeedPageUp);
            sholder.addChild(group, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
            setSelectorComponentRotation(sholder, group, rotate, selectorId);
        } else {
            createDefaultComponentImage(id, width, height, location1, location2, alpha, hotPot, sceneId, selectorId, actorAction, rotate, sholder, listener);
        }
    }

    /**
     * Builds a ring component. On phones it is a plain group with a transparent image driven by
     * RingActorListener; elsewhere it is a RingHotspotGroup.
     */
    public void handleSelectorRingButton(HotPotData.Vec2 v2ComponentSize, HotPotData.SurroundComponent surroundComponent, int id, float imgComponentOriginWidth, float imgComponentMoreWidth, float alpha, SelectorActorListener listener, HotPotData.HotPot hotPot, int sceneId, int selectorId, float selectorWidth, float versionHeight, HotPotData.Vec2 v2ComponentPosition, XPanel sholder, int actorAction, float itemScale, float rotate) {
        List<String> imageNames = surroundComponent.getImageListList();
        float mW = v2ComponentSize.getMX();
        float mH = v2ComponentSize.getMY();
        float width = mW / imgComponentOriginWidth * imgComponentMoreWidth;
        float height = mH / imgComponentOriginWidth * imgComponentMoreWidth;
        float location1 = (width / itemScale - selectorWidth) / 2 + v2ComponentPosition.getMX() / imgComponentOriginWidth * imgComponentMoreWidth;
        float location2 = (versionHeight - height / itemScale) / 2 - v2ComponentPosition.getMY() / imgComponentOriginWidth * imgComponentMoreWidth;
        if (imageNames != null && imageNames.size() > 0) {
            XActorGroup group;
            RingData ringData = new RingData();
            ringData.setId(id);
            ringData.setNewImageNames(imageNames);
            ringData.setAutoPlay(surroundComponent.getSurroundAutoPlay());
            ringData.setPlaySpeed(surroundComponent.getSurroundSpeed());
            ringData.setAlpha(alpha);
            List<BaseData.FilePositionInfo> infoList = new ArrayList<>();
            if (CreatorHelper.isNeedGetFileInfo) {
                for (String name : imageNames) {
                    BaseData.FilePositionInfo filePositionInfo = CreatorHelper.getFilePositionInfo(name);
                    if (filePositionInfo != null) {
                        infoList.add(filePositionInfo);
                    }
                }
                if (infoList.size() > 0) {
                    ringData.setHasFilePos(true);
                    ringData.setPositionInfoList(infoList);
                }
            } else {
                List<String> newNames = new ArrayList<>();
                if (Constants.TAG_ISLOCAL) {
                    for (String img : imageNames) {
                        newNames.add(FileUtils.getImagePath(nptData, img));
                    }
                } else {
                    for (String name : imageNames) {
                        newNames.add(hotPotDataManager.getFileUrl(name));
                    }
                }
                // Outside file-info mode the ring plays the resolved local paths or URLs,
                // replacing the names set earlier.
                ringData.setNewImageNames(newNames);
                imageNames = newNames;
            }
            if (ProductType.isPhone()) {
                group = new XActorGroup();
                group.setSize(width, height);
                group.setName("ringImage" + id);
                XImage ringImage = new XImage("transparent.png", XUI.Location.ASSETS);
                ringImage.setName("ringHotImage");
                ringImage.setSize(width, height);
                RingActorListener listener1 = new RingActorListener(handler, ringImage, imageNames, ringData.getPlaySpeed(), ringData.isAutoPlay(), listener);
                listener1.setId(ringData.getId());
                listener1.setScene(this);
                // Kept in ringActorListeners so the scene can reach each phone ring listener
                // later.
                ringActorListeners.add(listener1);
                ringImage.setEventListener(listener1);
                ringImage.setAlpha(ringData.getAlpha());
                group.addChild(ringImage, new XActorGroup.LayoutParam(0, 0, 0, 2));
                group.setStateListener(new IXActorStateListener() {
                    @Override
                    public void onActorCreate(XActor actor) {

                    }

                    @Override
                    public void onActorShow(XActor actor) {
                        listener1.onReset();
                        if (ringData.isAutoPlay()) {
                            listener1.startAutoPlay();
                        }
                    }

                    @Override
                    public void onActorDismiss(XActor actor) {
                        if (ringData.isAutoPlay()) {
                            listener1.stopAutoPlay();
                        }
                    }

                    @Override
                    public void onActorDestroy(XActor actor) {

                    }
                });
                loadRingData(imageNames, ringData, ringImage);
            } else {
                RingHotspotGroup hotspotGroup = new RingHotspotGroup(ringData);
                group = hotspotGroup;
                hotspotGroup.setClick(true);
                hotspotGroup.setScene(this);
                group.setSize(width, height);
                group.setName("component" + id);
                group.setAlpha(alpha);
                group.setEventListener(listener);
                // Only the non-phone ring is stored in actorSparseArray and gets gaze animation.
                // The phone group is named "ringImage" + id, not "component" + id.
                actorSparseArray.put(id, group);
                setSyncVrUnSelection(group);
                if (hotPot != null || sceneId != 0) {
                    GazeEventHelper.setTranslateAnimation(group, 0.4f);
                    setActorSandSparseArray(hotPot, group, selectorId, id);
                }
            }
            sholder.addChild(group, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
            setSelectorComponentRotation(sholder, group, rotate, selectorId);
        } else {
            createDefaultComponentImage(id, width, height, location1, location2, alpha, hotPot, sceneId, selectorId, actorAction, rotate, sholder, listener);
        }
    }

    // 播放热点绑定的视频
    public void handleSelectorVideo(HotPotData.HotPot hotPot, XActor buttonActor, XActorGroup videoActorGroup) {
        VideoData videoData = DataUtils.getVideoData(hotPot);
        if (videoData == null) {
            return;
        }
        int playerId = videoData.getId();
        // The video layer is set to the selector's top layer before playback starts.
        Constants.videoActorLayer = CreatorHelper.selectorMaxLayer;
        String dataSource;
        if (Constants.TAG_ISLOCAL) {
            String videoPath = videoData.getDataSource();
            // ftp链接需要拼接位置
            if (app != null && app.isFromFTP()) {
                dataSource = new StringBuilder().append("http://").append(CreatorHelper.server)
                        .append(":").append(8080).append("/").append(videoPath).toString();
            } else {
                dataSource = FileUtils.getVideoPath(nptData, videoPath);
            }
        } else {
            dataSource = hotPotDataManager.getFileUrl(videoData.getDataSource());
        }
        // With no resolvable source, nothing plays and videoActors is left unchanged.
        if (TextUtils.isEmpty(dataSource)) {
            return;
        }
        int videoW = videoData.getVideoWidth();
        int videoH = videoData.getVideoHeight();
        final int videoType = videoData.getVideoType();
        // The key ties the player id to the resolved source, e.g. id 5 and source "v.mp4" give
        // "5_v.mp4". The same clip under another player id is tracked separately.
        String videoKey = playerId + "_" + dataSource;
        // The group is stored under the key before the toggle check, so a press that stops the
        // video still updates this mapping.
        videoActors.put(videoKey, videoActorGroup);
        // Any entry under this key, even Boolean.FALSE, counts as this video already being
        // tracked, so pressing the button again stops it instead of replaying.
        if (videoStateMap.get(videoKey) != null) {
            stopVideo();
        } else {
            // On non-phone products the navigation view is told which button started the video.
            if (!ProductType.isPhone()) {
                mNavigationView.setSelectorActor(buttonActor);
            }
            if (type == 2) {
                stopVideo();  // 点击了其他的视频播放按钮，需要停掉上一个，本次再播放新的视频
            } else if (type == 1) {
                // Audio in progress is stopped before the video starts.
                stopAudio();
            }

            int displayMode = hotPot.getMDisplayMode().getNumber();
            boolean isPauseMedia = videoData.isPauseMedia();
            playVideo(videoData, true, displayMode, isPauseMedia, true, videoActorGroup);
            // Only the preview scene pauses explicitly after starting when the video data asks for
            // a paused start.
            if (videoData.isPauseMedia()) {
                if (this instanceof CreatorNpuPreviewScene) {
                    ((CreatorNpuPreviewScene) this).getVideoSceneModel().pauseVideo(true);
                }
            }
        }
    }

	/**
	 * In CMCC mode audio counts only if its URL resolves to a non-empty file URL. Otherwise a
	 * non-empty file name is enough.
	 */
	public boolean hasAllBackgroundAudio() {
		HotPotData.BackGroundAudio backGroundAudio = hotPotDataManager.getAllBackgroundAudio();
		if (Constants.value_isCMCC) {
			return backGroundAudio != null && backGroundAudio.getMFileUrl() != null &&
					!TextUtils.isEmpty(hotPotDataManager.getFileUrl(backGroundAudio.getMFileUrl()));
		}else {
			return backGroundAudio != null && !TextUtils.isEmpty(backGroundAudio.getMFileName());
		}
	}

	/**
	 * This uses the same rules as hasAllBackgroundAudio, applied to one scene.
	 */
	public boolean hasBackgroundAudio(int sceneId) {
		HotPotData.BackGroundAudio backGroundAudio = hotPotDataManager.getBackgroundAudio(sceneId);
		if (Constants.value_isCMCC) {
			return backGroundAudio != null && backGroundAudio.getMFileUrl() != null &&
					!TextUtils.isEmpty(hotPotDataManager.getFileUrl(backGroundAudio.getMFileUrl()));
		}else {
			return backGroundAudio != null && !TextUtils.isEmpty(backGroundAudio.getMFileName());
		}
	}

	public boolean is2D() {
		return renderMode == 0;
	}

	/**
	 * The tip is marked hidden even if no label actor exists.
	 */
	public void hideLabel() {
		if (Constants.value_isCMCC) {
			setEnableActor(panel_loadTip_img,false);
			setEnableActor(panel_loadTip_netSpeed_tip,false);

		}else {
			if (imgLabel != null && imgLabel.isEnabled())
				imgLabel.setEnabled(false);
		}
		isTipVisible = false;
	}

	/**
	 * Selectors count as showing only in render mode 0. Any other mode always returns false.
	 */
	public boolean hasSelectorShowing() {
		if (renderMode != 0) {
			return false;
		}
		if (selectorStateArray.size() > 0) {
			int size = selectorStateArray.size();
			for (int i = 0; i < size; i++) {
				if (selectorStateArray.valueAt(i)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isVideoPaused() {
		return isVideoPaused;
	}

	public void initModelDataOffsetAndSize(String hotPotID, XStaticModelActor modelActor) {
		if (hotPotDataManager != null) {
			hotPotDataManager.initModelDataOffsetAndSize(hotPotID, modelActor);
		}
	}

	public void initTriggerData(HotPotData.HotPot hotPot, HotspotBean bean, XActorGroup headGroup, boolean applyHotspotDisplay) {
		TriggerData.TargetData data = new TriggerData.TargetData();
		data.setId(hotPot.getMHotPotID());
		data.setType(hotPot.getMAttribute().getMHotPotTypeValue());
		HotPotData.HotspotInfo hotspotInfo = bean.hotspotInfo;
		data.setDisplayAlign(hotspotInfo != null ? hotspotInfo.getDisplayAlign() : hotPot.getMDisplayAlign());
		// When hotspot display is not applied, show type is forced to 1 and alignment to 0,
		// overriding the value set just above.
		data.setShowType(applyHotspotDisplay ? bean.hotPotShowType : 1);
		if (!applyHotspotDisplay) {
			data.setDisplayAlign(0);
		}
		// 场景切换热点：记录目标场景
		if (data.getType() == 6) {
			HotPotData.SceneSwitchHotPot sceneSwitchHotPot = hotPot.getMSceneSwitchHotPot();
			// The bean's hotspot info takes priority over the hotspot's own scene switch target.
			if (bean.hotspotInfo != null) {
				sceneSwitchHotPot = bean.hotspotInfo.getSceneSwitchHotPot();
			}
			if (sceneSwitchHotPot != null) {
				data.setSceneData(getSceneData(sceneSwitchHotPot.getMNextScene()));
			}
		}
		if (hotPot.getConditionTrigger() != null) {
			int conditionObj = hotPot.getConditionTrigger().getConditionObj();
			// A condition object of -1 means none, and the object id is then left unset.
			if (conditionObj != -1) {
				data.setObjectId(conditionObj);
			}
		}
		data.setHeadGroup(headGroup);
		// An entry with the same hotspot id replaces the earlier one.
		targetDataArray.put(hotPot.getMHotPotID(), data);
	}

	public boolean isGlobalHotspot(XActor actor) {
		return actor != null && actor.getName().startsWith("global");
	}

	public boolean isHeadGroupPaused() {
		return mHeadGroupPaused;
	}

	public boolean isNeedResetViewAngle() {
		return isNeedResetViewAngle;
	}

	/**
	 * This returns false when there is no connectivity service, no active network, or the network
	 * is unavailable.
	 */
	public boolean isNetworkConnected() {
		boolean isNetworkConnected;
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				isNetworkConnected = true;
			} else {
				isNetworkConnected = false;
			}
		} else {
			isNetworkConnected = false;
		}
		return isNetworkConnected;
	}

	public boolean isPauseMedia(int sceneId) {
		HotPotData.SkyBoxSceneAttribute skyBoxSceneAttribute = hotPotDataManager.getSkyBoxSceneAttribute(sceneId);
		if (skyBoxSceneAttribute != null) {
			// Only the first skin set is checked for the pause-media flag.
			HotPotData.SkinSet skinSet = skyBoxSceneAttribute.getMSkinSet(0);
			if (skinSet != null) {
				HotPotData.AudioHotPot audioHotPot = skinSet.getMAudioHotPot();
				if (audioHotPot != null && audioHotPot.getIsPauseMedia()) {
					return true;
				}
			}
		}
		return false;
	}

	public void intentBackWaitToPlay(Class<? extends XBaseScene> class1, String nptDataName, int sceneID){
		Intent intent = new Intent(this, class1);
		intent.putExtra("nptDataName", nptDataName);
		intent.putExtra("sceneId", sceneID);
		startScene(intent);
	}

	public void intentToScene(Class<? extends XBaseScene> class1){
		startScene(new Intent(this, class1));
	}
	public void intentToSceneWithName(Class<? extends XBaseScene> class1, boolean isShowName){
		Intent intent = new Intent(this, class1);
		intent.putExtra("isShowName", isShowName);
		startScene(intent);
	}

	public void handleSelectorVideoButton(HotPotData.Vec2 size, HotPotData.VideoComponent videoComponent, String videoName, int id,
	                                      final float selector_Plane_Size, final float selectorScale, final float opacity, final SelectorActorListener selectorActorListener,
	                                      final HotPotData.HotPot hotPot, final int jumpSceneId,
	                                      final int type, final float panelWidth, final float panelHeight, final HotPotData.Vec2 mPos,
	                                      final XPanel panel,
	                                      int showLevel, final float selectorWidth, final float panelSize) {
		//获取视频地址
		final String videoPath = videoComponent.getVideoPath();
		final boolean videoAutoreplay = videoComponent.getVideoAutoReplay();
		videoComponent.getVideoPlayOnbegin();
		final boolean selectorVideoPauseOther = videoComponent.getVideoPauseOther();
		final long videoStartTime = videoComponent.getVideoStartTime();


		//初始化组件平面与视频分开
		float videoComponentPlaneSizeX = size.getMX()/selector_Plane_Size*selectorScale;
		float videoComponentPlaneSizeY = size.getMY()/selector_Plane_Size*selectorScale;
		float videoComponentPlanePosX = (mPos.getMX()/selector_Plane_Size*selectorScale +
				(videoComponentPlaneSizeX/selectorWidth-panelWidth)/2);
		// Y is mirrored against x. For example, panelHeight 6, size y 2 and mPos y 50 (same scale)
		// give (6 - 2) / 2 - 1 = 1.
		float videoComponentPlanePosY = ((panelHeight -videoComponentPlaneSizeY/selectorWidth)/2 -
				mPos.getMY()/selector_Plane_Size*selectorScale);

		if (!TextUtils.isEmpty(videoPath)) {
			BaseData.FilePositionInfo filePositionInfo = null;
			boolean hasFilePosition = false;
			String videoFilePath = videoPath;
			// When file position info is used, the raw videoPath is passed on unchanged. Otherwise
			// it is resolved to a local file or a remote URL.
			if (CreatorHelper.isNeedGetFileInfo){
				filePositionInfo = CreatorHelper.getFilePositionInfo(videoPath);
				hasFilePosition = filePositionInfo != null;
			}else{
				if (Constants.TAG_ISLOCAL) {
					videoFilePath = FileUtils.getVideoPath(nptData, videoPath);
				} else {
					videoFilePath = hotPotDataManager.getFileUrl(videoPath);
				}
			}
			final XActorGroup videoComponentGroup = new XActorGroup();
			videoComponentGroup.setName("component" + id);
			videoComponentGroup.setSize(videoComponentPlaneSizeX, videoComponentPlaneSizeY);
			selectorVideoSparseArray.put(id,videoComponentGroup);
			videoComponentGroup.setEventListener(selectorActorListener);
			setSyncVrUnSelection(videoComponentGroup);
			if (hotPot != null || jumpSceneId != 0) {
				GazeEventHelper.setTranslateAnimation(videoComponentGroup, 0.4f);
				this.setActorSandSparseArray(hotPot, videoComponentGroup, type, id);
			}
			final VideoPlayer videoSelectorPlayer = new VideoPlayer(this);
			videoSelectorPlayer.setSelectorComponentGroup(panel);
			// Dismissing the component group stops its player.
			videoComponentGroup.setStateListener(new SimpleActorStateListener(){
				@Override
				public void onActorDismiss(XActor caller) {
					videoSelectorPlayer.stop();
				}
			});
			// This is a one-slot array so the asynchronous load callbacks can assign the
			// thumbnail. It stays null until a load completes, so every later use checks for null.
			final XImage[] thumb = new XImage[]{null};
			if (!TextUtils.isEmpty(videoName)){
				final String videoNameFilePath = getImagePath(videoName);
				BaseData.FilePositionInfo videoNameFilePositionInfo = null;
				if (CreatorHelper.isNpx) {
					videoNameFilePositionInfo = hotPotDataManager.getFilePositionInfo(videoName);
				}
				if (!FileUtils.isOnlineResource(videoNameFilePath)) {
					ImageLoaderUtils.loadImage(this, videoNameFilePositionInfo, videoNameFilePath, videoNameFilePath, new KtxLoadListener() {
						@Override
						public void onLoadComplete(String path) {
							thumb[0] = ActorUtils.getImage(path, videoComponentPlaneSizeX, videoComponentPlaneSizeY);
							thumb[0].setName("thumb");
							thumb[0].setAlpha(opacity);
							videoComponentGroup.addChild(thumb[0], new XActorGroup.LayoutParam(0, 0, 0, 0));
							setOverLay(panel);
						}
					});
				} else {
					final Activity activity = this.getActivity();
					if (activity != null) {
						// The online thumbnail is fetched by VideoThumbLoadTask on the UI thread,
						// because Glide loads into a target from the main thread. With no Activity,
						// the component has no thumbnail.
						activity.runOnUiThread(new VideoThumbLoadTask(this, activity, videoNameFilePath, thumb,
								videoComponentPlaneSizeX, videoComponentPlaneSizeY, opacity, videoComponentGroup, panel));
					}
				}
			}

			// Index 0 turns true only in onPrepared and sends later triggers to the pause or
			// resume branch. Index 1 is true while a load is in flight. Both live in an array so
			// the anonymous listeners can change them.
			final boolean[] isPrepared = {false, false};
			XImage playBtn = new XImage("ic_play_focused_t.png", "ic_play_default_t.png");
			playBtn.setSize(videoComponentPlaneSizeX / 6, videoComponentPlaneSizeX / 6);
			playBtn.setName("play");
			final XImage play = playBtn;
			videoComponentGroup.addChild(play, new XActorGroup.LayoutParam(0, 0, 0.02f, 4));

			final String finalVideoFilePath = videoFilePath;
			final boolean finalVideoAutoreplay = videoAutoreplay;
			final boolean finalHasFilePosition = hasFilePosition;
			final BaseData.FilePositionInfo finalFilePositionInfo = filePositionInfo;
			final long finalVideoStartTime = videoStartTime;
			SimpleActorEventListener btnListener = new SimpleActorEventListener() {

				@Override
				public boolean onGazeTrigger(XActor actor) {
					// During a drag the trigger returns false, so the gaze is not consumed and
					// does not toggle playback.
					if (getBaseSceneModel() != null && getBaseSceneModel().isDragging()) {
						return false;
					}

					// A component linked to a hotspot or a jump scene hands the trigger to the
					// selector listener instead of playing video.
					if (hotPot != null || jumpSceneId != 0) {
						if (selectorActorListener != null) {
							return selectorActorListener.onGazeTrigger(actor);
						}
					}

					// A "replay" tag forces a fresh load even after preparation by clearing both
					// flags first. Without a "replay" tag, an unprepared video reaches this branch
					// only once until onPrepared clears index 1.
					final Object tagObject = play.getTag();
					if (!isPrepared[0] || "replay".equals(tagObject)) {
						if ("replay".equals(tagObject)) {
							play.setTag(null);
							isPrepared[0] = false;
							isPrepared[1] = false;
						}
						if(!isPrepared[1]) {
							isPrepared[1] = true;//防止加载视频时重复加载
						}else{
							return true;
						}
							playSelectorComponentVideo(selectorVideoPauseOther);
							final XActor videoSurface = new XActorGroup();
							videoSurface.setSize(videoComponentPlaneSizeX, videoComponentPlaneSizeY);
							videoComponentGroup.addChild(videoSurface, new XActorGroup.LayoutParam(0.0F, 0.0f, 0.0F, 1));
							// These fields always point at the most recently started selector
							// video.
							selectorVideoPlayer = videoSelectorPlayer;
							selectorVideoGroup = videoComponentGroup;
							videoSelectorPlayer.play(finalVideoFilePath, finalVideoAutoreplay, finalHasFilePosition,
									finalFilePositionInfo, videoComponentPlaneSizeX,videoComponentPlaneSizeY,
									false, 0, videoSurface, false, finalVideoStartTime, 0L, null,opacity);
							play.setEnabled(false);
							if (ProductType.isPhone()){
								sendMessage(MessageHelper.buildMessageObject(24, 10, id));
							}
					} else {
						// When a video is paused, the audio it silenced comes back: the component
						// player when isPauseMediaBySelector is set, otherwise the scene audio.
						if (videoSelectorPlayer.isPlaying() && !videoSelectorPlayer.isCompleted()) {
							videoSelectorPlayer.pause(true);
							//增加如果有视频暂停声音
							if(isPauseMediaBySelector){
								if (!componentAudioPlayer.isPlaying()) {
									componentAudioPlayer.start();
								}
							}else {
								resumeSceneAudio();
							}
							play.setEnabled(true);
							if (ProductType.isPhone()){
								sendMessage(MessageHelper.buildMessageObject(24, 11, id));
							}
						} else {

							// In the preview scene, a video paused by a scene-level replay
							// restarts from the beginning when isReplayVideo is 1. Every other
							// case resumes where it stopped.
							if (CreatorAllBaseScene.this instanceof CreatorNpuPreviewScene){
								boolean isReplayVideo = ((CreatorNpuPreviewScene) CreatorAllBaseScene.this).getVideoSceneModel().isReplayVideo == 1;
								if (isReplayVideo && videoSelectorPlayer.isVideoSceneReplayPause()){
									videoSelectorPlayer.replay();
									videoSelectorPlayer.setVideoSceneReplayPause(false);
								}else{
									videoSelectorPlayer.start();
								}
							}else{
								videoSelectorPlayer.start();
							}
							//增加如果有视频暂停声音
							if(isPauseMediaBySelector){
								if (componentAudioPlayer.isPlaying()) {
									componentAudioPlayer.pause();
								}
							}else if (selectorVideoPauseOther) {
								pauseSceneAudio();
							}
							if (ProductType.isPhone()){
								sendMessage(MessageHelper.buildMessageObject(24, 10, id));
							}
							play.setEnabled(false);
						}
					}
					return true;
				}
			};
			play.setEventListener(btnListener);

			// 点击视频区域时暂停正在播放的视频
			SimpleActorEventListener groupListener = new SimpleActorEventListener() {

				@Override
				public boolean onGazeTrigger(XActor actor) {
					if (getBaseSceneModel() != null && getBaseSceneModel().isDragging()) {
						return false;
					}

					if (hotPot != null || jumpSceneId != 0) {
						if (selectorActorListener != null) {
							return selectorActorListener.onGazeTrigger(actor);
						}
					}

					// The area only pauses a prepared, playing, unfinished video, and never starts
					// one.
					if (isPrepared[0] && videoSelectorPlayer.isPlaying() && !videoSelectorPlayer.isCompleted()) {
						videoSelectorPlayer.pause(true);
						play.setEnabled(true);
						if(isPauseMediaBySelector){
							if (!componentAudioPlayer.isPlaying()) {
								componentAudioPlayer.start();
							}
						}else {
							resumeSceneAudio();
							if (selectorVideoPauseOther && !componentAudioPlayer.isPlaying()) {
								componentAudioPlayer.start();
							}
						}
						if (ProductType.isPhone()){
							sendMessage(MessageHelper.buildMessageObject(24, 11, id));
						}
					}
					return true;
				}
			};
			videoComponentGroup.setEventListener(groupListener);


			VideoPlayer.OnPlayerEventListener playerEventListener = new VideoPlayer.OnPlayerEventListener() {

				@Override
				public void onComponentPlay(boolean playNow) {
					play.setEnabled(false);

				}

				@Override
				public void onComponentPause(boolean playNow) {
					play.setEnabled(true);

				}

				@Override
				public void onRenderingStart() {
					// Player callbacks can arrive after the scene stops running, so UI changes are
					// skipped then.
					if (isRunning()) {
						if (thumb[0] != null) {
							thumb[0].setEnabled(false);
						}
					}
				}

				// Clearing index 1 here lets a later "replay" tag start a new load.
				@Override
				public void onPrepared() {
					if (isRunning()) {
						isPrepared[0] = true;
						isPrepared[1] = false;
						play.setEnabled(false);
					}
				}

				// With either encryption flag set, the thumbnail is hidden only by
				// onRenderingStart.
				@Override
				public void onVideoSizeChanged(int width, int height) {
					if (isRunning() && !CreatorHelper.isEncrypted
							&& !CreatorHelper.isNpxEncrypted
					) {
						if (thumb[0] != null) {
							thumb[0].setEnabled(false);
						}
					}
				}

				@Override
				public void onCompletion() {
					if (isRunning()) {
						play.setEnabled(true);
					}
				}

				// On error the thumbnail and play button come back so the user can retry.
				@Override
				public void onError() {
					if (isRunning()) {
						play.setEnabled(true);

						if (thumb[0] != null) {
							thumb[0].setEnabled(true);
						}
					}
				}
			};
			videoSelectorPlayer.setPlayerEventListener(playerEventListener);
			panel.addChild(videoComponentGroup, new XActorGroup.LayoutParam(videoComponentPlanePosX, videoComponentPlanePosY, 0, showLevel + 8));

			setSelectorComponentRotation(panel,videoComponentGroup,panelSize,type);
		}else{
			// The 10x10 white texture is created once under this name and shared by every
			// component without a video.
			if (!PicturesUtil.isBitmapTextureCreated("videoComponentTexture")) {
				PicturesUtil.createBitmapTexture(Utils.generateBitmapNoEdge(10, 10, Color.WHITE), "videoComponentTexture");
			}
			final XImage videoComponentImage = new XImage("videoComponentTexture");
			videoComponentImage.setSize(videoComponentPlaneSizeX, videoComponentPlaneSizeY);
			videoComponentImage.setName("component" + id);
			videoComponentImage.setAlpha(opacity);
			videoComponentImage.setEventListener(selectorActorListener);
			setSyncVrUnSelection(videoComponentImage);
			if (hotPot != null || jumpSceneId != 0) {
				GazeEventHelper.setTranslateAnimation(videoComponentImage, 0.4f);
				this.setActorSandSparseArray(hotPot, videoComponentImage, type, id);
			}
			panel.addChild(videoComponentImage, new XActorGroup.LayoutParam(videoComponentPlanePosX, videoComponentPlanePosY, 0, showLevel + 8));
			setSelectorComponentRotation(panel,videoComponentImage,panelSize,type);
		}
	}

    /**
     * Builds the actor group for an app hotspot. A null pot, or a pot without app data, creates
     * nothing.
     */
    public void loadAppHotPot(HotPotData.HotPot pot) {
        if (pot == null) {
            return;
        }
        AppData appData = DataUtils.getAppData(pot);
        if (appData == null) {
            return;
        }
        // actorFactor scales the app size uniformly. It starts at 1, which keeps the size from the
        // data.
        float width = appData.getAppWidth() * actorFactor;
        float height = appData.getAppHeight() * actorFactor;
        HotPotData.Vec2 position = pot.getMPosition();
        HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(pot);
        // When hotspot info exists, its icon position replaces the pot's own position.
        if (hotspotInfo != null) {
            position = hotspotInfo.getIconPos();
        }
        // The yaw is offset by 90 degrees, and by another 180 when the view angle is reset. For
        // example, MX 30 gives 120, or 300 with the reset.
        float angleX = position.getMX() + 90.0f;
        if (isNeedResetViewAngle) {
            angleX += 180.0f;
        }
        float x;
        float z;
        float y;
        // renderMode 0 lays hotspots on a flat plane in video-frame coordinates. Any other mode
        // places them on a sphere.
        if (renderMode == 0) {
            Vec2 screenCoord;
            if (ProductType.isVr()) {
                screenCoord = Utils.getScreenCoord(position);
            } else {
                screenCoord = Utils.getScreenCoord(position, Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
            }
            // offsetX and the width terms cancel, so x = screenX - VIDEO_WIDTH/2 and y =
            // VIDEO_HEIGHT/2 - screenY. A point at the centre of the frame maps to (0, 0), and y
            // grows upward.
            float offsetX = -(Constants.VIDEO_WIDTH - width) / 2.0f;
            x = screenCoord.getX() + offsetX - width / 2.0f;
            y = height / 2.0f + ((Constants.VIDEO_HEIGHT - height) / 2.0f - screenCoord.getY());
            z = 0.0f;
        } else {
            // The sphere radius comes from the hotspot info, which may be null here.
            Vec3 spherePoint = Utils.getSpherePoint(angleX, position.getMY(), getRadius(hotspotInfo));
            x = spherePoint.getX();
            y = spherePoint.getY();
            z = spherePoint.getZ();
        }
        XActorGroup actorGroup = getActorGroup(pot, hotspotInfo, width, height, x, y, z, pot.getScale(), pot.getIsShow());
        // The group is registered in hotPotActors before its children are attached.
        hotPotActors.add(actorGroup);
        // empty child that carries the trigger listener of the hotspot
        XActorGroup headGroup = new XActorGroup();
        // loadAudioHotPot finds this child by the name "headGroup". Renaming it breaks the audio
        // trigger lookup.
        headGroup.setName("headGroup");
        headGroup.setSize(0.0f, 0.0f);
        actorGroup.addChild(headGroup, new XActorGroup.LayoutParam(0.0f, 0.0f, 0.0f, 2));
        HotspotBean bean = new HotspotBean();
        bean.hotspotInfo = DataUtils.getHotspotInfo(pot);
        // Show type 0 means the hotspot is shown on click.
        bean.hotPotShowType = 0;
        Log.e("classs", pot.getMHotPotID() + " loadAppHotPot");
        initTriggerData(pot, bean, headGroup, false);
        handleAppHotspot(pot, appData, hotspotInfo, actorGroup, x, y);
    }

    /**
     * Attaches the audio play/stop listener to the "headGroup" child of hotPotImage. hotPotImage
     * must be non-null and must already contain that child, and navigation must be set.
     */
    public void loadAudioHotPot(HotPotData.HotPot pot, final int hotPotShowType, final int hotPotDisappearType, final XActorGroup hotPotImage) {
        if (pot == null) {
            return;
        }
        final AudioData audioData = DataUtils.getAudioData(pot);
        if (audioData == null) {
            return;
        }
        // Only a group whose name starts with "global" marks the audio as global. That flag is
        // passed to the report calls.
        audioData.setGlobal(!TextUtils.isEmpty(hotPotImage.getName()) && hotPotImage.getName().startsWith("global"));
        final String audioName;
        // In local mode only the part after the last "/" is kept and resolved in the npt audio
        // folder. Otherwise the manager builds the file URL.
        if (Constants.TAG_ISLOCAL) {
            String fileName = StringUtil.substringAfterLast(audioData.getAudioName(), "/", 1);
            audioName = FileUtils.getAudioPath(nptData, fileName);
        } else {
            audioName = hotPotDataManager.getFileUrl(audioData.getAudioName());
        }
        boolean isSetGlobalTrigger = pot.getIsSetGlobalTrigger();
        HotPotData.HotspotTriggerEffect mHotspotTriggerEffect = pot.getMHotspotTriggerEffect();
        // Pots flagged for the global trigger use the scene-wide effect instead of their own.
        HotPotData.HotspotTriggerEffect effect = isSetGlobalTrigger ? hotspotTriggerEffect : mHotspotTriggerEffect;
        final boolean isSetVideoPause = audioData.isSetVideoPause();
        final boolean isPauseMedia = audioData.isPauseMedia();
        final int id = audioData.getId();
        // An empty audio path leaves the hotspot without any listener.
        if (!TextUtils.isEmpty(audioName)) {
            final int loopTime = audioData.getLoopTime();
            // A missing entry in audioStateMap for this key is treated as idle, and a present
            // entry as playing.
            final String key = id + "_" + audioName;
            XActorGroup child = (XActorGroup) hotPotImage.getChild("headGroup");
            child.setEventListener(new NewNormalActorListener(this, child, navigation.getMClickLarger(),
                    buildSoundPath(navigation.getMClickAudioPath()), effect, null) {
                // Show type 2 starts playback on gaze enter, on non-phone products only. Gaze is
                // ignored while dragging, or while a popup is shown and the trigger has not fired.
                @Override
                public void onGazeEnter(XActor actor) {
                    super.onGazeEnter(actor);
                    if (scene != null && scene.getBaseSceneModel() != null
                            && scene.getBaseSceneModel().isDragging()) {
                        return;
                    }
                    if (!ProductType.isPhone() && hotPotShowType == 2) {
                        if (getAllBaseSceneModel().getPopupView().isPopupShow() && !isTriggerTriggered()) {
                            return;
                        }
                        if (audioStateMap.get(key) == null) {
                            // For trigger type 0, a condition object is fired on start. If
                            // onTrigger returns true, that call replaces playback.
                            if (audioData.getObjectId() > 0 && audioData.getTriggerType() == 0
                                    && ConditionManager.getInstance().onTrigger(audioData.getId(), audioData.getObjectId())) {
                                return;
                            }
                            playAudio(id, audioName, loopTime, isPauseMedia, hotPotImage,
                                    audioData.isHasFilePos(), audioData.getPositionInfo());
                            // Video is paused only when this scene is an NPU preview scene.
                            if (isSetVideoPause && CreatorAllBaseScene.this instanceof CreatorNpuPreviewScene) {
                                ((CreatorNpuPreviewScene) CreatorAllBaseScene.this).getVideoSceneModel().pauseVideo(true);
                            }
                            ReportManager.getInstance().hotspotClick(id, audioData.getHotspotName(),
                                    audioData.getHotspotType(), true, audioData.isGlobal());
                        }
                    }
                }

                @Override
                public void onGazeExit(XActor actor) {
                    super.onGazeExit(actor);
                    // Disappear type 2 stops playback on gaze exit. For trigger type 1, the
                    // condition object is fired on stop.
                    if (!ProductType.isPhone() && hotPotDisappearType == 2) {
                        if (getAllBaseSceneModel().getPopupView().isPopupShow()) {
                            return;
                        }
                        if (audioStateMap.get(key) != null) {
                            stopAudio();
                            if (audioData.getObjectId() > 0 && audioData.getTriggerType() == 1) {
                                ConditionManager.getInstance().onTrigger(audioData.getId(), audioData.getObjectId());
                            }
                            ReportManager.getInstance().hotspotClick(id, audioData.getHotspotName(),
                                    audioData.getHotspotType(), false, audioData.isGlobal());
                        }
                    }
                }

                // Every path returns true, so a click on this hotspot is always consumed, with
                // onConsumeGazeTrigger called first. The checks run in order: super, phone centre
                // mode, then an open popup.
                @Override
                public boolean onGazeTrigger(XActor actor) {
                    if (super.onGazeTrigger(actor)) {
                        onConsumeGazeTrigger();
                        return true;
                    }
                    if (ProductType.isPhone() && isShowCenter && !isTriggerTriggered()) {
                        onConsumeGazeTrigger();
                        return true;
                    }
                    if (!ProductType.isPhone() && getAllBaseSceneModel().getPopupView().isPopupShow()
                            && !isTriggerTriggered()) {
                        onConsumeGazeTrigger();
                        return true;
                    }
                    if (audioStateMap.get(key) == null) {
                        // Show type 0 plays on click. Type 2 also plays on click, except on basic
                        // VR, where gaze enter handles it.
                        if (hotPotShowType == 0 || (!ProductType.isBasicVr() && hotPotShowType == 2)) {
                            // Phone sends code 1 before starting and code 2 before stopping,
                            // unless isTriggerTriggered() is already true.
                            if (ProductType.isPhone() && !isTriggerTriggered()) {
                                sendMessage(MessageHelper.buildHotpotMessageObject(1, id));
                            }
                            if (audioData.getObjectId() > 0 && audioData.getTriggerType() == 0
                                    && ConditionManager.getInstance().onTrigger(audioData.getId(), audioData.getObjectId())) {
                                onConsumeGazeTrigger();
                                return true;
                            }
                            playAudio(id, audioName, loopTime, isPauseMedia, hotPotImage,
                                    audioData.isHasFilePos(), audioData.getPositionInfo());
                            if (isSetVideoPause && CreatorAllBaseScene.this instanceof CreatorNpuPreviewScene) {
                                ((CreatorNpuPreviewScene) CreatorAllBaseScene.this).getVideoSceneModel().pauseVideo(true);
                            }
                            ReportManager.getInstance().hotspotClick(id, audioData.getHotspotName(),
                                    audioData.getHotspotType(), true, audioData.isGlobal());
                        }
                    } else if (hotPotDisappearType == 0 || (!ProductType.isBasicVr() && hotPotDisappearType == 2)) {
                        if (ProductType.isPhone() && !isTriggerTriggered()) {
                            sendMessage(MessageHelper.buildHotpotMessageObject(2, id));
                        }
                        stopAudio();
                        if (audioData.getObjectId() > 0 && audioData.getTriggerType() == 1) {
                            ConditionManager.getInstance().onTrigger(audioData.getId(), audioData.getObjectId());
                        }
                        ReportManager.getInstance().hotspotClick(id, audioData.getHotspotName(),
                                audioData.getHotspotType(), false, audioData.isGlobal());
                    }
                    onConsumeGazeTrigger();
                    return true;
                }
            });
        }
    }

    /**
     * Plays the scene's background audio. A scene without background audio, or with an empty
     * resolved URL, plays nothing.
     */
    public void loadBackgroundAudio(int sceneId) {
        HotPotData.BackGroundAudio backGroundAudio = hotPotDataManager.getBackgroundAudio(sceneId);
        if (backGroundAudio != null) {
            boolean isHasFilePos = false;
            BaseData.FilePositionInfo filePositionInfo = null;
            String fileUrl = hotPotDataManager.getFileUrl(fileChoose(backGroundAudio.getMFileUrl(), backGroundAudio.getMFileName()));
            if (!TextUtils.isEmpty(fileUrl)) {
                if (Constants.TAG_ISLOCAL) {
                    fileUrl = StringUtil.substringAfterLast(fileUrl, "/", 1);
                    fileUrl = FileUtils.getAudioPath(nptData, fileUrl);
                }
                Logger.e("backgroundAudio: " + fileUrl);
                isHasFilePos = backGroundAudio.hasAudioFilePos();
                if (isHasFilePos) {
                    HotPotData.FilePosInfo audioFilePos = backGroundAudio.getAudioFilePos();
                    filePositionInfo = new BaseData.FilePositionInfo(audioFilePos.getPosition(), audioFilePos.getSize());
                }
                // When file info is required, the position looked up by file name overrides the
                // one embedded in the data.
                if(CreatorHelper.isNeedGetFileInfo) {
                    filePositionInfo = hotPotDataManager.getFilePositionInfo(backGroundAudio.getMFileName());
                    if (filePositionInfo != null) {
                        isHasFilePos = true;
                    }
                }

                backgroundAudioPlayer.play(fileUrl, backGroundAudio.getMLoopTime(),isHasFilePos, filePositionInfo);
            }
        }
    }

    /**
     * Builds a selector component from the first skin set only. A null attribute or zero skin sets
     * creates nothing.
     */
    public void loadComponent(HotPotData.SkyBoxSceneAttribute sceneAttribute, final XActorGroup hotImage, final int type, final boolean isHotspotEvent, final int component, final NpvHotPotData npvHotPotData, final int npvHotSpotId) {
        if (null == sceneAttribute) {
            return;
        }
        int skinSetCount = sceneAttribute.getMSkinSetCount();
        final int mID = sceneAttribute.getMID();
        boolean isHasImage = false;
        if (skinSetCount > 0) {
            final HotPotData.SkinSet skinSet = sceneAttribute.getMSkinSet(0);
            int mWidth = skinSet.getMWidth();
            int mHeight = skinSet.getMHeight();
            float mOpacity = skinSet.getMOpacity();
            HotPotData.Vec4 mColor = skinSet.getMColor();
            // The colour components are truncated to int and passed to Color.argb, which expects 0
            // to 255 each.
            int mColor1 = (int) mColor.getMX();
            int mColor2 = (int) mColor.getMY();
            int mColor3 = (int) mColor.getMZ();
            BaseData.FilePositionInfo filePositionInfo;
            boolean isHasFilePos;
            if(isHasFilePos = skinSet.hasBgImageFilePos()) {
                HotPotData.FilePosInfo bgImageFilePos = skinSet.getBgImageFilePos();
                filePositionInfo = new BaseData.FilePositionInfo(bgImageFilePos.getPosition(), bgImageFilePos.getSize());
            }else{
                filePositionInfo = null;
            }
            if (CreatorHelper.isNeedGetFileInfo) {
                filePositionInfo = hotPotDataManager.getFilePositionInfo(skinSet.getMUserDefineFilePath());
                if (filePositionInfo != null) {
                    isHasFilePos = true;
                }
            }
            // Opacity is a percentage rescaled to alpha. For example, 50 gives 127.5, which
            // becomes 127.
            float opacity = 255.0f * mOpacity / 100.0f;
            int color = Color.argb((int) opacity, mColor1, mColor2, mColor3);
            final HotPotData.AudioHotPot audioHotPot = skinSet.getMAudioHotPot();
            if (null != audioHotPot) {
                String audioName = audioHotPot.getMAudioName();
                boolean isPauseMedia = audioHotPot.getIsPauseMedia();
                boolean isHasFilePos3 = audioHotPot.hasAudioFilePos();
                BaseData.FilePositionInfo filePositionInfo3 = null;
                if (isHasFilePos3) {
                    HotPotData.FilePosInfo audioFilePos = audioHotPot.getAudioFilePos();
                    filePositionInfo3 = new BaseData.FilePositionInfo(audioFilePos.getPosition(), audioFilePos.getSize());
                }
                if(CreatorHelper.isNeedGetFileInfo) {
                    filePositionInfo3 = hotPotDataManager.getFilePositionInfo(audioName);
                    if (filePositionInfo3 != null) {
                        isHasFilePos3 = true;
                    }
                }
                // The previous flag is kept so a selector that does not pause media can resume the
                // scene audio paused by an earlier one. The flag is updated even when the audio
                // name is empty.
                boolean lastPauseMediaBySelector = isPauseMediaBySelector;
                isPauseMediaBySelector = isPauseMedia;
                if (!TextUtils.isEmpty(audioName)) {
                    String url;
                    final String fileUrl;
                    if (Constants.TAG_ISLOCAL) {
                        url = FileUtils.getAudioPath(nptData,audioName);
                    } else {
                        url = audioHotPot.getMFileUrl();
                    }
                    fileUrl = url;

                    final int playType = audioHotPot.getMLoopTime();
                    // Each selector gets its own player, tracked in selectorAudioDataList.
                    final AudioPlayer selectorAudioPlayer = new AudioPlayer(getActivity());
                    final SelectorAudioData data = new SelectorAudioData(mID,isPauseMedia,selectorAudioPlayer);
                    if (!TextUtils.isEmpty(fileUrl)) {
                        mHasSelectorAudio = true;
                        // A scene of type 1 stops hotspot audio and one of type 2 stops video
                        // before the selector audio starts.
                        if (this.type == 1) {
                            stopAudio();
                        } else if (this.type == 2) {
                            stopVideo();
                        }

                        // Any selector player still playing is paused before this one is added, so
                        // only the newest selector sounds.
                        if (selectorAudioDataList != null) {
                            for (SelectorAudioData audioData : selectorAudioDataList) {
                                AudioPlayer audioPlayer = audioData.getAudioPlayer();
                                if (audioPlayer != null && audioPlayer.isPlaying()) {
                                    audioPlayer.pause();
                                }
                            }
                            selectorAudioDataList.add(data);
                        }
                        // Pausing media covers the scene background audio, then either the
                        // app-wide background or the per-scene manager, then component videos.
                        if (isPauseMedia) {
                            if (hasBackgroundAudio(sceneId)) {
                                backgroundAudioPlayer.pause();
                            }
                            if (hasAllBackgroundAudio()&&isNeedToPlayAllBackgroundAudio()) {
                                if (app != null) {
                                    app.pause();
                                }
                            } else if (hasAllBackgroundAudio(sceneId)) {
                                BackgroundAudioManager.getInstance().pause(sceneId);
                            }
                            pauseComponentVideoPlayer();
                            stopSelectorComponentVideo();
                        }
                        if (lastPauseMediaBySelector && !isPauseMedia) {

                            resumeSceneAudio();
                        }

                            // For hotspot events outside the NPT preview scene, playback waits
                            // until hotImage is shown. Every other case plays at once.
                            if (isHotspotEvent) {
                                if (!(this instanceof CreatorNptPreviewScene)) {
                                    // Final copies are needed so the anonymous listener can
                                    // capture these values.
                                    final boolean isHasFilePos4 = isHasFilePos3;
                                    final BaseData.FilePositionInfo filePositionInfo4 = filePositionInfo3;
                                    hotImage.setStateListener(new IXActorStateListener() {
                                        @Override
                                        public void onActorShow(XActor actor) {

                                            mSelectorAudioUsing = true;
                                            componentAudioPlayer = selectorAudioPlayer;
                                            selectorAudioPlayer.play(fileUrl, playType, isHasFilePos4, filePositionInfo4);
                                        }

                                        @Override
                                        public void onActorCreate(XActor actor) {
                                        }

                                        @Override
                                        public void onActorDestroy(XActor actor) {
                                        }

                                        @Override
                                        public void onActorDismiss(XActor actor) {
                                        }
                                    });
                                } else {
                                    mSelectorAudioUsing = true;
                                    componentAudioPlayer = selectorAudioPlayer;
                                    selectorAudioPlayer.play(fileUrl, playType, isHasFilePos3, filePositionInfo3);
                                }
                            } else {
                                mSelectorAudioUsing = true;
                                componentAudioPlayer = selectorAudioPlayer;
                                selectorAudioPlayer.play(fileUrl, playType, isHasFilePos3, filePositionInfo3);
                            }

                    }
                }
            }
            // The texture name is unique per selector id and app name. An existing texture skips
            // loading and builds the actor directly.
            final String textureName = "selector" + mID + app.getName();
            if (!PicturesUtil.isBitmapTextureCreated(textureName)) {
                String filePath;

                // With value_isCMCC the image is judged present from the file URL. Otherwise it is
                // judged from the user-defined path.
                if (Constants.value_isCMCC) {
                    isHasImage = !TextUtils.isEmpty(skinSet.getMFileUrl());
                } else {
                    isHasImage = !TextUtils.isEmpty(skinSet.getMUserDefineFilePath());
                }
                filePath = fileChoose(skinSet.getMFileUrl(), skinSet.getMUserDefineFilePath());

                if (isHasImage) {

                    String url;
                    if (Constants.TAG_ISLOCAL) {
                        url = FileUtils.getImagePath(nptData,filePath);
                    } else {
                        url = hotPotDataManager.getFileUrl(filePath);
                    }
                    // KTX files skip bitmap loading and go straight to building the actor.
                    if (url.endsWith("ktx")) {
                        loadComponentActor(sceneAttribute, hotImage, type, isHotspotEvent, component, npvHotPotData, npvHotSpotId);
                    } else {
                        ImageLoaderUtils.loadImage(this, isHasFilePos, filePositionInfo,url, new ImageLoadListener() {

                            @Override
                            public void onLoadComplete(final Bitmap loadedImage) {
                                // A null or recycled bitmap creates no texture, so no actor is
                                // built either.
                                if(loadedImage != null && !loadedImage.isRecycled()) {
                                    PicturesUtil.createBitmapTexture(loadedImage, textureName, new IXBitmapTextureCreateSuccessListener() {

                                        @Override
                                        public void onCreateSuccess(String name, boolean success) {
                                            // The actor is built whatever the success flag
                                            // reports.
                                            loadComponentActor(sceneAttribute, hotImage, type, isHotspotEvent, component, npvHotPotData, npvHotSpotId);
                                        }
                                    });
                                }
                            }
                        });
                    }

                } else {
                    // With no image, a rounded rectangle of the skin size and colour becomes the
                    // texture.
                    Bitmap roundBitmap = Utils.getRoundBitmap(mWidth, mHeight, color, 6);
                    PicturesUtil.createBitmapTexture(roundBitmap, textureName, new IXBitmapTextureCreateSuccessListener() {

                        @Override
                        public void onCreateSuccess(String name, boolean success) {
                            loadComponentActor(sceneAttribute, hotImage, type, isHotspotEvent, component, npvHotPotData, npvHotSpotId);
                        }
                    });
                }
            } else {
                loadComponentActor(sceneAttribute, hotImage, type, isHotspotEvent, component, npvHotPotData, npvHotSpotId);
            }
        }
    }

    public void loadComponentList(HotPotData.SkyBoxSceneAttribute skyBoxSceneAttribute,
                                  float sceneWidth, float sceneHeight, int jumpSceneId, float vrVideoWidth, float vrVideoHeight,
                                  float selectorScale, XActorGroup overlayGroup, XPanel contentGroup,XPanel overlayPanel) {
        List<HotPotData.Component> componentList = skyBoxSceneAttribute.getMComponentsList();
        // With no components, only the overlay is set and the selector arrays are left as they
        // were.
        if (componentList == null || componentList.size() <= 0) {
            setOverLay(contentGroup);
        } else {
            selectorVideoSparseArray.clear();
            selectorImageListSparseArray.clear();
            for (HotPotData.Component selector : componentList) {
                // Hidden items are skipped only when the version is 590 or higher; below that
                // every item is loaded.
                if(CreatorHelper.version >= 590){
                    if(!selector.getItemShow()){
                        continue;
                    }
                }
                int id = selector.getMId();
                int selectorType = selector.getMType();
                HotPotData.Vec2 position = selector.getMPosition();
                HotPotData.Vec2 size = selector.getMSize();
                // Only size is scaled, not position. For example, 200x100 at scale 1.5 becomes
                // 300x150.
                float selectorScaleTemp = getSelectorItemScale(selector);
                if (selectorScaleTemp != 1.0f) {
                    HotPotData.Vec2.Builder builder = HotPotData.Vec2.newBuilder();
                    builder.setMX(size.getMX() * selectorScaleTemp);
                    builder.setMY(size.getMY() * selectorScaleTemp);
                    size = builder.build();
                }
                float transparent = selector.getMOpacity();
                float rotate = selector.getMRotateAngle();
                int zIndex = selector.getMZValue();
                LogUtil.d("CreatorAllBaseScene", "loadComponentActor zIndex = " + zIndex);
                // The clamp only runs when zIndex exceeds the current maximum. While
                // selectorMaxLayer holds only clamped values, any zIndex above 200 is cut to 200,
                // and the static CreatorHelper copy follows it.
                if (zIndex > selectorMaxLayer) {
                    if (zIndex > 200) {
                        zIndex = 200;
                    }
                    selectorMaxLayer = zIndex;
                    CreatorHelper.selectorMaxLayer = selectorMaxLayer;
                }
                // This local sceneId is the jump target and hides the sceneId field for the rest
                // of the loop.
                int sceneId = selector.getMJumpSceneId();
                HotPotData.HotPot hotPot = null;
                int hotspotId = -1;
                selectorSwitchIdList.add(sceneId);
                // zIndexArray gets an entry only when a hotspot is present; otherwise hotspotId
                // stays -1.
                if (selector.hasMHotspot() && null != (hotPot = selector.getMHotspot())) {
                    hotspotId = hotPot.getMHotPotID();
                    zIndexArray.put(hotspotId, zIndex);
                }
                long jumpSceneStartTime = selector.getJumpSceneStartTime();
                // The listener reports to contentGroup on phone and to overlayPanel otherwise.
                SelectorActorListener xActorEventListener = new SelectorActorListener(sceneId, id, hotPot, ProductType.isPhone() ? contentGroup : overlayPanel, jumpSceneStartTime);
                // Types 4 and 9 are handled as image buttons even when a sub-component is set. A
                // sub-component that is the same object as its default instance counts as absent.
                // Only the common button gets selectorScale and overlayGroup; the others get
                // getItemScale.
                if (selectorType == 4 || selectorType == 9) {
                    //图片按钮
                    handleSelectorImageButton(size, selector, id, sceneWidth, sceneHeight, transparent, xActorEventListener,
                            hotPot, sceneId, jumpSceneId, vrVideoWidth, vrVideoHeight, position, contentGroup, zIndex);
                } else if (selector.hasImglistComponent() && selector.getImglistComponent() != HotPotData.ImgListComponent.getDefaultInstance()) {
                    handleSelectorImageListButton(size, selector.getImglistComponent(), id, sceneWidth, sceneHeight, transparent, xActorEventListener,
                            hotPot, sceneId, jumpSceneId, vrVideoWidth, vrVideoHeight, position, contentGroup, zIndex, getItemScale(selector), rotate);
                } else if (selector.hasSurroundComponent() && selector.getSurroundComponent() != HotPotData.SurroundComponent.getDefaultInstance()) {
                    handleSelectorRingButton(size, selector.getSurroundComponent(), id, sceneWidth, sceneHeight, transparent, xActorEventListener,
                            hotPot, sceneId, jumpSceneId, vrVideoWidth, vrVideoHeight, position, contentGroup, zIndex, getItemScale(selector), rotate);
                } else if (selector.hasVideoComponent() && selector.getVideoComponent() != HotPotData.VideoComponent.getDefaultInstance()) {
                    handleSelectorVideoButton(size, selector.getVideoComponent(), selector.getImagePath(), id, sceneWidth, sceneHeight, transparent, xActorEventListener,
                            hotPot, sceneId, jumpSceneId, vrVideoWidth, vrVideoHeight, position, contentGroup, zIndex, getItemScale(selector), rotate);
                } else {
                    handleSelectorCommonButton(size, selector, id, sceneWidth, sceneHeight, transparent, xActorEventListener,
                            hotPot, sceneId, jumpSceneId, vrVideoWidth, vrVideoHeight, selectorScale, position, contentGroup, zIndex, overlayGroup, selectorType);
                }
            }
        }
    }


    /**
     * 依次加载所有组件，及组件下的部件
     *
     * @param componentNum 组件序号
     */
    public void loadComponentParts(final int componentNum) {
        // This is cleared right away, while the part loads run later from the queue.
        componentPositionArray.clear();
        List<HotPotData.HotPot> hotPotList = hotPotDataManager.getComponentParts(componentNum);
        if (hotPotList != null && hotPotList.size() > 0) {
            for (HotPotData.HotPot hotPot : hotPotList) {
                // The type is read now and captured by the queued task. Part types not listed
                // below are ignored.
                final HotPotData.HotPotEnum hotPotType = hotPot.getMAttribute().getMHotPotType();
                //放在队列中执行
                addToQueue(1, new Runnable() {
                    @Override
                    public void run() {
                        if (hotPotType == HotPotData.HotPotEnum.PartsEnum_Image || hotPotType == HotPotData.HotPotEnum.PartsEnum_GIF) {
                            //加载图片
                            loadImageHotPot(hotPot);
                        } else if (hotPotType == HotPotData.HotPotEnum.PartsEnum_ImageList) {
                            loadImageListHotPot(hotPot);
                        } else if (hotPotType == HotPotData.HotPotEnum.PartsEnum_Video || hotPotType == HotPotData.HotPotEnum.PartsEnum_Live) {
                            //加载视频
                            loadVideoHotPot(hotPot, hotPotType == HotPotData.HotPotEnum.PartsEnum_Live);
                        } else if (hotPotType == HotPotData.HotPotEnum.PartsEnum_Label) {
                            //加载标签
                            loadLabelHotPot(hotPot);
                        } else if (hotPotType == HotPotData.HotPotEnum.PartsEnum_Model) {
                            //加载3D部件
                            loadComponentModel(hotPot);
                        } else if (hotPotType == HotPotData.HotPotEnum.PartsEnum_App) {
                            loadAppHotPot(hotPot);
                        }
                    }
                });
            }
        }

    }

    /**
     * This builds the group for one hotspot. Render mode 2 places it on the sphere in 3D; any
     * other mode lays it out on photoGroup in 2D.
     */
    public XActorGroup loadGroup(HotspotBean hotspotBean) {
        XActorGroup componentActorGroup = new XActorGroup();
        // The height includes the name label, so the label sits inside the group bounds.
        componentActorGroup.setSize(hotspotBean.hotPotWidth, hotspotBean.hotPotHeight + hotspotBean.actorNameHeight);
        if (renderMode == 2) {
            //适配3d模式
            if (hotspotBean.isModel) {
                // For a model the translate is applied first, but the centre position wins when
                // the view angle is reset.
                HotPotData.Vec3 translate = hotspotBean.appearance.getMTranslate();
                componentActorGroup.setCenterPosition(translate.getMX(), translate.getMY(), translate.getMZ());
                if (isNeedResetViewAngle) {
                    componentActorGroup.setCenterPosition(hotspotBean.centerPosition.getX(), hotspotBean.centerPosition.getY(), hotspotBean.centerPosition.getZ());
                }
            } else {
                componentActorGroup.setCenterPosition(hotspotBean.centerPosition.getX(), hotspotBean.centerPosition.getY(), hotspotBean.centerPosition.getZ());
            }
            // The group is turned toward the origin before the euler rotations are added on top.
            componentActorGroup.towardOrigin_Sphere();
            componentActorGroup.setEnableSelection(false);
            componentActorGroup.setRenderOrder(ProductType.isPhone() ? Constants.RENDER_ORDER_PHONE_HOT_POT : 8);
            componentActorGroup.setScale(hotspotBean.scale, hotspotBean.scale, hotspotBean.scale);

            // The group is fully configured and returned even when it is not shown; it is just not
            // added to the scene.
            if (hotspotBean.isShow) {
                addActor(componentActorGroup);
            }
            if (hotspotBean.hotspotInfo != null) {
                HotPotData.Vec3 eulerAngle = hotspotBean.hotspotInfo.getEulerAngle();
                // X and Y are applied as 360 minus the stored angle and Z as stored. For example,
                // an X angle of 30 becomes 330.
                float rotX = 360 - eulerAngle.getMX();
                float rotY = 360 - eulerAngle.getMY();
                float rotZ = eulerAngle.getMZ();
                XSpaceRect spaceRect = componentActorGroup.getSpaceRect();
                XVec3 front = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ());
                XVec3 up = new XVec3(spaceRect.getUpX(), spaceRect.getUpY(), spaceRect.getUpZ());
                XVec3 right = new XVec3(spaceRect.getRightX(), spaceRect.getRightY(), spaceRect.getRightZ());
                // newUp is up × front and is the axis for the X angle. All three axes are taken
                // before any rotation, so the later rotations use the original axes. The order Z,
                // then X, then Y changes the final pose if reordered.
                XVec3 newUp = up.crossProduct(front);
                XVec3 rotCenter = new XVec3(hotspotBean.centerPosition.getX(), hotspotBean.centerPosition.getY(), hotspotBean.centerPosition.getZ());
                componentActorGroup.setRotationBy(rotCenter, front, rotZ);
                componentActorGroup.setRotationBy(rotCenter, newUp, rotX);
                componentActorGroup.setRotationBy(rotCenter, up, rotY);
                LogUtil.d("CreatorAllBaseScene", "front = " + front.toString() + " up = " + up.toString() + " right = " + right.toString() + " newUp = " + up.toString() + " newRight = " + newUp.toString() + " rotCenter = " + rotCenter.toString() + " eulerAngle.getMZ() = " + eulerAngle.getMZ() + " eulerAngle.getMX() = " + eulerAngle.getMX() + " eulerAngle.getMY() = " + eulerAngle.getMY());
            }
        } else {
            //适配2d模式
            float groundW;
            float groundH;
            Vec2 groundCoord;
            // VR uses the default screen mapping; other products map against the video size.
            if (ProductType.isVr()) {
                groundCoord = Utils.getScreenCoord(hotspotBean.position);
            } else {
                groundCoord = Utils.getScreenCoord(hotspotBean.position, Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
            }
            // These lines reduce to groundW = x - VIDEO_WIDTH/2 and groundH = VIDEO_HEIGHT/2 - y,
            // so the offset from the panel centre does not depend on the hotspot size. For
            // example, a width of 1000 with x = 700 gives 200, and a height of 600 with y = 100
            // gives 200, with screen y flipped to upward.
            float centerWidth = (Constants.VIDEO_WIDTH - hotspotBean.hotPotWidth) / 2f;
            groundW = -centerWidth + groundCoord.getX() - (hotspotBean.hotPotWidth / 2f);
            float centerHeight = (Constants.VIDEO_HEIGHT - hotspotBean.hotPotHeight - hotspotBean.actorNameHeight) / 2f;
            groundH = centerHeight - groundCoord.getY() + (hotspotBean.hotPotHeight + hotspotBean.actorNameHeight) / 2f;
            componentActorGroup.setScaleCenter(photoGroup.getCenterX() + groundW, photoGroup.getCenterY() + groundH, photoGroup.getCenterZ());
            // In 2D the z scale stays 1, so only x and y scale around the offset point.
            componentActorGroup.setScale(hotspotBean.scale, hotspotBean.scale, 1f);
            if (hotspotBean.isShow) {
                LogUtil.d("CreatorAllBaseScene", "idTest hot id = " + hotspotBean.id);
                ZData2D z2D = getAddZ2D(hotspotBean.id);
                photoGroup.addChild(componentActorGroup, new XActorGroup.LayoutParam(groundW,
                        groundH, z2D.addZ2D, z2D.layout2D));
            }
            if (hotspotBean.hotspotInfo != null) {
                HotPotData.Vec3 eulerAngle = hotspotBean.hotspotInfo.getEulerAngle();
                // In 2D only the Z euler angle is used. The rotation centre depth is the scene
                // centre on phone and -13 otherwise.
                if (ProductType.isPhone()) {
                    componentActorGroup.setRotationCenter(groundW, groundH, getCenterZ());
                } else {
                    componentActorGroup.setRotationCenter(groundW, groundH, -13);
                }
                componentActorGroup.setRotation(0, 0, eulerAngle.getMZ());
            }

        }
        return componentActorGroup;
    }


    /**
     * This adds an animated GIF or WebP to the group, either from local data or after download.
     */
    public void loadHotPotGifActor(final XActorGroup componentActorGroup, final String actorName, String imagePath, final boolean isEnabled,
                            final int frameTime, final float hotPotWidth, final float hotPotHeight, boolean isExistInPackage, HotPotData.FilePosInfo filePosInfo, boolean isWebp, final float alpha) {
        // An "effectActor" is added with the extra layout value 8; other names use the default
        // layout.
        final boolean needAdd = "effectActor".equals(actorName);
        if (Constants.TAG_ISLOCAL) {
            String fileName = FileUtils.getImageHotPotPath(nptData, imagePath);
            XAnimGIFImage gif = ActorUtils.getGIFImage(isExistInPackage ? FileLoader.getInstance().getFileName() : fileName, hotPotWidth, hotPotHeight);
            gif.setAlpha(alpha);
            // Packed GIFs read from the shared package file at the given offset and size, so
            // filePosInfo must be non-null here.
            if (isExistInPackage) {
                gif.setGifDataOffset(filePosInfo.getPosition());
                gif.setGifDataSize(filePosInfo.getSize());
            }
            gif.setIntervalTime(frameTime);
            if (!TextUtils.isEmpty(actorName)) {
                gif.setName(actorName);
            }
            if (isWebp) {
                gif.setAnimatedWebp(true);
            }
            if (needAdd) {
                componentActorGroup.addChild(gif, new XActorGroup.LayoutParam(0, 0, 0, 8));
            } else {
                componentActorGroup.addChild(gif, new XActorGroup.LayoutParam(0, 0, 0));
            }
            gif.setEnabled(isEnabled);
        } else {
            // Online, the file is saved under the last path segment. A path without "/" loads
            // nothing, and a failed download adds no actor.
            final int index = imagePath.lastIndexOf("/");
            if (index != -1) {
                String fileName = imagePath.substring(index + 1);
                retrofitHelper.downloadImage(imagePath, fileName, new RetrofitHelper.onDownloadListener() {
                    @Override
                    public void downloadSuccess(String localPath) {
                        XAnimGIFImage gif = ActorUtils.getGIFImage(localPath, hotPotWidth, hotPotHeight);
                        gif.setAlpha(alpha);
                        gif.setIntervalTime(frameTime);
                        if (!TextUtils.isEmpty(actorName)) {
                            gif.setName(actorName);
                        }
                        if (isWebp) {
                            gif.setAnimatedWebp(true);
                        }
                        if (needAdd) {
                            componentActorGroup.addChild(gif, new XActorGroup.LayoutParam(0, 0, 0, 8));
                        } else {
                            componentActorGroup.addChild(gif, new XActorGroup.LayoutParam(0, 0, 0));
                        }
                        gif.setEnabled(isEnabled);
                    }

                    @Override
                    public void downloadFailed() {
                    }
                });
            }
        }
    }

    /**
     * This adds a static image through one of four paths: encrypted ktx, plain ktx, cached bitmap
     * texture or online load.
     */
    public void loadHotPotImageActor(final int index, final XActorGroup componentActorGroup, final String actorName, String imagePath, final boolean isEnabled,
                              final float hotPotWidth, final float hotPotHeight, boolean isExistInPackage, HotPotData.FilePosInfo filePosInfo, final float alpha) {
        if (Constants.TAG_ISLOCAL) {
            final String fileName = FileUtils.getImageHotPotPath(nptData, imagePath);
            // Encrypted ktx loads asynchronously through the listener; plain ktx is built at once.
            if (fileName.endsWith("ktx")) {
                //ktx文件
                if (CreatorHelper.isNpxEncrypted) {
                    //加密的ktx文件
                    ImageLoaderUtils.loadImage(this, new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize()), fileName, new KtxLoadListener() {
                        @Override
                        public void onLoadComplete(String texturePath) {
                            loadImage(componentActorGroup, actorName, texturePath, isEnabled, hotPotWidth, hotPotHeight, alpha);
                        }
                    });
                } else {
                    //普通ntx文件
                    XActor ntxImage = ActorUtils.getNtxImage(fileName, hotPotWidth, hotPotHeight);
                    ntxImage.setAlpha(alpha);
                    ntxImage.setName(actorName);
                    if ("effectActor".equals(actorName)) {
                        componentActorGroup.addChild(ntxImage, new XActorGroup.LayoutParam(0, 0, 0, 8));
                    } else {
                        componentActorGroup.addChild(ntxImage, new XActorGroup.LayoutParam(0, 0, 0));
                    }
                    ntxImage.setEnabled(isEnabled);
                }
            } else {
                // The key holds the scene field, the part index and the file hash. For example,
                // scene 3, index 2 gives "hotPotImage_3_2" plus the hash, so the same file in two
                // parts gets two textures.
                final String textureName = "hotPotImage_" + sceneId + "_" + index + Utils.getStringMD5(fileName);
                if (!PicturesUtil.isBitmapTextureCreated(textureName)) {
                    // Packed images are read by imagePath plus offset and size, and filePosInfo
                    // must then be non-null. A null or recycled bitmap adds nothing.
                    if (isExistInPackage) {
                        ImageLoaderUtils.loadImage(this, true, new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize()), imagePath, new ImageLoadListener() {
                            @Override
                            public void onLoadComplete(Bitmap bitmap) {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    PicturesUtil.createBitmapTexture(bitmap, textureName, (texturePath, result) -> {
                                        loadImage(componentActorGroup, actorName, textureName, isEnabled, hotPotWidth, hotPotHeight, alpha);
                                    });
                                }
                            }
                        });
                    } else {
                        Bitmap imageBitmap = Utils.getImageBitmap(fileName);
                        if (imageBitmap != null) {
                            PicturesUtil.createBitmapTexture(imageBitmap, textureName, (texturePath, result) -> {
                                loadImage(componentActorGroup, actorName, textureName, isEnabled, hotPotWidth, hotPotHeight, alpha);
                            });
                        }
                    }
                } else {
                    loadImage(componentActorGroup, actorName, textureName, isEnabled, hotPotWidth, hotPotHeight, alpha);
                }
            }
        } else {
            //如果是线上模式
            final String textureName = "hotPotImage_" + Utils.getStringMD5(imagePath);
            if (PicturesUtil.isBitmapTextureCreated(textureName)) {
                loadImage(componentActorGroup, actorName, textureName, isEnabled, hotPotWidth, hotPotHeight, alpha);
            } else {
                // A transparent placeholder is shown at once and renamed to the texture when it is
                // ready.
                final XImage image = loadImage(componentActorGroup, actorName, "transparent.png", isEnabled, hotPotWidth, hotPotHeight, alpha);
                ImageLoaderUtils.loadImage(false, imagePath, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null && !loadedImage.isRecycled()) {
                            if (PicturesUtil.isBitmapTextureCreated(textureName)) {
                                loadImage(componentActorGroup, actorName, textureName, isEnabled, hotPotWidth, hotPotHeight, alpha);
                            } else {
                                PicturesUtil.createBitmapTexture(loadedImage, textureName, (bitmapName, result) -> {
                                    // The rename happens only on success and for this texture's
                                    // name.
                                    if (result && TextUtils.equals(bitmapName, textureName)) {
                                        image.setImageName(bitmapName);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 加载热点
     * @param originType 热点状态
     */
    public void loadHotPots(int originType) {
        if (is2D()) {
            set2DZ(originType);//设置2D场景下热点的深度
        }
        // On phone builds the id map and component list are kept across calls, so entries from an
        // earlier load stay. Other products start each load with them empty.
        if (!ProductType.isPhone()) {
            actorSparseArray.clear();
            componentList.clear();
        }
        // Audio images are cleared on every product, because the audio branch below fills this map
        // again.
        this.audioImages.clear();
        List<HotPotData.HotPot> hotPots = hotPotDataManager.getHotPots(originType);
        if (hotPots != null && hotPots.size() > 0) {
            for (final HotPotData.HotPot hotPot : hotPots) {
                if (null == hotPot) {
                    continue;
                }
                // Each hotspot is built later inside a queued task, so this loop only schedules
                // work. The clears above run right away, before any of those tasks add new
                // entries.
                addToQueue(1, new Runnable() {
                    @Override
                    public void run() {
                        HotspotBean hotspotBean = new HotspotBean().buildHotspotBean(hotPot);
                        XActorGroup hotPotGroup = loadGroup(hotspotBean);
                        hotPotActors.add(hotPotGroup);

                        // In the preview scene, hotspots stay non-interactive unless the scene is
                        // live.
                        if (CreatorAllBaseScene.this instanceof CreatorNpuPreviewScene && !isLiveScene) {
                            hotPotGroup.setEnabled(false);
                        }
                        XActorGroup headGroup = new XActorGroup();
                        headGroup.setName("headGroup");
                        headGroup.setSize(hotspotBean.hotPotWidth, hotspotBean.hotPotHeight + hotspotBean.actorNameHeight);
                        GazeEventHelper.setScaleAnimation(headGroup);
                        //热点布局深度处理
                        int hotPotLayoutZ = is2D() ? 0 : 2;
                        hotPotGroup.addChild(headGroup, new XActorGroup.LayoutParam(0f, 0f, 0f, hotPotLayoutZ));
                        // Sync VR registers the head by hotspot id and turns off its selection.
                        if (ProductType.isSyncVr()) {
                            headGroup.setEnableSelection(false);
                            actorSparseArray.put(hotPot.getMHotPotID(), headGroup);
                        }
                        /* 加载图片或动图显示 */
                        boolean isFileInfo = hotspotBean.appearance.hasImageFilePos();
                        HotPotData.FilePosInfo filePosInfo = hotspotBean.appearance.getImageFilePos();
                        // When this flag is set, the manager's lookup by appearance image replaces
                        // the file position taken from the appearance.
                        if (CreatorHelper.isNeedGetFileInfo) {
                            filePosInfo = hotPotDataManager.getFilePosInfo(hotspotBean.appearance.getMAppearanceImage());
                            if (null != filePosInfo) {
                                isFileInfo = true;
                            }
                        }
                        // Model appearance is checked before GIF or animated WebP. A model hotspot
                        // never goes through the frame-animation path.
                        if (hotspotBean.isModel) {
                            handleModelHotspotImage(hotspotBean, headGroup, hotPot, hotPotGroup, isFileInfo, filePosInfo);
                        } else if (hotspotBean.isGif || (hotspotBean.isWebp && hotspotBean.isAnimatedWebp)) {
                            // A frame time of 0 falls back to 60 for each frame.
                            int timeInterval = hotspotBean.appearance.getGifFrameTime() == 0 ? 60 : hotspotBean.appearance.getGifFrameTime();
                            loadHotPotGifActor(headGroup, "hotPotImage", hotspotBean.hotPotImageName, true, timeInterval, hotspotBean.hotPotWidth, hotspotBean.hotPotHeight, isFileInfo, filePosInfo, hotspotBean.isWebp, 1.0f);
                        } else {
                            loadHotPotImageActor(hotPot.getMHotPotID(), headGroup, "hotPotImage", hotspotBean.hotPotImageName, true, hotspotBean.hotPotWidth, hotspotBean.hotPotHeight, isFileInfo, filePosInfo, 1.0f);
                        }

                        /* 加载热点名称热点 */
                        XActor imageActor = null;
                        XActorGroup nameActor = null;
                        float nameX = 0;
                        float nameY = 0;
                        if (!TextUtils.isEmpty(hotspotBean.name)) {
                            if (hotspotBean.isShowName) {
                                String name=hotspotBean.name;
                                nameActor = ActorUtils.getNameActor(name, hotspotBean.fontSize, CreatorAllBaseScene.this.actorFactor,CreatorAllBaseScene.this.is2D(),1.0f);
                                // The name is attached here only for hotspots that are not audio.
                                // Audio hotspots attach it in the audio branch instead, slightly
                                // lower and with the voice icon. For example, height 1.0, name
                                // height 0.4 and factor 1 give nameY = 0.7 + 0.2 = 0.9.
                                if (!hotPot.hasMAudioHotPot() && hotspotBean.hotspotInfo != null && !hotspotBean.hotspotInfo.hasAudioHotPot()) {
                                    nameY = (hotspotBean.hotPotHeight + hotspotBean.actorNameHeight) / 2 + CreatorAllBaseScene.this.actorFactor * 0.2f;
                                    headGroup.addChild(nameActor, new XActorGroup.LayoutParam(nameX, nameY, 0f, 0));
                                }
                            }
                        }

                        // Show type 1 starts the whole group disabled.
                        if (hotspotBean.hotPotShowType == 1) {
                            hotPotGroup.setEnabled(false);
                        }
                        // The returned data is reused below. Its video positions decide whether
                        // dragging is set up.
                        NpvHotPotData npvHotPotData = handleNpvHotspot(hotPot, hotPotGroup, hotspotBean.state, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, hotspotBean.hotspotInfo);
                        npvHotPotData.setHotPotWidth(hotspotBean.hotPotWidth);
                        npvHotPotData.setHotPotHeight(hotspotBean.hotPotHeight);
                        npvHotPotData.setActorNameHeight(hotspotBean.actorNameHeight);
                        // 初始化全局触发器信息
                        setGlobalTrigger(hotPot, headGroup, hotspotBean);
                        // The first matching type wins, and each type is checked both on the
                        // hotspot and on its hotspotInfo. A ring hotspot is only recognised
                        // through hotspotInfo.
                        if (hotPot.hasMLabelHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasLabelHotPot())) {
                            loadLabelHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, false, npvHotPotData, hotPotGroup, false);

                        } else if (hotPot.hasMImageHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasImageHotPot())) {
                            loadImageHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, false, npvHotPotData, hotPotGroup, false);

                        } else if (hotPot.hasMImageListHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasImageListHotPot())) {
                            loadImageListHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, false, npvHotPotData, hotPotGroup, false);

                        } else if (hotPot.hasMImageTxtHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasImageTxtHotPot())) {
                            loadImageTextHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, false, npvHotPotData, hotPotGroup, false);

                        } else if (hotPot.hasMSceneSwitchHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasSceneSwitchHotPot())) {
                            loadSceneSwitchHotPot(hotPot, hotspotBean.hotPotShowType, hotPotGroup);

                        } else if (hotPot.hasMVideoImageHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasVideoImageHotPot())) {
                            loadVideoHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, hotPotGroup, false, false);

                        } else if (hotPot.hasMAudioHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasAudioHotPot())) {
                            // The voice animation hangs off the name actor, so an audio hotspot
                            // with no visible name gets no animation and no entry in audioImages.
                            if (null != nameActor) {
                                List<String> frameLists = new ArrayList<String>();
                                // The index is appended right after "_000" with no padding. So i =
                                // 3 gives "_0003.png" and i = 12 gives "_00012.png", for 25 frames
                                // in total.
                                for (int i = 0; i < 25; i++) {
                                    StringBuilder sb = new StringBuilder();
                                    frameLists.add(sb.append("audio/语音动效_000")
                                            .append(i).append(".png").toString());
                                }
                                XAnimation animation = new XFrameImageAnimation(frameLists,
                                        XUI.Location.ASSETS, 40, -1);
                                imageActor = ActorUtils.addVoiceImage(nameActor, "audio/语音动效_0000.png",is2D());
                                float nameY2 = (hotspotBean.hotPotHeight + hotspotBean.actorNameHeight) / 2 + CreatorAllBaseScene.this.actorFactor * 0.1f;
                                headGroup.addChild(nameActor, new XActorGroup.LayoutParam(0f, nameY2, 0f, 0));
                                audioImages.put(hotPot.getMHotPotID(),
                                        (XImage) imageActor);
                                audioFrameAnimations.put(hotPot.getMHotPotID(),
                                        (XFrameImageAnimation) animation);
                                final XActor finalImageActor = imageActor;
                                animation
                                        .setAnimationListener(new IXActorAnimationListener() {

                                            @Override
                                            public void onAnimationStart(XAnimation arg0) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(
                                                    XAnimation arg0, int arg1) {
                                            }

                                            @Override
                                            public void onAnimationProcess(
                                                    XAnimation arg0, float arg1) {
                                            }

                                            // Both ending and cancelling put the icon back on the
                                            // first frame, so it never stays stuck mid-animation.
                                            @Override
                                            public void onAnimationEnd(
                                                    XAnimation arg0) {
                                                if (finalImageActor != null) {
                                                    ((XImage) finalImageActor)
                                                            .setImageName("audio/语音动效_0000.png");
                                                }
                                            }

                                            @Override
                                            public void onAnimationCancel(
                                                    XAnimation arg0) {
                                                if (finalImageActor != null) {
                                                    ((XImage) finalImageActor)
                                                            .setImageName("audio/语音动效_0000.png");
                                                }
                                            }
                                        });
                            }
                            loadAudioHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, hotPotGroup);

                        } else if (hotPot.hasHyperlinkHotspot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasHyperlinkHotspot())) {
                            loadLinkHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, hotPotGroup, false);

                        } else if (hotPot.hasMModelHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasModelHotPot())) {
                            if (ProductType.isPhone()) {
                                loadModelHotPot(hotPot, hotspotBean, hotPotGroup, headGroup);
                            } else {
                                loadHotPotsModel(hotPot, hotspotBean, hotPotDataManager, hotspotBean.hotspotInfo, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, hotPotGroup);
                            }

                        } else if (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasRingHotspot()) {
                            loadRingHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, false, npvHotPotData, hotPotGroup);

                        } else if (hotPot.hasLiveHotspot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasLiveHotspot())) {
                            loadVideoHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, hotPotGroup, false, true);
                        } else if (hotPot.hasAppHotspot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasAppHotspot())) {
                            loadAppHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, false, npvHotPotData, hotPotGroup, false);
                        }
                        // Trigger data is set up after the type-specific loader has filled the
                        // group.
                        initTriggerData(hotPot, hotspotBean, headGroup, true);
                        boolean isCanDrag = false;
                        if (hotspotBean.hotspotInfo != null) {
                            isCanDrag = hotspotBean.hotspotInfo.getIsAllowDrag();
                        }
                        LogUtil.d("CreatorAllBaseScene", new StringBuilder().append("dragInfo name = ").append(hotspotBean.name)
                                .append(" canDrag = ").append(isCanDrag)
                                .append(" videoFollowHot = ").append(npvHotPotData.getVideoPositions() != null).toString());
                        //未跟随视频 且 拖动属性 为true时
                        if (npvHotPotData.getVideoPositions() == null && isCanDrag) {
                            float posX = 0f;
                            float posY = 0f;
                            // Only render mode 0 starts the drag from the group's current layout
                            // position. Other modes start from 0,0.
                            if (CreatorAllBaseScene.this.renderMode == 0) {
                                posX = hotPotGroup.getLayoutParam().getX();
                                posY = hotPotGroup.getLayoutParam().getY();
                            }

                            boolean isAllowDragOut = false;
                            if (hotPot.hasMModelHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasModelHotPot())) {
                                final boolean isDynamic = isGlobalHotspot(hotPotGroup);
                                final int displayAlign = DataUtils.getHotspotInfo(hotPot).getDisplayAlign();
                                // Dragging out is allowed only for model hotspots that are not
                                // global and whose display align is not 2.
                                isAllowDragOut = !isDynamic && (displayAlign != 2);
                            }
                            handleHotpotDrag(hotPotGroup, posX, posY, hotPot.getMHotPotID(), hotPot.getMAttribute().getMHotPotTypeValue(), isAllowDragOut, 2);
                            //设置NewNormalActorListener类中的 canDrag 并 设置拖动类型
                            if (headGroup.getEventListener() instanceof NewNormalActorListener) {
                                ((NewNormalActorListener) headGroup.getEventListener()).setCanDrag(isCanDrag);
                                ((NewNormalActorListener) headGroup.getEventListener()).setDragType(2);
                            }
                        }
                        // Animation data is applied only from version 6.0.0 on. Without
                        // hotspotInfo the rotation stays at 0,0,0.
                        if (Utils.compareVersion(CreatorHelper.versionName, "6.0.0") >= 0) {
                            float[] floatArr = new float[3];
                            if (hotspotBean.hotspotInfo != null) {
                                floatArr = getRotationArray(hotspotBean.hotspotInfo.getEulerAngle());
                            }
                            initAnimationData(hotspotBean.id, hotspotBean.animationPathList, 0, hotPotGroup, hotspotBean.scale,
                                    hotspotBean.opacity, hotspotBean.isShow, floatArr[0], floatArr[1], floatArr[2]);
                        }
                    }
                });
            }
        }
    }

    /**
     * 加载图片actor
     *
     * @param group     父节点
     * @param name      actor名称
     * @param imageName 图片名称
     * @param enable    是否可用
     * @param width     宽度
     * @param height    高度
     * @param alpha     透明度
     * @return 图片actor
     */
    public XImage loadImage(XActorGroup group, String name, String imageName,
                               boolean enable, float width, float height, float alpha) {
        XImage image = ActorUtils.getImage(imageName, width, height);
        image.setAlpha(alpha);
        image.setName(name);
        //效果图层使用更高的布局深度
        if ("effectActor".equals(name)) {
            group.addChild(image, new XActorGroup.LayoutParam(0f, 0f, 0f, 8));
        } else {
            group.addChild(image, new XActorGroup.LayoutParam(0f, 0f, 0f));
        }
        image.setEnabled(enable);
        return image;
    }

    /**
     * Type 0 adds one image. Type 1 splits a side-by-side stereo image into its left and right
     * halves, each shown to one eye. Other types add nothing but still call setOverLay.
     */
    public void loadImageActorCommon(int type, int alignType, String imagePath, XActorGroup group, float width, float height, float alpha) {
        float z = 0;
        float imageX = 0, imageY = 0;
        // alignType 1 centers the image horizontally at the group origin. Otherwise it is centered
        // vertically: a group 100 high and an image 60 high give imageY 20.
        if (alignType == 1) {
            imageX = -width / 2f;
            imageY = 0f;
        } else {
            if (ProductType.isPhone()) {
                imageY = (group.getHeight() - height) / 2f;
            } else {
                imageY = (group.getHeight() - height) / 2f;
                // A close-margin tag pins the image to 0, and an image-text tag then lifts it by
                // half the button height. Both checks run, so a tag matching both gets both
                // adjustments.
                if (group.getTag() instanceof HotspotGroupHelper.CloseMarginSize) {
                    imageY = 0f;
                }
                if (group.getTag() instanceof HotspotGroupHelper.ImageTextTag) {
                    HotspotGroupHelper.ImageTextTag tempTag = (HotspotGroupHelper.ImageTextTag) group.getTag();
                    imageY -= tempTag.getButtonSize().getHeight() / 2f;
                }
            }
        }
        if (type == 0) {
            XImage image = new XImage(imagePath);
            image.setName("image2D");
            if (CreatorHelper.isEncrypted) {
                image.setLocation(XUI.Location.SDCARD);
            }
            image.setSize(width, height);
            image.setAlpha(alpha);
            setImagePreMultipleAlpha(image);
            image.setEventListener(new IXActorEventListener() {
                @Override
                public void onAnimation(XActor xActor, boolean b) {
                }

                @Override
                public boolean onGazeTrigger(XActor xActor) {
                    LogUtil.d("CreatorAllBaseScene", "loadImageActorCommon onGazeTrigger");
                    return false;
                }

                @Override
                public void onGazeEnter(XActor xActor) {
                    LogUtil.d("CreatorAllBaseScene", "loadImageActorCommon onGazeEnter");
                }

                @Override
                public void onGazeExit(XActor xActor) {
                    LogUtil.d("CreatorAllBaseScene", "loadImageActorCommon onGazeExit");
                }
            });
            if (ProductType.isPhone()) {
                group.addChild(image, new XActorGroup.LayoutParam(imageX, imageY, z));
            } else {
                group.addChild(image, new XActorGroup.LayoutParam(imageX, imageY, z));
            }
        } else if (type == 1) {

            XActorGroup imageContainer = new XActorGroup();
            imageContainer.setSize(width, height);
            imageContainer.setName("image3D");
            if (ProductType.isPhone()) {
                // On the phone the stereo container ignores the computed vertical offset.
                group.addChild(imageContainer, new XActorGroup.LayoutParam(imageX, 0, z));
            } else {
                group.addChild(imageContainer, new XActorGroup.LayoutParam(imageX, imageY, z));
            }
            // Texture coordinates as x, y, width, height: the left half is 0 to 0.5 and the right
            // half is 0.5 to 1, both at full height.
            XImage leftImage = new XImage(imagePath, 0, 0, 0.5f, 1.0f);
            leftImage.setName("imageLeft");
            setImagePreMultipleAlpha(leftImage);
            // Encrypted content is read from the SD card and otherwise from assets. This location
            // is also used for the right half.
            XUI.Location location = XUI.Location.ASSETS;
            if (CreatorHelper.isEncrypted) {
                location = XUI.Location.SDCARD;
            }
            leftImage.setAlpha(alpha);
            leftImage.setSize(width, height);
            leftImage.setEyeMask(XActor.EyeMask.LeftEye);
            imageContainer.addChild(leftImage);
            leftImage.setImageSubUV(imagePath, location, 0, 0, 0.5f, 1.0f);

            XImage rightImage = new XImage(imagePath, 0.5f, 0, 0.5f, 1.0f);
            rightImage.setName("imageRight");
            if (CreatorHelper.isEncrypted) {
                rightImage.setLocation(XUI.Location.SDCARD);
            }
            setImagePreMultipleAlpha(rightImage);
            rightImage.setAlpha(alpha);
            rightImage.setSize(width, height);
            rightImage.setEyeMask(XActor.EyeMask.RightEye);
            imageContainer.addChild(rightImage);
            rightImage.setImageSubUV(imagePath, location, 0.5f, 0, 0.5f, 1.0f);
        }
        // Called after the children are attached.
        setOverLay(group);
    }

    /**
     * Returns without adding anything when the hotspot or its image data is missing.
     */
    public void loadImageHotPot(HotPotData.HotPot hotPotData) {
        if (hotPotData == null) {
            return;
        }
        ImageData imageData = DataUtils.getImageData(hotPotData);
        if (imageData == null) {
            return;
        }
        //数据中的宽、高
        float actorWidth = imageData.getImageWidth();
        float actorHeight = imageData.getImageHeight();
        // Data sizes are scaled by actorFactor, so 200 at a factor of 1.5 becomes 300.
        actorWidth = actorWidth * actorFactor;
        actorHeight = actorHeight * actorFactor;
        //计算出位置信息（经纬）
        HotPotData.Vec2 mPosition = hotPotData.getMPosition();
        //根据图标位置调整父节点位置
        HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPotData);
        // The icon position takes precedence over the hotspot position when hotspot info exists.
        float[] position = getCenterPosition(hotspotInfo != null ? hotspotInfo.getIconPos() : mPosition, hotspotInfo, actorWidth, actorHeight);

        float centerX = position[0];
        float centerY = position[1];

        //创建最外层容器
        XActorGroup mainActor = getActorGroup(hotPotData, hotspotInfo, actorWidth, actorHeight, centerX, centerY, position[2], hotPotData.getScale(), hotPotData.getIsShow());
        // Registered before its children are built. The copy-on-write list lets readers iterate
        // while hotspots are added.
        hotPotActors.add(mainActor);

        XActorGroup headActor = new XActorGroup();
        headActor.setName("headGroup");
        headActor.setSize(0, 0);
        mainActor.addChild(headActor, new XActorGroup.LayoutParam(0, 0, 0, 2));

        HotspotBean hotspotBean = new HotspotBean();
        hotspotBean.hotspotInfo = DataUtils.getHotspotInfo(hotPotData);
        hotspotBean.hotPotShowType = 0;
        Log.e("classs", hotPotData.getMHotPotID() + " loadImageHotPot");
        // Trigger data is attached to the head group before the image content is built.
        initTriggerData(hotPotData, hotspotBean, headActor, false);

        handleImageHotspot(hotPotData, imageData, hotspotInfo, mainActor, centerX, centerY);
    }

    /**
     * Uses two passes. GIFs and items of type 3 go to handleGif first, with the first path as the
     * default image. The second pass skips them. The item list, textureNames and, when used, the
     * position list are indexed in step with pathList and must be at least as long. An empty
     * pathList adds no images but still sets up triggers and playback.
     */
    public void loadImageList(List<String> pathList, ImageListData imageListData, float width, float height,
                                 float offsetX, float offsetY, AutoPlayGroup group, String prefix,
                                 List<String> textureNames, int imageListArrowType, int hotPotClickType,
                                 int type, XActorGroup actorGroup, NpvHotPotData npvData,
                                 HotPotData.HotPot hotPot, boolean isPreview, boolean isCanPlay, int imageListType) {
        if (pathList.size() > 0) {
            //设置第一张为默认图片
            String defaultImage = pathList.get(0);
            int index = 0;
            for (String gifPath : pathList) {
                LogUtil.d("CreatorAllBaseScene", "gifPath = " + gifPath);
                ImageListData.ImageListItemData itemData = imageListData.getItemDataList().get(index);
                if (FileUtils.isGIF(gifPath) || itemData.getType() == 3) {
                    handleGif(imageListData, index, gifPath, width, height, offsetX, offsetY, group, defaultImage, prefix);
                }
                index++;
            }
            int imageListSize = pathList.size();
            int i;
            loadImage:
            for (i = 0; i < imageListSize; i++) {
                String path = pathList.get(i);
                LogUtil.d("CreatorAllBaseScene", "imagePath = " + path);
                ImageListData.ImageListItemData itemData = imageListData.getItemDataList().get(i);
                if (FileUtils.isGIF(pathList.get(i)) || itemData.getType() == 3) {
                    continue loadImage;
                }
                String textureName = textureNames.get(i);
                String filePath = pathList.get(i);
                // When the width or height read from the KTX file is 0, no actor is added for that
                // image, which also avoids dividing by zero.
                if (filePath.endsWith("ktx")) {
                    if (CreatorHelper.isNpxEncrypted) {
                        // Copy of the loop index for capture by the listener.
                        int finalI = i;
                        BaseData.FilePositionInfo filePositionInfo = imageListData.getPositionInfoList().get(finalI);
                        // Completes asynchronously, so actors may be added to the group after this
                        // method returns and in any order.
                        ImageLoaderUtils.loadImage(this, filePositionInfo, filePath, new KtxLoadListener() {
                            @Override
                            public void onLoadComplete(String path) {
                                int[] imageSize = FileUtils.getNtxFileSize(filePositionInfo);
                                int ntxWidth = imageSize[0];
                                int ntxHeight = imageSize[1];
                                if (ntxWidth != 0 && ntxHeight != 0) {
                                    imageRatioMap.put(filePath, ntxWidth * 1.0f / ntxHeight);
                                    // Passes pathList, because this ratio was stored under the
                                    // file path.
                                    XActor imageActor = loadImageListActor(imageListType, finalI, pathList, group, imageListData.getAlpha());
                                    // Actor map key is the prefix plus the MD5 of the file path,
                                    // the same on every branch.
                                    group.addToActorMap(prefix + Utils.getStringMD5(filePath), imageActor);
                                }
                            }
                        });
                    } else {
                        int[] imageSize = FileUtils.getNtxFileSize(filePath);
                        int ntxWidth = imageSize[0];
                        int ntxHeight = imageSize[1];
                        if (ntxWidth != 0 && ntxHeight != 0) {
                            imageRatioMap.put(filePath, ntxWidth * 1.0f / ntxHeight);
                            XActor imageActor = loadImageListActor(imageListType, i, pathList, group, imageListData.getAlpha());
                            group.addToActorMap(prefix + Utils.getStringMD5(filePath), imageActor);
                        }
                    }
                } else {
                    if (ProductType.isPhone()) {
                        boolean isHasFilePos = imageListData.isHasFilePos();
                        BaseData.FilePositionInfo filePositionInfo = null;
                        if (imageListData.isHasFilePos()) {
                            filePositionInfo = imageListData.getPositionInfoList().get(i);
                        }
                        int finalI = i;
                        ImageLoaderUtils.loadImage(this, isHasFilePos, filePositionInfo, filePath, new ImageLoadListener() {
                            @Override
                            public void onLoadComplete(Bitmap bitmap) {
                                // A missing or recycled bitmap leaves this index without an actor.
                                if (bitmap == null || bitmap.isRecycled()) {
                                    return;
                                }
                                imageRatioMap.put(textureName, bitmap.getWidth() * 1.0f / bitmap.getHeight());
                                // A texture that already exists under this name is reused, not
                                // created again.
                                if (PicturesUtil.isBitmapTextureCreated(textureName)) {
                                    // Passes textureNames, because this ratio was stored under the
                                    // texture name.
                                    XActor imageActor = loadImageListActor(imageListType, finalI, textureNames, group, imageListData.getAlpha());
                                    group.addToActorMap(prefix + Utils.getStringMD5(filePath), imageActor);
                                } else {
                                    PicturesUtil.createBitmapTexture(bitmap, textureName, (texName, success) -> {
                                        XActor imageActor = loadImageListActor(imageListType, finalI, textureNames, group, imageListData.getAlpha());
                                        group.addToActorMap(prefix + Utils.getStringMD5(filePath), imageActor);
                                    });
                                }
                            }
                        });
                    } else {
                        // Off the phone, loading is queued through TextureController instead of
                        // being done here.
                        ImageListLoader imageLoader = new ImageListLoader(this, group, imageRatioMap, textureNames, textureName, filePath, prefix, imageListType, i, imageListData.isHasFilePos(), imageListData.isHasFilePos() ? imageListData.getPositionInfoList().get(i) : null, isPreview, imageListData.getAlpha());
                        TextureController.getInstance().addLoader(imageLoader);
                    }
                }
            }
            // Arrows are added only for more than one image and a nonzero arrow type.
            if (pathList.size() > 1 && imageListArrowType != 0) {
                addArrow(group, height, textureNames, imageListType, imageListData.isHasFilePos(), imageListData.getPositionInfoList(), isCanPlay);
            }
        }
        // hotPot is dereferenced unconditionally and must not be null.
        boolean isSetGlobalTrigger = hotPot.getIsSetGlobalTrigger();
        HotPotData.HotspotTriggerEffect mHotspotTriggerEffect = hotPot.getMHotspotTriggerEffect();
        // The scene-wide trigger effect replaces the hotspot's own one when the global flag is
        // set.
        HotPotData.HotspotTriggerEffect temp = isSetGlobalTrigger ? hotspotTriggerEffect : mHotspotTriggerEffect;

        // Preview skips the related actor, the enable state and the click listener. Autoplay still
        // follows isCanPlay below.
        if (!isPreview) {
            if (npvData != null) {
                npvData.setRelatedActor(group);
            }
            if (!isCanPlay) {
                // Click type 1 plays automatically, and every other type leaves the group
                // disabled.
                if (hotPotClickType != 1) {
                    group.setEnabled(false);
                } else {
                    group.startAutoPlay();
                }
                if (actorGroup != null) {
                    // navigation is dereferenced here and must be set whenever actorGroup is
                    // non-null.
                    actorGroup.setEventListener(new ImageNormalActorListener(this, group, hotPotClickType, type, actorGroup,
                            navigation.getMClickLarger(), buildSoundPath(navigation.getMClickAudioPath()),
                            imageListData.getDisplayAlign(), temp, imageListData.isSetVideoPause(),
                            imageListData.getId(), imageListData.getTriggerType(), imageListData.getObjectId(),
                            NewNormalActorListener.MemberHelper.build(imageListData.isGlobal(), imageListData.getHotspotType(), imageListData.getHotspotName())));
                }
            }
        }

        if (isCanPlay) {
            group.startAutoPlay();
        }
    }

    /**
     * Fits the image into the group minus the close-button margin, keeping its ratio. With a
     * 400x300 area, ratio 2 gives 400x200 and ratio 0.5 gives 150x300. Ratio 1 first gives
     * 400x400, which is too tall, so it becomes 300x300. With no stored ratio the image fills the
     * whole area.
     */
    public XActor loadImageListActor(int imageListType, int i, List<String> imageList, XActorGroup group, float alpha) {
        HotspotGroupHelper.CloseMarginSize closeButtonSizeTag = HotspotGroupHelper.getCloseButtonSizeTag(group);
        float imgW = group.getWidth() - closeButtonSizeTag.getWidth();
        float imgH = group.getHeight() - closeButtonSizeTag.getHeight();

        String textureName = imageList.get(i);
        Float imageRatio = imageRatioMap.get(textureName);
        if (imageRatio != null) {
            // A ratio below 1 is sized from the height and one of 1 or more from the width. Each
            // is then clamped if the other side overflows.
            if (imageRatio < 1) {
                imgW = imgH * imageRatio;
                if (imgW > group.getWidth() - closeButtonSizeTag.getWidth()) {
                    imgW = group.getWidth() - closeButtonSizeTag.getWidth();
                    imgH = imgW / imageRatio;
                }
            } else {
                imgH = imgW / imageRatio;
                if (imgH > group.getHeight() - closeButtonSizeTag.getHeight()) {
                    imgH = group.getHeight() - closeButtonSizeTag.getHeight();
                    imgW = imgH * imageRatio;
                }
            }
        }
        if (imageListType == 0) {
            XImage image = new XImage(textureName);
            image.setName("image2D");
            if (CreatorHelper.isEncrypted) {
                image.setLocation(XUI.Location.SDCARD);
            }
            setImagePreMultipleAlpha(image);
            image.setSize(imgW, imgH);
            image.setAlpha(alpha);
            group.addChild(image, new XActorGroup.LayoutParam(0, 0, 0));
            // Only the first image starts enabled, and the others wait for the list to switch to
            // them.
            image.setEnabled(i == 0);
            setOverLay(group);
            return image;
        } else {
            XActorGroup imageContainer = new XActorGroup();
            imageContainer.setSize(imgW, imgH);
            group.addChild(imageContainer, new XActorGroup.LayoutParam(0, 0, 0));
            imageContainer.setEnabled(i == 0);

            XImage leftImage = new XImage(textureName, 0, 0, 0.5f, 1.0f);
            leftImage.setName("imageLeft");
            if (CreatorHelper.isEncrypted) {
                leftImage.setLocation(XUI.Location.SDCARD);
            }
            setImagePreMultipleAlpha(leftImage);
            leftImage.setAlpha(alpha);
            leftImage.setSize(imgW, imgH);
            leftImage.setEyeMask(XActor.EyeMask.LeftEye);
            imageContainer.addChild(leftImage);
            leftImage.setImageName(textureName, 0.0f, 0.0f, 0.5f, 1.0f);

            XImage rightImage = new XImage(textureName, 0.5f, 0, 0.5f, 1.0f);
            rightImage.setName("imageRight");
            if (CreatorHelper.isEncrypted) {
                rightImage.setLocation(XUI.Location.SDCARD);
            }
            setImagePreMultipleAlpha(rightImage);
            rightImage.setAlpha(alpha);
            rightImage.setSize(imgW, imgH);
            rightImage.setEyeMask(XActor.EyeMask.RightEye);
            imageContainer.addChild(rightImage);
            rightImage.setImageName(textureName, 0.5f, 0, 0.5f, 1.0f);
            setOverLay(group);
            return imageContainer;
        }
    }

    /**
     * Same flow as loadImageHotPot for image lists, and it likewise returns silently on missing
     * data.
     */
    public void loadImageListHotPot(HotPotData.HotPot hotPotData) {
        if (hotPotData == null) {
            return;
        }
        ImageListData imageListData = DataUtils.getImageListData(hotPotData);
        if (imageListData == null) {
            return;
        }

        //数据中的宽、高
        float actorWidth = imageListData.getImageWidth();
        float actorHeight = imageListData.getImageHeight();

        actorWidth = actorWidth * actorFactor;
        actorHeight = actorHeight * actorFactor;

        //计算出位置信息（经纬）
        HotPotData.Vec2 mPosition = hotPotData.getMPosition();
        //根据图标位置调整父节点位置
        HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPotData);
        // The icon position takes precedence over the hotspot position when hotspot info exists.
        float[] position = getCenterPosition(hotspotInfo != null ? hotspotInfo.getIconPos() : mPosition, hotspotInfo, actorWidth, actorHeight);
        float centerX = position[0];
        float centerY = position[1];

        //创建最外层容器
        XActorGroup mainActor = getActorGroup(hotPotData, hotspotInfo, actorWidth, actorHeight, centerX, centerY, position[2], hotPotData.getScale(), hotPotData.getIsShow());
        hotPotActors.add(mainActor);

        XActorGroup headActor = new XActorGroup();
        headActor.setName("headGroup");
        headActor.setSize(0, 0);
        mainActor.addChild(headActor, new XActorGroup.LayoutParam(0, 0, 0, 2));

        HotspotBean hotspotBean = new HotspotBean();
        hotspotBean.hotspotInfo = DataUtils.getHotspotInfo(hotPotData);
        hotspotBean.hotPotShowType = 0;
        initTriggerData(hotPotData, hotspotBean, headActor, false);

        Log.e("classs", hotPotData.getMHotPotID() + " loadImageListHotPot");
        handleImageListHotspot(hotPotData, imageListData, hotspotInfo, mainActor, centerX, centerY);
    }

    public void loadImageText(String path, HotPotData.HotPot hotPot, final ImageTextData info, final int imageType, final int mode,
                                 final XPanel group, final float width, final float height, float[] point, Bitmap bmp, final int clickEffect,
                                 final int clickType, final XActorGroup actorGroup, NpvHotPotData npvHotPotData, final float noNeedOffset, boolean
                                         setTriggerHot, boolean isGlobal, boolean isLocal) {

        String hashImagePath = Utils.getStringMD5(path);

        // Texture names combine the scene id, the hotspot id and the hash of the image path, so
        // the same hotspot id showing another image in another scene gets its own texture. The
        // image and its label use different prefixes so their two textures never share a name.
        final String imagePathName = "imageTextHot_" + sceneId + "_" + info.getId() + hashImagePath;
        final String textImagePathName = "imageTextHotLabel_" + sceneId + "_" + info.getId() + hashImagePath;

        final float alpha = info.getAlpha();

        boolean isWebP = FileUtils.isWebp(path);
        boolean isAnimatedWebP = false;
        // A WebP is treated as animated only when GIF info is found for the data's image path.
        // Otherwise it goes down the still-image branch.
        if (isWebP && CreatorHelper.getGifImageInfo(info.getImagePath()) != null) {
            isAnimatedWebP = true;
        }

        if (FileUtils.isGIF(path) || isAnimatedWebP) {
            if (Constants.TAG_ISLOCAL) {
                // With a file position the GIF is read from FileLoader's file, and the offset and
                // size set below select the entry inside it.
                String localPath = info.isHasFilePos() ? FileLoader.getInstance().getFileName() : path;
                XAnimGIFImage animImage = ActorUtils.getGIFImage(localPath, width, height);
                animImage.setIntervalTime(info.getIntervalTime());
                if (info.isHasFilePos()) {
                    // 表示需要设置gif vr库读取npx内gif的偏移量
                    animImage.setGifDataOffset(info.getPositionInfo().getOffset());
                    animImage.setGifDataSize(info.getPositionInfo().getLength());
                }
                if (isAnimatedWebP) {
                    animImage.setAnimatedWebp(true);
                }
                float posX0 = 0.0f;
                float posY0 = 0.0f;
                // Mode 1 centres the image horizontally on the group's origin. Other modes centre
                // it vertically, e.g. group height 2 and image height 1 give posY 0.5.
                if (mode == 1) {
                    posX0 -= width / 2.0f;
                    posY0 = 0.0f;
                } else {
                    posY0 = (group.getHeight() - height) / 2.0f;
                    posX0 = 0;
                }
                animImage.setAlpha(alpha);
                if (ProductType.isPhone()) {
                    group.addChild(animImage, new XActorGroup.LayoutParam(posX0, posY0, 0));
                } else {
                    group.addChild(animImage, new XActorGroup.LayoutParam(posX0, posY0, 0));
                }
                setOverLay(group);
            } else {
                // Non-local GIFs are fetched by GifLoadTask on the UI thread. If there is no
                // activity, nothing is added to the group.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new GifLoadTask(this, path, isWebP, width, height, info, mode, width, group, height, alpha));
                }
            }
        } else {
            // KTX files skip bitmap texture creation. Encrypted packages are loaded first, and the
            // resulting path is then used for the actor.
            if (path.endsWith("ktx")) {
                if (CreatorHelper.isNpxEncrypted) {
                    ImageLoaderUtils.loadImage(CreatorAllBaseScene.this, info.getPositionInfo(), info.getImagePath(),
                            new KtxLoadListener() {
                                @Override
                                public void onLoadComplete(String ktxPath) {
                                    loadImageActorCommon(imageType, mode, ktxPath, group, width, height, alpha);
                                }
                            });
                } else {
                    loadImageActorCommon(imageType, mode, path, group, width, height, alpha);
                }

            } else {
                // An existing texture with this name is reused instead of loading the file again.
                if (PicturesUtil.isBitmapTextureCreated(imagePathName)) {
                    loadImageActorCommon(imageType, mode, imagePathName, group, width, height, alpha);
                } else {
                    ImageLoaderUtils.loadImage(CreatorAllBaseScene.this, info.isHasFilePos(), info.getPositionInfo(),
                            path, new ImageLoadListener() {
                                @Override
                                public void onLoadComplete(Bitmap loadedImage) {
                                    if (loadedImage == null || loadedImage.isRecycled()) {
                                        return;
                                    }

                                    // Checked again after the async load, because another load of
                                    // the same texture name may have created it in the meantime.
                                    // Creating it twice is avoided.
                                    if (PicturesUtil.isBitmapTextureCreated(imagePathName)) {
                                        loadImageActorCommon(imageType, mode, imagePathName, group, width, height,
                                                alpha);
                                    } else {
                                        PicturesUtil
                                                .createBitmapTexture(loadedImage, imagePathName, new IXBitmapTextureCreateSuccessListener() {
                                                    @Override
                                                    public void onCreateSuccess(String imgName, boolean isSuccess) {
                                                        loadImageActorCommon(imageType, mode, imagePathName, group,
                                                                width, height, alpha);
                                                    }
                                                });
                                    }

                                }
                            });
                }
            }
        }

        // The label bitmap is turned into a texture independently of the image branch above.
        // Either one may be added to the group first.
        if (bmp != null) {
            PicturesUtil
                    .createBitmapTexture(bmp, textImagePathName, new IXBitmapTextureCreateSuccessListener() {
                        @Override
                        public void onCreateSuccess(String imgName, boolean isSuccess) {
                            if (isSuccess) {
                                XImage textImage = new XImage(textImagePathName);
                                textImage.setAlpha(alpha);
                                // In this method point holds the label's width and height, not a
                                // position. The label is sized from it and placed relative to the
                                // image.
                                textImage.setSize(point[0], point[1]);
                                float posX = 0;
                                float posY = 0;
                                // In mode 0 the label sits vertically off the image. For example,
                                // with group height 2, image height 1 and label height 0.4, phone
                                // gives posY = 1 - 1 - 0.2 = -0.2 and other products give -(2 -
                                // 0.4) / 2 = -0.8. In the other mode the label starts at the
                                // image's right half-width and is centred on the image's height:
                                // (1 - 0.4) / 2 = 0.3.
                                if (mode == 0) {
                                    if (ProductType.isPhone()) {
                                        posY = group.getHeight() / 2 - height - point[1] / 2;
                                    } else {
                                        posY = -(group.getHeight() - point[1]) / 2;
                                    }
                                } else {
                                    posX = width / 2;
                                    posY += (height - point[1]) / 2;
                                }
                                group.addChild(textImage, new XActorGroup.LayoutParam(posX, posY, 0));
                                setOverLay(group);
                            }
                        }
                    });
        }

        // The scene-wide trigger effect replaces the hotspot's own effect when the hotspot asks
        // for the global one.
        boolean isSetGlobalTrigger = hotPot.getIsSetGlobalTrigger();
        HotPotData.HotspotTriggerEffect mHotspotTriggerEffect = hotPot.getMHotspotTriggerEffect();
        HotPotData.HotspotTriggerEffect finalTrigger =
                isSetGlobalTrigger ? hotspotTriggerEffect : mHotspotTriggerEffect;

        // Trigger-only calls stop here, after the visuals are queued but before the related actor,
        // enabled state and click listener are set.
        if (setTriggerHot) {
            return;
        }

        if (npvHotPotData != null) {
            npvHotPotData.setRelatedActor(group);
        }
        // Local hotspots get no click listener and keep their enabled state.
        if (!isLocal) {
            // 非 1 时热点默认不响应点击
            if (clickEffect != 1) {
                group.setEnabled(false);
            }
            if (actorGroup != null) {

                // navigation must be set before this call, since its click scale and audio path
                // are read here.
                actorGroup.setEventListener(new NormalActorListener(CreatorAllBaseScene.this, group, clickEffect,
                        clickType, actorGroup, info.getDisplayAlign(), navigation.getMClickLarger(),
                        buildSoundPath(navigation.getMClickAudioPath()), finalTrigger, info.isSetVideoPause(),
                        info.getId(), info.getTriggerType(), info.getObjectId(), NewNormalActorListener.MemberHelper.build(info.isGlobal(), info.getHotspotType(), info.getHotspotName())));

            }
        }
    }


    public void loadLabel(LabelData info, XImageText label, XActorGroup group, int clickEffect, int clickType,
                             NpvHotPotData npvHotPotData, HotPotData.HotPot hotPot, XActorGroup actorGroup) {

        // 非 1 时热点默认不响应点击
        if (clickEffect != 1) {
            label.setEnabled(false);
        }

        if (npvHotPotData != null) {
            npvHotPotData.setRelatedActor(label);
        }

        boolean isSetGlobalTrigger = hotPot.getIsSetGlobalTrigger();
        HotPotData.HotspotTriggerEffect mHotspotTriggerEffect = hotPot.getMHotspotTriggerEffect();
        HotPotData.HotspotTriggerEffect finalTrigger =
                isSetGlobalTrigger ? hotspotTriggerEffect : mHotspotTriggerEffect;

        //为热点添加事件监听类
        if (actorGroup != null) {
            actorGroup.setEventListener(new NormalActorListener(CreatorAllBaseScene.this, label, clickEffect,
                    clickType, actorGroup, info.getDisplayAlign(), navigation.getMClickLarger(),
                    buildSoundPath(navigation.getMClickAudioPath()), finalTrigger, info.isSetVideoPause(),
                    info.getId(), info.getTriggerType(), info.getObjectId(), NewNormalActorListener.MemberHelper.build(info.isGlobal(), info.getHotspotType(), info.getHotspotName())));
        }
    }

    /**
     * 加载标签热点
     * @param hotPot
     */
    public void loadLabelHotPot(HotPotData.HotPot hotPot) {
        if (hotPot == null) {
            return;
        }

        LabelData info = DataUtils.getLabelData(hotPot);
        if (info == null) {
            return;
        }
        // Background size is scaled down by 50, e.g. a width of 100 gives 2 units before
        // actorFactor is applied.
        float widthFactor = info.getBgWidth() / 50.0f;
        float heightFactor = info.getBgHeight() / 50.0f;


        float width = widthFactor * actorFactor;
        float height = heightFactor * actorFactor;
        HotPotData.Vec2 position = hotPot.getMPosition();
        HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPot);
        // When hotspot info exists, its icon position overrides the hotspot's own position.
        if (hotspotInfo != null) {
            position = hotspotInfo.getIconPos();
        }
        float[] point = getCenterPosition(position, hotspotInfo, width, height);

        float x = point[0];
        float y = point[1];
        float z = point[2];

        XActorGroup actorGroup = getActorGroup(hotPot, hotspotInfo, width, height, x, y, z, hotPot.getScale(), hotPot.getIsShow());
        // The list is copy-on-write, so code iterating hotPotActors is not disturbed while
        // hotspots are added.
        hotPotActors.add(actorGroup);
        // 创建标签的父容器
        XActorGroup headGroup = new XActorGroup();
        headGroup.setName("headGroup");
        headGroup.setSize(0, 0);
        actorGroup.addChild(headGroup, new XActorGroup.LayoutParam(0, 0, 0, 2));

        HotspotBean hotpotBean = new HotspotBean();
        hotpotBean.hotspotInfo = DataUtils.getHotspotInfo(hotPot);
        hotpotBean.hotPotShowType = 0;
        Log.e("classs",hotPot.getMHotPotID() + " loadLabelHotPot" );
        initTriggerData(hotPot, hotpotBean, headGroup, false);

        handleLabelHotspot(hotPot, info,hotspotInfo, actorGroup, x, y);
    }

    public void loadRingData(final List<String> imageNames, final RingData ringData, final XImage image) {
        // The count restarts at zero because textures that already exist are counted straight away
        // in the else branch below.
        ringData.setDoneCount(0);
        for (int i = 0; i < imageNames.size(); i++) {
            LogUtil.d("CreatorAllBaseScene", "imagePath = " + imageNames.get(i));
            final String path = imageNames.get(i);

            if (!PicturesUtil.isBitmapTextureCreated(path)) {
                BaseData.FilePositionInfo positionInfo = null;
                if (ringData.getPositionInfoList() != null && ringData.getPositionInfoList().size() > 0) {
                    // When a position list is present it is indexed in step with imageNames, so it
                    // must be at least as long.
                    positionInfo = ringData.getPositionInfoList().get(i);
                }

                final int finalI = i;
                if (CreatorHelper.isNpxEncrypted) {
                    ImageLoaderUtils.loadImage(CreatorAllBaseScene.this, positionInfo, path, new KtxLoadListener() {
                        @Override
                        public void onLoadComplete(String ktxPath) {
                            if (ringData != null) {
                                ringData.addDoneCount(1);
                                // The ring counts as loaded when every image has reported. The
                                // jump is only made on phone when no image was passed in.
                                if (ringData.getDoneCount() == imageNames.size()) {
                                    ringData.setLoadDone(true);
                                    if (image == null && ProductType.isPhone()) {
                                        jumpToRingHot(ringData, imageNames);
                                    }
                                }
                                // Only the first frame's texture is shown on the image. The other
                                // frames are loaded so the count can complete.
                                if (finalI == 0) {
                                    if (image != null) {
                                        image.setImageName(ktxPath);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    LogUtil.d("CreatorAllBaseScene", "loadRingHotHot loadedImage start " + " path = " + path);
                    ImageLoaderUtils.loadImage(CreatorAllBaseScene.this, ringData.isHasFilePos(), positionInfo,
                            path, new ImageLoadListener() {
                                @Override
                                public void onLoadComplete(final Bitmap loadedImage) {
                                    LogUtil.d("CreatorAllBaseScene", "loadRingHotHot loadedImage = " + loadedImage + " path = " + path);
                                    // A failed or recycled bitmap returns without counting, so
                                    // getDoneCount never reaches the list size and setLoadDone is
                                    // never called for this ring.
                                    if (loadedImage == null || loadedImage.isRecycled()) {
                                        return;
                                    }
                                    PicturesUtil.createBitmapTexture(loadedImage, path, true, (imgName, isSuccess) -> {
                                        if (isSuccess && ringData != null) {
                                            LogUtil.d("CreatorAllBaseScene", "RingHot isNpx no encrypt load success path = " + path + " done count = "+ ringData.getDoneCount() + " size = " + imageNames.size());
                                            ringData.addDoneCount(1);
                                            if (ringData.getDoneCount() == imageNames.size()) {
                                                ringData.setLoadDone(true);
                                                if (image == null && ProductType.isPhone()) {
                                                    jumpToRingHot(ringData, imageNames);
                                                }
                                            }

                                            if (finalI == 0 && image != null) {
                                                image.setImageName(path);
                                            }

                                        }
                                    });
                                }
                            }, true);
                }
            } else {
                ringData.addDoneCount(1);
            }
        }
        // When every texture was already created, no callback runs, so this is the only place the
        // ring jump happens. An empty list also jumps here, since 0 == 0.
        if (image == null && ringData.getDoneCount() == imageNames.size() && ProductType.isPhone()) {
            jumpToRingHot(ringData, imageNames);
        }
    }


    /**
     * 初始化场景切换效果
     */
    public void loadSceneSwitchEffect() {
        // hotPotDataManager must be set before this is called.
        SceneSwitchEffectController.setSceneTransAnim(this, hotPotDataManager.getSceneSwitchEffect());
    }

    /**
     * 加载字幕
     */
    public void loadSubtitle(HotPotData.Subtitle data) {
        // The old timer is cleared even when data is null, so a previous subtitle stops driving
        // the timer.
        clearTimer();
        if(null != data) {
            subtitleManager.loadSubtitle(data);
            startTimer(data.getFollowTypeValue());
        }
    }

    /**
     * Each trigger is queued as its own task on queue 2 and built later, not during this call. A
     * null or empty list queues nothing.
     */
    public void loadTriggerList(int listType) {
        List<HotPotData.Trigger> triggers = hotPotDataManager.getTriggerList(listType);
        if (triggers != null && triggers.size() > 0) {
            for (final HotPotData.Trigger trigger : triggers) {
                addToQueue(2, new Runnable() {
                    @Override
                    public void run() {
                        final TriggerData triggerData = DataUtils.getTriggerData(trigger);
                        if(triggerData == null){
                            // Triggers that cannot be converted are dropped without being added to
                            // triggerDataList.
                            return;
                        }
                        final int type = triggerData.getType();
                        StringUtil.logIntMessage("trigger type = " , type, "Test2");
                        triggerDataList.add(triggerData);
                        // Stored sizes are divided by 50 and then scaled by actorFactor. For
                        // example, a size of 100 with actorFactor 1.0 gives 2.0.
                        float width = triggerData.getSize().getMX() / 50.0f * actorFactor;
                        float height = triggerData.getSize().getMY() / 50.0f * actorFactor;
                        // 添加名字
                        float fontSize = triggerData.getFontSize();
                        // Font size is floored at 12 and then enlarged by 1.3, so 10 becomes 15.6
                        // and 20 becomes 26.
                        fontSize = fontSize < 12 ? 12 : fontSize;
                        fontSize = 1.3f * fontSize;
                        //触发盒和名字间隙
                        float middleHeight = fontSize / 14 * (actorFactor * 0.65f);
                        HotPotData.Vec2 position = triggerData.getPosition();
                        float currentX = position.getMX();
                        float currentY = position.getMY();
                        float radius = getRadius(triggerData);
                        // 设置转点
                        float temp = currentX + 90f;
                        // Longitude is shifted 90 degrees, plus another 180 when the view angle is
                        // reset. For example, x = 30 gives 120, or 300 after a reset.
                        Vec3 vec3 = Utils.getSpherePoint(isNeedResetViewAngle ? temp + 180f : temp, currentY, radius);
                        // 初始化Actor
                        XActorGroup actorGroup = new XActorGroup();
                        actorGroup.setSize(width, height);
                        float scale = triggerData.getScale();
                        // renderMode 2 places the trigger on a sphere around the viewer; any other
                        // mode lays it out flat inside photoGroup.
                        if (renderMode == 2) {
                            actorGroup.setCenterPosition(vec3.getX(), vec3.getY(), vec3.getZ());
                            actorGroup.towardOrigin_Sphere();
                            actorGroup.setScale(scale, scale, scale);
                            actorGroup.setEnableSelection(false);
                            // 判断是否显示箱子
                            if (triggerData.isShow()) {
                                // Hidden triggers are still fully built and wired up; they are
                                // just not attached to the scene.
                                addActor(actorGroup);
                            }
                            // 重置触发盒旋转角
                            if (triggerData.getEulerAngle() != null) {
                                HotPotData.Vec3 angle = triggerData.getEulerAngle();
                                XSpaceRect xSpaceRect = actorGroup.getSpaceRect();
                                XVec3 Z = new XVec3(xSpaceRect.getFrontX(),xSpaceRect.getFrontY(),xSpaceRect.getFrontZ());
                                XVec3 Y = new XVec3(xSpaceRect.getUpX(),xSpaceRect.getUpY(),xSpaceRect.getUpZ());
                                XVec3 X = new XVec3(xSpaceRect.getRightX(),xSpaceRect.getRightY(),xSpaceRect.getRightZ());

                                Z.crossProduct(X);
                                XVec3 X_YZ = Y.crossProduct(Z);

                                XVec3 center = new XVec3(vec3.getX(), vec3.getY(), vec3.getZ());
                                // Rotations about different axes do not commute, so this order is
                                // significant: Z angle first, then 360 - x about Y cross Z, then
                                // 360 - y about the up axis, all around the trigger centre.
                                actorGroup.setRotationBy(center, Z, angle.getMZ());
                                actorGroup.setRotationBy(center, X_YZ, 360 - angle.getMX());
                                actorGroup.setRotationBy(center, Y, 360 - angle.getMY());
                            }

                        } else {
                            Vec2 screenCoord;
                            if (ProductType.isVr()) {
                                screenCoord = Utils.getScreenCoord(triggerData.getPosition());
                            } else {
                                screenCoord = Utils.getScreenCoord(triggerData.getPosition(), Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                            }
                            float offCenterX = -(Constants.VIDEO_WIDTH - width) / 2f;
                            // The width terms cancel, so centerX is screenCoord.x - VIDEO_WIDTH /
                            // 2: a left-edge screen x moved to a centred origin. For example, with
                            // VIDEO_WIDTH 20 and screen x 10, centerX is 0 for any width.
                            float centerX = offCenterX + screenCoord.getX() - width / 2f;
                            // Likewise this reduces to VIDEO_HEIGHT / 2 - screenCoord.y, which
                            // flips a downward screen y to an upward centred y. For example, with
                            // VIDEO_HEIGHT 10 and screen y 2, centerY is 3.
                            float centerY = (height + middleHeight) / 2 + (((Constants.VIDEO_HEIGHT - height - middleHeight)) / 2 - screenCoord.getY());

                            // The scale centre is offset by photoGroup's centre because the layout
                            // position above is relative to photoGroup.
                            actorGroup.setScaleCenter((centerX + photoGroup.getCenterX()), (centerY + photoGroup.getCenterY()), photoGroup.getCenterZ());
                            actorGroup.setScale(scale, scale, 1f);

                            if (triggerData.isShow()) {
                                LogUtil.d("CreatorAllBaseScene", StringUtil.newBuilder("idTest trigger id = ").append(triggerData.getId()).toString());
                                ZData2D zData2D = getAddZ2D(triggerData.getId());
                                photoGroup.addChild(actorGroup, new XActorGroup.LayoutParam(centerX, centerY, zData2D.addZ2D, zData2D.layout2D));
                            }

                            // 重置触发盒旋转角
                            if (triggerData.getEulerAngle() != null) {
                                HotPotData.Vec3 angle = triggerData.getEulerAngle();
                                // Flat layout rotates only about Z. Phones use the scene's centre
                                // depth; other products use a fixed depth of -13.
                                actorGroup.setRotationCenter(centerX, centerY, ProductType.isPhone() ? getCenterZ() : -13.0f);

                                actorGroup.setRotation(0.0f, 0.0f, angle.getMZ());

                            }
                        }


                        XActorGroup headGroup = new XActorGroup();
                        headGroup.setName("headGroup");
                        // Only type 0 gives headGroup the box size plus the name gap; other types
                        // start at zero size.
                        if (type == 0) {
                            headGroup.setSize(width, height + middleHeight);
                        } else {
                            headGroup.setSize(0, 0);
                        }
                        headGroup.setAlpha(triggerData.getOpacity());
                        int headGroupLayoutType;
                        if(ProductType.isPhone() && is2D()) {// 在2D视频模式下的默认方位
                            headGroupLayoutType = 0;
                        } else {
                            headGroupLayoutType = 2;
                        }
                        actorGroup.addChild(headGroup, new XActorGroup.LayoutParam(0.0f, 0.0f, 0.0f, headGroupLayoutType));
                        // 添加动画
                        if (type != 5) {
                            if (renderMode == 2) {
                                GazeEventHelper.setTranslateAnimation(headGroup);
                            } else {
                                GazeEventHelper.setScaleAnimation(headGroup);
                            }

                        }
                        //预览热点2d的trigger不能进里面的跳转场景
                        if(CreatorAllBaseScene.this instanceof CreatorNpuPreviewScene && !isLiveScene) {
                            actorGroup.setEnabled(false);
                        }
                        triggerData.setActor(actorGroup);

                        if(ProductType.isSyncVr()){
                            headGroup.setEnableSelection(false);
                            // Keyed by trigger id; a later trigger with the same id replaces the
                            // earlier entry.
                            actorSparseArray.put(triggerData.getId(), headGroup);
                        }

                        // 根据type设置
                        HotPotData.HotspotTriggerEffect triggerEffect = null;
                        if (type == 0 || type == 1) {
                            // 静态模型
                            boolean isModel = FileUtils.isModel(triggerData.getIconPath());
                            boolean isGif = FileUtils.isGIF(triggerData.getIconPath());
                            boolean isWebp = FileUtils.isWebp(triggerData.getIconPath());
                            // A webp counts as animated only when gif image info can be read for
                            // it.
                            boolean isAnimWebp = isWebp && (CreatorHelper.getGifImageInfo(triggerData.getIconPath()) != null);
                            boolean posInfoValid = false;
                            HotPotData.FilePosInfo posInfo = null;
                            boolean isNeedGetFileInfo = CreatorHelper.isNeedGetFileInfo;
                            if(isNeedGetFileInfo) {
                                posInfo = hotPotDataManager.getFilePosInfo(triggerData.getIconPath());
                                if (posInfo != null) {
                                    posInfoValid = true;
                                }
                            }
                            if (isModel) {
                                String pathName = getImagePath(triggerData.getIconPath());
                                // With position info, the model is read from a region of
                                // FileLoader's file, at the given offset and size, instead of from
                                // its own path.
                                if(posInfoValid) {
                                    pathName = FileLoader.getInstance().getFileName();
                                }
                                XUI.Location location = Constants.TAG_ISLOCAL ? XUI.Location.SDCARD : XUI.Location.Net;
                                final XStaticModelActor staticModelActor = new XStaticModelActor(pathName, location);
                                if(posInfoValid) {
                                    initModelDataOffsetAndSize(triggerData.getIconPath(), staticModelActor);
                                    staticModelActor.setModelDataOffsetAndSize((int)posInfo.getPosition(), (int)posInfo.getSize());
                                }
                                staticModelActor.setAlpha(triggerData.getOpacity());
                                staticModelActor.setName(ProductType.isVr() ? "hotPotImage" : "staticModel");
                                staticModelActor.setModelSelectionDetector(XModelActor.MODEL_SELECTION_DETECTOR.MODEL);
                                headGroup.addChild(staticModelActor, new XActorGroup.LayoutParam(0, 0, 0));
                                // One-element array so the anonymous load listener and
                                // render-thread runnable can read and replace the scale. Negative
                                // scales become 1.0; zero is kept as is.
                                final float[] scaleSize={ triggerData.getModelScale()};
                                if(scaleSize[0] < 0){
                                    scaleSize[0] = 1.0f;
                                }
                                final float[] currentPosition = actorGroup.getCurrentPosition();
                                // In 2D the current position is used; otherwise the group centre
                                // is used.
                                final float currentXTemp =  is2D() ? currentPosition[0] : actorGroup.getCenterX();
                                final float currentYTemp =  is2D() ? currentPosition[1] : actorGroup.getCenterY();
                                final float currentZTemp = is2D() ? currentPosition[2] : actorGroup.getCenterZ();

                                final Vec3 realCenter = new Vec3(currentXTemp, currentYTemp, currentZTemp);
                                final float[] mvpMatrix = MatrixUtils.getModelMatrix(scaleSize[0], realCenter);
                                staticModelActor.setXActorTransformMatrix(mvpMatrix);
                                staticModelActor.setModelLoadListener(new IXModelLoadListener() {
                                    @Override
                                    public void onStartLoad(XModelActor xModelActor) {

                                    }

                                    @Override
                                    public void onLoadCompleted(final XModelActor xModelActor) {
                                        // This is the only place the model is re-enabled;
                                        // onLoadFailed is empty, so a failed load leaves it
                                        // disabled.
                                        xModelActor.setEnabled(true);
                                        final float[] aabBox = staticModelActor.getAABBox();
                                        // Only a 7-float box with a positive first entry is used;
                                        // entries 1-3 and 4-6 are taken as the two corners. Any
                                        // other result skips fitting, centring and model
                                        // registration.
                                        if(aabBox != null && aabBox.length == 7 && aabBox[0] > 0) {
                                            float rapidScale = 1.0f;

                                            final float bounds[] = {aabBox[1], aabBox[2], aabBox[3]};
                                            final float bounds2[] = {aabBox[4], aabBox[5], aabBox[6]};
                                            float [] tempMVPMatrix = mvpMatrix;
                                            if(is2D()) {
                                                float boxWidth = bounds[0] - bounds2[0];
                                                float boxHeight = bounds[1] - bounds2[1];
                                                // fit the model's bounding box into the trigger's width/height
                                                rapidScale = Math.min((width / boxWidth), (height / boxHeight));
                                                scaleSize[0] = rapidScale;
                                                tempMVPMatrix = MatrixUtils.getModelMatrix(scaleSize[0], realCenter);
                                                xModelActor.setXActorTransformMatrix(tempMVPMatrix);
                                            }
                                            // Box centre in model units; it is scaled and negated
                                            // below so the model's centre sits on the group
                                            // origin. For example, x corners 3 and 1 with scale
                                            // 0.5 give a layout x of -1.
                                            final float offsetX = (bounds[0] + bounds2[0]) / 2;
                                            final float offsetY = (bounds[1] + bounds2[1]) / 2;
                                            final float offsetZ = (bounds[2] + bounds2[2]) / 2;

                                            // The layout change is applied on the render thread.
                                            runOnRenderThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final float offsetXReal = offsetX * scaleSize[0];
                                                    final float offsetYReal = offsetY * scaleSize[0];
                                                    final float offsetZReal = offsetZ * scaleSize[0];
                                                    LogUtil.d("CreatorAllBaseScene", "staticModelActor" +  " offsetXReal = " + offsetXReal + " offsetYReal = " + offsetYReal + " offsetZReal = " + offsetZReal);
                                                    xModelActor.setLayoutParam(new XActorGroup.LayoutParam(-offsetXReal, -offsetYReal, -offsetZReal, 2));

                                                }
                                            });


                                            ModelData modelData = new ModelData();
                                            modelData.setModelActor(xModelActor);
                                            modelData.setModelScale(scaleSize[0]);
                                            modelData.setMvpMatrix(tempMVPMatrix);
                                            modelData.setRealCenter(realCenter);
                                            modelData.setShowCenter(false);
                                            modelData.setModelRotationType(HotPotData.ModelRotationType.ModelActualCenter);

                                            modelData.setAutoRotation(true);
                                            // Phones track only 3D models, in modelList. Other
                                            // products add them to the helper's list, and only
                                            // when a helper exists.
                                            if(ProductType.isPhone()) {
                                                if(!is2D()) {
                                                    modelList.add(modelData);
                                                }
                                            } else {
                                                if(getBaseSceneModel().getModelHotspotHelper() != null){
                                                    getBaseSceneModel().getModelHotspotHelper().getModelList().add(modelData);
                                                }
                                            }

                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(XModelActor xModelActor) {

                                    }
                                });
                                staticModelActor.setEventListener(new IXActorEventListener() {
                                    @Override
                                    public void onGazeEnter(XActor xActor) {

                                    }

                                    @Override
                                    public void onGazeExit(XActor xActor) {

                                    }

                                    @Override
                                    public boolean onGazeTrigger(XActor xActor) {
                                        return false;
                                    }

                                    @Override
                                    public void onAnimation(XActor xActor, boolean b) {

                                    }
                                });
                                staticModelActor.setEnabled(false);//先禁掉，保证在加载结束前面外层的group被选中

                            } else if (isGif || (isWebp && isAnimWebp)) {// 动画
                                loadHotPotGifActor(headGroup, "hotPotImage", triggerData.getIconPath(), true, 60, width, height, posInfoValid, posInfo, isWebp, triggerData.getOpacity());
                            } else {
                                loadHotPotImageActor(triggerData.getId(), headGroup, "hotPotImage", triggerData.getIconPath(), true, width, height, posInfoValid, posInfo, triggerData.getOpacity());
                            }
                        } else if (type == 2) {
                            // 展示时间
                            loadTimerTrigger(headGroup, triggerData);
                        } else if (type == 3) {
                            //  切换
                            loadSwitchTrigger(headGroup, triggerData);
                        } else if (type == 4) {
                            // 滑动条
                            loadSliderTrigger(headGroup, triggerData);
                        } else if (type == 5) {
                            // 刻度盘
                            loadDialTrigger(headGroup, triggerData);
                        }

                        // 添加名字
                        String name = triggerData.getName();
                        if (!(TextUtils.isEmpty(name))) {
                            if (triggerData.isShowName()) {
                                XActorGroup nameActor = ActorUtils.getNameActor(name, fontSize, actorFactor,is2D(), triggerData.getOpacity());
                                // Puts the name above the box: half of box plus gap, plus 0.1 *
                                // actorFactor.
                                float y = (height+middleHeight)/2+0.1f*actorFactor;
                                headGroup.addChild(nameActor, new XActorGroup.LayoutParam(0, y, 0, 0));
                            }
                        }

                        // 添加trigger effect
                        buildTriggerEffect(trigger, headGroup);
                        if(trigger.hasIconTrigger()){
                            HotPotData.IconTrigger iconTrigger = trigger.getIconTrigger();
                            if(iconTrigger.hasTriggerEffect()){
                                HotPotData.HotspotTriggerEffect triggerEffectTemp = iconTrigger.getTriggerEffect();
                                // Checks identity against the default instance, so only an
                                // explicitly set effect replaces null.
                                if (triggerEffectTemp != HotPotData.HotspotTriggerEffect.getDefaultInstance()){
                                    triggerEffect = triggerEffectTemp;
                                }
                            }
                        }
                        // 添加监听器 只是触发
                        if (type == 0 || type == 1) {
                            long larget = navigation.getMClickLarger();
                            String strPath = buildSoundPath(navigation.getMClickAudioPath());
                            headGroup.setEventListener(new NewNormalActorListener(CreatorAllBaseScene.this, headGroup, larget, strPath, triggerEffect, null) {
                                @Override
                                public boolean onGazeTrigger(XActor actor) {
                                    LogUtil.d("onKeyUpDrag", StringUtil.newBuilder("isAreaTrigger 111 = ").append(isAreaTrigger()).toString());
                                    // When an active area is set, a gaze trigger outside it is
                                    // ignored.
                                    if(triggerData.getActiveAreaTrigger() != null && !isAreaTrigger() ) {
                                        return false;
                                    }
                                    // If the base listener consumes the event, no hotspot message,
                                    // report or triggerActor call follows.
                                    if(super.onGazeTrigger(actor)) {
                                        onConsumeGazeTrigger();
                                        return true;
                                    }
                                    if(ProductType.isPhone()){
                                        CreatorAllBaseScene.this.sendMessage(MessageHelper.buildHotpotMessageObject(1, triggerData.getId()));
                                    }
                                    ReportManager.getInstance().triggerClick(triggerData.getId(), triggerData.getName());
                                    boolean rt = CreatorAllBaseScene.this.triggerActor(triggerData);
                                    if(rt) {
                                        onConsumeGazeTrigger();
                                    }
                                    return rt;
                                }
                            });
                        }
                        // 箭头触发区域
                        if (type == 1 && triggerData.getActiveAreaTrigger() != null) {
                            // Arrow hot areas apply only to type 1 with an active area.
                            loadTriggerHotArea(actorGroup, headGroup, triggerData);
                        }

                        // Animation data and target registration apply only from version 6.0.0.
                        // Rotation defaults to zeros when no Euler angle is set.
                        if (Utils.compareVersion(CreatorHelper.versionName, "6.0.0") >= 0) {
                            float[] rotationsArray = new float[3];
                            if (triggerData.getEulerAngle() != null) {
                                rotationsArray = getRotationArray(triggerData.getEulerAngle());
                            }
                            initAnimationData(trigger.getId(), triggerData.getAnimationPathList(), 2, actorGroup, triggerData.getScale(), trigger.getOpacity(), triggerData.isShow(), rotationsArray[0], rotationsArray[1], rotationsArray[2]);
                            TriggerData.TargetData targetData = new TriggerData.TargetData();
                            targetData.setId(triggerData.getId());
                            targetData.setDataType(1);
                            targetData.setTriggerType(type);
                            targetData.setHeadGroup(headGroup);
                            targetDataArray.put(triggerData.getId(), targetData);
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing for a null hotspot or when no video data can be derived. Preview mode reads the
     * live video data instead.
     */
    public void loadVideoHotPot(final HotPotData.HotPot hotPot, boolean isVideoPreview) {
        if (hotPot == null) {
            return;
        }
        final VideoData videoData;
        if(isVideoPreview) {
            videoData = DataUtils.getLiveVideoData(hotPot);
        } else {
            videoData = DataUtils.getVideoData(hotPot);
        }
        if(videoData == null){
            return;
        }
        float videoWidth = videoData.getVideoWidth() * actorFactor;
        float videoHeight = videoData.getVideoHeight() * actorFactor;
        HotPotData.Vec2 hotPotPosition = hotPot.getMPosition();
        HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPot);
        // The hotspot info icon position is preferred over the raw hotspot position.
        float[] position = getCenterPosition(hotspotInfo != null ? hotspotInfo.getIconPos() : hotPotPosition, hotspotInfo, videoWidth, videoHeight);
        float currentX = position[0];
        float currentY = position[1];
        float zData = position[2];
        // 初始化Actor
        XActorGroup actorGroup = getActorGroup(hotPot, hotspotInfo, videoWidth, videoHeight, currentX, currentY, zData, hotPot.getScale(), hotPot.getIsShow());
        hotPotActors.add(actorGroup);

        XActorGroup headGroup = new XActorGroup();
        headGroup.setName("headGroup");
        headGroup.setSize(0, 0);

        actorGroup.addChild(headGroup, new XActorGroup.LayoutParam(0.0f, 0.0f, 0.0f, 2));
        HotspotBean hotspotBean = new HotspotBean();
        hotspotBean.hotspotInfo = DataUtils.getHotspotInfo(hotPot);
        hotspotBean.hotPotShowType = 0;
        Log.e("classs", hotPot.getMHotPotID() + " loadVideoHotPot");
        initTriggerData(hotPot, hotspotBean, headGroup, false);

        handleVideoHotspot(hotPot, videoData, hotspotInfo, actorGroup, currentX, currentY);

    }
    @Override
    public void onConditionMatch(final int targetId) {
        Logger.d("ConditionManager", "targetId: "
                + targetId);
        final SceneData sceneData = getSceneData(targetId);
        // Unknown target ids are ignored.
        if (sceneData != null) {
            switchScene(sceneData);
        }
    }

    public void onConsumeGazeTrigger(){
        // Called after any consumed gaze trigger, so a drag in progress is dropped.
        removeDragActor();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(supportXRView) {
            setTouchMoveAllowThreshold(2.0f);
            setTouchMoveMinThreshold(2.0f);
            setLoadingAnimListener(this);
        }

        mAllBaseSceneModel = new AllBaseSceneModel(this);
        if (Constants.value_isCMCC) {
            panel_loadTip_img = new XImage("iv_l_loadTip.png", "iv_l_loadTip.png");
            panel_loadTip_img.setSize(0.3f, 0.3f);
            panel_loadTip_img.setName("panel_loadTip_img");
            panel_loadTip_img.setRenderOrder(200);
            panel_loadTip_img.setCenterPosition(0f, 0f, Constants.CENTER_Z + 8.0f);
            addActor(panel_loadTip_img);
            panel_loadTip_img.setRotationCenter(0f, 0f, Constants.CENTER_Z);

            //持续旋转
            XRotateByAction rotForeverAction = new XRotateByAction(1000f,0f,0f,-360000f);
            panel_loadTip_img.runAction(rotForeverAction);

            panel_loadTip_netSpeed_tip = new XLabel("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d...");
            panel_loadTip_netSpeed_tip.setSize(4.0f, 0.08f);
            panel_loadTip_netSpeed_tip.setName("panel_loadTip_netSpeed_tip");
            panel_loadTip_netSpeed_tip.setRenderOrder(200);
            panel_loadTip_netSpeed_tip.setAlignment(XLabel.XAlign.Center);
            panel_loadTip_netSpeed_tip.setArrangementMode(XLabel.XArrangementMode.SingleRowMove);
            panel_loadTip_netSpeed_tip.setCenterPosition(0f, -0.3f, Constants.CENTER_Z + 8.0f);
            addActor(panel_loadTip_netSpeed_tip);
        }

        setEnableOriginalRotationMatrix(true);
        // This is a static value, so it applies to every scene in the process, not only this one.
        Constant.DIALOG_MIN_Z = -3.0f;

        handler = getMainHandler();
        retrofitHelper = RetrofitHelper.getInstance();
        hotPotDataManager = HotPotDataManager.getInstance(getApplicationContext());
        nptManager = NptManager.getInstance(getApplicationContext());
        backgroundAudioPlayer = new BackgroundAudioPlayer(getActivity());
        audioPlayer = new AudioPlayer(getActivity());
        componentAudioPlayer = new AudioPlayer(getActivity());

        videoPlayer = new VideoPlayer(this);

        navigation = hotPotDataManager.getNavigation();
        radius = hotPotDataManager.getZValue();
        hotspotTriggerEffect = hotPotDataManager.getHotspotTriggerEffect();
        isNeedResetViewAngle = hotPotDataManager.isNeedResetViewAngle();

        sceneListPanel = new SceneListPanel(this, false);
        app = (CreatorGlobalApplication) getGlobalApplication();
        subtitleManager = new SubtitleManager(this);
        renderOrderOffset = 0;
        if (ProductType.isPhone()) {
            // These are static fields, so a nonzero offset would be added again on every onCreate
            // of any scene of this class.
            Constants.RENDER_ORDER_PHONE_HOT_POT += renderOrderOffset;
            Constants.RENDER_ORDER_PHONE_SCENE_NAME += renderOrderOffset;
            Constants.RENDER_ORDER_PHONE_SUBTITLE += renderOrderOffset;
            Constants.RENDER_ORDER_PHONE_GLOBAL += renderOrderOffset;
            Constants.RENDER_ORDER_PHONE_HOT_CENTER += renderOrderOffset;
            Constants.RENDER_ORDER_PHONE_SELECTOR_HOT_CENTER += renderOrderOffset;
        }
        animationManager = new AnimationManager(handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Constants.TAG_ISLOCAL) {
            if (handler != null) {
                handler.removeCallbacks(screenShotRunnable);
                screenShotRunnable = null;
            }
        }

        // Players are released after the superclass teardown, and animations are cancelled last.
        releaseComponentVideoPlayer();
        releaseSelectorAudioPlayer();
        clearTimer();
        hideLabel();
        animationManager.cancelAll();
    }


    @Override
    public boolean onDrawEye(NVREye eye) {
        if(mSceneEffectController != null){
            mSceneEffectController.onDrawEye(eye);
        }
        return super.onDrawEye(eye);
    }



    @Override
    public void onGetGlobalMessage(int what, Bundle bundle) {
        // One matrix is kept per id; a later message with the same id replaces the earlier array.
        if (what == CreatorHelper.MSG_MATRIX_UPDATE) {
            int id = bundle.getInt("id");
            matrixArray.put(id, bundle.getFloatArray("matrix"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return super.onKeyDown(keyCode);
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return super.onKeyUp(keyCode, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        ConditionManager.getInstance().unregisterConditionMatchListener(this);
        pauseComponentVideo();
        // Scene background audio is paused only when CreatorHelper.version is at least 581; below
        // that this step is skipped.
        if (CreatorHelper.version >= 581) {
            BackgroundAudioManager.getInstance().pause(sceneId);
        }
        setAndroidUITouchMode(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so condition matches reach this scene only
        // while it is in the foreground.
        ConditionManager.getInstance().registerConditionMatchListener(this);
        startComponentVideo();
        if (CreatorHelper.version >= 581) {
            BackgroundAudioManager.getInstance().start(sceneId);
        }
        setAndroidUITouchMode(false);
    }

    @Override
    public void onSuccess() {
        if (Constants.TAG_ISLOCAL) {
            Intent intent = new Intent("com.project.ScreenSuccess");
            sendBroadcast(intent);
        }
    }

    public void pauseComponentVideo() {
        Logger.d("CreatorAllBaseScene" ,"onPause pause component video");
        // Only players that are currently playing are paused, unlike pauseComponentVideoPlayer,
        // which calls pauseComponent(true) on every player.
        if (componentVideoPlayerMap != null && componentVideoPlayerMap.size() > 0) {
            for (VideoPlayer targetPlayer : componentVideoPlayerMap.values()) {
                if (targetPlayer.isPlaying()) {
                    targetPlayer.pause();
                }
            }
        }
    }

    public void pauseComponentVideoPlayer() {
        Logger.d("CreatorAllBaseScene" ,"pause component video");
        if (componentVideoPlayerMap != null && componentVideoPlayerMap.size() > 0) {
            for (VideoPlayer targetPlayer : componentVideoPlayerMap.values()) {
                targetPlayer.pauseComponent(true);
            }
        }
    }

    public void pauseTriggerActors() {
        if (triggerDataList != null && triggerDataList.size() > 0) {
            for (TriggerData triggerData : triggerDataList) {
                XActor triggerActor = triggerData.getActor();
                if (triggerActor != null) {
                    triggerActor.pauseSD();
                }
            }
        }
    }

    public void pauseActors() {
        if (hotPotActors != null && hotPotActors.size() > 0) {
            for (XActor actor : hotPotActors) {
                if (actor instanceof XActorGroup) {
                    XActorGroup group = (XActorGroup) actor;
                    XActor headGroup = group.getChild("headGroup");
                    // groups whose second child is a static model keep running
                    boolean isCohesion = true;
                    if (group.getChildCount() > 1) {
                        XActor video = actor.getChild(1);
                        if (video instanceof XStaticModelActor) {
                            isCohesion = false;
                        }
                    }
                    // The head group of a group is paused only when its second child is not a
                    // static model.
                    if (headGroup != null && isCohesion) {
                        headGroup.pauseSD();
                    }
                }
            }
        }
        pauseTriggerActors();
        // The flag is set even when there are no hotspot actors.
        mHeadGroupPaused = true;
    }

    public void playAudio(final int hotspotId, final String audioSource, int type, final boolean isPause, final XActorGroup group, boolean current, BaseData.FilePositionInfo filePositionInfo) {
        // Stops whatever this scene last started. The field type, not the parameter of the same
        // name, decides this; the parameter is only passed on to audioPlayer.play.
        if (this.type == 2) {
            stopVideo();
        } else if (this.type == 1) {
            stopAudio();
        }
        // Stored so onCompletion knows whether to restart the media this call pauses.
        isPauseMediaByHotspot = isPause;
        // Outside selector mode, component audio stops for every hotspot audio, whether or not
        // isPause is set.
        if (!isSelectorAudioOrVideo) {
            if (componentAudioPlayer.isPlaying()) {
                componentAudioPlayer.pause();
            }
        }

        if (isPause) {
            if (isSelectorAudioOrVideo) {
                if (componentAudioPlayer.isPlaying()) {
                    componentAudioPlayer.pause();
                }
            }

            if (hasBackgroundAudio(sceneId)) {
                backgroundAudioPlayer.pause();
            }

            // App-wide and per-scene background audio are exclusive here: the per-scene manager is
            // paused only when the app-wide track is absent or not needed.
            if (hasAllBackgroundAudio() && isNeedToPlayAllBackgroundAudio()) {
                if (app != null) {
                    app.pause();
                }
            } else if (hasAllBackgroundAudio(sceneId)){
                BackgroundAudioManager.getInstance().pause(sceneId);
            }

            pauseComponentVideoPlayer();
            stopSelectorComponentVideo();
        }

        if (!isSelectorAudioOrVideo && !isPause) {
            // A non-pausing hotspot audio brings scene audio back if the selector had paused it.
            if (mSelectorAudioUsing && isPauseMediaBySelector) {
                resumeSceneAudio();
            }
        }

        if (audioImages != null && audioImages.containsKey(hotspotId)) {
            startAudioAnimation(audioImages.get(hotspotId), hotspotId);
        }

        // Audio state is keyed by hotspot id plus source, so hotspot 5 playing "a.mp3" becomes
        // "5_a.mp3". The key is removed from both maps on completion.
        final String audioSourceName = hotspotId + "_" + audioSource;
        curPlayAudioId = hotspotId;
        curPlayAudioHotGroup = group;
        if (group != null && group.getChild("headGroup") != null) {
            XActorGroup headGroup = (XActorGroup) group.getChild("headGroup");
            if (headGroup != null && headGroup.getEventListener() instanceof NewNormalActorListener) {
                ((NewNormalActorListener) headGroup.getEventListener()).setOpen(true);
            }
        }
        // The listener is replaced on every call, so only the latest playAudio's completion logic
        // runs, and it uses the group and isPause captured from that call.
        audioPlayer.setPlayerEventListener(new AudioPlayer.OnPlayerEventListener() {
            @Override
            public void onPrepared() {

            }

            @Override
            public void onCompletion() {
                // Video is resumed only in a CreatorNpuPreviewScene, and not while the selector
                // holds media paused.
                if (isPauseVideo && (!mSelectorAudioUsing || !isPauseMediaBySelector)) {
                    if (CreatorAllBaseScene.this instanceof CreatorNpuPreviewScene) {
                        ((CreatorNpuPreviewScene) CreatorAllBaseScene.this).getVideoSceneModel().start();
                        isPauseVideo = false;
                    }
                }
                if (isPauseMediaByHotspot) {
                    if (mHasSelectorAudio) {
                        if (mSelectorAudioUsing) {
                            componentAudioPlayer.start();
                        }
                    }
                }
                if (isPauseMediaByHotspot) {
                    //如果场景选择器在使用，不自动播放
                    if (!mSelectorAudioUsing || !isPauseMediaBySelector) {
                        if(hasBackgroundAudio(sceneId)){
                            backgroundAudioPlayer.start();
                        }

                        if (hasAllBackgroundAudio() && isNeedToPlayAllBackgroundAudio()) {
                            if (app != null) {
                                app.start();
                            }
                        } else if (hasAllBackgroundAudio(sceneId)){
                            BackgroundAudioManager.getInstance().start(sceneId);
                        }

                        replayComponentVideoPlayer();
                    }
                }
                // This reads curPlayAudioId at completion time, not the hotspotId passed to this
                // call.
                if (audioImages != null && audioImages.containsKey(curPlayAudioId)) {
                    XImage icon = audioImages.get(curPlayAudioId);
                    if (icon != null) {
                        cancelAudioAnimation(icon, curPlayAudioId);
                    }
                }
                if (group != null && group.getChild("headGroup") != null) {
                    XActorGroup headGroup = (XActorGroup) group.getChild("headGroup");
                    if (headGroup != null && headGroup.getEventListener() instanceof NewNormalActorListener) {
                        ((NewNormalActorListener) headGroup.getEventListener()).setOpen(false);
                    }
                }
                if (isGlobalHotspot(group) && getNavigationView() != null) {
                    getNavigationView().setGlobalAudioComplete(true);
                }
                CreatorAllBaseScene.this.type = 0;
                curPlayAudioId = -1;
                if (currentAudioSource != null) {
                    audioStateMap.remove(currentAudioSource);
                    audioAnimationMap.remove(currentAudioSource);
                    currentAudioSource = null;
                }
                // Selector mode is cleared only for audio that did not pause other media.
                if (isSelectorAudioOrVideo && !isPause) {
                    isSelectorAudioOrVideo = false;
                }
                isVideoPaused = false;
            }

            @Override
            public void onError() {

            }
        });
        // State is recorded after play is called; onCompletion clears currentAudioSource and both
        // map entries.
        audioPlayer.play(audioSource, type, current, filePositionInfo);
        currentAudioSource = audioSourceName;
        audioStateMap.put(audioSourceName, true);
        this.type = 1;
    }

    public void playLiveVideo(String m3u8Url, final VideoData liveData, boolean isLive, final float videoWidth, final float videoHeight, final XActorGroup videoGroup) {
        String liveUrl = m3u8Url;
        LogUtil.d("CreatorAllBaseScene", "playLiveVideo m3u8Url = " + m3u8Url);
        // An empty URL falls back to the data's own live address, so liveData must not be null.
        if (TextUtils.isEmpty(m3u8Url)) {
            liveUrl = liveData.getLiveAddress();
        }
        LogUtil.d("CreatorAllBaseScene", "playLiveVideo getLiveAddress = " + liveUrl);
        if (!TextUtils.isEmpty(liveUrl)) {
            // Live resources return early with needStop left true. Every other URL is shown in a
            // surface area on the render thread, which clears needStop and hasClicked there.
            if (FileUtils.isLiveResource(liveUrl)) {
                // prefer the player bound to the group's parent component
                VideoPlayer targetPlayer = null;
                if (videoGroup.getParent() != null) {
                    targetPlayer = componentVideoPlayerMap.get(videoGroup.getParent());
                }
                if (targetPlayer == null) {
                    targetPlayer = videoPlayer;
                }
                targetPlayer.play(liveUrl, false, false, null, videoWidth, videoHeight, false, 0, videoGroup, false, 0L, 0L, CloseActorListener.MemberHelper.build(liveData.isGlobal(), liveData.getHotspotType(), liveData.getHotspotName()), liveData.getAlpha());
                needStop = true;
                return;
            }
            final String finalM3u8Url = liveUrl;
            runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    GLWebView[] glWebViews = {null};
                    XVec3 pos = new XVec3(0.0f, 0.0f, 1.0f);
                    XSpaceRect rect = new XSpaceRect();
                    rect.setFront(0.0f, 0.0f, 1.0f);
                    rect.setUp(0.0f, 1.0f, 0.0f);
                    // Width over height sets the surface aspect at a fixed 1920 pixel width, so a
                    // 4 by 2 video gets a height of 1920 / 2 = 960.
                    int height = (int) (1920 / (videoWidth / videoHeight));
                    XSurfaceArea surfaceArea = getLiveSurfaceArea(liveData.getId(), pos, videoWidth, videoHeight, rect, 1920, height, glWebViews, finalM3u8Url, videoGroup);
                    // On a phone in 2D the surface gets no z offset and order 0; otherwise it sits
                    // 0.01 forward with order 2.
                    videoGroup.addChild(surfaceArea, new XActorGroup.LayoutParam(0.0f, 0.0f, (ProductType.isPhone() && is2D() ? 0.0f : 0.01f), (ProductType.isPhone() && is2D() ? 0 : 2)));
                    setOverLay(videoGroup);
                    hasClicked = false;
                    needStop = false;
                }
            });
        } else {
            needStop = false;
            hasClicked = false;
        }
    }

    public void releaseComponentVideoPlayer() {
        if (componentVideoPlayerMap != null && componentVideoPlayerMap.size() > 0) {
            for (VideoPlayer targetPlayer : componentVideoPlayerMap.values()) {
                targetPlayer.release();
            }
            // Cleared after release so released players are not looked up again by actor.
            componentVideoPlayerMap.clear();
        }
    }

    public void releaseSelectorAudioPlayer() {
        if (selectorAudioDataList != null && selectorAudioDataList.size() > 0) {
            for (SelectorAudioData selectorAudioData : selectorAudioDataList) {
                AudioPlayer player = selectorAudioData.getAudioPlayer();
                if (player != null) {
                    player.release();
                }
            }
            // Cleared after release so released players are not reached through the list again.
            selectorAudioDataList.clear();
        }
    }

    public void removeComponent(XActorGroup rootView) {
        if (rootView != null) {
            XActor actor = rootView.getChild("selector");
            if (actor != null) {
                rootView.removeChild(actor);
                selectorStateArray.clear();
                if (isSelectorAudioOrVideo) {
                    if (type == 1) {
                        stopAudio();
                    } else if (type == 2) {
                        stopVideo();
                    }
                }
                // The component audio player is released every time the selector is removed,
                // whatever type of media it played.
                mHasSelectorAudio = false;
                mSelectorAudioUsing = false;
                componentAudioPlayer.release();
                // Background media resumes only if the selector was not itself playing media and
                // no hotspot paused it. In those cases the other owner resumes playback when it
                // stops.
                if (!isSelectorAudioOrVideo && !isPauseMediaByHotspot) {
                    if (isPauseVideo) {
                        if (this instanceof CreatorNpuPreviewScene) {
                            ((CreatorNpuPreviewScene) this).getVideoSceneModel().start();
                            isPauseVideo = false;
                        }
                    }
                    if (hasBackgroundAudio(sceneId)) {
                        backgroundAudioPlayer.start();
                    }
                    // All-scene background audio through app takes precedence over the per-scene
                    // track. The two are never both started here.
                    if (hasAllBackgroundAudio() && isNeedToPlayAllBackgroundAudio()) {
                        if (app != null) {
                            app.start();
                        }
                    } else if (hasAllBackgroundAudio(sceneId)) {
                        BackgroundAudioManager.getInstance().start(sceneId);
                    }
                    replayComponentVideoPlayer();
                }
            }
        }
    }

    public void removeDragActor(){
        if (getBaseSceneModel() != null) {
            getBaseSceneModel().removeCurrentActor();
        }
    }

    /**
     * Only players paused by a hotspot restart. Players paused by a click stay paused.
     */
    public void replayComponentVideoPlayer() {
        Logger.d("CreatorAllBaseScene", "replay component video");
        if (componentVideoPlayerMap != null && componentVideoPlayerMap.size() > 0) {
            for (VideoPlayer v : componentVideoPlayerMap.values()) {
                if (v.isPauseByHotspot()) {
                    v.start();
                }
            }
        }
    }

    /**
     * Clears each player's one-end flag so completion can be reported again.
     */
    public void resetComponentVideoPlayer(){
        if (componentVideoPlayerMap != null && componentVideoPlayerMap.size() > 0) {
            for (VideoPlayer v : componentVideoPlayerMap.values()) {
               v.setOneEnd(false);
            }
        }
    }

    /**
     * Sync VR skips resuming entirely, so mHeadGroupPaused stays unchanged there.
     */
    public void resumeActors() {
        if (ProductType.isSyncVr()) {
            return;
        }

        if (hotPotActors != null && hotPotActors.size() > 0) {

            for (XActor actor : hotPotActors) {
                if (actor instanceof XActorGroup) {
                    // Only groups with a "headGroup" child are resumed. Basic VR also resumes the
                    // outer group.
                    XActor childActor = ((XActorGroup) actor).getChild("headGroup");
                    if (childActor != null) {
                        childActor.resumeSD();
                        if (ProductType.isBasicVr()) {
                            actor.resumeSD();
                        }
                        if (!childActor.isEnableSelection()) {
                            childActor.setEnableSelection(true);
                        }

                    }
                }
            }

        }
        resumeTriggerActors();
        mHeadGroupPaused = false;
    }

    /**
     * Same restart sequence as removing the selector, but the scene video is resumed last.
     */
    public void resumeSceneAudio() {
        Log.d("CreatorAllBaseScene", "resumeSceneAudio");
        if (hasBackgroundAudio(sceneId)) {
            backgroundAudioPlayer.start();
        }
        if (hasAllBackgroundAudio() && isNeedToPlayAllBackgroundAudio()) {
            if (app != null) {
                app.start();
            }
        } else if (hasAllBackgroundAudio(sceneId)) {
            BackgroundAudioManager.getInstance().start(sceneId);
        }
        replayComponentVideoPlayer();
        if (isPauseVideo) {
            if (this instanceof CreatorNpuPreviewScene) {
                ((CreatorNpuPreviewScene) this).getVideoSceneModel().start();
                isPauseVideo = false;
            }
        }
    }

    public void resumeTriggerActors() {
        if (triggerDataList != null && triggerDataList.size() > 0) {
            for (TriggerData triggerData : triggerDataList) {
                XActor childActor = triggerData.getActor();
                if (childActor != null) {
                    childActor.resumeSD();
                }
            }
        }
    }

    /**
     * Runs at most one task per call, from the lowest-numbered non-empty queue among 0 to 2. An
     * index above 2 does nothing. A task polled while the scene is switching is dropped, not
     * re-queued. Exceptions are printed and swallowed so the caller's loop keeps going.
     */
    public void scheduleNext(int index) {
        if (index <= 2) {
            try {
                LinkedList<Runnable> queue = queueArray.get(index);
                if (queue != null && queue.size() > 0) {
                    Runnable runnable = queue.poll();
                    if (runnable != null && !isSceneSwitching()) {
                        runnable.run();
                    }
                } else {
                    scheduleNext(index + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scale and Z rotation are read before the layout moves, because refreshLayoutParam
     * repositions the actor and the old pivots would be left behind.
     */
    public void set2DDrag(XActor actor, float x, float y, BaseDragInfo dragInfo) {
        float scale = actor.getScaleX();
        float z = actor.getRotationZ();
        actor.getLayoutParam().x = x;
        actor.getLayoutParam().y = y;
        actor.refreshLayoutParam();
        if (scale != 1.0f) {
            actor.setScaleCenter(x, y, actor.getCurrentPosition()[2]);
            actor.forceScale(scale, scale, 1);
        }
        // The rotation is undone, its centre moved to the new position, then reapplied, so the
        // actor spins about its own new location.
        if (z != 0f) {
            actor.setRotation(0, 0, -z);
            actor.setRotationCenter(x, y, actor.getCurrentPosition()[2]);
            actor.setRotation(0, 0, z);
        }
        if (dragInfo != null) {
            // The texture update goes to whichever scene is running, which need not be this one.
            XBaseScene scene = XScenesMapUtil.getInstance().getRunningScene();
            if (scene instanceof CreatorAllBaseScene) {
                LogUtil.d("CreatorAllBaseScene", "dragInfo.style = " + dragInfo.style);
                ((CreatorAllBaseScene) scene).update3DTexture(actor, dragInfo.style);
            }
            updateAppDrag(actor, x, y, dragInfo);
        }
    }

    /**
     * Collects the ids of hotspots, component parts, triggers and events, then sorts them
     * ascending. The list is cleared first so repeated calls do not pile up. Duplicate ids are
     * kept.
     */
    public void set2DZ(int sceneId) {
        actorIds.clear();
        List<HotPotData.HotPot> hotPots = hotPotDataManager.getHotPots(sceneId);
        if (hotPots != null && hotPots.size() > 0) {
            for (HotPotData.HotPot hotPot : hotPots) {
                actorIds.add(hotPot.getMHotPotID());
            }
        }
        List<HotPotData.HotPot> hotPotComponents = hotPotDataManager.getComponentParts(sceneId);
        if (hotPotComponents != null && hotPotComponents.size() > 0) {
            for (HotPotData.HotPot hotPotComponent : hotPotComponents) {
                actorIds.add(hotPotComponent.getMHotPotID());
            }
        }
        List<HotPotData.Trigger> triggers = hotPotDataManager.getTriggerList(sceneId);
        if (triggers != null && triggers.size() > 0) {
            for (HotPotData.Trigger trigger : triggers) {
                actorIds.add(trigger.getId());
            }
        }
        List<HotPotData.Event> events = hotPotDataManager.getEvents(sceneId);
        if (events != null && events.size() > 0) {
            for (HotPotData.Event event : events) {
                actorIds.add(event.getMID());
            }
        }
        Collections.sort(actorIds);
    }

    /**
     * 设置部件缩放效果
     */
    public void setComponentScale(int sceneId, XActorGroup componentGroup, float scale) {
        if (componentGroup != null) {
            float[] array = matrixArray.get(sceneId);
            if (array != null) {
                float viewCenterX = componentGroup.getCenterX();
                float viewCenterY = componentGroup.getCenterY();
                float viewCenterZ = componentGroup.getCenterZ();
                // In 2D the centre is taken from the layout position. Depth is the scene's centre
                // Z on phones and a fixed -13.0f elsewhere.
                if (is2D()) {
                    XActorGroup.LayoutParam layoutParam = componentGroup.getLayoutParam();
                    viewCenterX = layoutParam.x;
                    viewCenterY = layoutParam.y;
                    if(ProductType.isPhone()){
                        viewCenterZ = getCenterZ();
                    }else {
                        viewCenterZ = -13.0f;
                    }

                }

                // Scales about the group's centre rather than the origin: the matrix is
                // T(c)·S·T(-c). With centre x = 2 and scale 2, a point at x = 3 moves to 2 + 2·(3
                // − 2) = 4, and the centre itself stays put.
                float tmpMatrix[] = new float[16];
                float scaleMatrix[] = new float[16];
                Matrix.setIdentityM(tmpMatrix, 0);
                Matrix.setIdentityM(scaleMatrix, 0);

                Matrix.translateM(tmpMatrix, 0, viewCenterX, viewCenterY, viewCenterZ);
                Matrix.scaleM(tmpMatrix, 0, scale, scale, scale);
                Matrix.translateM(tmpMatrix, 0, -viewCenterX, -viewCenterY, -viewCenterZ);

                // The stored matrix is on the right, so the scene's saved transform is applied
                // first and the centre scale after it. Swapping the operands would scale in the
                // group's local space instead.
                Matrix.multiplyMM(scaleMatrix, 0, tmpMatrix, 0, array, 0);
                componentGroup.setXActorTransformMatrix(scaleMatrix);
            } else {
                // With no saved matrix for this scene, the group is scaled directly. 2D keeps Z at
                // 1 so depth is not stretched.
                if (is2D()) {
                    componentGroup.setScaleCenter(componentGroup.getCurrentPosition()[0], componentGroup.getCurrentPosition()[1], componentGroup.getCurrentPosition()[2]);
                    componentGroup.setScale(scale, scale, 1);
                } else {
                    componentGroup.setScale(scale, scale, scale);
                }
            }
        }
    }

    public void setCurDialActor(DialActor curDialActor) {
        this.curDialActor = curDialActor;
    }

    public void setCurSliderActor(SliderActor curSliderActor) {
        this.curSliderActor = curSliderActor;
    }

    public void setEnableActor(XActor actor, boolean enable) {
        if (actor != null) {
            actor.setEnabled(enable);

        }
    }

    public void setForceSwitch(boolean forceSwitch) {
        this.forceSwitch = forceSwitch;
    }

    public void setGlobalTrigger(HotPotData.HotPot hotPot, XActorGroup hotPotHeadGroup, HotspotBean hotspotBean) {
        boolean isSetGlobalTrigger = hotPot.getIsSetGlobalTrigger();
        HotPotData.HotspotTriggerEffect hotspotTriggerEffect = hotPot.getMHotspotTriggerEffect();
        // When the hotspot uses the global trigger, the scene-wide effect replaces its own. Only a
        // non-null result draws an icon.
        hotspotTriggerEffect = isSetGlobalTrigger ? this.hotspotTriggerEffect : hotspotTriggerEffect;
        if (hotspotTriggerEffect != null) {
            boolean iconMove = hotspotTriggerEffect.getIconMove();
            boolean iconClick = hotspotTriggerEffect.getIconClick();
            if (iconMove || iconClick) {
                // If both move and click are set, the move icon path wins.
                String path = iconMove ? hotspotTriggerEffect.getIconMovePath() : hotspotTriggerEffect.getIconClickPath();
                String[] splitString = path.split("\\.");
                boolean hasIconMovePos = hotspotTriggerEffect.hasMoveinIconPos();
                HotPotData.FilePosInfo mIconMovePos = hotspotTriggerEffect.getMoveinIconPos();
                // The file position looked up from the manager overrides the effect's own. A null
                // lookup keeps the effect's values, including its hasMoveinIconPos flag.
                if(CreatorHelper.isNeedGetFileInfo){
                    mIconMovePos = hotPotDataManager.getFilePosInfo(path);
                    if(mIconMovePos!=null) {
                        hasIconMovePos = true;
                    }
                }
                boolean isGif = false;
                // The extension is checked only when the path has exactly one dot. Otherwise the
                // case-sensitive endsWith("gif") decides, so "a.b.GIF" is loaded as an image.
                if(splitString.length == 2){
                    isGif = splitString[1].equalsIgnoreCase("gif");
                }

                final String pathRes = (!Constants.TAG_ISLOCAL && Constants.value_isUSB) ? Constants.LOCALHOST + path : path;
                if (pathRes.endsWith("gif") || isGif) {
                    loadHotPotGifActor(hotPotHeadGroup, "effectActor", pathRes, false, 60, hotspotBean.hotPotWidth, hotspotBean.hotPotHeight, hasIconMovePos, mIconMovePos, false,1.0f);
                } else {
                    loadHotPotImageActor(hotPot.getMHotPotID(), hotPotHeadGroup, "effectActor", pathRes, false, hotspotBean.hotPotWidth, hotspotBean.hotPotHeight, hasIconMovePos, mIconMovePos,1.0f);
                }
            }


        }
    }

    public void setImagePreMultipleAlpha(XImage img) {
        if (img != null) {
            img.setStateListener(new IXActorStateListener() {
                @Override
                public void onActorShow(final XActor xActor) {

                }

                @Override
                public void onActorDismiss(XActor xActor) {

                }

                @Override
                public void onActorCreate(XActor xActor) {
                    if (!CreatorHelper.isEncrypted && CreatorHelper.isNpxEncrypted) {

                    }
                }

                @Override
                public void onActorDestroy(XActor xActor) {

                }
            });
        }
    }

    /**
     * On phones the overlay flag goes on the parent, elsewhere on the actor itself, and only for
     * actors in layerActorList.
     */
    public void setOverLay(XActor actor){
        if(ProductType.isPhone()){
            if(actor.getParent() != null) {
                if(layerActorList.contains(actor.getParent())){
                    actor.getParent().setOverLay(true);
                }
            }
        }else{
            if(layerActorList.contains(actor)){
                actor.setOverLay(true);
            }
        }
    }

    public void setOverLayGroup(XActor actor){
        if(ProductType.isPhone() && actor!=null){
            if(layerActorList.contains(actor)){
                actor.setOverLay(true);
            }
        }
    }

    /**
     * Rotates the selector by -rotationZ about the panel's front axis through the selector's
     * current position. In VR, a rotationXY of -1 takes the axis from the panel's parent.
     */
    public void setSelectorComponentRotation(XPanel panel, XActor selectorActor, float rotationZ, int rotationXY) {
        if (panel != null) {
            XSpaceRect spaceRect;
            if (ProductType.isVr()) {

                if (rotationXY != -1){
                    spaceRect = panel.getSpaceRect();
                }else {
                    spaceRect = panel.getParent().getSpaceRect();
                }
                setOverLay(panel);
                XVec3 rotationInvariat = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ());
                selectorActor.setRotationBy(new XVec3(selectorActor.getCurrentPosition()[0], selectorActor.getCurrentPosition()[1], selectorActor.getCurrentPosition()[2]), rotationInvariat, -rotationZ);
            } else {
                setOverLay(panel);
                // Outside VR the panel must have a parent, though its own space rect is used.
                if (panel.getParent() != null) {
                    spaceRect = panel.getSpaceRect();
                    XVec3 rotationInvariat = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ());
                    selectorActor.setRotationBy(new XVec3(selectorActor.getCurrentPosition()[0], selectorActor.getCurrentPosition()[1], selectorActor.getCurrentPosition()[2]), rotationInvariat, -rotationZ);
                }
            }
        }
    }



    public void showLabel(String labelString) {
        // In this mode the loading tip actors are shown and labelString is not used.
        if (Constants.value_isCMCC) {
            setEnableActor(panel_loadTip_img, true);
            setEnableActor(panel_loadTip_netSpeed_tip, true);
        } else {
            // The label is created on first use and afterwards only re-enabled and updated.
            if (imgLabel == null) {
                initLabel(labelString);
            } else {
                if (!imgLabel.isEnabled()) {
                    imgLabel.setEnabled(true);
                }
                XLabel xLabel = (XLabel) imgLabel.getLayer("label");
                if (xLabel != null) {
                    xLabel.setTextContent(labelString);
                }
            }
        }
    }

    public void showTip(String tip) {
        showLabel(tip);
        isTipVisible = true;
        // Records when the tip appeared so its display time can be measured.
        showTipTime = System.currentTimeMillis();
    }

    public void showToast(String text) {
        XToast toast = XToast.makeToast(this, text, -1, 1000);
        toast.setGravity(0, 0, -4);
        toast.setRenderOrder(110);
        toast.show();
    }

    /**
     * Cancelling first restarts the animation from its first frame. A tag with no animation passes
     * null.
     */
    public void startAudioAnimation(XImage img, int tag) {
        cancelAudioAnimation(img, tag);
        if (img != null && audioFrameAnimations != null) {
            img.startImageFrameAnimation(audioFrameAnimations.get(tag));
        }
    }

    /**
     * Starts a component video only if it is stopped, was paused neither by a hotspot nor by a
     * click, and its actor is enabled.
     */
    public void startComponentVideo() {
        Logger.d("CreatorAllBaseScene", "onResume start component video");
        if (componentVideoPlayerMap != null && componentVideoPlayerMap.size() > 0) {
            for (Map.Entry<XActor,VideoPlayer> entry : componentVideoPlayerMap.entrySet()) {
                XActor actor = entry.getKey();
                VideoPlayer player = entry.getValue();
                if (!player.isPlaying()) {
                    if (!player.isPauseByHotspot() && !player.isPauseByClick()) {
                        if (actor.isEnabled()) {
                            player.start();
                        }
                    }
                }
            }
        }
    }

    public void startScreenShot() {
        startScreenShot(FileUtils.getScreenShotPath(), this);
    }

    /**
     * Order matters: resume paused scene video first, then give audio back to the selector or the
     * background, and only then clear the flags those checks read.
     */
    public void stopAudio() {
        LogUtil.d("CreatorAllBaseScene", "stopAudio " + "isPauseVideo = " + isPauseVideo + " !(mSelectorAudioUsing && isPauseMediaBySelector) = " + !(mSelectorAudioUsing && isPauseMediaBySelector));
        if (isPauseVideo) {
            if (!(mSelectorAudioUsing && isPauseMediaBySelector)) {
                if (this instanceof CreatorNpuPreviewScene) {
                    ((CreatorNpuPreviewScene) this).getVideoSceneModel().start();
                    isPauseVideo = false;
                }
            }
        }

        //如果选择器点了声音然后点了热点，停止热点音频的时候重新播放选择器的音频
        if (isSelectorAudioOrVideo && isPauseMediaByHotspot && mHasSelectorAudio && mSelectorAudioUsing) {
            componentAudioPlayer.start();
        }
        // Background resumes only for a hotspot pause not also held by the selector.
        if (isPauseMediaByHotspot && (!isPauseMediaBySelector || !isSelectorAudioOrVideo)) {
            if (hasBackgroundAudio(sceneId)) {
                backgroundAudioPlayer.start();
            }
            if (hasAllBackgroundAudio() && isNeedToPlayAllBackgroundAudio()) {
                if (app != null) {
                    app.start();
                }
            } else if (hasAllBackgroundAudio(sceneId)) {
                BackgroundAudioManager.getInstance().start(sceneId);
            }
            replayComponentVideoPlayer();
        }
        isPauseMediaByHotspot = false;
        if (audioImages!=null && audioImages.containsKey(curPlayAudioId)) {
            XImage imageView = audioImages.get(curPlayAudioId);
            if(imageView != null){
                cancelAudioAnimation(imageView, curPlayAudioId);
            }
        }
        // Resets the toggle on the hotspot's head listener so the next click opens it again.
        if (curPlayAudioHotGroup != null && curPlayAudioHotGroup.getChild("headGroup") != null) {
            XActorGroup imageGroup = (XActorGroup) curPlayAudioHotGroup.getChild("headGroup");
            if (imageGroup != null && imageGroup.getEventListener() != null
                    && imageGroup.getEventListener() instanceof NewNormalActorListener) {
                ((NewNormalActorListener) imageGroup.getEventListener()).setOpen(false);
            }
        }
        // 0 means no selector media and -1 means no audio is playing.
        type = 0;
        curPlayAudioId = -1;
        audioPlayer.stop();
        // Forgets the play state and animation of the finished source so the next play starts
        // fresh.
        if (currentAudioSource != null) {
            audioStateMap.remove(currentAudioSource);
            audioAnimationMap.remove(currentAudioSource);
            currentAudioSource = null;
        }
        isVideoPaused = false;
        isSelectorAudioOrVideo = false;

    }

    /**
     * Does nothing unless a selector video player is set. Afterwards the play button is tagged
     * "replay", the thumbnail is enabled again, and the selector references and
     * selectorVideoPauseOther are cleared.
     */
    public void stopSelectorComponentVideo() {
        if (selectorVideoPlayer != null) {
            selectorVideoPlayer.stop();
            if (selectorVideoGroup != null) {
                XActor playActor = selectorVideoGroup.getChild("play");
                if (playActor != null) {
                    playActor.setEnabled(true);
                    playActor.setTag("replay");
                }
                XActor thumb = selectorVideoGroup.getChild("thumb");
                if (thumb != null) {
                    thumb.setEnabled(true);
                }
            }
            selectorVideoPlayer = null;
            selectorVideoGroup = null;
            selectorVideoPauseOther = false;
        }
    }

    public void stopVideo() {
        // While hasClicked is set the call does nothing, and every flag and player stays as it is.
        if (hasClicked) {
            return;
        }
        // The preview scene's video resumes only if a hotspot paused it and a selector is not also
        // holding the media.
        if(isPauseVideo && isPauseMediaByHotspot && (isPauseMediaBySelector == false || isSelectorAudioOrVideo == false)) {
            if (this instanceof CreatorNpuPreviewScene) {
                ((CreatorNpuPreviewScene) this).getVideoSceneModel().start();
                isPauseVideo = false;
            }
        }

        LogUtil.d("CreatorAllBaseScene", "stopVideo: s=" + mSelectorAudioUsing + "  b=" + mHasSelectorAudio);

        // Component audio resumes only when a selector had it in use and a hotspot paused it.
        if(isSelectorAudioOrVideo && isPauseMediaByHotspot && mHasSelectorAudio && mSelectorAudioUsing) {
            componentAudioPlayer.start();
        }

        // 恢复被热点暂停的背景音频和部件视频
        if(isPauseMediaByHotspot && (isPauseMediaBySelector == false || isSelectorAudioOrVideo == false)) {
            if (hasBackgroundAudio(sceneId)) {
                backgroundAudioPlayer.start();
            }

            // Scene-wide background audio goes through app when it should play. Otherwise the
            // per-scene audio is started through BackgroundAudioManager.
            if (hasAllBackgroundAudio() && isNeedToPlayAllBackgroundAudio()) {
                if (app != null) {
                    app.start();
                }
            } else if (hasAllBackgroundAudio(sceneId)) {
                BackgroundAudioManager.getInstance().start(sceneId);
            }

            replayComponentVideoPlayer();
        }

        // Cleared on every path, so a later call does not resume the same media again.
        isPauseMediaByHotspot = false;

        type = 0;
        // Copied before curPlayVideoId is reset because it names the "videoGroup" child removed
        // below.
        int videoID =  curPlayVideoId;
        curPlayVideoId = -1;

        // With needStop the player is stopped and its video group kept. Without it the group child
        // is removed instead.
        if (needStop) {
            // videoPlayer must already be set, since it is used without a null check.
            videoPlayer.stop();
        }
        videoPlayer.setPauseMedia(false);

        if(getNavigationView() != null) {
            getNavigationView().setSelectorActor(null);
        }

        if(currentVideoSource != null) {
            XActorGroup group = videoActors.get(currentVideoSource);
            if (group != null) {
                XActor headGroup = group.getChild("headGroup");
                if (headGroup != null) {
                    headGroup.setEnabled(true);

                    if (headGroup.getEventListener() != null && headGroup.getEventListener() instanceof NewNormalActorListener) {
                        ((NewNormalActorListener)headGroup
                                .getEventListener()).setActor(null);
                    }
                }

                if(!needStop) {
                    XActor actor = group.getChild("videoGroup" + videoID);
                    if (actor != null) {
                        group.removeChild(actor);
                    }
                }
            }

            videoStateMap.remove(currentVideoSource);
            currentVideoSource = null;
        }

        isVideoPaused = false;
        isSelectorAudioOrVideo = false;
        needStop = false;
    }

    public boolean triggerActor(TriggerData triggerData) {
        // Returns false only for null data. Any other call returns true after queuing its tasks
        // and animations.
        if (triggerData == null) {
            return false;
        }

        // -1 means this trigger unlocked no condition. Switches (type 3) query only when trigger
        // type 1 is checked or trigger type 2 is unchecked. Types 4 and 5 query only when the
        // trigger level equals the current level. Every other type always queries.
        int toUnLock = -1;
        if (triggerData.getType() == 3) {
            if (triggerData.getTriggerType() == 1
                    && triggerData.isChecked()) {
                toUnLock = ConditionManager.getInstance().isTriggerTargetId(
                        triggerData.getId(), triggerData.getObjectId());
            } else if (triggerData.getTriggerType() == 2
                    && !triggerData.isChecked()) {
                toUnLock = ConditionManager.getInstance().isTriggerTargetId(
                        triggerData.getId(), triggerData.getObjectId());
            }
        } else if (triggerData.getType() == 5
                || triggerData.getType() == 4) {
            if (triggerData.getTriggerLevel() == triggerData.getLevel()) {
                toUnLock = ConditionManager.getInstance().isTriggerTargetId(
                        triggerData.getId(), triggerData.getObjectId());
            }
        } else {
            toUnLock = ConditionManager.getInstance().isTriggerTargetId(
                    triggerData.getId(), triggerData.getObjectId());
        }

        List<Integer> targetIdList = triggerData.getTargetIdList();
        if (targetIdList != null && targetIdList.size() > 0) {
            // The task manager must know the scene before any task is added.
            TriggerTaskManager.getInstance().setScene(this);
            // index advances for every entry, including ids missing from targetDataArray, so it
            // always matches the position in targetIdList that hasNextLayerHotpot and hasNextRing
            // expect.
            int index = 0;
            for (int id : targetIdList) {
                TriggerData.TargetData target = targetDataArray.get(id);
                if (target == null) {
                    index++;
                    continue;
                }

                boolean hasNext = hasNextLayerHotpot(index, targetIdList);
                // Only the last layer of the list queues a task, and a type 10 target is skipped
                // when a condition unlocks.
                if (!hasNext && (target.getType() != 10 || toUnLock == -1)) {
                    // A type 20 target with display align 2 is queued only when the list holds no
                    // switch hotspot, no later ring follows it and nothing was unlocked.
                    if (target.getType() == 20
                            && target.getDisplayAlign() == 2) {
                        if (!isContainSwitchHotpot(targetIdList)
                                && !hasNextRing(index, targetIdList)
                                && toUnLock == -1) {
                            addTriggerTask(triggerData, target);
                        }
                    } else {
                        boolean canAdd = true;
                        if (target.getType() == 6 && toUnLock != -1) {
                            canAdd = false;
                        }

                        if (canAdd) {
                            addTriggerTask(triggerData, target);
                        }
                    }

                    if (target.getTriggerType() == 4 || target.getTriggerType() == 5) {
                        SparseIntArray triggerTargetArray = triggerData.getTriggerTargetArray();
                        if (triggerTargetArray != null) {
                            // SparseIntArray returns 0 for a missing key, so 0 leaves the target's
                            // existing level unchanged.
                            int targetLevel = triggerTargetArray.get(target.getId());
                            if (targetLevel != 0) {
                                target.setTriggerTargetLevel(targetLevel);
                            }
                        }
                    }
                }
                index++;
            }
        }

        SparseIntArray animationArray = triggerData.getAnimationArray();
        if (animationArray != null) {
            int count = animationArray.size();
            for (int i = 0; i < count; i++) {
                int animationId = animationArray.keyAt(i);
                int animationType = animationArray.get(animationId);
                animationManager.startAnimation(animationId, animationType);
            }
        }

        // In the ConditionManager result, a value of 0 marks a target id to queue. For switches a
        // negative value cancels the animation of type -value, so -2 cancels type 2. Any other
        // value starts that animation, including negative values from non-switch triggers.
        List<Integer> targetIds = new ArrayList<>();
        SparseIntArray animationIds = null;
        if (triggerData.getType() == 3) {
            animationIds = ConditionManager.getInstance().clickSwitchTriggerNew(sceneId,
                    triggerData.getId(), triggerData.isChecked());
        } else if (triggerData.getType() == 5 ||
                triggerData.getType() == 4) {
            animationIds = ConditionManager.getInstance().clickTrigger(sceneId,
                    triggerData.getId(), triggerData.getLevel());
        } else {
            animationIds = ConditionManager.getInstance().clickTrigger(sceneId,
                    triggerData.getId());
        }
        if (animationIds != null) {
            int size = animationIds.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    int id = animationIds.keyAt(i);
                    int type = animationIds.valueAt(i);
                    if (type == 0) {
                        targetIds.add(id);
                    } else if (triggerData.getType() == 3
                            && type < 0) {
                        animationManager.cancelAnimation(id, -type);
                    } else {
                        animationManager.startAnimation(id, type);
                    }
                }
            }
        }

        if (targetIds.size() > 0) {
            boolean isContainSwitch = false;
            for (int id : targetIds) {
                TriggerData.TargetData target = targetDataArray.get(id);
                if (target != null) {
                    if (isSwitchHotpot(target)) {
                        isContainSwitch = true;
                    }
                    addTriggerTask(triggerData, target);
                }
            }
            if (isContainSwitch || toUnLock != -1) {//如果包含开关热点就需要将解锁前触发的环行热点全部清除
                // The iterator's remove drops tasks while walking the live task list without a
                // ConcurrentModificationException. Ring tasks are cleared only when at least one
                // target id came back.
                Iterator<TriggerTaskManager.TriggerTask> it = TriggerTaskManager.getInstance().getTasks().iterator();
                while (it.hasNext()) {
                    TriggerTaskManager.TriggerTask task = it.next();
                    if (task.isRingHotpot()) {
                        it.remove();
                    }
                }
            }
        }

        if (triggerData.getType() == 2) {
            isOnKeyDownConsume = false;
        }

        // Runs after all tasks are queued and stale ring tasks pruned, so the scheduler sees the
        // final list.
        TriggerTaskManager.getInstance().scheduleNext();

        // The unlock is reported last, after this trigger's own tasks are scheduled.
        if (toUnLock != -1) {
            onConditionMatch(toUnLock);
        }

        return true;
    }

    /**
     * Returns false for null info. Otherwise it passes on the info's area and trigger data.
     */
    public boolean triggerAreaActivate(BaseDragInfo info, XActorGroup actor) {
        if (info != null) {
            return triggerAreaActivate(info.getAreaInfo(), info.getTriggerData(), actor);
        }

        return false;
    }

    @Override
    public void update(float time) {
        super.update(time);
        // Both flags are one-shot and cleared when read. If both are set in one frame, start wins
        // and stop is handled on the next frame.
        if (Constants.TAG_ISLOCAL) {
            if (CreatorHelper.startScreenShot) {
                CreatorHelper.startScreenShot = false;
                handler.post(screenShotRunnable);
            } else if (CreatorHelper.stopScreenShot) {
                CreatorHelper.stopScreenShot = false;
                handler.removeCallbacks(screenShotRunnable);
            }
        }

        if (isRunning()) {
            scheduleNext(1);

            // 当tip出现时，启动隐藏计时
            if (isTipVisible
                    && System.currentTimeMillis() - showTipTime > 2000) {
                // Hidden once more than 2000 ms have passed since showTipTime, which must be set
                // from System.currentTimeMillis.
                hideLabel();
            }

            updateVision();

            animationManager.checkAnimation();
        }
    }

    public void update3DTexture(XActor allAppHotspotActor, int mode) {
        if (allAppHotspotActor instanceof XActorGroup && ((XActorGroup) allAppHotspotActor).getChildCount() > 0) {
            XActorGroup appHotspotFront = null;
            // The front group is child 1 on phones and in VR mode 2. In mode 1 it is child 3 on
            // basic VR and child 1 on sync VR. Other modes change nothing.
            if ((ProductType.isPhone() || (ProductType.isVr() && mode == 2))
                    && allAppHotspotActor.getChild(1) != null
                    && allAppHotspotActor.getChild(1) instanceof XActorGroup) {
                appHotspotFront = (XActorGroup) allAppHotspotActor.getChild(1);
            } else if (mode == 1) {
                if (ProductType.isBasicVr()
                        && allAppHotspotActor.getChild(3) != null
                        && allAppHotspotActor.getChild(3) instanceof XActorGroup) {
                    appHotspotFront = (XActorGroup) allAppHotspotActor.getChild(3);
                } else if (ProductType.isSyncVr() && allAppHotspotActor.getChild(1) != null
                        && allAppHotspotActor.getChild(1) instanceof XActorGroup) {
                    appHotspotFront = (XActorGroup) allAppHotspotActor.getChild(1);
                }
            }

            if (appHotspotFront != null && appHotspotFront.getChildCount() > 0) {
                XActorGroup child = null;
                // Mode 1 uses the inner group at index 0, and mode 2 the one at index 1.
                if (mode == 1 && appHotspotFront.getChild(0) instanceof XActorGroup) {
                    child = (XActorGroup) appHotspotFront.getChild(0);
                } else if (mode == 2 && appHotspotFront.getChild(1) instanceof XActorGroup) {
                    child = (XActorGroup) appHotspotFront.getChild(1);
                }
                // 左右两张图各取纹理的一半
                if (child != null) {
                    // Only a pair of images is split. Any other child count is left as it is.
                    if (child.getChildCount() == 2) {
                        XImage leftImage = (XImage) child.getChild("imageLeft");
                        if (leftImage != null) {
                            XUI.Location location = leftImage.getLocation();
                            // The left image starts at 0 and the right one at 0.5, each spanning
                            // 0.5 across at full height.
                            leftImage.setImageSubUV(leftImage.getImageName(), location, 0, 0, 0.5f, 1.0f);
                        }

                        XImage rightImage = (XImage) child.getChild("imageRight");
                        if (rightImage != null) {
                            XUI.Location location = rightImage.getLocation();
                            rightImage.setImageSubUV(rightImage.getImageName(), location, 0.5f, 0, 0.5f, 1.0f);
                        }
                    }
                }
            }
        }
    }

    public void updateAppDrag(XActor actor, float lastX, float lastY, BaseDragInfo info) {
        if (info != null) {
            int type = info.type;
            // actor must be an XActorGroup, since it is cast without a check.
            int childCount = ((XActorGroup) actor).getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    XActor child = ((XActorGroup) actor).getChild(i);
                    if (child instanceof AppHotspotGroup) {
                        HotspotGroupHelper.AppTag appTag = (HotspotGroupHelper.AppTag) child.getTag();
                        // Type 23 keeps the video at child 0 and the reset, drag and back buttons
                        // at 2, 3 and 4. Type 50 keeps the video at child 1 and reset and back at
                        // 2 and 3.
                        if (type == 23) {
                            if (child.getChild(0) != null && child.getChild(0) instanceof XVideoPlayer) {
                                float angle = 0;
                                if (appTag.getRealOrientation() == 0) {
                                    angle = 90;
                                } else {
                                    angle = 0;
                                }
                                // The current rotation is undone, the centre moved to the drag
                                // point at the group's depth, and the rotation applied again.
                                // Orientation 0 gives 90 degrees and anything else gives 0.
                                child.getChild(0).setRotation(0, 0, -angle);
                                child.getChild(0).setRotationCenter(lastX, lastY, actor.getCurrentPosition()[2]);
                                child.getChild(0).setRotation(0, 0, angle);
                            }

                            if (child.getChild(2) != null && TextUtils.equals("resetBtn", child.getChild(2).getName())) {
                                XImage resetImage = (XImage) child.getChild(2);
                                if (resetImage != null && appTag != null && appTag.getRealAppSize() != null) {
                                    XActorGroup.LayoutParam params = resetImage.getLayoutParam();
                                    // Places the button past the app's edge with a gap of a
                                    // quarter of its own width. A button 40 wide on an app 200
                                    // wide gives 120 + 10 = 130.
                                    float x = (resetImage.getWidth() + appTag.getRealAppSize().getWidth()) / 2 + resetImage.getWidth() / 4;
                                    params.x = x;
                                    resetImage.refreshLayoutParam();
                                }
                            }

                            if (child.getChild(3) != null && TextUtils.equals("dragBtn", child.getChild(3).getName())) {
                                XImage dragImage = (XImage) child.getChild(3);
                                if (dragImage != null && appTag != null && appTag.getRealAppSize() != null) {
                                    XActorGroup.LayoutParam params = dragImage.getLayoutParam();
                                    float x = (dragImage.getWidth() + appTag.getRealAppSize().getWidth()) / 2 + dragImage.getWidth() / 4;
                                    params.x = x;
                                    dragImage.refreshLayoutParam();
                                }
                            }

                            if (child.getChild(4) != null && TextUtils.equals("backBtn", child.getChild(4).getName())) {
                                XImage backImage = (XImage) child.getChild(4);
                                if (backImage != null && appTag != null && appTag.getRealAppSize() != null) {
                                    XActorGroup.LayoutParam params = backImage.getLayoutParam();
                                    float x = (backImage.getWidth() + appTag.getRealAppSize().getWidth()) / 2 + backImage.getWidth() / 4;
                                    params.x = x;
                                    backImage.refreshLayoutParam();
                                }
                            }

                            XActor scaleUp = ((XActorGroup) actor).getChild("scaleUp");
                            XActor scaleDown = ((XActorGroup) actor).getChild("scaleDown");
                            if (scaleUp != null && scaleDown != null) {
                                XActorGroup.LayoutParam scaleUpLayoutParam = scaleUp.getLayoutParam();
                                // Both buttons get the same y, built from scaleUp's height. A
                                // height of 20 and a child of 100 give -60 - 5 = -65, below the
                                // app.
                                scaleUpLayoutParam.y = -(scaleUp.getHeight() + child.getHeight()) / 2 - scaleUp.getHeight() / 4;
                                XActorGroup.LayoutParam scaleDownLayoutParam = scaleDown.getLayoutParam();
                                scaleDownLayoutParam.y = -(scaleUp.getHeight() + child.getHeight()) / 2 - scaleUp.getHeight() / 4;

                                scaleUp.refreshLayoutParam();
                                scaleDown.refreshLayoutParam();
                            }

                            break;
                        } else if (type == 50) {
                            if (child.getChild(1) != null && child.getChild(1) instanceof XVideoPlayer) {
                                float angle = 0;
                                if (appTag.getRealOrientation() == 0) {
                                    angle = 90;
                                } else {
                                    angle = 0;
                                }
                                child.getChild(1).setRotation(0, 0, -angle);
                                child.getChild(1).setRotationCenter(lastX, lastY, actor.getCurrentPosition()[2]);
                                child.getChild(1).setRotation(0, 0, angle);
                            }

                            for (int d = 0; d < ((AppHotspotGroup) child).getChildCount(); d++) {
                                LogUtil.d("CreatorAllBaseScene", "dragTest 111 actor.getChild(i) = " + child.getChild(d));
                            }

                            if (child.getChild(2) != null && TextUtils.equals("resetBtn", child.getChild(2).getName())) {
                                XImage resetImage = (XImage) child.getChild(2);
                                if (resetImage != null && appTag != null && appTag.getRealAppSize() != null) {
                                    XActorGroup.LayoutParam params = resetImage.getLayoutParam();
                                    float x = (resetImage.getWidth() + appTag.getRealAppSize().getWidth()) / 2 + resetImage.getWidth() / 4;
                                    params.x = x;
                                    resetImage.refreshLayoutParam();
                                }
                            }

                            if (child.getChild(3) != null && TextUtils.equals("backBtn", child.getChild(3).getName())) {
                                XImage backImage = (XImage) child.getChild(3);
                                if (backImage != null && appTag != null && appTag.getRealAppSize() != null) {
                                    XActorGroup.LayoutParam params = backImage.getLayoutParam();
                                    float x = (backImage.getWidth() + appTag.getRealAppSize().getWidth()) / 2 + backImage.getWidth() / 4;
                                    params.x = x;
                                    backImage.refreshLayoutParam();
                                }
                            }
                        }
                        // 只处理第一个app热点
                        break;
                    }
                }
            }
        }
    }

    public void updateVision() {
        if (isPrepared == false) {
            return;
        }

        if (isSandTableMode) {
            XActor actor = sandTableActorArray.get(sceneId);
            if (actor != null) {
                long currentMills = System.currentTimeMillis();
                // Refreshes at most once per 50 ms, and 0 means never refreshed. The time is
                // stored even when XUI or the gaze is missing, so retries are spaced as well.
                if (lastRefreshVisionTime == 0
                        || (currentMills - lastRefreshVisionTime) > 50L) {
                    if (XUI.hasInstance()) {
                        float[] pitchyaw = XUI.getInstance().getGazePitchYaw();
                        if (pitchyaw != null) {
                            // The sand table actor for this scene must be an XPanel.
                            XActorGroup panel = (XPanel) actor;
                            // 中心点隐藏
                            XActor dot = panel.getChild("dot");
                            if (dot != null) {
                                // These enabled checks avoid calling setEnabled again on every
                                // refresh.
                                if (dot.isEnabled() == true) {
                                    dot.setEnabled(false);
                                }
                            }
                            // 圆显示
                            XActor circle = panel.getChild("circle");
                            if (circle != null) {
                                if (circle.isEnabled() == false) {
                                    circle.setEnabled(true);
                                }
                            }
                            // 视野显示及旋转角度调整
                            XActor vision = panel.getChild("vision");
                            if (vision != null) {
                                if (vision.isEnabled() == false) {
                                    vision.setEnabled(true);
                                }

                                // The vision actor's tag must be a Float base angle. The marker
                                // turns by minus (base + pitchyaw[1]), so a tag of 30 and a value
                                // of 15 give -45.
                                float angleZ = (Float) vision.getTag();
                                vision.setRotationZ(-(angleZ + pitchyaw[1]));
                            }
                        }
                    }
                    lastRefreshVisionTime = currentMills;
                }
            }
        }
    }

	public static class ControllerType {
		public static final int GAZE = 0;
		public static final int HAND_3DOF = 1;
		public static final int HAND_6DOF_LEFT = 2;
		public static final int HAND_6DOF_RIGHT = 3;
	}

	/**
	 * Fires at most once per TriggerData: the flag is checked on entry and set on the first hit.
	 * It returns true only on the call that fires it. The area corners are dereferenced in the log
	 * line, so all four must be non-null.
	 */
	private boolean triggerAreaActivate(TriggerAreaInfo areaInfo,
			TriggerData triggers, final XActorGroup group) {
		if (areaInfo != null && triggers != null
				&& !triggers.isAreaTriggered()) {
			Vec3 leftTop = areaInfo.getAreaLeftTop();
			Vec3 rightTop = areaInfo.getAreaRightTop();
			Vec3 rightBottom = areaInfo.getAreaRightBottom();
			Vec3 leftBottom = areaInfo.getAreaLeftBottom();

			float[] pos = group.getCurrentPosition();
			LogUtil.d(
					"CreatorAllBaseScene",
					"triggerAreaActivate pos = "
							+ Arrays.toString(pos)
							+ " leftTop = "
							+ leftTop.toString()
							+ " rightTop = "
							+ rightTop.toString()
							+ " rightBottom = "
							+ rightBottom.toString()
							+ " leftBottom = "
							+ leftBottom.toString());
			boolean isAreaIn = false;
			if (is2D()) {
				// The 2D test treats the area as an axis-aligned rectangle with y growing upward.
				// It uses leftTop/rightTop for x and leftTop/leftBottom for y, and the bounds are
				// strict, so a point on an edge is outside. For example, with x in 0..10 and y in
				// 0..5, the point (10, 2) does not trigger.
				isAreaIn = pos[0] > leftTop.getX()
						&& pos[0] < rightTop.getX() && pos[1] < leftTop.getY()
						&& pos[1] > leftBottom.getY();
			} else {
				// The VR test takes only three corners; rightBottom is logged but not used.
				isAreaIn = Utils.isAreaIn(leftTop, leftBottom, rightTop,
						pos[0], pos[1], pos[2]);
			}

			if (isAreaIn) {
				LogUtil.d("CreatorAllBaseScene", "stopDrag trigger isIn VR = " + !is2D());
				// The flag is set even when no headGroup child or matching listener exists, so
				// that case still counts as triggered and returns true.
				triggers.setAreaTriggered(true);
				XActorGroup headActor = (XActorGroup) group.getChild("headGroup");
				if (headActor != null
						&& headActor.getEventListener() instanceof NewNormalActorListener) {
					// 设置当前模型处于区域触发
					((NewNormalActorListener) headActor.getEventListener())
							.setAreaTrigger(true);
					headActor.getEventListener().onGazeTrigger(headActor);
					// 执行完成触发方法后将该模型的区域触发设置为false(表示执行完成触发效果，修改为未触发状态)
					((NewNormalActorListener) headActor.getEventListener())
							.setAreaTrigger(false);
					// 处于区域触发后不可进行拖拽的旋转
					((NewNormalActorListener) headActor.getEventListener())
							.setCanDrag(false);
					// getBaseSceneModel() returns null in this class, so the scene-level drag lock
					// only happens in subclasses that override it.
					if (ProductType.isVr() && getBaseSceneModel() != null) {
						getBaseSceneModel().setCanDrag(group, false);
					}
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns null here; subclasses that have a scene model override it.
	 */
	public BaseSceneModel getBaseSceneModel() {
		return null;
	}

	@Override
	public boolean onKeyUp(int keyCode, boolean aIsExternalKey) {
		return super.onKeyUp(keyCode, aIsExternalKey);
	}

	/**
	 * posR 0 means unset, and so does any data version below 590; both fall back to radius. For
	 * example, posR 0 gives 18 and posR 25 gives 25. Other values, including negative ones, are
	 * returned unchanged.
	 */
	public float getRadius(HotPotData.HotspotInfo hotspot) {
		if (CreatorHelper.version < 590 || hotspot == null)
			return radius;
		if (hotspot.getPosR() == 0) {
			return radius;
		} else {
			return hotspot.getPosR();
		}
	}

	/**
	 * Same rule as the hotspot overload: below version 590, a null trigger or posR 0 gives radius.
	 */
	public float getRadius(TriggerData data) {
		if (CreatorHelper.version < 590 || data == null)
			return radius;
		if (data.getPosR() == 0) {
			return radius;
		} else {
			return data.getPosR();
		}
	}

	/**
	 * Same rule as the hotspot overload: below version 590, a null event or posR 0 gives radius.
	 */
	public float getRadius(HotPotData.Event event) {
		if (CreatorHelper.version < 590 || event == null)
			return radius;
		if (event.getPosR() == 0) {
			return radius;
		} else {
			return event.getPosR();
		}
	}

	public void initModelDataOffsetAndSize(String modelPath, XSkeletonActor actor) {
		HotPotDataManager manager = this.hotPotDataManager;
		if (manager != null) {
			manager.initModelDataOffsetAndSize(modelPath, actor);
		}
	}

	public void loadImage(ImageData image, String path, XActorGroup aScreen,
			float aCurrentR, float aCurrentP,final int actorType, int subMode,
			XActorGroup clickGroup, NpvHotPotData npvHotPotData,
			HotPotData.HotPot hotPot, boolean hidden,boolean isHotspotDrag,
			int imageNum) {
		final float alpha = image.getAlpha();
		// The cache key combines scene id, image id and the path's MD5. The same image in another
		// scene, or from another path, gets its own texture. With sceneId 3 and id 7 the key
		// starts "image_3_7".
		final String imageKey="image_" + this.sceneId + "_"
				+ image.getId() + Utils.getStringMD5(path);
		// A texture that already exists is reused and no load is started. Here imageNum is passed
		// as the type, as it is on the load paths below.
		if (PicturesUtil.isBitmapTextureCreated(imageKey)) {
			loadImageActor(imageNum,0,imageKey,aScreen,alpha);
		} else {
			if (FileUtils.isOnlineResource(path)) {
				// Online images are fetched by ImageLoadTask on the UI thread. When there is no
				// activity, nothing is loaded for them.
				Activity activity = CreatorAllBaseScene.this.getActivity();
				if (activity != null) {
					activity.runOnUiThread(new ImageLoadTask(this, activity, path, image, imageNum, aScreen, aCurrentR, aCurrentP));
				}

			} else {
				loadImage(image.getImageName(), path,image.getImageType(),
						imageNum,image.isHasFilePos(),image.getPositionInfo(),aScreen,aCurrentR, aCurrentP, image.getLoopMode(), image.getLoopNumber(), image.getIntervalTime(),alpha);
			}
		}
		// hotPot is read before the hidden check, so it must be non-null even for hidden hotspots.
		// With the global trigger flag set, the scene-wide effect replaces the hotspot's own.
		boolean isSetGlobalTrigger = hotPot.getIsSetGlobalTrigger();
		HotPotData.HotspotTriggerEffect triggerEffect = hotPot.getMHotspotTriggerEffect();
		HotPotData.HotspotTriggerEffect hotspotTriggerEffect1 = isSetGlobalTrigger ? hotspotTriggerEffect
				: triggerEffect;
		// Hidden hotspots still have their image loaded, but get no related actor, enable change
		// or click listener.
		if(hidden){
			return;
		}
		if (npvHotPotData != null) {
			npvHotPotData.setRelatedActor(aScreen);
		}

		// A dragged hotspot keeps its related actor but keeps its enabled state and gets no click
		// listener.
		if(isHotspotDrag){
			return;
		}
		// Only actorType 1 leaves the screen enabled.
		if (actorType != 1) {
			aScreen.setEnabled(false);
		}
		// navigation must be set before this point, because it is dereferenced without a check.
		if (clickGroup != null ) {
			// 设置点击回调事件
			clickGroup.setEventListener(new NormalActorListener(this, aScreen,
					actorType, subMode, clickGroup, image.getDisplayAlign(),
					navigation.getMClickLarger(), buildSoundPath(navigation
							.getMClickAudioPath()), hotspotTriggerEffect1,
					image.isSetVideoPause(),
					image.getId(), image.getTriggerType(),
					image.getObjectId(), NewNormalActorListener.MemberHelper.build(image.isGlobal(),image.getHotspotType(),image.getHotspotName())));
		}
	}

	public void loadImage(String imageName, final String path,int imageType,
			final int actorType, boolean hasFilePos,
			BaseData.FilePositionInfo positionInfo, XActorGroup group,
								 float aCurrentR, float aCurrentP, int loopType,
								 int loopCount, int intervalTime, float alpha) {
		boolean isGif = FileUtils.isGIF(imageName);
		boolean isWebp = FileUtils.isWebp(imageName);
		// imageType 13 sends GIF and WebP files through the static texture loader as well.
		if (imageType != 13 && (isGif || isWebp)) {
			boolean isAnimatedWebp = false;
			if (isWebp) {
				isAnimatedWebp = isAnimatedWebp(path,positionInfo);
			}
			// A still WebP is loaded like any static image. Only GIFs and animated WebPs become
			// XAnimGIFImage actors.
			if(isWebp && !isAnimatedWebp){
				ImageLoaderUtils.loadImage(this,positionInfo, path,path, new KtxLoadListener() {
					@Override
					public void onLoadComplete(final String imageName) {
						loadImageActor(actorType, 0, imageName,
								group, alpha);
					}
				});
			}else {
				// With hasFilePos the frames are read from the FileLoader's shared file, and the
				// offset and length below select this image's bytes. If positionInfo is null, the
				// shared file is used without an offset.
				XAnimGIFImage baseImg = ActorUtils.getGIFImage(hasFilePos?FileLoader.getInstance().getFileName():path,
						aCurrentR,
						aCurrentP);
				baseImg.setName("gifImage");
				if (hasFilePos && positionInfo != null) {
					baseImg.setGifDataOffset(positionInfo.getOffset());
					baseImg.setGifDataSize(positionInfo.getLength());
				}
				if (isAnimatedWebp){
					baseImg.setAnimatedWebp(true);
				}
				baseImg.setAlpha(alpha);
				// The loop count is applied only for loopType 1 with a positive count. Otherwise
				// the actor keeps its own loop default.
				if (loopType == 1 && loopCount > 0) {
					baseImg.setLoopCount(loopCount);
				}
				baseImg.setIntervalTime(intervalTime);
				XActorGroup.LayoutParam param = new XActorGroup.LayoutParam(0,
						0, 0);
				group.addChild(baseImg, param);

				setOverLay(group);
			}
		} else {
			ImageLoaderUtils.loadImage(this,positionInfo, path, path,  new KtxLoadListener() {
				@Override
				public void onLoadComplete(final String imageName) {

					loadImageActor(actorType, 0, imageName,
							group, alpha);

				}
			});
		}
	}
	public boolean checkShowSceneList() {
		return true;
	}

	public float getRatio(float ratio) {
		return 1;
	}

	public float getCenterZ() {
		return 0;
	}

	public void loadRingHotPot(HotPotData.HotPot hotPot, int index, int actorType,
							   boolean hidden, NpvHotPotData npvData, XActorGroup actor) {
	}

	public void loadImageHotPot(HotPotData.HotPot hotPot, int index, int actorType,
			boolean hidden, NpvHotPotData npvData, XActorGroup actor,boolean isHotspotDrag) {
	}

	/**
	 * This only appends; it runs nothing itself. LinkedList is not synchronized, so adding and
	 * draining must happen on one thread or under a shared lock.
	 */
	public void addToGLQueue(Runnable runnable) {
		mQueue.add(runnable);
	}

	public boolean hasAllBackgroundAudio(int npvMode) {
		// Versions below 581 always report no background audio.
		if (CreatorHelper.version >= 581) {
			return BackgroundAudioManager.getInstance().hasAllBackgroundAudio(
					npvMode);
		}
		return false;
	}


	public void handleImageListHotspot(HotPotData.HotPot mHotPot, ImageListData mImageList,
									   HotPotData.HotspotInfo mCurHotspot, XActorGroup mDataAttachActor,
									   float mCurrentR, float mCurrentPhi) {
	}

	public void handleAppHotspot(HotPotData.HotPot mHotPot, AppData mApp, HotPotData.HotspotInfo mCurHotspot,
								 XActorGroup mDataAttachActor, float mCurrentR, float mCurrentPhi) {
	}

	public boolean navClickSceneList() {
		return false;
	}

	public void loadSceneContentFirst(){

	}

	public boolean isLandScape() {
		return true;
	}

	public void playVideo(VideoData videoData,  boolean isPlayerReady, final int currentModel,
						  final boolean currentShouldPlay, boolean isCanRest, XActorGroup group) {
	}

	public void handleTriggerDrag(XActorGroup actor, float currentR,
									 float currentPhi, boolean reachBorder, int requestCode,
									 TriggerData trigger, TriggerAreaInfo trigArea) {
	}

	public XPanel getShadowPanel() {
		return null;
	};


	public void setShadowPanel(XPanel panel) {}

	public void setShadowPanelEnable(boolean enable) {};

	public void addArrow(XActorGroup group, float currentR, List<String> arrowPaths, int index,
			boolean hasFilePos, List<BaseData.FilePositionInfo> positionInfos, boolean hidden) {
	}

	public void clearDrag() {
	}

	public void clearSceneEffectController() {
	}

	public void closeCenterContent() {
	}

	public void closeCenterContent(String id) {
	}

	public void closeCenterContent(boolean immediately, String id) {
	}

	public void closeCenterHot(String id) {
	}

	public void closeComponent(String id) {
	}

	public void createSkyBox() {
	}

	@Override
	public void endLoadingAnim() {
	}

	public void enterPopupLayer(XActor actor) {
	}

	public void exitPopupLayer() {
	}

	public String fileChoose(String path, String fileName) {
		return null;
	}

	@Override
	public long getAnimDurring() {
		return 0;
	}

	public int getCurrentPosition() {
		return 0;
	}

	public int getDuration() {
		return 0;
	}

	public int getHotPotID(int index) {
		return 0;
	}

	public NavigationView getNavigationView() {
		return null;
	}

	public void goModelPreviewScene(Intent intent, boolean isFinish) {
	}

	public void handleHotpotDrag(XActorGroup actor, float currentR, float currentPhi,
			int actorType, int subMode, boolean reachBorder, int requestCode) {
	}

	public void handleImageHotspot(HotPotData.HotPot mHotPot, ImageData mImage,
								   HotPotData.HotspotInfo mCurHotspot, XActorGroup mDataAttachActor,
								   float mCurrentR, float mCurrentPhi) {
	}

	public void handleLabelHotspot(HotPotData.HotPot mHotPot, LabelData mLabel,
								   HotPotData.HotspotInfo mCurHotspot, XActorGroup mDataAttachActor,
								   float mCurrentR, float mCurrentPhi) {
	}

	public XActorGroup handleSelectorInit(HotPotData.HotPot hotPot, XActorGroup group, int index) {
		return null;
	}

	public void handleSelectorLink(HotPotData.HotPot hotPot, int index, int actorType,
			XActorGroup group, boolean hidden) {
	}

	public void handleVideoHotspot(HotPotData.HotPot mHotPot, VideoData mVideo,
								   HotPotData.HotspotInfo mCurHotspot, XActorGroup mDataAttachActor,
								   float mCurrentR, float mCurrentPhi) {
	}

	public void hideSceneList() {
	}

	public void initLabel(String text) {
	}

	public boolean isActorDragging() {
		return false;
	}

	public boolean isNeedToPlayAllBackgroundAudio() {
		return false;
	}

	public boolean isVideoControlNeedShow() {
		return false;
	}

	public void jumpToRingHot(RingData ringData, List<String> paths) {
	}

	public void loadAppHotPot(HotPotData.HotPot hotPot, int index, int actorType,
			boolean hidden, NpvHotPotData npvData, XActorGroup actor,boolean isHotspotDrag) {
	}

	public void loadCenterHotContent(HotPotData.HotPot hotPot) {
	}

	public void loadComponentActor(HotPotData.SkyBoxSceneAttribute attribute, XActorGroup group,
			int index, boolean hidden, int actorType, NpvHotPotData npvData, int requestCode) {
	}

	public void loadComponentModel(HotPotData.HotPot hotPot) {
	}

	public void loadHotPotsModel(HotPotData.HotPot hotPot, HotspotBean bean, HotPotDataManager manager,
			HotPotData.HotspotInfo hotspot, int index, int actorType, XActorGroup group) {
	}

	public void loadImageActor(int type, int index, String imageName, XActorGroup group, float alpha) {
	}

	public void loadImageListHotPot(HotPotData.HotPot hotPot, int index, int actorType,
			boolean hidden, NpvHotPotData npvData, XActorGroup actor,boolean isHotspotDrag) {
	}

	public void loadImageListHotPot(XActor actor, int index, int actorType, XActorGroup group,
			int subMode, HotPotData.HotspotTriggerEffect effect) {
	}

	public void loadImageTextHotPot(HotPotData.HotPot hotPot, int index, int actorType,
			boolean hidden, NpvHotPotData npvData, XActorGroup actor,boolean isHotspotDrag) {
	}

	public void loadImageTextHotPot(XActor actor, int index, int actorType, XActorGroup group,
			int subMode, HotPotData.HotspotTriggerEffect effect) {
	}

	public void loadLabelHotPot(HotPotData.HotPot hotPot, int index, int actorType,
			boolean hidden, NpvHotPotData npvData, XActorGroup actor,boolean isHotspotDrag) {
	}

	public void loadLinkHotPot(HotPotData.HotPot hotPot, int index, int actorType,
			XActorGroup actor, boolean hidden) {
	}

	public void loadNewPage(RingData ringData) {
	}

	public void loadSceneSwitchHotPot(HotPotData.HotPot hotPot, int index, XActorGroup actor) {
	}

	public void loadVideoHotPot(HotPotData.HotPot hotPot, int index, int actorType,
			XActorGroup actor, boolean hidden, boolean isHotspotDrag) {
	}

	@Override
	public void onFailed() {
	}

	@Override
	public void onIMEShown(AppInfo info) {
	}

	public void onSceneEnd() {
	}

	public void pauseActors(XActor actor) {
	}

	public void playerPause() {
	}

	public void playerStart() {
	}

	public void playerStop() {
	}

	public void removeSkyBox() {
	}

	public void sceneBack() {
	}

	public void seekTo(float progress) {
	}

	public void selectorActorGazeEnter(HotPotData.HotPot hotPot) {
	}

	public void selectorActorGazeExit(HotPotData.HotPot hotPot) {
	}

	public void sendMessage(String message) {
	}

	public void setActorSandSparseArray(HotPotData.HotPot hotPot, XActor actor, int index, int actorType) {
	}

	public void setActorSandSparseArray(XActor actor, int index, int actorType, int hotPotId) {
	}

	public void setCurDragType(int dragType) {
	}

	public void setDragActor(XActor actor) {
	}

	public void setNavigationGazeTrigger(XActorGroup group) {
	}

	public void setSyncVrUnSelection(XActor actor) {
	}

	public void setVersionRotateCenter(XActor actor, XActor centerActor, float x, float y, float z,
			float currentR, float currentPhi) {
	}

	@Override
	public void startLoadingAnim() {
	}

	public void switchScene(SceneData sceneData) {
	}

	public void switchSceneHotpot(SceneData sceneData, HotPotData.HotPot hotPot) {
	}

	public class SelectorActorListener implements IXActorEventListener {
		public XActorGroup group;
		public HotPotData.HotPot hotPot;
		public int id;
		public int sceneId;
		public RingData ringData;
		public long jumpSceneStartTime;
		public boolean isXAndroidViewClick = false;

		public SelectorActorListener(int _sceneId, int id_, HotPotData.HotPot hotPot, XActorGroup group, long jumpSceneStartTime) {
			this.sceneId = _sceneId;
			this.id = id_;
			this.hotPot = hotPot;
			this.group = group;
			this.jumpSceneStartTime = jumpSceneStartTime;
			// Ring data is resolved once here; a ring hotspot whose data resolves to null is
			// ignored on trigger.
			if (hotPot != null && hotPot.hasRingHotspot()) {
				ringData = DataUtils.getRingData(hotPot, nptData, hotPotDataManager);
			}
		}

		@Override
		public void onAnimation(XActor actor, boolean isBegin) {
		}

		@Override
		public void onGazeEnter(XActor actor) {
            selectorActorGazeEnter(hotPot);
		}

		@Override
		public void onGazeExit(XActor actor) {
            selectorActorGazeExit(hotPot);
        }

		@Override
		public boolean onGazeTrigger(XActor actor) {
			// Gaze triggers are ignored while dragging, so a drag never ends in a click; false
			// leaves the event unconsumed.
			if (getBaseSceneModel() != null && getBaseSceneModel().isDragging()) {
				return false;
			}
			// A key-down handler already took this input, so it is consumed without acting.
			if (isOnKeyDownConsume) {
				return true;
			}
			if (isXAndroidViewClick) {
				if (ProductType.isPhone()) {
					return onTrigger(actor);
				} else {
					long time = System.currentTimeMillis();
					// only accept a view click that follows the click time closely
					if (time - clickTime < 250) {
						return onTrigger(actor);
					}
				}
			} else {
				return onTrigger(actor);
			}
			return false;
		}

		private boolean onTrigger(XActor actor) {
			// A nonzero scene id makes this a jump selector; zero shows the hotspot's own content
			// in place.
			if (sceneId != 0) {
				for (SceneData itr : sceneList) {
					if (sceneId != itr.getSceneId()) {
						continue;
					}
					if (ProductType.isPhone()) {
						String jsonStr = MessageHelper.buildHotpotMessageObject(1, id);
						sendMessage(jsonStr);
					} else {
						if (group == globalSelector) {
							mNavigationView.hide();
						}
					}
					// Jumping to the scene already shown sets forceSwitch so the switch still
					// runs; it is cleared right after.
					if (CreatorAllBaseScene.this.sceneId == sceneId) {
						forceSwitch = true;
					}
					ReportManager.getInstance().componentClick(id, 2);
					// The start time is set before switching so the target scene begins from it.
					itr.setStartTime(jumpSceneStartTime);
					switchSceneHotpot(itr, this.hotPot);
					if (forceSwitch) {
						forceSwitch = false;
					}
					// On phone only the first scene with this id is used; elsewhere the loop goes
					// on through the list.
					if (ProductType.isPhone()) {
						return true;
					}
				}
			} else {
				if (hotPot != null) {
					ReportManager.getInstance().componentClick(id, 1);
					// Each branch below first looks for an actor already built under its type name
					// plus the hotspot id, for example "image12", and re-enables it; only when
					// none exists is it loaded.
					XActorGroup newGroup = handleSelectorInit(hotPot, group, id);
					if (hotPot.hasMImageHotPot()) {
						XActor selectorActor = newGroup
								.getChild(StringUtil.newStringBuilder("image").append(hotPot.getMHotPotID()).toString());
						if (selectorActor != null) {
							selectorActor.setEnabled(true);
							HotspotGroupHelper.refreshSelectorGroupSize(newGroup, selectorActor);
						} else {
							loadImageHotPot(hotPot, 0, 0, true, null, newGroup, true);
						}
					} else if (hotPot.hasMLabelHotPot()) {
						XActor selectorActor = newGroup
								.getChild(StringUtil.newStringBuilder("text").append(hotPot.getMHotPotID()).toString());
						if (selectorActor != null) {
							selectorActor.setEnabled(true);
							HotspotGroupHelper.refreshSelectorGroupSize(newGroup, selectorActor);
						} else {
							loadLabelHotPot(hotPot, 0, 0, true, null, newGroup, true);
						}
					} else if (hotPot.hasMImageListHotPot()) {
						XActor selectorActor = newGroup
								.getChild(StringUtil.newStringBuilder("imageList").append(hotPot.getMHotPotID()).toString());
						if (selectorActor != null) {
							// Image lists have their index reset before being shown again.
							resetImageListIndex(selectorActor);
							selectorActor.setEnabled(true);
							HotspotGroupHelper.refreshSelectorGroupSize(newGroup, selectorActor);
						} else {
							loadImageListHotPot(hotPot, 0, 0, true, null, newGroup, true);
						}
					} else if (hotPot.hasMImageTxtHotPot()) {
						XActor selectorActor = newGroup
								.getChild(StringUtil.newStringBuilder("imageText").append(hotPot.getMHotPotID()).toString());
						if (selectorActor != null) {
							selectorActor.setEnabled(true);
							HotspotGroupHelper.refreshSelectorGroupSize(newGroup, selectorActor);
						} else {
							loadImageTextHotPot(hotPot, 0, 0, true, null, newGroup, true);
						}
					} else if (hotPot.hasMAudioHotPot()) {
						handleSelectorAudio(hotPot, actor, newGroup);
					} else if (hotPot.hasMVideoImageHotPot()) {
						handleSelectorVideo(hotPot, actor, newGroup);
					} else if (hotPot.hasHyperlinkHotspot()) {
						handleSelectorLink(hotPot, 0, 0, newGroup, true);
					} else if (hotPot.hasRingHotspot() && ringData != null) {
						loadNewPage(ringData);
					}
				}
			}
			// A view click in VR ends the press-and-follow state so the follow runnable stops
			// firing.
			if (ProductType.isVr()) {
				if (isXAndroidViewClick) {
					mPressingConfirm = false;
					mLastAngles = null;
					getMainHandler().removeCallbacks(mFollowRunnable);
				}
			}
			return true;
		}

		public void setXAndroidViewClick(boolean isXAndroidViewClick) {
			this.isXAndroidViewClick = isXAndroidViewClick;
		}
	}

	public class SelectorPanelEventListener implements IXActorEventListener {
		public int id;
		public int hotId;

		public SelectorPanelEventListener(int id, int hotId) {
			this.id = id;
			this.hotId = hotId;
		}

		@Override
		public void onAnimation(XActor actor, boolean isBegin) {
		}

		@Override
		public void onGazeEnter(XActor actor) {
		}

		@Override
		public void onGazeExit(XActor actor) {
		}

		@Override
		public boolean onGazeTrigger(XActor actor) {
			if (getBaseSceneModel() != null && getBaseSceneModel().isDragging()) {
				return false;
			}
			if (isOnKeyDownConsume) {
				return true;
			}
			if (ProductType.isSyncPhone()) {
				String jsonStr = MessageHelper.buildHotpotMessageObject(14, hotId);
				sendMessage(jsonStr);
			}
			if (selectorAudioDataList != null && selectorAudioDataList.size() > 0) {
				for (SelectorAudioData data : selectorAudioDataList) {
					AudioPlayer audioPlayer = data.getAudioPlayer();
					if (data.getId() == id) {
						// Selecting the entry that is already active leaves its player as it is.
						if (lastSelectorId != id) {
							mSelectorAudioUsing = true;
							if (type == 1) {
								stopAudio();
							} else if (type == 2) {
								stopVideo();
							}
							// The previous flag is kept so scene audio resumes only when the last
							// entry paused media and this one does not.
							boolean lastStatus = isPauseMediaBySelector;
							isPauseMediaBySelector = data.isPauseMedia();
							if (isPauseMediaBySelector) {
								if (hasBackgroundAudio(sceneId)) {
									backgroundAudioPlayer.pause();
								}
								// With app-wide background audio that should play, the application
								// player is paused; otherwise only this scene's background audio
								// is.
								if (hasAllBackgroundAudio() && isNeedToPlayAllBackgroundAudio()) {
									if (app != null) {
										app.pause();
									}
								} else {
									if (hasAllBackgroundAudio(sceneId)) {
										BackgroundAudioManager.getInstance().pause(sceneId);
									}
								}
								pauseComponentVideoPlayer();
								stopSelectorComponentVideo();
								if (CreatorAllBaseScene.this instanceof CreatorNpuPreviewScene) {
									CreatorNpuPreviewScene scene = (CreatorNpuPreviewScene) CreatorAllBaseScene.this;
									scene.getVideoSceneModel().pauseVideo(true);
								}
							}
							if (lastStatus && !isPauseMediaBySelector) {
								resumeSceneAudio();
							}
							/* judge if playing */
							if (audioPlayer != null && !audioPlayer.isPlaying()) {
								audioPlayer.start();
							}
							componentAudioPlayer = audioPlayer;
							lastSelectorId = id;
						}
					} else {
						/*
						* other audio playing
						*/
						if (audioPlayer != null && audioPlayer.isPlaying()) {
							audioPlayer.pause();
						}
					}
				}
			}
			return true;
		}
	}

	public class MarkRunnable implements Runnable {
		public XImage mark;

		public MarkRunnable(XImage mark) {
			this.mark = mark;
		}

		@Override
		public void run() {
			mark.setEnabled(false);
		}
	}

	public class HotspotBean {
		public List<String> animationPathList;

		public String hotPotImageName;
		public String name;
		public int hotPotShowType;
		public int hotPotDisappearType;
		public HotPotData.Vec2 position;
		public Vec3 centerPosition;
		public boolean isShowName;
		public int state;
		public float hotPotWidth;
		public float hotPotHeight;
		public int id;
		public float fontSize;
		public float actorNameHeight;
		public HotPotData.HotspotInfo hotspotInfo;
		public HotPotData.HotPotAppearance appearance;
		public boolean isModel;
        public boolean isGif;
        public boolean isWebp;
		public boolean isAnimatedWebp = false;
		public float scale = 1f;
		public float opacity = 1f;
		public boolean isShow = true;

		/**
		 * Fills this bean from the hotspot and returns it. Hotspot info, when present, overrides
		 * the icon position and the label size.
		 */
		public HotspotBean buildHotspotBean(HotPotData.HotPot hotPot) {
			HotPotData.HotPotAttribute att = hotPot.getMAttribute();
			id = hotPot.getMHotPotID();
			name = hotPot.getMName();
			isShowName = hotPot.getMShowName() == 1 ? true : false;
			hotPotShowType = 0;
			hotPotDisappearType = 0;
			hotPotShowType = hotPot.getMDisplayMode().getNumber();
			hotPotDisappearType = hotPot.getMDisappearMode().getNumber();

			appearance = att.getMAppearance();
			if (Constants.TAG_ISLOCAL) {
				hotPotImageName = appearance.getMAppearanceImage();
				// Local builds keep only the part after the last "/".
				hotPotImageName = StringUtil.substringAfterLast(hotPotImageName, "/", 1);
			} else {
				hotPotImageName = hotPotDataManager
						.getFileUrl(fileChoose(appearance.getMFileUrl(), appearance.getMAppearanceImage()));
			}
			position = hotPot.getMPosition();
			Log.d("CreatorAllBaseScene", StringUtil.newStringBuilder("buildHotspotBean: ").append(position).toString());
			hotspotInfo = DataUtils.getHotspotInfo(hotPot);
			if (hotspotInfo != null) {
				position = hotspotInfo.getIconPos();
				Log.d("CreatorAllBaseScene", StringUtil.newStringBuilder("buildHotspotBean: ").append(position).toString());
			}

			float angleX = position.getMX();
			float angleY = position.getMY();
			state = hotPot.getMState();
	        isModel = FileUtils.isModel(hotPotImageName);
	        isGif = FileUtils.isGIF(hotPotImageName);
	        isWebp = FileUtils.isWebp(hotPotImageName);
	        // A WebP counts as animated only when gif image info can be read from it.
	        if (isWebp && CreatorHelper.getGifImageInfo(hotPotImageName) != null) {
	            isAnimatedWebp = true;
	        }
			// Hotspots in state 0 and models get 90 degrees added to the horizontal angle, plus
			// 180 more when the view angle is reset: 30 becomes 120, or 300.
			if (state == 0 || isModel) {
				angleX = angleX + 90.0F;
	            if (isNeedResetViewAngle) {
	                angleX = angleX + 180.0F;
				}
			}
			centerPosition = Utils.getSpherePoint(angleX, angleY, getRadius(hotspotInfo));
			hotPotWidth = 1.0f;
			hotPotHeight = 1.0f;
			if (hotPot.hasMLabelSize()) {
				HotPotData.Vec2 labelSize = hotPot.getMLabelSize();
				// Size divided by 50 and scaled by actorFactor: a 100 x 50 label with actorFactor
				// 1 gives 2.0 x 1.0.
				hotPotWidth = labelSize.getMX() / 50.0F * actorFactor;
				hotPotHeight = labelSize.getMY() / 50.0F * actorFactor;
			}

			fontSize = 14f;
			if (hotspotInfo != null) {
				if (hotspotInfo.hasLabelSize()) {
					HotPotData.Vec2 labelSize = hotspotInfo.getLabelSize();
					hotPotWidth = labelSize.getMX() / 50.0F * actorFactor;
					hotPotHeight = labelSize.getMY() / 50.0F * actorFactor;
				}
				fontSize = hotspotInfo.getFontSize();
			}
			// Font size is raised to at least 12 and then scaled by 1.3: 10 becomes 15.6, and with
			// actorFactor 1 the name height is 15.6 / 14 * 0.65, about 0.72.
			if (fontSize < 12.0F) {
				fontSize = 12.0F;
			}
			fontSize *= 1.3f;
			actorNameHeight = actorFactor * 0.65F;
			actorNameHeight = fontSize / 14f * actorNameHeight;

			// Below version 590 the defaults stay: scale 1, opacity 1, shown.
			if (CreatorHelper.version >= 590) {
				scale = hotPot.getScale();
				opacity = hotPot.getOpacity();
				isShow = hotPot.getIsShow();
			}

	        // Below version name 6.0.0 animationPathList stays null.
	        if (Utils.compareVersion(CreatorHelper.versionName, "6.0.0") >= 0) {
				animationPathList = hotPot.getAnimationPathList();
			}
			return this;
		}
	}

}
