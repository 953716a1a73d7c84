package com.brisato.creator.scene;
import android.graphics.Color;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.text.StringUtil;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.SliderTriggerData;
import com.brisato.creator.data.SwitchTriggerData;
import com.brisato.creator.data.TimerTriggerData;
import com.brisato.creator.data.TriggerAreaInfo;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.utils.AudioPlayer;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.BackgroundAudioPlayer;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.utils.VideoPlayer;
import com.brisato.creator.view.CountDownTimerActor;
import com.brisato.creator.view.SliderActor;
import com.brisato.creator.view.SwitchActor;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ralvaren.udp.core.utils.MessageHelper;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.animation.XRotateAnimation;

/**
 * Base scene that builds slider, switch, timer and active-area triggers for a group, and
 * coordinates pausing and resuming of scene audio, background audio and the component video and
 * audio players.
 */
public class CreatorAllBaseScene extends RenderBaseScene implements
        NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {
    /**
     * Delay in milliseconds before the scale buttons are disabled: 3000 ms.
     */
    private static final long HIDE_BTN_DELAY_TIME = 3000;
    public int sceneId = -1;
    public float actorFactor = 1.0f;

    public Map<String, Boolean> audioStateMap = new HashMap<>();
    public Map<String, XRotateAnimation> audioAnimationMap = new HashMap<>();
    public Map<String, Boolean> videoStateMap = new HashMap<>();
    public Map<String, XActorGroup> videoActors = new HashMap<>();

    public VideoPlayer videoPlayer;
    public AudioPlayer audioPlayer;
    public AudioPlayer componentAudioPlayer;
    public String currentVideoSource;
    public String currentAudioSource;

    public CreatorGlobalApplication app;
    public BackgroundAudioPlayer backgroundAudioPlayer;
    /**
     * These ids are reset to -1 whenever the selector stops its video or audio.
     */
    public int curPlayVideoId = -1;
    public int curPlayAudioId = -1;

    public boolean isNeedResetViewAngle;
    public boolean isVideoPaused;

    //储存目标数据数组
    public SparseArray<TriggerData.TargetData> targetDataArray = new SparseArray<>();

    public Handler handler;
    public HideBtnRunnable hideBtnRunnable;

    public int type;
    public boolean isSelectorAudioOrVideo;
    public boolean isPauseMediaByHotspot;
    public boolean isPauseMediaBySelector;
    public boolean selectorVideoPauseOther;
    public boolean needStop;

    public HotPotDataManager hotPotDataManager;
    public HashMap<Integer, XImage> audioImages = new HashMap<>();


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
            if (scaleUp.isEnabled()) {
                scaleUp.setEnabled(false);
            }
            if (scaleDown.isEnabled()) {
                scaleDown.setEnabled(false);
            }
        }
    }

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
}
