package com.brisato.creator.scene;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.SelectorAudioData;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.VideoData;
import com.brisato.creator.data.manager.AnimationManager;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.data.manager.NptManager;
import com.brisato.creator.listener.CloseActorListener;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.model.AllBaseSceneModel;
import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.subtitle.SubtitleManager;
import com.brisato.creator.utils.AudioPlayer;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.BackgroundAudioPlayer;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.SceneEffectController;
import com.brisato.creator.utils.VideoPlayer;
import com.brisato.creator.view.GLWebView;
import com.brisato.creator.view.SceneListPanel;
import com.brisato.lib.vr.NVREye;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import x.core.action.XRotateByAction;
import x.core.constant.Constant;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XLabel;
import x.core.ui.XSpaceRect;
import x.core.ui.XStaticModelActor;
import x.core.ui.animation.XRotateAnimation;
import x.core.ui.surface.XSurfaceArea;
import x.core.util.XVec3;

/**
 * Base scene for creator content that coordinates hotspot audio, component video, background audio
 * and live video, so that one hotspot medium plays at a time.
 */
public class CreatorAllBaseScene extends RenderBaseScene
implements NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {

    public CreatorGlobalApplication app;
    public AudioPlayer audioPlayer;
    public AudioPlayer componentAudioPlayer;
    public VideoPlayer videoPlayer;

    public String currentAudioSource;

    public Handler handler;
    public RetrofitHelper retrofitHelper;
    public boolean hasClicked;
    public boolean needStop;

    public HotPotDataManager hotPotDataManager;
    public NptManager nptManager;
    public BackgroundAudioPlayer backgroundAudioPlayer;
    public SubtitleManager subtitleManager;
    public float radius = 18.0f;
    /**
     * Stays -1 until a subclass assigns it; background audio calls pass this value.
     */
    public int sceneId = -1;
    public HotPotData.Navigation navigation;
    /**
     * Copy-on-write lets pauseActors iterate while actors are added or removed from another
     * thread.
     */
    public List<XActor> hotPotActors = new CopyOnWriteArrayList<>();
    public Map<String, Boolean> audioStateMap = new HashMap<>();
    public Map<String, XRotateAnimation> audioAnimationMap = new HashMap<>();
    /**
     * Keyed by component actor; playLiveVideo looks up a video group's parent here before falling
     * back to videoPlayer.
     */
    public ConcurrentHashMap<XActor, VideoPlayer> componentVideoPlayerMap = new ConcurrentHashMap<>();

    public boolean isNeedResetViewAngle;
    public boolean mSelectorAudioUsing = false;
    /**
     * -1 means no hotspot audio is playing; onCompletion restores it.
     */
    public int curPlayAudioId = -1;
    public boolean mHeadGroupPaused = false;

    public boolean isPauseVideo = false;
    public boolean isSelectorAudioOrVideo;
    public boolean isPauseMediaBySelector;
    public boolean isPauseMediaByHotspot;
    /**
     * Set to 1 while audio from playAudio runs and reset to 0 when it completes; a value of 2
     * makes playAudio stop video first.
     */
    public int type;
    public XActorGroup curPlayAudioHotGroup;

    public List<TriggerData> triggerDataList = new ArrayList<>();

    public boolean mHasSelectorAudio = false;
    public HotPotData.HotspotTriggerEffect hotspotTriggerEffect;
    public boolean isVideoPaused;

    public HashMap<Integer, XImage> audioImages = new HashMap<>();
    public List<SelectorAudioData> selectorAudioDataList = new ArrayList<>();

    public SparseArray<float[]> matrixArray = new SparseArray<>();
    public SceneEffectController mSceneEffectController;
    public SceneListPanel sceneListPanel;

    public int renderOrderOffset;
    public AnimationManager animationManager;
    public AllBaseSceneModel mAllBaseSceneModel;
    public XImage panel_loadTip_img;
    public XLabel panel_loadTip_netSpeed_tip;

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
        if (what == 1003) {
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

    // Takes a screenshot every two seconds until removed in onDestroy
    public Runnable screenShotRunnable = new Runnable() {
        @Override
        public void run() {
            startScreenShot();
            handler.postDelayed(screenShotRunnable, 2000L);
        }
    };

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
}
