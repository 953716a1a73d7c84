/*
 * Plays a video scene, either on a flat plane in front of the viewer or on a panoramic sphere, and
 * keeps its interactive layer in step with playback. On create it reads launch extras and decides
 * whether packaged scene data must be unzipped before loading. VideoSceneModel then loads the
 * scene data. initSurfaceArea and initMediaPlayer build the render surface and the player. The
 * player's size-changed callback sizes the screen and then loads hotspots, triggers, events and
 * components on the render thread. During playback, updateHotPotState and updateEventState are
 * throttled to about 50 ms. They show, move and hide hotspots and triggers by the playback
 * position, and open selectors, event dialogs or scene switches at whole-second event keys. Much
 * of the state lives in the shared model and in static Constants and CreatorHelper fields, so the
 * order of these calls matters.
 */
package com.brisato.creator.scene;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Surface;

import app.text.StringUtil;

import com.brisato.creator.R;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.Vec2;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.manager.NptManager;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.model.TriggerTaskManager;
import com.brisato.creator.model.VideoSceneModel;
import com.brisato.creator.player.AndroidMediaPlayer;
import com.brisato.creator.player.ExoPlayer;
import com.brisato.creator.player.IPlayer;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.GazeEventHelper;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.SceneSwitchEffectController;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.utils.VideoPlayer;
import com.brisato.creator.view.EventListDialog;
import com.brisato.creator.view.UnzipDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XPanel;
import x.core.ui.XSkyBox;
import x.core.ui.surface.XSurfaceArea;
import x.core.ui.surface.XSurfaceConfig;
import x.core.util.PicturesUtil;
import x.core.util.XVec3;

public class CreatorNpuPreviewScene extends CreatorBaseScene implements NptManager.onNptDataUnzipListener {
    public static final String TAG = "CreatorNpuPreviewScene";

    /**
     * Holds most playback and scene state: the player, the surface area, the event tables, timing
     * fields and the dialogs. It is created in onCreate, so methods that use it without a null
     * check must not run before that.
     */
    public VideoSceneModel mVideoSceneModel;

    /**
     * Selector groups keyed by scene id. loadEvent, updateEventState and onCompletion enable the
     * matching entry when an event whose scene type is 2 fires.
     */
    public SparseArray<XActorGroup> selectorActorList = new SparseArray<>();

    /**
     * Set from TriggerTaskManager.scheduleNext() once the video size is known; while true, the
     * onPrepared callback and the deferred content load both return early. initMediaPlayer clears
     * it before each new player is built.
     */
    public boolean scheduleNext;

    /**
     * Display alignment per selector scene id. A value of 2 makes a firing selector dim the video
     * to alpha 0.6 and show the shadow panel and skybox; missing ids read as 0 from a
     * SparseIntArray, so they take the plain path.
     */
    public SparseIntArray displayAlignArray = new SparseIntArray();
    public Runnable hideRunnable1 = new Runnable() {
        @Override
        public void run() {
            if (!isDialogFocused) {
                switch (type) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                }
            }

        }

    };

    /**
     * Tears down the current hotspot actors. The branch depends on renderMode, because flat scenes
     * keep their actors inside photoGroup while other modes add them straight to the scene.
     */
    private void clearActorList() {
        if (hotPotDataList != null && hotPotDataList.size() > 0) {
            // In non-flat modes each hotspot actor was added to the scene itself, so it is removed
            // one by one before the list is cleared.
            if (renderMode != 0) {
                for (final NpvHotPotData data : hotPotDataList) {

                    XActor actor = data.getHotpotActor();
                    if (actor != null) {
                        removeActor(actor);
                    }
                }
            }

            hotPotDataList.clear();
        }

        // In flat mode every child of photoGroup except the video surface is removed, so the
        // surface survives a content reset.
        if (renderMode == 0) {
            if (photoGroup != null && photoGroup.getChildCount() > 0) {
                int count = photoGroup.getChildCount();
                StringUtil.logIntMessage("clearActorList: count =", count, TAG);
                // After each removal the scan restarts from index 0 (i = -1, then ++), because
                // removal shifts the indices. Example with children [A, video, B]: A is removed
                // (count 2), restart; index 0 is the video and is skipped; index 1 is B, which is
                // removed (count 1), restart; index 0 is the video again and the loop ends at i =
                // 1.
                for (int i = 0; i < count; ++i) {
                    if (photoGroup.getChild(i) != mVideoSceneModel.mVideoArea) {
                        photoGroup.removeChild(photoGroup.getChild(i));
                        Log.d(TAG, "clearActorList: " + i);
                        count--;
                        i = -1;
                    }
                }
            }
        }
    }


    /**
     * Builds a full-surround box named "shadowBox" from a generated texture and adds it as an
     * overlay, left disabled until something enables it. The texture is created only when no
     * texture named "shadow" exists. initSurfaceArea uses the same name with a different colour,
     * so whichever of the two runs first sets the texture both of them use.
     */
    private void createShadowBox() {
        if (!PicturesUtil.isBitmapTextureCreated("shadow")) {
            Bitmap bitmap = Utils.generateBitmapNoEdge(200, 100, Color.parseColor("#99000000"));
            PicturesUtil.createBitmapTexture(bitmap, "shadow");
        }

        // Size 59 places the box just inside the 60-radius panorama sphere built in
        // initSurfaceArea.
        XActor box = XSkyBox.createSkyBox("shadow", 59f);
        //设置box的名字
        box.setName("shadowBox");
        //设置box的显示层级为overlay
        box.setOverLay(true);
        //将box加入到场景中
        addActor(box);
        //隐藏
        box.setEnabled(false);
    }




    public VideoSceneModel getVideoSceneModel() {
        return mVideoSceneModel;
    }



    /**
     * Reads the video's pixel size from its metadata and writes a world-unit screen size into the
     * static Constants.VIDEO_WIDTH and VIDEO_HEIGHT. Remote sources need the header-map overload
     * of setDataSource, so URLs starting with "http" take that branch. If either dimension is
     * missing, the constants keep their old values.
     */
    private void getVideoSize(String dataSource) throws IOException {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            if (dataSource.startsWith("http") || dataSource.startsWith("https")) {
                retriever.setDataSource(dataSource, new HashMap<String, String>());
            } else {
                retriever.setDataSource(dataSource);
            }

            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                int videoWidth = Integer.parseInt(width);
                int videoHeight = Integer.parseInt(height);
                float realWidth = 0;
                float realHeight = 0;
                // Landscape sets the width to 12 and derives the height from the aspect ratio.
                // Example: 1920x1080 gives a ratio of 1.777…, so the height is 12 / 1.777… = 6.75.
                if (videoWidth >= videoHeight) {
                    realWidth = 12.0f;
                    realHeight = realWidth / ((videoWidth * 1.0f) / videoHeight);
                    Constants.VIDEO_WIDTH = realWidth;
                    Constants.VIDEO_HEIGHT = realHeight;

                } else {
                    // Portrait sets the height to 6.75 and scales the width. Example: 1080x1920
                    // gives 0.5625 × 6.75 ≈ 3.80.
                    realHeight = 6.75f;
                    realWidth = (videoWidth * 1.0f) / videoHeight * realHeight;
                    Constants.VIDEO_WIDTH = realWidth;
                    Constants.VIDEO_HEIGHT = realHeight;
                }
            }
            retriever.release();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Names the plist resources the base scene loads for this scene: the general scene sheet and
     * the right and left arrow sheets.
     */
    @Override
    public String[] getScenePlist() {
        return new String[]{"scene.plist", "arrow_right.plist", "arrow_left.plist"};
    }


    /**
     * Order matters here. The model must exist before the intent extras are copied into it, and
     * the shadow box is built before any data loading starts. The scene list is enabled in the
     * navigation view last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mVideoSceneModel = new VideoSceneModel(this);
        if (app.isEnableSkybox()) {
            setSkyboxName("scene_second");
        }
        mVideoSceneModel.eventDialog = new EventListDialog(this);
        Intent intent = getIntent();
        // Defaults when extras are absent: sceneId -1, scene name shown, no seek, start time 0,
        // and not arriving from another scene's hotspot.
        if (null != intent) {
            sceneId = intent.getIntExtra("sceneId", -1);
            mVideoSceneModel.isShowName = intent.getBooleanExtra("isShowName", true);
            mVideoSceneModel.needSeekTo = intent.getBooleanExtra("needSeekTo", false);
            mVideoSceneModel.startTime = intent.getLongExtra("startTime", 0);
            getBaseSceneModel().setSwitchHotpotFromOtherScene(intent.getBooleanExtra("key_switch_hotspot", false));
        }

        createShadowBox();

        // For local packages, the unzip dialog is created first, because unzipAndPlay and
        // onNptDataUnzipSuccess use it.
        if (Constants.TAG_ISLOCAL) {
            mVideoSceneModel.unzipDialog = new UnzipDialog(this);
            nptData = app.getNptData();
            if (nptData != null) {
                if (CreatorHelper.isOpenExternal || CreatorHelper.isFromFileManager) {
                    // 指定解压空间为默认空间
                    CreatorHelper.destinationFolder = 0;
                    // Unzip data is looked for first in the default cache (destination 0). When
                    // that is missing and an external SD card path is set, it is looked for in the
                    // external cache, and a hit there switches destinationFolder to 1 so later
                    // reads use that location.
                    boolean isExists = FileUtils.isCacheDirExists(nptData);
                    if (!isExists && !TextUtils.isEmpty(CreatorHelper.externalSdCardPath)) {
                        isExists = FileUtils.isExternalCacheDirExists(nptData);
                        if (isExists) {
                            CreatorHelper.destinationFolder = 1;
                        }
                    }
                    // Unzipping happens only when the package is flagged as compressed and no
                    // extracted copy was found; otherwise the data is loaded directly.
                    if (CreatorHelper.isNeedCompress && !isExists) {
                        unzipAndPlay();
                    } else {
                        loadNptData();
                    }

                } else {
                    loadNptData();
                }
            }

        } else {
            loadNptData();
        }

        getNavigationView().setCanShowSceneList(true);
    }


    private void loadNptData() {
        mVideoSceneModel.loadNptData();
    }

    @Override
    public boolean navClickSceneList() {
        super.navClickSceneList();
        return showSceneList();
    }

    @Override
    public boolean isNeedToPlayAllBackgroundAudio() {
        return mVideoSceneModel.isNeedToPlayAllBackgroundAudio();
    }


    /**
     * The scene list can be shown only once its panel exists and reports that its content has
     * loaded; both navClickSceneList and showSceneList go through this check.
     */
    @Override
    public boolean checkShowSceneList() {
        if (sceneListPanel == null || !sceneListPanel.isSceneListLoaded()) {
            return false;
        } else {
            return true;
        }
    }

    public boolean showSceneList() {
        Log.d(TAG, "showSceneList: ");
        if (checkShowSceneList()) {
            sceneListPanel.showSceneList();
            return true;
        } else {
            return false;
        }
    }



    @Override
    public void seekTo(float percent) {
        // The subtitle manager is told about the seek before the model moves the player, so
        // subtitle state is reset against the new position.
        if (subtitleManager != null) {
            subtitleManager.doSeekTo();
        }
        mVideoSceneModel.seekTo(percent);
    }


    @Override
    public void switchScene(SceneData sceneData) {
        GazeEventHelper.onGazeExit(this);
        mVideoSceneModel.switchScene(sceneData);
    }

    /**
     * Handles three cases. An NPT target opens CreatorNptPreviewScene and finishes this one. The
     * same scene id without forceSwitch does nothing. Any other target reloads the video in place.
     */
    @Override
    public void switchSceneHotpot(SceneData sceneData, HotPotData.HotPot hotPot) {
        GazeEventHelper.onGazeExit(this);
        if(sceneData.getType() == SceneData.TYPE.NPT){
            if (mSceneEffectController != null) {
                mSceneEffectController.clear();
            }
            // The new scene is told not to show its name and that it was entered from a hotspot; a
            // blend transition is set unless the switch effect is NoBlend.
            Intent intent = new Intent(this, CreatorNptPreviewScene.class);
            intent.putExtra("sceneId", sceneData.getSceneId());
            intent.putExtra("isShowName", false);
            intent.putExtra("key_switch_hotspot", true);

            if (sceneSwitchEffectType != HotPotData.SceneSwitchEffectType.NoBlend) {
                setEnterTransitionAnimMode(SceneSwitchEffectController.getBlendMode(sceneSwitchEffectType));

            }
            startScene(intent);

            // The groups are disabled and onSceneEnd is sent before finish(), so nothing from this
            // scene stays visible or active during the transition.
            setAllGroupDisEnable();
            getAllBaseSceneModel().onSceneEnd();
            finish();
        }else if ((sceneId == sceneData.getSceneId()) && !forceSwitch) {

        } else {
            //场景跳转
            isPrepared = false;
            // isPrepared is cleared so updateHotPotState and updateEventState stop until the new
            // video is ready, and needSeekTo is cleared so the old seek target is not applied.
            mVideoSceneModel.needSeekTo = false;
            // The start time comes from the hotspot's scene-switch settings. A HotspotInfo found
            // by DataUtils takes precedence over the hotspot's own value, and with no switch
            // settings the previous startTime is kept.
            if(hotPot != null){
                HotPotData.SceneSwitchHotPot sceneSwitchHotPot = hotPot.getMSceneSwitchHotPot();
                HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPot);
                if (hotspotInfo != null) {
                    sceneSwitchHotPot = hotspotInfo.getSceneSwitchHotPot();
                }
                if(sceneSwitchHotPot != null) mVideoSceneModel.startTime = sceneSwitchHotPot.getStartTime();
            }

            mVideoSceneModel.changeVideoScene(null, sceneData, hotPot);

        }
    }

    /**
     * The volume keys adjust the navigation video controller. Back and key code 0xff are consumed
     * here and either finish every scene (when value_isCMCC is set) or let the model navigate
     * back. Keys that isNeedHandleKeyEvent claims go straight to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        Log.e("Creator", "onKeyDown: " + keyCode);
        if (isNeedHandleKeyEvent(keyCode)) {
            return super.onKeyDown(keyCode);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            getNavigationView().getVideoController().volumeUp();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            getNavigationView().getVideoController().volumeDown();
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == 0xff) {
            if (Constants.value_isCMCC) {
                finishAll();
            } else {
                mVideoSceneModel.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode);
    }



    /**
     * A key-up within 250 ms of the recorded model click time counts as a click on the gazed
     * actor. isNeedClick is raised while the parent's gaze trigger runs, then both fields are
     * reset.
     */
    @Override
    public boolean onKeyUp(int keyCode) {
        if (isNeedHandleKeyEvent(keyCode)) {
            return super.onKeyUp(keyCode);
        }

        if (System.currentTimeMillis() - mVideoSceneModel.clickModelDowntime < 250) {
            // With no gazed actor this returns before the reset below, so clickModelDowntime and
            // isNeedClick keep their values in that case.
            if (tempXActor == null) {
                return super.onKeyUp(keyCode);
            }
            XActor parent = tempXActor.getParent();
            if (null != parent) {
                mVideoSceneModel.isNeedClick = true;
                parent.handleGazeTrigger();
            }
        }
        mVideoSceneModel.clickModelDowntime = 0;
        mVideoSceneModel.isNeedClick = false;


        // On basic VR devices, Enter or D-pad centre opens the playback controls. It requires the
        // slider to be shown, the video prepared, no event dialog, a disabled scene list, and no
        // actor or selector under gaze.
        if (ProductType.isBasicVr()) {
            if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                    && mVideoSceneModel.isSliderShown) {
                if (isPrepared && !mVideoSceneModel.eventDialog.isEventDialogShow()) {
                    if (sceneListPanel != null && !sceneListPanel.isSceneListEnabled() && !mVideoSceneModel.hasActorSelected() && !hasSelectorSelected()) {
                        Log.d(TAG, "onKeyDown: show play controller dialog");
                        showPlayControllerDialog();
                    }

                }
            }
        }
        return super.onKeyUp(keyCode);
    }


    /**
     * Returns true as soon as any registered selector group is both enabled and under gaze, so a
     * confirm key goes to the selector rather than opening the controls.
     */
    private boolean hasSelectorSelected() {
        for (int i = 0; i < selectorActorList.size(); i++) {
            XActorGroup actorGroup = selectorActorList.valueAt(i);
            if (actorGroup.isGazeInner() && actorGroup.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs per frame but does real work at most about every 50 ms, and only while prepared,
     * playing and not seeking. It updates the progress bar, the hotspots and the triggers. Event
     * checks on basic VR run on every call, outside this throttle, with their own timer.
     */
    public void updateHotPotState() {

        if (isPrepared && mVideoSceneModel.isPlaying() && mVideoSceneModel.seekComplete) {
            long currentTimeMillis = System.currentTimeMillis();
            // A lastRefreshTime of 0 forces an immediate refresh, for example after the model
            // resets it.
            if (mVideoSceneModel.lastRefreshTime == 0 || (currentTimeMillis - mVideoSceneModel.lastRefreshTime > 50)) {

                int currentPosition1 = mVideoSceneModel.getCurrentPosition();
                int duration1 = getDuration();

                //更新进度条状态
                getNavigationView().getVideoController().setProgress(currentPosition1, duration1);

                // Hotspot start and end times are stored on the whole-video timeline, so
                // startTime_video is subtracted to compare them with the player position. The
                // position is clamped to the duration, and the clamped value is reused by the
                // later hotspots and by updateTriggerState.
                if (hotPotDataList != null && hotPotDataList.size() > 0) {

                    for (final NpvHotPotData hotPotData : hotPotDataList) {

                        final XActor step = hotPotData.getHotpotActor();
                        final List<HotPotData.VideoPosition> videoPositions = hotPotData.getVideoPositions();
                        long startTime = hotPotData.getStartTime() - mVideoSceneModel.startTime_video;
                        long endTime = hotPotData.getEndTime() - mVideoSceneModel.startTime_video;

                        // 播放位置不超过总时长，触发器状态也按截断后的位置更新
                        if (currentPosition1 > duration1) {
                            currentPosition1 = duration1;
                        }
                        int currentPosition = currentPosition1;
                        int duration = duration1;

                        //显示热点时间

                        if (currentPosition >= startTime && currentPosition <= endTime) {
                            if (videoPositions != null && videoPositions.size() > 0 && step.isEnabled()) {

                                Log.d(TAG, StringUtil.newBuilder("updateHotPotState: ").append(videoPositions.size())
                                        .append(" cur=").append(currentPosition).append(" dur=").append(duration).toString());

                                // Only enabled hotspots with a motion path are moved. getPosition
                                // gives the path point for the current time, and the yaw is turned
                                // 90 degrees, plus 180 more when the view angle is reset.
                                Vec2 position = hotPotData.getPosition(currentPosition);
                                float angleX = position.getX() + 90f;
                                if (isNeedResetViewAngle) {
                                    angleX += 180f;
                                }
                                // renderMode 2 is the panorama sphere. Any other mode treats the
                                // hotspot as lying on the flat video panel.
                                boolean panoramaFlag = renderMode == 2;
                                final Vec3 spherePoint = Utils.getSpherePoint(angleX, position.getY(), radius);
                                float centerX = 0;
                                float centerY = 0;
                                float centerZ = 0;
                                // Flat placement maps screen coordinates to the panel centre. The
                                // terms in the hotspot and name heights cancel out, leaving x =
                                // screenX − W/2 and y = H/2 − screenY. Example: with W = 16, H = 9
                                // and a screen point (4, 3), the centre is (−4, 1.5).
                                if (!panoramaFlag) {
                                    Vec2 screenPos = Utils.getScreenCoord(position);
                                    centerX = -((Constants.VIDEO_WIDTH - hotPotData.getHotPotWidth()) / 2.0f) + screenPos.getX() - hotPotData.getHotPotWidth() / 2.0f;
                                    centerY = ((Constants.VIDEO_HEIGHT - hotPotData.getHotPotHeight() - hotPotData.getActorNameHeight()) / 2.0f) - screenPos.getY() + (hotPotData.getHotPotHeight() + hotPotData.getActorNameHeight()) / 2.0f;
                                    spherePoint.setX(centerX);
                                    spherePoint.setY(centerY);
                                }

                                centerX = spherePoint.getX();
                                centerY = spherePoint.getY();
                                if (panoramaFlag) {
                                    centerZ = spherePoint.getZ();
                                } else {
                                    centerZ = step.getCenterZ();
                                }
                                // The actor is moved only when its centre actually changed, so
                                // still hotspots do not redo layout on each tick.
                                if (centerX != step.getCenterX() || centerY != step.getCenterY() || centerZ != step.getCenterZ()) {
                                    if (panoramaFlag) {

                                        final float finalCenterX = centerX;
                                        final float finalCenterY = centerY;
                                        final float finalCenterZ = centerZ;
                                        // Panorama moves run on the render thread and then turn
                                        // the actor to face the origin. Flat moves rebuild the
                                        // actor's layout parameter in place.
                                        runOnRenderThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                step.setCenterPosition(finalCenterX, finalCenterY, finalCenterZ);
                                                step.towardOrigin_Sphere();
                                            }
                                        });
                                    } else {
                                        Log.d(TAG, "updateHotPotState: rotate");
                                        step.setLayoutParam(new XActorGroup.LayoutParam(centerX, centerY, centerZ));
                                        step.refreshLayoutParam();
                                    }
                                }
                            }

                            // needUpdate marks a hotspot that may be shown again. An actor that is
                            // currently hidden is enabled here once, and at that moment its
                            // component video player, if any, is started.
                            if (hotPotData.isNeedUpdate()) {
                                if (!step.isEnabled()) {
                                    VideoPlayer videoPlayer = componentVideoPlayerMap.get(step);
                                    if (null != videoPlayer) {
                                        // In replay mode (isReplayVideo == 1), an auto-play
                                        // component is replayed whenever it is not playing.
                                        // Otherwise it starts only if it has never been played and
                                        // is not playing.
                                        if (mVideoSceneModel.isReplayVideo == 1) {
                                            if (videoPlayer.isAutoPlay()){
                                                if (!videoPlayer.isPlaying()) {

                                                    videoPlayer.replay();
                                                }
                                            }

                                        } else {
                                            if (videoPlayer.isAutoPlay()) {
                                                if (!videoPlayer.isPlayed() && !videoPlayer.isPlaying()) {
                                                    videoPlayer.toPlay();
                                                }
                                            }

                                        }

                                    }
                                    step.setEnabled(true);
                                    if (!hotPotData.isEvent()) {
                                        // Non-event hotspots also re-enable their "headGroup"
                                        // child, which this code assumes is an XActorGroup.
                                        XActorGroup headGroup = (XActorGroup) ((XActorGroup) step).getChild("headGroup");
                                        if (headGroup != null && !headGroup.isEnabled()) {
                                            headGroup.setEnabled(true);
                                        }
                                    }

                                }
                                // Show type 1 also enables the hotspot's related actor while
                                // inside the time window.
                                if (hotPotData.getShowType() == 1) {
                                    XActor actor = hotPotData.getRelatedActor();
                                    if (actor != null && !actor.isEnabled()) {
                                        actor.setEnabled(true);
                                    }
                                }
                            }
                        } else {
                            // Outside the window, needUpdate is reset from isShow, so a hotspot
                            // flagged to show becomes eligible again the next time its window is
                            // entered.
                            XActor actor = hotPotData.getRelatedActor();
                            hotPotData.setNeedUpdate(hotPotData.isShow());

                            if (step.isEnabled()) {
                                LogUtil.d(TAG, "updateHotPotState hideActor relatedActor = " + actor);
                                step.setEnabled(false);
                                // When a display-layer hotspot with a visible related actor is
                                // hidden, the layer effect is undone: shadow panel off, actors
                                // resumed, skybox removed. This happens only if isHeadGroupPaused
                                // reports the paused state.
                                if (hotPotData.isDisplayLayer() && actor != null && actor.isEnabled()) {
                                    boolean isHeadGroup = isHeadGroupPaused();
                                    if (isHeadGroup) {
                                        setShadowPanelEnable(false);
                                        resumeActors();
                                        removeSkyBox();
                                        Log.d(TAG, "updateHotPotState: remove layer ");
                                    } else {
                                        Log.d(TAG, "updateHotPotState: invalid resume");
                                    }
                                }
                            }

                            // Audio hotspots (type 5) and video hotspots (type 4) stop the shared
                            // audio or video player, but only when that player is playing this
                            // hotspot's id.
                            int type = hotPotData.getType();
                            if (type == 5) {
                                if (TextUtils.equals(String.valueOf(curPlayAudioId), hotPotData.getHotId())) {
                                    stopAudio();
                                }
                            } else if (type == 4) {
                                if (TextUtils.equals(String.valueOf(curPlayVideoId), hotPotData.getHotId())) {
                                    stopVideo();
                                }
                            }
                            // In replay mode a component video that is past its end time is
                            // paused. A component that does not auto-play is also marked as
                            // replay-paused, once.
                            VideoPlayer videoPlayer = componentVideoPlayerMap.get(step);
                            if (null != videoPlayer) {
                                if (currentPosition > endTime) {
                                    if (1 == mVideoSceneModel.isReplayVideo) {
                                        videoPlayer.pauseComponent(false);
                                        if (!videoPlayer.isVideoSceneReplayPause()) {
                                            if (!videoPlayer.isAutoPlay()) {
                                                videoPlayer.setVideoSceneReplayPause(true);
                                            }
                                        }
                                    }
                                }
                            }

                            if (actor != null && actor.isEnabled()) {
                                actor.setEnabled(false);
                            }
                        }

                    }
                }
                // Triggers are updated with the clamped position from the loop, but against their
                // own absolute start and end times.
                updateTriggerState(currentPosition1);

                mVideoSceneModel.lastRefreshTime = currentTimeMillis;
            }
        }


        // updateEventState is checked on every call from here on basic VR, even when the hotspot
        // refresh above was skipped by its throttle.
        if (ProductType.isBasicVr()) {
            updateEventState();
        }
    }



    @Override
    public void playerStop() {
        mVideoSceneModel.playerStop();
    }

    @Override
    public void playerPause() {
        mVideoSceneModel.playerPause();
    }

    @Override
    public void playerStart() {
        mVideoSceneModel.playerStart();
    }

    /**
     * Returns 0 before onCreate has created the model, so callers such as progress updates get a
     * neutral value.
     */
    @Override
    public int getDuration() {
        return mVideoSceneModel != null ? mVideoSceneModel.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mVideoSceneModel != null ? mVideoSceneModel.getCurrentPosition() : 0;

    }

    public void hidePlayControllerDialog() {
    }

    /**
     * Returns the logo image's byte range inside the package. The logo's embedded position is used
     * first. When CreatorHelper.isNeedGetFileInfo is set and the hotspot data manager has an entry
     * for the image name, that entry replaces it. The result is null when neither source exists.
     */
    public BaseData.FilePositionInfo getLogoPositionInfo(HotPotData.ImageHotPot logo) {
        BaseData.FilePositionInfo positionInfo = null;
        if (logo.hasImageFilePos()) {
            HotPotData.FilePosInfo filePosInfo = logo.getImageFilePos();
            positionInfo = new BaseData.FilePositionInfo(
                    filePosInfo.getPosition(),
                    filePosInfo.getSize());
        }
        if (CreatorHelper.isNeedGetFileInfo) {
            HotPotData.FilePosInfo filePosInfo = hotPotDataManager.getFilePosInfo(logo.getMImageName());
            if (filePosInfo != null) {
                positionInfo = new BaseData.FilePositionInfo(
                        filePosInfo.getPosition(),
                        filePosInfo.getSize());
            }
        }
        return positionInfo;
    }

    @Override
    public void onProgressUpdate(int progress) {
    }

    /**
     * Loads a scene's interactive content in the same order as the deferred load in
     * onVideoSizeChanged. It first enables photoGroup in flat mode, because initSurfaceArea leaves
     * it disabled. The view result written at the end marks the content as loaded.
     */
    @Override
    public void loadSceneContentFirst() {
        if (renderMode == 0) {
            if (photoGroup != null && !photoGroup.isEnabled()) {
                photoGroup.setEnabled(true);
            }
        }
        //显示场景名称
        if (CreatorHelper.showSceneName) {
            showTip(mVideoSceneModel.sceneName);
        }

        Log.d(TAG, "run: load navigation and hotspot");
        loadHotPots(sceneId);
        //加载触发器
        loadTriggerList(sceneId);
        //加载弹窗选择图标
        mVideoSceneModel.loadEvents(sceneId);
        //加载目录图标
        loadNavigation();
        //加载切换特效热点
        loadSceneSwitchEffect();
        // Global hotspots are loaded only the first time, guarded by isGlobalHotPotLoaded.
        if (!isGlobalHotPotLoaded) {
            loadGlobalHotPot();
        }
        //加载组件
        loadComponentParts(sceneId);

        FileUtils.writeViewResult(1);
    }

    /**
     * Fires the event for scene id. A scene of type 2 is a selector overlay on the current video:
     * the video pauses and the selector registered under that id is shown and recorded as exposed.
     * Any other scene type switches scene.
     */
    @Override
    public void loadEvent(int id) {
        SceneData sceneData = getSceneData(id);
        if (sceneData != null) {
            Log.d("TAG", StringUtil.newBuilder("sceneData sceneDataDre = ").append(sceneData.getFileName()).toString());
            if (sceneData.getSceneType() == 2) {
                mVideoSceneModel.pauseVideo();
                XActorGroup selector = selectorActorList.get(sceneData.getSceneId());
                if (selector != null) {
                    selector.setEnabled(true);
                    selectorStateArray.put(sceneData.getSceneId(), true);
                    getAllBaseSceneModel().onSelectorExposure(sceneData);
                    // Alignment 2 adds the dimmed-video layer: the video at alpha 0.6, the shadow
                    // panel, a skybox, and a pauseActors call on the selector's "selector" child.
                    if (displayAlignArray.get(sceneData.getSceneId()) == 2) {
                        mVideoSceneModel.mVideoArea.setAlpha(0.6f);
                        setShadowPanelEnable(true);
                        createSkyBox();
                        pauseActors(selector.getChild("selector"));
                    }
                    // The general pauseActors runs only when a selector exists for the id; with no
                    // selector only the video pause above takes effect.
                    pauseActors();
                }
            } else {
                switchScene(sceneData);
            }


        }
    }

    public void loadEventHotpot(HotPotData.Event event) {
        mVideoSceneModel.loadEventHotpot(event);
    }

    /**
     * Checks timed events about every 50 ms while prepared. Event keys are whole seconds and are
     * compared with the position divided by 1000, so 12345 ms matches key 12. eventTriggerTime
     * stops the same key firing twice within that second.
     */
    private void updateEventState() {
        if (isPrepared) {
            long currentTimeMillis = System.currentTimeMillis();
            if ((currentTimeMillis - mVideoSceneModel.lastRefreshEventTime) > 50) {
                int currentPosition = mVideoSceneModel.getCurrentPosition();
                int count = mVideoSceneModel.eventArray.size();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        long key = mVideoSceneModel.eventArray.keyAt(i);
                        if ((key == currentPosition / 1000) && (mVideoSceneModel.eventTriggerTime != key)) {
                            final List<SceneData> sceneDatas = mVideoSceneModel.eventArray.get(key);

                            if (!mVideoSceneModel.eventDialog.isEventDialogShow()) {
                                if (null != sceneDatas) {
                                    int size = sceneDatas.size();
                                    if (0 != size) {
                                        // A single scene fires directly unless it is an end event.
                                        // Several scenes open the event dialog with the key's
                                        // title instead, and that path leaves eventTriggerTime
                                        // unchanged and relies on the dialog-shown check.
                                        if (1 == size) {
                                            SceneData sceneDataDre = sceneDatas.get(0);
                                            // The key is recorded and the video paused before the
                                            // selector or scene switch, so later ticks in the same
                                            // second do nothing.
                                            if (!sceneDataDre.isEndEvent()) {
                                                mVideoSceneModel.eventTriggerTime = key;
                                                mVideoSceneModel.pauseVideo();
                                                Log.v(TAG, "sceneData sceneDataDre = " + sceneDataDre.getFileName());
                                                if (sceneDataDre.getSceneType() == 2) {
                                                    XActorGroup selector = selectorActorList.get(sceneDataDre.getSceneId());
                                                    if (selector != null) {
                                                        selector.setEnabled(true);
                                                        selectorStateArray.put(sceneDataDre.getSceneId(), true);
                                                        getAllBaseSceneModel().onSelectorExposure(sceneDataDre);
                                                        if (displayAlignArray.get(sceneDataDre.getSceneId()) == 2) {
                                                            mVideoSceneModel.mVideoArea.setAlpha(0.6f);
                                                            setShadowPanelEnable(true);
                                                            createSkyBox();
                                                            pauseActors(selector.getChild("selector"));
                                                        }
                                                    }
                                                } else {
                                                    switchScene(sceneDataDre);
                                                }
                                            }
                                        } else {
                                            mVideoSceneModel.eventDialog.show(sceneDatas, mVideoSceneModel.eventTitleArray.get(key));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                mVideoSceneModel.lastRefreshEventTime = currentTimeMillis;
            }
        }
    }

    public void setAllGroupDisEnable() {
        mVideoSceneModel.setAllGroupDisEnable();
    }

    public void setAlpha(float alpha) {
        if (mVideoSceneModel.mVideoArea != null) {
            mVideoSceneModel.mVideoArea.setAlpha(alpha);
        }
    }

    @Override
    public void loadSceneSwitchHotPot(HotPotData.HotPot hotPot, int type, XActorGroup actor) {
        mVideoSceneModel.loadSceneSwitchHotPot(hotPot, type, actor);
    }
    /**
     * Loads a logo image and passes its size and source to the model. Encrypted packages read the
     * width and height from the NTX file header and hand the model a file path. Other packages
     * decode a Bitmap and hand over the bitmap with its own size.
     */
    public void loadLogo(boolean isScreen, HotPotData.ImageHotPot logo, BaseData.FilePositionInfo filePositionInfo) {
        final boolean isTop = isScreen;
        final String imageName = logo.getMImageName();
        if (CreatorHelper.isNpxEncrypted) {
            final int[] size = FileUtils.getNtxFileSize(filePositionInfo);

            ImageLoaderUtils.loadImage(this, filePositionInfo, imageName, new KtxLoadListener() {
                @Override
                public void onLoadComplete(String filePath) {
                    mVideoSceneModel.loadLogo(isTop, size[0], size[1], filePath, null);
                }
            });
        } else {
            ImageLoaderUtils.loadImage(true, filePositionInfo, imageName, new ImageLoadListener() {
                @Override
                public void onLoadComplete(Bitmap bitmap) {

                    // Null or recycled bitmaps are dropped, so a failed decode places no logo.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        mVideoSceneModel.loadLogo(isTop, bitmap.getWidth(), bitmap.getHeight(), imageName, bitmap);
                    }
                }
            });
        }
    }

    /**
     * Builds the video surface for the current render mode. It must run before initMediaPlayer,
     * which returns early when no surface area exists.
     */
    public void initSurfaceArea() {
        // Flat mode puts a panel and a plane surface at z = −13, both sized from
        // Constants.VIDEO_WIDTH/HEIGHT as they stand now. onVideoSizeChanged later resizes them to
        // the real aspect ratio.
        if (renderMode == 0) {
            photoGroup = new XPanel();
            photoGroup.setSize(Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
            photoGroup.setCenterPosition(0, 0, -13f);
            addActor(photoGroup);
            mVideoSceneModel.mVideoArea = new XSurfaceArea.Builder(this, XSurfaceConfig.Mode.MODE_2D, XSurfaceConfig.Format.TYPE_PLANE)
                    .setCenter(new XVec3(0, 0, -13f))
                    .setSizeAdaptive(false)
                    .setWidth(Constants.VIDEO_WIDTH)
                    .setHeight(Constants.VIDEO_HEIGHT)
                    .setPosition(mVideoSceneModel.pose())
                    .build();

            // The surface stays visible only when the scene is both shown and live; otherwise it
            // waits for onVideoSizeChanged to enable it.
            if(!isSceneShow||!isLiveScene){
                mVideoSceneModel.mVideoArea.setEnabled(false);
            }

            this.addActor(mVideoSceneModel.mVideoArea);
            // photoGroup starts disabled; loadSceneContentFirst enables it.
            photoGroup.setEnabled(false);


            if (!PicturesUtil.isBitmapTextureCreated("shadow")) {
                Bitmap bitmap = Utils.generateBitmapNoEdge(200, 100, Color.parseColor("#301E1E1E"));
                PicturesUtil.createBitmapTexture(bitmap, "shadow");
            }

            // The shadow panel is built once at 92% of the screen size, one unit in front of the
            // video, with background layer 120. It stays disabled until a display-layer event
            // enables it, and onVideoSizeChanged later resizes it to the full screen.
            if (shadowPanel == null) {
                shadowPanel = new XPanel();
                shadowPanel.setBackGround("shadow");
                shadowPanel.setSize(Constants.VIDEO_WIDTH * 0.92f, Constants.VIDEO_HEIGHT * 0.92f);
                shadowPanel.setCenterPosition(0, 0, -12f);
                shadowPanel.getBackGround().getLayoutParam().layer = 120;
                addActor(shadowPanel);
                shadowPanel.setEnabled(false);
            }


        } else if (renderMode == 2) {
            // Panorama mode uses a sphere of radius 60 around the origin, hidden until the video
            // is ready.
            XVec3 position = new XVec3(0, 0, 0);
            mVideoSceneModel.mVideoArea = new XSurfaceArea.Builder(this, XSurfaceConfig.Mode.MODE_2D, XSurfaceConfig.Format.TYPE_PANORAMA)
                    .setCenter(position)
                    .setRadius(60f)
                    .setSizeAdaptive(false)
                    .build();
            this.addActor(mVideoSceneModel.mVideoArea);
            mVideoSceneModel.mVideoArea.setEnabled(false);
        }

    }

    /**
     * Replaces the media player and starts opening dataSource. The flags reset here (isLoaded,
     * isVideoCompletion, isLoadError, scheduleNext) gate the callbacks below, so they are cleared
     * before the new player exists.
     */
    public void initMediaPlayer(final String dataSource, final boolean hasFilePosition, final BaseData.FilePositionInfo positionInfo, final boolean isV60) {
        Log.d(TAG, "initMediaPlayer: dataSource = " + dataSource);

        if(mVideoSceneModel.mVideoArea == null) return;
        mVideoSceneModel.isLoaded = false;
        mVideoSceneModel.isVideoCompletion = false;
        mVideoSceneModel.isLoadError = false;
        scheduleNext = false;
        // Player creation and binding run on the main thread. Any previous player is released
        // first so only one plays into the surface.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoSceneModel.mMediaPlayer != null) {
                    mVideoSceneModel.mMediaPlayer.release();
                    mVideoSceneModel.mMediaPlayer = null;
                }
                // URLs starting with "http" use ExoPlayer and other paths use AndroidMediaPlayer;
                // both get isSceneShow.
                if (dataSource.startsWith("http") || dataSource.startsWith("https")) {
                    mVideoSceneModel.mMediaPlayer = new ExoPlayer(CreatorNpuPreviewScene.this, isSceneShow);
                } else {
                    mVideoSceneModel.mMediaPlayer = new AndroidMediaPlayer(isSceneShow);
                }

                // The player renders into a Surface wrapping the surface area's texture, so the
                // area must already exist (see the null check above).
                Surface surface = new Surface(mVideoSceneModel.mVideoArea.getSurfaceTexture());
                mVideoSceneModel.mMediaPlayer.setVideoSurface(surface);
                mVideoSceneModel.mMediaPlayer.addEventListener(new IPlayer.EventListener() {
                    @Override
                    public void onRenderingStart() {
                    }

                    @Override
                    public void onCompletion() {
                        // On completion, duration becomes the video length in seconds only if the
                        // model's endTime is among the trigger times. Example: 30500 ms gives 30,
                        // and the event keyed 30 is then fired.
                        mVideoSceneModel.isVideoCompletion = true;
                        boolean isEndTime = false;
                        long duration = 0;
                        if (mVideoSceneModel.triggerTimeList.size()>0&&mVideoSceneModel.endTime>0){
                            for (Long time:mVideoSceneModel.triggerTimeList) {
                                if (time == mVideoSceneModel.endTime){
                                    isEndTime = true;
                                    break;
                                }
                            }
                        }
                        if (isEndTime){
                            duration = getDuration()/1000;
                        }
                        mVideoSceneModel.isLoadEndEvent = true;
                        // In replay mode playback restarts with subtitles reset and the completion
                        // flag cleared. Otherwise the controller shows completion and the hotspots
                        // ending exactly at the duration are re-shown.
                        if (mVideoSceneModel.isReplayVideo == 1){
                            mVideoSceneModel.isVideoCompletion = false;
                            subtitleManager.doSeekTo();
                            mVideoSceneModel.start();
                        }else {
                            getNavigationView().getVideoController().complete();
                            //播放完成
                            isVideoPaused = true;
                            updateHotPotStateEnd();
                        }

                        if (duration!=0){
                            // Only the first scene of the end-time entry is used. A selector is
                            // shown and exposed, or any other type switches scene, and only while
                            // no event dialog is open.
                            final List<SceneData> sceneDatas = mVideoSceneModel.eventArray.get(duration);

                            if (!mVideoSceneModel.eventDialog.isEventDialogShow()) {
                                mVideoSceneModel.eventTriggerTime = duration;
                                if (null != sceneDatas && sceneDatas.size() > 0) {
                                    SceneData sceneData = sceneDatas.get(0);
                                    if (sceneData.getSceneType() == 2) {
                                        XActorGroup selector = selectorActorList.get(sceneData.getSceneId());
                                        if (selector != null) {
                                            selector.setEnabled(true);
                                            selectorStateArray.put(sceneData.getSceneId(), true);
                                            getAllBaseSceneModel().onSelectorExposure(sceneData);
                                            StringBuilder sb = new StringBuilder();
                                            sb.append("onCompletion: ").append(sceneData.getSceneId()).append("  id=");
                                            StringUtil.logBuilderInt(sb, sceneId, TAG);
                                        }
                                    } else {
                                        Log.d(TAG, "onCompletion: ");
                                       switchScene(sceneData);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        if (mVideoSceneModel != null) {
                            mVideoSceneModel.isLoadError = true;
                        }
                    }

                    @Override
                    public void onPrepared() {
                        // Skipped when TriggerTaskManager has scheduled a next task; otherwise the
                        // controller starts and a positive startTime (in ms) is sought to before
                        // the model's prepare handling.
                        if(scheduleNext) return;
                        getNavigationView().getVideoController().start();
                        if (mVideoSceneModel.startTime>0){
                            mVideoSceneModel.mMediaPlayer.seekTo((int) mVideoSceneModel.startTime);
                        }
                        mVideoSceneModel.onVideoPrepared();

                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height) {
                        Log.d(TAG, "onVideoSizeChanged: ");
                        // isLoaded makes the sizing and content loading below run once per player,
                        // even if the size is reported again.
                        if (mVideoSceneModel.isLoaded) return;
                        mVideoSceneModel.isLoaded = true;
                        // The texture buffer is set to the video's pixel size so frames are not
                        // scaled to a default buffer.
                        mVideoSceneModel.mVideoArea.getSurfaceTexture().setDefaultBufferSize(width, height);
                        if(!isLiveScene) {
                            if (width >= height) {
                                if (renderMode == 0) {
                                    // For flat non-live scenes, actorFactor works out to 800 /
                                    // width for landscape and 450 / height for portrait, whatever
                                    // its old value. Example: a 1920-wide video gives ≈ 0.417.
                                    actorFactor = actorFactor / (((width / 50.0f) * actorFactor) / 16);
                                }
                                // Non-live landscape screens are 16 units wide with a matching
                                // height (1920x1080 → 16 × 9). Portrait screens are 9 units high
                                // with a matching width. Both are written to the static Constants
                                // used by hotspot placement.
                                Constants.VIDEO_WIDTH = 16;
                                Constants.VIDEO_HEIGHT = 16 / ((width * 1.0F) / (height));
                            } else {
                                if (renderMode == 0) {
                                    actorFactor = actorFactor / (((height / 50.0f) * actorFactor) / 9);
                                }
                                Constants.VIDEO_HEIGHT = 9;
                                Constants.VIDEO_WIDTH = 9 * ((width * 1.0F) / (height));
                            }

                            if (renderMode == 0) {
                                if(isSceneShow) {
                                    mVideoSceneModel.mVideoArea.setEnabled(true);
                                }else {
                                    mVideoSceneModel.mVideoArea.setEnabled(false);
                                }
                                mVideoSceneModel.mVideoArea.resize(Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                                if (photoGroup != null) {
                                    photoGroup.setSize(Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                                }

                                if (shadowPanel != null) {
                                    shadowPanel.setSize(Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                                }
                            }

                        }

                        // On a load error the surface is hidden. Otherwise a live scene removes
                        // its placeholder panel (flat) or skybox (other modes) now that frames are
                        // coming.
                        if(!mVideoSceneModel.isLoadError){
                            if (renderMode == 0) {
                                if(isLiveScene&&mVideoSceneModel.livePanel != null){
                                    removeActor(mVideoSceneModel.livePanel);
                                }
                            } else {
                                if(isLiveScene&&mVideoSceneModel.skyBox != null)
                                    removeActor(mVideoSceneModel.skyBox);
                            }
                        }else{
                            mVideoSceneModel.mVideoArea.setEnabled(false);
                        }


                        // Live scenes size the surface with local values and leave the Constants
                        // untouched. Non-live scenes load subtitles and ask TriggerTaskManager
                        // whether a next task is scheduled before loading content.
                        if(isLiveScene){
                            float videoWidth = 16;
                            float videoHeight = 9;
                            if (width >= height) {
                                videoHeight = 16 / ((width * 1.0F) / height);
                            } else {
                                videoWidth = 9 * ((width * 1.0F) / (height));
                            }
                            //设置屏幕尺寸
                            mVideoSceneModel.mVideoArea.resize(videoWidth, videoHeight);
                        }else{
                            loadSubtitle(mVideoSceneModel.subtitle);

                            TriggerTaskManager.getInstance().setScene(CreatorNpuPreviewScene.this);
                            scheduleNext = TriggerTaskManager.getInstance().scheduleNext();

                            runOnRenderThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "run: load navigation and hotspot");
                                    // If a next task was scheduled, the hotspot, trigger, event,
                                    // navigation and component loading is skipped.
                                    if(scheduleNext) return;
                                    loadHotPots(sceneId);
                                    //加载触发器
                                    loadTriggerList(sceneId);
                                    //加载弹窗选择图标
                                    mVideoSceneModel.loadEvents(sceneId);
                                    //加载目录图标
                                    loadNavigation();
                                    //加载切换特效热点
                                    loadSceneSwitchEffect();
                                    if (!isGlobalHotPotLoaded) {
                                        loadGlobalHotPot();
                                    }
                                    //加载组件
                                    loadComponentParts(sceneId);

                                    FileUtils.writeViewResult(1);
                                }
                            });

                        }

                    }

                    @Override
                    public void onSeekComplete() {
                    }
                });

                // Live sources open only when the network is connected and the source is
                // non-empty; other sources open unconditionally.
                if (isLiveScene) {
                    if (Utils.isNetworkConnected(getApplicationContext()) && !TextUtils.isEmpty(dataSource)) {
                        mVideoSceneModel.mMediaPlayer.openVideo(dataSource, false, hasFilePosition, positionInfo);
                    }

                } else {
                    mVideoSceneModel.mMediaPlayer.openVideo(dataSource, false, hasFilePosition, positionInfo);
               }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoSceneModel.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoSceneModel.onResume();
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        mVideoSceneModel.onUpdate();
    }

    /**
     * The model is released first. Background audio is released on the main thread and only when
     * this scene has background audio; the shared audio, video and component players are released
     * directly.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoSceneModel.release();
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(hasBackgroundAudio(sceneId))
                    backgroundAudioPlayer.release();
            }
        });
        audioPlayer.release();
        videoPlayer.release();
        mSelectorAudioUsing = false;
        componentAudioPlayer.release();
    }

    /**
     * Runs after an unzip finishes, and acts only if the unzip dialog is still enabled. After
     * re-reading the scene data, an NPT first scene moves to CreatorNptPreviewScene. Otherwise
     * this scene reloads: via reset if a scene id was set, or by a direct load on the render
     * thread.
     */
    @Override
    public void onNptDataUnzipSuccess() {

        if (mVideoSceneModel.unzipDialog.isEnabled()) {
            mVideoSceneModel.unzipDialog.hide();

            mVideoSceneModel.getSceneData(app.getNptData());
            //判断第一个场景是不是NPT
            if(SceneData.TYPE.NPT == CreatorHelper.firstSceneType){
                // The players are released before leaving only when sceneId is non-zero.
                if(sceneId!=0)
                releasePlayer();
                intentToScene(CreatorNptPreviewScene.class);
                finish();
            }else{
                if(sceneId!=0){
                    isPrepared = false;
                    reset();
                }else{
                    //加载NPT数据
                    runOnRenderThread(new Runnable() {
                        @Override
                        public void run() {
                            loadNptData();
                        }
                    });
                }
            }
        }

    }

    /**
     * Resets the model, then on the render thread unzips or loads again. Unlike onCreate, it
     * checks only the default cache directory and does not change destinationFolder. When there is
     * no data but the scene came from the file manager, a no-resource label is shown.
     */
    public void reset() {
        mVideoSceneModel.reset();
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                if (nptData != null) {
                    //如果是直接打开npt或者是npx
                    if (CreatorHelper.isOpenExternal || CreatorHelper.isFromFileManager) {
                        if (CreatorHelper.isNeedCompress && !FileUtils.isCacheDirExists(nptData)) {
                            unzipAndPlay();
                        } else {
                            loadNptData();
                        }
                    } else {
                        loadNptData();
                    }
                } else if (CreatorHelper.isFromFileManager) {
                    showLabel(getString(R.string.no_resource));
                }
            }
        });
    }

    /**
     * Releases the model, background audio and the app's resources. The shared audio player is
     * released only for type 1 and the video player only for type 2, and the component audio
     * player only while it is playing.
     */
    public void releasePlayer(){
        mVideoSceneModel.release();
        backgroundAudioPlayer.release();

        if (type == 1) {
            audioPlayer.release();

        } else if (type == 2) {
            videoPlayer.release();
        }

        mSelectorAudioUsing = false;

        if (componentAudioPlayer.isPlaying()) {
            componentAudioPlayer.release();
        }
        if(app != null){
            app.release();
        }
    }

    @Override
    public void removeComponent(XActorGroup componentGroup) {
        super.removeComponent(componentGroup);
        mVideoSceneModel.removeComponent(componentGroup);
    }

    /**
     * Tries to free storage near the package path before unzipping. On failure it shows a no-space
     * toast and stops; on success it unzips to the default folder (0), with this scene as the
     * completion listener.
     */
    private void releaseAndUnzip(final NptData nptData) {
        if (nptData == null) {
            return;
        }

        if (!FileUtils.releaseSpace(nptData.getDataSourcePath())) {
            showToast(getString(R.string.tip_no_space));
            return;
        }
        CreatorHelper.destinationFolder = 0;
        nptManager.setNptDataUnzipListener(this);
        mVideoSceneModel.unzipDialog.show();
        nptManager.unzipNptData(nptData);
    }

    /**
     * For type 0 the progress bar is refreshed before the navigation view is shown with video
     * controls.
     */
    private void showPlayControllerDialog() {
        if (this.type == 0) {
            int playMode = mVideoSceneModel.playMode;
            int currentPosition = mVideoSceneModel.getCurrentPosition();
            int duration = getDuration();
            getNavigationView().getVideoController().setProgress(currentPosition, duration);
        }
        getNavigationView().setHasVideoControl(true);
        getNavigationView().show(true, false);
    }

    /**
     * Called at completion outside replay mode. Hotspots whose relative end time equals the
     * duration exactly are enabled again, so they stay visible on the final frame.
     */
    private void updateHotPotStateEnd() {

        if (hotPotDataList != null && hotPotDataList.size() > 0) {

            for (final NpvHotPotData hotPotData : hotPotDataList) {

                final XActor actor = hotPotData.getHotpotActor();
                long endTime = hotPotData.getEndTime() - mVideoSceneModel.startTime_video;

                if (endTime == getDuration()) {
                    if (actor != null) {
                        if (!actor.isEnabled()) {
                            actor.setEnabled(true);
                        }
                    }
                }
            }
        }


    }


    /**
     * Triggers are visible only while the position lies within their inclusive start and end
     * times, and are hidden outside it. Unlike hotspots, their times are not shifted by
     * startTime_video.
     */
    private void updateTriggerState(int currentPosition) {
        if (triggerDataList != null&&triggerDataList.size()>0){
            for (final TriggerData triggerData:triggerDataList){
                XActor triggerActor = triggerData.getActor();
                if (currentPosition>=triggerData.getStartTime()&&currentPosition<=triggerData.getEndTime()){

                    if (triggerActor != null){
                        triggerActor.setEnabled(true);
                    }
                }
                else {
                    if (triggerActor != null){
                        triggerActor.setEnabled(false);
                    }
                }
            }
        }

    }

    /**
     * Picks where to unzip: the default space (folder 0) if it has room, else the external SD card
     * (folder 1) when a card path is set and it has room. Failing both, releaseAndUnzip tries to
     * free space.
     */
    private void unzipAndPlay() {
        if (FileUtils.canUnzip(nptData.getDataSourcePath())) {
            CreatorHelper.destinationFolder = 0;
            nptManager.setNptDataUnzipListener(this);
            mVideoSceneModel.unzipDialog.show();
            nptManager.unzipNptData(nptData);
        } else {
            // 检测SD卡，解压文件到SD卡
            if (!TextUtils.isEmpty(CreatorHelper.externalSdCardPath)) {
                if (FileUtils.canUnzip(true, nptData.getDataSourcePath())) {
                    CreatorHelper.destinationFolder = 1;
                    nptManager.setExternalSdCardExists(true);
                    nptManager.setNptDataUnzipListener(this);
                    mVideoSceneModel.unzipDialog.show();
                    nptManager.unzipNptData(nptData);
                } else {
                    // 存储空间不足，清空空间
                    releaseAndUnzip(nptData);
                }
            } else {
                // 存储空间不足，清空空间
                releaseAndUnzip(nptData);
            }
        }
    }


}
