/*
 * Holds image loaders that are waiting for a texture to finish preloading and notifies them when
 * it does. Adding, clearing and completing are each posted as a task to the main-thread executor.
 * They therefore take effect in posting order on that thread, not at the moment they are called.
 */
package com.brisato.creator.model;

import android.text.TextUtils;

import com.brisato.creator.App;
import com.brisato.creator.data.ImageListLoader;
import com.brisato.creator.data.TextureRatio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 预加载 结束 的一个管理器
 */
public class ImageListController {
    public List<ImageListLoader> mImageListLoaderList = new ArrayList<>();

    // 添加一个预加载
    public void addImageLoader(ImageListLoader loader) {
        // The loader joins the list only when this task runs, so a completion posted before it
        // will not see it.
        App.getApp().getAppExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                mImageListLoaderList.add(loader);
            }
        });
    }

    // 清空所有的预加载
    public void clear() {
        App.getApp().getAppExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                mImageListLoaderList.clear();
            }
        });
    }

    // 预加载结束
    public void doLoadComplete(String path,TextureRatio ratio) {
        App.getApp().getAppExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // Every loader whose path and texture name both match is told the ratio and
                // removed, so one completion can serve several loaders, and each loader is
                // notified at most once.
                Iterator<ImageListLoader> iterator = mImageListLoaderList.iterator();
                while (iterator.hasNext()) {
                    ImageListLoader imageListLoader = iterator.next();
                    if (TextUtils.equals(path, imageListLoader.getPath())
                            && TextUtils.equals(ratio.getTextureName(), imageListLoader.getTextureName())) {
                        imageListLoader.doLoadComplete(ratio.getRatio());
                        iterator.remove();
                    } 
                }
            }
        });
    }
}
