package com.brisato.creator.scene;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisato.creator.R;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.ImageListData;
import com.brisato.creator.data.ModelData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.MatrixUtils;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.AutoPlayGroup;
import com.brisato.creator.view.HaveDirectionKeyXAndroidUI;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorStateListener;
import x.core.listener.IXModelLoadListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XModelActor;
import x.core.ui.XPanel;
import x.core.ui.XSpaceRect;
import x.core.ui.XStaticModelActor;
import x.core.ui.XUI;
import x.core.ui.animation.XAnimGIFImage;
import x.core.ui.surface.XSurfaceArea;
import x.core.ui.surface.XSurfaceConfig;
import x.core.ui.view.XAndroidUI;
import x.core.ui.view.XAndroidView;
import x.core.util.XVec3;

/**
 * Scene base shared by creator scenes. It holds the hotspot, model, scene and trigger lists and
 * builds web panels, backgrounds, GIF frames and model hotspots.
 */
public class CreatorAllBaseScene extends RenderBaseScene implements NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {
    public NptData nptData;

    public int renderMode;
    public boolean needDividedBy1000;
    public boolean isNeedResetViewAngle;

    /**
     * Copy-on-write means iterators work on a snapshot and never throw
     * ConcurrentModificationException while hotspots are being appended.
     */
    public List<NpvHotPotData> hotPotDataList = new CopyOnWriteArrayList<>();

    public HotPotDataManager hotPotDataManager;
    public RetrofitHelper retrofitHelper;
    /**
     * Set only while a VR gaze is over a model hotspot, and null otherwise.
     */
    public XActor tempXActor = null;
    public float[] tempMvpMatrix = null;
    public float radius = 18;

    public List<ModelData> modelList = new ArrayList<>();
    public List<SceneData> sceneList = new ArrayList<>();
    public List<TriggerData> triggerDataList = new ArrayList<>();

    public float getRadius() {
        return radius;
    }

    public int getRenderMode() {
        return renderMode;
    }

    /**
     * Returns the first scene with a matching id, or null when none matches or the list is empty.
     */
    public SceneData getSceneData(int sceneId) {
        if (sceneList != null && sceneList.size() > 0) {
            for (SceneData sceneData : sceneList) {
                if (sceneId == sceneData.getSceneId()) {
                    return sceneData;
                }
            }
        }
        return null;
    }

    public List<TriggerData> getTriggerDataList() {
        return triggerDataList;
    }

    /**
     * webViews is a one-element holder. It is filled once the layout loads and cleared when the
     * actor is destroyed.
     */
    public XAndroidUI getXAndroidUI(final XVec3 center, float width, float height, XSpaceRect position, int textureWidth, int textureHeight,
                                       final WebView[] webViews, final String url) {
        // Selection and touch handling are turned on only when the product is not a phone.
        XSurfaceArea.Parameters buttonSurfaceParameters = new XSurfaceArea.Builder(this, XSurfaceConfig.Mode.MODE_2D,
                XSurfaceConfig.Format.TYPE_PLANE)
                .setCenter(center).setSizeAdaptive(false)
                .setEnableSelection(!ProductType.isPhone()).setWidth(width)
                .setHeight(height).setPosition(position)
                .buildParameters();
        HaveDirectionKeyXAndroidUI xAndroidUI = new HaveDirectionKeyXAndroidUI(CreatorAllBaseScene.this,
                buttonSurfaceParameters);

        xAndroidUI.setContentView(R.layout.layout_webview,
                textureWidth, textureHeight,
                new XAndroidUI.OnContentViewLoadedListener() {
                    @Override
                    public void OnContentViewLoaded() {
                        // The WebView is looked up by id through the activity, not through the
                        // panel.
                        webViews[0] = (WebView) getActivity().findViewById(R.id.webview);
                        webViews[0].loadUrl(url);
                        webViews[0].getSettings().setJavaScriptEnabled(true);
                        webViews[0].setWebChromeClient(new WebChromeClient());
                        webViews[0].setWebViewClient(new WebViewClient());
                    }
                });

        xAndroidUI.setCheckSelection(!ProductType.isPhone());
        xAndroidUI.setIsTouchModel(!ProductType.isPhone());
        xAndroidUI.setStateListener(new IXActorStateListener() {
            @Override
            public void onActorDestroy(final XActor xActor) {
                // Android views must be touched on the UI thread. The surface and child views are
                // detached before the WebView is destroyed, and the slot is then cleared.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (xActor instanceof XAndroidUI) {
                            XAndroidView xAndroidView = ((XAndroidUI) xActor).getAndroidView();
                            if (xAndroidView != null) {
                                xAndroidView.removeSurface();
                                xAndroidView.removeAllViews();
                            }
                        }
                        webViews[0].removeAllViews();
                        webViews[0].destroy();
                        webViews[0] = null;
                    }
                });
            }

            @Override
            public void onActorCreate(XActor xActor) {

            }

            @Override
            public void onActorDismiss(XActor xActor) {

            }

            @Override
            public void onActorShow(XActor xActor) {

            }
        });
        return xAndroidUI;
    }

    /**
     * Sets a panel background from one of three sources. bgOpacity is a percentage, so 60 becomes
     * alpha 0.6.
     */
    public void handleBackground(boolean isShowFile, final BaseData.FilePositionInfo positionInfo, final HotPotData.SkinSet skinSet,
                                    final XPanel panel, final float bgOpacity, String filePath) {
        if (CreatorHelper.isNpxEncrypted) {
            if (isShowFile) {
                // Loading is asynchronous, so alpha can only be applied once the background
                // exists. The filePath branch below gets no alpha.
                ImageLoaderUtils.loadImage(CreatorAllBaseScene.this, positionInfo, skinSet.getMUserDefineFilePath(), new KtxLoadListener() {
                    @Override
                    public void onLoadComplete(String path) {
                        panel.setBackGround(path);
                        panel.getBackGround().setAlpha((float) bgOpacity / 100f);
                    }
                });
            } else {
                panel.setBackGround(filePath);
            }
        } else {
            if (CreatorHelper.isEncrypted && isShowFile) {
                // The chosen path is resolved against the local data or through the hotspot
                // manager, and in both cases it is read as an SD card location.
                String bgPath = fileChoose(skinSet.getMFileUrl(), skinSet.getMUserDefineFilePath());
                if (Constants.TAG_ISLOCAL) {
                    bgPath = FileUtils.getImagePath(nptData, bgPath);
                } else {
                    bgPath = hotPotDataManager.getFileUrl(bgPath);
                }
                panel.setBackGround(bgPath, XUI.Location.SDCARD);
            } else {
                panel.setBackGround(filePath);
            }
            // Opacity applies only to the file background, not to the plain filePath one.
            if (isShowFile) {
                panel.getBackGround().setAlpha((float) bgOpacity / 100f);
            }
        }
    }

    /**
     * Prefers the static image child over the GIF child. Returns null when the group is null or
     * has neither child.
     */
    public XActor getVideoThumb(XActorGroup videoHotpotActorGroup) {
        if (videoHotpotActorGroup != null) {
            XActor videoImage = videoHotpotActorGroup.getChild("image2D");
            if (videoImage != null) {
                return videoImage;
            }
            XActor gifImage = videoHotpotActorGroup.getChild("gifImage");
            if (gifImage != null) {
                return gifImage;
            }
        }
        return null;
    }

    /**
     * Builds the timeline entry for one hotspot and registers it in hotPotDataList.
     */
    public NpvHotPotData getNpvHotPotData(HotPotData.HotPot hotPot, XActorGroup xActorGroup) {
        HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPot);
        long startTime = hotPot.getMStartTime();
        long endTime = hotPot.getMEndTime();
        NpvHotPotData npvHotPotData = new NpvHotPotData();
        npvHotPotData.setHotId(String.valueOf(hotPot.getMHotPotID()));
        // When needDividedBy1000 is false the stored values are multiplied by 1000 (3 becomes
        // 3000). When it is true they are used unchanged.
        npvHotPotData.setStartTime(needDividedBy1000 ? startTime : startTime * 1000);
        // A negative end time means the hotspot lasts until the media ends.
        if (endTime < 0) {
            npvHotPotData.setEndTime(getDuration());
        } else {
            npvHotPotData.setEndTime(needDividedBy1000 ? endTime : endTime * 1000);
        }
        npvHotPotData.setHotpotActor(xActorGroup);
        npvHotPotData.setShowType(1);
        npvHotPotData.setDisappearType(1);

        if (ProductType.isVr()) {
            npvHotPotData.setDisplayLayer(false);
        }

        // 4: video image hotspot, 5: audio hotspot
        if (hotPot.hasMVideoImageHotPot() || (hotspotInfo != null && hotspotInfo.hasVideoImageHotPot())) {
            npvHotPotData.setType(4);
        } else if (hotPot.hasMAudioHotPot() || (hotspotInfo != null && hotspotInfo.hasAudioHotPot())) {
            npvHotPotData.setType(5);
        }
        boolean isShow = hotPot.getIsShow();
        // older data versions always show the hotspot
        if (CreatorHelper.version < 590) {
            isShow = true;
        }
        npvHotPotData.setShow(isShow);
        npvHotPotData.setNeedUpdate(isShow);
        // Every call appends a new entry, so calling this twice for the same hotspot lists it
        // twice.
        hotPotDataList.add(npvHotPotData);
        return npvHotPotData;
    }

    /**
     * Adds frame i of an image list to the auto-play group, reading it locally or downloading it
     * first.
     */
    public void handleGif(final ImageListData imageListData, final int i, final String AbsolutePath, final float webpWidthLimit,
                             final float limit, final float width, final float webpScale, final AutoPlayGroup autoPlayGroup,
                             final String firstPath, final String hotPotImageCacheName) {
        if (Constants.TAG_ISLOCAL) {
            boolean isAnimatedWebp = false;
            // The type code is read per item, so frames in one list may differ.
            ImageListData.ImageListItemData imageListItemData = imageListData.getItemDataList().get(i);
            // type 3 is an animated webp
            if (imageListItemData.getType() == 3) {
                isAnimatedWebp = true;
            }
            int imageSize[] = null;
            if (imageListData.isHasFilePos()) {
                BaseData.FilePositionInfo filePositionInfo = imageListData.getPositionInfoList().get(i);
                if (isAnimatedWebp) {
                    imageSize = new int[]{imageListItemData.getImageWidth(), imageListItemData.getImageHeight()};
                } else {
                    // For packed data the GIF header bytes are read from the container to get the
                    // size.
                    byte[] gifDecode = FileLoader.getInstance().read(filePositionInfo.getOffset(), filePositionInfo.getLength());
                    imageSize = Utils.getGifImageSize(gifDecode);
                }
            } else {
                if (isAnimatedWebp) {
                    imageSize = new int[]{imageListItemData.getImageWidth(), imageListItemData.getImageHeight()};
                } else {
                    imageSize = Utils.getGifImageSize(AbsolutePath);
                }
            }
            if (imageSize != null) {
                // Pixel sizes become scene units at 50 px per unit. The image is then fitted with
                // limit as the maximum width and the width argument as the maximum height, keeping
                // the aspect. For example, 400×200 px becomes 8×4. With limit 5 and width 3 that
                // gives 5×2.5.
                float imageWidth = imageSize[0] / 50.0f;
                float imageHeight = imageSize[1] / 50.0f;
                if (imageWidth >= imageHeight) {
                    imageHeight /= (imageWidth / limit);
                    imageWidth = limit;
                    if (imageHeight > width) {
                        imageWidth /= imageHeight / width;
                        imageHeight = width;
                    }
                } else {
                    imageWidth = imageWidth / (imageHeight / width);
                    imageHeight = width;
                    if (imageWidth > limit) {
                        imageHeight /= (imageWidth / limit);
                        imageWidth = limit;
                    }
                }
                // Packed frames point at the container file, and the offset and length below
                // select the frame.
                XAnimGIFImage gifImage = ActorUtils.getGIFImage(
                        imageListData.isHasFilePos() ? FileLoader.getInstance().getFileName() : AbsolutePath,
                        imageWidth, imageHeight);
                if (imageListData.isHasFilePos()) {
                    BaseData.FilePositionInfo filePositionInfo = imageListData.getPositionInfoList().get(i);
                    gifImage.setGifDataOffset(filePositionInfo.getOffset());
                    gifImage.setGifDataSize(filePositionInfo.getLength());
                }
                gifImage.setAnimatedWebp(isAnimatedWebp);
                gifImage.setAlpha(imageListData.getAlpha());
                autoPlayGroup.addChild(gifImage, new XActorGroup.LayoutParam(0, 0, 0));
                // Only the frame whose path equals firstPath starts visible. The rest stay hidden
                // until the group switches to them.
                if (TextUtils.equals(firstPath, AbsolutePath)) {
                    gifImage.setEnabled(true);
                } else {
                    gifImage.setEnabled(false);
                }
                setOverLay(autoPlayGroup);
                // Frames are keyed by the cache name plus the MD5 of their path.
                autoPlayGroup.addToActorMap(hotPotImageCacheName + Utils.getStringMD5(AbsolutePath), gifImage);
            }
        } else {
            // Without a '/' in the path there is nothing to download, and no frame is added.
            final int index = AbsolutePath.lastIndexOf("/");
            if (index != -1) {
                String fileName = AbsolutePath.substring(index + 1);
                retrofitHelper.downloadImage(AbsolutePath, fileName, new RetrofitHelper.onDownloadListener() {
                    @Override
                    public void downloadSuccess(final String path) {
                        boolean isAnimatedWebp = false;
                        // The item is read inside the callback, after the download finishes.
                        ImageListData.ImageListItemData imageListItemData = imageListData.getItemDataList().get(i);
                        if (imageListItemData.getType() == 3) {
                            isAnimatedWebp = true;
                        }
                        int[] imageSize = null;
                        if (isAnimatedWebp) {
                            imageSize = new int[]{imageListItemData.getImageWidth(), imageListItemData.getImageHeight()};
                        } else {
                            imageSize = Utils.getGifImageSize(path);
                        }
                        if (imageSize != null) {
                            float gifWidth = imageSize[0] / 50.0f;
                            float gifHeight = imageSize[1] / 50.0f;
                            // Downloaded images use another rule. If wider than webpWidthLimit,
                            // the width is pinned to limit and the aspect is kept: 10×5 with limit
                            // 6 becomes 6×3. Otherwise both sides are multiplied by webpScale.
                            XAnimGIFImage gifImage = ActorUtils.getGIFImage(path,
                                    gifWidth > webpWidthLimit ? limit : gifWidth * webpScale,
                                    gifWidth > webpWidthLimit ? limit / ((gifWidth * 1.0f) / gifHeight) : gifHeight * webpScale);
                            gifImage.setAnimatedWebp(isAnimatedWebp);
                            gifImage.setAlpha(imageListData.getAlpha());
                            autoPlayGroup.addChild(gifImage, new XActorGroup.LayoutParam(0, 0, 0));
                            if (TextUtils.equals(firstPath, AbsolutePath)) {
                                gifImage.setEnabled(true);
                            } else {
                                gifImage.setEnabled(false);
                            }
                            setOverLay(autoPlayGroup);

                            autoPlayGroup.addToActorMap(hotPotImageCacheName + Utils.getStringMD5(AbsolutePath), gifImage);
                        }
                    }

                    @Override
                    public void downloadFailed() {

                    }
                });
            }
        }
    }

    /**
     * Builds a static model hotspot with a loading animation, fits and recentres it after load,
     * and registers it for rotation.
     */
    public void handleModelHotspotImage(HotspotBean hotspotBean, XActorGroup autoPlayGroup, HotPotData.HotPot hotPot, XActorGroup modelHotspotActorGroup,
                                        boolean isLoadFromFile, HotPotData.FilePosInfo filePosInfo) {
        if (Constants.TAG_ISLOCAL) {
            hotspotBean.hotPotImageName = FileUtils.getImageHotPotPath(nptData, hotspotBean.appearance.getMAppearanceImage());
        }
        // When loading from the packed file, the actor opens the container and reads the model at
        // the given position and size.
        String filePath = isLoadFromFile ? FileLoader.getInstance().getFileName() : hotspotBean.hotPotImageName;
        XUI.Location location = Constants.TAG_ISLOCAL ? XUI.Location.SDCARD : XUI.Location.Net;
        final XStaticModelActor staticModelActor = new XStaticModelActor(filePath, location);
        if (isLoadFromFile) {
            initModelDataOffsetAndSize(hotPot.getMAttribute().getMAppearance().getMAppearanceImage(), staticModelActor);
            staticModelActor.setModelDataOffsetAndSize((int) filePosInfo.getPosition(), (int) filePosInfo.getSize());
        }
        String hotPotImage = ProductType.isVr() ? "hotPotImage" : "staticModel";
        // Held in an array so the load callbacks can replace the scale and the render-thread task
        // reads the updated value.
        final float[] modelScale = {1};
        if (hotspotBean.hotspotInfo != null) {
            // A negative icon scale falls back to 0.02. Without hotspot info the scale stays 1.
            if (hotspotBean.hotspotInfo.getIconModelScale() < 0) {
                modelScale[0] = 0.02f;
            } else {
                modelScale[0] = hotspotBean.hotspotInfo.getIconModelScale();
            }
        }
        staticModelActor.setName(hotPotImage);
        staticModelActor.setEnableAlphaTest(true);
        staticModelActor.setStaticModelScale(modelScale[0]);
        staticModelActor.setModelSelectionDetector(XModelActor.MODEL_SELECTION_DETECTOR.MODEL);
        autoPlayGroup.addChild(staticModelActor, new XActorGroup.LayoutParam(0, 0, 0));
        float realX = hotPot.getMAttribute().getMAppearance().getMTranslate().getMX();
        float realY = hotPot.getMAttribute().getMAppearance().getMTranslate().getMY();
        float realZ = hotPot.getMAttribute().getMAppearance().getMTranslate().getMZ();
        Vec3 translate = new Vec3(realX, realY, realZ);
        if (isNeedResetViewAngle) {
            realX = modelHotspotActorGroup.getCenterX();
            realY = modelHotspotActorGroup.getCenterY() - 1;
            realZ = modelHotspotActorGroup.getCenterZ();
            translate = new Vec3(realX, realY, realZ);
        }
        float scaleSize = hotPot.getMAttribute().getMAppearance().getMScaleSize();
        // A negative scale is only logged, never corrected.
        if (scaleSize < 0) {
            Log.w("CreatorAllBaseScene", "loadModelHotPot: invalid scale size =" + scaleSize);
        }
        float[] currentPosition = modelHotspotActorGroup.getCurrentPosition();
        // 2D places the model at the group's current position, while 3D uses the group's centre.
        float offsetX = is2D() ? currentPosition[0] : modelHotspotActorGroup.getCenterX();
        float offsetY = is2D() ? currentPosition[1] : modelHotspotActorGroup.getCenterY();
        float offsetZ = is2D() ? currentPosition[2] : modelHotspotActorGroup.getCenterZ();
        Vec3 staticModelCenter = new Vec3(offsetX, offsetY, offsetZ);
        final float[] mvpMatrix = MatrixUtils.getModelMatrix(modelScale[0], staticModelCenter);
        staticModelActor.setXActorTransformMatrix(mvpMatrix);
        // The loading animation is half the hotspot size. It is shown when loading starts and
        // hidden on completion or failure.
        final XAnimGIFImage gifImage = new XAnimGIFImage("loading.gif", XUI.Location.ASSETS);
        gifImage.setSize(hotspotBean.hotPotWidth / 2, hotspotBean.hotPotHeight / 2);
        gifImage.setLoop(true);
        gifImage.setIntervalTime(100);
        autoPlayGroup.addChild(gifImage, new XActorGroup.LayoutParam(0, 0, 0));
        gifImage.setEnabled(false);
        staticModelActor.setModelLoadListener(new IXModelLoadListener() {
            @Override
            public void onStartLoad(XModelActor modelActor) {
                gifImage.setEnabled(true);
            }

            @Override
            public void onLoadCompleted(final XModelActor actor) {
                gifImage.setEnabled(false);
                actor.setEnabled(true);
                final float[] aabBox = staticModelActor.getAABBox();
                // The box is seven floats. Index 0 must be positive, 1 to 3 are the max corner and
                // 4 to 6 the min corner. Without such a box the actor is still shown, but it is
                // not recentred and not registered anywhere.
                if (aabBox != null && aabBox.length == 7 && aabBox[0] > 0.0f) {
                    final float[] maxEdge = new float[]{aabBox[1], aabBox[2], aabBox[3]};
                    final float[] minEdge = new float[]{aabBox[4], aabBox[5], aabBox[6]};
                    LogUtil.d("CreatorAllBaseScene", "staticModelActor maxEdge = " + Arrays.toString(maxEdge));
                    LogUtil.d("CreatorAllBaseScene", "staticModelActor minEdge = " + Arrays.toString(minEdge));
                    float[] finaMvpMatrix = mvpMatrix;

                    // in 2D the model is fitted into the hotspot size
                    if (is2D()) {
                        // In 2D the scale is recomputed so the model's box fits inside the hotspot
                        // on both axes. For example, a 2×1 hotspot and a 4×1 box give min(0.5, 1)
                        // = 0.5. The matrix built at load time is then replaced.
                        modelScale[0] = Math.min(hotspotBean.hotPotWidth / (aabBox[1] - aabBox[4]), hotspotBean.hotPotHeight / (aabBox[2] - aabBox[5]));
                        finaMvpMatrix = MatrixUtils.getModelMatrix(modelScale[0], staticModelCenter);
                        actor.setXActorTransformMatrix(finaMvpMatrix);
                    }

                    // These are the box centre in model units. The actor is shifted by the
                    // negative of the scaled centre so the model sits and turns around its own
                    // middle. For example, centre (0, 1, 0) at scale 0.5 gives an offset of (0,
                    // -0.5, 0).
                    final float centerX = (aabBox[1] + aabBox[4]) / 2;
                    final float centerY = (aabBox[2] + aabBox[5]) / 2;
                    final float centerZ = (aabBox[3] + aabBox[6]) / 2;
                    runOnRenderThread(new Runnable() {
                        @Override
                        public void run() {
                            float offsetXReal = centerX * modelScale[0];
                            float offsetYReal = centerY * modelScale[0];
                            float offsetZReal = centerZ * modelScale[0];
                            LogUtil.d("CreatorAllBaseScene", "staticModelActor offsetXReal = " + offsetXReal + " offsetYReal = " + offsetYReal + " offsetZReal = " + offsetZReal);
                            actor.setLayoutParam(new XActorGroup.LayoutParam(-offsetXReal, -offsetYReal, -offsetZReal, 2));
                        }
                    });
                    ModelData modelData = new ModelData();
                    modelData.setModelActor(actor);
                    modelData.setModelScale(modelScale[0]);
                    modelData.setMvpMatrix(finaMvpMatrix);
                    modelData.setRealCenter(staticModelCenter);
                    modelData.setShowCenter(false);
                    modelData.setModelRotationType(HotPotData.ModelRotationType.ModelActualCenter);
                    modelData.setAutoRotation(true);
                    // On phone, only 3D models go into modelList, and 2D ones are kept nowhere.
                    // Other products use the helper's list, if a helper exists.
                    if (ProductType.isPhone()) {
                        if (!is2D()) {
                            modelList.add(modelData);
                        }
                    } else {
                        if (getBaseSceneModel().getModelHotspotHelper() != null) {
                            getBaseSceneModel().getModelHotspotHelper().getModelList().add(modelData);
                        }
                    }
                }

            }

            @Override
            public void onLoadFailed(XModelActor actor) {
                gifImage.setEnabled(false);
            }
        });
        staticModelActor.setEventListener(new IXActorEventListener() {
            @Override
            public void onGazeEnter(XActor xActor) {
                // Gaze feedback and the remembered actor and matrix apply only on VR.
                if (ProductType.isVr()) {
                    setGazeColor(0f, 242f / 255f, 171f / 255f);
                    tempMvpMatrix = mvpMatrix;
                    tempXActor = xActor;
                }
            }

            @Override
            public void onGazeExit(XActor xActor) {
                if (ProductType.isVr()) {
                    tempMvpMatrix = null;
                    tempXActor = null;
                    setGazeColor(1f, 1, 1);
                }
            }

            @Override
            public boolean onGazeTrigger(XActor xActor) {
                return false;
            }

            @Override
            public void onAnimation(XActor xActor, boolean b) {

            }
        });

        // Starts hidden and is enabled only in onLoadCompleted.
        staticModelActor.setEnabled(false);
    }

}
