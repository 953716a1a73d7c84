/*
 * Captures what is needed to finish loading one image of an image list. Once that image's aspect
 * ratio is known, it hands the remaining work to the scene's render thread. doLoadComplete records
 * the ratio under textureName in the shared imageRatioMap. It then asks the scene to build an
 * actor for position index from textureNameList and registers that actor in the AutoPlayGroup
 * under prefix joined with an MD5 string of path. When the list acts as a selector, the item at
 * index 0 also gets its large image loaded through TextureController. The remaining members are
 * accessors for the captured fields.
 */
package com.brisato.creator.data;

import com.brisato.creator.model.TextureController;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.AutoPlayGroup;

import java.util.List;
import java.util.Map;

import x.core.ui.XActor;

public class ImageListLoader {
    public CreatorAllBaseScene scene;
    public AutoPlayGroup group;
    public Map<String, Float> imageRatioMap;
    public List<String> textureNameList;
    public String textureName;
    public String path;
    public String prefix;
    public int type;
    public int index;
    public boolean hasFilePos;
    public BaseData.FilePositionInfo positionInfo;
    public boolean isSelector;
    /**
     * Starts at 1, but the constructor always overwrites it with its alpha argument.
     */
    public float alpha = 1;

    public ImageListLoader(CreatorAllBaseScene scene, AutoPlayGroup group,
                           Map<String, Float> imageRatioMap,
                           List<String> textureNameList, String textureName, String path,
                           String prefix, int type, int index, boolean hasFilePos, BaseData.FilePositionInfo positionInfo,
                           boolean isSelector, float alpha) {
        super();
        this.scene = scene;
        this.group = group;
        this.imageRatioMap = imageRatioMap;
        this.textureNameList = textureNameList;
        this.textureName = textureName;
        this.path = path;
        this.prefix = prefix;
        this.type = type;
        this.index = index;
        this.hasFilePos = hasFilePos;
        this.positionInfo = positionInfo;
        this.isSelector = isSelector;
        this.alpha = alpha;
    }

    /**
     * Can be called from any thread, because all the work is posted through runOnRenderThread. The
     * map write, actor creation and registration happen later on the render thread, and this call
     * returns before they run. The Runnable captures ratio, which is why the parameter must stay
     * effectively final.
     */
    public void doLoadComplete(float ratio) {
        scene.runOnRenderThread(new Runnable() {

            @Override
            public void run() {
                // Writes the ratio into the shared map before loadImageListActor is called for
                // this index.
                imageRatioMap.put(textureName, ratio);
                XActor actor = scene.loadImageListActor(type, index, textureNameList, group, alpha);//添加actor
                // The key is prefix followed by the string Utils.getStringMD5 returns for path.
                // Two loaders with the same prefix and path therefore produce the same key in the
                // group's actor map.
                group.addToActorMap(prefix + Utils.getStringMD5(path), actor);

                // The large image is loaded only when isSelector is set and this is the first
                // item. positionInfo is passed only if hasFilePos is true and null otherwise, so a
                // leftover positionInfo has no effect when the flag is false.
                if (isSelector && index == 0) {//默认选中第一张图
                    TextureController.getInstance().loadBigImage(actor, textureName,
                            hasFilePos, hasFilePos ? positionInfo : null);
                }
            }
        });
    }

    public AutoPlayGroup getGroup() {
        return group;
    }

    public Map<String, Float> getImageRatioMap() {
        return imageRatioMap;
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public BaseData.FilePositionInfo getPositionInfo() {
        return positionInfo;
    }

    public String getPrefix() {
        return prefix;
    }

    public CreatorAllBaseScene getScene() {
        return scene;
    }

    public String getTextureName() {
        return textureName;
    }

    public List<String> getTextureNameList() {
        return textureNameList;
    }

    public int getType() {
        return type;
    }

    public boolean isHasFilePos() {
        return hasFilePos;
    }

    public void setGroup(AutoPlayGroup group) {
        this.group = group;
    }

    public void setHasFilePos(boolean hasFilePos) {
        this.hasFilePos = hasFilePos;
    }

    public void setImageRatioMap(Map<String, Float> imageRatioMap) {
        this.imageRatioMap = imageRatioMap;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPositionInfo(BaseData.FilePositionInfo positionInfo) {
        this.positionInfo = positionInfo;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Takes a CreatorBaseScene even though the field is typed CreatorAllBaseScene. Since the
     * assignment compiles, CreatorBaseScene must be assignable to CreatorAllBaseScene.
     */
    public void setScene(CreatorBaseScene scene) {
        this.scene = scene;
    }

    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }

    public void setTextureNameList(List<String> textureNameList) {
        this.textureNameList = textureNameList;
    }

    public void setType(int type) {
        this.type = type;
    }
}
