/*
 * Preview-scene image model whose loadSkyBox ignores the plugin id and loads the scene's own
 * sceneId.
 */
package com.brisato.creator.model;

import com.brisato.creator.scene.CreatorNptPreviewScene;

public class ImageSceneModel extends BaseImageSceneModel {
    public ImageSceneModel(CreatorNptPreviewScene scene) {
        super(scene);
    }

    @Override
    public void loadSkyBox(int imagePluginId) {
        mScene.loadSkyBox(mScene.sceneId);
    }
}
