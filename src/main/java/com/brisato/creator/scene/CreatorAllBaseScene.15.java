package com.brisato.creator.scene;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import app.text.StringUtil;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.ModelData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.Vec2;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.VideoData;
import com.brisato.creator.data.ZData2D;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.report.ReportManager;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.GazeEventHelper;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.MatrixUtils;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ralvaren.udp.core.utils.MessageHelper;
import x.core.listener.IXActorEventListener;
import x.core.listener.IXModelLoadListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XModelActor;
import x.core.ui.XPanel;
import x.core.ui.XSpaceRect;
import x.core.ui.XStaticModelActor;
import x.core.ui.XUI;
import x.core.util.XVec3;

public class CreatorAllBaseScene extends RenderBaseScene implements NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {

    public HotPotDataManager hotPotDataManager;

    public int type;
    public float actorFactor = 1.0f;
    public List<XActor> hotPotActors = new CopyOnWriteArrayList<XActor>();
    public List<ModelData> modelList = new ArrayList<ModelData>();
    public SparseArray<XActor> actorSparseArray = new SparseArray<XActor>();
    public SparseArray<TriggerData.TargetData> targetDataArray = new SparseArray<TriggerData.TargetData>();
    /** 是否是直播场景 */
    public boolean isLiveScene;
    public boolean isNeedResetViewAngle;
    public HotPotData.Navigation navigation;
    public XPanel photoGroup;
    public int renderMode;

    public List<TriggerData> triggerDataList = new ArrayList<TriggerData>();

    /**
     * Each trigger is queued as its own task on queue 2 and built later, not during this call. A
     * null or empty list queues nothing.
     */
    public void loadTriggerList(int listType) {
        List<HotPotData.Trigger> triggers = hotPotDataManager.getTriggerList(listType);
        if (triggers != null && triggers.size() > 0) {
            for (final HotPotData.Trigger trigger : triggers) {
                addToQueue(2, new Runnable() {
                    @Override
                    public void run() {
                        final TriggerData triggerData = DataUtils.getTriggerData(trigger);
                        if(triggerData == null){
                            // Triggers that cannot be converted are dropped without being added to
                            // triggerDataList.
                            return;
                        }
                        final int type = triggerData.getType();
                        StringUtil.logIntMessage("trigger type = " , type, "Test2");
                        triggerDataList.add(triggerData);
                        // Stored sizes are divided by 50 and then scaled by actorFactor. For
                        // example, a size of 100 with actorFactor 1.0 gives 2.0.
                        float width = triggerData.getSize().getMX() / 50.0f * actorFactor;
                        float height = triggerData.getSize().getMY() / 50.0f * actorFactor;
                        // 添加名字
                        float fontSize = triggerData.getFontSize();
                        // Font size is floored at 12 and then enlarged by 1.3, so 10 becomes 15.6
                        // and 20 becomes 26.
                        fontSize = fontSize < 12 ? 12 : fontSize;
                        fontSize = 1.3f * fontSize;
                        //触发盒和名字间隙
                        float middleHeight = fontSize / 14 * (actorFactor * 0.65f);
                        HotPotData.Vec2 position = triggerData.getPosition();
                        float currentX = position.getMX();
                        float currentY = position.getMY();
                        float radius = getRadius(triggerData);
                        // 设置转点
                        float temp = currentX + 90f;
                        // Longitude is shifted 90 degrees, plus another 180 when the view angle is
                        // reset. For example, x = 30 gives 120, or 300 after a reset.
                        Vec3 vec3 = Utils.getSpherePoint(isNeedResetViewAngle ? temp + 180f : temp, currentY, radius);
                        // 初始化Actor
                        XActorGroup actorGroup = new XActorGroup();
                        actorGroup.setSize(width, height);
                        float scale = triggerData.getScale();
                        // renderMode 2 places the trigger on a sphere around the viewer; any other
                        // mode lays it out flat inside photoGroup.
                        if (renderMode == 2) {
                            actorGroup.setCenterPosition(vec3.getX(), vec3.getY(), vec3.getZ());
                            actorGroup.towardOrigin_Sphere();
                            actorGroup.setScale(scale, scale, scale);
                            actorGroup.setEnableSelection(false);
                            // 判断是否显示箱子
                            if (triggerData.isShow()) {
                                // Hidden triggers are still fully built and wired up; they are
                                // just not attached to the scene.
                                addActor(actorGroup);
                            }
                            // 重置触发盒旋转角
                            if (triggerData.getEulerAngle() != null) {
                                HotPotData.Vec3 angle = triggerData.getEulerAngle();
                                XSpaceRect xSpaceRect = actorGroup.getSpaceRect();
                                XVec3 Z = new XVec3(xSpaceRect.getFrontX(),xSpaceRect.getFrontY(),xSpaceRect.getFrontZ());
                                XVec3 Y = new XVec3(xSpaceRect.getUpX(),xSpaceRect.getUpY(),xSpaceRect.getUpZ());
                                XVec3 X = new XVec3(xSpaceRect.getRightX(),xSpaceRect.getRightY(),xSpaceRect.getRightZ());

                                Z.crossProduct(X);
                                XVec3 X_YZ = Y.crossProduct(Z);

                                XVec3 center = new XVec3(vec3.getX(), vec3.getY(), vec3.getZ());
                                // Rotations about different axes do not commute, so this order is
                                // significant: Z angle first, then 360 - x about Y cross Z, then
                                // 360 - y about the up axis, all around the trigger centre.
                                actorGroup.setRotationBy(center, Z, angle.getMZ());
                                actorGroup.setRotationBy(center, X_YZ, 360 - angle.getMX());
                                actorGroup.setRotationBy(center, Y, 360 - angle.getMY());
                            }

                        } else {
                            Vec2 screenCoord;
                            if (ProductType.isVr()) {
                                screenCoord = Utils.getScreenCoord(triggerData.getPosition());
                            } else {
                                screenCoord = Utils.getScreenCoord(triggerData.getPosition(), Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                            }
                            float offCenterX = -(Constants.VIDEO_WIDTH - width) / 2f;
                            // The width terms cancel, so centerX is screenCoord.x - VIDEO_WIDTH /
                            // 2: a left-edge screen x moved to a centred origin. For example, with
                            // VIDEO_WIDTH 20 and screen x 10, centerX is 0 for any width.
                            float centerX = offCenterX + screenCoord.getX() - width / 2f;
                            // Likewise this reduces to VIDEO_HEIGHT / 2 - screenCoord.y, which
                            // flips a downward screen y to an upward centred y. For example, with
                            // VIDEO_HEIGHT 10 and screen y 2, centerY is 3.
                            float centerY = (height + middleHeight) / 2 + (((Constants.VIDEO_HEIGHT - height - middleHeight)) / 2 - screenCoord.getY());

                            // The scale centre is offset by photoGroup's centre because the layout
                            // position above is relative to photoGroup.
                            actorGroup.setScaleCenter((centerX + photoGroup.getCenterX()), (centerY + photoGroup.getCenterY()), photoGroup.getCenterZ());
                            actorGroup.setScale(scale, scale, 1f);

                            if (triggerData.isShow()) {
                                LogUtil.d("CreatorAllBaseScene", StringUtil.newBuilder("idTest trigger id = ").append(triggerData.getId()).toString());
                                ZData2D zData2D = getAddZ2D(triggerData.getId());
                                photoGroup.addChild(actorGroup, new XActorGroup.LayoutParam(centerX, centerY, zData2D.addZ2D, zData2D.layout2D));
                            }

                            // 重置触发盒旋转角
                            if (triggerData.getEulerAngle() != null) {
                                HotPotData.Vec3 angle = triggerData.getEulerAngle();
                                // Flat layout rotates only about Z. Phones use the scene's centre
                                // depth; other products use a fixed depth of -13.
                                actorGroup.setRotationCenter(centerX, centerY, ProductType.isPhone() ? getCenterZ() : -13.0f);

                                actorGroup.setRotation(0.0f, 0.0f, angle.getMZ());

                            }
                        }


                        XActorGroup headGroup = new XActorGroup();
                        headGroup.setName("headGroup");
                        // Only type 0 gives headGroup the box size plus the name gap; other types
                        // start at zero size.
                        if (type == 0) {
                            headGroup.setSize(width, height + middleHeight);
                        } else {
                            headGroup.setSize(0, 0);
                        }
                        headGroup.setAlpha(triggerData.getOpacity());
                        int headGroupLayoutType;
                        if(ProductType.isPhone() && is2D()) {// 在2D视频模式下的默认方位
                            headGroupLayoutType = 0;
                        } else {
                            headGroupLayoutType = 2;
                        }
                        actorGroup.addChild(headGroup, new XActorGroup.LayoutParam(0.0f, 0.0f, 0.0f, headGroupLayoutType));
                        // 添加动画
                        if (type != 5) {
                            if (renderMode == 2) {
                                GazeEventHelper.setTranslateAnimation(headGroup);
                            } else {
                                GazeEventHelper.setScaleAnimation(headGroup);
                            }

                        }
                        //预览热点2d的trigger不能进里面的跳转场景
                        if(CreatorAllBaseScene.this instanceof CreatorNpuPreviewScene && !isLiveScene) {
                            actorGroup.setEnabled(false);
                        }
                        triggerData.setActor(actorGroup);

                        if(ProductType.isSyncVr()){
                            headGroup.setEnableSelection(false);
                            // Keyed by trigger id; a later trigger with the same id replaces the
                            // earlier entry.
                            actorSparseArray.put(triggerData.getId(), headGroup);
                        }

                        // 根据type设置
                        HotPotData.HotspotTriggerEffect triggerEffect = null;
                        if (type == 0 || type == 1) {
                            // 静态模型
                            boolean isModel = FileUtils.isModel(triggerData.getIconPath());
                            boolean isGif = FileUtils.isGIF(triggerData.getIconPath());
                            boolean isWebp = FileUtils.isWebp(triggerData.getIconPath());
                            // A webp counts as animated only when gif image info can be read for
                            // it.
                            boolean isAnimWebp = isWebp && (CreatorHelper.getGifImageInfo(triggerData.getIconPath()) != null);
                            boolean posInfoValid = false;
                            HotPotData.FilePosInfo posInfo = null;
                            boolean isNeedGetFileInfo = CreatorHelper.isNeedGetFileInfo;
                            if(isNeedGetFileInfo) {
                                posInfo = hotPotDataManager.getFilePosInfo(triggerData.getIconPath());
                                if (posInfo != null) {
                                    posInfoValid = true;
                                }
                            }
                            if (isModel) {
                                String pathName = getImagePath(triggerData.getIconPath());
                                // With position info, the model is read from a region of
                                // FileLoader's file, at the given offset and size, instead of from
                                // its own path.
                                if(posInfoValid) {
                                    pathName = FileLoader.getInstance().getFileName();
                                }
                                XUI.Location location = Constants.TAG_ISLOCAL ? XUI.Location.SDCARD : XUI.Location.Net;
                                final XStaticModelActor staticModelActor = new XStaticModelActor(pathName, location);
                                if(posInfoValid) {
                                    initModelDataOffsetAndSize(triggerData.getIconPath(), staticModelActor);
                                    staticModelActor.setModelDataOffsetAndSize((int)posInfo.getPosition(), (int)posInfo.getSize());
                                }
                                staticModelActor.setAlpha(triggerData.getOpacity());
                                staticModelActor.setName(ProductType.isVr() ? "hotPotImage" : "staticModel");
                                staticModelActor.setModelSelectionDetector(XModelActor.MODEL_SELECTION_DETECTOR.MODEL);
                                headGroup.addChild(staticModelActor, new XActorGroup.LayoutParam(0, 0, 0));
                                // One-element array so the anonymous load listener and
                                // render-thread runnable can read and replace the scale. Negative
                                // scales become 1.0; zero is kept as is.
                                final float[] scaleSize={ triggerData.getModelScale()};
                                if(scaleSize[0] < 0){
                                    scaleSize[0] = 1.0f;
                                }
                                final float[] currentPosition = actorGroup.getCurrentPosition();
                                // In 2D the current position is used; otherwise the group centre
                                // is used.
                                final float currentXTemp =  is2D() ? currentPosition[0] : actorGroup.getCenterX();
                                final float currentYTemp =  is2D() ? currentPosition[1] : actorGroup.getCenterY();
                                final float currentZTemp = is2D() ? currentPosition[2] : actorGroup.getCenterZ();

                                final Vec3 realCenter = new Vec3(currentXTemp, currentYTemp, currentZTemp);
                                final float[] mvpMatrix = MatrixUtils.getModelMatrix(scaleSize[0], realCenter);
                                staticModelActor.setXActorTransformMatrix(mvpMatrix);
                                staticModelActor.setModelLoadListener(new IXModelLoadListener() {
                                    @Override
                                    public void onStartLoad(XModelActor xModelActor) {

                                    }

                                    @Override
                                    public void onLoadCompleted(final XModelActor xModelActor) {
                                        // This is the only place the model is re-enabled;
                                        // onLoadFailed is empty, so a failed load leaves it
                                        // disabled.
                                        xModelActor.setEnabled(true);
                                        final float[] aabBox = staticModelActor.getAABBox();
                                        // Only a 7-float box with a positive first entry is used;
                                        // entries 1-3 and 4-6 are taken as the two corners. Any
                                        // other result skips fitting, centring and model
                                        // registration.
                                        if(aabBox != null && aabBox.length == 7 && aabBox[0] > 0) {
                                            float rapidScale = 1.0f;

                                            final float bounds[] = {aabBox[1], aabBox[2], aabBox[3]};
                                            final float bounds2[] = {aabBox[4], aabBox[5], aabBox[6]};
                                            float [] tempMVPMatrix = mvpMatrix;
                                            if(is2D()) {
                                                float boxWidth = bounds[0] - bounds2[0];
                                                float boxHeight = bounds[1] - bounds2[1];
                                                // fit the model's bounding box into the trigger's width/height
                                                rapidScale = Math.min((width / boxWidth), (height / boxHeight));
                                                scaleSize[0] = rapidScale;
                                                tempMVPMatrix = MatrixUtils.getModelMatrix(scaleSize[0], realCenter);
                                                xModelActor.setXActorTransformMatrix(tempMVPMatrix);
                                            }
                                            // Box centre in model units; it is scaled and negated
                                            // below so the model's centre sits on the group
                                            // origin. For example, x corners 3 and 1 with scale
                                            // 0.5 give a layout x of -1.
                                            final float offsetX = (bounds[0] + bounds2[0]) / 2;
                                            final float offsetY = (bounds[1] + bounds2[1]) / 2;
                                            final float offsetZ = (bounds[2] + bounds2[2]) / 2;

                                            // The layout change is applied on the render thread.
                                            runOnRenderThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final float offsetXReal = offsetX * scaleSize[0];
                                                    final float offsetYReal = offsetY * scaleSize[0];
                                                    final float offsetZReal = offsetZ * scaleSize[0];
                                                    LogUtil.d("CreatorAllBaseScene", "staticModelActor" +  " offsetXReal = " + offsetXReal + " offsetYReal = " + offsetYReal + " offsetZReal = " + offsetZReal);
                                                    xModelActor.setLayoutParam(new XActorGroup.LayoutParam(-offsetXReal, -offsetYReal, -offsetZReal, 2));

                                                }
                                            });


                                            ModelData modelData = new ModelData();
                                            modelData.setModelActor(xModelActor);
                                            modelData.setModelScale(scaleSize[0]);
                                            modelData.setMvpMatrix(tempMVPMatrix);
                                            modelData.setRealCenter(realCenter);
                                            modelData.setShowCenter(false);
                                            modelData.setModelRotationType(HotPotData.ModelRotationType.ModelActualCenter);

                                            modelData.setAutoRotation(true);
                                            // Phones track only 3D models, in modelList. Other
                                            // products add them to the helper's list, and only
                                            // when a helper exists.
                                            if(ProductType.isPhone()) {
                                                if(!is2D()) {
                                                    modelList.add(modelData);
                                                }
                                            } else {
                                                if(getBaseSceneModel().getModelHotspotHelper() != null){
                                                    getBaseSceneModel().getModelHotspotHelper().getModelList().add(modelData);
                                                }
                                            }

                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(XModelActor xModelActor) {

                                    }
                                });
                                staticModelActor.setEventListener(new IXActorEventListener() {
                                    @Override
                                    public void onGazeEnter(XActor xActor) {

                                    }

                                    @Override
                                    public void onGazeExit(XActor xActor) {

                                    }

                                    @Override
                                    public boolean onGazeTrigger(XActor xActor) {
                                        return false;
                                    }

                                    @Override
                                    public void onAnimation(XActor xActor, boolean b) {

                                    }
                                });
                                staticModelActor.setEnabled(false);//先禁掉，保证在加载结束前面外层的group被选中

                            } else if (isGif || (isWebp && isAnimWebp)) {// 动画
                                loadHotPotGifActor(headGroup, "hotPotImage", triggerData.getIconPath(), true, 60, width, height, posInfoValid, posInfo, isWebp, triggerData.getOpacity());
                            } else {
                                loadHotPotImageActor(triggerData.getId(), headGroup, "hotPotImage", triggerData.getIconPath(), true, width, height, posInfoValid, posInfo, triggerData.getOpacity());
                            }
                        } else if (type == 2) {
                            // 展示时间
                            loadTimerTrigger(headGroup, triggerData);
                        } else if (type == 3) {
                            //  切换
                            loadSwitchTrigger(headGroup, triggerData);
                        } else if (type == 4) {
                            // 滑动条
                            loadSliderTrigger(headGroup, triggerData);
                        } else if (type == 5) {
                            // 刻度盘
                            loadDialTrigger(headGroup, triggerData);
                        }

                        // 添加名字
                        String name = triggerData.getName();
                        if (!(TextUtils.isEmpty(name))) {
                            if (triggerData.isShowName()) {
                                XActorGroup nameActor = ActorUtils.getNameActor(name, fontSize, actorFactor,is2D(), triggerData.getOpacity());
                                // Puts the name above the box: half of box plus gap, plus 0.1 *
                                // actorFactor.
                                float y = (height+middleHeight)/2+0.1f*actorFactor;
                                headGroup.addChild(nameActor, new XActorGroup.LayoutParam(0, y, 0, 0));
                            }
                        }

                        // 添加trigger effect
                        buildTriggerEffect(trigger, headGroup);
                        if(trigger.hasIconTrigger()){
                            HotPotData.IconTrigger iconTrigger = trigger.getIconTrigger();
                            if(iconTrigger.hasTriggerEffect()){
                                HotPotData.HotspotTriggerEffect triggerEffectTemp = iconTrigger.getTriggerEffect();
                                // Checks identity against the default instance, so only an
                                // explicitly set effect replaces null.
                                if (triggerEffectTemp != HotPotData.HotspotTriggerEffect.getDefaultInstance()){
                                    triggerEffect = triggerEffectTemp;
                                }
                            }
                        }
                        // 添加监听器 只是触发
                        if (type == 0 || type == 1) {
                            long larget = navigation.getMClickLarger();
                            String strPath = buildSoundPath(navigation.getMClickAudioPath());
                            headGroup.setEventListener(new NewNormalActorListener(CreatorAllBaseScene.this, headGroup, larget, strPath, triggerEffect, null) {
                                @Override
                                public boolean onGazeTrigger(XActor actor) {
                                    LogUtil.d("onKeyUpDrag", StringUtil.newBuilder("isAreaTrigger 111 = ").append(isAreaTrigger()).toString());
                                    // When an active area is set, a gaze trigger outside it is
                                    // ignored.
                                    if(triggerData.getActiveAreaTrigger() != null && !isAreaTrigger() ) {
                                        return false;
                                    }
                                    // If the base listener consumes the event, no hotspot message,
                                    // report or triggerActor call follows.
                                    if(super.onGazeTrigger(actor)) {
                                        onConsumeGazeTrigger();
                                        return true;
                                    }
                                    if(ProductType.isPhone()){
                                        CreatorAllBaseScene.this.sendMessage(MessageHelper.buildHotpotMessageObject(1, triggerData.getId()));
                                    }
                                    ReportManager.getInstance().triggerClick(triggerData.getId(), triggerData.getName());
                                    boolean rt = CreatorAllBaseScene.this.triggerActor(triggerData);
                                    if(rt) {
                                        onConsumeGazeTrigger();
                                    }
                                    return rt;
                                }
                            });
                        }
                        // 箭头触发区域
                        if (type == 1 && triggerData.getActiveAreaTrigger() != null) {
                            // Arrow hot areas apply only to type 1 with an active area.
                            loadTriggerHotArea(actorGroup, headGroup, triggerData);
                        }

                        // Animation data and target registration apply only from version 6.0.0.
                        // Rotation defaults to zeros when no Euler angle is set.
                        if (Utils.compareVersion(CreatorHelper.versionName, "6.0.0") >= 0) {
                            float[] rotationsArray = new float[3];
                            if (triggerData.getEulerAngle() != null) {
                                rotationsArray = getRotationArray(triggerData.getEulerAngle());
                            }
                            initAnimationData(trigger.getId(), triggerData.getAnimationPathList(), 2, actorGroup, triggerData.getScale(), trigger.getOpacity(), triggerData.isShow(), rotationsArray[0], rotationsArray[1], rotationsArray[2]);
                            TriggerData.TargetData targetData = new TriggerData.TargetData();
                            targetData.setId(triggerData.getId());
                            targetData.setDataType(1);
                            targetData.setTriggerType(type);
                            targetData.setHeadGroup(headGroup);
                            targetDataArray.put(triggerData.getId(), targetData);
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing for a null hotspot or when no video data can be derived. Preview mode reads the
     * live video data instead.
     */
    public void loadVideoHotPot(final HotPotData.HotPot hotPot, boolean isVideoPreview) {
        if (hotPot == null) {
            return;
        }
        final VideoData videoData;
        if(isVideoPreview) {
            videoData = DataUtils.getLiveVideoData(hotPot);
        } else {
            videoData = DataUtils.getVideoData(hotPot);
        }
        if(videoData == null){
            return;
        }
        float videoWidth = videoData.getVideoWidth() * actorFactor;
        float videoHeight = videoData.getVideoHeight() * actorFactor;
        HotPotData.Vec2 hotPotPosition = hotPot.getMPosition();
        HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPot);
        // The hotspot info icon position is preferred over the raw hotspot position.
        float[] position = getCenterPosition(hotspotInfo != null ? hotspotInfo.getIconPos() : hotPotPosition, hotspotInfo, videoWidth, videoHeight);
        float currentX = position[0];
        float currentY = position[1];
        float zData = position[2];
        // 初始化Actor
        XActorGroup actorGroup = getActorGroup(hotPot, hotspotInfo, videoWidth, videoHeight, currentX, currentY, zData, hotPot.getScale(), hotPot.getIsShow());
        hotPotActors.add(actorGroup);

        XActorGroup headGroup = new XActorGroup();
        headGroup.setName("headGroup");
        headGroup.setSize(0, 0);

        actorGroup.addChild(headGroup, new XActorGroup.LayoutParam(0.0f, 0.0f, 0.0f, 2));
        HotspotBean hotspotBean = new HotspotBean();
        hotspotBean.hotspotInfo = DataUtils.getHotspotInfo(hotPot);
        hotspotBean.hotPotShowType = 0;
        Log.e("classs", hotPot.getMHotPotID() + " loadVideoHotPot");
        initTriggerData(hotPot, hotspotBean, headGroup, false);

        handleVideoHotspot(hotPot, videoData, hotspotInfo, actorGroup, currentX, currentY);

    }
    @Override
    public void onConditionMatch(final int targetId) {
        Logger.d("ConditionManager", "targetId: "
                + targetId);
        final SceneData sceneData = getSceneData(targetId);
        // Unknown target ids are ignored.
        if (sceneData != null) {
            switchScene(sceneData);
        }
    }

    public void onConsumeGazeTrigger(){
        // Called after any consumed gaze trigger, so a drag in progress is dropped.
        removeDragActor();
    }
}
