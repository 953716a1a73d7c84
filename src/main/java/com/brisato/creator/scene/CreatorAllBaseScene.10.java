package com.brisato.creator.scene;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import app.text.StringUtil;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.AppData;
import com.brisato.creator.data.AudioData;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.SelectorAudioData;
import com.brisato.creator.data.Vec2;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.report.ReportManager;
import com.brisato.creator.utils.AudioPlayer;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.BackgroundAudioPlayer;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ralvaren.udp.core.utils.MessageHelper;
import x.core.listener.IXActorStateListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.util.PicturesUtil;

/**
 * Base scene that builds hotspot actors, their gaze listeners, and selector components, and owns
 * the scene's audio players. It also receives screenshot, condition-match and loading-animation
 * callbacks.
 */
public class CreatorAllBaseScene extends RenderBaseScene implements NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {
    public CreatorGlobalApplication app;
    public AudioPlayer audioPlayer;
    public BackgroundAudioPlayer backgroundAudioPlayer;
    public AudioPlayer componentAudioPlayer;
    public HotPotDataManager hotPotDataManager;
    public HotPotData.HotspotTriggerEffect hotspotTriggerEffect;
    public boolean isNeedResetViewAngle;
    public boolean isPauseMediaBySelector;//该标记表示是否是选择器暂停了背景音
    public boolean isShowCenter;
    public HotPotData.Navigation navigation;
    public NptData nptData;
    public int renderMode;
    public int type;
    public int sceneId = -1;
    public float actorFactor = 1;
    /**
     * A copy-on-write list, so code iterating the hotspot actors sees a snapshot and is not
     * disturbed by adds made during the loop.
     */
    public List<XActor> hotPotActors = new CopyOnWriteArrayList<>();
    public Map<String, Boolean> audioStateMap = new HashMap<>();
    public boolean mSelectorAudioUsing = false;
    public boolean mHasSelectorAudio = false;
    public List<SelectorAudioData> selectorAudioDataList = new ArrayList<>();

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
}
