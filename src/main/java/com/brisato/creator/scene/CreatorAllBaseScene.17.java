package com.brisato.creator.scene;
import android.opengl.Matrix;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.BaseDragInfo;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.utils.AudioPlayer;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.BackgroundAudioPlayer;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.VideoPlayer;
import com.brisato.creator.view.DialActor;
import com.brisato.creator.view.SliderActor;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import x.core.listener.IXActorStateListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XPanel;
import x.core.ui.XSpaceRect;
import x.core.ui.XToast;
import x.core.ui.animation.XFrameImageAnimation;
import x.core.ui.animation.XRotateAnimation;
import x.core.util.XScenesMapUtil;
import x.core.util.XVec3;

public class CreatorAllBaseScene extends RenderBaseScene implements NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {

    /**
     * -1 until a scene is assigned.
     */
    public int sceneId = -1;
    //数值热点数据管理器
    public HotPotDataManager hotPotDataManager;

    public CreatorGlobalApplication app;

    public String currentAudioSource;
    //后台音频播放器
    public BackgroundAudioPlayer backgroundAudioPlayer;
    public AudioPlayer audioPlayer;

    public DialActor curDialActor;
    public SliderActor curSliderActor;
    public HotPotData.HotspotTriggerEffect hotspotTriggerEffect;

    /**
     * A copy-on-write list, so iterating it cannot throw ConcurrentModificationException while
     * actors are added or removed.
     */
    public List<XActor> hotPotActors = new CopyOnWriteArrayList<>();

    public Map<String, Boolean> audioStateMap = new HashMap<>();
    public Map<String, XRotateAnimation> audioAnimationMap = new HashMap<>();

    // 点击点选部件后控制播放第一次点的音频播放
    public SparseBooleanArray selectorStateArray = new SparseBooleanArray();
    //部件播放的音频
    public AudioPlayer componentAudioPlayer;
    //存储当前组件的播放器
    public ConcurrentHashMap<XActor,VideoPlayer> componentVideoPlayerMap = new ConcurrentHashMap<XActor,VideoPlayer>();

    //是否强制切换场景
    public boolean forceSwitch ;
    public List<Integer> actorIds = new ArrayList<>();
    public boolean mHasSelectorAudio = false;
    public boolean mSelectorAudioUsing = false;
    //当前正在播放的音频的id
    public int curPlayAudioId = -1;
    //存储正在播放音频的热点所属的父控件
    public XActorGroup curPlayAudioHotGroup;
    //视频是否被用户暂停
    public boolean isVideoPaused;
    //头部控件是否被暂停
    public boolean mHeadGroupPaused = false;
    //是否正在显示提示语
    public boolean isTipVisible ;
    //提示框显示的时间
    public long showTipTime ;
    //是否需要暂停视频动画
    public boolean isPauseVideo = false;

    public List<TriggerData> triggerDataList = new ArrayList<>();
    //选择器点声音的时候为1，点视频的时候为2，否则为0
    public int type;
    //取帧动画
    public SparseArray<XFrameImageAnimation> audioFrameAnimations = new SparseArray<>();
    //喇叭切图集合
    public HashMap<Integer, XImage> audioImages = new HashMap<>();
    //预览点击部件播放声音的时候暂停部件视频
    public boolean isPauseMediaBySelector;
    //热点暂停其他资源播放的时候的标志位
    public boolean isPauseMediaByHotspot;
    //选择器的点暂停资源播放的标志
    public boolean isSelectorAudioOrVideo;

    //按优先级（下标0到2）排列的待执行任务队列
    public SparseArray<LinkedList<Runnable>> queueArray = new SparseArray<>();

    public XImageText imgLabel;

    public XLabel panel_loadTip_netSpeed_tip;
    public XImage panel_loadTip_img;

    // 保存当前层环绕的actor列表
    public List<XActor> layerActorList = new ArrayList<>();
    /**
     * 16-float column-major transforms keyed by scene id, used as the base for component scaling.
     */
    public SparseArray<float[]> matrixArray = new SparseArray<>();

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

}
