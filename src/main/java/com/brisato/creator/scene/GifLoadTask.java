/*
 * Loads a GIF or WebP as a file through Glide and places it as an animated image in a panel of the
 * scene. run starts the Glide request, which must happen on the main thread because Glide's into
 * requires it. When the file is ready, the build work moves to the scene's render thread. There
 * the image is sized, timed, faded, offset by mode and added to the group, and the group becomes
 * the scene's overlay. All inputs are fixed at construction.
 */
package com.brisato.creator.scene;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.brisato.creator.data.ImageTextData;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.ProductType;

import java.io.File;

import x.core.ui.XActorGroup;
import x.core.ui.XPanel;
import x.core.ui.animation.XAnimGIFImage;

/**
 * describe: gif 加载的线程
 */

class GifLoadTask implements Runnable {
    private final CreatorAllBaseScene scene;
    private final String finalImagePath;
    private final boolean isWebp;
    private final float finalWidth;
    private final float finalHeight;
    private final ImageTextData imageTextData;
    private final int mode;
    private final float width;
    private final XPanel group;
    private final float height;
    private final float alpha;

    public GifLoadTask(CreatorAllBaseScene scene,
                       String finalImagePath,
                       boolean isWebp,
                       float finalWidth,
                       float finalHeight,
                       ImageTextData imageTextData,
                       int mode,
                       float width,
                       XPanel group,
                       float height,
                       float alpha) {
        this.scene = scene;
        this.finalImagePath = finalImagePath;
        this.isWebp = isWebp;
        this.finalWidth = finalWidth;
        this.finalHeight = finalHeight;
        this.imageTextData = imageTextData;
        this.mode = mode;
        this.width = width;
        this.group = group;
        this.height = height;
        this.alpha = alpha;
    }


    @Override
    public void run() {
        RequestBuilder<File> requestBuilder = Glide.with(scene).asFile();
        requestBuilder.load(finalImagePath);
        requestBuilder.into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(final File resource, Transition<? super File> transition) {
                scene.runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean animatedWebp = false;
                        // Only a file flagged as WebP is probed for animation. For any other file
                        // animatedWebp stays false and setAnimatedWebp is never called.
                        if (isWebp) {
                            animatedWebp = scene.isAnimatedWebp(resource.getAbsolutePath(), null);
                        }
                        String absolutePath = resource.getAbsolutePath();
                        XAnimGIFImage gifimage = ActorUtils.getGIFImage(absolutePath, finalWidth, finalHeight);
                        gifimage.setIntervalTime(imageTextData.getIntervalTime());
                        if (animatedWebp) {
                            gifimage.setAnimatedWebp(true);
                        }
                        // Mode 1 shifts the image left by half of width with no vertical offset.
                        // Any other mode centres it vertically with no horizontal shift. For
                        // example, a group height of 300 and height 100 give offsetY = (300 - 100)
                        // / 2 = 100.
                        float offsetX, offsetY;
                        if (mode == 1) {
                            offsetX = -width / 2;
                            offsetY = 0;
                        } else {
                            offsetX = 0;
                            offsetY = (group.getHeight() - height) / 2;
                        }
                        gifimage.setAlpha(alpha);
                        if (ProductType.isPhone()) {
                            group.addChild(gifimage, new XActorGroup.LayoutParam(offsetX, offsetY, 0));
                        } else {
                            group.addChild(gifimage, new XActorGroup.LayoutParam(offsetX, offsetY, 0));
                        }
                        // The overlay is set after the child is added, so the group handed to the
                        // scene already holds the image.
                        scene.setOverLay(group);
                    }
                });
            }
        });
    }
}
