/*
 * Drives the life of one panorama scene inside the CreatorNptPreviewScene it is given, and holds
 * that scene's state. getSceneData registers the project's scenes and picks the primary one.
 * loadNptData chooses the start scene and, after 50 ms, calls the subclass's loadSkyBox(int).
 * loadSkyBox(String, String) builds the skybox on the render thread and, on success, calls
 * loadSuccess. loadSuccess starts audio, schedules triggers and loads hotspots, components, the
 * timed event, navigation and switch effects. onSwitchScene, switchScene and goBack tear this down
 * again. The shared pending-jump runnable, the mFinishing guard, the skybox names and the
 * global-audio bitmask tie these steps together.
 */
package com.brisato.creator.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.text.StringUtil;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.EventData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.Vec2;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.ZData2D;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.scene.CreatorNptPreviewScene;
import com.brisato.creator.scene.CreatorNpuPreviewScene;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.SceneEffectController;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.UnzipDialog;
import com.brisato.interaction.NVRInteractionManager;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import ralvaren.udp.core.utils.MessageHelper;

import x.core.listener.IResourceLoadListener;
import x.core.listener.IXTextureDeleteSuccessListener;
import x.core.manager.ControlManager;
import x.core.manager.SkyBoxManager;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XPanel;
import x.core.ui.XSkyBox;
import x.core.ui.XSpaceRect;
import x.core.ui.XUI;
import x.core.ui.animation.XAnimGIFImage;
import x.core.ui.animation.XAnimImage;
import x.core.ui.animation.XScaleAnimation;
import x.core.util.PicturesUtil;
import x.core.util.XVec3;

/**
 * VR全景基类
 */
public abstract class BaseImageSceneModel {

    /**
     * Log tag, used by goBack.
     */
    public static final String TAG = "BaseImageSceneModel";
    /**
     * Every call in this class goes through this scene; it is set once in the constructor.
     */
    public CreatorNptPreviewScene mScene;
    public XScaleAnimation scaleAnimation;
    public String sceneName;
    public int[] size;
    public boolean isShowName = false;//是否显示场景命名
    public List<XActor> disappearActors = new ArrayList<>();
    public int playMode = 0;
    /**
     * The single delayed jump scheduled from the current scene's first timed event. loadEvents and
     * cancelEventRunnable remove it from the main handler before dropping it, so a jump from an
     * old scene cannot fire later.
     */
    public Runnable eventRunnable;//跳转事件
    public List<XActor> eventActors = new ArrayList<>();//事件
    /**
     * Millisecond timestamp of the last progress read. 0 means never, which lets the next
     * refreshPlayerProgress read at once.
     */
    public long lastRefreshTime;
    public UnzipDialog unzipDialog;//解压压缩包
    public boolean isLoadLabel = true;
    public boolean getSceneId = true;
    public int tempSceneId;//记录跳转的sceneId
    public long clickmodeldowntime = 0;
    /**
     * Set by switchScene before leaving for a non-NPT scene, so a second call does nothing.
     * loadSuccess also reads it to hide the skybox when a trigger takes over.
     */
    public boolean mFinishing;
    public Map<String, List<XImage>> actorImageMap = new HashMap<>();
    /**
     * When true, update counts calls in tag_hideLabel and hides the label on the 60th call.
     */
    public boolean isNeedHideLabel = false;
    public int tag_hideLabel;

    public boolean isNeedClick = false;
    /**
     * Name of the last skybox that loaded. goBack deletes its texture.
     */
    public String currentSkyBox;
    /**
     * Skybox shown before the current one. It is destroyed only after a different one has loaded.
     */
    public String prevSkyBoxName;
    /**
     * Only read in loadSuccess, which disables it while finishing.
     */
    public XSkyBox skyBox;

    /**
     * Bitmask filled by getAllBackgroundAudioFlag: 1 picture, 2 video, 4 2D picture, 8 2D video.
     * Bits are only ORed in and never cleared here.
     */
    public int allBackgroundAudioFlag = 0x00;//全局背景音乐标记

    public BaseImageSceneModel(CreatorNptPreviewScene mScene) {
        this.mScene = mScene;
    }

    public boolean isIsNeedClick() {
        return isNeedClick;
    }

    /**
     * Empty hook. goBack calls it before leaving the scene, so subclasses can disable their groups
     * there.
     */
    public void setAllGroupDisEnable() {
    }

    /**
     * Releases the background and global players without condition. It releases only the player
     * matching mScene.type (1 audio, 2 video), releases the component audio only while it is
     * playing, and always releases the component video.
     */
    public void releasePlayer() {
        mScene.backgroundAudioPlayer.release();
        if (mScene.app != null) {
            mScene.app.release();
        }

        switch (mScene.type) {
            case 1:
                mScene.audioPlayer.release();
                break;
            case 2:
                mScene.videoPlayer.release();
                break;
        }

        if (mScene.componentAudioPlayer.isPlaying()) {
            mScene.componentAudioPlayer.release();
        }

        mScene.releaseComponentVideoPlayer();
    }

    /**
     * A null nptData does nothing. Otherwise the data goes to the hotpot data manager and the
     * scene list goes to the app. The first scene flagged as primary sets CreatorHelper's first
     * scene id and type, and its NPT or NPU type is copied onto nptData. The loop breaks there, so
     * later primary scenes are ignored. With no primary scene, the CreatorHelper values keep
     * whatever they held.
     */
    public void getSceneData(NptData nptData) {
        //获取npt中所有场景信息
        if (nptData != null) {
            mScene.getHotPotDataManager().setNptData(nptData);
            List<SceneData> sceneDataList = mScene.getHotPotDataManager().getSceneDataList();
            if (sceneDataList != null && sceneDataList.size() > 0) {
                mScene.app.setSceneList(sceneDataList);
                for (SceneData sceneData : sceneDataList) {
                    if (sceneData.isPrimaryScene()) {
                        CreatorHelper.firstSceneId = sceneData.getSceneId();
                        SceneData.TYPE type = sceneData.getType();
                        CreatorHelper.firstSceneType = type;
                        if (type == SceneData.TYPE.NPT) {
                            nptData.setType(NptData.TYPE.NPT);
                        } else if (type == SceneData.TYPE.NPU) {
                            nptData.setType(NptData.TYPE.NPU);
                        }
                        break;
                    }
                }
            }
        }
    }

    //加载全景图
    public void loadSkyBox(final String skyBoxName, final String ktxFileName) {
        // Mesh setup and texture loading run on the render thread. The mesh arguments are doubled
        // on VR (200, 100) compared with other products (100, 50).
        mScene.runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                if(ProductType.isVr()){
                    mScene.setCustomSkyboxMesh(200, 100);
                }else{
                    mScene.setCustomSkyboxMesh(100, 50);
                }
                mScene.setCustomSkyboxSdcard(skyBoxName, ktxFileName, new IResourceLoadListener() {
                    @Override
                    public void onResourceLoadSuccess(XActor xActor) {
                        // Recorded first, so goBack deletes the texture of the skybox actually on
                        // screen.
                        currentSkyBox = skyBoxName;
                        XActor currentSkybox = mScene.getCurrentSkybox();
                        // On phones a freshly loaded skybox can be disabled. It is re-enabled only
                        // while the scene is shown.
                        if (currentSkybox != null && ProductType.isPhone()) {
                            Logger.e("Temp", "onResourceLoadSuccess: " + currentSkybox.isEnabled());
                            if (!currentSkybox.isEnabled() && mScene.isSceneShow) {
                                currentSkybox.setEnabled(true);
                            }
                        }

                        // Resets head tracking, and the controller when one is connected, so the
                        // new panorama starts from a fresh orientation.
                        mScene.resetHeadTracker();
                        ControlManager controllerManager = mScene.getControllerManager();
                        if (controllerManager != null && controllerManager.hasDeviceConntected()) {
                            NVRInteractionManager.getInstance().resetController();
                        }
                        loadSuccess();
                        // Destroys the previous skybox only after the new one has loaded and only
                        // when the name differs. Example: prev "a", new "b" destroys "a" and prev
                        // becomes "b". Reloading "a" over "a" destroys nothing.
                        if (prevSkyBoxName != null && !prevSkyBoxName.equals(skyBoxName) && mScene.getRenderer() != null
                                && mScene.getRenderer().getSkyboxManager() != null) {
                            SkyBoxManager skyboxManager = mScene.getRenderer().getSkyboxManager();
                            XSkyBox loadedSkybox = skyboxManager.getLoadedSkybox(prevSkyBoxName);
                            if (loadedSkybox != null) {
                                skyboxManager.destroySkybox(loadedSkybox);
                            }
                        }
                        prevSkyBoxName = skyBoxName;
                    }

                    // Failure is ignored. The skybox names stay unchanged and loadSuccess is not
                    // called, so the scene never becomes prepared.
                    @Override
                    public void onResourceLoadFailed(XActor xActor) {
                    }
                });
            }
        });
    }

    /**
     * Subclasses map a scene id to its panorama and load it, typically through loadSkyBox(String,
     * String).
     */
    public abstract void loadSkyBox(int sceneId);

    /**
     * The list is cleared before copying so that repeated calls do not duplicate scenes.
     */
    public void loadNptData() {

        List<SceneData> sceneList = mScene.app.getSceneList();
        mScene.sceneList.clear();
        mScene.sceneList.addAll(sceneList);

        List<SceneData> data = new ArrayList<>();
        for (SceneData sceneData : mScene.sceneList) {
            if (sceneData.getSceneType() != 2) {
                data.add(sceneData);
            }
        }

        // A sceneId of -1 means no scene has been chosen yet, i.e. project start. Non-phone
        // products run initFirstShow, the primary scene becomes current and onProjectStart fires
        // once here.
        if (mScene.sceneId == -1) {
            if(!ProductType.isPhone()){
                mScene.getBaseSceneModel().initFirstShow();
            }

            mScene.sceneId = CreatorHelper.firstSceneId;

            mScene.getAllBaseSceneModel().onProjectStart();
        }

        // If firstSceneId was also -1, nothing loads. Otherwise the skybox load is posted on the
        // scene handler 50 ms later rather than run inline.
        if (mScene.sceneId != -1) {
            mScene.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSkyBox(mScene.sceneId);
                }
            }, 50);
        }
    }

    //加载完成可播放
    public void loadSuccess() {
        // Audio work is posted to the activity handler. Rendering and trigger scheduling below
        // continue at once on the calling thread.
        if (mScene.app != null && mScene.app.getActivityHandler() != null) {
            mScene.app.getActivityHandler().post(() -> {
                if (mScene.hasBackgroundAudio(mScene.sceneId)) {//加载当前场景背景音
                    mScene.loadBackgroundAudio(mScene.sceneId);
                }

                // If the global track has already been played, it is only started or paused to
                // match the current render mode. Otherwise loadAllBackgroundAudio starts it, and
                // that also checks the flags.
                if (mScene.hasAllBackgroundAudio()) {//全局背景音
                    getAllBackgroundAudioFlag();
                    if (mScene.app != null) {
                        if (mScene.app.isAllBackgroundAudioPlayed()) {
                            // Same test as isNeedToPlayAllBackgroundAudio. Example: renderMode 2
                            // with bit FLAG_PICTURE set starts the track, while renderMode 0 with
                            // only FLAG_PICTURE set pauses it.
                            if (mScene.renderMode == 2 && hasFlag(CreatorAllBaseScene.FLAG_PICTURE)
                             || mScene.renderMode == 0 && hasFlag(CreatorAllBaseScene.FLAG_PICTURE_2D)) {
                                mScene.app.start();
                            } else {
                                mScene.app.pause();
                            }
                        } else {
                            loadAllBackgroundAudio();
                        }
                    }
                }

                // BackgroundAudioManager plays the scene only when CreatorHelper.version is at
                // least 581.
                if (CreatorHelper.version >= 581) {
                    BackgroundAudioManager.getInstance().play(mScene.sceneId);
                }
            });
        }

        if (CreatorHelper.showSceneName) {
            mScene.runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    mScene.showTip(sceneName);
                }
            });
        }

        //定时
        TriggerTaskManager.getInstance().setScene(mScene);
        // When the trigger manager reports true, the rest of loading is skipped. No hotspots,
        // components or events are loaded, and isPrepared stays false. If the model is finishing,
        // the skybox is also hidden.
        boolean re = TriggerTaskManager.getInstance().scheduleNext();
        if (re) {
            if (mFinishing) {
                if (skyBox != null && skyBox.isEnabled()) {
                    skyBox.setEnabled(false);
                }
            }
            return;
        }

        // Subtitle, hotspots, components, triggers, events, navigation and switch effect load in
        // this order. Global hotspots load only once, guarded by isGlobalHotPotLoaded. isPrepared
        // is set last, so it becomes true only after everything has been requested.
        mScene.loadSubtitle(mScene.getHotPotDataManager().getSkyBoxSceneAttribute(mScene.sceneId).getSubtitle());
        mScene.loadHotPots(mScene.sceneId);// 加载显示点
        mScene.loadComponentParts(mScene.sceneId);// 加载组件

        mScene.loadTriggerList(mScene.sceneId);
        loadEvents(mScene.sceneId);//加载触发事件
        mScene.loadNavigation();//加载导航
        mScene.loadSceneSwitchEffect();//切换效果
        if (!mScene.isGlobalHotPotLoaded) {//加载全局热点
            mScene.loadGlobalHotPot();
        }
        mScene.isPrepared = true;
    }

    //加载触发事件
    public void loadEvents(int sceneId) {
        //移除上一个跳转事件
        if (null != eventRunnable && mScene.getRenderer() != null && mScene.getMainHandler() != null) {
            mScene.getMainHandler().removeCallbacks(eventRunnable);
            eventRunnable = null;
        }
        // 加载事件
        List<HotPotData.Event> events = mScene.getHotPotDataManager().getEvents(sceneId);
        if (null != events && events.size() > 0) {
            // Only the first event of the scene is used; others are ignored.
            HotPotData.Event event = events.get(0);
            HotPotData.EventInfo eventInfo = DataUtils.getEventInfo(event);
            // The event's own position is the default, and event info, when present, overrides
            // both position and alignment. X is then shifted by 90, plus 180 when the view angle
            // is reset. Example: MX 0 gives 90, or 270.
            float lat = event.getMPosition().getMX(), lon = event.getMPosition().getMY();
            int align = 0;
            if (eventInfo != null) {
                lat = eventInfo.getPosition().getMX();
                lon = eventInfo.getPosition().getMY();
                align = eventInfo.getDisplayAlign();
            }
            lat += 90f;
            if (mScene.isNeedResetViewAngle) {
                lat += 180f;
            }

            final int alignId = align;
            float factor = mScene.actorFactor;
            // In VR 2D mode (renderMode 0) the event is drawn 1.3 times larger.
            if (ProductType.isVr() && mScene.renderMode == 0) {
                factor *= 1.3f;
            }
            //获取触发点尺寸
            float width, height;
            // Label size is divided by 50 and scaled by factor. Example: a 100x50 label with
            // factor 1 gives 2x1. Without a label size it is 1x1, unscaled.
            if (event.hasMLabelSize()) {
                HotPotData.Vec2 labelSize = event.getMLabelSize();
                width = labelSize.getMX() / 50f * factor;
                height = labelSize.getMY() / 50f * factor;
            } else {
                width = 1;
                height = 1;
            }
            Vec3 point = Utils.getSpherePoint(lat, lon, mScene.getRadius(event));
            // Extra height reserved for the name text: 0.65 * 1.3 * factor, i.e. 0.845 for factor
            // 1. The group is height plus this.
            float textureSize = 0.65f * factor;
            textureSize *= 1.3f; //字体放大倍数
            XActorGroup eventActor = new XActorGroup();
            eventActor.setName("event_actor");
            eventActor.setSize(width, height + textureSize);
            // renderMode 2 places the event on the sphere around the viewer, turned to face the
            // origin. Other modes lay it out flat in photoGroup.
            if (mScene.renderMode == 2) {
                eventActor.setCenterPosition(point.getX() + width / 2, point.getY() - height / 2, point.getZ());
                eventActor.towardOrigin_Sphere();
                mScene.addActor(eventActor);

                // Euler angles are applied as three rotations about the event's point. Z turns it
                // about the front normal, X (as 360 - X) about up x normal, and Y about normal x
                // right, with Y mirrored to 360 - Y when the point has negative z.
                if (eventInfo != null) {
                    HotPotData.Vec3 angle = eventInfo.getEulerAngle();
                    XSpaceRect rect = eventActor.getSpaceRect();
                    XVec3 vec3_normal = new XVec3(rect.getFrontX(), rect.getFrontY(), rect.getFrontZ());
                    XVec3 vec3_up = new XVec3(rect.getUpX(), rect.getUpY(), rect.getUpZ());
                    XVec3 vec3_right = new XVec3(rect.getRightX(), rect.getRightY(), rect.getRightZ());
                    XVec3 vec3_normal_right = vec3_normal.crossProduct(vec3_right);
                    XVec3 vec3_right_up = vec3_up.crossProduct(vec3_normal);
                    XVec3 center = new XVec3(point.getX(), point.getY(), point.getZ());
                    eventActor.setRotationBy(center, vec3_normal, angle.getMZ());
                    eventActor.setRotationBy(center, vec3_right_up, 360 - angle.getMX());
                    eventActor.setRotationBy(center, vec3_normal_right, point.getZ() < 0 ? 360 - angle.getMY() : angle.getMY());
                }

            } else {
                // VR uses the default screen mapping. Other products map against the video width
                // and height.
                Vec2 screenCoord;
                if (ProductType.isVr()) {
                    screenCoord = Utils.getScreenCoord(eventInfo != null ? eventInfo.getPosition() : event.getMPosition());
                } else {
                    screenCoord = Utils.getScreenCoord(eventInfo != null ? eventInfo.getPosition() : event.getMPosition(), Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                }

                float x, y;
                // Converts top-left-based screen coordinates to centre-based ones, since the terms
                // reduce to x = sx - W/2 and y = H/2 - sy. Example: a point at (W/2, H/2) lands at
                // (0, 0).
                x = -(Constants.VIDEO_WIDTH - width) / 2 + screenCoord.getX() - width / 2;
                y = (height + textureSize) / 2 + ((Constants.VIDEO_HEIGHT - height - textureSize) / 2 - screenCoord.getY());
                ZData2D data2D = mScene.getAddZ2D(event.getMID());
                XActorGroup.LayoutParam params = new XActorGroup.LayoutParam(x, y, data2D.addZ2D, data2D.layout2D);
                mScene.photoGroup.addChild(eventActor, params);
            }
            // On phones the event joins hotPotActors and onSwitchScene removes it with them. The
            // "event_actor" name lookup there removes it otherwise.
            if (ProductType.isPhone()) {
                mScene.hotPotActors.add(eventActor);
            }
            // The event stays hidden. Only the timed jump to a share scene enables it.
            eventActor.setEnabled(false);
            HotPotData.EventAppearance appearance = event.getMAttribute();

            int gifFrameTime = appearance.getGifFrameTime();
            // A frame time of 0 falls back to 60.
            int intervalTime = gifFrameTime == 0 ? 60 : gifFrameTime;
            // Remote mode uses the resolved file URL. Local mode takes the part of the appearance
            // image path picked by StringUtil.splitPart and resolves it under the project's
            // hotspot image folder.
            String str_url = mScene.getHotPotDataManager().getFileUrl(mScene.fileChoose(appearance.getMFileUrl(), appearance.getMAppearanceImage()));
            String ImgPath = str_url;
            if (Constants.TAG_ISLOCAL) {
                ImgPath = StringUtil.splitPart(appearance.getMAppearanceImage(), "/", 1);
            }

            // Disabled container for the GIF and the name, placed inside the event actor.
            XActorGroup group =new XActorGroup();
            group.setName("headGroup");
            group.setSize(width, height + textureSize);
            group.setEnabled(false);
            XActorGroup.LayoutParam param = new XActorGroup.LayoutParam(0, 0, 0f, 3);
            eventActor.addChild(group, param);


            // In remote mode a path with no "/" yields no file name, so nothing is downloaded and
            // the group stays without an image.
            final int index = ImgPath.lastIndexOf("/");
            if (Constants.TAG_ISLOCAL) {
                // Local files are turned into an animated image at once.
                XAnimImage gifImage = ActorUtils.getGIFImage(FileUtils.getImageHotPotPath(((CreatorAllBaseScene)mScene).nptData,ImgPath), width, height);
                gifImage.setIntervalTime(intervalTime);
                XActorGroup.LayoutParam layoutParam = new XActorGroup.LayoutParam(0, 0, 0f);
                group.addChild(gifImage,layoutParam);

            } else {//否则下载
                if (index != -1) {
                    final String fileName = ImgPath.substring(index + 1);
                    // Remote images are downloaded asynchronously, and the GIF is added only on
                    // success. A failed download leaves the group without an image.
                    mScene.retrofitHelper.downloadImage(ImgPath, fileName, new RetrofitHelper.onDownloadListener() {
                        @Override
                        public void downloadSuccess(final String filePath) {
                            XAnimGIFImage image = new XAnimGIFImage(filePath, XUI.Location.SDCARD);
                            image.setName("gifImage");
                            image.setSize(width, height);
                            image.setLoop(true);
                            image.setIntervalTime(intervalTime);
                            XActorGroup.LayoutParam param = new XActorGroup.LayoutParam(0, 0, 0f);
                            group.addChild(image, param);
                        }

                        @Override
                        public void downloadFailed() {
                        }
                    });
                }
            }


            //添加名字
            String name = event.getMName();
            // The name sits just above the image at (height + textureSize) / 2 + 0.1 * factor.
            // Example: height 1 and factor 1 give 0.9225 + 0.1 = 1.0225.
            float nameSize = 18.199999f;
            if (!TextUtils.isEmpty(name)){
                float gap = factor * 0.1f;
                XActor nameActor = ActorUtils.getNameActor(name, nameSize, factor, mScene.is2D(), 1);
                XActorGroup.LayoutParam layoutParam = new XActorGroup.LayoutParam(0, (height + textureSize) / 2 + gap, 0f);
                group.addChild(nameActor, layoutParam);
            }

            // A jump is scheduled only for a positive trigger time, and it targets the first of
            // the event's next scene ids.
            long mTriggerTime = event.getMTriggerTime();
            final int id = event.getMNextSceneIds(0);
            if (mTriggerTime > 0) {
                eventRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // An unknown target id makes the runnable do nothing.
                        SceneData sceneData = mScene.getSceneData(id);
                        if(sceneData != null){
                            if (ProductType.isPhone()) {
                                mScene.sendMessage(MessageHelper.buildMessageObject(4, 1, id));
                            }
                            // Share scene: on the render thread the event is shown and its
                            // component loaded, only if no "selector" child exists yet, so
                            // repeated firing does not stack selectors.
                            if (sceneData.getSceneType() == 2) {//分享场景
                                mScene.runOnRenderThread(() -> {
                            if (eventActor.getChild("selector") == null) {
                                eventActor.setEnabled(true);
                                if(ProductType.isVr()){
                                    mScene.loadComponent(mScene.getHotPotDataManager()
                                            .getSkyBoxSceneAttribute(id), eventActor,
                                            alignId, true, -1, null, -1);
                                }else{
                                    mScene.loadComponent(mScene.getHotPotDataManager()
                                            .getSkyBoxSceneAttribute(id),eventActor,
                                            alignId,true,-1,null,-1);
                                }

                                mScene.selectorStateArray.put(sceneId, true);
                                mScene.getAllBaseSceneModel().onSelectorExposure(sceneId);
                            }
                        });
                            } else if (sceneData.getSceneType() == 1) {//跳转场景
                                if (ProductType.isVr()) {
                                    SceneEffectController mSceneEffectController = mScene.mSceneEffectController;
                                    if (mSceneEffectController != null) {
                                        mSceneEffectController.clear();
                                    }
                                }
                                // 仅在当前场景运行时跳转
                                if (mScene.isRunning()) {
                                    Intent intent = new Intent(mScene, CreatorNpuPreviewScene.class);
                                    intent.putExtra("sceneId", sceneData.getSceneId());
                                    intent.putExtra("needSeekTo", false);
                                    intent.putExtra("startTime",event.getStartTime());
                                    intent.putExtra("isShowName", false);
                                    mScene.startScene(intent);
                                    mScene.finish();
                                }
                            } else {//切换场景
                                // Any other scene type switches in place.
                                mScene.switchScene(id);
                            }
                        }
                    }
                };
                mScene.runOnMainThreadDelayed(eventRunnable, mTriggerTime);
            }
        }

    }

    //加载logo
    public void loadLogo(final boolean isTop, String filePath) {
        // An empty path draws no logo. In local mode a missing file also draws nothing.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (Constants.TAG_ISLOCAL) {
            filePath = FileUtils.getImageHotPotPath(mScene.getNptData(), filePath);
            if (!new File(filePath).exists()) {
                return;
            }
        } else if (Constants.value_isUSB) {
            filePath = Constants.LOCALHOST + filePath;
        }
        // KTX logos are sized from the file header, and a zero width or height skips them. Size is
        // pixels / 30, so 600x300 becomes 20x10. The logo sits at y 26 or -26 and is turned 90 or
        // -90 degrees about X to face the viewer from above or below.
        if (filePath.endsWith(".ktx")) {
            int[] ntxFileSize = FileUtils.getNtxFileSize(filePath);
            if (ntxFileSize[0] != 0 && ntxFileSize[1] != 0) {
                XImage image = new XImage(filePath, XUI.Location.SDCARD);
                image.setSize(ntxFileSize[0] / 30f, ntxFileSize[1] / 30f);
                image.setCenterPosition(0, isTop ? 26.0f : -26.0f, 0);
                image.rotateBy(isTop ? 90f : -90.0f, 0, 0);
                mScene.addActor(image);
                // Added to the hotspot actors so onSwitchScene removes it with the scene.
                mScene.getHotPotActors().add(image);
            }
        } else {
            // Other formats load asynchronously. A null or recycled bitmap is skipped, and the
            // actor is built on the render thread.
            ImageLoaderUtils.loadImage(false, filePath, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    if (loadedImage != null && !loadedImage.isRecycled()) {
                        mScene.runOnRenderThread(new Runnable() {
                            @Override
                            public void run() {
                                int width = loadedImage.getWidth();
                                int height = loadedImage.getHeight();
                                XImage image = new XImage(loadedImage);
                                image.setSize(width / 30f, height / 30f);
                                image.setCenterPosition(0, isTop ? 26.0f : -26.0f, 0);
                                image.rotateBy(isTop ? 90f : -90.0f, 0, 0);
                                mScene.addActor(image);
                                mScene.getHotPotActors().add(image);
                            }
                        });
                    }
                }
            });
        }
    }

    //加载场景切换热点
    public void loadSceneSwitchHotPot(HotPotData.HotPot hotPot, final int hotPotShowType, final XActorGroup hotPotImage) {
        // Does nothing unless the hotspot has switch data. Event info, when present, overrides the
        // switch data and the alignment.
        if (hotPot != null && hotPot.getMSceneSwitchHotPot() != null) {
            HotPotData.SceneSwitchHotPot switchHotPot = hotPot.getMSceneSwitchHotPot();
            HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPot);
            if (hotspotInfo != null) {
                switchHotPot = hotspotInfo.getSceneSwitchHotPot();
            }
            final HotPotData.SceneSwitchEffectType switchIndex = switchHotPot.getSwitchIndex();
            int displayAlign = hotPot.getMDisplayAlign();
            final int alignId = hotspotInfo != null ? hotspotInfo.getDisplayAlign() : displayAlign;
            final int sceneId = switchHotPot.getMNextScene();
            // hotPotImage must have a child named "headGroup", because the listener is attached to
            // it.
            final XActorGroup headGroup = (XActorGroup) hotPotImage.getChild("headGroup");
            boolean isSetGlobalTrigger = hotPot.getIsSetGlobalTrigger();
            //热点触发效果
            HotPotData.HotspotTriggerEffect hotspotTriggerEffect = hotPot.getMHotspotTriggerEffect();
            // A hotspot flagged for the global trigger uses the scene-wide effect instead of its
            // own.
            final HotPotData.HotspotTriggerEffect finalHotspotTriggerEffect = isSetGlobalTrigger ? mScene.hotspotTriggerEffect : hotspotTriggerEffect;
            final int hotPotID = hotPot.getMHotPotID();
            headGroup.setEventListener(new NewNormalActorListener(mScene, headGroup, mScene.navigation.getMClickLarger(),
                    mScene.buildSoundPath(mScene.navigation.getMClickAudioPath()), finalHotspotTriggerEffect, null) {
                /**
                 * 手柄瞄准事件
                 * @param actor
                 */
                @Override
                public void onGazeEnter(XActor actor) {
                    // Gaze is ignored while the base model is dragging. Only VR with show type 2
                    // reacts to gaze alone.
                    super.onGazeEnter(actor);
                    if (scene != null && scene.getBaseSceneModel() != null && scene.getBaseSceneModel().isDragging()) {
                        return;
                    }
                    if (ProductType.isVr() && hotPotShowType == 2) {
                        SceneData sceneData = mScene.getSceneData(sceneId);
                        if (sceneData != null) {
                            // Share scenes open their selector on gaze, once, guarded by the
                            // missing "selector" child. Other scenes switch immediately with this
                            // hotspot's effect.
                            if (sceneData.getSceneType() == 2) {
                                mScene.runOnRenderThread(() -> {
                                    if (hotPotImage.getChild("selector") == null) {
                                        headGroup.setEnableSelection(false);
                                        mScene.loadComponent(mScene.getHotPotDataManager().getSkyBoxSceneAttribute(sceneId), hotPotImage, alignId, false, -1, null, hotPotID);
                                        mScene.lastSelectorId = sceneId;
                                        mScene.selectorStateArray.put(sceneId, true);
                                        mScene.getAllBaseSceneModel().onSelectorExposure(sceneId);
                                    }
                                });
                            } else {
                                mScene.sceneSwitchEffectType = switchIndex;
                                mScene.switchSceneHotpot(sceneData, hotPot);
                            }
                        }
                    }
                }

                /**
                 * 手柄移出事件
                 * @param actor
                 */
                @Override
                public void onGazeExit(XActor actor) {
                    super.onGazeExit(actor);
                }

                /**
                 * 手柄点击事件
                 * @param actor
                 * @return
                 */
                @Override
                public boolean onGazeTrigger(XActor actor) {
                    // If the parent listener consumes the trigger, this handler stops there.
                    if (super.onGazeTrigger(actor)) {
                        onConsumeGazeTrigger();
                        return true;
                    }

                    SceneData sceneData = mScene.getSceneData(sceneId);
                    if (null != sceneData) {
                        // Share scene: phones notify peers unless the trigger already fired. Show
                        // type 0, or show type 2 off basic VR, toggles the selector: a second
                        // click removes it. Basic VR show type 2 only removes it, since gaze
                        // opened it.
                        if (sceneData.getSceneType() == 2) {
                            if (ProductType.isPhone() && !isTriggerTriggered()) {
                                mScene.sendMessage(MessageHelper.buildHotpotMessageObject(1, hotPotID));
                            }
                            mScene.runOnRenderThread(() -> {
                                if (hotPotShowType == 0 || (!ProductType.isBasicVr() && hotPotShowType == 2)) {
                                    // 再次点击时移除分享场景
                                    if (hotPotImage.getChild("selector") != null) {
                                        mScene.removeComponent(hotPotImage);
                                        mScene.selectorStateArray.put(sceneId, false);
                                    } else {
                                        if (ProductType.isVr()) {
                                            headGroup.setEnableSelection(false);
                                            mScene.loadComponent(mScene.getHotPotDataManager().getSkyBoxSceneAttribute(sceneId), hotPotImage, alignId, false, -1, null, hotPotID);
                                        } else {
                                            mScene.loadComponent(mScene.getHotPotDataManager().getSkyBoxSceneAttribute(sceneId), hotPotImage, alignId, false, -1, null, hotPotID);
                                        }
                                        mScene.lastSelectorId = sceneId;
                                        mScene.selectorStateArray.put(sceneId, true);
                                        mScene.getAllBaseSceneModel().onSelectorExposure(sceneId);
                                    }
                                } else if (ProductType.isVr() && hotPotShowType == 2) {
                                    mScene.removeComponent(hotPotImage);
                                }
                            });
                        } else {
                            // Other scenes: phones send the hotspot and target id, the switch
                            // effect is set, the scene switches and the subclass hook runs.
                            if (ProductType.isPhone()) {
                                mScene.sendMessage(MessageHelper.buildHotpotMessageObject(1, hotPotID, sceneId));
                            }
                            //进行切换逻辑跳转
                            mScene.sceneSwitchEffectType = switchIndex;
                            mScene.switchSceneHotpot(sceneData, hotPot);
                            onLoadSceneSwitchHotPotTrigger();
                        }
                    }
                    // Every trigger is reported as consumed.
                    onConsumeGazeTrigger();
                    return true;
                }

                @Override
                public void onAnimation(XActor xActor, boolean b) {
                }
            });
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onLoadSceneSwitchHotPot(int hotPotShowType, int displayAlign) {
    }

    /**
     * Empty hook, called after a hotspot has started a scene switch.
     */
    public void onLoadSceneSwitchHotPotTrigger(){

    }

    private void cancelEventRunnable() {
        // Unlike loadEvents, it needs only a main handler, not a renderer.
        if (null != eventRunnable && mScene.getMainHandler() != null) {
            mScene.getMainHandler().removeCallbacks(eventRunnable);
            eventRunnable = null;
        }
    }

    public void onSwitchScene(int sceneId) {
        // Order matters: the pending jump is cancelled first, then media, background audio,
        // component and selector audio are stopped. Old-scene state is reset next, and sceneId
        // changes only after that.
        cancelEventRunnable();

        //正在播放视频或音频
        switch (mScene.type) {
            case 1:
                mScene.stopAudio();
                break;
            case 2:
                mScene.stopVideo();
                break;
        }

        if (mScene.hasBackgroundAudio(mScene.sceneId) && mScene.backgroundAudioPlayer.isPlaying()) {
            mScene.backgroundAudioPlayer.stop();
        }

        if (mScene.componentAudioPlayer.isPlaying()) {
            mScene.componentAudioPlayer.release();
        }
        mScene.mSelectorAudioUsing = false;
        mScene.releaseSelectorAudioPlayer();

        // A sceneId of -1 only stops playback and ends the scene. It leaves the scene's actors in
        // place.
        if (sceneId != -1) {
            if (mScene.isSandTableMode) {// 沙盘模式，重置当前场景标记
                // Looks up the sand table panel of the scene being left, so this must run before
                // sceneId is replaced. It restores the dot and hides the circle and vision
                // markers.
                XActor panel = mScene.sandTableActorArray.get(mScene.sceneId);
                if(panel!=null){
                    XActor dot = ((XPanel) panel).getChild("dot");
                    if(dot!=null && !dot.isEnabled()){
                        dot.setEnabled(true);
                    }
                    XActor  circle= ((XPanel) panel).getChild("circle");
                    if(circle!=null && circle.isEnabled()){
                        circle.setEnabled(false);
                    }
                    XActor vision = ((XPanel) panel).getChild("vision");
                    if(vision!=null && vision.isEnabled()){
                        vision.setEnabled(false);
                    }
                }
            }
            mScene.sceneId = sceneId;

            mScene.northViewAngle = 0;
            mScene.hideLabel();

            //重置准备状态
            mScene.isPrepared = false;

            //移除当前场景热点
            if (mScene.hotPotActors != null && mScene.hotPotActors.size() > 0) {
                for (XActor actor : mScene.hotPotActors) {
                    // In non-2D modes actors are removed from the scene. In 2D they are detached
                    // from their parent, such as photoGroup.
                    if(mScene.renderMode != 0){
                        mScene.removeActor(actor);
                    }else{
                        if(actor.getParent() != null){
                            actor.getParent().removeChild(actor);
                        }
                    }
                }
                mScene.hotPotActors.clear();
            }

            // The skybox is kept while the global selector is enabled.
            if (mScene.getNavigationView() != null && !mScene.getNavigationView().isGlobalSelectorEnable()) {
                mScene.removeSkyBox();
            }

            mScene.ringActorListeners.clear();//清空转盘监听

            // The event actor lives in photoGroup in 2D mode and in the scene otherwise. Only one
            // actor named "event_actor" is removed per call.
            if (mScene.renderMode == 0) {
                if (mScene.photoGroup.getChild("event_actor") != null) {
                    mScene.photoGroup.removeChild(mScene.photoGroup.getChild("event_actor"));
                }
                XPanel actor = mScene.getShadowPanel();
                if (actor != null) {
                    mScene.removeActor(actor);
                    mScene.setShadowPanel(null);
                }
            } else {
                if (mScene.findActor("event_actor") != null) {
                    mScene.removeActor(mScene.findActor("event_actor"));
                }
            }

            // Trigger actors are removed and the shared trigger list is emptied.
            List<TriggerData> temp = mScene.getTriggerDataList();
            if (temp != null && temp.size() > 0) {
                for (TriggerData data : temp) {
                    if (data.getActor() != null) {
                        mScene.removeActor(data.getActor());
                    }
                }
                temp.clear();
            }
        }
        // Runs even when sceneId is -1.
        mScene.getAllBaseSceneModel().onSceneEnd();
    }

    public void goBack() {
        Logger.d(TAG, "goBack");
        mScene.getAllBaseSceneModel().resetCamera();
        Stack<EventData> eventStack = mScene.app.getEventStack();
        // An empty event stack means leaving the project, unless it was opened from or for an
        // external app or the app reports isBack. Otherwise the scene on top of the stack is
        // reopened, peeked and not popped, seeking to its saved time.
        if (eventStack.isEmpty()) {//跳转event栈为空时
            if (!CreatorHelper.isFromExternal && !CreatorHelper.isOpenExternal) {//不是通过外部应用
                if (!mScene.app.isBack()) {
                    //释放视频纹理
                    mScene.videoPlayer.releaseTexture();
                    if (mScene.hasAllBackgroundAudio()) {//停止播放所有背景音
                        if (mScene.app != null) {
                            mScene.app.release();
                        }
                    }
                    if (mScene.hasAllBackgroundAudio(mScene.sceneId)) {
                        BackgroundAudioManager.getInstance().release();
                    }
                    FileLoader.getInstance().close();

                    CreatorHelper.isOpenExternal = false;
                    CreatorHelper.isFromExternal = false;
                    CreatorHelper.isFromFileManager = false;
                    CreatorHelper.isNeedCompress = true;

                    //删除SkyBox纹理
                    if (currentSkyBox != null) {
                        // VR deletes the texture by skybox name with a callback. Other products
                        // delete the "_image"-suffixed name.
                        if(ProductType.isVr()){
                            PicturesUtil.deleteBitmapTexture(currentSkyBox, new IXTextureDeleteSuccessListener() {
                                @Override
                                public void onDeleteSuccess(String s, boolean b) {
                                    Logger.d(TAG, "delete s=" + s + " b=" + b);
                                }
                            });
                        }else{
                            PicturesUtil.deleteBitmapTexture(currentSkyBox+"_image");
                        }
                    }

                    if(ProductType.isVr()){
                        SceneEffectController mSceneEffectController = mScene.mSceneEffectController;
                        if(mSceneEffectController != null){
                            mSceneEffectController.clear();
                        }
                    }

                    setAllGroupDisEnable();

                    if (ProductType.isVr()) {
                        GlobalSelectorStatus.getInstance().reset();
                        TextureController.getInstance().clear();
                    } else {
                        mScene.sendMessage(MessageHelper.buildStopPlayMessageObject());
                    }
                    //释放热点触发队列，缓存
                    TriggerTaskManager.getInstance().destroy();

                    ImageLoaderUtils.clear();
                    cancelEventRunnable();
                    mScene.getAllBaseSceneModel().onSceneEnd();
                    mScene.getAllBaseSceneModel().onProjectEnd();
                    mScene.finish();
                }
            }
        } else {//存在上一个event
            //重置切换效果转换的顺序标记
            if(ProductType.isVr()){
                SceneEffectController mSceneEffectController = mScene.mSceneEffectController;
                if(mSceneEffectController != null){
                    mSceneEffectController.clear();
                }
            }
            EventData eventData = eventStack.peek();
            Intent intent = new Intent(mScene, CreatorNpuPreviewScene.class);
            intent.putExtra("sceneId", eventData.getId());
            intent.putExtra("needSeekTo", true);
            intent.putExtra("isShowName", false);
            mScene.startScene(intent);
            cancelEventRunnable();
            setAllGroupDisEnable();
            mScene.getAllBaseSceneModel().onSceneEnd();
            mScene.finish();
        }

    }

    /**
     * A given bitmap takes precedence over the path. Size is pixels / 30 and render order is 20.
     * Top or bottom placement is as in the other loadLogo.
     */
    public void loadLogo(boolean isTop, final int width, final int height, final String filePath, final Bitmap bitmap) {

        final XImage image;
        if(bitmap != null){
            image = new XImage(bitmap);
        }else{
            image = new XImage(filePath);
        }
        image.setSize(width / 30f, height / 30f);
        image.setCenterPosition(0, isTop ? 26.0f : -26.0f, 0);
        image.rotateBy(isTop ? 90f : -90.0f, 0, 0);
        image.setRenderOrder(20);
        mScene.addActor(image);
        mScene.hotPotActors.add(image);
    }

    /**
     * 刷新播放进度
     */
    public void refreshPlayerProgress() {
        if (mScene.app != null) {
            Handler activityHandler = mScene.app.getActivityHandler();
            if (activityHandler != null) {
                activityHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mScene.videoPlayer.isPlaying()) {
                            long currentTimeMillis = System.currentTimeMillis();
                            if (lastRefreshTime == 0 || currentTimeMillis - lastRefreshTime > 1000) {
                                mScene.videoPlayer.getDuration();
                                mScene.videoPlayer.getCurrentPosition();
                                lastRefreshTime = currentTimeMillis;
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * The URL is resolved from the data manager, and local mode rewrites it into the project's
     * audio folder. The byte range comes from the audio entry, and the data manager's range
     * replaces it when CreatorHelper.isNeedGetFileInfo is set and a range is found.
     */
    public void loadAllBackgroundAudio() {
        HotPotData.BackGroundAudio audio = mScene.getHotPotDataManager().getAllBackgroundAudio();

        if (audio != null) {
            String fileUrl = mScene.getHotPotDataManager().getFileUrl(mScene.fileChoose(audio.getMFileUrl(),audio.getMFileName()));
            if (!TextUtils.isEmpty(fileUrl)) {
                Logger.e("all backgroundAudio: " + fileUrl);
                boolean hasPos = false;
                BaseData.FilePositionInfo posInfo = null;
                if (Constants.TAG_ISLOCAL) {
                    String audioName = StringUtil.splitPart(fileUrl, "/", 1);
                    fileUrl = FileUtils.getAudioPath(mScene.getNptData(), audioName);
                }
                if (audio.hasAudioFilePos()) {
                    hasPos = true;
                    HotPotData.FilePosInfo filePosInfo = audio.getAudioFilePos();
                    posInfo = new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize());
                }
                if (CreatorHelper.isNeedGetFileInfo) {
                    HotPotData.FilePosInfo filePosInfo = mScene.getHotPotDataManager().getFilePosInfo(audio.getMFileName());
                    if (filePosInfo != null) {
                        hasPos = true;
                        posInfo = new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize());
                    }
                }

                if (mScene.app != null) {
                    // Plays only when the flag for the current render mode is set, looping as the
                    // audio entry says.
                    if (mScene.renderMode == 2 && hasFlag(CreatorAllBaseScene.FLAG_PICTURE)
                            || mScene.renderMode == 0 && hasFlag(CreatorAllBaseScene.FLAG_PICTURE_2D)) {
                        mScene.app.play(fileUrl, audio.getMLoopTime(), hasPos, posInfo);
                    }
                }
            }
        }
    }

    /**
     * True as soon as any hotspot actor has gaze inside it. An empty list gives false.
     */
    public boolean hasActorSelected() {
        boolean selected = false;
        for(XActor actor:mScene.hotPotActors){
            if(actor.isGazeInner()){
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * Progress refresh runs only on basic VR and phones. The label counter keeps its value when
     * isNeedHideLabel is set again.
     */
    public void update() {
        if (mScene.isRunning()) {
            if(ProductType.isBasicVr() || ProductType.isPhone()){
                refreshPlayerProgress();
            }

            if (isNeedHideLabel) {
                tag_hideLabel++;
                if (tag_hideLabel == 60) {
                    isNeedHideLabel = false;
                    tag_hideLabel = 0;
                    mScene.hideLabel();
                }
            }


        }
    }

    /**
     * Only video reacts. percent scales duration, so 0.25 of 120000 ms seeks to 30000. Playback
     * resumes unless the user paused.
     */
    public void seekTo(float percent) {
        switch (mScene.type) {//类型为视频时，更新视频进度
            case 2:
                mScene.videoPlayer.seekTo((int) (percent * mScene.videoPlayer.getDuration()));
                if (!mScene.videoPlayer.isCompleted()) {
                    mScene.videoPlayer.getDuration();
                    mScene.videoPlayer.getCurrentPosition();
                    lastRefreshTime = System.currentTimeMillis();
                }
                if (!mScene.isVideoPaused) {
                    mScene.videoPlayer.start();
                }
                break;
        }
    }
    // 根据参数切换
    public void switchScene(SceneData data){
        // NPT scenes switch in place. Any other type opens a new preview scene once, guarded by
        // mFinishing, and finishes this one.
        if(data.getType() == SceneData.TYPE.NPT){
            mScene.switchScene(data.getSceneId());
        }else{
            if(mFinishing){
                return;
            }
            this.mFinishing = true;
            if(ProductType.isVr()){
                SceneEffectController mSceneEffectController = mScene.mSceneEffectController;
                if(mSceneEffectController != null){
                    mSceneEffectController.clear();
                }
            }
            Intent intent = new Intent(mScene, CreatorNpuPreviewScene.class);
            intent.putExtra("sceneId",data.getSceneId());
            intent.putExtra("needSeekTo", false);
            mScene.startScene(intent);
            cancelEventRunnable();
            mScene.getAllBaseSceneModel().onSceneEnd();
            mScene.finish();
        }
    }

    /**
     * Clearing isVideoPaused lets seekTo and onResume resume video again.
     */
    public void playerStart() {
        switch (mScene.type) {
            case 1:
                mScene.audioPlayer.start();
                break;
            case 2:
                mScene.videoPlayer.start();
                mScene.isVideoPaused = false;
                break;
        }
    }

    // 1:图片, 2:视频, 4:2D图片, 8:2D视频
    public boolean hasFlag(int flag) {
        return (allBackgroundAudioFlag & flag) != 0x00;
    }

    /**
     * && binds tighter than ||, so this is (3D and picture) or (2D and 2D picture).
     */
    public boolean isNeedToPlayAllBackgroundAudio() {
        return mScene.renderMode == 2 && hasFlag(CreatorAllBaseScene.FLAG_PICTURE)
                ||
                mScene.renderMode == 0 && hasFlag(CreatorAllBaseScene.FLAG_PICTURE_2D);
    }

    /**
     * Only ORs bits in, so repeated calls are harmless. A bit set for an earlier audio entry stays
     * set.
     */
    public void getAllBackgroundAudioFlag() {
        HotPotData.BackGroundAudio backGroundAudio = mScene.getHotPotDataManager().getAllBackgroundAudio();
        if (backGroundAudio != null) {
            if (backGroundAudio.getPicture()) {
                allBackgroundAudioFlag |= 1;
            }
            if (backGroundAudio.getVideo()) {
                allBackgroundAudioFlag |= 2;
            }
            if (backGroundAudio.getPicture2D()) {
                allBackgroundAudioFlag |= 4;
            }
            if (backGroundAudio.getVideo2D()) {
                allBackgroundAudioFlag |= 8;
            }
        }
    }

    /**
     * isVideoPaused marks a user pause, which onResume and seekTo honour.
     */
    public void playerPause() {
        switch (mScene.type) {
            case 1:
                mScene.audioPlayer.pause();
                break;
            case 2:
                mScene.videoPlayer.pause();
                mScene.isVideoPaused = true;
                break;
        }
    }

    public void onResume() {
        // Basic VR starts the view once, consuming the CreatorHelper flag.
        if (ProductType.isBasicVr() && CreatorHelper.isStartView) {
            CreatorHelper.isStartView = false;
            mScene.startView();
        }
        // Resumes the player for mScene.type. Video resumes only if the user had not paused it.
        // Other types resume the scene's background audio.
        if (mScene.app != null && mScene.app.getActivityHandler() != null) {
            mScene.app.getActivityHandler().post(() -> {
                switch (mScene.type) {
                    case 1:
                        mScene.audioPlayer.start();
                        break;
                    case 2:
                        if(!mScene.isVideoPaused){
                            mScene.videoPlayer.start();
                        }
                        break;
                    default:
                        if (mScene.hasBackgroundAudio(mScene.sceneId)) {
                            //播放背景音乐
                            mScene.backgroundAudioPlayer.start();
                        }
                        break;
                }
            });
        }
    }

    public void onPause() {
        // Mirrors onResume. Audio and video pause only while playing, and other types pause the
        // scene's background audio.
        if (mScene.app != null && mScene.app.getActivityHandler() != null) {
            mScene.app.getActivityHandler().post(() -> {
                switch (mScene.type) {
                    case 1:
                        if (mScene.audioPlayer.isPlaying()) {
                            mScene.audioPlayer.pause();
                        }
                        break;
                    case 2:
                        if (mScene.videoPlayer.isPlaying()) {
                            mScene.videoPlayer.pause();
                        }
                        break;
                    default:
                        if (mScene.hasBackgroundAudio(mScene.sceneId)) {
                            //暂停背景音乐
                            mScene.backgroundAudioPlayer.pause();
                        }
                        break;
                }
            });
        }
    }
}
