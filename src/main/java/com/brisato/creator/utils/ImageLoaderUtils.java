/*
 * Loads images three ways: Universal Image Loader into a view-less target, Glide into a Bitmap
 * handed to an ImageLoadListener, and the x.core PicturesUtil loader into a named texture
 * announced to KtxLoadListeners. Image bytes come either from a path or from a slice of the shared
 * file read through FileLoader at a FilePositionInfo offset and length. The Glide paths first hop
 * to the main thread, through the scene's UI thread or the app's main executor, because Glide
 * requires into() to be called there. The texture paths run on the scene's render thread and share
 * sListenerMap and sCreatingList, so that overlapping requests for one name start a single load
 * and every waiting listener hears the result.
 */
package com.brisato.creator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import com.brisato.creator.App;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.listener.KtxLoadListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import x.core.manager.ResourceAsyncLoader;
import x.core.ui.XBaseScene;
import x.core.ui.XUI;
import x.core.util.PicturesUtil;

public class ImageLoaderUtils {

    public static final String TAG = "ImageLoaderUtils";

    /**
     * Waiting texture listeners keyed by texture name. An entry is removed only after a successful
     * load whose texture exists, so listeners queued before a failure stay here and are also
     * called by the next successful load of that name.
     */
    public static Map<String, ArrayList<KtxLoadListener>> sListenerMap = new HashMap<>();

    /**
     * Names whose texture load is in progress; while a name is listed, later requests for it only
     * queue their listener instead of starting a second load. A name leaves the list on either
     * loader callback.
     */
    public static List<String> sCreatingList = new LinkedList<>();


    /**
     * Drops all queued listeners and in-progress marks. A load still running then finds no
     * listeners when it completes, and a new request for the same name starts another load.
     */
    public static void clear() {
        sListenerMap.clear();
        sCreatingList.clear();
    }

    /**
     * Hands the path to Universal Image Loader with a NonViewAware, so the decoded image reaches
     * only the listener. isPicture selects a 300x300 FIT_INSIDE target size; otherwise the size is
     * 0x0.
     */
    public static void loadImage(boolean isPicture,String path, ImageLoadingListener listener){
        ImageSize imageSize;
        if(isPicture){
            imageSize = new ImageSize(300,300);
        }else{
            imageSize = new ImageSize(0,0);

        }
        NonViewAware viewAware = new NonViewAware(imageSize, ViewScaleType.FIT_INSIDE);
        if(!path.startsWith("http") && !path.startsWith("https")){
            path = "file://" + path;
        }
        ImageLoader.getInstance().displayImage(path, viewAware, listener);

    }

    /**
     * Decodes one Bitmap with Glide, from bytes of the shared file when hasFile is set or from
     * imagePath otherwise, and passes it to imageLoadListener. It must run on the main thread,
     * which the loadImage overloads arrange. On failure only a log line is written and the
     * listener is never called; needSize caps decoding at 500x500.
     */
    public static void loadImageDetail(Context context, boolean hasFile, BaseData.FilePositionInfo posInfo, String imagePath,
                                       final ImageLoadListener imageLoadListener, boolean needSize){
        // Both the memory and the disk cache are off, so every call decodes from the source again.
        RequestOptions requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
        ;

        if(needSize) {
            requestOptions = requestOptions.override(500,500);
        }

        // unique key for every request
        requestOptions.signature(new ObjectKey(UUID.randomUUID().toString()));

        RequestBuilder<Bitmap> build = Glide.with(context).asBitmap();
        if(hasFile){
            // Reads posInfo.getLength() bytes starting at posInfo.getOffset() from the file
            // FileLoader has open; posInfo must be non-null here, which the callers check.
            byte[] imageData = FileLoader.getInstance().read(posInfo.getOffset(), posInfo.getLength());
            // The Object cast routes the byte array through the generic load(Object) overload.
            build.load((Object) imageData);
        }else{
            build.load((Object) imagePath);
        }
        build.apply(requestOptions);
        build.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                LogUtil.d(TAG, "loadImage onLoadFailed ");
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                LogUtil.d(TAG, "loadImage onResourceReady");
                if (imageLoadListener != null) {
                    imageLoadListener.onLoadComplete(resource);
                }
            }
        });
    }

    /**
     * Lowercases an all-uppercase image extension: "IMG_01.JPG" becomes "IMG_01.jpg" and
     * "a.tar.PNG" becomes "a.tar.png", since only the text after the last dot is tested. Mixed
     * case such as "Jpg", other extensions, and names without a dot come back unchanged.
     */
    public static String replaceSuffix(String name) {
        int pos = name.lastIndexOf(".");
        if (pos != -1) {
            String suffix = name.substring(pos + 1);
            Logger.d(TAG, "imageName = " + name + ", suffix = " + suffix);
            if ("JPG".equals(suffix) || "JPEG".equals(suffix) || "PNG".equals(suffix) || "WEBP".equals(suffix)) {
                String newSuffix = suffix.toLowerCase();
                name = name.substring(0, pos + 1) + newSuffix;
                LogUtil.d(TAG, "name = " + name);
            }
        }
        return name;
    }

    /**
     * Posts loadImageDetail to the scene's UI thread with the application context and no size cap.
     * When hasFile is set but posInfo is null it returns at once and the listener is never called.
     */
    public static void loadImage(XBaseScene scene, boolean hasFile, BaseData.FilePositionInfo posInfo, String imagePath,
                                 final ImageLoadListener imageLoadListener){
        if(hasFile && posInfo == null){
            return;
        }

        scene.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                loadImageDetail(scene.getApplicationContext(), hasFile, posInfo, imagePath,imageLoadListener, false);
            }
        });
    }

    /**
     * Same as the overload above but forwards needSize, so true caps decoding at 500x500.
     */
    public static void loadImage(XBaseScene scene, boolean hasFile, BaseData.FilePositionInfo posInfo, String imagePath,
                                 final ImageLoadListener imageLoadListener, final boolean needSize){
        if(hasFile && posInfo == null){
            return;
        }

        scene.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                loadImageDetail(scene.getApplicationContext(), hasFile, posInfo, imagePath, imageLoadListener, needSize);
            }
        });
    }

    /**
     * For callers without a scene: posts to the app executor's main thread and uses the App
     * instance as the Glide context, with the same early return when file data lacks a position.
     */
    public static void loadImage(boolean hasFile, BaseData.FilePositionInfo posInfo, String imagePath, final ImageLoadListener imageLoadListener){
        if(hasFile && posInfo == null){
            return;
        }

        App.getApp().getAppExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                loadImageDetail(App.getApp(), hasFile, posInfo, imagePath,imageLoadListener, false);
            }
        });
    }

    /**
     * Creates a texture named imageName through PicturesUtil and notifies ktxLoadListener on the
     * render thread once it exists. With posInfo the bytes come from the FileLoader file at its
     * offset and size; without it imageName itself is the file path. Both texture loaders touch
     * sListenerMap and sCreatingList only inside render-thread runnables.
     */
    public static void loadImage(XBaseScene scene, BaseData.FilePositionInfo posInfo, final String imageName, final KtxLoadListener ktxLoadListener) {
        scene.runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty name returns before registering, so that listener is never
                // called.
                if (TextUtils.isEmpty(imageName)) {
                    return;
                }

                // The listener is queued before the in-progress check. Two calls for "sky" before
                // the first finishes put both listeners in the list, only the first starts
                // PicturesUtil, and both are called once the texture exists.
                ArrayList<KtxLoadListener> listeners = sListenerMap.get(imageName);
                if (listeners == null) {
                    listeners = new ArrayList<>();
                    sListenerMap.put(imageName, listeners);
                }
                listeners.add(ktxLoadListener);

                if (sCreatingList.contains(imageName)) {
                    Logger.d(TAG, "creating texture " + imageName);
                    return;
                }
                Logger.d(TAG, "start create texture " + imageName);
                sCreatingList.add(imageName);

                PicturesUtil.PictureInfo pictureInfo = new PicturesUtil.PictureInfo();
                pictureInfo.pictureName = imageName;

                if(posInfo != null){
                    pictureInfo.path = FileLoader.getInstance().getFileName();
                    pictureInfo.offset = posInfo.getOffset();
                    pictureInfo.size = posInfo.getLength();
                }else {
                    pictureInfo.path = imageName;
                }
                // Both callbacks re-post their work to the render thread before touching the
                // shared map and list.
                PicturesUtil.createTextureFromFile(pictureInfo, new ResourceAsyncLoader.IResourceAsyncListener() {
                    @Override
                    public void onResourceLoadComplete(final String textureName) {
                        scene.runOnRenderThread(new Runnable() {
                            @Override
                            public void run() {
                                sCreatingList.remove(textureName);
                                // Listeners are looked up by the name the loader reports and
                                // called only when XUI reports the texture; any nonzero hasTexture
                                // result counts as present.
                                boolean hasTexture = XUI.getInstance().hasTexture(textureName) != 0;
                                if (hasTexture) {
                                    ArrayList<KtxLoadListener> listeners = sListenerMap.get(textureName);
                                    if (listeners != null && !listeners.isEmpty()) {
                                        for (KtxLoadListener listener : listeners) {
                                            listener.onLoadComplete(textureName);
                                        }
                                    }
                                    // The entry is dropped after notifying, so each listener is
                                    // called at most once per successful load. When the texture is
                                    // missing, the listeners stay queued.
                                    sListenerMap.remove(textureName);
                                } else {
                                    Logger.w(TAG, "no texture " + textureName);
                                }
                            }
                        });
                    }

                    @Override
                    public void onResourceLoadFailed(final String textureName) {
                        scene.runOnRenderThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure only the in-progress mark is cleared; queued
                                // listeners are not called and remain in sListenerMap.
                                sCreatingList.remove(textureName);
                            }
                        });
                        Logger.w(TAG, "onResourceLoadFailed " + textureName);
                    }
                });
            }
        });
    }

    /**
     * Same flow as the overload above with two differences: the name first goes through
     * replaceSuffix, and without posInfo the file comes from path rather than from the name.
     * Queueing, de-duplication and notification all use the normalized name, so overlapping
     * requests for "a.PNG" and "a.png" share one load.
     */
    public static void loadImage(XBaseScene scene, BaseData.FilePositionInfo posInfo, String imageName, String path,  final KtxLoadListener ktxLoadListener) {
        scene.runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(imageName)) {
                    return;
                }
                String name = replaceSuffix(imageName);

                ArrayList<KtxLoadListener> listeners = sListenerMap.get(name);
                if (listeners == null) {
                    listeners = new ArrayList<>();
                    sListenerMap.put(name, listeners);
                }
                listeners.add(ktxLoadListener);

                if (sCreatingList.contains(name)) {
                    Logger.d(TAG, "creating texture " + name);
                    return;
                }
                Logger.d(TAG, "start create texture " + name);
                sCreatingList.add(name);

                PicturesUtil.PictureInfo pictureInfo = new PicturesUtil.PictureInfo();
                pictureInfo.pictureName = name;

                if(posInfo != null){
                    pictureInfo.path = FileLoader.getInstance().getFileName();
                    pictureInfo.offset = posInfo.getOffset();
                    pictureInfo.size = posInfo.getLength();
                }else {
                    pictureInfo.path = path;
                }
                PicturesUtil.createTextureFromFile(pictureInfo, new ResourceAsyncLoader.IResourceAsyncListener() {
                    @Override
                    public void onResourceLoadComplete(final String textureName) {
                        scene.runOnRenderThread(new Runnable() {
                            @Override
                            public void run() {
                                sCreatingList.remove(textureName);
                                boolean hasTexture = XUI.getInstance().hasTexture(textureName) != 0;
                                if (hasTexture) {
                                    ArrayList<KtxLoadListener> listeners = sListenerMap.get(textureName);
                                    if (listeners != null && !listeners.isEmpty()) {
                                        for (KtxLoadListener listener : listeners) {
                                            listener.onLoadComplete(textureName);
                                        }
                                    }
                                    sListenerMap.remove(textureName);
                                } else {
                                    Logger.w(TAG, "no texture " + textureName);
                                }
                            }
                        });
                    }

                    @Override
                    public void onResourceLoadFailed(final String textureName) {
                        scene.runOnRenderThread(new Runnable() {
                            @Override
                            public void run() {
                                sCreatingList.remove(textureName);
                            }
                        });
                        Logger.w(TAG, "onResourceLoadFailed " + textureName);
                    }
                });
            }
        });
    }

    /**
     * Decodes a slice of imagePath itself, not the FileLoader file, into a Bitmap scaled to width
     * x height. It returns without effect when posInfo is null or imagePath is empty, and the file
     * read runs on the main thread.
     */
    public static void loadImage(BaseData.FilePositionInfo posInfo, final String imagePath, final int width, final int height,
                                 final ImageLoadListener imageLoadListener) {
        if (posInfo == null || TextUtils.isEmpty(imagePath)) {
            return;
        }

        App.getApp().getAppExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // read the image bytes at the given offset of the file
                RandomAccessFile randomAccessFile = null;
                try {
                    randomAccessFile = new RandomAccessFile(imagePath, "r");
                    randomAccessFile.seek(posInfo.getOffset());
                    // One byte array holds the whole slice, so posInfo.getLength() is taken as an
                    // int.
                    byte[] imageData = new byte[(int) posInfo.getLength()];

                    randomAccessFile.read(imageData);
                    // Caches are off and the decode is sized to the caller's width and height.
                    RequestOptions requestOptions = new RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(width, height)//大小
                            ;

                    RequestBuilder<Bitmap> build = Glide.with(App.getApp()).asBitmap();
                    build.load(imageData);
                    build.apply(requestOptions);
                    // Only success is handled here; a Glide decode failure calls nothing.
                    build.into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (imageLoadListener != null) {
                                imageLoadListener.onLoadComplete(resource);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception, for example a missing file or a failed seek, is printed and
                    // the listener is never called; the finally block closes the file in every
                    // case.
                    e.printStackTrace();
                } finally {
                    if (randomAccessFile != null) {
                        try {
                            randomAccessFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
    }
}
