package com.brisato.creator.scene;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.ImageTextData;
import com.brisato.creator.data.LabelData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.RingData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.listener.NormalActorListener;
import com.brisato.creator.subtitle.SubtitleManager;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.SceneSwitchEffectController;
import com.brisato.creator.utils.StorageUtil;
import com.brisato.creator.utils.Utils;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XGIFImage;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XPanel;
import x.core.ui.animation.XAnimGIFImage;
import x.core.util.PicturesUtil;

public class CreatorAllBaseScene extends RenderBaseScene implements NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {

    /**
     * Stays -1 until a scene is assigned. It becomes part of the texture names built below.
     */
    public int sceneId = -1;
    
    //场景整体缩放因子
    public float actorFactor = 1;

    public HotPotDataManager hotPotDataManager;
    
    //场景全局设置的热点触发效果
    public HotPotData.HotspotTriggerEffect hotspotTriggerEffect;
    public HotPotData.Navigation navigation;
    
    // 热点列表
    public List<XActor> hotPotActors = new CopyOnWriteArrayList<XActor>();
    
    public SubtitleManager subtitleManager;

    public void loadImageText(String path, HotPotData.HotPot hotPot, final ImageTextData info, final int imageType, final int mode,
                                 final XPanel group, final float width, final float height, float[] point, Bitmap bmp, final int clickEffect,
                                 final int clickType, final XActorGroup actorGroup, NpvHotPotData npvHotPotData, final float noNeedOffset, boolean
                                         setTriggerHot, boolean isGlobal, boolean isLocal) {

        String hashImagePath = Utils.getStringMD5(path);

        // Texture names combine the scene id, the hotspot id and the hash of the image path, so
        // the same hotspot id showing another image in another scene gets its own texture. The
        // image and its label use different prefixes so their two textures never share a name.
        final String imagePathName = "imageTextHot_" + sceneId + "_" + info.getId() + hashImagePath;
        final String textImagePathName = "imageTextHotLabel_" + sceneId + "_" + info.getId() + hashImagePath;

        final float alpha = info.getAlpha();

        boolean isWebP = FileUtils.isWebp(path);
        boolean isAnimatedWebP = false;
        // A WebP is treated as animated only when GIF info is found for the data's image path.
        // Otherwise it goes down the still-image branch.
        if (isWebP && CreatorHelper.getGifImageInfo(info.getImagePath()) != null) {
            isAnimatedWebP = true;
        }

        if (FileUtils.isGIF(path) || isAnimatedWebP) {
            if (Constants.TAG_ISLOCAL) {
                // With a file position the GIF is read from FileLoader's file, and the offset and
                // size set below select the entry inside it.
                String localPath = info.isHasFilePos() ? FileLoader.getInstance().getFileName() : path;
                XAnimGIFImage animImage = ActorUtils.getGIFImage(localPath, width, height);
                animImage.setIntervalTime(info.getIntervalTime());
                if (info.isHasFilePos()) {
                    // 表示需要设置gif vr库读取npx内gif的偏移量
                    animImage.setGifDataOffset(info.getPositionInfo().getOffset());
                    animImage.setGifDataSize(info.getPositionInfo().getLength());
                }
                if (isAnimatedWebP) {
                    animImage.setAnimatedWebp(true);
                }
                float posX0 = 0.0f;
                float posY0 = 0.0f;
                // Mode 1 centres the image horizontally on the group's origin. Other modes centre
                // it vertically, e.g. group height 2 and image height 1 give posY 0.5.
                if (mode == 1) {
                    posX0 -= width / 2.0f;
                    posY0 = 0.0f;
                } else {
                    posY0 = (group.getHeight() - height) / 2.0f;
                    posX0 = 0;
                }
                animImage.setAlpha(alpha);
                if (ProductType.isPhone()) {
                    group.addChild(animImage, new XActorGroup.LayoutParam(posX0, posY0, 0));
                } else {
                    group.addChild(animImage, new XActorGroup.LayoutParam(posX0, posY0, 0));
                }
                setOverLay(group);
            } else {
                // Non-local GIFs are created on the UI thread. If there is no activity, or
                // createXGIFImage returns null, nothing is added to the group.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String addPath;
                            //如果是npx内的带偏移量的文件
                            if (info.isHasFilePos()) {
                                boolean need = Utils.isNeedAddPath(info.getPositionInfo(), info.getImagePath());
                                // The temp file name encodes the offset and length inside the npx,
                                // plus the npx path when Utils.isNeedAddPath says so. Entries at
                                // different positions therefore map to different files.
                                addPath = StorageUtil.getNpvSrcPath() + File.separator + info.getImagePath() + FileLoader.TAG_PATH_FILE + info.getPositionInfo().getOffset()
                                        + "_" + info.getPositionInfo().getLength() + (need==true? info.getPositionInfo().getNpxPath() : "") + ".tmp";
                            } else {
                                addPath = StorageUtil.getNpvSrcPath() + File.separator + path;
                            }
                            XGIFImage gif = CreatorHelper.mXGLWorld.createXGIFImage(addPath);
                            if (gif != null) {
                                gif.setIntervalTime(info.getIntervalTime());
                                XActor actor = ActorUtils.getGIFActor(gif, width, height);
                                float posX = 0;
                                float posY = 0;
                                if (mode == 1) {
                                    posX -= width / 2;
                                } else {
                                    posY = (group.getHeight() - height) / 2;
                                }
                                actor.setAlpha(alpha);
                                group.addChild(actor, new XActorGroup.LayoutParam(posX, posY, 0));
                                setOverLay(group);
                            }
                        }
                    });
                }
            }
        } else {
            // KTX files skip bitmap texture creation. Encrypted packages are loaded first, and the
            // resulting path is then used for the actor.
            if (path.endsWith("ktx")) {
                if (CreatorHelper.isNpxEncrypted) {
                    ImageLoaderUtils.loadImage(CreatorAllBaseScene.this, info.getPositionInfo(), info.getImagePath(),
                            new KtxLoadListener() {
                                @Override
                                public void onLoadComplete(String ktxPath) {
                                    loadImageActorCommon(imageType, mode, ktxPath, group, width, height, alpha);
                                }
                            });
                } else {
                    loadImageActorCommon(imageType, mode, path, group, width, height, alpha);
                }

            } else {
                // An existing texture with this name is reused instead of loading the file again.
                if (PicturesUtil.isBitmapTextureCreated(imagePathName)) {
                    loadImageActorCommon(imageType, mode, imagePathName, group, width, height, alpha);
                } else {
                    ImageLoaderUtils.loadImage(CreatorAllBaseScene.this, info.isHasFilePos(), info.getPositionInfo(),
                            path, new ImageLoadListener() {
                                @Override
                                public void onLoadComplete(Bitmap loadedImage) {
                                    if (loadedImage == null || loadedImage.isRecycled()) {
                                        return;
                                    }

                                    // Checked again after the async load, because another load of
                                    // the same texture name may have created it in the meantime.
                                    // Creating it twice is avoided.
                                    if (PicturesUtil.isBitmapTextureCreated(imagePathName)) {
                                        loadImageActorCommon(imageType, mode, imagePathName, group, width, height,
                                                alpha);
                                    } else {
                                        PicturesUtil
                                                .createBitmapTexture(loadedImage, imagePathName, new IXBitmapTextureCreateSuccessListener() {
                                                    @Override
                                                    public void onCreateSuccess(String imgName, boolean isSuccess) {
                                                        loadImageActorCommon(imageType, mode, imagePathName, group,
                                                                width, height, alpha);
                                                    }
                                                });
                                    }

                                }
                            });
                }
            }
        }

        // The label bitmap is turned into a texture independently of the image branch above.
        // Either one may be added to the group first.
        if (bmp != null) {
            PicturesUtil
                    .createBitmapTexture(bmp, textImagePathName, new IXBitmapTextureCreateSuccessListener() {
                        @Override
                        public void onCreateSuccess(String imgName, boolean isSuccess) {
                            if (isSuccess) {
                                XImage textImage = new XImage(textImagePathName);
                                textImage.setAlpha(alpha);
                                // In this method point holds the label's width and height, not a
                                // position. The label is sized from it and placed relative to the
                                // image.
                                textImage.setSize(point[0], point[1]);
                                float posX = 0;
                                float posY = 0;
                                // In mode 0 the label sits vertically off the image. For example,
                                // with group height 2, image height 1 and label height 0.4, phone
                                // gives posY = 1 - 1 - 0.2 = -0.2 and other products give -(2 -
                                // 0.4) / 2 = -0.8. In the other mode the label starts at the
                                // image's right half-width and is centred on the image's height:
                                // (1 - 0.4) / 2 = 0.3.
                                if (mode == 0) {
                                    if (ProductType.isPhone()) {
                                        posY = group.getHeight() / 2 - height - point[1] / 2;
                                    } else {
                                        posY = -(group.getHeight() - point[1]) / 2;
                                    }
                                } else {
                                    posX = width / 2;
                                    posY += (height - point[1]) / 2;
                                }
                                group.addChild(textImage, new XActorGroup.LayoutParam(posX, posY, 0));
                                setOverLay(group);
                            }
                        }
                    });
        }

        // The scene-wide trigger effect replaces the hotspot's own effect when the hotspot asks
        // for the global one.
        boolean isSetGlobalTrigger = hotPot.getIsSetGlobalTrigger();
        HotPotData.HotspotTriggerEffect mHotspotTriggerEffect = hotPot.getMHotspotTriggerEffect();
        HotPotData.HotspotTriggerEffect finalTrigger =
                isSetGlobalTrigger ? hotspotTriggerEffect : mHotspotTriggerEffect;

        // Trigger-only calls stop here, after the visuals are queued but before the related actor,
        // enabled state and click listener are set.
        if (setTriggerHot) {
            return;
        }

        if (npvHotPotData != null) {
            npvHotPotData.setRelatedActor(group);
        }
        // Local hotspots get no click listener and keep their enabled state.
        if (!isLocal) {
            // 非 1 时热点默认不响应点击
            if (clickEffect != 1) {
                group.setEnabled(false);
            }
            if (actorGroup != null) {

                // navigation must be set before this call, since its click scale and audio path
                // are read here.
                actorGroup.setEventListener(new NormalActorListener(CreatorAllBaseScene.this, group, clickEffect,
                        clickType, actorGroup, info.getDisplayAlign(), navigation.getMClickLarger(),
                        buildSoundPath(navigation.getMClickAudioPath()), finalTrigger, info.isSetVideoPause(),
                        info.getId(), info.getTriggerType(), info.getObjectId(), NewNormalActorListener.MemberHelper.build(info.isGlobal(), info.getHotspotType(), info.getHotspotName())));

            }
        }
    }


    public void loadLabel(LabelData info, XImageText label, XActorGroup group, int clickEffect, int clickType,
                             NpvHotPotData npvHotPotData, HotPotData.HotPot hotPot, XActorGroup actorGroup) {

        // 非 1 时热点默认不响应点击
        if (clickEffect != 1) {
            label.setEnabled(false);
        }

        if (npvHotPotData != null) {
            npvHotPotData.setRelatedActor(label);
        }

        boolean isSetGlobalTrigger = hotPot.getIsSetGlobalTrigger();
        HotPotData.HotspotTriggerEffect mHotspotTriggerEffect = hotPot.getMHotspotTriggerEffect();
        HotPotData.HotspotTriggerEffect finalTrigger =
                isSetGlobalTrigger ? hotspotTriggerEffect : mHotspotTriggerEffect;

        //为热点添加事件监听类
        if (actorGroup != null) {
            actorGroup.setEventListener(new NormalActorListener(CreatorAllBaseScene.this, label, clickEffect,
                    clickType, actorGroup, info.getDisplayAlign(), navigation.getMClickLarger(),
                    buildSoundPath(navigation.getMClickAudioPath()), finalTrigger, info.isSetVideoPause(),
                    info.getId(), info.getTriggerType(), info.getObjectId(), NewNormalActorListener.MemberHelper.build(info.isGlobal(), info.getHotspotType(), info.getHotspotName())));
        }
    }

    /**
     * 加载标签热点
     * @param hotPot
     */
    public void loadLabelHotPot(HotPotData.HotPot hotPot) {
        if (hotPot == null) {
            return;
        }

        LabelData info = DataUtils.getLabelData(hotPot);
        if (info == null) {
            return;
        }
        // Background size is scaled down by 50, e.g. a width of 100 gives 2 units before
        // actorFactor is applied.
        float widthFactor = info.getBgWidth() / 50.0f;
        float heightFactor = info.getBgHeight() / 50.0f;


        float width = widthFactor * actorFactor;
        float height = heightFactor * actorFactor;
        HotPotData.Vec2 position = hotPot.getMPosition();
        HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPot);
        // When hotspot info exists, its icon position overrides the hotspot's own position.
        if (hotspotInfo != null) {
            position = hotspotInfo.getIconPos();
        }
        float[] point = getCenterPosition(position, hotspotInfo, width, height);

        float x = point[0];
        float y = point[1];
        float z = point[2];

        XActorGroup actorGroup = getActorGroup(hotPot, hotspotInfo, width, height, x, y, z, hotPot.getScale(), hotPot.getIsShow());
        // The list is copy-on-write, so code iterating hotPotActors is not disturbed while
        // hotspots are added.
        hotPotActors.add(actorGroup);
        // 创建标签的父容器
        XActorGroup headGroup = new XActorGroup();
        headGroup.setName("headGroup");
        headGroup.setSize(0, 0);
        actorGroup.addChild(headGroup, new XActorGroup.LayoutParam(0, 0, 0, 2));

        HotspotBean hotpotBean = new HotspotBean();
        hotpotBean.hotspotInfo = DataUtils.getHotspotInfo(hotPot);
        hotpotBean.hotPotShowType = 0;
        Log.e("classs",hotPot.getMHotPotID() + " loadLabelHotPot" );
        initTriggerData(hotPot, hotpotBean, headGroup, false);

        handleLabelHotspot(hotPot, info,hotspotInfo, actorGroup, x, y);
    }

    public void loadRingData(final List<String> imageNames, final RingData ringData, final XImage image) {
        // The count restarts at zero because textures that already exist are counted straight away
        // in the else branch below.
        ringData.setDoneCount(0);
        for (int i = 0; i < imageNames.size(); i++) {
            LogUtil.d("CreatorAllBaseScene", "imagePath = " + imageNames.get(i));
            final String path = imageNames.get(i);

            if (!PicturesUtil.isBitmapTextureCreated(path)) {
                BaseData.FilePositionInfo positionInfo = null;
                if (ringData.getPositionInfoList() != null && ringData.getPositionInfoList().size() > 0) {
                    // When a position list is present it is indexed in step with imageNames, so it
                    // must be at least as long.
                    positionInfo = ringData.getPositionInfoList().get(i);
                }

                final int finalI = i;
                if (CreatorHelper.isNpxEncrypted) {
                    ImageLoaderUtils.loadImage(CreatorAllBaseScene.this, positionInfo, path, new KtxLoadListener() {
                        @Override
                        public void onLoadComplete(String ktxPath) {
                            if (ringData != null) {
                                ringData.addDoneCount(1);
                                // The ring counts as loaded when every image has reported. The
                                // jump is only made on phone when no image was passed in.
                                if (ringData.getDoneCount() == imageNames.size()) {
                                    ringData.setLoadDone(true);
                                    if (image == null && ProductType.isPhone()) {
                                        jumpToRingHot(ringData, imageNames);
                                    }
                                }
                                // Only the first frame's texture is shown on the image. The other
                                // frames are loaded so the count can complete.
                                if (finalI == 0) {
                                    if (image != null) {
                                        image.setImageName(ktxPath);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    LogUtil.d("CreatorAllBaseScene", "loadRingHotHot loadedImage start " + " path = " + path);
                    ImageLoaderUtils.loadImage(CreatorAllBaseScene.this, ringData.isHasFilePos(), positionInfo,
                            path, new ImageLoadListener() {
                                @Override
                                public void onLoadComplete(final Bitmap loadedImage) {
                                    LogUtil.d("CreatorAllBaseScene", "loadRingHotHot loadedImage = " + loadedImage + " path = " + path);
                                    // A failed or recycled bitmap returns without counting, so
                                    // getDoneCount never reaches the list size and setLoadDone is
                                    // never called for this ring.
                                    if (loadedImage == null || loadedImage.isRecycled()) {
                                        return;
                                    }
                                    PicturesUtil.createBitmapTexture(loadedImage, path, true, (imgName, isSuccess) -> {
                                        if (isSuccess && ringData != null) {
                                            LogUtil.d("CreatorAllBaseScene", "RingHot isNpx no encrypt load success path = " + path + " done count = "+ ringData.getDoneCount() + " size = " + imageNames.size());
                                            ringData.addDoneCount(1);
                                            if (ringData.getDoneCount() == imageNames.size()) {
                                                ringData.setLoadDone(true);
                                                if (image == null && ProductType.isPhone()) {
                                                    jumpToRingHot(ringData, imageNames);
                                                }
                                            }

                                            if (finalI == 0 && image != null) {
                                                image.setImageName(path);
                                            }

                                        }
                                    });
                                }
                            }, true);
                }
            } else {
                ringData.addDoneCount(1);
            }
        }
        // When every texture was already created, no callback runs, so this is the only place the
        // ring jump happens. An empty list also jumps here, since 0 == 0.
        if (image == null && ringData.getDoneCount() == imageNames.size() && ProductType.isPhone()) {
            jumpToRingHot(ringData, imageNames);
        }
    }


    /**
     * 初始化场景切换效果
     */
    public void loadSceneSwitchEffect() {
        // hotPotDataManager must be set before this is called.
        SceneSwitchEffectController.setSceneTransAnim(this, hotPotDataManager.getSceneSwitchEffect());
    }

    /**
     * 加载字幕
     */
    public void loadSubtitle(HotPotData.Subtitle data) {
        // The old timer is cleared even when data is null, so a previous subtitle stops driving
        // the timer.
        clearTimer();
        if(null != data) {
            subtitleManager.loadSubtitle(data);
            startTimer(data.getFollowTypeValue());
        }
    }

}
