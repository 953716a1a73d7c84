package com.brisato.creator.scene;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import app.text.StringUtil;

import com.brisato.creator.data.BaseResponse;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.LiveResponseData;
import com.brisato.creator.data.VideoData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.listener.CloseActorListener;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.model.BaseSceneModel;
import com.brisato.creator.model.FollowListenerController;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.GazeEventHelper;
import com.brisato.creator.utils.GlobalListenerController;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.utils.VideoPlayer;
import com.brisato.creator.view.NavigationView;
import com.brisato.lib.vr.listener.NVRScreenShotListener;

import io.reactivex.functions.Consumer;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorStateListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XPanel;
import x.core.util.PicturesUtil;

public class CreatorBaseScene extends CreatorAllBaseScene implements IXActorEventListener, NVRScreenShotListener, ConditionManager.OnConditionMatchListener {

    public BaseSceneModel mBaseSceneModel;
    public XPanel shadowPanel;

    @Override
    public void playVideo(final VideoData videoData, final boolean isSelector, final int type,
                          boolean isPauseMedia, boolean isAutoReplay, XActorGroup parentGroup) {
        if (videoData == null || TextUtils.isEmpty(videoData.getDataSource())) {
            return;
        }

        // Re-entry guard. A trigger is ignored while an earlier request is pending. The flag is
        // cleared in onError and onPrepared, and on the live path when there is no network.
        if (CreatorBaseScene.this.hasClicked) {
            return;
        }
        if (CreatorBaseScene.this.type == 1) {
            stopAudio();
        }

        if (isSelector) {
            // Set here but never cleared in this method, so a selector play keeps the flag for
            // later calls.
            isSelectorAudioOrVideo = true;
        }

        //判断热点是否配置了暂停媒体的功能;
        isPauseMediaByHotspot = videoData.isPauseMedia();

        //播放视频、音频时，如果有背景音、组件音频正在播放则先暂停;
        if (!isSelectorAudioOrVideo) {
            // Component audio is paused for any non-selector play. Selector plays pause it only
            // when the hotspot asks to pause media.
            if (componentAudioPlayer.isPlaying()) {
                componentAudioPlayer.pause();
            }
        }

        if (isPauseMediaByHotspot) {
            //播放视频、音频时，如果选择器视频、音频正在播放,则先暂停;
            if (isSelectorAudioOrVideo) {
                if (componentAudioPlayer.isPlaying()) {
                    componentAudioPlayer.pause();
                }
            }
            //播放视频、音频时，如果有场景背音正在播放则先暂停;
            if (hasBackgroundAudio(CreatorBaseScene.this.sceneId)) {
                //暂停上一个场景的背音;
                backgroundAudioPlayer.pause();
            }
            //如果全景有背音并且全景背音开启则暂停全景背音;
            if (hasAllBackgroundAudio() && isNeedToPlayAllBackgroundAudio()) {
                // Panorama-wide background audio is paused only when it exists and is enabled.
                // Otherwise any per-scene entry in BackgroundAudioManager is paused.
                if (app != null) {
                    app.pause();
                }
            } else if (hasAllBackgroundAudio(CreatorBaseScene.this.sceneId)) {
                BackgroundAudioManager.getInstance().pause(
                        CreatorBaseScene.this.sceneId);
            }
            //如果有组件视频则暂停组件视频
            pauseComponentVideoPlayer();
            //停止选择器视频
            stopSelectorComponentVideo();
        }

        //如果没有播放音频、视频或者播放媒体的时候没有暂停媒体
        //则恢复选择器自带音频;条件同时包含了弹层逻辑;
        if (!isSelectorAudioOrVideo && !isPauseMediaByHotspot) {
            // Selector audio resumes only when this play is neither a selector play nor
            // media-pausing, and that audio had been paused by a selector.
            if (mSelectorAudioUsing && isPauseMediaBySelector) {
                resumeSceneAudio();
            }
        }
        if (CreatorBaseScene.this instanceof CreatorNpuPreviewScene) {
            ((CreatorNpuPreviewScene) this).hidePlayControllerDialog();
        }


        final int videoId = videoData.getId();
        final String thumbnail = videoData.getSnapPath();
        final int videoType = videoData.getVideoType();
        final int displayAlign = videoData.getDisplayAlign();

        final String videoUrl;
        boolean isLive = videoData.isLive();

        if (isLive) {
            videoUrl = videoData.getDataSource();
        } else {
            // Local content uses only the file name of the data source. An FTP-sourced app fetches
            // it over HTTP from CreatorHelper.server on port 8080, and otherwise it is resolved
            // from the local video path.
            if (Constants.TAG_ISLOCAL) {
                String fileName = StringUtil.substringAfterLast(videoData.getDataSource(), "/", 1);
                if(app!=null&&app.isFromFTP()){
                    videoUrl = StringUtil.newStringBuilder("http://").append(CreatorHelper.server).append(":").append(8080).append("/").append(fileName).toString();
                }else {
                    videoUrl = FileUtils.getVideoPath(nptData, fileName);
                }
            } else {
                videoUrl = hotPotDataManager.getFileUrl(videoData.getDataSource());
            }
        }

        // Key made from the id and the resolved URL, e.g. id 7 gives "7_" plus the URL. The same
        // key is used to look up videoActors, to mark videoStateMap and as currentVideoSource, so
        // it must stay identical across those uses.
        final String currentSource = videoId + "_" + videoUrl;
        final float reX;
        final float reY;
        float closeTransformSize = 0;
        float complexCloseSize = 0;
        float scale = 0f;
        // Global hotspots and the global selector are scaled by the navigation view's fixed ratio
        // on top of actorFactor. Every other hotspot uses actorFactor alone.
        if (isGlobalHotspot(videoActors.get(currentSource))) {
            scale = actorFactor * NavigationView.getFixedRatio();
        } else {
            if (videoActors.get(currentSource) == globalSelector) {
                scale = actorFactor * NavigationView.getFixedRatio();
            } else {
                scale = actorFactor;
            }
        }
        float[] videoSize = mBaseSceneModel.checkSize(videoData.getVideoWidth() * scale, videoData.getVideoHeight() * scale, displayAlign == 2);
        reX = videoSize[0];
        reY = videoSize[1];
        // The close button is 0.7 of the scale. complexCloseSize stays 0 in this method.
        closeTransformSize = scale * 0.7f;

        final XActorGroup videoGroup = new XActorGroup();
        videoGroup.setName("videoGroup" + videoId);
        final HotspotGroupHelper.CloseMarginSize closeButtonSizeTag = HotspotGroupHelper
                .buildMarginSize(displayAlign == 2, complexCloseSize, closeTransformSize);
        // The group reserves room for the close button margin on top of the video size from
        // checkSize.
        videoGroup.setSize(closeButtonSizeTag.getWidth() + reX, closeButtonSizeTag.getHeight()
                + reY);
        HotspotGroupHelper.setCloseButtonSizeTag(videoGroup, closeButtonSizeTag);

        //显示到x轴;
        if (displayAlign == 2) {
            // Groups shown on the x axis are tracked in layerActorList, as are selector overlays
            // below.
            layerActorList.add(videoGroup);
        }

        XActorGroup relatingGroup = null;
        boolean isSelector1 = false;
        if (videoActors.get(currentSource) != null) {
            relatingGroup = videoActors.get(currentSource);
            //当前热点是SelectorActor;
            isSelector1 = isGlobalHotspot(relatingGroup);
            HotspotGroupHelper.setRelateActor(hotPotDataList, relatingGroup, videoGroup);
            if (!isSelector) {
                //顶部底部类型的浮层的处理逻辑;
                if (displayAlign == 1 || displayAlign == 2) {
                    int layerZ = (is2D() ? 0 : 30);
                    //XY轴展示使用到第一个影子Actor做为父容器;
                    if (renderMode == 0 && displayAlign == 2) {
                        if (!isSelector1) {
                            relatingGroup = shadowPanel;
                        }
                        layerZ = 120;
                    }
                    float layerY = (displayAlign == 2 ? getLayoutParamZValue() : 0);
                    relatingGroup.addChild(videoGroup, new XActorGroup.LayoutParam(0, 0, layerY, layerZ));
                    // This "type" is the method parameter, not the field read as
                    // CreatorBaseScene.this.type above. Close handling and popup registration run
                    // only when the parameter is not 1.
                    if (type != 1) {
                        int tempId = videoData.getId();
                        int triggerType = videoData.getTriggerType();
                        int objectId = videoData.getObjectId();
                        CloseActorListener.MemberHelper helper = CloseActorListener.MemberHelper
                                .build(videoData.isGlobal(),
                                        videoData.getHotspotType(),
                                        videoData.getHotspotName());
                        CloseActorListener listener = new CloseActorListener
                                (this, 4, videoGroup,
                                        relatingGroup, displayAlign, isPauseMedia, tempId, triggerType,
                                        objectId, helper);
                        if (isSelector1) {
                            GlobalListenerController.initBackCloseView(mNavigationView,videoGroup,listener, 2);
                        } else {
                            createCloseBtn(closeTransformSize, closeTransformSize, videoGroup, reX, reY).setEventListener(listener);
                        }

                        getAllBaseSceneModel().getPopupView().addPopupChild(videoGroup, listener, false, displayAlign == 2);
                    }
                } else {
                    float relatingGroupHeight = relatingGroup.getHeight();
                    // Places the video below the relating group: y = -(H + reY) / 2 + 0.35 *
                    // scale. For H = 2, reY = 4 and scale = 1 this gives -3 + 0.35 = -2.65.
                    relatingGroup.addChild(videoGroup, new XActorGroup.LayoutParam(0, -(relatingGroupHeight + reY) / 2f + 0.35f * scale, 0, (is2D() ? 0 : 3)));
                }
                // Global hotspots replace the layout set above and sit above the group instead, at
                // (H + reY) / 2 + 0.1 * scale, layer 30.
                if (isSelector1) {
                    float v = relatingGroup.getHeight();
                    videoGroup.setLayoutParam(new XActorGroup.LayoutParam(0, (v + reY) / 2f + scale * 0.1f, 0, 30));
                }
            } else {
                //选择器基准Z需要比顶部底部的基准Z更大一些;
                int layerZ = Constants.videoActorLayer + 30;
                relatingGroup.addChild(videoGroup, new XActorGroup.LayoutParam(0, 0, 0.2f, layerZ));

                // The selector group must fit the video plus a close button on each side. With
                // scale 1, closeTransformSize is 0.7, so 1.4 is added to each dimension.
                float v = 2 * closeTransformSize;
                HotspotGroupHelper.checkSelectorGroupSize(relatingGroup, currentSource, reX + v, reY + v);

                if (isSelectorOverLay(relatingGroup)) {
                    layerActorList.add(videoGroup);
                }

            }
            //让底图的监听关联到视频组;
            XActorGroup headGroup = (XActorGroup) relatingGroup.getChild("headGroup");
            if (headGroup != null) {
                if (headGroup.getEventListener() != null && headGroup.getEventListener() instanceof NewNormalActorListener) {
                    ((NewNormalActorListener) headGroup.getEventListener()).setActor(videoGroup);
                }
            }
        }
        if (isSelector1) {
            // Following is enabled only for displayAlign 2 with no follow conflict. The
            // render-mode flag is passed through.
            FollowListenerController.setFollowListener(videoGroup, displayAlign == 2 && !getBaseSceneModel().isFollowConflict(videoGroup.getParent(), videoData.getId()), renderMode == 0, CreatorBaseScene.this);
        } else {
            final XActorGroup finalVideoGroup = videoGroup;
            // Follow behaviour is attached on the first show, because isFollowConflict reads the
            // group's parent. The listener clears itself first, so later shows never attach it
            // again.
            videoGroup.setStateListener(new IXActorStateListener() {
                @Override
                public void onActorShow(XActor xActor) {
                    finalVideoGroup.setStateListener(null);
                    FollowListenerController.setFollowListener(finalVideoGroup, displayAlign == 2 && !getBaseSceneModel().isFollowConflict(finalVideoGroup.getParent(), videoData.getId()), renderMode == 0, CreatorBaseScene.this);
                }

                @Override
                public void onActorCreate(XActor xActor) {

                }

                @Override
                public void onActorDestroy(XActor xActor) {

                }

                @Override
                public void onActorDismiss(XActor xActor) {

                }
            });
        }
        // Playing on the x axis enables the shadow panel, adds the sky box and pauses events on
        // every actor except the video group.
        if (displayAlign == 2) {
            setShadowPanelEnable(true);
            createSkyBox();
            //热点顶部或者底部播放视频，应该将除了视频相关Actor以外的事件都暂停;
            pauseActors(videoGroup);
        }
        if (TextUtils.isEmpty(thumbnail)) {//显示底板图片
            if (isLive) {
                XActor bgActor = ActorUtils.getImage("live_bg.webp", reX, (float) reY);
                bgActor.setName("image2D");
                videoGroup.addChild(bgActor, new XActorGroup.LayoutParam(0, 0, 0, 0));
            }
        } else {
            //显示缩略图
            final String thumbnailPath;
            if (Constants.TAG_ISLOCAL) {
                thumbnailPath = isLive ? FileUtils.getImagePath(nptData, StringUtil.substringAfterLast(thumbnail, "/", 1)) : FileUtils.getImagePath(nptData, thumbnail);
            } else {
                // A literal '#' in the file URL is escaped to %23, so it is not read as the start
                // of a URL fragment.
                thumbnailPath = hotPotDataManager.getFileUrl(thumbnail).replaceAll("#", "%23");
            }

            // The texture name joins the video id and an MD5 of the thumbnail path. A thumbnail
            // already turned into a texture is then reused instead of reloaded.
            String textureName = "videoThumb" + videoId + Utils.getStringMD5(thumbnailPath);
            if (PicturesUtil.isBitmapTextureCreated(textureName)) {
                XActor actor = ActorUtils.getImage(textureName, reX, reY);
                videoGroup.addChild(actor, new XActorGroup.LayoutParam(0, 0, 0, 0));
            } else {
                HotPotData.GifInfo gifImageInfo = CreatorHelper.getGifImageInfo(videoData.getSnapPath());
                // Frame delay used when the snapshot has no GIF info: 60.
                final int gifTime = gifImageInfo != null ? gifImageInfo.getDelayTime() : 60;
                if (FileUtils.isOnlineResource(thumbnailPath)) {
                    Activity activity1 = getActivity();
                    if (activity1 != null) {
                        // Online thumbnails are loaded on the UI thread. If no activity is
                        // available, no thumbnail is loaded.
                        activity1.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadOnlineVideoThumbnail(activity1, thumbnailPath, videoData, videoGroup, reX, reY, gifTime);
                            }
                        });
                    }
                } else {
                    loadImage(videoData.getSnapPath(), thumbnailPath, 0, 0, videoData.isHasThumbPos(), videoData.getThumbPositionInfo(), videoGroup, reX, reY, 0, 0, gifTime, videoData.getAlpha());
                }
            }
        }
        curPlayVideoId = videoData.getId();
        videoPlayer.setPauseMedia(isPauseMedia);

        LogUtil.d("CreatorBaseScene", "PLAYVIDEO isLive = " + isLive);
        if (isLive) {
            if (Utils.isNetworkConnected(getApplicationContext())) {
                final long liveId = videoData.getLiveId();
                // A live id of 0 skips the lookup and plays with an empty address.
                if (liveId == 0) {
                    playLiveVideo("", videoData, isSelector, reX, reY, videoGroup);
                } else {
                    RetrofitHelper.getInstance().getLiveData(liveId, new Consumer<BaseResponse<LiveResponseData>>() {
                        @Override
                        public void accept(BaseResponse<LiveResponseData> response) {
                            String liveAddress = videoData.getLiveAddress();//如果请求失败,则使用原先的liveAddress
                            //请求成功
                            if (response.getResCode() == 1) {
                                LiveResponseData data = response.getResData();
                                if (data != null && data.getLive() != null && !TextUtils.isEmpty(data.getLive().getViewUrl())) {
                                    liveAddress = data.getLive().getViewUrl();//liveAddress 实际是url
                                }
                            }
                            playLiveVideo(liveAddress, videoData, isSelector, reX, reY, videoGroup);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            //请求失败,播放旧数据
                            playLiveVideo("", videoData, isSelector, reX, reY, videoGroup);
                        }
                    });
                }
            } else {
                //视频加载失败,活动按钮
                hasClicked = false;
            }
        } else {
            videoPlayer.play(videoUrl, videoData.isAutoReplay(), videoData.isHasFilePos(), videoData.getPositionInfo(), reX, reY, isSelector, videoType, videoGroup, false, videoData.getStartTime(), videoData.getEndTime(), CloseActorListener.MemberHelper.build(videoData.isGlobal(),videoData.getHotspotType(),videoData.getHotspotName()),videoData.getAlpha());
            // Set only for on-demand playback. Live playback does not set the guard here.
            hasClicked = true;
            needStop = true;
        }
        //记录视频热点是否正在播放和是否已经播放完毕的状态;
        currentVideoSource = currentSource;
        videoStateMap.put(currentSource, true);
        // Marks the scene as playing video. A later call with this field at 1 stops audio first.
        CreatorBaseScene.this.type = 2;
        isVideoPaused = false;
        if (!isLive) {
            // A mutable holder so the anonymous listeners can share the prepared state. Only index
            // 0 is read or written.
            final boolean[] isPrepared = new boolean[]{false, false};
            final XImage videoPlayBtn = new XImage(
                    "ic_play_focused_t.png", "ic_play_default_t.png");
            videoPlayBtn.setName("videoPlayBtn");
            // The play button is square and one twelfth of the video width, e.g. reX = 12 gives a
            // size of 1.
            float actorWidth = reX / 12;
            videoPlayBtn.setSize(actorWidth, actorWidth);
            float videoPlayLayerZ = is2D() ? 0.008f : 0.1f;
            // Layer 36 in 3D and 3 in 2D. Both are above the transparent overlay at layer 1, so
            // the button receives gaze first.
            int videoPlayerLayerIndex = !is2D() ? 36 : 3;
            XActorGroup.LayoutParam layoutParam = new XActorGroup.LayoutParam(0, 0, videoPlayLayerZ,
                    videoPlayerLayerIndex);
            final XActorGroup finalParentGroup = videoGroup;
            videoGroup.addChild(videoPlayBtn, layoutParam);
            videoPlayBtn.setEnabled(true);
            videoPlayBtn.setEventListener(new IXActorEventListener() {
                @Override
                public boolean onGazeTrigger(XActor actor) {
                    if (CreatorBaseScene.this.isOnKeyDownConsume) {
                        return true;
                    }
                    // Before the player is prepared, triggers are consumed but do nothing.
                    if (isPrepared[0]) {
                        if (videoPlayer.isPlaying()) {
                            videoPlayer.pause();
                        } else {
                            videoPlayer.start();
                            if (videoPlayBtn.isEnabled()) {
                                videoPlayBtn.setEnabled(false);
                            }
                        }
                    }
                    return true;
                }

                @Override
                public void onGazeEnter(XActor actor) {
                }

                @Override
                public void onGazeExit(XActor actor) {
                }

                @Override
                public void onAnimation(XActor actor, boolean b) {
                }
            });
            VideoPlayer.OnPlayerEventListener playerEventListener = new VideoPlayer.OnPlayerEventListener() {
                @Override
                public void onError() {
                    //视频加载失败,活动按钮
                    hasClicked = false;
                }

                @Override
                public void onPrepared() {
                    // Once prepared, the play button is hidden and the guard is released.
                    // onCompletion shows the button again.
                    isPrepared[0] = true;
                    if (videoPlayBtn.isEnabled()) {
                        videoPlayBtn.setEnabled(false);
                    }
                    //视频加载成功后活动按钮
                    hasClicked = false;
                }

                @Override
                public void onRenderingStart() {
                    // When frames start rendering, the static thumbnail and GIF placeholders are
                    // hidden so they do not cover the video.
                    XActor thumbnailActor = finalParentGroup.getChild("image2D");
                    if (thumbnailActor != null) {
                        thumbnailActor.setEnabled(false);
                    }
                    XActor gifActor = finalParentGroup.getChild("gifImage");
                    if (gifActor != null) {
                        gifActor.setEnabled(false);
                    }

                }

                @Override
                public void onCompletion() {
                    if (!videoPlayBtn.isEnabled()) {
                        videoPlayBtn.setEnabled(true);
                    }
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {
                }

                @Override
                public void onComponentPause(final boolean isAudio) {

                }

                @Override
                public void onComponentPlay(boolean isAudio) {
                }
            };
            videoPlayer.setPlayerEventListener(playerEventListener);
            XImage transImage = new XImage("transparent.png");
            transImage.setSize(reX, (float) reY);
            // A transparent overlay covering the whole video. Tapping it while playing pauses the
            // video and brings back the play button.
            videoGroup.addChild(transImage, new XActorGroup.LayoutParam(0, 0, 0, 1));
            //是否正在播放视频拦截事件
            final boolean[] isPreparedFinal = isPrepared;
            transImage.setEventListener(new IXActorEventListener() {
                @Override
                public boolean onGazeTrigger(XActor actor) {
                    if (CreatorBaseScene.this.getBaseSceneModel() != null) {
                        // During a drag the overlay returns false, so the drag is not swallowed.
                        if (CreatorBaseScene.this.getBaseSceneModel().isDragging()) {
                            return false;
                        }
                    }
                    if (CreatorBaseScene.this.isOnKeyDownConsume) {
                        return true;
                    }
                    if (isPreparedFinal[0]) {
                        //正在播放视频时,点击遮罩可以暂停视频;
                        if (videoPlayer.isPlaying()) {
                            videoPlayer.pause();
                            if (!videoPlayBtn.isEnabled()) {
                                videoPlayBtn.setEnabled(true);
                            }
                            return true;
                        }
                    }
                    // When nothing is playing the event is not consumed and passes to the actors
                    // below.
                    return false;
                }

                @Override
                public void onGazeEnter(XActor actor) {
                }

                @Override
                public void onGazeExit(XActor actor) {
                }

                @Override
                public void onAnimation(XActor actor, boolean b) {
                }
            });
        }
    }
    @Override
    public void removeSkyBox() {
        Log.d("CreatorBaseScene", "removeSkyBox: ");
        XActor shadowBox = findActor("shadowBox");
        if (shadowBox != null){
            Log.d("CreatorBaseScene", "removeSkyBox: remove shadow");
            // The shadow box is disabled, not removed, so it can be enabled again.
            shadowBox.setEnabled(false);
        }
    }

    private boolean isModel(XActorGroup xActorGroup, int pause) {
        return false;
    }

    @Override
    public void selectorActorGazeEnter(HotPotData.HotPot hotspot) {
        if (hotspot != null) {
            HotPotData.HotPotAttribute mAttribute = hotspot.getMAttribute();
            if (mAttribute != null && mAttribute.getMHotPotType() !=
                    HotPotData.HotPotEnum.HotPotEnum_NULL) {
                GazeEventHelper.onGazeEnter(this);
            }
        }
        if (sceneId != 0) {
            GazeEventHelper.onGazeEnter(this);
        }
    }

    @Override
    public void selectorActorGazeExit(HotPotData.HotPot hotspot) {
        if (hotspot != null) {
            HotPotData.HotPotAttribute mAttribute = hotspot.getMAttribute();
            if (mAttribute != null && mAttribute.getMHotPotType() != HotPotData.HotPotEnum
                    .HotPotEnum_NULL) {
                GazeEventHelper.onGazeExit(this);
            }
        }
        if (sceneId != 0) {
            GazeEventHelper.onGazeExit(this);
        }
    }

    @Override
    public void setActorSandSparseArray(XActor actor, int id, int handIcon, int value) {
         // Not recorded on basic VR or for id 0. The sand array gets the actor only when handIcon
         // is not -1.
         if (!ProductType.isBasicVr() && id != 0) {
            actorSparseArray.put(value, actor);
            if (handIcon != -1) {
                sandSparseArray.put(value, actor);
            }
        }
    }
    public SparseArray<XActor> sandSparseArray = new SparseArray<>();

    @Override
    public float getRatio(float aspect) {
        // Returns the aspect unchanged.
        float ratio = aspect;
        return ratio;
    }

    @Override
    public void setNavigationGazeTrigger(XActorGroup relatingGroup) {
        // Toggles the selector background each time. A group without a "selector" child is left
        // unchanged.
        XPanel selectorBackGround = (XPanel) relatingGroup.getChild("selector");
        if (selectorBackGround != null) {
            if (selectorBackGround.isEnabled()) {
                selectorBackGround.setEnabled(false);
            } else {
                selectorBackGround.setEnabled(true);
            }
        }
    }

    @Override
    public void setShadowPanel(XPanel shadowBox) {
        shadowPanel = shadowBox;
    }

    @Override
    public void setShadowPanelEnable(boolean enable) {
        Log.d("CreatorBaseScene", "setShadowPanelEnable: ");
        // The shadow panel is toggled only in render mode 0, and only after setShadowPanel has
        // supplied one.
        if (renderMode == 0 && shadowPanel != null) {
            Log.d("CreatorBaseScene", "setShadowPanelEnable: " + enable);
            shadowPanel.setEnabled(enable);
        }
    }

    @Override
    public void setActorSandSparseArray(HotPotData.HotPot hotspotTemp, XActor actorContainer, int hotspotType, int index) {
        // Keyed by hotspot id. When there is no hotspot, the caller's index is used as the key
        // instead.
        if (!ProductType.isBasicVr()) {
            if (hotspotTemp != null) {
                actorSparseArray.put(hotspotTemp.getMHotPotID(), actorContainer);
                if (hotspotType != -1) {
                    sandSparseArray.put(hotspotTemp.getMHotPotID(), actorContainer);
                }
            } else {
                //用于处理图片热点没有id的情况
                actorSparseArray.put(index, actorContainer);
                if (hotspotType != -1) {
                    sandSparseArray.put(index, actorContainer);
                }
            }
        }
    }

    @Override
    public void setSyncVrUnSelection(XActor actorGroup) {
        if (!ProductType.isBasicVr()) {
            actorGroup.setEnableSelection(false);
        }
    }

    public void loadLabelHotPot(XActor actor, int colorValue, int textAlignType, XActorGroup parent, int type, HotPotData.HotspotTriggerEffect hotspotTriggerEffect) {

    }

    public void loadImageHotPot(XActor myActor, int width, int height, XActorGroup parent, int type, HotPotData.HotspotTriggerEffect hotspotTriggerEffect) {

    }

    public void loadEvent(int modelId) {

    }

    @Override
    public void setVersionRotateCenter(XActor xActor, XActor relatingGroupTemp, float bT, float tT, float bottomStandard, float bt700, float i) {
        // The rotation centre y is the midpoint of bottomStandard and tT plus the group's centre y
        // plus i. For example, 1 and 3 with centre 2 and i 0.5 give 4.5. x is bt700 and z is fixed
        // at -7.99.
        xActor.setRotationCenter(bt700, (bottomStandard + tT) / 2f + relatingGroupTemp.getCenterY() + i, -7.99f);
    }


    /**
     * 计算是否需要跟随
     *
     * @return 默认不跟随
     */
    public boolean needFollow(int customer_type, int scroll) {
        // True only when customer_type is 2 and scroll is not 1.
        return customer_type == 2 && scroll != 1;
    }

    @Override
    public void update(float fXOffset) {
        super.update(fXOffset);
        // super.update always runs. Model rotation and the angle check run only while the scene is
        // running, and the angle check is also skipped on basic VR.
        if (!isRunning()) {
            return;
        }
        getBaseSceneModel().getModelHotspotHelper().rotateModel();
        if (!ProductType.isBasicVr()){
            checkAngle();
        }
    }

    @Override
    public boolean onGazeTrigger(XActor actor) {
        return false;
    }

    @Override
    public void onGazeEnter(XActor actor) {

    }

    @Override
    public void onGazeExit(XActor actor) {

    }

    @Override
    public void onAnimation(XActor actor, boolean b) {
    }
}
