package com.brisato.creator.scene;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import app.text.StringUtil;

import com.brisato.creator.data.BaseDragInfo;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.VideoData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.listener.CloseActorListener;
import com.brisato.creator.listener.SimpleActorStateListener;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.GazeEventHelper;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.utils.VideoPlayer;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.List;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorStateListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XPanel;

/**
 * Scene base that builds global, navigation, link and component-video hotspots, and also listens
 * for actor gaze events, screenshots and condition matches.
 */
public class CreatorBaseScene extends CreatorAllBaseScene
        implements IXActorEventListener, NVRScreenShotListener, ConditionManager.OnConditionMatchListener {

    public static final float CENTER_Z = Constants.CENTER_Z;
    public XActorGroup curLinkGroup;


    /**
     * True only for a group named "selector" whose "selectorPanel" child is currently overlaid; a
     * null actor, another name or a missing panel gives false.
     */
    private boolean isSelectorOverLay(XActorGroup actor) {
        if(actor != null && "selector".equals(actor.getName())) {
            XActor selectorPanel = actor.getChild("selectorPanel");
            if(selectorPanel != null && selectorPanel.isOverLay()) {
                return true;
            }
        }

        return false;
    }

    /*
    判断是否满足拖动热点触发区域
     */
    private void isTriggerAreaActivate(XActor actor, float[] center_position) {
        // Without a scene model there is no drag info, so the drop is ignored and the actor stays
        // where it was released.
        if(getBaseSceneModel() == null) {
            return;
        }
        BaseDragInfo dragInfo = getBaseSceneModel().getComponentController().getDragInfo(actor);
        boolean isTrigger = triggerAreaActivate(dragInfo, (XActorGroup)actor);
        LogUtil.d("CreatorBaseScene", "isTrigger = " + isTrigger);

        // The actor snaps back only when it was dropped outside the trigger area and the area info
        // asks for a return; a valid drop leaves it in place.
        if(!isTrigger && dragInfo.getAreaInfo() != null && dragInfo.getAreaInfo().isReturn()) {
            if (is2D()) {
                float scalePosX = actor.getScaleX();
                float rotateAngle = actor.getRotationZ();

                // Resetting the layout drops the pivot, so the existing scale and rotation are
                // re-applied around the restored position below.
                actor.setLayoutParam(new XActorGroup.LayoutParam(dragInfo.getX(), dragInfo.getY(),0));

                // Only the X scale is read and is used for both axes, so the actor is assumed to
                // be scaled uniformly.
                if(scalePosX != 1.0f) {
                    actor.setScaleCenter(dragInfo.getX(), dragInfo.getY(), actor.getCurrentPosition()[2]);
                    actor.forceScale(scalePosX, scalePosX, 1);
                }

                if(rotateAngle != 0) {
                    // The rotation is undone, the pivot moved, then the same angle re-applied, so
                    // the actor keeps its angle but now turns about the restored position.
                    actor.setRotation(0, 0, -rotateAngle);
                    actor.setRotationCenter(dragInfo.getX(), dragInfo.getY(), actor.getCurrentPosition()[2]);
                    actor.setRotation(0, 0, rotateAngle);
                }
            } else {
                // The 3D return needs at least three coordinates; shorter or null arrays leave the
                // actor where it was dropped.
                if(center_position != null && center_position.length > 2) {
                    runOnRenderThread(new Runnable() {
                        @Override
                        public void run() {
                            actor.setCenterPosition(center_position[0], center_position[1], center_position[2]);
                            actor.towardOrigin_Sphere();
                        }
                    });
                }
            }
        }
    }

    /**
     * Places a global hotspot at a fixed corner offset: TopLeft (-4, 3), BottomLeft (-4, -3),
     * BottomRight (4, -3). Any other value, including null, leaves the group at (0, 0).
     */
    private void loadGlobalActor(HotPotData.HotPot hotPot, HotPotData.HotPotEnum type, HotPotData.PositionType postion, Bitmap headIcon) {
        float pitchAngle = 0f;
        float azimuthAngle = 0f;
        if(postion == HotPotData.PositionType.TopLeft) {
            azimuthAngle = -4f;
            pitchAngle = 3f;
        } else if(postion == HotPotData.PositionType.BottomLeft) {
            azimuthAngle = -4f;
            pitchAngle = -3f;
        } else if(postion == HotPotData.PositionType.BottomRight) {
            azimuthAngle = 4f;
            pitchAngle = -3f;
        }

        final XActorGroup globalGroup = new XActorGroup();
        // The hotspot id in the name keeps several global groups apart in the scene.
        globalGroup.setName("global" + hotPot.getMHotPotID());
        globalGroup.setSize(0.8f, 0.8f);
        globalGroup.setCenterPosition(azimuthAngle, pitchAngle, CENTER_Z);
        // Render order 100 draws the global group over ordinary hotspots.
        globalGroup.setRenderOrder(100);
        globalGroup.towardOrigin();
        addActor(globalGroup);

        //设置头部
        XActorGroup headGroup = new XActorGroup();
        headGroup.setName("headGroup");
        headGroup.setSize(0.8f, 0.8f);
        // Render mode 0 gets a scale animation on the head; every other mode gets a translate
        // animation.
        if(renderMode == 0) {
            GazeEventHelper.setScaleAnimation(headGroup);
        } else {
            GazeEventHelper.setTranslateAnimation(headGroup);
        }
        globalGroup.addChild(headGroup);

        XImage head = new XImage(headIcon);
        head.setSize(0.8f, 0.8f);
        // The head icon sits 0.1 * actorFactor above the group centre.
        headGroup.addChild(head, new XActorGroup.LayoutParam(0, 0.1f * actorFactor, 0));

        // An unmatched type adds no content, so the group then holds only the head.
        if(type == HotPotData.HotPotEnum.HotPotEnum_Image) {
            loadImageHotPot(hotPot, 0, 0, false, null, globalGroup, false);
        } else if( type == HotPotData.HotPotEnum.HotPotEnum_Label) {
            loadLabelHotPot(hotPot, 0, 0, false, null, globalGroup, false);
        } else if(type == HotPotData.HotPotEnum.HotPotEnum_ImageList) {
            loadImageListHotPot(hotPot, 0, 0, false, null, globalGroup, false);
        } else if(type == HotPotData.HotPotEnum.HotPotEnum_ImageTxt) {
            loadImageTextHotPot(hotPot, 0, 0, false, null, globalGroup, false);
        } else if(type == HotPotData.HotPotEnum.HotPotEnum_Audio) {
            loadAudioHotPot(hotPot, 0, 0, globalGroup);
        } else if(type == HotPotData.HotPotEnum.HotPotEnum_Video) {
            loadVideoHotPot(hotPot, 0, 0, globalGroup, false, false);
        } else if(type == HotPotData.HotPotEnum.HotPotEnum_Model){
            getBaseSceneModel().getModelHotspotHelper().loadModelHotPot("", hotPot, 0, 0, globalGroup);
        } else if(type == HotPotData.HotPotEnum.HotPotEnum_HyperLink) {
            loadLinkHotPot(hotPot, 0, 0, globalGroup, false);
        } else if(type == HotPotData.HotPotEnum.HotPotEnum_SceneSwitch) {
            loadSceneSwitchHotPot(hotPot, 0, globalGroup);
        }

    }

    /**
     * 显示外链热点
     *
     * @param link 链接地址
     * @param isPauseVideo 是否暂停视频
     * @param hotPotActor 链接热点组
     * @param hotPot 链接热点信息
     */
    private void loadLink(String link, int showType, boolean isPauseVideo, XActorGroup hotPotActor, HotPotData.HotPot hotPot,
                          int hotPotType, int hotPotDisappearType, boolean isSelectorLink, float hotspot_alpha,
                          float link_width, float link_height, float centerZ) {
        // Builds the web texture from a 1920x1080 base scaled by screen density relative to xhdpi
        // (320 dpi). For example, 480 dpi gives scale 1.5 and a 2880x1620 base.
        final int hotspot_id = hotPot.getMHotPotID();
        float density = getResources().getDisplayMetrics().densityDpi;
        float scale = density / (float) DisplayMetrics.DENSITY_XHIGH;
        int TEXTURE_WIDTH = (int)(1920 * scale);
        int TEXTURE_HEIGHT = (int)(1080 * scale);
        // Below app version 6.0.0 the stored link size is ignored and a 480x480 panel is used.
        if (Utils.compareVersion(CreatorHelper.versionName,"6.0.0") < 0) {
            link_width = 480;
            link_height = 480;
        }
        // Stored sizes are divided by 50 and multiplied by actorFactor, so 480 becomes 9.6 *
        // actorFactor.
        float width = link_width/50 * this.actorFactor;
        float height = link_height/50 * this.actorFactor;
        // The texture takes the panel's aspect ratio and keeps its longer side. At scale 1, a
        // 600x300 link gives 1920x960, and a 480x480 link gives 1920x1920.
        if (width >= height) {
            TEXTURE_HEIGHT = (int)(TEXTURE_WIDTH / (width/height));
        } else {
            TEXTURE_WIDTH = (int)(TEXTURE_HEIGHT * (width/height));
        }
        // showType 0 opens the link in a separate web-view scene; any other value shows it inline
        // on the render thread.
        if(showType == 0) {
            Intent intent = new Intent(CreatorBaseScene.this, CreatorWebViewScene.class);
            intent.putExtra("link", link);
            intent.putExtra("alpha", hotspot_alpha);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("centerZ", centerZ);
            intent.putExtra("TEXTURE_HEIGHT", TEXTURE_HEIGHT);
            intent.putExtra("TEXTURE_WIDTH", TEXTURE_WIDTH);
            intent.putExtra("is2D", is2D());
            startScene(intent);
        } else {
            final boolean isSet = isPauseVideo;
            final boolean isSelector = isSelectorLink;
            runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    // On sync VR only one inline link stays open: an enabled link group is closed
                    // first by firing its close button's trigger. Selector links name that button
                    // "close".
                    if (ProductType.isSyncVr()) {
                        if (curLinkGroup != null && curLinkGroup.isEnabled()) {
                            XImage xImage = (XImage) curLinkGroup.getChild("closeBtn");
                            if (isSelector) {
                                xImage = (XImage) curLinkGroup.getChild("close");
                            }
                            if (xImage != null) {
                                xImage.getEventListener().onGazeTrigger(xImage);
                            }
                        }
                    }
                    //关闭引导头部
                    XActorGroup headGroup = (XActorGroup) hotPotActor.getChild("headGroup");
                    if (headGroup != null) {
                        headGroup.setEnabled(false);
                    }

                    // One web-view group is created per hotspot id and reused when the link is
                    // opened again.
                    XActor webViewActor = hotPotActor.findActor("webViewGroup" + hotspot_id);
                    if(webViewActor == null) {
                        Log.d("CreatorBaseScene", "run: link null");
                        initWebView(link, isSet, hotPotActor, hotPot, hotPotType, hotPotDisappearType, isSelector, hotspot_alpha);
                        webViewActor = hotPotActor.findActor("webViewGroup" + hotspot_id);
                    } else {
                        Log.d("CreatorBaseScene", "run: link not null");
                        webViewActor.setEnabled(true);
                        if(isSelector) {
                            HotspotGroupHelper.refreshSelectorGroupSize(hotPotActor, webViewActor);
                        }
                    }

                    // Non-selector links dim the scene with the shadow panel and skybox and pause
                    // the other actors; selector links skip all of this.
                    if (!isSelector) {
                        setShadowPanelEnable(true);
                        createSkyBox();
                        pauseActors(webViewActor);

                        if(getRenderMode() == 0 && headGroup != null) {
                            headGroup.setEnabled(true);
                        }

                        if(isSet) {
                            // The video is paused only in the NPU preview scene; other scenes
                            // ignore isPauseVideo.
                            if (CreatorBaseScene.this instanceof CreatorNpuPreviewScene) {
                                ((CreatorNpuPreviewScene)CreatorBaseScene.this).getVideoSceneModel().pauseVideo(true);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Navigation hotspot fixed 3 units above the centre; triggering its head opens navigation for
     * the group kept in the navigationGroup field.
     */
    private void loadNavigationActor(int type, int fileType, HotPotData.SkyBoxSceneAttribute attribute, Bitmap headIcon) {
        final XActorGroup navigationGroup = new XActorGroup();
        navigationGroup.setSize(0.8f, 0.8f);
        navigationGroup.setCenterPosition(0, 3, CENTER_Z);
        navigationGroup.towardOrigin();
        navigationGroup.setRenderOrder(100);
        addActor(navigationGroup);

        XActorGroup headGroup = new XActorGroup();
        headGroup.setName("headGroup");
        headGroup.setSize(0.8f, 0.8f);
        if(renderMode == 0) {
            GazeEventHelper.setScaleAnimation(headGroup);
        } else {
            GazeEventHelper.setTranslateAnimation(headGroup);
        }
        navigationGroup.addChild(headGroup);

        XImage head = new XImage(headIcon);
        head.setSize(0.8f, 0.8f);
        headGroup.addChild(head, new XActorGroup.LayoutParam(0, 0.1f * actorFactor, 0));

        loadComponent(attribute, navigationGroup, fileType, false, type, null, -1);

        headGroup.setEventListener(new IXActorEventListener() {
            @Override
            public boolean onGazeTrigger(XActor actor) {
                setNavigationGazeTrigger(navigationGroup);
                return true;
            }

            @Override
            public void onGazeEnter(XActor actor) {
                GazeEventHelper.onGazeEnter(CreatorBaseScene.this);
            }

            @Override
            public void onGazeExit(XActor actor) {
                GazeEventHelper.onGazeExit(CreatorBaseScene.this);
            }

            @Override
            public void onAnimation(XActor xActor, boolean b) {
            }
        });

        this.navigationGroup = navigationGroup;
    }

    /**
     * Sources with no data do nothing. The player is keyed by gifGroup and is released when
     * videoGroup is destroyed.
     */
    private void playComponentVideo(VideoData videoData, XActorGroup gifGroup, final NpvHotPotData npvHotPotData) {
        Log.d("CreatorBaseScene", "playComponentVideo: ");
        if (videoData == null || TextUtils.isEmpty(videoData.getDataSource())) {
            return;
        }

        boolean is_live = videoData.isLive();

        float onOffWidth = videoData.getVideoWidth();
        float onOffHeight = videoData.getVideoHeight();
        float width = onOffWidth * actorFactor;
        float height = onOffHeight * actorFactor;
        XActorGroup videoGroup = new XActorGroup();
        videoGroup.setName("videoGroup" + videoData.getId());
        videoGroup.setSize(width, height);

        int videoRenderOrder = 0;
        if(!is2D()) {
            // In 3D the video is drawn at order 2; in 2D it stays at 0.
            videoRenderOrder = 2;
        }
        gifGroup.addChild(videoGroup, new XActorGroup.LayoutParam(0, 0, 0, videoRenderOrder));

        final VideoPlayer mVideoPlayer = new VideoPlayer(CreatorBaseScene.this);
        mVideoPlayer.setAutoPlay(videoData.isAutoPlay());
        componentVideoPlayerMap.put(gifGroup, mVideoPlayer);
        videoGroup.setStateListener(new IXActorStateListener() {
            @Override
            public void onActorCreate(XActor xActor) {

            }

            @Override
            public void onActorDestroy(XActor xActor) {
                releaseComponentVideoPlayer();
            }

            @Override
            public void onActorShow(XActor xActor) {

            }

            @Override
            public void onActorDismiss(XActor xActor) {

            }
        });

        // Hiding the group pauses a running video. Showing it resumes playback only if the user
        // did not pause it by click.
        gifGroup.setStateListener(new SimpleActorStateListener() {
            @Override
            public void onActorDismiss(XActor xActor) {
                if(mVideoPlayer.isPlayed() && mVideoPlayer.isPlaying()) {
                    mVideoPlayer.pause();
                }
            }

            @Override
            public void onActorShow(XActor xActor) {
                if(mVideoPlayer.isPlayed() && !mVideoPlayer.isPauseByClick() && !mVideoPlayer.isPlaying()) {
                    mVideoPlayer.start();
                }
            }

        });

        String videoUrl = videoData.getDataSource();

        // Local projects keep only the file name after the last "/". It is then fetched from the
        // FTP server over HTTP on port 8080, or else from the local video folder.
        if(Constants.TAG_ISLOCAL) {
            String videoName = StringUtil.substringAfterLast(videoUrl, "/", 1);
            if(app != null && app.isFromFTP()) {
                videoUrl = "http://" + CreatorHelper.server + ":" + 8080 + "/" + videoName;
            } else {
                videoUrl = FileUtils.getVideoPath(nptData, videoName);
            }
        } else {
            videoUrl = hotPotDataManager.getFileUrl(videoUrl);
        }

        final String finalVideoUrl = videoUrl;

        // Index 0 is set once the player is prepared. Index 1 marks a play request that has not
        // yet reported prepared.
        final boolean[] isPrepared = {false, false};
        String thumbPath = videoData.getSnapPath();
        if (!TextUtils.isEmpty(thumbPath)) {
            String videoThumbPath = thumbPath;
            if(Constants.TAG_ISLOCAL) {
                videoThumbPath = FileUtils.getImagePath(nptData, videoThumbPath);
            } else {
                videoThumbPath = hotPotDataManager.getFileUrl(videoThumbPath);
            }
            // The thumbnail frame delay defaults to 60 unless the snapshot has GIF info.
            int delay = 60;
            HotPotData.GifInfo gifInfo = CreatorHelper.getGifImageInfo(videoData.getSnapPath());
            if(gifInfo != null) {
                delay = gifInfo.getDelayTime();
            }

            if(FileUtils.isOnlineResource(videoThumbPath)) {
                Activity activity = getActivity();
                // Without an activity the online thumbnail is never loaded.
                if (activity != null) {
                    final String thumbPathUrl = videoThumbPath;
                    final int finalDelay = delay;
                    // Online thumbnails are loaded on the UI thread
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            loadImage(videoData.getSnapPath(), thumbPathUrl, 0, 0, videoData.isHasThumbPos(), videoData.getThumbPositionInfo(),
                                    videoGroup, width, height, 0, 0, finalDelay, videoData.getAlpha());
                        }
                    });
                }
            } else {
                loadImage(thumbPath, videoThumbPath, 0, 0, videoData.isHasThumbPos(), videoData.getThumbPositionInfo(), videoGroup, width, height, 0, 0, delay, videoData.getAlpha());
            }
        } else {
            // With no thumbnail, a placeholder named "image2D" is shown; it is hidden when
            // rendering starts.
            XActor gifActor = ActorUtils.getImage("live_bg.webp", width, height);
            gifActor.setAlpha(videoData.getAlpha());
            gifActor.setName("image2D");
            videoGroup.addChild(gifActor, new XActorGroup.LayoutParam(0, 0, 0, 0));
        }


        final XImage play = new XImage("ic_play_default_t.png");
        play.setName("videoPlayBtn");
        // The button is one twelfth of the video width. Z 0.1 and order 42 keep it in front of the
        // video.
        float play_size = width/12;
        play.setSize(play_size, play_size);
        videoGroup.addChild(play, new XActorGroup.LayoutParam(0, 0, 0.1f,  42));
        if (!ProductType.isBasicVr()) {
            play.setEnableSelection(false);
        }

        final float height_final = height;
        final int video_type = videoData.getVideoType();
        final XActorGroup videoGroupFinal = videoGroup;

        play.setEventListener(new IXActorEventListener() {
            @Override
            public boolean onGazeTrigger(XActor actor) {
                // Returns true while a key press is being consumed or a first play is still
                // pending; otherwise false.
                if(isOnKeyDownConsume) {
                    return true;
                }
                if (getBaseSceneModel().isDragging()) {
                    return false;
                }
                boolean isPause = true;
                // Once prepared, the button toggles pause and start. While the video plays the
                // button is hidden, so it pauses only via the video surface.
                if(isPrepared[0]) {
                    XActor gifImage = videoGroup.getChild("gifImage");
                    if(gifImage != null) {
                        isPause = false;
                        gifImage.setEnabled(false);
                    }
                    if (mVideoPlayer.isPlaying()) {
                        isPause = false;
                        mVideoPlayer.pause(true);
                        play.setImageName("ic_play_focused_t.png", "ic_play_default_t.png");
                    } else {
                        isPause = false;
                        play.setEnabled(false);
                        mVideoPlayer.start();
                    }
                } else if (!isPrepared[1]) {
                    // First start: the player is not prepared yet
                    isPause = false;
                    // The pending flag is set before posting, so repeated triggers before prepare
                    // start no second play.
                    isPrepared[1] = true;
                    play.setEnabled(false);
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mVideoPlayer.play(finalVideoUrl, videoData.isAutoReplay(), videoData.isHasFilePos(), videoData.getPositionInfo(),
                                    width, height_final, is_live, video_type, videoGroupFinal, false, videoData.getStartTime(), videoData.getEndTime(),
                                    CloseActorListener.MemberHelper.build(videoData.isGlobal(), videoData.getHotspotType(), videoData.getHotspotName()), videoData.getAlpha());
                        }
                    });
                }
                return isPause;
            }

            @Override
            public void onGazeEnter(XActor actor) {

            }

            @Override
            public void onGazeExit(XActor actor) {

            }

            @Override
            public void onAnimation(XActor actor, boolean animStatus) {

            }
        });

        mVideoPlayer.setPlayerEventListener(new VideoPlayer.OnPlayerEventListener() {
            @Override
            public void onPrepared() {
                // Clears the pending flag. If the hotspot is not shown at prepare time, playback
                // is paused at once.
                isPrepared[0] = true;
                isPrepared[1] = false;
                play.setImageName("ic_pause_focused_t.png", "ic_pause_default_t.png");
                play.setEnabled(false);
                if (!npvHotPotData.isShow()) {
                    if(mVideoPlayer.isPlayed() && mVideoPlayer.isPlaying()) {
                        mVideoPlayer.pause();
                    }
                }
            }

            @Override
            public void onVideoSizeChanged(int i, int i1) {

            }

            @Override
            public void onCompletion() {
                play.setImageName("ic_play_focused_t.png", "ic_play_default_t.png");
                play.setEnabled(true);
            }

            @Override
            public void onComponentPause(boolean isRelease) {
                play.setImageName("ic_play_focused_t.png", "ic_play_default_t.png");
                play.setEnabled(true);
                XActor thumbActor = videoGroup.getChild("videoThumb");
                // After a release pause the thumbnail stays hidden.
                if(thumbActor != null && !isRelease) {
                    thumbActor.setEnabled(true);
                }
            }

            @Override
            public void onComponentPlay(boolean isReady) {
                play.setImageName("ic_pause_focused_t.png", "ic_pause_default_t.png");
                play.setEnabled(false);
            }

            @Override
            public void onError() {
                play.setImageName("ic_play_focused_t.png", "ic_play_default_t.png");
                play.setEnabled(true);
                XActor thumbActor = videoGroup.getChild("videoThumb");
                if(thumbActor != null) {
                    thumbActor.setEnabled(true);
                }
            }

            @Override
            public void onRenderingStart() {
                if(videoGroup.getChild("image2D") != null) {
                    videoGroup.getChild("image2D").setEnabled(false);
                }
                if(videoGroup.getChild("gifImage") != null) {
                    videoGroup.getChild("gifImage").setEnabled(false);
                }
            }
        });

        final VideoPlayer gazePlayer = mVideoPlayer;
        final boolean[] flagsRef = isPrepared;
        final XImage buttonRef = play;
        final float videoWidth = width;
        // Gaze on the video surface only pauses a playing, unfinished video and restores the play
        // button; it never starts playback.
        videoGroup.setEventListener(new IXActorEventListener() {
            @Override
            public boolean onGazeTrigger(XActor p1) {
                if (isOnKeyDownConsume) {
                    return true;
                }
                if (getBaseSceneModel().isDragging()) {
                    return false;
                }
                if (flagsRef[0]) {
                    if (gazePlayer.isPlaying() && !gazePlayer.isCompleted()) {
                        gazePlayer.pause(true);
                        buttonRef.setEnabled(true);
                        buttonRef.setImageName("ic_play_focused_t.png", "ic_play_default_t.png");
                    }
                }
                return false;
            }

            public void onGazeEnter(XActor p1) {
            }

            public void onGazeExit(XActor p1) {
            }

            public void onAnimation(XActor p1, boolean p2) {
            }
        });

        // Autoplay hides the button and marks a pending play, so a button trigger before prepare
        // starts nothing. In the NPU preview, a start time above 0 uses readyPlay on the calling
        // thread instead of play.
        if(videoData.isAutoPlay()) {
            play.setEnabled(false);
            isPrepared[1] = true;
            if(this instanceof CreatorNpuPreviewScene && npvHotPotData != null && npvHotPotData.getStartTime() > 0) {
                mVideoPlayer.readyPlay(finalVideoUrl, videoData.isAutoReplay(), videoData.isHasFilePos(), videoData.getPositionInfo(),
                        videoWidth, height_final, false, video_type, videoGroup, false, videoData.getStartTime(), videoData.getEndTime(),
                        CloseActorListener.MemberHelper.build(videoData.isGlobal(), videoData.getHotspotType(), videoData.getHotspotName()), videoData.getAlpha());
            }  else {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mVideoPlayer.play(finalVideoUrl, videoData.isAutoReplay(), videoData.isHasFilePos(), videoData.getPositionInfo(),
                                videoWidth, height_final, false, video_type, videoGroupFinal, false, videoData.getStartTime(), videoData.getEndTime(),
                                CloseActorListener.MemberHelper.build(videoData.isGlobal(), videoData.getHotspotType(), videoData.getHotspotName()), videoData.getAlpha());
                    }
                });
            }
        }
    }

    /**
     * Disables selection for "component"-prefixed children of the first "selectorPanel" child. A
     * null group, no children or no panel is a no-op.
     */
    private void setComponentState(XActorGroup componentGroup, int type) {
        if(componentGroup == null) {
            return;
        }
        List<XActor> childs = componentGroup.getChildren();
        if(childs != null && childs.size() > 0) {
            XPanel selectorPanel = null;
            for(XActor child : childs) {
                if("selectorPanel".equals(child.getName())) {
                    selectorPanel = (XPanel) child;
                    break;
                }
            }

            if(selectorPanel != null) {
                List<XActor> subChilds = selectorPanel.getChildren();
                if(subChilds != null && subChilds.size() > 0) {
                    for(XActor subChild : subChilds) {
                        if(subChild.getName().startsWith("component")) {
                            subChild.setEnableSelection(false);
                        }
                    }
                }
            }
        }
    }

}
