package com.brisato.creator.scene;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.Vec2;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.ZData2D;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.util.ArrayList;
import java.util.List;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XPanel;
import x.core.ui.XSpaceRect;
import x.core.ui.animation.XAnimGIFImage;
import x.core.util.PicturesUtil;
import x.core.util.XVec3;

/**
 * This scene loads selector components and their parts into 3D or 2D layouts.
 */
public class CreatorAllBaseScene extends RenderBaseScene implements RenderBaseScene.LoadingAnimListener, NVRScreenShotListener, ConditionManager.OnConditionMatchListener {
    public int sceneId = -1;
    public int renderMode;// 3d:2
    public boolean isNeedResetViewAngle;//是否需要重置视角
    public HotPotDataManager hotPotDataManager;
    public NptData nptData;
    public RetrofitHelper retrofitHelper;
    public XPanel photoGroup;
    public int selectorMaxLayer = 0;
    public SparseIntArray zIndexArray = new SparseIntArray();//hotPotId : zIndex
    public List<Integer> selectorSwitchIdList = new ArrayList<>();
    public SparseArray<XActor> selectorVideoSparseArray = new SparseArray<>();
    public SparseArray<XActor> selectorImageListSparseArray = new SparseArray<>();
    public SparseArray<Vec3> componentPositionArray = new SparseArray<>();

    public void loadComponentList(HotPotData.SkyBoxSceneAttribute skyBoxSceneAttribute,
                                  float sceneWidth, float sceneHeight, int jumpSceneId, float vrVideoWidth, float vrVideoHeight,
                                  float selectorScale, XActorGroup overlayGroup, XPanel contentGroup,XPanel overlayPanel) {
        List<HotPotData.Component> componentList = skyBoxSceneAttribute.getMComponentsList();
        // With no components, only the overlay is set and the selector arrays are left as they
        // were.
        if (componentList == null || componentList.size() <= 0) {
            setOverLay(contentGroup);
        } else {
            selectorVideoSparseArray.clear();
            selectorImageListSparseArray.clear();
            for (HotPotData.Component selector : componentList) {
                // Hidden items are skipped only when the version is 590 or higher; below that
                // every item is loaded.
                if(CreatorHelper.version >= 590){
                    if(!selector.getItemShow()){
                        continue;
                    }
                }
                int id = selector.getMId();
                int selectorType = selector.getMType();
                HotPotData.Vec2 position = selector.getMPosition();
                HotPotData.Vec2 size = selector.getMSize();
                // Only size is scaled, not position. For example, 200x100 at scale 1.5 becomes
                // 300x150.
                float selectorScaleTemp = getSelectorItemScale(selector);
                if (selectorScaleTemp != 1.0f) {
                    HotPotData.Vec2.Builder builder = HotPotData.Vec2.newBuilder();
                    builder.setMX(size.getMX() * selectorScaleTemp);
                    builder.setMY(size.getMY() * selectorScaleTemp);
                    size = builder.build();
                }
                float transparent = selector.getMOpacity();
                float rotate = selector.getMRotateAngle();
                int zIndex = selector.getMZValue();
                LogUtil.d("CreatorAllBaseScene", "loadComponentActor zIndex = " + zIndex);
                // The clamp only runs when zIndex exceeds the current maximum. While
                // selectorMaxLayer holds only clamped values, any zIndex above 200 is cut to 200,
                // and the static CreatorHelper copy follows it.
                if (zIndex > selectorMaxLayer) {
                    if (zIndex > 200) {
                        zIndex = 200;
                    }
                    selectorMaxLayer = zIndex;
                    CreatorHelper.selectorMaxLayer = selectorMaxLayer;
                }
                // This local sceneId is the jump target and hides the sceneId field for the rest
                // of the loop.
                int sceneId = selector.getMJumpSceneId();
                HotPotData.HotPot hotPot = null;
                int hotspotId = -1;
                selectorSwitchIdList.add(sceneId);
                // zIndexArray gets an entry only when a hotspot is present; otherwise hotspotId
                // stays -1.
                if (selector.hasMHotspot() && null != (hotPot = selector.getMHotspot())) {
                    hotspotId = hotPot.getMHotPotID();
                    zIndexArray.put(hotspotId, zIndex);
                }
                long jumpSceneStartTime = selector.getJumpSceneStartTime();
                // The listener reports to contentGroup on phone and to overlayPanel otherwise.
                SelectorActorListener xActorEventListener = new SelectorActorListener(sceneId, id, hotPot, ProductType.isPhone() ? contentGroup : overlayPanel, jumpSceneStartTime);
                // Types 4 and 9 are handled as image buttons even when a sub-component is set. A
                // sub-component that is the same object as its default instance counts as absent.
                // Only the common button gets selectorScale and overlayGroup; the others get
                // getItemScale.
                if (selectorType == 4 || selectorType == 9) {
                    //图片按钮
                    handleSelectorImageButton(size, selector, id, sceneWidth, sceneHeight, transparent, xActorEventListener,
                            hotPot, sceneId, jumpSceneId, vrVideoWidth, vrVideoHeight, position, contentGroup, zIndex);
                } else if (selector.hasImglistComponent() && selector.getImglistComponent() != HotPotData.ImgListComponent.getDefaultInstance()) {
                    handleSelectorImageListButton(size, selector.getImglistComponent(), id, sceneWidth, sceneHeight, transparent, xActorEventListener,
                            hotPot, sceneId, jumpSceneId, vrVideoWidth, vrVideoHeight, position, contentGroup, zIndex, getItemScale(selector), rotate);
                } else if (selector.hasSurroundComponent() && selector.getSurroundComponent() != HotPotData.SurroundComponent.getDefaultInstance()) {
                    handleSelectorRingButton(size, selector.getSurroundComponent(), id, sceneWidth, sceneHeight, transparent, xActorEventListener,
                            hotPot, sceneId, jumpSceneId, vrVideoWidth, vrVideoHeight, position, contentGroup, zIndex, getItemScale(selector), rotate);
                } else if (selector.hasVideoComponent() && selector.getVideoComponent() != HotPotData.VideoComponent.getDefaultInstance()) {
                    handleSelectorVideoButton(size, selector.getVideoComponent(), selector.getImagePath(), id, sceneWidth, sceneHeight, transparent, xActorEventListener,
                            hotPot, sceneId, jumpSceneId, vrVideoWidth, vrVideoHeight, position, contentGroup, zIndex, getItemScale(selector), rotate);
                } else {
                    handleSelectorCommonButton(size, selector, id, sceneWidth, sceneHeight, transparent, xActorEventListener,
                            hotPot, sceneId, jumpSceneId, vrVideoWidth, vrVideoHeight, selectorScale, position, contentGroup, zIndex, overlayGroup, selectorType);
                }
            }
        }
    }


    /**
     * 依次加载所有组件，及组件下的部件
     *
     * @param componentNum 组件序号
     */
    public void loadComponentParts(final int componentNum) {
        // This is cleared right away, while the part loads run later from the queue.
        componentPositionArray.clear();
        List<HotPotData.HotPot> hotPotList = hotPotDataManager.getComponentParts(componentNum);
        if (hotPotList != null && hotPotList.size() > 0) {
            for (HotPotData.HotPot hotPot : hotPotList) {
                // The type is read now and captured by the queued task. Part types not listed
                // below are ignored.
                final HotPotData.HotPotEnum hotPotType = hotPot.getMAttribute().getMHotPotType();
                //放在队列中执行
                addToQueue(1, new Runnable() {
                    @Override
                    public void run() {
                        if (hotPotType == HotPotData.HotPotEnum.PartsEnum_Image || hotPotType == HotPotData.HotPotEnum.PartsEnum_GIF) {
                            //加载图片
                            loadImageHotPot(hotPot);
                        } else if (hotPotType == HotPotData.HotPotEnum.PartsEnum_ImageList) {
                            loadImageListHotPot(hotPot);
                        } else if (hotPotType == HotPotData.HotPotEnum.PartsEnum_Video || hotPotType == HotPotData.HotPotEnum.PartsEnum_Live) {
                            //加载视频
                            loadVideoHotPot(hotPot, hotPotType == HotPotData.HotPotEnum.PartsEnum_Live);
                        } else if (hotPotType == HotPotData.HotPotEnum.PartsEnum_Label) {
                            //加载标签
                            loadLabelHotPot(hotPot);
                        } else if (hotPotType == HotPotData.HotPotEnum.PartsEnum_Model) {
                            //加载3D部件
                            loadComponentModel(hotPot);
                        } else if (hotPotType == HotPotData.HotPotEnum.PartsEnum_App) {
                            loadAppHotPot(hotPot);
                        }
                    }
                });
            }
        }

    }

    /**
     * This builds the group for one hotspot. Render mode 2 places it on the sphere in 3D; any
     * other mode lays it out on photoGroup in 2D.
     */
    public XActorGroup loadGroup(HotspotBean hotspotBean) {
        XActorGroup componentActorGroup = new XActorGroup();
        // The height includes the name label, so the label sits inside the group bounds.
        componentActorGroup.setSize(hotspotBean.hotPotWidth, hotspotBean.hotPotHeight + hotspotBean.actorNameHeight);
        if (renderMode == 2) {
            //适配3d模式
            if (hotspotBean.isModel) {
                // For a model the translate is applied first, but the centre position wins when
                // the view angle is reset.
                HotPotData.Vec3 translate = hotspotBean.appearance.getMTranslate();
                componentActorGroup.setCenterPosition(translate.getMX(), translate.getMY(), translate.getMZ());
                if (isNeedResetViewAngle) {
                    componentActorGroup.setCenterPosition(hotspotBean.centerPosition.getX(), hotspotBean.centerPosition.getY(), hotspotBean.centerPosition.getZ());
                }
            } else {
                componentActorGroup.setCenterPosition(hotspotBean.centerPosition.getX(), hotspotBean.centerPosition.getY(), hotspotBean.centerPosition.getZ());
            }
            // The group is turned toward the origin before the euler rotations are added on top.
            componentActorGroup.towardOrigin_Sphere();
            componentActorGroup.setEnableSelection(false);
            componentActorGroup.setRenderOrder(ProductType.isPhone() ? Constants.RENDER_ORDER_PHONE_HOT_POT : 8);
            componentActorGroup.setScale(hotspotBean.scale, hotspotBean.scale, hotspotBean.scale);

            // The group is fully configured and returned even when it is not shown; it is just not
            // added to the scene.
            if (hotspotBean.isShow) {
                addActor(componentActorGroup);
            }
            if (hotspotBean.hotspotInfo != null) {
                HotPotData.Vec3 eulerAngle = hotspotBean.hotspotInfo.getEulerAngle();
                // X and Y are applied as 360 minus the stored angle and Z as stored. For example,
                // an X angle of 30 becomes 330.
                float rotX = 360 - eulerAngle.getMX();
                float rotY = 360 - eulerAngle.getMY();
                float rotZ = eulerAngle.getMZ();
                XSpaceRect spaceRect = componentActorGroup.getSpaceRect();
                XVec3 front = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ());
                XVec3 up = new XVec3(spaceRect.getUpX(), spaceRect.getUpY(), spaceRect.getUpZ());
                XVec3 right = new XVec3(spaceRect.getRightX(), spaceRect.getRightY(), spaceRect.getRightZ());
                // newUp is up × front and is the axis for the X angle. All three axes are taken
                // before any rotation, so the later rotations use the original axes. The order Z,
                // then X, then Y changes the final pose if reordered.
                XVec3 newUp = up.crossProduct(front);
                XVec3 rotCenter = new XVec3(hotspotBean.centerPosition.getX(), hotspotBean.centerPosition.getY(), hotspotBean.centerPosition.getZ());
                componentActorGroup.setRotationBy(rotCenter, front, rotZ);
                componentActorGroup.setRotationBy(rotCenter, newUp, rotX);
                componentActorGroup.setRotationBy(rotCenter, up, rotY);
                LogUtil.d("CreatorAllBaseScene", "front = " + front.toString() + " up = " + up.toString() + " right = " + right.toString() + " newUp = " + up.toString() + " newRight = " + newUp.toString() + " rotCenter = " + rotCenter.toString() + " eulerAngle.getMZ() = " + eulerAngle.getMZ() + " eulerAngle.getMX() = " + eulerAngle.getMX() + " eulerAngle.getMY() = " + eulerAngle.getMY());
            }
        } else {
            //适配2d模式
            float groundW;
            float groundH;
            Vec2 groundCoord;
            // VR uses the default screen mapping; other products map against the video size.
            if (ProductType.isVr()) {
                groundCoord = Utils.getScreenCoord(hotspotBean.position);
            } else {
                groundCoord = Utils.getScreenCoord(hotspotBean.position, Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
            }
            // These lines reduce to groundW = x - VIDEO_WIDTH/2 and groundH = VIDEO_HEIGHT/2 - y,
            // so the offset from the panel centre does not depend on the hotspot size. For
            // example, a width of 1000 with x = 700 gives 200, and a height of 600 with y = 100
            // gives 200, with screen y flipped to upward.
            float centerWidth = (Constants.VIDEO_WIDTH - hotspotBean.hotPotWidth) / 2f;
            groundW = -centerWidth + groundCoord.getX() - (hotspotBean.hotPotWidth / 2f);
            float centerHeight = (Constants.VIDEO_HEIGHT - hotspotBean.hotPotHeight - hotspotBean.actorNameHeight) / 2f;
            groundH = centerHeight - groundCoord.getY() + (hotspotBean.hotPotHeight + hotspotBean.actorNameHeight) / 2f;
            componentActorGroup.setScaleCenter(photoGroup.getCenterX() + groundW, photoGroup.getCenterY() + groundH, photoGroup.getCenterZ());
            // In 2D the z scale stays 1, so only x and y scale around the offset point.
            componentActorGroup.setScale(hotspotBean.scale, hotspotBean.scale, 1f);
            if (hotspotBean.isShow) {
                LogUtil.d("CreatorAllBaseScene", "idTest hot id = " + hotspotBean.id);
                ZData2D z2D = getAddZ2D(hotspotBean.id);
                photoGroup.addChild(componentActorGroup, new XActorGroup.LayoutParam(groundW,
                        groundH, z2D.addZ2D, z2D.layout2D));
            }
            if (hotspotBean.hotspotInfo != null) {
                HotPotData.Vec3 eulerAngle = hotspotBean.hotspotInfo.getEulerAngle();
                // In 2D only the Z euler angle is used. The rotation centre depth is the scene
                // centre on phone and -13 otherwise.
                if (ProductType.isPhone()) {
                    componentActorGroup.setRotationCenter(groundW, groundH, getCenterZ());
                } else {
                    componentActorGroup.setRotationCenter(groundW, groundH, -13);
                }
                componentActorGroup.setRotation(0, 0, eulerAngle.getMZ());
            }

        }
        return componentActorGroup;
    }


    /**
     * This adds an animated GIF or WebP to the group, either from local data or after download.
     */
    public void loadHotPotGifActor(final XActorGroup componentActorGroup, final String actorName, String imagePath, final boolean isEnabled,
                            final int frameTime, final float hotPotWidth, final float hotPotHeight, boolean isExistInPackage, HotPotData.FilePosInfo filePosInfo, boolean isWebp, final float alpha) {
        // An "effectActor" is added with the extra layout value 8; other names use the default
        // layout.
        final boolean needAdd = "effectActor".equals(actorName);
        if (Constants.TAG_ISLOCAL) {
            String fileName = FileUtils.getImageHotPotPath(nptData, imagePath);
            XAnimGIFImage gif = ActorUtils.getGIFImage(isExistInPackage ? FileLoader.getInstance().getFileName() : fileName, hotPotWidth, hotPotHeight);
            gif.setAlpha(alpha);
            // Packed GIFs read from the shared package file at the given offset and size, so
            // filePosInfo must be non-null here.
            if (isExistInPackage) {
                gif.setGifDataOffset(filePosInfo.getPosition());
                gif.setGifDataSize(filePosInfo.getSize());
            }
            gif.setIntervalTime(frameTime);
            if (!TextUtils.isEmpty(actorName)) {
                gif.setName(actorName);
            }
            if (isWebp) {
                gif.setAnimatedWebp(true);
            }
            if (needAdd) {
                componentActorGroup.addChild(gif, new XActorGroup.LayoutParam(0, 0, 0, 8));
            } else {
                componentActorGroup.addChild(gif, new XActorGroup.LayoutParam(0, 0, 0));
            }
            gif.setEnabled(isEnabled);
        } else {
            // Online, the file is saved under the last path segment. A path without "/" loads
            // nothing, and a failed download adds no actor.
            final int index = imagePath.lastIndexOf("/");
            if (index != -1) {
                String fileName = imagePath.substring(index + 1);
                retrofitHelper.downloadImage(imagePath, fileName, new RetrofitHelper.onDownloadListener() {
                    @Override
                    public void downloadSuccess(String localPath) {
                        XAnimGIFImage gif = ActorUtils.getGIFImage(localPath, hotPotWidth, hotPotHeight);
                        gif.setAlpha(alpha);
                        gif.setIntervalTime(frameTime);
                        if (!TextUtils.isEmpty(actorName)) {
                            gif.setName(actorName);
                        }
                        if (isWebp) {
                            gif.setAnimatedWebp(true);
                        }
                        if (needAdd) {
                            componentActorGroup.addChild(gif, new XActorGroup.LayoutParam(0, 0, 0, 8));
                        } else {
                            componentActorGroup.addChild(gif, new XActorGroup.LayoutParam(0, 0, 0));
                        }
                        gif.setEnabled(isEnabled);
                    }

                    @Override
                    public void downloadFailed() {
                    }
                });
            }
        }
    }

    /**
     * This adds a static image through one of four paths: encrypted ktx, plain ktx, cached bitmap
     * texture or online load.
     */
    public void loadHotPotImageActor(final int index, final XActorGroup componentActorGroup, final String actorName, String imagePath, final boolean isEnabled,
                              final float hotPotWidth, final float hotPotHeight, boolean isExistInPackage, HotPotData.FilePosInfo filePosInfo, final float alpha) {
        if (Constants.TAG_ISLOCAL) {
            final String fileName = FileUtils.getImageHotPotPath(nptData, imagePath);
            // Encrypted ktx loads asynchronously through the listener; plain ktx is built at once.
            if (fileName.endsWith("ktx")) {
                //ktx文件
                if (CreatorHelper.isNpxEncrypted) {
                    //加密的ktx文件
                    ImageLoaderUtils.loadImage(this, new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize()), fileName, new KtxLoadListener() {
                        @Override
                        public void onLoadComplete(String texturePath) {
                            loadImage(componentActorGroup, actorName, texturePath, isEnabled, hotPotWidth, hotPotHeight, alpha);
                        }
                    });
                } else {
                    //普通ntx文件
                    XActor ntxImage = ActorUtils.getNtxImage(fileName, hotPotWidth, hotPotHeight);
                    ntxImage.setAlpha(alpha);
                    ntxImage.setName(actorName);
                    if ("effectActor".equals(actorName)) {
                        componentActorGroup.addChild(ntxImage, new XActorGroup.LayoutParam(0, 0, 0, 8));
                    } else {
                        componentActorGroup.addChild(ntxImage, new XActorGroup.LayoutParam(0, 0, 0));
                    }
                    ntxImage.setEnabled(isEnabled);
                }
            } else {
                // The key holds the scene field, the part index and the file hash. For example,
                // scene 3, index 2 gives "hotPotImage_3_2" plus the hash, so the same file in two
                // parts gets two textures.
                final String textureName = "hotPotImage_" + sceneId + "_" + index + Utils.getStringMD5(fileName);
                if (!PicturesUtil.isBitmapTextureCreated(textureName)) {
                    // Packed images are read by imagePath plus offset and size, and filePosInfo
                    // must then be non-null. A null or recycled bitmap adds nothing.
                    if (isExistInPackage) {
                        ImageLoaderUtils.loadImage(this, true, new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize()), imagePath, new ImageLoadListener() {
                            @Override
                            public void onLoadComplete(Bitmap bitmap) {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    PicturesUtil.createBitmapTexture(bitmap, textureName, (texturePath, result) -> {
                                        loadImage(componentActorGroup, actorName, textureName, isEnabled, hotPotWidth, hotPotHeight, alpha);
                                    });
                                }
                            }
                        });
                    } else {
                        Bitmap imageBitmap = Utils.getImageBitmap(fileName);
                        if (imageBitmap != null) {
                            PicturesUtil.createBitmapTexture(imageBitmap, textureName, (texturePath, result) -> {
                                loadImage(componentActorGroup, actorName, textureName, isEnabled, hotPotWidth, hotPotHeight, alpha);
                            });
                        }
                    }
                } else {
                    loadImage(componentActorGroup, actorName, textureName, isEnabled, hotPotWidth, hotPotHeight, alpha);
                }
            }
        } else {
            //如果是线上模式
            final String textureName = "hotPotImage_" + Utils.getStringMD5(imagePath);
            if (PicturesUtil.isBitmapTextureCreated(textureName)) {
                loadImage(componentActorGroup, actorName, textureName, isEnabled, hotPotWidth, hotPotHeight, alpha);
            } else {
                // A transparent placeholder is shown at once and renamed to the texture when it is
                // ready.
                final XImage image = loadImage(componentActorGroup, actorName, "transparent.png", isEnabled, hotPotWidth, hotPotHeight, alpha);
                ImageLoaderUtils.loadImage(false, imagePath, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null && !loadedImage.isRecycled()) {
                            if (PicturesUtil.isBitmapTextureCreated(textureName)) {
                                loadImage(componentActorGroup, actorName, textureName, isEnabled, hotPotWidth, hotPotHeight, alpha);
                            } else {
                                PicturesUtil.createBitmapTexture(loadedImage, textureName, (bitmapName, result) -> {
                                    // The rename happens only on success and for this texture's
                                    // name.
                                    if (result && TextUtils.equals(bitmapName, textureName)) {
                                        image.setImageName(bitmapName);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }


}
