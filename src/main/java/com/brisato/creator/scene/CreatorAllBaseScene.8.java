package com.brisato.creator.scene;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.RingData;
import com.brisato.creator.data.VideoData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.listener.RingActorListener;
import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.GazeEventHelper;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.ImageListGroup;
import com.brisato.creator.view.NavigationView;
import com.brisato.creator.view.RingHotspotGroup;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import x.core.listener.IXActorStateListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XPanel;
import x.core.ui.XUI;
import x.core.ui.animation.XAnimGIFImage;
import x.core.util.PicturesUtil;

/**
 * Base scene that builds selector components (images, GIFs, image lists, rings) and starts videos
 * bound to hotspots.
 */
public class CreatorAllBaseScene extends RenderBaseScene implements NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {

    public CreatorGlobalApplication app;
    public int type;//场景中存在音频还是视频，1记录音频。2记录视频
    public int sceneId = -1;//记录场景id
    public Handler handler;
    public NptData nptData;
    public NavigationView mNavigationView;
    public RetrofitHelper retrofitHelper;

    public SparseArray<XActor> actorSparseArray = new SparseArray<>();
    public SparseArray<XActor> selectorImageListSparseArray = new SparseArray<>();
    public HotPotDataManager hotPotDataManager;
    public List<RingActorListener> ringActorListeners = new ArrayList<>();


    /**
     * Keyed by playerId + "_" + dataSource, as built in handleSelectorVideo.
     */
    public Map<String, Boolean> videoStateMap = new HashMap<>();
    public Map<String, XActorGroup> videoActors = new HashMap<>();
    /**
     * Keyed by image path; holds placeholders waiting for a texture.
     */
    public Map<String, List<XImage>> actorImageTextMap = new HashMap<>();

    /**
     * Builds one image component inside the selector panel sholder. A GIF or animated WebP, a KTX
     * file, or any other image each take their own path. The GIF and KTX paths add the actor
     * asynchronously when remote or encrypted.
     */
    public void handleSelectorImageButton(HotPotData.Vec2 v2ComponentSize, HotPotData.Component component,
                                          int id, float imgComponentOriginWidth, float imgComponentMoreWidth,
                                          float alpha, SelectorActorListener listener, HotPotData.HotPot hotPot,
                                          int sceneId, int selectorId, float selectorWidth, float versionHeight,
                                          HotPotData.Vec2 v2ComponentPosition, XPanel sholder, int actorAction) {
        String imgName;
        if (Constants.TAG_ISLOCAL) {
            imgName = FileUtils.getImagePath(nptData, component.getImagePath());
        } else {
            imgName = hotPotDataManager.getFileUrl(component.getImagePath());
        }
        float mW = v2ComponentSize.getMX();
        float mH = v2ComponentSize.getMY();

        boolean isNpuVersion = false;
        BaseData.FilePositionInfo filePositionInfo = null;
        // A component that carries its own file position counts as packed data, read by offset and
        // length.
        if (component.hasImageFilePos()) {
            isNpuVersion = true;
            HotPotData.FilePosInfo filePosInfo = component.getImageFilePos();
            filePositionInfo = new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize());
        }
        // When isNeedGetFileInfo is set, the manager's lookup replaces the position taken from the
        // component, even when that lookup returns null; isNpuVersion is then left as the
        // component set it.
        if (CreatorHelper.isNeedGetFileInfo) {
            filePositionInfo = hotPotDataManager.getFilePositionInfo(component.getImagePath());
            if (filePositionInfo != null) {
                isNpuVersion = true;
            }
        }
        float itemScale = getItemScale(component);
        float rotate = component.getMRotateAngle();
        //webp动图判断
        boolean isWebpGif = false;
        if (FileUtils.isWebp(component.getImagePath())) {
            if (CreatorHelper.getGifImageInfo(component.getImagePath()) != null) {
                isWebpGif = true;
            }
        }
        if (FileUtils.isGIF(imgName) || isWebpGif) {
            // The size is scaled by imgComponentMoreWidth / imgComponentOriginWidth. For example,
            // mW 200 with origin 1000 and more-width 2 gives a width of 0.4.
            float width = mW / imgComponentOriginWidth * imgComponentMoreWidth;
            float height = mH / imgComponentOriginWidth * imgComponentMoreWidth;
            // Centre offset plus the scaled position. For example, width 0.4, itemScale 1,
            // selectorWidth 2 and position x 100 at the ratio above: (0.4 - 2) / 2 + 0.2 = -0.6.
            float location1 = (width / itemScale - selectorWidth) / 2 + v2ComponentPosition.getMX() / imgComponentOriginWidth * imgComponentMoreWidth;
            // The y axis is flipped relative to x: the scaled position is subtracted from the
            // vertical centre offset.
            float location2 = (versionHeight - height / itemScale) / 2 - v2ComponentPosition.getMY() / imgComponentOriginWidth * imgComponentMoreWidth;

            int loopModeValue = 0;
            int loopNumbers = 0;
            if (component.hasGifComponent()){
                HotPotData.GifComponent gifComponent = component.getGifComponent();
                loopModeValue = gifComponent.getLoopModeValue();
                loopNumbers = gifComponent.getLoopNumbers();
            }
            if (Constants.TAG_ISLOCAL) {
                if (isNpuVersion) {
                    // In packed mode the GIF bytes come from the file named by FileLoader, read at
                    // the offset and length in filePositionInfo, instead of from a separate image
                    // file.
                    String cachePathName = FileLoader.getInstance().getFileName();
                    XAnimGIFImage xAnimGIFImage = ActorUtils.getGIFImage(
                            cachePathName, width, height, alpha,  listener);
                    xAnimGIFImage.setGifDataOffset(filePositionInfo.getOffset());
                    xAnimGIFImage.setGifDataSize(filePositionInfo.getLength());
                    xAnimGIFImage.setName("component" + id);
                    // A loop count is set only for loop mode 1 with a positive count; otherwise
                    // the image keeps its default looping.
                    if (loopModeValue == 1 && loopNumbers > 0){
                        xAnimGIFImage.setLoopCount(loopNumbers);
                    }
                    if (isWebpGif) {
                        xAnimGIFImage.setAnimatedWebp(true);
                    }
                    setSyncVrUnSelection(xAnimGIFImage);
                    // sceneId here is the parameter, not the field. Gaze animation and
                    // registration happen only for a hotspot or a nonzero sceneId; otherwise the
                    // actor gets neither.
                    if (hotPot != null || sceneId != 0) {
                        GazeEventHelper.setTranslateAnimation(xAnimGIFImage, 0.4f);
                        setActorSandSparseArray(hotPot, xAnimGIFImage, selectorId, id);
                    }
                    sholder.addChild(xAnimGIFImage, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
                    setSelectorComponentRotation(sholder, xAnimGIFImage, rotate, selectorId);
                } else {
                    XAnimGIFImage xAnimGIFImage = ActorUtils.getGIFImage(
                            imgName, width, height, alpha,  listener);
                    xAnimGIFImage.setName("component" + id);
                    if (loopModeValue == 1 && loopNumbers > 0){
                        xAnimGIFImage.setLoopCount(loopNumbers);
                    }
                    if (isWebpGif) {
                        xAnimGIFImage.setAnimatedWebp(true);
                    }
                    setSyncVrUnSelection(xAnimGIFImage);
                    if (hotPot != null || sceneId != 0) {
                        GazeEventHelper.setTranslateAnimation(xAnimGIFImage, 0.4f);
                        setActorSandSparseArray(hotPot, xAnimGIFImage, selectorId, id);
                    }

                    sholder.addChild(xAnimGIFImage, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
                    setSelectorComponentRotation(sholder, xAnimGIFImage, rotate, selectorId);
                }
            }else {
                // A URL with no '/' is skipped, and a failed download leaves no actor, so nothing
                // is added to sholder in either case.
                int index = imgName.lastIndexOf("/");
                if (index != -1) {
                    String fileName = imgName.substring(index + 1);
                    // Copies into effectively final locals so the anonymous download listener can
                    // capture them; the originals are reassigned above.
                    int finalLoopModeValue = loopModeValue;
                    int finalLoopNumbers = loopNumbers;
                    boolean finalIsWebpGif = isWebpGif;
                    retrofitHelper.downloadImage(imgName, fileName, new RetrofitHelper.onDownloadListener() {
                        @Override
                        public void downloadSuccess(String s) {
                            XAnimGIFImage xAnimGIFImage = ActorUtils.getGIFImage(
                                    s, width, height, alpha,  listener);
                            xAnimGIFImage.setName("component" + id);
                            if (finalLoopModeValue == 1 && finalLoopNumbers > 0){
                                xAnimGIFImage.setLoopCount(finalLoopNumbers);
                            }
                            if (finalIsWebpGif) {
                                xAnimGIFImage.setAnimatedWebp(true);
                            }
                            setSyncVrUnSelection(xAnimGIFImage);
                            if (hotPot != null || sceneId != 0) {
                                GazeEventHelper.setTranslateAnimation(xAnimGIFImage, 0.4f);
                                setActorSandSparseArray(hotPot, xAnimGIFImage, selectorId, id);
                            }
                            sholder.addChild(xAnimGIFImage, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
                            setSelectorComponentRotation(sholder, xAnimGIFImage, rotate, selectorId);
                        }

                        @Override
                        public void downloadFailed() {

                        }
                    });
                }
            }
        } else {
            float width = mW / imgComponentOriginWidth * imgComponentMoreWidth;
            float height = mH / imgComponentOriginWidth * imgComponentMoreWidth;
            float location1 = (width / itemScale - selectorWidth) / 2 + v2ComponentPosition.getMX() / imgComponentOriginWidth * imgComponentMoreWidth;
            float location2 = (versionHeight - height / itemScale) / 2 - v2ComponentPosition.getMY() / imgComponentOriginWidth * imgComponentMoreWidth;
            // An encrypted KTX is loaded asynchronously to a cache path; an unencrypted one is
            // read directly from its path on the SD card.
            if (imgName.endsWith("ktx")) {
                if (CreatorHelper.isNpxEncrypted) {
                    ImageLoaderUtils.loadImage(this, filePositionInfo, component.getImagePath(), new KtxLoadListener() {
                        @Override
                        public void onLoadComplete(String cachePath) {
                            XActor image = ActorUtils.getImage(cachePath, width, height, alpha, listener);
                            image.setName("component" + id);
                            setSyncVrUnSelection(image);
                            if (hotPot != null || sceneId != 0) {
                                GazeEventHelper.setTranslateAnimation(image, 0.4f);
                                setActorSandSparseArray(hotPot, image, selectorId, id);
                            }
                            sholder.addChild(image, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
                            setSelectorComponentRotation(sholder, image, rotate, selectorId);
                        }
                    });
                } else {
                    XActor image = ActorUtils.getImage(imgName, width, height, alpha, listener);
                    image.setName("component" + id);
                    image.setLocation(XUI.Location.SDCARD);
                    setSyncVrUnSelection(image);
                    if (hotPot != null || sceneId != 0) {
                        GazeEventHelper.setTranslateAnimation(image, 0.4f);
                        setActorSandSparseArray(hotPot, image, selectorId, id);
                    }
                    sholder.addChild(image, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
                    setSelectorComponentRotation(sholder, image, rotate, selectorId);
                }
            } else {
                // This uses the field this.sceneId, not the sceneId parameter, with no separators:
                // field sceneId 3, id 12 and app name "demo" give "image312demo". A later call
                // with the same name takes the branch below and reuses the texture.
                final String imageTextureName = "image" + this.sceneId + id + app.getName();
                if (PicturesUtil.isBitmapTextureCreated(imageTextureName)) {
                    XImage image = ActorUtils.getImage(imageTextureName, width, height, alpha, listener);
                    image.setName("component" + id);
                    setSyncVrUnSelection(image);
                    if (hotPot != null || sceneId != 0) {
                        GazeEventHelper.setTranslateAnimation(image, 0.4f);
                        setActorSandSparseArray(hotPot, image, selectorId, id);
                    }
                    sholder.addChild(image, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
                } else {
                    // A transparent placeholder is shown at once. Its real texture is set later by
                    // the callbacks below.
                    XImage image = ActorUtils.getImage("transparent.png", width, height, alpha, listener);
                    image.setName("component" + id);
                    setSyncVrUnSelection(image);
                    if (hotPot != null || sceneId != 0) {
                        GazeEventHelper.setTranslateAnimation(image, 0.4f);
                        setActorSandSparseArray(hotPot, image, selectorId, id);
                    }
                    sholder.addChild(image, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
                    setSelectorComponentRotation(sholder, image, rotate, selectorId);
                    // Placeholders are grouped by image path so one finished texture is applied to
                    // every image waiting on that path.
                    List<XImage> xImageList = actorImageTextMap.get(imgName);
                    if (xImageList == null) {
                        xImageList = new ArrayList<>();
                        actorImageTextMap.put(imgName, xImageList);
                    }
                    xImageList.add(image);
                    // An empty image path gets a shared 10x10 gray texture instead of a loaded
                    // image.
                    if (TextUtils.isEmpty(component.getImagePath())) {
                        Bitmap bitmap = Utils.generateBitmapNoEdge(10, 10, Color.parseColor("#a0a0a0"));
                        String textureName = "imageComponentTexture";
                        if (PicturesUtil.isBitmapTextureCreated(textureName)) {
                            // The texture already exists, so it is set directly; the creation
                            // callback below fires only when the texture is first created.
                            image.setImageName(textureName);
                        } else {
                            PicturesUtil.createBitmapTexture(bitmap, textureName, new IXBitmapTextureCreateSuccessListener() {
                                @Override
                                public void onCreateSuccess(String textureName, boolean createSuccess) {
                                    if (createSuccess) {
                                        List<XImage> xImageList = actorImageTextMap.get(imgName);
                                        if (xImageList != null) {
                                            for (XImage xImage : xImageList) {
                                                xImage.setImageName(textureName);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        ImageLoaderUtils.loadImage(this, isNpuVersion, filePositionInfo, imgName, new ImageLoadListener() {
                            @Override
                            public void onLoadComplete(Bitmap bitmap) {
                                // A null or recycled bitmap creates no texture, so the transparent
                                // placeholder stays.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    // Creating the texture under imageTextureName lets later
                                    // builds of the same component skip loading and use the
                                    // existing texture.
                                    PicturesUtil.createBitmapTexture(bitmap, imageTextureName, (textureName, createSuccess) -> {
                                        if (createSuccess) {
                                            List<XImage> xImageList = actorImageTextMap.get(imgName);
                                            if (xImageList != null) {
                                                for (XImage xImage : xImageList) {
                                                    xImage.setImageName(textureName);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds an image list component as an ImageListGroup. A null or empty list falls back to the
     * default component image.
     */
    public void handleSelectorImageListButton(HotPotData.Vec2 v2ComponentSize, HotPotData.ImgListComponent imgListComponent, int id, float imgComponentOriginWidth, float imgComponentMoreWidth, float alpha, SelectorActorListener listener, HotPotData.HotPot hotPot, int sceneId, int selectorId, float selectorWidth, float versionHeight, HotPotData.Vec2 v2ComponentPosition, XPanel sholder, int actorAction, float itemScale, float rotate) {
        List<String> imageNames = imgListComponent.getImageListList();
        float mW = v2ComponentSize.getMX();
        float mH = v2ComponentSize.getMY();
        float width = mW / imgComponentOriginWidth * imgComponentMoreWidth;
        float height = mH / imgComponentOriginWidth * imgComponentMoreWidth;
        float location1 = (width / itemScale - selectorWidth) / 2 + v2ComponentPosition.getMX() / imgComponentOriginWidth * imgComponentMoreWidth;
        float location2 = (versionHeight - height / itemScale) / 2 - v2ComponentPosition.getMY() / imgComponentOriginWidth * imgComponentMoreWidth;

        if (imageNames != null && imageNames.size() > 0) {
            // One flag per name, in the same order, so index i describes imageNames[i].
            List<Boolean> isAnimatedWebpList = new ArrayList<>();
            for (String name : imageNames) {
                if (FileUtils.isWebp(name)) {
                    if (CreatorHelper.getGifImageInfo(name) != null) {
                        isAnimatedWebpList.add(true);
                    } else {
                        isAnimatedWebpList.add(false);
                    }
                } else {
                    isAnimatedWebpList.add(false);
                }
            }
            List<BaseData.FilePositionInfo> filePositionInfos = new ArrayList<>();
            boolean isNpxVersion = false;
            // Names with no position info are skipped, so filePositionInfos can be shorter than
            // imageNames. In this mode the names stay as given and are not resolved to paths or
            // URLs.
            if (CreatorHelper.isNeedGetFileInfo) {
                for (String imgComponentName : imageNames){
                    BaseData.FilePositionInfo filePositionInfo = CreatorHelper.getFilePositionInfo(imgComponentName);
                    if (filePositionInfo != null){
                        filePositionInfos.add(filePositionInfo);
                    }
                }
                if (filePositionInfos.size() > 0){
                    isNpxVersion = true;
                }
            } else {
                List<String> arrayList = new ArrayList<>();
                if (Constants.TAG_ISLOCAL) {
                    for (String attribute : imageNames) {
                        arrayList.add(FileUtils.getImagePath(nptData, attribute));
                    }
                } else {
                    for (String name : imageNames) {
                        arrayList.add(hotPotDataManager.getFileUrl(name));
                    }
                }
                imageNames = arrayList;
            }
            ImageListGroup group = new ImageListGroup(id, imageNames, false, 2, isNpxVersion, filePositionInfos, alpha, isAnimatedWebpList, sholder);
            group.setSize(width, height);
            group.setName("component" + id);
            // Image lists are kept in selectorImageListSparseArray by id, not in actorSparseArray.
            selectorImageListSparseArray.put(id, group);
            group.setScene(this);
            group.setEventListener(listener);
            setSyncVrUnSelection(group);
            // Page-up is turned on exactly when the gaze animation and registration above are
            // skipped.
            boolean isNeedPageUp = false;
            if (hotPot != null || sceneId != 0) {
                GazeEventHelper.setTranslateAnimation(group, 0.4f);
                setActorSandSparseArray(hotPot, group, selectorId, id);
            } else {
                isNeedPageUp = true;
            }
            group.setNeedPageUp(isNeedPageUp);
            sholder.addChild(group, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
            setSelectorComponentRotation(sholder, group, rotate, selectorId);
        } else {
            createDefaultComponentImage(id, width, height, location1, location2, alpha, hotPot, sceneId, selectorId, actorAction, rotate, sholder, listener);
        }
    }

    /**
     * Builds a ring component. On phones it is a plain group with a transparent image driven by
     * RingActorListener; elsewhere it is a RingHotspotGroup.
     */
    public void handleSelectorRingButton(HotPotData.Vec2 v2ComponentSize, HotPotData.SurroundComponent surroundComponent, int id, float imgComponentOriginWidth, float imgComponentMoreWidth, float alpha, SelectorActorListener listener, HotPotData.HotPot hotPot, int sceneId, int selectorId, float selectorWidth, float versionHeight, HotPotData.Vec2 v2ComponentPosition, XPanel sholder, int actorAction, float itemScale, float rotate) {
        List<String> imageNames = surroundComponent.getImageListList();
        float mW = v2ComponentSize.getMX();
        float mH = v2ComponentSize.getMY();
        float width = mW / imgComponentOriginWidth * imgComponentMoreWidth;
        float height = mH / imgComponentOriginWidth * imgComponentMoreWidth;
        float location1 = (width / itemScale - selectorWidth) / 2 + v2ComponentPosition.getMX() / imgComponentOriginWidth * imgComponentMoreWidth;
        float location2 = (versionHeight - height / itemScale) / 2 - v2ComponentPosition.getMY() / imgComponentOriginWidth * imgComponentMoreWidth;
        if (imageNames != null && imageNames.size() > 0) {
            XActorGroup group;
            RingData ringData = new RingData();
            ringData.setId(id);
            ringData.setNewImageNames(imageNames);
            ringData.setAutoPlay(surroundComponent.getSurroundAutoPlay());
            ringData.setPlaySpeed(surroundComponent.getSurroundSpeed());
            ringData.setAlpha(alpha);
            List<BaseData.FilePositionInfo> infoList = new ArrayList<>();
            if (CreatorHelper.isNeedGetFileInfo) {
                for (String name : imageNames) {
                    BaseData.FilePositionInfo filePositionInfo = CreatorHelper.getFilePositionInfo(name);
                    if (filePositionInfo != null) {
                        infoList.add(filePositionInfo);
                    }
                }
                if (infoList.size() > 0) {
                    ringData.setHasFilePos(true);
                    ringData.setPositionInfoList(infoList);
                }
            } else {
                List<String> newNames = new ArrayList<>();
                if (Constants.TAG_ISLOCAL) {
                    for (String img : imageNames) {
                        newNames.add(FileUtils.getImagePath(nptData, img));
                    }
                } else {
                    for (String name : imageNames) {
                        newNames.add(hotPotDataManager.getFileUrl(name));
                    }
                }
                // Outside file-info mode the ring plays the resolved local paths or URLs,
                // replacing the names set earlier.
                ringData.setNewImageNames(newNames);
                imageNames = newNames;
            }
            if (ProductType.isPhone()) {
                group = new XActorGroup();
                group.setSize(width, height);
                group.setName("ringImage" + id);
                XImage ringImage = new XImage("transparent.png", XUI.Location.ASSETS);
                ringImage.setName("ringHotImage");
                ringImage.setSize(width, height);
                RingActorListener listener1 = new RingActorListener(handler, ringImage, imageNames, ringData.getPlaySpeed(), ringData.isAutoPlay(), listener);
                listener1.setId(ringData.getId());
                listener1.setScene(this);
                // Kept in ringActorListeners so the scene can reach each phone ring listener
                // later.
                ringActorListeners.add(listener1);
                ringImage.setEventListener(listener1);
                ringImage.setAlpha(ringData.getAlpha());
                group.addChild(ringImage, new XActorGroup.LayoutParam(0, 0, 0, 2));
                group.setStateListener(new IXActorStateListener() {
                    @Override
                    public void onActorCreate(XActor actor) {

                    }

                    @Override
                    public void onActorShow(XActor actor) {
                        listener1.onReset();
                        if (ringData.isAutoPlay()) {
                            listener1.startAutoPlay();
                        }
                    }

                    @Override
                    public void onActorDismiss(XActor actor) {
                        if (ringData.isAutoPlay()) {
                            listener1.stopAutoPlay();
                        }
                    }

                    @Override
                    public void onActorDestroy(XActor actor) {

                    }
                });
                loadRingData(imageNames, ringData, ringImage);
            } else {
                RingHotspotGroup hotspotGroup = new RingHotspotGroup(ringData);
                group = hotspotGroup;
                hotspotGroup.setClick(true);
                hotspotGroup.setScene(this);
                group.setSize(width, height);
                group.setName("component" + id);
                group.setAlpha(alpha);
                group.setEventListener(listener);
                // Only the non-phone ring is stored in actorSparseArray and gets gaze animation.
                // The phone group is named "ringImage" + id, not "component" + id.
                actorSparseArray.put(id, group);
                setSyncVrUnSelection(group);
                if (hotPot != null || sceneId != 0) {
                    GazeEventHelper.setTranslateAnimation(group, 0.4f);
                    setActorSandSparseArray(hotPot, group, selectorId, id);
                }
            }
            sholder.addChild(group, new XActorGroup.LayoutParam(location1, location2, 0.0f, actorAction + 8));
            setSelectorComponentRotation(sholder, group, rotate, selectorId);
        } else {
            createDefaultComponentImage(id, width, height, location1, location2, alpha, hotPot, sceneId, selectorId, actorAction, rotate, sholder, listener);
        }
    }

    // 播放热点绑定的视频
    public void handleSelectorVideo(HotPotData.HotPot hotPot, XActor buttonActor, XActorGroup videoActorGroup) {
        VideoData videoData = DataUtils.getVideoData(hotPot);
        if (videoData == null) {
            return;
        }
        int playerId = videoData.getId();
        // The video layer is set to the selector's top layer before playback starts.
        Constants.videoActorLayer = CreatorHelper.selectorMaxLayer;
        String dataSource;
        if (Constants.TAG_ISLOCAL) {
            String videoPath = videoData.getDataSource();
            // ftp链接需要拼接位置
            if (app != null && app.isFromFTP()) {
                dataSource = new StringBuilder().append("http://").append(CreatorHelper.server)
                        .append(":").append(8080).append("/").append(videoPath).toString();
            } else {
                dataSource = FileUtils.getVideoPath(nptData, videoPath);
            }
        } else {
            dataSource = hotPotDataManager.getFileUrl(videoData.getDataSource());
        }
        // With no resolvable source, nothing plays and videoActors is left unchanged.
        if (TextUtils.isEmpty(dataSource)) {
            return;
        }
        int videoW = videoData.getVideoWidth();
        int videoH = videoData.getVideoHeight();
        final int videoType = videoData.getVideoType();
        // The key ties the player id to the resolved source, e.g. id 5 and source "v.mp4" give
        // "5_v.mp4". The same clip under another player id is tracked separately.
        String videoKey = playerId + "_" + dataSource;
        // The group is stored under the key before the toggle check, so a press that stops the
        // video still updates this mapping.
        videoActors.put(videoKey, videoActorGroup);
        // Any entry under this key, even Boolean.FALSE, counts as this video already being
        // tracked, so pressing the button again stops it instead of replaying.
        if (videoStateMap.get(videoKey) != null) {
            stopVideo();
        } else {
            // On non-phone products the navigation view is told which button started the video.
            if (!ProductType.isPhone()) {
                mNavigationView.setSelectorActor(buttonActor);
            }
            if (type == 2) {
                stopVideo();  // 点击了其他的视频播放按钮，需要停掉上一个，本次再播放新的视频
            } else if (type == 1) {
                // Audio in progress is stopped before the video starts.
                stopAudio();
            }

            int displayMode = hotPot.getMDisplayMode().getNumber();
            boolean isPauseMedia = videoData.isPauseMedia();
            playVideo(videoData, true, displayMode, isPauseMedia, true, videoActorGroup);
            // Only the preview scene pauses explicitly after starting when the video data asks for
            // a paused start.
            if (videoData.isPauseMedia()) {
                if (this instanceof CreatorNpuPreviewScene) {
                    ((CreatorNpuPreviewScene) this).getVideoSceneModel().pauseVideo(true);
                }
            }
        }
    }

}
