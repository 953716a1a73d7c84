package com.brisato.creator.scene;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import app.text.StringUtil;

import com.brisato.creator.data.CategoryData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.RingData;
import com.brisato.creator.data.VideoData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.listener.CloseActorListener;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.listener.NormalActorListener;
import com.brisato.creator.model.BaseSceneModel;
import com.brisato.creator.model.FollowListenerController;
import com.brisato.creator.model.GlobalSelectorStatus;
import com.brisato.creator.report.ReportManager;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.GlobalListenerController;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.SoundPoolUtils;
import com.brisato.creator.utils.VideoPlayer;
import com.brisato.creator.view.NavigationView;
import com.brisato.creator.view.RingHotspotGroup;
import com.brisato.lib.vr.BrisatoVRService;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.List;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XPanel;

/**
 * Base for creator scenes. It builds navigation, ring hotspots and video hotspots, and it receives
 * actor events, screenshots and condition matches.
 */
public class CreatorBaseScene extends CreatorAllBaseScene implements IXActorEventListener, NVRScreenShotListener, ConditionManager.OnConditionMatchListener {
    public ObjectAnimator animator;
    public BaseSceneModel mBaseSceneModel;
    public XPanel shadowPanel;
    public SparseArray<XActor> sandSparseArray = new SparseArray<>();

    @Override
    public void onCreate() {
        // These steps run before super.onCreate(). Moving them after it would change the state the
        // base onCreate() runs with.
        if (ProductType.isVr6dof()) {
            switchHandleFollowHead(false);
        }
        // renderMode 0 is the special case checked for head-following hotspots below, so this
        // scene starts outside it.
        renderMode = 2;
        if (!ProductType.isBasicVr()) {
            BrisatoVRService brisatoVRService = getBrisatoVRService();
            if (brisatoVRService != null) {
                brisatoVRService.regHandleNKey(1);  //物理按键回调监听
            }
        }
        super.onCreate();
        setFovEnable(false);
        // Waiting and model preview scenes get no arrow, and basic VR never gets one.
        boolean needArrow = !(this instanceof CreatorWaitingScene) && !(this instanceof ModelPreviewScene);
        // videoPlayer is dereferenced here, so it must exist once super.onCreate() returns.
        videoPlayer.setPlayerEventListener(videoPlayerListener);
        mNavigationView = new NavigationView(this);
        mBaseSceneModel = new BaseSceneModel(this);
        if (!ProductType.isBasicVr() && needArrow) {
            initArrow();
        }
    }

    /**
     * Builds or refreshes navigation and does nothing when navigation is null. It is safe to call
     * again: the scene list is initialised only once and the navigation group is created only
     * once.
     */
    public void loadNavigation() {
        Log.d("CreatorBaseScene", "loadNavigation: ");
        if (navigation == null) {
            return;
        }
        int hasCategory = navigation.getMHasCategory();
        // A closed scene list turns a category flag of 1 into 0, so the list is not shown below.
        if (CreatorHelper.isSceneListClose && hasCategory == 1) {
            hasCategory = 0;
        }
        int enable = navigation.getEnable();
        int showMode = navigation.getShowMode();

        int showCategoryIcon = navigation.getMShowcategoryIcon();
        List<CategoryData> categoryList = hotPotDataManager.getCategoryList();
        if (enable == 1) {
            // init SceneList
            if (sceneListPanel != null && !sceneListPanel.isSceneListLoaded()) {
                Log.d("CreatorBaseScene", "loadNavigation: init scene list");
                sceneListPanel.init(showMode, showCategoryIcon, categoryList);
            }
            // On basic VR the scene list is initialised but never shown here.
            if (!ProductType.isBasicVr()) {
                if (sceneListPanel != null && hasCategory == 1) {
                    sceneListPanel.showSceneList();
                }
            }
        }

        // Only the first selector and its first hotspot are used.
        if (navigation.getMSelectorsCount() > 0) {
            HotPotData.SkyBoxSceneAttribute selector = navigation.getMSelectors(0);
            int expand = selector.getMExpand();
            GlobalSelectorStatus.getInstance().init(expand == 1);
            isSandTableMode = selector.getMStandTable() == 1;

            if (selector.getMHotPotsCount() > 0) {
                HotPotData.HotPot hotPot = selector.getMHotPots(0);
                // The first call builds navigationGroup. Later calls only refresh its "selector"
                // child.
                if (navigationGroup == null) {
                    getAllBaseSceneModel().setGlobalSelectorAttribute(selector);
                    navigationGroup = mNavigationView.loadNavigationActor(expand, hotPot.getMDisplayAlign(), selector, null);
                } else {
                    XActor selectorActor = navigationGroup.getChild("selector");
                    if (selectorActor != null) {
                        // Sand table actors are copied back into actorSparseArray before the
                        // follow refresh. SparseArray.put replaces existing keys, so these values
                        // win over older entries.
                        if (sandSparseArray != null && sandSparseArray.size() > 0) {
                            int size = sandSparseArray.size();
                            for (int i = 0; i < size; i++) {
                                actorSparseArray.put(sandSparseArray.keyAt(i), sandSparseArray.valueAt(i));
                            }
                        }
                        // The third argument is true only in render mode 0.
                        FollowListenerController.refreshFollow(selectorActor, true, renderMode == 0, this);

                        // needExpend() reflects the expand flag passed to init() above.
                        if (GlobalSelectorStatus.getInstance().needExpend()) {
                            selectorActor.setEnabled(true);
                            mNavigationView.autoShowGlobalSelector();
                        } else {
                            selectorActor.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 直接跳转到新页面(旋转大图)
     */
    @Override
    public void loadNewPage(RingData ringData) {
        if (ringData != null) {
            RingHotspotScene.startForResult(this, ringData.getId(), ringData.getNewImageNames(), ringData.isAutoPlay(),
                    ringData.getPlaySpeed(), ringData.isHasFilePos(), ringData.getPositionInfoList(), ringData.getImageWidth(),
                    ringData.getImageHeight(), ringData.getAlpha(), ringData.getObjectId(), ringData.getTriggerType(), 1001);
        }
    }

    /**
     * Builds a ring hotspot group and attaches it to the parent or shadowPanel. It adds a close
     * control and wires the head group's gaze listener. It returns early if there is no hotspot or
     * no ring data.
     */
    @Override
    public void loadRingHotPot(HotPotData.HotPot hotPot, int hotPotShowType, int hotPotDisappearType,
                               boolean hasGlobalBack, NpvHotPotData npvHotPotData, XActorGroup parentActor) {
        if (hotPot == null) {
            return;
        }
        RingData ringData = DataUtils.getRingData(hotPot, nptData, hotPotDataManager);
        if (ringData == null) {
            return;
        }
        boolean isGlobalService = isGlobalHotspot(parentActor);
        ringData.setGlobal(isGlobalService);

        // Global rings and rings hosted by globalSelector are scaled by the navigation's fixed
        // ratio, while others use actorFactor alone. Global rings are also forced to display align
        // 2.
        boolean isBao = parentActor == globalSelector;
        float scale;
        if (isGlobalService) {
            ringData.setDisplayAlign(2);

            scale = actorFactor * NavigationView.getFixedRatio();
        } else {
            if (isBao) {
                scale = actorFactor * NavigationView.getFixedRatio();
            } else {
                scale = actorFactor;
            }
        }
        int id = ringData.getId();
        ringData.getImageNames();
        float width = ringData.getImageWidth();
        float height = ringData.getImageHeight();

        // parentActor is dereferenced here, so it must not be null.
        float parentH = parentActor.getHeight();
        XActorGroup parentHeadGroupActor = (XActorGroup) parentActor.getChild("headGroup");

        // edge length of the close button
        float size = scale * 0.7f;

        int displayAlign = ringData.getDisplayAlign();

        // checkSize may change the scaled size, and both returned values replace width and height.
        // The flag is true only for head-following rings (align 2).
        float[] wh = mBaseSceneModel.checkSize(width * scale, height * scale, displayAlign == 2);
        width = wh[0];
        height = wh[1];

        final RingHotspotGroup ringHotspotGroup = new RingHotspotGroup(ringData);
        ringHotspotGroup.setScene(this);
        ringHotspotGroup.setSize(width, height);
        ringHotspotGroup.setName("ring" + id);
        if (hasGlobalBack) {
            // close button
            final XActor closeActor = ActorUtils.getCloseActor(size, size);
            // Half the group plus half the button on each axis. With width 2 and size 0.7, x = (2
            // + 0.7) / 2 = 1.35, which is the group's half-width 1.0 plus the button's half-size
            // 0.35, so the button sits just past the group's corner.
            float x = (width + size) / 2;
            float y = (height + size) / 2;

            ringHotspotGroup.addLayer(closeActor, x, y);

            // This small z offset lifts the button off the ring's plane. refreshLayoutParam() is
            // called so the changed z takes effect.
            closeActor.getLayoutParam().z = 0.005f;
            closeActor.refreshLayoutParam();

            // Priority selectorMaxLayer + 30 keeps the ring above every selector layer.
            int priority = selectorMaxLayer + 30;
            parentActor.addChild(ringHotspotGroup, new XActorGroup.LayoutParam(0, 0, 0, priority));
            closeActor.setEventListener(new CloseActorListener(this, 20, ringHotspotGroup, parentActor, true));
        } else {
            if (displayAlign == 1 || displayAlign == 2) {
                // The default priority is 0 in 2D and 2 otherwise.
                int priority = is2D() ? 0 : 2;

                XActorGroup rLevel = parentActor;
                if (renderMode == 0 && displayAlign == 2) {
                    // In render mode 0, a head-following ring whose npv data asks for the display
                    // layer goes into shadowPanel instead of the parent. Both paths use priority
                    // 120.
                    if (isGlobalService || npvHotPotData == null || !npvHotPotData.isDisplayLayer()) {
                        priority = 120;
                    } else {
                        rLevel = shadowPanel;
                        priority = 120;
                    }
                }
                // Head-following rings tag their container with ringData. In render mode 0 they
                // also tag the head group.
                if (displayAlign == 2) {
                    rLevel.setTag(ringData);
                    if (renderMode == 0) {
                        parentHeadGroupActor.setTag(ringData);
                    }
                }
                boolean followHead = displayAlign == 2;
                rLevel.addChild(ringHotspotGroup, new XActorGroup.LayoutParam(0, 0, followHead ? 1 : 0, priority));

                // No close control is added for show type 1. Global rings use the navigation
                // back-close view, and other rings get their own button.
                if (hotPotShowType != 1) {
                    CloseActorListener closeActorListener = new CloseActorListener(this, 20, ringHotspotGroup,
                            rLevel, displayAlign, ringData.isSetVideoPause(),
                            ringData.getId(), ringData.getTriggerType(), ringData.getObjectId(), CloseActorListener.MemberHelper.build(ringData.isGlobal(), ringData.getHotspotType(), ringData.getHotspotName()));
                    if (isGlobalService) {
                        GlobalListenerController.initBackCloseView(mNavigationView, ringHotspotGroup, closeActorListener, 2);
                    } else {
                        XImage closeActor2 = createCloseBtn(size, size, ringHotspotGroup, width, height);
                        closeActor2.setEventListener(closeActorListener);
                    }
                }
            } else {
                float panelH = height;

                // With display align 0 the ring goes below the parent. With panel height 2, parent
                // height 1 and scale 1, y = -(2 + 1) / 2 + 0.35 = -1.15.
                float icon = -(panelH + parentH) / 2 + 0.35f * scale;
                parentActor.addChild(ringHotspotGroup, new XActorGroup.LayoutParam(0, icon, 0, 2));
            }
            // Global rings are then moved above the parent, replacing whatever layout the branch
            // above gave them. With height 2, parentH 1 and scale 1, y = (2 + 1) / 2 + 0.1 = 1.6,
            // at priority 30.
            if (isGlobalService) {
                ringHotspotGroup.setLayoutParam(new XActorGroup.LayoutParam(0, (height + parentH) / 2 + scale * 0.1f, 0, 30));
            }
        }

        boolean isSetJumpTrigger = hotPot.getIsSetGlobalTrigger();
        HotPotData.HotspotTriggerEffect selectTrigger = hotPot.getMHotspotTriggerEffect();
        // The global trigger flag swaps in the scene-wide trigger effect.
        if (isSetJumpTrigger) {
            selectTrigger = hotspotTriggerEffect;
        }
        if (npvHotPotData != null) {
            npvHotPotData.setRelatedActor(ringHotspotGroup);
        }

        // Any show type other than 1 leaves the ring disabled. The listener below receives both
        // the show type and the disappear type.
        if (hotPotShowType != 1) {
            ringHotspotGroup.setEnabled(false);
        }
        // Without a head group, no gaze listener is attached.
        if (parentHeadGroupActor != null) {
            NormalActorListener listener = new NormalActorListener(this,
                    ringHotspotGroup, hotPotShowType, hotPotDisappearType,
                    parentHeadGroupActor, ringData.getDisplayAlign(), navigation.getMClickLarger(),
                    buildSoundPath(navigation.getMClickAudioPath()),
                    selectTrigger, ringData.isSetVideoPause(),
                    ringData.getId(), ringData.getTriggerType(),
                    ringData.getObjectId(), NewNormalActorListener.MemberHelper.build(ringData.isGlobal(),
                            ringData.getHotspotType(), ringData.getHotspotName()));
            parentHeadGroupActor.setEventListener(listener);
        }
    }

    /**
     * Resolves the video source, registers the hotspot under its key and attaches a listener. Show
     * type 1 plays inline at once, and a trigger then toggles it. Other show types start and stop
     * on gaze.
     */
    @Override
    public void loadVideoHotPot(HotPotData.HotPot hotPot, int hotPotShowType, final int hotPotDisappearType,
                                final XActorGroup hotPotImage, boolean isSetJumpTrigger, boolean isTriggerSet) {
        if (hotPot == null) {
            return;
        }
        final VideoData videoData;
        // Trigger-set hotspots use live video data and take its source as-is.
        if (isTriggerSet) {
            videoData = DataUtils.getLiveVideoData(hotPot);
        } else {
            videoData = DataUtils.getVideoData(hotPot);
        }
        if (videoData == null) {
            return;
        }
        boolean isGlobalService = isGlobalHotspot(hotPotImage);
        videoData.setGlobal(isGlobalService);
        if (isGlobalService) {
            videoData.setDisplayAlign(2);
        }
        final int id = videoData.getId();
        String dataSource;
        if (isTriggerSet) {
            dataSource = videoData.getDataSource();
        } else {
            // Local mode keeps only the file name. It is served from CreatorHelper.server on port
            // 8080 when the app came from FTP, and from a local path otherwise.
            if (Constants.TAG_ISLOCAL) {
                String fileName = StringUtil.substringAfterLast(videoData.getDataSource(), "/", 1);
                if (app != null && app.isFromFTP()) {
                    dataSource = "http://" + CreatorHelper.server + ":" + 8080 + "/" + fileName;
                } else {
                    dataSource = FileUtils.getVideoPath(nptData, fileName);
                }
            } else {
                dataSource = hotPotDataManager.getFileUrl(videoData.getDataSource());
            }
        }
        videoData.getVideoWidth();
        videoData.getVideoHeight();
        videoData.getVideoType();

        XActorGroup headGroupActor = (XActorGroup) hotPotImage.getChild("headGroup");
        boolean isSetVideoTrigger = hotPot.getIsSetGlobalTrigger();
        final HotPotData.HotspotTriggerEffect selectTrigger;

        final HotPotData.HotspotTriggerEffect triggerEffect = hotPot.getMHotspotTriggerEffect();
        if (isSetVideoTrigger) {
            selectTrigger = hotspotTriggerEffect;
        } else {
            selectTrigger = triggerEffect;
        }
        final int displayAlign = videoData.getDisplayAlign();
        final boolean isSetVideoPause = videoData.isSetVideoPause();
        // With an empty source the hotspot is neither registered nor given a listener.
        if (!TextUtils.isEmpty(dataSource)) {
            Logger.e("Video source: " + dataSource);
            final String key = id + "_" + dataSource;
            videoActors.put(key, hotPotImage);
            if (hotPotShowType == 1) {
                playComponentVideo(videoData, hotPotImage, getNpvHotPotData(hotPot, hotPotImage));

                // Gaze enter and exit do nothing here. A trigger toggles the image, pausing the
                // player when hidden and restarting it only if the play button is disabled.
                NewNormalActorListener listener = new NewNormalActorListener(this,
                        headGroupActor, navigation.getMClickLarger(),
                        buildSoundPath(navigation.getMClickAudioPath()), selectTrigger, null) {
                    @Override
                    public void onGazeEnter(XActor actor) {
                    }

                    @Override
                    public void onGazeExit(XActor actor) {
                    }

                    @Override
                    public boolean onGazeTrigger(XActor actor) {
                        boolean enabled = !hotPotImage.isEnabled();
                        hotPotImage.setEnabled(enabled);
                        XActorGroup playElement = (XActorGroup) hotPotImage.getChild("videoGroup" + videoData.getId());
                        if (playElement != null) {
                            VideoPlayer componentVideoPlayer = componentVideoPlayerMap.get(hotPotImage);
                            if (componentVideoPlayer != null) {
                                if (!enabled) {
                                    componentVideoPlayer.pause(true);
                                } else {
                                    XImage video_play_btn = (XImage) playElement.getChild("videoPlayBtn");
                                    if (video_play_btn != null) {
                                        if (!video_play_btn.isEnabled()) {
                                            componentVideoPlayer.start();
                                        }
                                    }
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onAnimation(XActor actor, boolean flag) {

                    }
                };
                headGroupActor.setEventListener(listener);
            } else {
                // The key is already registered before this return.
                if (headGroupActor == null) {
                    return;
                }
                NewNormalActorListener videoEx = new NewNormalActorListener(this,
                        headGroupActor, navigation.getMClickLarger(),
                        buildSoundPath(navigation.getMClickAudioPath()), selectTrigger, null) {
                    @Override
                    public void onGazeEnter(XActor actor) {
                        super.onGazeEnter(actor);

                        // ignore action when it's dragging
                        if (scene != null && scene.getBaseSceneModel().isDragging()) {
                            return;
                        }

                        // Gaze-enter starts playback only for show type 2.
                        if (hotPotShowType == 2) {

                            if (getAllBaseSceneModel().getPopupView().isPopupShow()
                                    && !isTriggerTriggered()) {
                                return;
                            }

                            // Playback starts only if this video is not active and the controller
                            // panel is not on this image.
                            if (videoStateMap.get(key) == null && !hotPotImage.hasChild(playControllerPanel)) {
                                ReportManager.getInstance().hotspotClick(id, videoData.getHotspotName(), videoData.getHotspotType(), true, videoData.isGlobal());
                                // For type 2, any playing video is stopped before this one starts.
                                if (CreatorBaseScene.this.type == 2) {
                                    CreatorBaseScene.this.stopVideo();
                                }
                                // For non-zero display align the head group is disabled while the
                                // video plays. The only exception is align 2 in render mode 0,
                                // where it stays enabled.
                                if (displayAlign != 0) {
                                    headGroup.setEnabled(false);
                                    if (displayAlign == 2 && this.scene.getRenderMode() == 0) {
                                        headGroup.setEnabled(true);
                                    }
                                }
                                // Trigger type 0 fires the condition when the video starts, and a
                                // true result from onTrigger cancels playback. Trigger type 1
                                // fires only when the video stops.
                                if (videoData.getObjectId() > 0) {
                                    if (videoData.getTriggerType() == 0) {
                                        if (ConditionManager.getInstance().onTrigger(videoData.getId(), videoData.getObjectId())) {
                                            return;
                                        }
                                    }
                                }
                                playVideo(videoData, false, hotPotShowType, isSetVideoPause, false, null);
                                // In the NPU preview scene the scene video is paused while this
                                // one plays, and it is restarted when this one stops.
                                if (isSetVideoPause) {
                                    if (CreatorBaseScene.this instanceof CreatorNpuPreviewScene) {
                                        ((CreatorNpuPreviewScene) CreatorBaseScene.this).getVideoSceneModel().pauseVideo(true);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onGazeExit(XActor actor) {
                        super.onGazeExit(actor);
                        // Gaze-exit stops playback only for disappear type 2 and display align 0.
                        if (hotPotDisappearType == 2) {
                            if (getAllBaseSceneModel().getPopupView().isPopupShow()) {
                                return;
                            }

                            if (videoStateMap.get(key) != null) {
                                if (displayAlign == 0) {
                                    ReportManager.getInstance().hotspotClick(id, videoData.getHotspotName(), videoData.getHotspotType(), false, videoData.isGlobal());
                                    CreatorBaseScene.this.stopVideo();
                                    if (isSetVideoPause) {
                                        if (CreatorBaseScene.this instanceof CreatorNpuPreviewScene) {
                                            ((CreatorNpuPreviewScene) CreatorBaseScene.this).getVideoSceneModel().start();
                                        }
                                    }
                                    if (videoData.getObjectId() > 0) {
                                        if (videoData.getTriggerType() == 1) {
                                            ConditionManager.getInstance().onTrigger(videoData.getId(), videoData.getObjectId());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public boolean onGazeTrigger(XActor actor) {
                        Log.d("CreatorBaseScene", "onGazeTrigger: ");
                        // Every consumed path calls onConsumeGazeTrigger() before returning true.
                        if (super.onGazeTrigger(actor)) {
                            onConsumeGazeTrigger();
                            return true;
                        }

                        // The popup blocks the trigger unless this is sync VR or the trigger was
                        // already triggered. Gaze-enter above checks the popup without the sync VR
                        // exception.
                        if (getAllBaseSceneModel().getPopupView().isPopupShow()
                                && !ProductType.isSyncVr() && !isTriggerTriggered()) {
                            onConsumeGazeTrigger();
                            return true;
                        }

                        StringUtil.appendBooleanAndLog(new StringBuilder("video hasClicked: "),
                                CreatorBaseScene.this.hasClicked, "CreatorBaseScene");
                        if (CreatorBaseScene.this.hasClicked) {
                            onConsumeGazeTrigger();
                            return true;
                        }

                        if (videoStateMap.get(key) == null && !hotPotImage.hasChild(playControllerPanel)) {
                            ReportManager.getInstance().hotspotClick(id, videoData.getHotspotName(), videoData.getHotspotType(), true, videoData.isGlobal());
                            if (CreatorBaseScene.this.type == 2) {
                                CreatorBaseScene.this.stopVideo();
                            }
                            if (displayAlign != 0) {
                                headGroup.setEnabled(false);
                                if (displayAlign == 2 && this.scene.getRenderMode() == 0) {
                                    headGroup.setEnabled(true);
                                }
                            }
                            StringUtil.appendIntAndLog(new StringBuilder("onGazeTrigger: "), displayAlign, "CreatorBaseScene");
                            if (videoData.getObjectId() > 0) {
                                if (videoData.getTriggerType() == 0) {
                                    if (ConditionManager.getInstance().onTrigger(videoData.getId(), videoData.getObjectId())) {
                                        onConsumeGazeTrigger();
                                        return true;
                                    }
                                }
                            }
                            playVideo(videoData, false, hotPotShowType, isSetVideoPause, false, null);
                            if (isSetVideoPause) {
                                if (CreatorBaseScene.this instanceof CreatorNpuPreviewScene) {
                                    ((CreatorNpuPreviewScene) CreatorBaseScene.this).getVideoSceneModel().pauseVideo(true);
                                }
                            }
                        } else {
                            // A second trigger stops the video. Global hotspots first restore the
                            // head group, remove the sky box and resume actors.
                            if (isGlobalService) {
                                headGroup.setEnabled(true);
                                removeSkyBox();
                                resumeActors();
                            }
                            ReportManager.getInstance().hotspotClick(id, videoData.getHotspotName(), videoData.getHotspotType(), false, videoData.isGlobal());
                            CreatorBaseScene.this.stopVideo();
                            if (isSetVideoPause) {
                                if (CreatorBaseScene.this instanceof CreatorNpuPreviewScene) {
                                    ((CreatorNpuPreviewScene) CreatorBaseScene.this).getVideoSceneModel().start();
                                }
                            }
                            if (videoData.getObjectId() > 0) {
                                if (videoData.getTriggerType() == 1) {
                                    ConditionManager.getInstance().onTrigger(videoData.getId(), videoData.getObjectId());
                                }
                            }
                        }
                        onConsumeGazeTrigger();
                        return true;
                    }

                    @Override
                    public void onAnimation(XActor actor, boolean flag) {
                    }
                };
                headGroupActor.setEventListener(videoEx);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The base scene is destroyed first, then this scene's own state.
        super.onDestroy();

        getMainHandler().removeCallbacks(mFollowRunnable);

        // stop the sound
        SoundPoolUtils.getInstance().stop();

        mBaseSceneModel.onDestroy();

        // Animators are driven on their looper thread, so cancel() is posted to the UI thread.
        if (animator != null) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    animator.cancel();
                    animator = null;
                }
            });
        }
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean navClickSceneList() {
        Log.d("CreatorBaseScene", "navClickSceneList: ");
        return false;
    }
}
