/*
 * Forwards the preview scene's loading callbacks to the CreatorNpuPreviewScene held by the base
 * class. The render mode goes to the scene's base model, and a sky box attribute starts the scene
 * effect controller. An event hotspot has its position recorded and is then loaded as a component.
 */
package com.brisato.creator.model;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.scene.CreatorNpuPreviewScene;

import x.core.ui.XActorGroup;

public class VideoSceneModel extends BaseVideoSceneModel {
    public VideoSceneModel(CreatorNpuPreviewScene scene) {
        super(scene);
    }

    @Override
    public void loadNptDataOne(int renderMode) {
        mScene.getBaseSceneModel().setRenderMode(renderMode);
    }

    @Override
    public void loadNptDataTwo(HotPotData.SkyBoxSceneAttribute skyBoxSceneAttribute, boolean isNpu) {
        // isNpu is ignored, and only the attribute reaches the scene.
        mScene.initSceneEffectController(skyBoxSceneAttribute);
    }

    public void refreshHotspotPosition() {

    }

    /**
     * 注册属性管理某个节点的回调
     *
     * @param nodeId            事件热点的NodeId
     * @param controllerActor   属性管理的对象，假如是表情，则是表情的组件，音频是音频，文字是文字的二级包
     */
    @Override
    public void onLoadEventHotspot(int nodeId, final XActorGroup controllerActor, final int position, NpvHotPotData data) {
        // The position is stored under nodeId before loadComponent runs, and the attribute is then
        // looked up by that same nodeId.
        mScene.displayAlignArray.put(nodeId, position);
        HotPotData.SkyBoxSceneAttribute hotSpotInfo = mScene.getHotPotDataManager().getSkyBoxSceneAttribute(nodeId);
        mScene.loadComponent(hotSpotInfo, controllerActor, position, true, -1, data, -1);
    }




}
