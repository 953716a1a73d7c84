package com.brisato.creator.scene;

import android.text.TextUtils;
import android.util.SparseArray;

import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.GazeEventHelper;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import x.core.listener.IXActorAnimationListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XUI;
import x.core.ui.animation.XAnimation;
import x.core.ui.animation.XFrameImageAnimation;

/**
 * 全景creator工程场景基类
 */
public class CreatorAllBaseScene extends RenderBaseScene implements
        NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {

    public HotPotDataManager hotPotDataManager;

    public boolean isLiveScene;

    public int renderMode;

    public float actorFactor = 1f;

    /**
     * Queued tasks append here one at a time. CopyOnWriteArrayList lets other code iterate over a
     * snapshot while those appends happen.
     */
    public List<XActor> hotPotActors = new CopyOnWriteArrayList<>();
    public SparseArray<XActor> actorSparseArray = new SparseArray<>();
    public List<Integer> componentList = new ArrayList<>();
    public SparseArray<XFrameImageAnimation> audioFrameAnimations = new SparseArray<>();
    public HashMap<Integer, XImage> audioImages = new HashMap<>();

    /**
     * 加载热点
     * @param originType 热点状态
     */
    public void loadHotPots(int originType) {
        if (is2D()) {
            set2DZ(originType);//设置2D场景下热点的深度
        }
        // On phone builds the id map and component list are kept across calls, so entries from an
        // earlier load stay. Other products start each load with them empty.
        if (!ProductType.isPhone()) {
            actorSparseArray.clear();
            componentList.clear();
        }
        // Audio images are cleared on every product, because the audio branch below fills this map
        // again.
        this.audioImages.clear();
        List<HotPotData.HotPot> hotPots = hotPotDataManager.getHotPots(originType);
        if (hotPots != null && hotPots.size() > 0) {
            for (final HotPotData.HotPot hotPot : hotPots) {
                if (null == hotPot) {
                    continue;
                }
                // Each hotspot is built later inside a queued task, so this loop only schedules
                // work. The clears above run right away, before any of those tasks add new
                // entries.
                addToQueue(1, new Runnable() {
                    @Override
                    public void run() {
                        HotspotBean hotspotBean = new HotspotBean().buildHotspotBean(hotPot);
                        XActorGroup hotPotGroup = loadGroup(hotspotBean);
                        hotPotActors.add(hotPotGroup);

                        // In the preview scene, hotspots stay non-interactive unless the scene is
                        // live.
                        if (CreatorAllBaseScene.this instanceof CreatorNpuPreviewScene && !isLiveScene) {
                            hotPotGroup.setEnabled(false);
                        }
                        XActorGroup headGroup = new XActorGroup();
                        headGroup.setName("headGroup");
                        headGroup.setSize(hotspotBean.hotPotWidth, hotspotBean.hotPotHeight + hotspotBean.actorNameHeight);
                        GazeEventHelper.setScaleAnimation(headGroup);
                        //热点布局深度处理
                        int hotPotLayoutZ = is2D() ? 0 : 2;
                        hotPotGroup.addChild(headGroup, new XActorGroup.LayoutParam(0f, 0f, 0f, hotPotLayoutZ));
                        // Sync VR registers the head by hotspot id and turns off its selection.
                        if (ProductType.isSyncVr()) {
                            headGroup.setEnableSelection(false);
                            actorSparseArray.put(hotPot.getMHotPotID(), headGroup);
                        }
                        /* 加载图片或动图显示 */
                        boolean isFileInfo = hotspotBean.appearance.hasImageFilePos();
                        HotPotData.FilePosInfo filePosInfo = hotspotBean.appearance.getImageFilePos();
                        // When this flag is set, the manager's lookup by appearance image replaces
                        // the file position taken from the appearance.
                        if (CreatorHelper.isNeedGetFileInfo) {
                            filePosInfo = hotPotDataManager.getFilePosInfo(hotspotBean.appearance.getMAppearanceImage());
                            if (null != filePosInfo) {
                                isFileInfo = true;
                            }
                        }
                        // Model appearance is checked before GIF or animated WebP. A model hotspot
                        // never goes through the frame-animation path.
                        if (hotspotBean.isModel) {
                            handleModelHotspotImage(hotspotBean, headGroup, hotPot, hotPotGroup, isFileInfo, filePosInfo);
                        } else if (hotspotBean.isGif || (hotspotBean.isWebp && hotspotBean.isAnimatedWebp)) {
                            // A frame time of 0 falls back to 60 for each frame.
                            int timeInterval = hotspotBean.appearance.getGifFrameTime() == 0 ? 60 : hotspotBean.appearance.getGifFrameTime();
                            loadHotPotGifActor(headGroup, "hotPotImage", hotspotBean.hotPotImageName, true, timeInterval, hotspotBean.hotPotWidth, hotspotBean.hotPotHeight, isFileInfo, filePosInfo, hotspotBean.isWebp, 1.0f);
                        } else {
                            loadHotPotImageActor(hotPot.getMHotPotID(), headGroup, "hotPotImage", hotspotBean.hotPotImageName, true, hotspotBean.hotPotWidth, hotspotBean.hotPotHeight, isFileInfo, filePosInfo, 1.0f);
                        }

                        /* 加载热点名称热点 */
                        XActor imageActor = null;
                        XActorGroup du = null;
                        float nameX = 0;
                        float nameY = 0;
                        if (!TextUtils.isEmpty(hotspotBean.name)) {
                            if (hotspotBean.isShowName) {
                                String name=hotspotBean.name;
                                du = ActorUtils.getNameActor(name, hotspotBean.fontSize, CreatorAllBaseScene.this.actorFactor,CreatorAllBaseScene.this.is2D(),1.0f);
                                // The name is attached here only for hotspots that are not audio.
                                // Audio hotspots attach it in the audio branch instead, slightly
                                // lower and with the voice icon. For example, height 1.0, name
                                // height 0.4 and factor 1 give nameY = 0.7 + 0.2 = 0.9.
                                if (!hotPot.hasMAudioHotPot() && hotspotBean.hotspotInfo != null && !hotspotBean.hotspotInfo.hasAudioHotPot()) {
                                    nameY = (hotspotBean.hotPotHeight + hotspotBean.actorNameHeight) / 2 + CreatorAllBaseScene.this.actorFactor * 0.2f;
                                    headGroup.addChild(du, new XActorGroup.LayoutParam(nameX, nameY, 0f, 0));
                                }
                            }
                        }

                        // Show type 1 starts the whole group disabled.
                        if (hotspotBean.hotPotShowType == 1) {
                            hotPotGroup.setEnabled(false);
                        }
                        // The returned data is reused below. Its video positions decide whether
                        // dragging is set up.
                        NpvHotPotData npvHotPotData = handleNpvHotspot(hotPot, hotPotGroup, hotspotBean.state, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, hotspotBean.hotspotInfo);
                        npvHotPotData.setHotPotWidth(hotspotBean.hotPotWidth);
                        npvHotPotData.setHotPotHeight(hotspotBean.hotPotHeight);
                        npvHotPotData.setActorNameHeight(hotspotBean.actorNameHeight);
                        // 初始化全局触发器信息
                        setGlobalTrigger(hotPot, headGroup, hotspotBean);
                        // The first matching type wins, and each type is checked both on the
                        // hotspot and on its hotspotInfo. A ring hotspot is only recognised
                        // through hotspotInfo.
                        if (hotPot.hasMLabelHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasLabelHotPot())) {
                            loadLabelHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, false, npvHotPotData, hotPotGroup, false);

                        } else if (hotPot.hasMImageHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasImageHotPot())) {
                            loadImageHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, false, npvHotPotData, hotPotGroup, false);

                        } else if (hotPot.hasMImageListHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasImageListHotPot())) {
                            loadImageListHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, false, npvHotPotData, hotPotGroup, false);

                        } else if (hotPot.hasMImageTxtHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasImageTxtHotPot())) {
                            loadImageTextHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, false, npvHotPotData, hotPotGroup, false);

                        } else if (hotPot.hasMSceneSwitchHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasSceneSwitchHotPot())) {
                            loadSceneSwitchHotPot(hotPot, hotspotBean.hotPotShowType, hotPotGroup);

                        } else if (hotPot.hasMVideoImageHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasVideoImageHotPot())) {
                            loadVideoHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, hotPotGroup, false, false);

                        } else if (hotPot.hasMAudioHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasAudioHotPot())) {
                            // The voice animation hangs off the name actor, so an audio hotspot
                            // with no visible name gets no animation and no entry in audioImages.
                            if (null != du) {
                                List<String> frameLists = new ArrayList<String>();
                                // The index is appended right after "_000" with no padding. So i =
                                // 3 gives "_0003.png" and i = 12 gives "_00012.png", for 25 frames
                                // in total.
                                for (int i = 0; i < 25; i++) {
                                    StringBuilder sb = new StringBuilder();
                                    frameLists.add(sb.append("audio/语音动效_000")
                                            .append(i).append(".png").toString());
                                }
                                XAnimation animation = new XFrameImageAnimation(frameLists,
                                        XUI.Location.ASSETS, 40, -1);
                                imageActor = ActorUtils.addVoiceImage(du, "audio/语音动效_0000.png",is2D());
                                float nameY2 = (hotspotBean.hotPotHeight + hotspotBean.actorNameHeight) / 2 + CreatorAllBaseScene.this.actorFactor * 0.1f;
                                headGroup.addChild(du, new XActorGroup.LayoutParam(0f, nameY2, 0f, 0));
                                audioImages.put(hotPot.getMHotPotID(),
                                        (XImage) imageActor);
                                audioFrameAnimations.put(hotPot.getMHotPotID(),
                                        (XFrameImageAnimation) animation);
                                final XActor finalImageActor = imageActor;
                                animation
                                        .setAnimationListener(new IXActorAnimationListener() {

                                            @Override
                                            public void onAnimationStart(XAnimation arg0) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(
                                                    XAnimation arg0, int arg1) {
                                            }

                                            @Override
                                            public void onAnimationProcess(
                                                    XAnimation arg0, float arg1) {
                                            }

                                            // Both ending and cancelling put the icon back on the
                                            // first frame, so it never stays stuck mid-animation.
                                            @Override
                                            public void onAnimationEnd(
                                                    XAnimation arg0) {
                                                if (finalImageActor != null) {
                                                    ((XImage) finalImageActor)
                                                            .setImageName("audio/语音动效_0000.png");
                                                }
                                            }

                                            @Override
                                            public void onAnimationCancel(
                                                    XAnimation arg0) {
                                                if (finalImageActor != null) {
                                                    ((XImage) finalImageActor)
                                                            .setImageName("audio/语音动效_0000.png");
                                                }
                                            }
                                        });
                            }
                            loadAudioHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, hotPotGroup);

                        } else if (hotPot.hasHyperlinkHotspot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasHyperlinkHotspot())) {
                            loadLinkHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, hotPotGroup, false);

                        } else if (hotPot.hasMModelHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasModelHotPot())) {
                            if (ProductType.isPhone()) {
                                loadModelHotPot(hotPot, hotspotBean, hotPotGroup, headGroup);
                            } else {
                                loadHotPotsModel(hotPot, hotspotBean, hotPotDataManager, hotspotBean.hotspotInfo, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, hotPotGroup);
                            }

                        } else if (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasRingHotspot()) {
                            loadRingHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, false, npvHotPotData, hotPotGroup);

                        } else if (hotPot.hasLiveHotspot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasLiveHotspot())) {
                            loadVideoHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, hotPotGroup, false, true);
                        } else if (hotPot.hasAppHotspot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasAppHotspot())) {
                            loadAppHotPot(hotPot, hotspotBean.hotPotShowType, hotspotBean.hotPotDisappearType, false, npvHotPotData, hotPotGroup, false);
                        }
                        // Trigger data is set up after the type-specific loader has filled the
                        // group.
                        initTriggerData(hotPot, hotspotBean, headGroup, true);
                        boolean isCanDrag = false;
                        if (hotspotBean.hotspotInfo != null) {
                            isCanDrag = hotspotBean.hotspotInfo.getIsAllowDrag();
                        }
                        LogUtil.d("CreatorAllBaseScene", new StringBuilder().append("dragInfo name = ").append(hotspotBean.name)
                                .append(" canDrag = ").append(isCanDrag)
                                .append(" videoFollowHot = ").append(npvHotPotData.getVideoPositions() != null).toString());
                        //未跟随视频 且 拖动属性 为true时
                        if (npvHotPotData.getVideoPositions() == null && isCanDrag) {
                            float posX = 0f;
                            float posY = 0f;
                            // Only render mode 0 starts the drag from the group's current layout
                            // position. Other modes start from 0,0.
                            if (CreatorAllBaseScene.this.renderMode == 0) {
                                posX = hotPotGroup.getLayoutParam().getX();
                                posY = hotPotGroup.getLayoutParam().getY();
                            }

                            boolean isAllowDragOut = false;
                            if (hotPot.hasMModelHotPot() || (hotspotBean.hotspotInfo != null && hotspotBean.hotspotInfo.hasModelHotPot())) {
                                final boolean isDynamic = isGlobalHotspot(hotPotGroup);
                                final int displayAlign = DataUtils.getHotspotInfo(hotPot).getDisplayAlign();
                                // Dragging out is allowed only for model hotspots that are not
                                // global and whose display align is not 2.
                                isAllowDragOut = !isDynamic && (displayAlign != 2);
                            }
                            handleHotpotDrag(hotPotGroup, posX, posY, hotPot.getMHotPotID(), hotPot.getMAttribute().getMHotPotTypeValue(), isAllowDragOut, 2);
                            //设置NewNormalActorListener类中的 canDrag 并 设置拖动类型
                            if (headGroup.getEventListener() instanceof NewNormalActorListener) {
                                ((NewNormalActorListener) headGroup.getEventListener()).setCanDrag(isCanDrag);
                                ((NewNormalActorListener) headGroup.getEventListener()).setDragType(2);
                            }
                        }
                        // Animation data is applied only from version 6.0.0 on. Without
                        // hotspotInfo the rotation stays at 0,0,0.
                        if (Utils.compareVersion(CreatorHelper.versionName, "6.0.0") >= 0) {
                            float[] floatArr = new float[3];
                            if (hotspotBean.hotspotInfo != null) {
                                floatArr = getRotationArray(hotspotBean.hotspotInfo.getEulerAngle());
                            }
                            initAnimationData(hotspotBean.id, hotspotBean.animationPathList, 0, hotPotGroup, hotspotBean.scale,
                                    hotspotBean.opacity, hotspotBean.isShow, floatArr[0], floatArr[1], floatArr[2]);
                        }
                    }
                });
            }
        }
    }

    /**
     * 加载图片actor
     *
     * @param group     父节点
     * @param name      actor名称
     * @param imageName 图片名称
     * @param enable    是否可用
     * @param width     宽度
     * @param height    高度
     * @param alpha     透明度
     * @return 图片actor
     */
    public XImage loadImage(XActorGroup group, String name, String imageName,
                               boolean enable, float width, float height, float alpha) {
        XImage image = ActorUtils.getImage(imageName, width, height);
        image.setAlpha(alpha);
        image.setName(name);
        //效果图层使用更高的布局深度
        if ("effectActor".equals(name)) {
            group.addChild(image, new XActorGroup.LayoutParam(0f, 0f, 0f, 8));
        } else {
            group.addChild(image, new XActorGroup.LayoutParam(0f, 0f, 0f));
        }
        image.setEnabled(enable);
        return image;
    }
}
