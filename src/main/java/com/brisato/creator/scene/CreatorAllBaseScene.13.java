package com.brisato.creator.scene;
import android.graphics.Bitmap;
import android.util.Log;

import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.ImageData;
import com.brisato.creator.data.ImageListData;
import com.brisato.creator.data.ImageListLoader;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.listener.ImageNormalActorListener;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.model.TextureController;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.AutoPlayGroup;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XUI;
import x.core.util.PicturesUtil;

public class CreatorAllBaseScene extends RenderBaseScene implements NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {
    public HotPotData.HotspotTriggerEffect hotspotTriggerEffect;
    public HotPotData.Navigation navigation;
    /** 数据中的组件宽高需要乘该系数 */
    public float actorFactor = 1.0f;
    /** 显示在场景中的热点组 */
    public List<XActor> hotPotActors = new CopyOnWriteArrayList<>();
    /**
     * Width-to-height ratio per image. KTX entries are keyed by file path and bitmap entries by
     * texture name. loadImageListActor looks the ratio up by the entry of the list it is given, so
     * the key and that list must match.
     */
    public Map<String, Float> imageRatioMap = new HashMap<>();

    /**
     * Type 0 adds one image. Type 1 splits a side-by-side stereo image into its left and right
     * halves, each shown to one eye. Other types add nothing but still call setOverLay.
     */
    public void loadImageActorCommon(int type, int alignType, String imagePath, XActorGroup group, float width, float height, float alpha) {
        float z = 0;
        float imageX = 0, imageY = 0;
        // alignType 1 centers the image horizontally at the group origin. Otherwise it is centered
        // vertically: a group 100 high and an image 60 high give imageY 20.
        if (alignType == 1) {
            imageX = -width / 2f;
            imageY = 0f;
        } else {
            if (ProductType.isPhone()) {
                imageY = (group.getHeight() - height) / 2f;
            } else {
                imageY = (group.getHeight() - height) / 2f;
                // A close-margin tag pins the image to 0, and an image-text tag then lifts it by
                // half the button height. Both checks run, so a tag matching both gets both
                // adjustments.
                if (group.getTag() instanceof HotspotGroupHelper.CloseMarginSize) {
                    imageY = 0f;
                }
                if (group.getTag() instanceof HotspotGroupHelper.ImageTextTag) {
                    HotspotGroupHelper.ImageTextTag tempTag = (HotspotGroupHelper.ImageTextTag) group.getTag();
                    imageY -= tempTag.getButtonSize().getHeight() / 2f;
                }
            }
        }
        if (type == 0) {
            XImage image = new XImage(imagePath);
            image.setName("image2D");
            if (CreatorHelper.isEncrypted) {
                image.setLocation(XUI.Location.SDCARD);
            }
            image.setSize(width, height);
            image.setAlpha(alpha);
            setImagePreMultipleAlpha(image);
            image.setEventListener(new IXActorEventListener() {
                @Override
                public void onAnimation(XActor xActor, boolean b) {
                }

                @Override
                public boolean onGazeTrigger(XActor xActor) {
                    LogUtil.d("CreatorAllBaseScene", "loadImageActorCommon onGazeTrigger");
                    return false;
                }

                @Override
                public void onGazeEnter(XActor xActor) {
                    LogUtil.d("CreatorAllBaseScene", "loadImageActorCommon onGazeEnter");
                }

                @Override
                public void onGazeExit(XActor xActor) {
                    LogUtil.d("CreatorAllBaseScene", "loadImageActorCommon onGazeExit");
                }
            });
            if (ProductType.isPhone()) {
                group.addChild(image, new XActorGroup.LayoutParam(imageX, imageY, z));
            } else {
                group.addChild(image, new XActorGroup.LayoutParam(imageX, imageY, z));
            }
        } else if (type == 1) {

            XActorGroup imageContainer = new XActorGroup();
            imageContainer.setSize(width, height);
            imageContainer.setName("image3D");
            if (ProductType.isPhone()) {
                // On the phone the stereo container ignores the computed vertical offset.
                group.addChild(imageContainer, new XActorGroup.LayoutParam(imageX, 0, z));
            } else {
                group.addChild(imageContainer, new XActorGroup.LayoutParam(imageX, imageY, z));
            }
            // Texture coordinates as x, y, width, height: the left half is 0 to 0.5 and the right
            // half is 0.5 to 1, both at full height.
            XImage leftImage = new XImage(imagePath, 0, 0, 0.5f, 1.0f);
            leftImage.setName("imageLeft");
            setImagePreMultipleAlpha(leftImage);
            // Encrypted content is read from the SD card and otherwise from assets. This location
            // is also used for the right half.
            XUI.Location location = XUI.Location.ASSETS;
            if (CreatorHelper.isEncrypted) {
                location = XUI.Location.SDCARD;
            }
            leftImage.setAlpha(alpha);
            leftImage.setSize(width, height);
            leftImage.setEyeMask(XActor.EyeMask.LeftEye);
            imageContainer.addChild(leftImage);
            leftImage.setImageSubUV(imagePath, location, 0, 0, 0.5f, 1.0f);

            XImage rightImage = new XImage(imagePath, 0.5f, 0, 0.5f, 1.0f);
            rightImage.setName("imageRight");
            if (CreatorHelper.isEncrypted) {
                rightImage.setLocation(XUI.Location.SDCARD);
            }
            setImagePreMultipleAlpha(rightImage);
            rightImage.setAlpha(alpha);
            rightImage.setSize(width, height);
            rightImage.setEyeMask(XActor.EyeMask.RightEye);
            imageContainer.addChild(rightImage);
            rightImage.setImageSubUV(imagePath, location, 0.5f, 0, 0.5f, 1.0f);
        }
        // Called after the children are attached.
        setOverLay(group);
    }

    /**
     * Returns without adding anything when the hotspot or its image data is missing.
     */
    public void loadImageHotPot(HotPotData.HotPot hotPotData) {
        if (hotPotData == null) {
            return;
        }
        ImageData imageData = DataUtils.getImageData(hotPotData);
        if (imageData == null) {
            return;
        }
        //数据中的宽、高
        float actorWidth = imageData.getImageWidth();
        float actorHeight = imageData.getImageHeight();
        // Data sizes are scaled by actorFactor, so 200 at a factor of 1.5 becomes 300.
        actorWidth = actorWidth * actorFactor;
        actorHeight = actorHeight * actorFactor;
        //计算出位置信息（经纬）
        HotPotData.Vec2 mPosition = hotPotData.getMPosition();
        //根据图标位置调整父节点位置
        HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPotData);
        // The icon position takes precedence over the hotspot position when hotspot info exists.
        float[] position = getCenterPosition(hotspotInfo != null ? hotspotInfo.getIconPos() : mPosition, hotspotInfo, actorWidth, actorHeight);

        float centerX = position[0];
        float centerY = position[1];

        //创建最外层容器
        XActorGroup mainActor = getActorGroup(hotPotData, hotspotInfo, actorWidth, actorHeight, centerX, centerY, position[2], hotPotData.getScale(), hotPotData.getIsShow());
        // Registered before its children are built. The copy-on-write list lets readers iterate
        // while hotspots are added.
        hotPotActors.add(mainActor);

        XActorGroup headActor = new XActorGroup();
        headActor.setName("headGroup");
        headActor.setSize(0, 0);
        mainActor.addChild(headActor, new XActorGroup.LayoutParam(0, 0, 0, 2));

        HotspotBean hotspotBean = new HotspotBean();
        hotspotBean.hotspotInfo = DataUtils.getHotspotInfo(hotPotData);
        hotspotBean.hotPotShowType = 0;
        Log.e("classs", hotPotData.getMHotPotID() + " loadImageHotPot");
        // Trigger data is attached to the head group before the image content is built.
        initTriggerData(hotPotData, hotspotBean, headActor, false);

        handleImageHotspot(hotPotData, imageData, hotspotInfo, mainActor, centerX, centerY);
    }

    /**
     * Uses two passes. GIFs and items of type 3 go to handleGif first, with the first path as the
     * default image. The second pass skips them. The item list, textureNames and, when used, the
     * position list are indexed in step with pathList and must be at least as long. An empty
     * pathList adds no images but still sets up triggers and playback.
     */
    public void loadImageList(List<String> pathList, ImageListData imageListData, float width, float height,
                                 float offsetX, float offsetY, AutoPlayGroup group, String prefix,
                                 List<String> textureNames, int imageListArrowType, int hotPotClickType,
                                 int type, XActorGroup actorGroup, NpvHotPotData npvData,
                                 HotPotData.HotPot hotPot, boolean isPreview, boolean isCanPlay, int imageListType) {
        if (pathList.size() > 0) {
            //设置第一张为默认图片
            String defaultImage = pathList.get(0);
            int index = 0;
            for (String gifPath : pathList) {
                LogUtil.d("CreatorAllBaseScene", "gifPath = " + gifPath);
                ImageListData.ImageListItemData itemData = imageListData.getItemDataList().get(index);
                if (FileUtils.isGIF(gifPath) || itemData.getType() == 3) {
                    handleGif(imageListData, index, gifPath, width, height, offsetX, offsetY, group, defaultImage, prefix);
                }
                index++;
            }
            int imageListSize = pathList.size();
            int i;
            loadImage:
            for (i = 0; i < imageListSize; i++) {
                String path = pathList.get(i);
                LogUtil.d("CreatorAllBaseScene", "imagePath = " + path);
                ImageListData.ImageListItemData itemData = imageListData.getItemDataList().get(i);
                if (FileUtils.isGIF(pathList.get(i)) || itemData.getType() == 3) {
                    continue loadImage;
                }
                String textureName = textureNames.get(i);
                String filePath = pathList.get(i);
                // When the width or height read from the KTX file is 0, no actor is added for that
                // image, which also avoids dividing by zero.
                if (filePath.endsWith("ktx")) {
                    if (CreatorHelper.isNpxEncrypted) {
                        // Copy of the loop index for capture by the listener.
                        int finalI = i;
                        BaseData.FilePositionInfo filePositionInfo = imageListData.getPositionInfoList().get(finalI);
                        // Completes asynchronously, so actors may be added to the group after this
                        // method returns and in any order.
                        ImageLoaderUtils.loadImage(this, filePositionInfo, filePath, new KtxLoadListener() {
                            @Override
                            public void onLoadComplete(String path) {
                                int[] imageSize = FileUtils.getNtxFileSize(filePositionInfo);
                                int ntxWidth = imageSize[0];
                                int ntxHeight = imageSize[1];
                                if (ntxWidth != 0 && ntxHeight != 0) {
                                    imageRatioMap.put(filePath, ntxWidth * 1.0f / ntxHeight);
                                    // Passes pathList, because this ratio was stored under the
                                    // file path.
                                    XActor imageActor = loadImageListActor(imageListType, finalI, pathList, group, imageListData.getAlpha());
                                    // Actor map key is the prefix plus the MD5 of the file path,
                                    // the same on every branch.
                                    group.addToActorMap(prefix + Utils.getStringMD5(filePath), imageActor);
                                }
                            }
                        });
                    } else {
                        int[] imageSize = FileUtils.getNtxFileSize(filePath);
                        int ntxWidth = imageSize[0];
                        int ntxHeight = imageSize[1];
                        if (ntxWidth != 0 && ntxHeight != 0) {
                            imageRatioMap.put(filePath, ntxWidth * 1.0f / ntxHeight);
                            XActor imageActor = loadImageListActor(imageListType, i, pathList, group, imageListData.getAlpha());
                            group.addToActorMap(prefix + Utils.getStringMD5(filePath), imageActor);
                        }
                    }
                } else {
                    if (ProductType.isPhone()) {
                        boolean isHasFilePos = imageListData.isHasFilePos();
                        BaseData.FilePositionInfo filePositionInfo = null;
                        if (imageListData.isHasFilePos()) {
                            filePositionInfo = imageListData.getPositionInfoList().get(i);
                        }
                        int finalI = i;
                        ImageLoaderUtils.loadImage(this, isHasFilePos, filePositionInfo, filePath, new ImageLoadListener() {
                            @Override
                            public void onLoadComplete(Bitmap bitmap) {
                                // A missing or recycled bitmap leaves this index without an actor.
                                if (bitmap == null || bitmap.isRecycled()) {
                                    return;
                                }
                                imageRatioMap.put(textureName, bitmap.getWidth() * 1.0f / bitmap.getHeight());
                                // A texture that already exists under this name is reused, not
                                // created again.
                                if (PicturesUtil.isBitmapTextureCreated(textureName)) {
                                    // Passes textureNames, because this ratio was stored under the
                                    // texture name.
                                    XActor imageActor = loadImageListActor(imageListType, finalI, textureNames, group, imageListData.getAlpha());
                                    group.addToActorMap(prefix + Utils.getStringMD5(filePath), imageActor);
                                } else {
                                    PicturesUtil.createBitmapTexture(bitmap, textureName, (texName, success) -> {
                                        XActor imageActor = loadImageListActor(imageListType, finalI, textureNames, group, imageListData.getAlpha());
                                        group.addToActorMap(prefix + Utils.getStringMD5(filePath), imageActor);
                                    });
                                }
                            }
                        });
                    } else {
                        // Off the phone, loading is queued through TextureController instead of
                        // being done here.
                        ImageListLoader imageLoader = new ImageListLoader(this, group, imageRatioMap, textureNames, textureName, filePath, prefix, imageListType, i, imageListData.isHasFilePos(), imageListData.isHasFilePos() ? imageListData.getPositionInfoList().get(i) : null, isPreview, imageListData.getAlpha());
                        TextureController.getInstance().addLoader(imageLoader);
                    }
                }
            }
            // Arrows are added only for more than one image and a nonzero arrow type.
            if (pathList.size() > 1 && imageListArrowType != 0) {
                addArrow(group, height, textureNames, imageListType, imageListData.isHasFilePos(), imageListData.getPositionInfoList(), isCanPlay);
            }
        }
        // hotPot is dereferenced unconditionally and must not be null.
        boolean isSetGlobalTrigger = hotPot.getIsSetGlobalTrigger();
        HotPotData.HotspotTriggerEffect mHotspotTriggerEffect = hotPot.getMHotspotTriggerEffect();
        // The scene-wide trigger effect replaces the hotspot's own one when the global flag is
        // set.
        HotPotData.HotspotTriggerEffect temp = isSetGlobalTrigger ? hotspotTriggerEffect : mHotspotTriggerEffect;

        // Preview skips the related actor, the enable state and the click listener. Autoplay still
        // follows isCanPlay below.
        if (!isPreview) {
            if (npvData != null) {
                npvData.setRelatedActor(group);
            }
            if (!isCanPlay) {
                // Click type 1 plays automatically, and every other type leaves the group
                // disabled.
                if (hotPotClickType != 1) {
                    group.setEnabled(false);
                } else {
                    group.startAutoPlay();
                }
                if (actorGroup != null) {
                    // navigation is dereferenced here and must be set whenever actorGroup is
                    // non-null.
                    actorGroup.setEventListener(new ImageNormalActorListener(this, group, hotPotClickType, type, actorGroup,
                            navigation.getMClickLarger(), buildSoundPath(navigation.getMClickAudioPath()),
                            imageListData.getDisplayAlign(), temp, imageListData.isSetVideoPause(),
                            imageListData.getId(), imageListData.getTriggerType(), imageListData.getObjectId(),
                            NewNormalActorListener.MemberHelper.build(imageListData.isGlobal(), imageListData.getHotspotType(), imageListData.getHotspotName())));
                }
            }
        }

        if (isCanPlay) {
            group.startAutoPlay();
        }
    }

    /**
     * Fits the image into the group minus the close-button margin, keeping its ratio. With a
     * 400x300 area, ratio 2 gives 400x200 and ratio 0.5 gives 150x300. Ratio 1 first gives
     * 400x400, which is too tall, so it becomes 300x300. With no stored ratio the image fills the
     * whole area.
     */
    public XActor loadImageListActor(int imageListType, int i, List<String> imageList, XActorGroup group, float alpha) {
        HotspotGroupHelper.CloseMarginSize closeButtonSizeTag = HotspotGroupHelper.getCloseButtonSizeTag(group);
        float imgW = group.getWidth() - closeButtonSizeTag.getWidth();
        float imgH = group.getHeight() - closeButtonSizeTag.getHeight();

        String textureName = imageList.get(i);
        Float imageRatio = imageRatioMap.get(textureName);
        if (imageRatio != null) {
            // A ratio below 1 is sized from the height and one of 1 or more from the width. Each
            // is then clamped if the other side overflows.
            if (imageRatio < 1) {
                imgW = imgH * imageRatio;
                if (imgW > group.getWidth() - closeButtonSizeTag.getWidth()) {
                    imgW = group.getWidth() - closeButtonSizeTag.getWidth();
                    imgH = imgW / imageRatio;
                }
            } else {
                imgH = imgW / imageRatio;
                if (imgH > group.getHeight() - closeButtonSizeTag.getHeight()) {
                    imgH = group.getHeight() - closeButtonSizeTag.getHeight();
                    imgW = imgH * imageRatio;
                }
            }
        }
        if (imageListType == 0) {
            XImage image = new XImage(textureName);
            image.setName("image2D");
            if (CreatorHelper.isEncrypted) {
                image.setLocation(XUI.Location.SDCARD);
            }
            setImagePreMultipleAlpha(image);
            image.setSize(imgW, imgH);
            image.setAlpha(alpha);
            group.addChild(image, new XActorGroup.LayoutParam(0, 0, 0));
            // Only the first image starts enabled, and the others wait for the list to switch to
            // them.
            image.setEnabled(i == 0);
            setOverLay(group);
            return image;
        } else {
            XActorGroup imageContainer = new XActorGroup();
            imageContainer.setSize(imgW, imgH);
            group.addChild(imageContainer, new XActorGroup.LayoutParam(0, 0, 0));
            imageContainer.setEnabled(i == 0);

            XImage leftImage = new XImage(textureName, 0, 0, 0.5f, 1.0f);
            leftImage.setName("imageLeft");
            if (CreatorHelper.isEncrypted) {
                leftImage.setLocation(XUI.Location.SDCARD);
            }
            setImagePreMultipleAlpha(leftImage);
            leftImage.setAlpha(alpha);
            leftImage.setSize(imgW, imgH);
            leftImage.setEyeMask(XActor.EyeMask.LeftEye);
            imageContainer.addChild(leftImage);
            leftImage.setImageName(textureName, 0.0f, 0.0f, 0.5f, 1.0f);

            XImage rightImage = new XImage(textureName, 0.5f, 0, 0.5f, 1.0f);
            rightImage.setName("imageRight");
            if (CreatorHelper.isEncrypted) {
                rightImage.setLocation(XUI.Location.SDCARD);
            }
            setImagePreMultipleAlpha(rightImage);
            rightImage.setAlpha(alpha);
            rightImage.setSize(imgW, imgH);
            rightImage.setEyeMask(XActor.EyeMask.RightEye);
            imageContainer.addChild(rightImage);
            rightImage.setImageName(textureName, 0.5f, 0, 0.5f, 1.0f);
            setOverLay(group);
            return imageContainer;
        }
    }

    /**
     * Same flow as loadImageHotPot for image lists, and it likewise returns silently on missing
     * data.
     */
    public void loadImageListHotPot(HotPotData.HotPot hotPotData) {
        if (hotPotData == null) {
            return;
        }
        ImageListData imageListData = DataUtils.getImageListData(hotPotData);
        if (imageListData == null) {
            return;
        }

        //数据中的宽、高
        float actorWidth = imageListData.getImageWidth();
        float actorHeight = imageListData.getImageHeight();

        actorWidth = actorWidth * actorFactor;
        actorHeight = actorHeight * actorFactor;

        //计算出位置信息（经纬）
        HotPotData.Vec2 mPosition = hotPotData.getMPosition();
        //根据图标位置调整父节点位置
        HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPotData);
        // The icon position takes precedence over the hotspot position when hotspot info exists.
        float[] position = getCenterPosition(hotspotInfo != null ? hotspotInfo.getIconPos() : mPosition, hotspotInfo, actorWidth, actorHeight);
        float centerX = position[0];
        float centerY = position[1];

        //创建最外层容器
        XActorGroup mainActor = getActorGroup(hotPotData, hotspotInfo, actorWidth, actorHeight, centerX, centerY, position[2], hotPotData.getScale(), hotPotData.getIsShow());
        hotPotActors.add(mainActor);

        XActorGroup headActor = new XActorGroup();
        headActor.setName("headGroup");
        headActor.setSize(0, 0);
        mainActor.addChild(headActor, new XActorGroup.LayoutParam(0, 0, 0, 2));

        HotspotBean hotspotBean = new HotspotBean();
        hotspotBean.hotspotInfo = DataUtils.getHotspotInfo(hotPotData);
        hotspotBean.hotPotShowType = 0;
        initTriggerData(hotPotData, hotspotBean, headActor, false);

        Log.e("classs", hotPotData.getMHotPotID() + " loadImageListHotPot");
        handleImageListHotspot(hotPotData, imageListData, hotspotInfo, mainActor, centerX, centerY);
    }
}
