/*
 * Fetches a video cover as a file through Glide, passes it through ImageLoaderUtils, and on
 * completion places it as a thumbnail in the video group. run must be called on the main thread,
 * as Glide's into requires. The created image is written into the caller's one-element thumb
 * array, so whoever holds that array can reach it afterwards. The panel is then set as the scene's
 * overlay.
 */
package com.brisato.creator.scene;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.ImageLoaderUtils;

import java.io.File;

import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XPanel;

class VideoThumbLoadTask implements Runnable {
    private final CreatorAllBaseScene scene;
    private final Activity activity;
    private final String coverPath;
    private final XImage[] thumb;
    private final float finalVideoWidth;
    private final float finalVideoHeight;
    private final float opacity;
    private final XActorGroup videoGroup;
    private final XPanel panel;

    public VideoThumbLoadTask(CreatorAllBaseScene scene,
                              Activity activity,
                              String coverPath,
                              XImage[] thumb,
                              float finalVideoWidth,
                              float finalVideoHeight,
                              float opacity,
                              XActorGroup videoGroup,
                              XPanel panel) {
        this.scene = scene;
        this.activity = activity;
        this.coverPath = coverPath;
        this.thumb = thumb;
        this.finalVideoWidth = finalVideoWidth;
        this.finalVideoHeight = finalVideoHeight;
        this.opacity = opacity;
        this.videoGroup = videoGroup;
        this.panel = panel;
    }

    @Override
    public void run() {
        RequestBuilder<File> requestBuilder = Glide.with(activity).asFile();
        requestBuilder.load(coverPath);
        requestBuilder.into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                // Both the original coverPath and the fetched file's path go to ImageLoaderUtils.
                // The image is built from whatever path its listener returns, not from the Glide
                // file directly.
                ImageLoaderUtils.loadImage(scene, null, coverPath, resource.getAbsolutePath(), new KtxLoadListener() {
                    @Override
                    public void onLoadComplete(String getPath) {
                        thumb[0] = ActorUtils.getImage(getPath, finalVideoWidth, finalVideoHeight);
                        thumb[0].setName("thumb");
                        thumb[0].setAlpha(opacity);
                        // Only slot 0 of thumb is used. The image, named "thumb", is added at 0,0
                        // sized to the video, and the overlay is set only after it is added.
                        videoGroup.addChild(thumb[0], new XActorGroup.LayoutParam(0, 0, 0, 0));
                        scene.setOverLay(panel);
                    }
                });
            }
        });
    }
}
