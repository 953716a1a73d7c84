/*
 * Keeps one shared registry of image-list loaders keyed by texture name. addLoader puts a loader
 * in the map and in ImageListController, then loads its image and builds a texture under the
 * loader's texture name. When the texture call reports back, it hands the image's width/height
 * ratio to ImageListController. loadBigImage later looks the same loader up by texture name and
 * reloads its file into that texture name. clear empties both the map and the list controller.
 */
package com.brisato.creator.model;

import android.graphics.Bitmap;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.ImageListLoader;
import com.brisato.creator.data.TextureRatio;
import com.brisato.creator.utils.ImageLoaderUtils;

import java.util.HashMap;
import java.util.Map;

import x.core.ui.XActor;
import x.core.util.PicturesUtil;

/**
 * Loads the images of image lists off the phone: each list image first as a small texture (its
 * ratio completes the loader through ImageListController), then the shown one at full size.
 */
public class TextureController {
    /**
     * Eagerly built single instance, so the map and the list controller are shared by every
     * caller.
     */
    private static final TextureController INSTANCE = new TextureController();

    private final ImageListController imageListController = new ImageListController();
    /**
     * Texture name to the image file it is made from, and the scene that loads it.
     */
    private final Map<String, ImageListLoader> loaderMap = new HashMap<>();

    private TextureController() {
    }

    public static TextureController getInstance() {
        return INSTANCE;
    }

    public void addLoader(final ImageListLoader loader) {
        synchronized (loaderMap) {
            // A second loader with the same texture name replaces the first in the map, so
            // loadBigImage then reads the newer loader's scene and path.
            loaderMap.put(loader.getTextureName(), loader);
        }
        imageListController.addImageLoader(loader);
        ImageLoaderUtils.loadImage(loader.getScene(), loader.isHasFilePos(), loader.getPositionInfo(), loader.getPath(), bitmap -> {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            final TextureRatio ratio = new TextureRatio();
            ratio.setTextureName(loader.getTextureName());
            // Multiplying by 1.0f makes the division a float one: an 800x600 bitmap gives 1.333,
            // where int division would give 1.
            ratio.setRatio(bitmap.getWidth() * 1.0f / bitmap.getHeight());
            // The completion callback ignores success, so ImageListController receives the ratio
            // even when texture creation fails.
            PicturesUtil.createBitmapTexture(bitmap, loader.getTextureName(), (texName, success) ->
                    imageListController.doLoadComplete(loader.getPath(), ratio));
        }, true);
    }

    /**
     * Replaces the small texture of the image an actor shows by the full-size image.
     */
    public void loadBigImage(XActor actor, final String textureName, boolean hasFilePos, BaseData.FilePositionInfo positionInfo) {
        final ImageListLoader loader;
        synchronized (loaderMap) {
            loader = loaderMap.get(textureName);
        }
        // A texture name never added, or added before clear(), ends here with nothing loaded.
        if (actor == null || loader == null) {
            return;
        }
        // The caller's hasFilePos and positionInfo are used, not the ones stored on the loader.
        ImageLoaderUtils.loadImage(loader.getScene(), hasFilePos, positionInfo, loader.getPath(), (Bitmap bitmap) -> {
            if (bitmap != null && !bitmap.isRecycled()) {
                PicturesUtil.createBitmapTexture(bitmap, textureName, true);
            }
        });
    }

    public void clear() {
        synchronized (loaderMap) {
            loaderMap.clear();
        }
        imageListController.clear();
    }
}
