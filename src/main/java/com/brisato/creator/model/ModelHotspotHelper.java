/*
 * Builds the model actor for a hotspot and keeps track of the models that have finished loading.
 * Both load paths work the same way: they resolve the hotspot's model with getModel and build the
 * actor with createModelActor. They then hand the actor to watchLoad, which sets its starting
 * transform and registers a load listener. When a load completes, that listener adds a ModelData
 * to modelList and makes the actor open the preview scene when triggered. rotateModel reads the
 * same list and must be called every frame for auto-rotation to advance.
 */
package com.brisato.creator.model;

import android.content.Intent;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.ModelData;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.NormalActorListener;
import com.brisato.creator.listener.SimpleActorEventListener;
import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.MatrixUtils;

import app.text.StringUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import x.core.listener.IXModelLoadListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XModelActor;
import x.core.ui.XSkeletonActor;
import x.core.ui.XStaticModelActor;
import x.core.ui.XUI;
import x.core.ui.animation.XAnimGIFImage;

/**
 * Model hotspots off the phone: a model hotspot opens its model when it is triggered (with a
 * loading indicator until the model is loaded); a model part of a component is shown at once.
 * Loaded models go to the model list, which turns the auto-rotating ones each frame and which
 * ComponentController drags; a loaded model, when triggered, opens in ModelPreviewScene.
 */
public class ModelHotspotHelper {
    public static final String TAG = "ModelHotspotHelper";
    /**
     * Degrees an auto-rotating model turns per frame.
     */
    public static final float ROTATE_STEP = 0.5f;

    public CreatorBaseScene mScene;
    public ComponentController mComponentController;
    /**
     * Entries are added here only when a load completes. Because the list is copy-on-write,
     * rotateModel's loop iterates a snapshot and does not fail if a load callback adds an entry
     * mid-loop.
     */
    private final List<ModelData> modelList = new CopyOnWriteArrayList<>();

    public ModelHotspotHelper(CreatorBaseScene scene, ComponentController componentController) {
        mScene = scene;
        mComponentController = componentController;
    }

    /**
     * Returns the live list rather than a copy, so the caller sees later additions and anything it
     * changes affects rotation.
     */
    public List<ModelData> getModelList() {
        return modelList;
    }

    /**
     * A model part of a component, shown where its model is placed.
     */
    public void loadModelHotPot(HotPotData.HotPot hotPot) {
        HotPotData.ModelHotPot model = getModel(hotPot, DataUtils.getHotspotInfo(hotPot));
        XActorGroup group = new XActorGroup();
        group.setName("model_group");
        HotPotData.Vec3 translate = model.getMTranslate();
        // The group's centre must be set before watchLoad runs, because watchLoad reads it to
        // build the model matrix.
        group.setCenterPosition(translate.getMX(), translate.getMY(), translate.getMZ());
        mScene.addActor(group);
        group.setEnabled(hotPot.getIsShow());
        XModelActor modelActor = createModelActor(mScene.getHotPotDataManager(), model);
        // A null tag and null indicator mean component parts get no loading indicator; setState
        // then does nothing.
        watchLoad(modelActor, model, group, null, null);
        group.addChild(modelActor);
    }

    /**
     * A model hotspot in a given group (the global hotspot's).
     */
    public void loadModelHotPot(String name, HotPotData.HotPot hotPot, int showType, int disappearType, XActorGroup parent) {
        loadModelNew(mScene, hotPot, mScene.getHotPotDataManager(), DataUtils.getHotspotInfo(hotPot), showType, disappearType, parent);
    }

    /**
     * A model hotspot: triggering its head group opens the model in the hotspot's group.
     */
    public void loadModelNew(CreatorBaseScene scene, HotPotData.HotPot hotPot, HotPotDataManager manager,
                             HotPotData.HotspotInfo hotspotInfo, int showType, int disappearType, XActorGroup layout) {
        HotPotData.ModelHotPot model = getModel(hotPot, hotspotInfo);
        XActorGroup modelGroup = new XActorGroup();
        modelGroup.setName(StringUtil.joinInt("model", hotPot.getMHotPotID()));
        // The group starts disabled and is passed to the listener below as the content it shows
        // and hides.
        layout.addChild(modelGroup, new XActorGroup.LayoutParam(0, 0, 0));
        modelGroup.setEnabled(false);

        // The load listener writes this tag's state; the indicator carries the same tag, so anyone
        // holding the indicator can read how loading is going.
        LoadingStateTag tag = new LoadingStateTag();
        XAnimGIFImage loading = new XAnimGIFImage("loading.gif", XUI.Location.ASSETS);
        // The indicator is sized to half the layout, e.g. a 400 by 300 layout gives a 200 by 150
        // indicator.
        loading.setSize(layout.getWidth() / 2, layout.getHeight() / 2);
        loading.setLoop(true);
        loading.setIntervalTime(100);
        loading.setTag(tag);
        modelGroup.addChild(loading, new XActorGroup.LayoutParam(0, 0, 0));
        // The indicator stays hidden until onStartLoad enables it.
        loading.setEnabled(false);

        XModelActor modelActor = createModelActor(manager, model);
        // The matrix is centred on the layout rather than on modelGroup.
        watchLoad(modelActor, model, layout, tag, loading);

        XActor head = layout.getChild("headGroup");
        // The trigger is the layout's "headGroup" child when there is one, otherwise the layout
        // itself.
        XActor trigger = head != null ? head : layout;
        NormalActorListener listener = new NormalActorListener(scene, modelGroup, showType, disappearType,
                head instanceof XActorGroup ? (XActorGroup) head : layout);
        // The model actor is added to no group here; it goes to the listener together with the
        // indicator.
        listener.setLazyLoadModel(modelActor, loading);
        trigger.setEventListener(listener);
    }

    /**
     * Turns each auto-rotating model that is shown and not being dragged by one step.
     */
    public void rotateModel() {
        for (ModelData data : modelList) {
            XActor actor = data.getModelActor();
            // A model is skipped if it does not auto-rotate, is being dragged, has no actor yet,
            // or is hidden.
            if (!data.isAutoRotation() || data.isStartDrag() || actor == null || !actor.isEnabled()) {
                continue;
            }
            // The modulo keeps the angle below 360: for example, 359.8 plus 0.5 gives 360.3, which
            // wraps to about 0.3.
            data.setChangeX((data.getChangeX() + ROTATE_STEP) % 360f);
            // The whole matrix is rebuilt from scale, centre, offset and angle each frame; the
            // first flag is true only for the ModelOriginalCenter rotation type.
            actor.setXActorTransformMatrix(MatrixUtils.getModelMatrix(data.getModelScale(), data.getRealCenter(),
                    data.getOffset(), data.getChangeX(),
                    data.getModelRotationType() == HotPotData.ModelRotationType.ModelOriginalCenter, false));
        }
    }

    private static HotPotData.ModelHotPot getModel(HotPotData.HotPot hotPot, HotPotData.HotspotInfo hotspotInfo) {
        // The hotspot info's model wins when the info is non-null and has one; otherwise the
        // hotspot's own model is used.
        return hotspotInfo != null && hotspotInfo.hasModelHotPot() ? hotspotInfo.getModelHotPot() : hotPot.getMModelHotPot();
    }

    /**
     * The model actor of a model file: read from its slice of the .npx when the project is packed.
     */
    private XModelActor createModelActor(HotPotDataManager manager, HotPotData.ModelHotPot model) {
        String path = model.getMModelPath();
        // The file position is looked up only when CreatorHelper.isNeedGetFileInfo is set; a null
        // result falls back to a separate file.
        HotPotData.FilePosInfo pos = CreatorHelper.isNeedGetFileInfo ? manager.getFilePosInfo(path) : null;
        // A packed model reads from FileLoader's file name, while any other model uses the scene's
        // path for its own file.
        String fileName = pos != null ? FileLoader.getInstance().getFileName() : mScene.getImagePath(path);
        XModelActor actor;
        if (model.getIsStaticModel()) {
            XStaticModelActor staticModel = new XStaticModelActor(fileName, Constants.TAG_ISLOCAL ? XUI.Location.SDCARD : XUI.Location.Net);
            staticModel.setEnableAlphaTest(true);
            if (pos != null) {
                // Gives the actor the offset and size of its slice within the packed file.
                manager.initModelDataOffsetAndSize(path, staticModel);
            }
            actor = staticModel;
        } else {
            XSkeletonActor skeleton = new XSkeletonActor(fileName);
            skeleton.setEnableLoop(model.getIsLoop());
            skeleton.setPlaySpeed(model.getPlaySpeed());
            skeleton.setReversePlay(model.getIsReverse());
            if (pos != null) {
                manager.initModelDataOffsetAndSize(path, skeleton);
            }
            actor = skeleton;
        }
        actor.setName("model");
        actor.setModelSelectionDetector(XModelActor.MODEL_SELECTION_DETECTOR.MODEL);
        return actor;
    }

    /**
     * Places the model at its group, and puts it in the model list once loaded.
     */
    private void watchLoad(XModelActor modelActor, final HotPotData.ModelHotPot model, XActorGroup group,
                           final LoadingStateTag tag, final XActor loading) {
        // A scale of zero or below falls back to 1; for example, -2 becomes 1.
        final float scale = model.getMScaleSize() > 0 ? model.getMScaleSize() : 1f;
        // The centre is captured now, so later moves of the group are not reflected in this matrix
        // or in the stored real centre.
        final Vec3 center = new Vec3(group.getCenterX(), group.getCenterY(), group.getCenterZ());
        // The same array is set on the actor and later stored as the ModelData's MVP matrix.
        final float[] matrix = MatrixUtils.getModelMatrix(scale, center);
        modelActor.setXActorTransformMatrix(matrix);
        modelActor.setModelLoadListener(new IXModelLoadListener() {
            @Override
            public void onStartLoad(XModelActor actor) {
                setState(LoadingStateTag.LOADING, true);
            }

            @Override
            public void onLoadCompleted(XModelActor actor) {
                setState(LoadingStateTag.LOADED, false);
                // The actor is shown only once loading has completed.
                actor.setEnabled(true);
                HotPotData.FilePosInfo pos = model.getModelFilePos();
                ModelData data = new ModelData(model.getMModelPath(), scale, model.getIsStaticModel(), model.getIsLoop(),
                        model.getPlaySpeed(), model.getIsReverse(), CreatorHelper.isNpx, pos.getPosition(), pos.getSize());
                data.setModelActor(actor);
                data.setMvpMatrix(matrix);
                data.setRealCenter(center);
                data.setModelRotationType(model.getRotationType());
                data.setAutoRotation(model.getIsAutoRotation());
                // Adding to the list only here means rotateModel and dragging never see a model
                // that has not loaded.
                modelList.add(data);
                actor.setEventListener(new SimpleActorEventListener() {
                    @Override
                    public boolean onGazeTrigger(XActor actor) {
                        // The preview receives every parameter needed to rebuild the actor,
                        // including the packed slice's position and size.
                        mScene.goModelPreviewScene(new Intent().putExtra("path", data.getModelPath())
                                .putExtra("modelScale", data.getModelScale()).putExtra("isNpx", data.isNpx())
                                .putExtra("isStaticModel", data.isStaticModel()).putExtra("isLoop", data.isLoop())
                                .putExtra("isReverse", data.isReverse()).putExtra("playSpeed", data.getPlaySpeed())
                                .putExtra("position", data.getPosition()).putExtra("size", data.getSize()), false);
                        // Returning true consumes the trigger.
                        return true;
                    }
                });
            }

            @Override
            public void onLoadFailed(XModelActor actor) {
                // A failed model hides the indicator and gets no list entry and no trigger
                // listener.
                setState(LoadingStateTag.FAILED, false);
            }

            private void setState(int state, boolean showLoading) {
                // The tag is null for component parts; in the shown callers the indicator is
                // non-null whenever the tag is.
                if (tag != null) {
                    tag.loadState = state;
                    loading.setEnabled(showLoading);
                }
            }
        });
    }

    /**
     * Tag of a model hotspot's loading indicator: LOADED and FAILED are end states.
     */
    public static class LoadingStateTag {
        public static final int IDLE = 0;
        public static final int LOADING = 1;
        public static final int LOADED = 2;
        public static final int FAILED = 3;

        /**
         * The state stays IDLE until onStartLoad, then moves to LOADING and ends at LOADED or
         * FAILED.
         */
        public int loadState = IDLE;

        public int getLoadState() {
            return loadState;
        }
    }
}
