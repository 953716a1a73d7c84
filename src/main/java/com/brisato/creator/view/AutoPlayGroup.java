/*
 * Cycles through a set of image actors, keeping one enabled at a time, and can advance them on a
 * timer. Actors are registered per texture name with addToActorMap, and resetIndex shows the first
 * one. startAutoPlay loads the current big image on non-phone devices and, when autoPlay is 0,
 * posts the runnable. The runnable steps the index with wrap-around, swaps the enabled actor and
 * reposts itself every timeInterval milliseconds. stopAutoPlay, which also runs when the group is
 * destroyed, removes the pending runnable from the handler.
 */
package com.brisato.creator.view;

import android.os.Handler;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.model.TextureController;
import com.brisato.creator.utils.ProductType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import x.core.listener.IXActorStateListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;

public class AutoPlayGroup extends XActorGroup {
    /**
     * The runnable is posted and reposted on this handler, so stopAutoPlay must cancel it through
     * the same one.
     */
    public Handler handler;
    //  0:自动播放
    public int autoPlay;
    // 播放图片类型
    public int imageType;
    // 播放间隔时间
    public int timeInterval;
    // 当前展示图片下标
    public int currentIndex;
    // 图片总数
    public int imageNum;
    // 存放所有图片纹理名称
    public List<String> textureNameList;
    // actor 和texture映射
    public Map<String, XActor> imageActorMap;

    // 存放所有图片宽高比
    public Map<String, Float> imageRatioMap;

    // true 有定点图片 false 无定点图片
    public boolean hasFilePos;
    // 所有图片位置信息
    public List<BaseData.FilePositionInfo> positionInfoList;

    public AutoPlayGroup(Handler handler, int autoPlay, int timeInterval, int imageType, List<String> textureNameList,
                         Map<String, Float> imageRatioMap, boolean hasFilePos, List<BaseData.FilePositionInfo> positionInfoList) {
        this.handler = handler;
        this.autoPlay = autoPlay;
        this.timeInterval = timeInterval;
        this.imageType = imageType;
        this.textureNameList = textureNameList;
        // Cached count that the runnable uses for wrap-around; updateTextureNameList keeps it in
        // step with the list.
        this.imageNum = textureNameList == null ? 0 : textureNameList.size();
        this.imageRatioMap = imageRatioMap;
        this.hasFilePos = hasFilePos;
        this.positionInfoList = positionInfoList;

        setStateListener(new IXActorStateListener() {
            @Override
            public void onActorCreate(XActor xActor) {

            }

            @Override
            public void onActorDestroy(XActor xActor) {
                // Stops the timer on destroy, so the self-reposting runnable doesn't keep running
                // after the group is gone.
                stopAutoPlay();
            }

            @Override
            public void onActorDismiss(XActor xActor) {

            }

            @Override
            public void onActorShow(XActor xActor) {

            }
        });
    }

    public void addToActorMap(String textureName, XActor actor) {
        // Created lazily as a concurrent map; a texture name registered twice keeps only the later
        // actor.
        if (imageActorMap == null) {
            imageActorMap = new ConcurrentHashMap<>();
        }

        imageActorMap.put(textureName, actor);
    }

    public Map<String, XActor> getImageActorMap() {
        return imageActorMap;
    }

    public void resetIndex() {
        currentIndex = 0;
        // Disables every registered actor, then enables the one for index 0, so afterwards only
        // the first image shows, provided its actor was registered.
        if (imageActorMap != null) {
            for (Map.Entry<String, XActor> entry : imageActorMap.entrySet()) {
                XActor actor = entry.getValue();
                if (actor.isEnabled()) {
                    actor.setEnabled(false);
                }
            }
        }

        if (textureNameList != null && textureNameList.size() > 0) {
            String textureName = textureNameList.get(currentIndex);
            XActor actor = imageActorMap == null ? null : imageActorMap.get(textureName);
            if (actor != null) {
                actor.setEnabled(true);
            }
        }
    }

    public void startAutoPlay() {
        if (textureNameList != null && textureNameList.size() > 0) {
            XActor actor = null;
            // On phones no big image is loaded here. Elsewhere the current texture is loaded into
            // its actor, with its position entry when hasFilePos is set, so positionInfoList must
            // line up index by index with textureNameList.
            if (!ProductType.isPhone()) {
                String textureName = textureNameList.get(currentIndex);
                actor = imageActorMap == null ? null : imageActorMap.get(textureName);
                TextureController.getInstance().loadBigImage(actor, textureName, hasFilePos,
                        hasFilePos ? positionInfoList.get(currentIndex) : null);
            }

            // Only autoPlay 0 starts the timer; with other values this just loads the current
            // image.
            if (autoPlay == 0) {
                handler.postDelayed(runnable, timeInterval);
            }
        }
    }

    public void stopAutoPlay() {
        if (textureNameList != null && textureNameList.size() > 0) {
            // Mirrors the start condition, so the removal matches what startAutoPlay may have
            // posted.
            if (autoPlay == 0) {
                handler.removeCallbacks(runnable);
            }
        }
    }

    public void updateTextureNameList(List<String> newTextureNameList) {
        // currentIndex is left as it is; on the next tick the runnable's wrap check against the
        // new imageNum brings it back into range. For example, index 5 with a new size of 3
        // becomes 6 and resets to 0.
        this.textureNameList = newTextureNameList;
        this.imageNum = newTextureNameList == null ? 0 : newTextureNameList.size();
    }

    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Advances with wrap-around: with 3 images, index 2 becomes 3 and resets to 0.
            currentIndex++;
            if (currentIndex >= imageNum) {
                currentIndex = 0;
            }

            if (imageActorMap != null) {
                for (Map.Entry<String, XActor> entry : imageActorMap.entrySet()) {
                    XActor actor = entry.getValue();
                    if (actor.isEnabled()) {
                        actor.setEnabled(false);
                    }
                }
            }

            String textureName = textureNameList.get(currentIndex);
            XActor actor = imageActorMap == null ? null : imageActorMap.get(textureName);

            // Unlike startAutoPlay, the big image is loaded only when an actor is registered for
            // the texture.
            if (actor != null) {
                actor.setEnabled(true);
                if (!ProductType.isPhone()) {
                    TextureController.getInstance().loadBigImage(actor, textureName, hasFilePos,
                            hasFilePos ? positionInfoList.get(currentIndex) : null);
                }
            }

            // Reposts itself unconditionally, so the cycle runs until stopAutoPlay removes it.
            handler.postDelayed(this, timeInterval);
        }
    };


}
