package com.brisato.creator.scene;
import android.os.Build;
import android.util.SparseArray;

import app.text.StringUtil;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.AppActorData;
import com.brisato.creator.data.BaseDragInfo;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.LabelData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.TriggerAreaInfo;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.Vec2;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.ZData2D;
import com.brisato.creator.data.manager.AnimationManager;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.ArrowActorListener;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.model.AllBaseSceneModel;
import com.brisato.creator.model.BaseVideoSceneModel;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.subtitle.SubtitleManager;
import com.brisato.creator.utils.BackgroundAudioPlayer;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.DialActor;
import com.brisato.creator.view.SliderActor;
import com.brisato.interaction.NVRAction;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.sysrender.WindowInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XPanel;
import x.core.ui.XSpaceRect;
import x.core.ui.animation.XFrameImageAnimation;
import x.core.ui.surface.XSurfaceArea;
import x.core.ui.view.XAndroidUI;
import x.core.util.XVec3;

/**
 * Base scene for creator content. It holds hotspot actors and data, the subtitle timer, the
 * render-thread queues and label/window layout rules.
 */
public class CreatorAllBaseScene extends RenderBaseScene implements NVRScreenShotListener,
        ConditionManager.OnConditionMatchListener,
        RenderBaseScene.LoadingAnimListener {
    public boolean isNeedResetViewAngle;
    public HotPotDataManager hotPotDataManager;
    public NptData nptData;
    public List<XActor> hotPotActors = new CopyOnWriteArrayList<>();
    public List<NpvHotPotData> hotPotDataList = new CopyOnWriteArrayList<>();
    public SparseArray<XActor> actorSparseArray = new SparseArray<>();
    public AnimationManager animationManager;
    public List<Integer> actorIds = new ArrayList<>();
    public List<Integer> componentList = new ArrayList<>();
    public DialActor curDialActor;
    public SliderActor curSliderActor;
    public SparseArray<XFrameImageAnimation> audioFrameAnimations = new SparseArray<>();
    public LinkedList<Runnable> mQueue = new LinkedList<>();
    public SparseArray<LinkedList<Runnable>> queueArray = new SparseArray<>();
    public SubtitleManager subtitleManager;
    public BackgroundAudioPlayer backgroundAudioPlayer;
    public boolean isLiveScene;
    public volatile HashMap<String, XAndroidUI> xAndroidViewHotspotHashMap = new HashMap<>();
    public volatile HashMap<String, XAndroidUI> xAndroidViewSelectorHashMap = new HashMap<>();
    public Subscription subscription;
    public int sceneId = -1;
    public float actorFactor = 1f;
    public SparseArray<TriggerData.TargetData> targetDataArray = new SparseArray<>();
    public SparseArray<Vec3> componentPositionArray = new SparseArray<>();
    public int renderMode;
    public AllBaseSceneModel mAllBaseSceneModel;
    public HotPotData.HotspotTriggerEffect hotspotTriggerEffect;
    public XPanel photoGroup;

    /**
     * Rewinds the image list shown by the group's "left" arrow to its first entry. Actors that are
     * not groups are left alone.
     */
    private void resetImageListIndex(XActor xActor) {
        if (xActor instanceof XActorGroup) {
            XActor xActor1 = (XActor) ((XActorGroup) xActor).getChild("left");
            if (xActor1 != null && xActor1.getEventListener() instanceof ArrowActorListener) {
                ArrowActorListener arrowActorListener = (ArrowActorListener) xActor1.getEventListener();
                if (arrowActorListener != null) {
                    arrowActorListener.setCurrentIndex(0);
                }
            }
        }
    }

    /**
     * Applies only on VR, and covers both hotspot and selector Android views.
     */
    private void setAndroidUITouchMode(boolean isTouchModel) {
        if (ProductType.isVr()) {
            for (XAndroidUI xAndroidUI : xAndroidViewHotspotHashMap.values()) {
                xAndroidUI.setIsTouchModel(isTouchModel);
            }
            for (XAndroidUI xAndroidUI : xAndroidViewSelectorHashMap.values()) {
                xAndroidUI.setIsTouchModel(isTouchModel);
            }
        }
    }

    /**
     * 字幕定时器
     */
    private void startTimer(final int followType) {
        // Ticks every 100 ms and is observed on the main thread, so subtitleManager is only
        // touched there. followType 1 follows background audio, an NPU preview follows its video,
        // and anything else follows elapsed time.
        subscription = Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long baseInterval) {
                        if (followType == 1) {
                            if (!hasBackgroundAudio(sceneId)
                                    || backgroundAudioPlayer == null
                                    || backgroundAudioPlayer.isBackgroundAudioCompletion()) {//没有背景音频，或它已经播放完成，隐藏字幕
                                subtitleManager.hideSubtitle();
                            } else {//显示字幕
                                long currPos = backgroundAudioPlayer.getCurrentPosition();
                                // A position of -1 means none is available yet; the current
                                // subtitle stays as it is.
                                if (currPos != -1) {//得到背景的播放进度，刷新字幕
                                    subtitleManager.refreshSubtitleText((int) currPos);
                                }
                            }
                        } else if (CreatorAllBaseScene.this instanceof CreatorNpuPreviewScene) {//npu预览
                            // In a live scene subtitles are neither refreshed nor hidden.
                            if (!isLiveScene) {
                                BaseVideoSceneModel baseVideoSceneModel = ((CreatorNpuPreviewScene) CreatorAllBaseScene.this).getVideoSceneModel();
                                if (baseVideoSceneModel == null || baseVideoSceneModel.isVideoCompletion) {
                                    subtitleManager.hideSubtitle();
                                } else {//显示字幕
                                    subtitleManager.refreshSubtitleText(baseVideoSceneModel.getCurrentPosition());
                                }
                            }
                        } else {//否则ms预览场景
                            // Without audio or video to follow, the subtitle time is the tick
                            // count times the 100 ms period: tick 5 shows the text for 500 ms.
                            subtitleManager.refreshSubtitleText((int) (baseInterval * 100));//100ms
                        }
                    }
                });
    }

    /**
     * Moves the head group to its trigger area and fires its gaze trigger once. It does nothing if
     * any input is missing or the area was already triggered.
     */
    public void activeTriggerArea(BaseDragInfo baseDragInfo, XActorGroup headGroup) {
        if (baseDragInfo == null || baseDragInfo.getTriggerData() == null || headGroup == null || baseDragInfo.getAreaInfo() == null) {
            return;
        }
        TriggerData data = baseDragInfo.getTriggerData();
        if (data.isAreaTriggered()) {//已经激活
            return;
        }
        TriggerAreaInfo info = baseDragInfo.getAreaInfo();
        if (info != null) {
            HotPotData.Vec2 position = info.getPosition();
            if (is2D()) {
                Vec2 tmpPos;
                if (ProductType.isVr()) {
                    tmpPos = Utils.getScreenCoord(position);
                } else {
                    tmpPos = Utils.getScreenCoord(position, Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                }
                float groupWidth = headGroup.getWidth();
                float groupHeight = headGroup.getHeight();
                float groupScaleFactor = actorFactor * 0.65f;
                float offsetX = -((Constants.VIDEO_WIDTH - groupWidth) / 2f);
                float posX = tmpPos.getX() + offsetX - groupWidth / 2f;
                // posY centres the group vertically and then moves it up by the screen Y of the
                // trigger point, with the scaled actor factor (actorFactor * 0.65) added to the
                // height in both halves.
                float posY = ((groupHeight + groupScaleFactor) / 2f) + ((Constants.VIDEO_HEIGHT - groupHeight - groupScaleFactor) / 2f - tmpPos.getY());
                XActorGroup.LayoutParam headLayoutParam = headGroup.getLayoutParam();
                headLayoutParam.x = posX;
                headLayoutParam.y = posY;
                headGroup.refreshLayoutParam();
            } else {
                float phi = position.getMX();
                float theta = position.getMY();
                // Longitude gets a quarter turn added, plus a half turn when the view angle is
                // reset: phi 30 gives 120, or 300 when isNeedResetViewAngle is set.
                Vec3 vec3 = Utils.getSpherePoint(isNeedResetViewAngle ? phi + 90 + 180 : phi + 90, theta, getRadius(data));
                headGroup.setCenterPosition(vec3.getX(), vec3.getY(), vec3.getZ());
                headGroup.towardOrigin_Sphere();
            }

            // The area is marked triggered before the gaze event fires, so a nested call returns
            // early at the isAreaTriggered check and the trigger happens only once.
            data.setAreaTriggered(true);//置为已激活状态
            XActor newNormalActorGroup = (XActorGroup) headGroup.getChild("headGroup");
            if (newNormalActorGroup != null && newNormalActorGroup.getEventListener() instanceof NewNormalActorListener) {
                ((NewNormalActorListener) newNormalActorGroup.getEventListener()).setAreaTrigger(true);
                // The area-trigger flag is true only while this synthetic onGazeTrigger runs, and
                // is cleared straight after it.
                newNormalActorGroup.getEventListener().onGazeTrigger(newNormalActorGroup);
                ((NewNormalActorListener) newNormalActorGroup.getEventListener()).setAreaTrigger(false);

                ((NewNormalActorListener) newNormalActorGroup.getEventListener()).setCanDrag(false);
                // Besides the listener, dragging is also turned off on the scene model, but only
                // on VR.
                if (ProductType.isVr() && getBaseSceneModel() != null) {
                    getBaseSceneModel().setCanDrag(headGroup, false);
                }
            }
        }
    }

    /**
     * Synchronized because mQueue is shared across threads. isFirst puts the runnable ahead of
     * pending ones. On an empty queue both branches give the same result.
     */
    public synchronized void addToGLQueue(Runnable runnable, boolean isFirst) {
        if (isFirst && !mQueue.isEmpty()) {
            mQueue.addFirst(runnable);
        } else {
            mQueue.add(runnable);
        }
    }

    /**
     * Keeps one queue per createType, created on first use. A null runnable is dropped.
     */
    public void addToQueue(int createType, Runnable runnable) {
        LinkedList<Runnable> mQueue;
        if (runnable == null) {
            return;
        }
        mQueue = queueArray.get(createType);
        if (mQueue == null) {
            mQueue = new LinkedList<>();
            queueArray.put(createType, mQueue);
        }
        mQueue.add(runnable);
    }

    public LabelBean buildLabelBean(LabelData labelData) {
        LabelBean labBean = new LabelBean();
        labBean.hotPotID = labelData.getId();
        labBean.bgW = labelData.getBgWidth();
        labBean.bgH = labelData.getBgHeight();
        if (renderMode == 2) {
            if (CreatorHelper.version < 590) {
                // Before version 590, renderMode 2 labels lose 8 in width and 5 in height.
                labBean.bgW -= 8;
                labBean.bgH -= 5;
            }
        }
        labBean.spacingMultiplier = labelData.getSpacingMultiplier();
        labBean.charSize = labelData.getFontSize();
        if (renderMode == 0) {
            if (ProductType.isVr()) {
                // Background sizes grow by 1.62 on VR in renderMode 0: 100 becomes 162.
                labBean.bgW *= 1.62f;
                labBean.bgH *= 1.62f;
                if (CreatorHelper.version < 590) {
                    labBean.spacingMultiplier *= 2.5f;
                }
            } else {
                // On non-VR renderMode 0 the font shrinks by 1.62 and is rounded: 30 becomes 19.
                labBean.charSize = Math.round(labBean.charSize / 1.62f);
                LogUtil.d("CreatorAllBaseScene", "buildLabelBean charSize = " + labBean.charSize);
            }
        }
        labBean.letterSpacing = labelData.getLetterSpacing();
        if (CreatorHelper.version >= 590) {//计算行间距
            if (renderMode == 2) {
                // Line spacing is scaled by the font size: multiplier 1.2 at charSize 36 gives 1.2
                // * 36 / 1.62 / 18 = 1.48.
                labBean.spacingMultiplier = labBean.spacingMultiplier * labBean.charSize / 1.62f / 18f;
                labBean.letterSpacing = labelData.getLetterSpacing() / 1.62f;
            } else {
                if (ProductType.isVr()) {
                    // On VR this multiplies by 1.62 / 1.1, so 1.1 becomes 1.62.
                    labBean.spacingMultiplier = labBean.spacingMultiplier * 1.62f / 1.1f;
                } else {
                    labBean.spacingMultiplier /= 1.1f;
                }
            }
        }
        labBean.textColor = labelData.getTextColor();
        labBean.bgColor = labelData.getBgColor();
        if (CreatorHelper.version < 590) {
            if (isNeedResetViewAngle) {
                // Before version 590 with a reset view angle, the label background is fully
                // transparent (ARGB alpha 0).
                labBean.bgColor = 0x00000000;
            }
        }
        labBean.title = labelData.getTitle();
        labBean.bold = labelData.isBold();
        labBean.italic = labelData.isItalic();
        labBean.underline = labelData.isUnderline();
        labBean.alignment = labelData.getAlignment();
        labBean.textFont = labelData.getTextFont();
        // Texture name is unique per scene and hotspot: scene 3, hotspot 12 gives "labelHot_3_12".
        labBean.textureName = "labelHot_" + sceneId + "_" + labBean.hotPotID;
        labBean.textEffect = labelData.getTextEffect();
        return labBean;
    }

    /**
     * Local projects resolve the file through FileUtils against nptData. Otherwise
     * hotPotDataManager turns the path into a URL.
     */
    public String buildSoundPath(String soundPath) {
        if (Constants.TAG_ISLOCAL) {
            String audioPath = StringUtil.substringAfterLast(soundPath, "/", 1);
            audioPath = FileUtils.getAudioPath(nptData, audioPath);
            return audioPath;
        } else {
            return hotPotDataManager.getFileUrl(soundPath);
        }
    }

    public void cancelAudioAnimation(XImage xImage, int hotPotId) {
        if (xImage != null && audioFrameAnimations != null) {
            xImage.cancelImageFrameAnimation(audioFrameAnimations.get(hotPotId));
        }
    }

    @Override
    public XSurfaceArea createAppWindow(WindowInfo info) {
        // When the scene is not running, no window is created.
        if (!isRunning()) {
            return null;
        }
        LogUtil.d("CreatorAllBaseScene", "createAppWindow appHotspotGroup = " + appHotspotGroup
                + " info = " + (info == null ? "" : info.toString()));
        if (appHotspotGroup != null) {
            XSurfaceArea surfaceArea = null;
            HotspotGroupHelper.AppTag appTag = (HotspotGroupHelper.AppTag) appHotspotGroup.getTag();
            float width = appHotspotGroup.getWidth();
            float height = appHotspotGroup.getHeight();
            if (appTag != null && appTag.getAppSize() != null) {
                width = appTag.getAppSize().getWidth();
                height = appTag.getAppSize().getHeight();
            }

            // 手机是竖屏,宽大于高的异常情况纠正
            boolean shouldChange = false;
            float realWindowWidth;
            float realWindowHeight;
            // In a portrait window (phyHeight > phyWidth) a landscape app size is swapped, and the
            // reverse in landscape: physical 1080x1920 with an app of 1920x1080 gives a 1080x1920
            // window.
            if (info.getPhyHeight() > info.getPhyWidth()) {
                if (width > height) {
                    shouldChange = true;
                }
            } else {
                if (height > width) {
                    shouldChange = true;
                }
            }
            if (shouldChange) {
                realWindowWidth = height;
                realWindowHeight = width;
            } else {
                realWindowWidth = width;
                realWindowHeight = height;
            }

            // Window 100 gets a surface only on VR at API 27 (O_MR1) or later. Its width is always
            // the larger side and both sides are scaled by 0.8, so 1920x1080 becomes 1536x864. On
            // other devices it returns null.
            if (info.getWindowId() == 100) {
                if (ProductType.isVr() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    if (width > height) {
                        realWindowWidth = width * 0.8f;
                        realWindowHeight = height * 0.8f;
                    } else {
                        realWindowWidth = height * 0.8f;
                        realWindowHeight = width * 0.8f;
                    }
                    final XSurfaceArea imeSurfaceArea = new XSurfaceArea.Builder(this,
                            getSurfaceParameters(new XVec3(0, 0, 0), realWindowWidth, realWindowHeight, info)).build();
                    imeSurfaceArea.setName("imeSurfaceArea");
                    imeSurfaceArea.setCheckSelection(true);
                    imeSurfaceArea.setTag(new AppActorData(realWindowWidth, realWindowHeight,
                            appHotspotGroup.getAppData() == null ? -1 : appHotspotGroup.getAppData().getDisplayDirection()));
                    appHotspotGroup.addAppView(imeSurfaceArea, true, appTag);
                    surfaceArea = imeSurfaceArea;
                    addGroup(info.getWindowId(), appHotspotGroup);
                } else {
                    surfaceArea = null;
                }
            } else {
                // The swapped size is written back to the tag and the group is resized, so later
                // layout uses the corrected orientation.
                if (appTag != null && shouldChange) {
                    appTag.setAppSize(new HotspotGroupHelper.Common2DSize(realWindowWidth, realWindowHeight));
                    appHotspotGroup.setSize(appTag.getGroupWidth(), appTag.getGroupHeight());
                }
                final XSurfaceArea appSurfaceArea = new XSurfaceArea.Builder(this,
                        getSurfaceParameters(new XVec3(0, 0, 0), realWindowWidth, realWindowHeight, info)).build();
                appSurfaceArea.setName("appSurfaceArea");
                appSurfaceArea.setCheckSelection(true);
                appSurfaceArea.setTag(new AppActorData(realWindowWidth, realWindowHeight,
                        appHotspotGroup.getAppData() == null ? -1 : appHotspotGroup.getAppData().getDisplayDirection()));
                // Without app data the surface is opaque and the display direction is -1.
                appSurfaceArea.setAlpha(appHotspotGroup.getAppData() == null ? 1f : appHotspotGroup.getAppData().getAlpha());
                appHotspotGroup.addAppView(appSurfaceArea, false, appTag);
                surfaceArea = appSurfaceArea;
                addGroup(info.getWindowId(), appHotspotGroup);
            }
            return surfaceArea;
        }
        return null;
    }

    public XImage createCloseBtn(float closeBtnsize, float borderSize, XActorGroup dialogActorGroup, float closeIconX, float closeIconY) {
        XImage closeIcon = new XImage("ic_close_select.png", "ic_close_common.png");
        closeIcon.setName("closeBtn");
        closeIcon.setSize(closeBtnsize, borderSize);
        // Selection is left on only for basic VR.
        if (!ProductType.isBasicVr()) {
            closeIcon.setEnableSelection(false);
        }
        // The button sits at half the given offsets. Depth and the last layout value differ
        // between 2D (0.008, 8) and 3D (0, 40).
        dialogActorGroup.addChild(closeIcon, new XActorGroup.LayoutParam(closeIconX / 2f, closeIconY / 2f, is2D() ? 0.008f : 0, is2D() ? 8 : 40));
        return closeIcon;
    }

    public float getActorFactor() {
        return actorFactor;
    }

    public XActorGroup getActorGroup(HotPotData.HotPot hotPot, HotPotData.HotspotInfo info, float width,
                                     float height, float centerX, float centerY, float centerZ,
                                     float scale, boolean enable) {
        // Before version 590 the enable argument is ignored and the component is always enabled.
        if (CreatorHelper.version < 590) {
            enable = true;
        }
        XActorGroup newNormalActorGroup = new XActorGroup();
        newNormalActorGroup.setSize(width, height);
        if (renderMode == 2) {
            //设置缩放
            if (CreatorHelper.version >= 590) {
                // In 3D the scale is uniform on all three axes.
                newNormalActorGroup.setScale(scale, scale, scale);
            }
            //设置位置
            newNormalActorGroup.setCenterPosition(centerX, centerY, centerZ);
            newNormalActorGroup.towardOrigin_Sphere();
            //添加组件至场景
            addActor(newNormalActorGroup);
            //关闭组件
            if (!enable) {
                newNormalActorGroup.setEnabled(false);
            }
            if (null != info) {
                HotPotData.Vec3 vec3 = info.getEulerAngle();
                XSpaceRect spaceRect = newNormalActorGroup.getSpaceRect();
                XVec3 front = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ());
                XVec3 up = new XVec3(spaceRect.getUpX(), spaceRect.getUpY(), spaceRect.getUpZ());
                XVec3 right = new XVec3(spaceRect.getRightX(), spaceRect.getRightY(), spaceRect.getRightZ());
                // right is rebuilt as up x front, so the three rotation axes stay orthogonal.
                right = up.crossProduct(front);
                XVec3 center = new XVec3(centerX, centerY, centerZ);
                // Rotations about different axes do not commute. Roll about front, then pitch
                // about right, then yaw about up fixes the final orientation. Pitch and yaw are
                // applied as 360 minus the stored angle.
                newNormalActorGroup.setRotationBy(center, front, vec3.getMZ());//roll
                newNormalActorGroup.setRotationBy(center, right, 360 - vec3.getMX());//pitch
                newNormalActorGroup.setRotationBy(center, up, 360 - vec3.getMY());//yaw

            }
            //储存初始的位置
            componentPositionArray.append(hotPot.getMHotPotID(), new Vec3(centerX, centerY, centerZ));
        } else {
            //设置缩放
            if (CreatorHelper.version >= 590) {
                // The 2D scale pivots on the component's point inside photoGroup and leaves z at
                // 1, so the flat layout keeps its depth.
                newNormalActorGroup.setScaleCenter(photoGroup.getCenterX() + centerX, photoGroup.getCenterY() + centerY, photoGroup.getCenterZ());
                newNormalActorGroup.setScale(scale, scale, 1);
            }
            LogUtil.d("CreatorAllBaseScene", "idTest component id = " + hotPot.getMHotPotID());
            ZData2D zData2D = getAddZ2D(hotPot.getMHotPotID());
            photoGroup.addChild(newNormalActorGroup, new XActorGroup.LayoutParam(centerX, centerY, zData2D.addZ2D, zData2D.layout2D));
            //关闭组件
            if (!enable) {
                newNormalActorGroup.setEnabled(false);
            }
            if (null != info) {
                HotPotData.Vec3 vec3 = info.getEulerAngle();
                // In 2D only the z (roll) angle is applied. The pivot z is the scene centre on
                // phones and -13 elsewhere.
                newNormalActorGroup.setRotationCenter(centerX, centerY, ProductType.isPhone() ? getCenterZ() : -13f);
                newNormalActorGroup.setRotation(0, 0, vec3.getMZ());

            }
        }
        if (ProductType.isBasicVr() && info != null) {
            boolean isAllowScale = info.getIsAllowScale();
            // Size is converted back to base units before the minimum scale is computed: width 2
            // with actorFactor 0.5 gives 200.
            float finalWidth = width / actorFactor * 50;
            float finalHeight = height / actorFactor * 50;
            float minScale = Utils.getMinScale(finalWidth, finalHeight);
            if (isAllowScale) {
                initScaleBtn(hotPot.getMHotPotID(), newNormalActorGroup, scale, minScale);
            }
        }
        // Animation data is set only from versionName 6.0.0 on. Rotations default to zero when
        // there is no hotspot info.
        if (Utils.compareVersion(CreatorHelper.versionName, "6.0.0") >= 0) {
            float[] rotations = new float[]{0, 0, 0};
            if (info != null) {
                rotations = getRotationArray(info.getEulerAngle());
            }
            initAnimationData(hotPot.getMHotPotID(), hotPot.getAnimationPathList(), 1, newNormalActorGroup,
                    scale, hotPot.getOpacity(), enable,
                    rotations[0], rotations[1], rotations[2]);
        }
        return newNormalActorGroup;
    }

    public SparseArray<XActor> getActorSparseArray() {
        return actorSparseArray;
    }

    public ZData2D getAddZ2D(int hotPotId) {
        if (actorIds != null) {
            // existNum is the hotspot's index in actorIds, or -1 when the id is absent.
            int existNum = actorIds.indexOf(hotPotId);
            ZData2D zData2D = new ZData2D(existNum);
            return zData2D;
        }
        return null;
    }

    public AllBaseSceneModel getAllBaseSceneModel() {
        return mAllBaseSceneModel;
    }

    @Override
    public AnimationManager getAnimationManager() {
        return animationManager;
    }

    public List<Integer> getComponentList() {
        return componentList;
    }

    /**
     * Returns 0 when no controller is connected, 1 for a non-6DoF controller, 2 for a 6DoF left
     * hand and 3 for any other 6DoF hand.
     */
    public int getControllerType() {
        if (getControllerManager().hasDeviceConntected()) {
            if (getControllerManager().getNineAxisController().getControllerMode() == NVRAction.NACTION_CONTROLLER_TYPE.CONTROL_6DOF) {
                if (is6dofHandLeft()) {
                    return 2;
                }
                return 3;
            } else {
                return 1;
            }
        }
        return 0;
    }

    public DialActor getCurDialActor() {
        return curDialActor;
    }

    public SliderActor getCurSliderActor() {
        return curSliderActor;
    }

    public String getEffectIconPath(String effectIcon) {
        if (Constants.TAG_ISLOCAL) {
            String audioPath = FileUtils.getImagePath(nptData, effectIcon);
            return audioPath;
        } else {
            return hotPotDataManager.getFileUrl(effectIcon);
        }
    }

    public XActorGroup getHeadGroup(int hotspotId) {
        TriggerData.TargetData targetData = targetDataArray.get(hotspotId);
        if (targetData != null) {
            return targetData.getHeadGroup();
        }
        return null;
    }

    public List<XActor> getHotPotActors() {
        return hotPotActors;
    }

    public List<NpvHotPotData> getHotPotDataList() {
        return hotPotDataList;
    }

    public HotPotDataManager getHotPotDataManager() {
        return hotPotDataManager;
    }

    public HotPotData.HotspotTriggerEffect getHotspotTriggerEffect() {
        return hotspotTriggerEffect;
    }

    public String getImagePath(String imagePath) {
        if (Constants.TAG_ISLOCAL) {
            String audioPath = FileUtils.getImagePath(nptData, imagePath);
            return audioPath;
        } else {
            return hotPotDataManager.getFileUrl(imagePath);
        }
    }

    /**
     * Plain holder filled by buildLabelBean. Sizes and spacing are already adjusted for render
     * mode, platform and version.
     */
    public static class LabelBean {
        public int hotPotID;
        public float bgH;
        public float bgW;
        public float spacingMultiplier;
        public float charSize;
        public int textColor;
        public int bgColor;
        public String title;
        public boolean underline;
        public boolean italic;
        public boolean bold;
        public int alignment;
        public String textFont;
        public String textureName;
        public int textEffect;
        public float letterSpacing;

    }
}
