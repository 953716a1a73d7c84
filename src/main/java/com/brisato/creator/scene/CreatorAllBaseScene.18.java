package com.brisato.creator.scene;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.BaseDragInfo;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.manager.AnimationManager;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.model.TriggerTaskManager;
import com.brisato.creator.utils.AudioPlayer;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.BackgroundAudioPlayer;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.VideoPlayer;
import com.brisato.creator.view.AppHotspotGroup;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XPanel;
import x.core.ui.XUI;
import x.core.ui.XVideoPlayer;

/**
 * Base scene shared by the creator scenes. It runs hotspot triggers, resumes media paused by
 * hotspots, refreshes the sand table vision marker and drives the optional screenshot loop.
 */
public class CreatorAllBaseScene extends RenderBaseScene implements
        NVRScreenShotListener, ConditionManager.OnConditionMatchListener,
        RenderBaseScene.LoadingAnimListener {

    public long showTipTime;
    public boolean isTipVisible;

    public CreatorGlobalApplication app;
    public Handler handler;
    public boolean hasClicked;
    public boolean isPrepared;
    public boolean selectorVideoPauseOther;
    public boolean isPauseVideo = false;
    public SparseArray<TriggerData.TargetData> targetDataArray = new SparseArray<>();
    public int sceneId = -1;
    public AudioPlayer componentAudioPlayer;
    public BackgroundAudioPlayer backgroundAudioPlayer;
    public XActorGroup selectorVideoGroup;
    public VideoPlayer selectorVideoPlayer;
    public VideoPlayer videoPlayer;
    public boolean isPauseMediaBySelector = false;
    public boolean mHasSelectorAudio = false;
    public boolean needStop;
    public boolean isSandTableMode;
    public SparseArray<XActor> sandTableActorArray = new SparseArray<>();
    public AnimationManager animationManager;
    public boolean isOnKeyDownConsume;
    public long lastRefreshVisionTime;

    // 每隔2秒截一次屏
    public Runnable screenShotRunnable = new Runnable() {
        @Override
        public void run() {
            startScreenShot();
            handler.postDelayed(CreatorAllBaseScene.this.screenShotRunnable, 2000L);
        }
    };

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

    public Map<String, Boolean> videoStateMap = new HashMap<>();
    public Map<String, XActorGroup> videoActors = new HashMap<>();
    public boolean isPauseMediaByHotspot;
    public boolean mSelectorAudioUsing = false;
    public boolean isSelectorAudioOrVideo;
    public int type;
    public String currentVideoSource;
    /**
     * -1 means no video is playing.
     */
    public int curPlayVideoId = -1;
    public boolean isVideoPaused = false;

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
}
