/*
 * Fetches an image as a local file through Glide, then hands it to the scene's loadImage on the
 * render thread. run must be called on the main thread, as Glide's into requires. The callback
 * queues one render-thread task. That task passes the fetched file's path to loadImage together
 * with the display settings read from the ImageData. The type, target group and size come from the
 * constructor.
 */
package com.brisato.creator.scene;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.brisato.creator.data.ImageData;

import java.io.File;

import x.core.ui.XActorGroup;

/**
 * describe:图片加载线程
 */
public class ImageLoadTask implements Runnable {
    private final CreatorAllBaseScene scene;
    private final Activity activity;
    private final String imageName;
    private final ImageData imageData;
    private final int type;
    private final XActorGroup group;
    private final float imageWidth;
    private final float imageHeight;

    public ImageLoadTask(CreatorAllBaseScene scene,
                         Activity activity,
                         String imageName,
                         ImageData imageData,
                         int type,
                         XActorGroup group,
                         float imageWidth,
                         float imageHeight) {
        this.scene = scene;
        this.activity = activity;
        this.imageName = imageName;
        this.imageData = imageData;
        this.type = type;
        this.group = group;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }


    @Override
    public void run() {
        // The request is tied to the activity rather than the scene. Glide fetches imageName,
        // while loadImage below receives imageData's own name alongside the fetched file's path.
        RequestBuilder<File> requestBuilder = Glide.with(activity).asFile();
        requestBuilder.load(imageName);
        requestBuilder.into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(final File resource, Transition<? super File> transition) {
                scene.runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        // The ImageData getters are read when the render task runs, not at
                        // construction. Any change made to imageData before the file arrives is
                        // what loadImage sees.
                        scene.loadImage(imageData.getImageName(),
                                resource.getAbsolutePath(),
                                imageData.getImageType(),
                                type,
                                imageData.isHasFilePos(),
                                imageData.getPositionInfo(),
                                group,
                                imageWidth,
                                imageHeight,
                                imageData.getLoopMode(),
                                imageData.getLoopNumber(),
                                imageData.getIntervalTime(),
                                imageData.getAlpha());
                    }
                });

            }
        });
    }
}
