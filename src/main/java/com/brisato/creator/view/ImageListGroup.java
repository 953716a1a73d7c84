/*
 * Shows one image at a time from a list of file paths, paging through them on a timer or with left
 * and right arrow buttons. Each page becomes a child actor that is built once, cached by its
 * texture name, and then only enabled or disabled as the index moves. loadImageNew is the single
 * entry for a page change: it hides the current actor, reuses a cached one or starts a load for
 * the current index. The loaders finish in callbacks, so creatingList guards against duplicate
 * loads while they run. Showing the group resets to page 0 and starts the timer or arrows;
 * dismissing it stops the timer.
 */
package com.brisato.creator.view;

import android.graphics.Bitmap;
import android.util.ArrayMap;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ralvaren.udp.core.utils.MessageHelper;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorStateListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.ui.XPanel;
import x.core.ui.animation.XAnimGIFImage;
import x.core.util.PicturesUtil;

public class ImageListGroup extends XActorGroup implements IXActorStateListener {
    public static final String TAG = "ImageListGroup";
    public int id;
    public List<String> pathList;
    public boolean isAutoPlay;
    /**
     * Seconds between automatic page changes, passed to Observable.interval.
     */
    public int autoInterval;
    public boolean hasFilePos;
    /**
     * Parallel to pathList by index; read only when hasFilePos is true.
     */
    public List<BaseData.FilePositionInfo> positionInfoList = new ArrayList<>();
    /**
     * Must hold one entry per path, because loadImageNew reads it at the current index for every
     * uncached page.
     */
    public List<Boolean> animatedWebpList;
    /**
     * Current page, kept in the range 0 to count - 1 by next, change and the arrow listener.
     */
    public int index;
    public int count;
    /**
     * Filled as a copy of pathList, so a page's texture name equals its path; createGifImage
     * relies on this when it caches by imagePath.
     */
    public List<String> textureNameList;
    public ArrayMap<String, Boolean> textureStateMap = new ArrayMap<>();
    /**
     * Texture names whose load has started but whose actor is not built yet; a second request for
     * the same page while it is here is skipped.
     */
    public List<String> creatingList = new ArrayList<>();
    /**
     * Built page actors keyed by texture name, reused on later visits instead of loading again.
     */
    public ArrayMap<String, XActor> actorArrayMap = new ArrayMap<>();
    public XImage image;
    /**
     * Actor of the page now visible; loadImageNew disables it before switching.
     */
    public XActor actor;
    public XImage left;
    public XImage right;
    public XBaseScene scene;
    public Subscription subscription;
    /**
     * When false, the arrows are still added but get no event listener, so they only show the
     * position.
     */
    public boolean needPageUp;
    public float alpha = 1;
    public XActor group;

    public ImageListGroup(int id, List<String> pathList, boolean isAutoPlay, int autoInterval, boolean hasFilePos, List<BaseData.FilePositionInfo> positionInfoList,
                          float alpha, List<Boolean> animatedWebpList, XPanel group) {
        this.id = id;
        this.pathList = pathList;
        this.isAutoPlay = isAutoPlay;
        this.autoInterval = autoInterval;
        this.hasFilePos = hasFilePos;
        this.positionInfoList = positionInfoList;
        this.alpha = alpha;
        this.animatedWebpList = animatedWebpList;
        this.group = group;
        init();
    }

    private void init() {
        // With a null or empty list, count stays 0 and the state listener is never registered, so
        // onActorShow never loads anything.
        if (pathList != null && pathList.size() > 0) {
            count = pathList.size();
            initTextureNameList();
            setStateListener(this);
        }
    }

    private void initTextureNameList() {
        if (textureNameList == null)
            textureNameList = new ArrayList<>();
        textureNameList.addAll(pathList);
    }

    private void initArrowImage() {
        // Arrows are square, a fifth of the group height; the offset mirrors them to opposite
        // sides, for example height 500 and width 800 give imageLen 100 and offset -350 for the
        // left and 350 for the right.
        float imageLen = getHeight() / 5;
        float offset = (imageLen - getWidth()) / 2;

        left = new XImage("list_page_left_select.png", "list_page_left_common.png");
        left.setName("left");
        left.setSize(imageLen, imageLen);
        if (needPageUp)
            left.setEventListener(arrowActorEventListener);
        XActorGroup.LayoutParam param = new XActorGroup.LayoutParam(offset, 0, 0, 6);
        addChild(left, param);

        right = new XImage("list_page_right_select.png", "list_page_right_common.png");
        right.setName("right");
        right.setSize(imageLen, imageLen);
        if (needPageUp)
            right.setEventListener(arrowActorEventListener);
        param = new XActorGroup.LayoutParam(-offset, 0, 0, 6);
        addChild(right, param);
    }

    private void startTimer() {
        // Emits on the main thread every autoInterval seconds and advances one page per tick until
        // clearTimer unsubscribes.
        subscription = Observable.interval(autoInterval, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, e.toString());
            }

            @Override
            public void onNext(Long aLong) {
                LogUtil.d(TAG, "onNext");
                next();
            }
        });
    }

    private void clearTimer() {
        if (subscription != null) {
            if (!subscription.isUnsubscribed())
                subscription.unsubscribe();
        }
    }

    /**
     * Wraps to the first page: with count 3, index 2 becomes 3 and is reset to 0.
     */
    public void next() {
        index++;
        if (index == count)
            index = 0;
        loadImageNew();
    }

    private void updateArrowImage() {
        // Arrows exist only for manual paging with more than one page, so there is nothing to
        // update otherwise.
        if (isAutoPlay || count <= 1) return;
        // Disables left on the first page and right on the last, re-enabling each only when its
        // state must change.
        if (index == 0) {
            if (left != null && left.isEnabled())
                left.setEnabled(false);
        } else {
            if (left != null && !left.isEnabled())
                left.setEnabled(true);
        }

        if (index == count - 1) {
            if (right != null && right.isEnabled())
                right.setEnabled(false);
        } else {
            if (right != null && !right.isEnabled())
                right.setEnabled(true);
        }
    }

    private void loadImage() {
        String textureName = textureNameList.get(index);
        String imagePath = pathList.get(index);
        boolean isTextureCreated = textureStateMap.containsKey(textureName);
        if (isTextureCreated) {
            image.setImageName(textureName);
        } else {
            if (creatingList.contains(textureName)) {
                LogUtil.d(TAG, "creating texture " + textureName);
            } else {
                creatingList.add(textureName);
                BaseData.FilePositionInfo file = null;
                if (hasFilePos)
                    file = positionInfoList.get(index);
                final BaseData.FilePositionInfo finalFile = file;
                if (imagePath.endsWith(".ktx")) {
                    image.setTag(imagePath);
                    ImageLoaderUtils.loadImage(scene, finalFile, imagePath, new KtxLoadListener() {
                        @Override
                        public void onLoadComplete(String path) {
                            String texture = path;
                            if (texture.equals(image.getTag()))
                                image.setImageName(texture);
                            textureStateMap.put(textureName, true);
                            creatingList.remove(textureName);
                        }
                    });
                } else {
                    image.setTag(textureName);
                    ImageLoaderUtils.loadImage(scene, hasFilePos, finalFile, imagePath, new ImageLoadListener() {
                        @Override
                        public void onLoadComplete(Bitmap bitmap) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                boolean hasCreated = PicturesUtil.isBitmapTextureCreated(textureName);
                                if (!hasCreated) {
                                    PicturesUtil.createBitmapTexture(bitmap, textureName, new IXBitmapTextureCreateSuccessListener() {
                                        @Override
                                        public void onCreateSuccess(String name, boolean success) {
                                            if (success) {
                                                if (name.equals(image.getTag()))
                                                    image.setImageName(name);
                                            }
                                            textureStateMap.put(name, true);
                                            creatingList.remove(name);
                                        }
                                    });
                                } else {
                                    String texture = textureName;
                                    if (texture.equals(image.getTag()))
                                        image.setImageName(texture);
                                    textureStateMap.put(textureName, true);
                                    creatingList.remove(textureName);
                                }
                            }
                        }
                    }, false);
                }
            }
        }
    }

    private void loadImageNew() {
        // 刷新前把之前的图片可用关掉
        if (actor != null) {
            if (actor.isEnabled())
                actor.setEnabled(false);
        }
        String textureName = textureNameList.get(index);
        String imagePath = pathList.get(index);
        XActor currentActor = actorArrayMap.get(textureName);
        // A cached actor is shown directly with no reload.
        if (currentActor != null) {
            // 已存在，还原为可用
            currentActor.setEnabled(true);
            actor = currentActor;
        } else {
            // 未创建，判断当前列表中是否存在
            if (creatingList.contains(textureName)) {
                LogUtil.d(TAG, "creating texture " + textureName);
            } else {
                creatingList.add(textureName);
                BaseData.FilePositionInfo file = null;
                if (hasFilePos)
                    file = positionInfoList.get(index);
                final BaseData.FilePositionInfo finalFile = file;
                // Animated webp files take the same path as GIFs, whatever their extension.
                final boolean isAnim = animatedWebpList.get(index);
                if (imagePath.endsWith(".ktx")) {
                    ImageLoaderUtils.loadImage(scene, finalFile, imagePath, new KtxLoadListener() {
                        @Override
                        public void onLoadComplete(String path) {
                            String texture = textureName;
                            // The KTX callback builds the image from textureName, not from the
                            // returned path.
                            createImage(texture);
                            creatingList.remove(texture);
                        }
                    });
                } else if (imagePath.endsWith("gif") || isAnim) {
                    String texture = textureName;
                    // GIF and animated actors are built synchronously, so the name leaves
                    // creatingList right away.
                    createGifImage(hasFilePos, imagePath, finalFile, isAnim);
                    creatingList.remove(texture);
                } else {
                    ImageLoaderUtils.loadImage(scene, hasFilePos, finalFile, imagePath, new ImageLoadListener() {
                        @Override
                        public void onLoadComplete(Bitmap bitmap) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // A texture that already exists under this name is reused rather
                                // than created from the bitmap again.
                                boolean hasCreated = PicturesUtil.isBitmapTextureCreated(textureName);
                                if (!hasCreated) {
                                    PicturesUtil.createBitmapTexture(bitmap, textureName, new IXBitmapTextureCreateSuccessListener() {
                                        @Override
                                        public void onCreateSuccess(String name, boolean success) {
                                            createImage(name);
                                            creatingList.remove(name);
                                        }
                                    });
                                } else {
                                    String texture = textureName;
                                    createImage(texture);
                                    creatingList.remove(texture);
                                }
                            }
                        }
                    }, false);
                }
            }
        }
        // Runs before any asynchronous load finishes, so the arrows match the new index at once.
        updateArrowImage();
    }

    /**
     * Called from load callbacks, possibly after the user has moved on. The actor is always
     * cached, but it becomes current only if its name still matches the page at index; otherwise
     * it is added disabled. For example, if page 0 loads after the user turned to page 1, page 0
     * is stored hidden.
     */
    private void createImage(String name) {
        XImage image = new XImage(name);
        image.setSize(getWidth(), getHeight());
        image.setAlpha(alpha);
        addChild(image);
        // Re-applies the overlay for the group after each new child is added.
        if (scene instanceof CreatorAllBaseScene) {
            if (group != null) {
                ((CreatorAllBaseScene) scene).setOverLay(group);
            }
        }
        actorArrayMap.put(name, image);
        if (!name.equals(textureNameList.get(index))) {
            image.setEnabled(false);
            return;
        }
        actor = image;
    }

    private void createGifImage(boolean hasFilePos, String imagePath, BaseData.FilePositionInfo file, boolean anim) {
        String uri = imagePath;
        // With file positions, the GIF data comes from the shared file named by FileLoader,
        // limited by the entry's offset and length.
        if (hasFilePos)
            uri = FileLoader.getInstance().getFileName();
        XAnimGIFImage gifImage = ActorUtils.getGIFImage(uri, getWidth(), getHeight());
        if (hasFilePos) {
            gifImage.setGifDataOffset(file.getOffset());
            gifImage.setGifDataSize(file.getLength());
        }
        gifImage.setAlpha(alpha);
        gifImage.setAnimatedWebp(anim);
        addChild(gifImage);
        if (scene instanceof CreatorAllBaseScene) {
            if (group != null) {
                ((CreatorAllBaseScene) scene).setOverLay(group);
            }
        }
        // Unlike createImage, this becomes current at once, because it is built synchronously
        // within the same loadImageNew call.
        actor = gifImage;
        actorArrayMap.put(imagePath, actor);
    }

    @Override
    public void onActorCreate(XActor xActor) {
        LogUtil.d(TAG, "onActorCreate");
    }

    @Override
    public void onActorDestroy(XActor xActor) {
        LogUtil.d(TAG, "onActorDestroy");
    }

    @Override
    public void onActorDismiss(XActor xActor) {
        LogUtil.d(TAG, "onActorDismiss");
        // Stops the timer so pages do not keep advancing while hidden.
        if (isAutoPlay)
            clearTimer();
    }

    @Override
    public void onActorShow(XActor xActor) {
        LogUtil.d(TAG, "onActorShow");
        // Each show starts again from the first page.
        if (index != 0)
            index = 0;
        loadImageNew();
        if (isAutoPlay && count > 1)
            startTimer();
        else if (count > 1) {
            // Arrows are created on the first show only and reused afterwards.
            if (left == null)
                initArrowImage();
            updateArrowImage();
        }
    }

    public void setScene(XBaseScene scene) {
        this.scene = scene;
    }

    public void setNeedPageUp(boolean needPageUp) {
        this.needPageUp = needPageUp;
    }

    /**
     * Indices outside 0 to count - 1 are ignored; with count 3, change(3) does nothing.
     */
    public void change(int index) {
        if (index < 0 || index > (count - 1))
            return;
        this.index = index;
        loadImageNew();
    }

    /**
     * Moves one page per arrow trigger and, on a synced phone product in a CreatorAllBaseScene,
     * sends the new index with this group's id. It returns true when the page moved and false at
     * either end, for example left on page 0.
     */
    public IXActorEventListener arrowActorEventListener = new IXActorEventListener() {
        @Override
        public boolean onGazeTrigger(XActor x) {
            String name = x.getName();
            if ("left".equals(name)) {
                if (index > 0) {
                    index--;
                    loadImageNew();
                    // 发送消息
                    if (ProductType.isSyncPhone()) {
                        if (scene instanceof CreatorAllBaseScene) {
                            CreatorAllBaseScene scene2 = (CreatorAllBaseScene) scene;
                            scene2.sendMessage(MessageHelper.buildImageListMessageObject(26, 15, id, index));
                        }
                    }
                    return true;
                }
            } else if ("right".equals(name)) {
                if (index < (count - 1)) {
                    index++;
                    // 发送消息
                    if (ProductType.isSyncPhone()) {
                        if (scene instanceof CreatorAllBaseScene) {
                            CreatorAllBaseScene scene2 = (CreatorAllBaseScene) scene;
                            scene2.sendMessage(MessageHelper.buildImageListMessageObject(26, 15, id, index));
                        }
                    }
                    loadImageNew();
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onGazeEnter(XActor x) {

        }

        @Override
        public void onGazeExit(XActor x) {

        }

        @Override
        public void onAnimation(XActor xActor, boolean b) {

        }
    };
}
