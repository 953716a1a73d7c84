/*
 * Loads and shows the scenes of an NPT project, either as a flat image panel or as a textured sky
 * box, depending on each scene's render mode. onCreate and startView first check whether the
 * project's data must be unpacked. If it must, unzipAndPlay or releaseAndUnzip starts the unzip,
 * and onNptDataUnzipSuccess later loads the data or resets to the first scene. switchScene posts
 * loadSkyBox(int) after a short delay. That method reads the scene attribute, sets actorFactor and
 * the shared Constants video size, then loads the image as a KTX texture or decodes a Bitmap and
 * hands it to loadComplete, which builds the actors on the render thread. skyBoxName is rewritten
 * on every load and compared in the async callbacks, so results for a scene that is no longer
 * current are dropped. Switching to a non-NPT scene launches CreatorNpuPreviewScene and finishes
 * this one.
 */
package com.brisato.creator.scene;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.brisato.creator.MainActivity;
import com.brisato.creator.R;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.manager.NptManager;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.model.ImageSceneModel;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.GazeEventHelper;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.SceneSwitchEffectController;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.UnzipDialog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import x.core.listener.IResourceLoadListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.listener.IXTextureDeleteSuccessListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XPanel;
import x.core.ui.XSkyBox;
import x.core.ui.XUI;
import x.core.util.PicturesUtil;

/**
 * 预览类
 */
public class CreatorNptPreviewScene extends CreatorBaseScene implements NptManager.onNptDataUnzipListener {
    public static final String TAG = "CreatorNptPreviewScene";
    /**
     * Created in onCreate; nearly every callback and public method delegates to it, so none of
     * them may run before onCreate.
     */
    public ImageSceneModel mImageSceneModel;
    /**
     * A single worker thread, so local bitmap decodes run one at a time in the order they were
     * submitted.
     */
    public ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Texture name of the scene currently being loaded. Async decode callbacks compare their
     * captured copy with this field and discard the result when a newer load has replaced it.
     */
    public String skyBoxName;
    public long[] mHits_sec = new long[2];

    /**
     * 预览平面
     */
    private void createShadowBox() {
        // Builds a 200x100 translucent-black texture named "shadow" and a sky box around it with
        // size 84f, just under the 85f used for the scene sky box. It is added disabled;
        // load2dActors reuses the "shadow" texture instead of creating it again when it already
        // exists.
        PicturesUtil.createBitmapTexture(Utils.generateBitmapNoEdge(200, 100, Color.parseColor
                ("#99000000")), "shadow");
        XActor shadowBox = XSkyBox.createSkyBox("shadow", 84f);
        shadowBox.setName("shadowBox");
        shadowBox.setOverLay(true);
        addActor(shadowBox);
        shadowBox.setEnabled(false);
    }

    /**
     * Finds where a logo image sits inside the packed data. It starts from the position stored on
     * the hot spot itself; when CreatorHelper.isNeedGetFileInfo is set, the manager's lookup by
     * image name replaces it if that lookup finds an entry. The result is null when neither source
     * has a position, and callers then load the logo by name alone.
     */
    private BaseData.FilePositionInfo getLogoPositionInfo(HotPotData.ImageHotPot mImageHotPot) {
        BaseData.FilePositionInfo filePositionInfo = null;
        HotPotData.FilePosInfo imageFilePos;
        if (mImageHotPot.hasImageFilePos()) {
            imageFilePos = mImageHotPot.getImageFilePos();
            filePositionInfo = new BaseData.
                    FilePositionInfo(imageFilePos.getPosition(), imageFilePos.getSize());
        }
        if (CreatorHelper.isNeedGetFileInfo) {
            HotPotData.FilePosInfo filePosInfo = hotPotDataManager.getFilePosInfo
                    (mImageHotPot.getMImageName());
            if (filePosInfo != null) {
                filePositionInfo = new BaseData.FilePositionInfo
                        (filePosInfo.getPosition(), filePosInfo.getSize());
            }
        }
        return filePositionInfo;
    }

    /**
     * Builds the flat-mode background on the render thread. It uses Constants.VIDEO_WIDTH and
     * VIDEO_HEIGHT, so those must already be set from the image's aspect ratio, as loadComplete
     * and loadSkyBox(int) do before calling it.
     */
    private void load2dActors(final String textureName) {
        if (TextUtils.isEmpty(textureName)) return;
        runOnRenderThread(() -> {
            // A new panel is created on every call; loadSkyBox(int) removes the previous
            // photoGroup before it gets here.
            photoGroup = new XPanel();
            mImageSceneModel.currentSkyBox = textureName;
            photoGroup.setBackGround("transparent.png");
            photoGroup.setSize(Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
            photoGroup.setCenterPosition(0, 0, -13);
            addActor(photoGroup);
            // The shadow texture is created only if missing, because createShadowBox may already
            // have registered a texture under the same name.
            if (!PicturesUtil.isBitmapTextureCreated("shadow")) {
                PicturesUtil.createBitmapTexture(Utils.generateBitmapNoEdge(200, 100, Color
                                .parseColor("#301E1E1E")),
                        "shadow");
            }
            // The shadow panel is created once and kept across scene switches. It is 92% of the
            // picture size, at z -12 versus -13 for the picture, with background layer 120, and
            // stays disabled.
            if (null == shadowPanel) {
                shadowPanel = new XPanel();
                shadowPanel.setBackGround("shadow");
                shadowPanel.setSize(Constants.VIDEO_WIDTH * 0.92f, Constants.VIDEO_HEIGHT * 0.92f);
                shadowPanel.setCenterPosition(0, 0, -12);

                shadowPanel.getBackGround().getLayoutParam().layer = 120;
                addActor(shadowPanel);
                shadowPanel.setEnabled(false);
            }
            // On first show, or when arriving from another scene through a hot spot, the
            // background is swapped at once without a transition. Both flags are cleared here so
            // that later loads go through the animated branch.
            if (getBaseSceneModel().isSwitchHotpotFromOtherScene() || getBaseSceneModel().isFirstShow()) {
                getBaseSceneModel().setSwitchHotpotFromOtherScene(false);
                getBaseSceneModel().resetFirstShow();
                if (null != mImageSceneModel.skyBox) {
                    mImageSceneModel.skyBox.setEnabled(false);
                }
                // Encrypted projects keep their textures on external storage, so the background
                // name is resolved with the SDCARD location.
                if (!CreatorHelper.isEncrypted)
                    photoGroup.setBackGround(textureName);
                else
                    photoGroup.setBackGround(textureName, XUI.Location.SDCARD);
                // A scene marked as not shown still gets its texture, but the background actor is
                // disabled.
                if (!isSceneShow && photoGroup.getBackGround() != null) {
                    photoGroup.getBackGround().setEnabled(false);
                }
                XActor xActor = photoGroup.getBackGround();
                if (null != xActor) {
                    // Layer 0 keeps the picture below the shadow panel's layer 120.
                    xActor.getLayoutParam().layer = 0;
                    xActor.refreshLayoutParam();
                }
                mImageSceneModel.loadSuccess();
            } else {
                // The blend mode comes from the one-off sceneSwitchEffectType when it is not
                // NoBlend, and otherwise from the project-wide switch effect. The runnable does
                // the same background swap as the immediate branch.
                startSceneTextureUpdateAnim(sceneSwitchEffectType != HotPotData
                        .SceneSwitchEffectType.NoBlend ? SceneSwitchEffectController.getBlendMode
                        (sceneSwitchEffectType) : SceneSwitchEffectController.getBlendMode
                        (hotPotDataManager.getSceneSwitchEffect()), new Runnable() {
                    @Override
                    public void run() {
                        if (null != mImageSceneModel.skyBox) {
                            mImageSceneModel.skyBox.setEnabled(false);
                        }
                        if (!CreatorHelper.isEncrypted)
                            photoGroup.setBackGround(textureName);
                        else
                            photoGroup.setBackGround(textureName, XUI.Location.SDCARD);
                        if (!isSceneShow && photoGroup.getBackGround() != null) {
                            photoGroup.getBackGround().setEnabled(false);
                        }
                        XActor xActor = photoGroup.getBackGround();
                        if (null != xActor) {
                            xActor.getLayoutParam().layer = 0;
                            xActor.refreshLayoutParam();
                        }
                        mImageSceneModel.loadSuccess();
                    }
                });
            }
            // Reset after every load, so a one-off effect set for a switch applies to that switch
            // only.
            sceneSwitchEffectType = HotPotData.SceneSwitchEffectType.NoBlend;
        });
    }

    /**
     * Finishes a non-KTX load once its Bitmap is decoded. It runs on the decode thread or on the
     * Glide callback; the actor work is posted to the render thread by load2dActors or
     * loadSkyBox(String).
     */
    private void loadComplete(final HotPotData.SkyBoxSceneAttribute skyBoxSceneAttribute, final
    Bitmap bitmap) {
        // Ground (isTop false) and sky (isTop true) logos load only for visible scenes. A logo
        // with no position info is loaded by name through the model; otherwise it is read from the
        // packed data through loadLogo.
        if (isSceneShow) {
            if (skyBoxSceneAttribute.hasMGroundImagehot()) {
                HotPotData.HotPot mGroundImagehot = skyBoxSceneAttribute.getMGroundImagehot();
                if (mGroundImagehot != null && mGroundImagehot.getMImageHotPot() != null) {
                    HotPotData.ImageHotPot mImageHotPot = mGroundImagehot.getMImageHotPot();
                    BaseData.FilePositionInfo filePositionInfo = getLogoPositionInfo(mImageHotPot);
                    if (!mImageHotPot.hasImageFilePos() && filePositionInfo == null) {
                        mImageSceneModel.loadLogo(false, mGroundImagehot.getMImageHotPot()
                                .getMImageName());
                    } else {
                        loadLogo(false, mImageHotPot, filePositionInfo);
                    }
                }
            }
            if (skyBoxSceneAttribute.hasMSkyImagehot()) {
                HotPotData.HotPot mSkyImagehot = skyBoxSceneAttribute.getMSkyImagehot();
                if (mSkyImagehot != null && mSkyImagehot.getMImageHotPot() != null) {
                    HotPotData.ImageHotPot mImageHotPot = mSkyImagehot.getMImageHotPot();
                    BaseData.FilePositionInfo filePositionInfo = getLogoPositionInfo(mImageHotPot);
                    if (!mImageHotPot.hasImageFilePos() && filePositionInfo == null) {
                        mImageSceneModel.loadLogo(true, mSkyImagehot.getMImageHotPot()
                                .getMImageName());
                    } else {
                        loadLogo(true, mImageHotPot, filePositionInfo);
                    }
                }
            }
        }
        // Flat mode sizes the panel from the bitmap. actorFactor cancels out of the formula,
        // leaving 800/width for landscape and 450/height for portrait. For 4000x2000 that gives
        // actorFactor 0.2 and a 16 x 8 panel; for 1000x2000 it gives actorFactor 0.225 and a 4.5 x
        // 9 panel.
        if (renderMode == 0) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            if (width >= height) {
                actorFactor = this.actorFactor / (width / 50f * this.actorFactor / 16f);
                Constants.VIDEO_WIDTH = 16f;
                Constants.VIDEO_HEIGHT = 16f / (width / height);
            } else {
                actorFactor = this.actorFactor / (height / 50f * this.actorFactor / 9f);
                Constants.VIDEO_WIDTH = width / height * 9f;
                Constants.VIDEO_HEIGHT = 9f;
            }
            // A texture is created only once per name. The 2D actors load only if the creation
            // callback reports success, while the sky box branch below loads whatever the boolean
            // says.
            if (!PicturesUtil.isBitmapTextureCreated(skyBoxName)) {
                PicturesUtil.createBitmapTexture(bitmap, skyBoxName, (s, b) -> {
                    if (b)
                        load2dActors(skyBoxName);
                });
            } else {
                load2dActors(skyBoxName);
            }
        } else {
            if (!PicturesUtil.isBitmapTextureCreated(skyBoxName)) {
                PicturesUtil.createBitmapTexture(bitmap, skyBoxName, new
                        IXBitmapTextureCreateSuccessListener() {
                            @Override
                            public void onCreateSuccess(String s, boolean b) {
                                loadSkyBox(skyBoxName);
                            }
                        });
            } else {
                loadSkyBox(skyBoxName);
            }
        }
    }

    /**
     * With isNpxEncrypted set, the logo is a KTX slice. Its size is read from the position info
     * before loading, and the model gets the texture name with no bitmap. Otherwise a Bitmap is
     * decoded and its own width and height are passed, and null or recycled results are ignored.
     */
    private void loadLogo(final boolean isTop, final HotPotData.ImageHotPot imageHotPot, final
    BaseData.FilePositionInfo filePositionInfo) {
        final String imageName = imageHotPot.getMImageName();
        if (CreatorHelper.isNpxEncrypted) {
            final int[] size = FileUtils.getNtxFileSize(filePositionInfo);
            ImageLoaderUtils.loadImage(this, filePositionInfo, imageName, new KtxLoadListener() {
                @Override
                public void onLoadComplete(String textureName) {
                    mImageSceneModel.loadLogo(isTop, size[0], size[1], textureName,
                            null);
                }
            });
        } else {
            ImageLoaderUtils.loadImage(true, filePositionInfo, imageName, new
                    ImageLoadListener() {
                        @Override
                        public void onLoadComplete(Bitmap bitmap) {
                            if (bitmap == null || bitmap.isRecycled())
                                return;
                            mImageSceneModel.loadLogo(isTop, bitmap.getWidth(), bitmap.getHeight(),
                                    imageName, bitmap);
                        }
                    });
        }
    }

    /**
     * Used when neither storage has room. It first asks FileUtils to free space for the data
     * source; on success it unzips to the primary folder (destinationFolder 0), otherwise it only
     * shows the no-space tip.
     */
    private void releaseAndUnzip(NptData nptData) {
        if (nptData == null)
            return;
        if (FileUtils.releaseSpace(nptData.getDataSourcePath())) {
            CreatorHelper.destinationFolder = 0;
            // The listener is registered before unzipping so that onNptDataUnzipSuccess receives
            // the result.
            nptManager.setNptDataUnzipListener(this);
            mImageSceneModel.unzipDialog.show();
            nptManager.unzipNptData(nptData);
        } else {
            showToast(getString(R.string.tip_no_space));
        }
    }

    private void releasePlayer() {
        mSelectorAudioUsing = false;
        mImageSceneModel.releasePlayer();
    }

    private void reset() {
        // The list is refilled from the app's full scene list, and the sky box is hidden before
        // switching to the project's first scene. switchScene skips the switch when the id equals
        // the current one, unless forceSwitch is set.
        releasePlayer();
        List<SceneData> list = app.getSceneList();
        sceneList.clear();
        sceneList.addAll(list);
        if (mImageSceneModel.skyBox != null && mImageSceneModel.skyBox.isEnabled()) {
            mImageSceneModel.skyBox.setEnabled(false);
        }
        switchScene(CreatorHelper.firstSceneId);
    }

    /**
     * Removes the flat panel and deletes the previous background texture only when its name
     * differs from the new one. Reloading the same scene therefore keeps its texture; for example,
     * going from "creatorSkyBox12_3" to "creatorSkyBox12_4" deletes the first. Finally it records
     * the new name.
     */
    private void resetBackground(final String textureName) {
        if (photoGroup != null) {
            Log.d(TAG, "run: remove photo group");
            removeActor(photoGroup);
            photoGroup = null;
        }
        if (null != mImageSceneModel.currentSkyBox && !TextUtils.equals(mImageSceneModel
                .currentSkyBox, textureName)) {
            Log.d(TAG, new StringBuilder("run: delete ").append(mImageSceneModel
                    .currentSkyBox).append("  new =").append(textureName).toString());
            PicturesUtil.deleteBitmapTexture(mImageSceneModel.currentSkyBox, new
                    IXTextureDeleteSuccessListener() {
                @Override
                public void onDeleteSuccess(String s, boolean b) {
                    Log.d(TAG, "onDeleteSuccess: ");
                }
            });
        }
        mImageSceneModel.currentSkyBox = textureName;
    }

    // 检查空间并解压资源
    private void unzipAndPlay() {
        // Tries the primary storage first (destinationFolder 0). Next it tries the external SD
        // card cache, if a path is known and it has room (destinationFolder 1, and the manager is
        // told the card exists). Last it falls back to releaseAndUnzip. It reads the nptData
        // field, so callers only reach it after checking that field for null.
        if (FileUtils.canUnzip(nptData.getDataSourcePath())) {
            CreatorHelper.destinationFolder = 0;
            nptManager.setNptDataUnzipListener(this);
            mImageSceneModel.unzipDialog.show();
            nptManager.unzipNptData(nptData);
        } else {
            if (!TextUtils.isEmpty(CreatorHelper.externalSdCardPath)) {
                if (FileUtils.canUnzip(true, nptData.getDataSourcePath())) {
                    // 解压到缓存目录
                    CreatorHelper.destinationFolder = 1;
                    nptManager.setExternalSdCardExists(true);
                    nptManager.setNptDataUnzipListener(this);
                    mImageSceneModel.unzipDialog.show();
                    nptManager.unzipNptData(nptData);
                } else {
                    releaseAndUnzip(nptData);
                }
            } else {
                releaseAndUnzip(nptData);
            }
        }
    }

    /**
     * The scene list opens only when its panel is loaded, no dialog has focus and no actor is
     * selected in the model.
     */
    @Override
    public boolean checkShowSceneList() {
        return sceneListPanel != null && sceneListPanel.isSceneListLoaded() &&
                !isDialogFocused && !mImageSceneModel.hasActorSelected();
    }

    public ImageSceneModel getImageSceneModel() {
        return mImageSceneModel;
    }

    @Override
    public String[] getScenePlist() {
        return new String[]{"scene.plist", "arrow_right.plist", "arrow_left.plist"};
    }

    @Override
    public boolean isNeedToPlayAllBackgroundAudio() {
        return mImageSceneModel.isNeedToPlayAllBackgroundAudio();
    }

    @Override
    public void loadSceneSwitchHotPot(HotPotData.HotPot hotPot, int type, XActorGroup
            xActorGroup) {
        mImageSceneModel.loadSceneSwitchHotPot(hotPot, type, xActorGroup);
    }

    /**
     * Loads everything for one scene id; an id with no sky box attribute does nothing. It is
     * posted by switchScene, so it runs after the previous scene's animations, effects and
     * subtitles are cleared.
     */
    public void loadSkyBox(int sceneId) {

        final HotPotData.SkyBoxSceneAttribute skyBoxSceneAttribute =
                hotPotDataManager.getSkyBoxSceneAttribute(sceneId);
        if (skyBoxSceneAttribute != null) {
            // Only data of version 590 or later carries the show-scene flag; older data keeps the
            // current isSceneShow value.
            if (CreatorHelper.version >= 590) {
                isSceneShow = skyBoxSceneAttribute.getIsShowScene();
            }

            mImageSceneModel.sceneName = skyBoxSceneAttribute.getMSceneName();

            // The previous mode is kept to detect leaving sky box mode (2) for flat mode (0)
            // below.
            int oldMode = renderMode;
            renderMode = skyBoxSceneAttribute.getMRenderMode().getNumber();
            // When sky boxes are disabled app-wide, a mode-2 scene is loaded but hidden.
            if (!app.isEnableSkybox() &&
                    renderMode == 2) {
                isSceneShow = false;
            }
            getBaseSceneModel().setRenderMode(renderMode);
            // Flat mode removes the old panel and starts actorFactor from 0.3; sky box mode uses
            // 1.35. Constants.actorFactor mirrors it for other code, and flat mode recomputes
            // actorFactor later from the image size.
            if (renderMode == 0) {
                if (null != this.photoGroup) {
                    removeActor(this.photoGroup);
                    this.photoGroup = null;
                }
                actorFactor = 0.3f;
                Constants.actorFactor = actorFactor;
                if (oldMode == 2) {
                    if (CreatorHelper.isEncrypted) {
                        Log.d(TAG, "loadSkyBox: set sky box scene_second");
                        if (app.isEnableSkybox()) {
                            setSkyboxName("scene_second");
                        }
                    }
                }
            } else {
                actorFactor = 1.35f;
                Constants.actorFactor = actorFactor;
            }
            northViewAngle = skyBoxSceneAttribute.getMNorthViewAngle();
            // The stored angle is shifted by 90 degrees, and by another 180 when
            // isNeedResetViewAngle is set. A stored 30 becomes 120, or 300 with the reset, while
            // the camera itself is turned by the raw stored 30.
            majorViewAngle = skyBoxSceneAttribute.getMMajorViewAngle() + 90f;
            majorViewAngleY = skyBoxSceneAttribute.getMMajorViewAngleY();
            LogUtil.d(TAG, new StringBuilder("majorViewAngle X = ").append
                    (skyBoxSceneAttribute.getMMajorViewAngle()).append(" Y = ").append
                    (majorViewAngleY).toString());
            if (isNeedResetViewAngle) {
                majorViewAngle += 180f;
            }
            if (isSceneShow) {
                getAllBaseSceneModel().changeCameraAngle(skyBoxSceneAttribute.getMMajorViewAngle()
                        , majorViewAngleY);
            } else {
                getAllBaseSceneModel().changeCameraAngle(0f, 0f);
            }
            getAllBaseSceneModel().onSceneStart();

            // fileChoose picks between the scene's URL and file name, and the manager resolves the
            // pick to a usable path; an empty result loads nothing.
            String fileUrl = hotPotDataManager.getFileUrl(fileChoose(skyBoxSceneAttribute
                    .getMFileUrl(), skyBoxSceneAttribute.getMFileName()));
            if (!TextUtils.isEmpty(fileUrl)) {
                // Default texture name is "creatorSkyBox" + app id + "_" + scene id, for example
                // "creatorSkyBox12_3".
                skyBoxName = new StringBuilder("creatorSkyBox")
                        .append(app.getId())
                        .append("_")
                        .append(sceneId).toString();
                // In local mode the name uses the file's base name and scene id, followed by the
                // MD5 of the resolved sky box path. For ".../pano.jpg" in scene 3, that gives
                // "creatorSkyBoxpano_3" plus the hash, so the same file at a different path gets
                // its own texture.
                if (Constants.TAG_ISLOCAL) {
                    String str = fileUrl;
                    str = str.substring(str.lastIndexOf("/") + 1);
                    skyBoxName = new StringBuilder("creatorSkyBox").append(str.substring(0, str.lastIndexOf(".")))
                            .append("_").append(sceneId).toString();
                    fileUrl = FileUtils.getSkyBoxPath(nptData, str);
                    skyBoxName = skyBoxName + Utils.getStringMD5(fileUrl);
                }
                // Byte offset and length of the image inside the packed data; they stay 0 and 0
                // when no position is known. flag records whether to read those bytes through
                // FileLoader instead of opening fileUrl as a file.
                final long[] positionSizeArray = new long[2];
                boolean flag = skyBoxSceneAttribute.hasSceneFilePos();
                if (flag) {
                    HotPotData.FilePosInfo sceneFilePos = skyBoxSceneAttribute.getSceneFilePos();
                    positionSizeArray[0] = sceneFilePos.getPosition();
                    positionSizeArray[1] = sceneFilePos.getSize();
                }
                // The manager's lookup by file name replaces the embedded position when it finds
                // one, and also switches on reading from packed bytes.
                if (CreatorHelper.isNeedGetFileInfo) {
                    HotPotData.FilePosInfo filePosInfo = hotPotDataManager.getFilePosInfo
                            (skyBoxSceneAttribute.getMFileName());
                    if (filePosInfo != null) {
                        flag = true;
                        positionSizeArray[0] = filePosInfo.getPosition();
                        positionSizeArray[1] = filePosInfo.getSize();
                    }
                }
                // KTX files are loaded as textures without a Bitmap decode, so loadComplete is not
                // used on this path. The logos are therefore loaded here with the same rules it
                // applies.
                if (fileUrl.endsWith("ktx")) {
                    if (null != photoGroup) {
                        removeActor(this.photoGroup);
                        photoGroup = null;
                    }
                    if (isSceneShow) {
                        if (skyBoxSceneAttribute.hasMGroundImagehot()) {
                            HotPotData.HotPot mGroundImagehot = skyBoxSceneAttribute
                                    .getMGroundImagehot();
                            if (mGroundImagehot != null && mGroundImagehot.getMImageHotPot() !=
                                    null) {
                                HotPotData.ImageHotPot mImageHotPot = mGroundImagehot.getMImageHotPot();
                                BaseData.FilePositionInfo filePositionInfo = getLogoPositionInfo
                                        (mImageHotPot);
                                if (!mImageHotPot.hasImageFilePos() && filePositionInfo == null) {
                                    mImageSceneModel.loadLogo(false, mGroundImagehot
                                            .getMImageHotPot().getMImageName());
                                } else {
                                    loadLogo(false, mImageHotPot, filePositionInfo);
                                }
                            }
                        }
                        if (skyBoxSceneAttribute.hasMSkyImagehot()) {
                            HotPotData.HotPot mSkyImagehot = skyBoxSceneAttribute.getMSkyImagehot
                                    ();
                            if (mSkyImagehot != null && mSkyImagehot.getMImageHotPot() != null) {
                                HotPotData.ImageHotPot mImageHotPot = mSkyImagehot.getMImageHotPot();
                                BaseData.FilePositionInfo filePositionInfo = getLogoPositionInfo
                                        (mImageHotPot);
                                if (!mImageHotPot.hasImageFilePos() && filePositionInfo == null) {
                                    mImageSceneModel.loadLogo(true, mSkyImagehot.getMImageHotPot()
                                            .getMImageName());
                                } else {
                                    loadLogo(true, mImageHotPot, filePositionInfo);
                                }
                            }
                        }
                    }
                    BaseData.FilePositionInfo filePositionInfo = new BaseData.FilePositionInfo
                            (positionSizeArray[0], positionSizeArray[1]);
                    // The pixel size is read from the packed slice when encrypted and from the
                    // file otherwise; the flat branch needs it to set the panel's aspect ratio.
                    if (CreatorHelper.isNpxEncrypted) {
                        mImageSceneModel.size = FileUtils.getNtxFileSize(filePositionInfo);
                    } else {
                        mImageSceneModel.size = FileUtils.getNtxFileSize(fileUrl);
                    }
                    if (renderMode == 0) {
                        // If either dimension reads as 0, the flat branch loads nothing. The
                        // sizing formula is the same as in loadComplete.
                        if (mImageSceneModel.size[0] != 0 && mImageSceneModel.size[1] != 0) {
                            float width = mImageSceneModel.size[0];
                            float height = mImageSceneModel.size[1];
                            if (width >= height) {
                                actorFactor = this.actorFactor / (width / 50f * this.actorFactor /
                                        16f);
                                Constants.VIDEO_WIDTH = 16f;
                                Constants.VIDEO_HEIGHT = 16f / (width / height);
                            } else {
                                actorFactor = this.actorFactor / (height / 50f * this.actorFactor /
                                        9f);
                                Constants.VIDEO_WIDTH = width / height * 9f;
                                Constants.VIDEO_HEIGHT = 9f;
                            }
                            // Encrypted KTX is first loaded into a texture, and its name goes to
                            // load2dActors. Otherwise the file path itself serves as the texture
                            // name.
                            if (CreatorHelper.isNpxEncrypted) {
                                ImageLoaderUtils.loadImage(this, filePositionInfo, fileUrl, new
                                        KtxLoadListener() {
                                            @Override
                                            public void onLoadComplete(String textureName) {
                                                load2dActors(textureName);
                                            }
                                        });
                            } else {
                                load2dActors(fileUrl);
                            }
                        }
                    } else {
                        // Encrypted sky boxes go through loadSkyBox(String), which sets up the
                        // scene effect controller on its own. The plain path lets the model load
                        // the sky box and sets up the controller here.
                        if (CreatorHelper.isNpxEncrypted) {
                            ImageLoaderUtils.loadImage(this, filePositionInfo, fileUrl, new
                                    KtxLoadListener() {
                                        @Override
                                        public void onLoadComplete(String textureName) {
                                            loadSkyBox(textureName);
                                        }
                                    });
                        } else {
                            mImageSceneModel.loadSkyBox(skyBoxName, fileUrl);
                            initSceneEffectController(skyBoxSceneAttribute);
                        }
                    }
                } else {
                    if (Constants.TAG_ISLOCAL) {
                        // Copies for the inner class. finalSkyBoxName freezes this load's name so
                        // the check after decoding can detect that another scene has started
                        // loading.
                        boolean finalFlag = flag;
                        String finalFileName = fileUrl;
                        final String finalSkyBoxName = skyBoxName;
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitMap;
                                int reqWidth;
                                int reqHeight;
                                // Decode targets are 2000x1000 for flat mode and 4000x2000 (2000
                                // << 1) for sky boxes.
                                if (renderMode == 0) {
                                    reqWidth = 2000;
                                    reqHeight = 1000;
                                } else {
                                    reqWidth = 2000 << 1;
                                    reqHeight = 2000;
                                }
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                // Two-pass decode: the first pass reads only the bounds,
                                // Utils.getRatioSize turns target and actual size into
                                // inSampleSize, and the second pass decodes the scaled image. The
                                // packed bytes are read once and reused for both passes.
                                opts.inJustDecodeBounds = true;
                                byte[] bytes = null;
                                if (finalFlag) {
                                    bytes = FileLoader.getInstance().read(positionSizeArray[0],
                                            positionSizeArray[1]);
                                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                                } else {
                                    BitmapFactory.decodeFile(finalFileName, opts);
                                }
                                opts.inSampleSize = Utils.getRatioSize(reqWidth, reqHeight,
                                        opts.outWidth, opts.outHeight);
                                opts.inJustDecodeBounds = false;
                                if (finalFlag) {
                                    bitMap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                                            opts);
                                } else {
                                    bitMap = BitmapFactory.decodeFile(finalFileName, opts);
                                }

                                // A null decode or a stale name ends the task without touching the
                                // scene.
                                if (bitMap != null && TextUtils.equals(finalSkyBoxName, skyBoxName)) {
                                    loadComplete(skyBoxSceneAttribute, bitMap);
                                }
                            }
                        });
                    } else {
                        // Glide is started from the UI thread, so an Activity is needed. If
                        // getActivity gives none, the app context is used when it is the
                        // MainActivity; if there is still none, the load stops silently.
                        Activity activity = getActivity();
                        if (activity == null &&
                                app != null && app.getContext() instanceof MainActivity) {
                            activity = (MainActivity) app.getContext();
                        }
                        if (activity == null)
                            return;
                        boolean finalFlag = flag;
                        String finalFileName = fileUrl;
                        final String finalSkyBoxName = skyBoxName;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int reqWidth;
                                int reqHeight;
                                // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so flat
                                // images load at full size; sky boxes are limited to 4000x2000.
                                if (renderMode == 0) {
                                    reqHeight = Integer.MIN_VALUE;
                                    reqWidth = Integer.MIN_VALUE;
                                } else {
                                    reqWidth = 2000 << 1;
                                    reqHeight = 2000;
                                }
                                RequestBuilder<Bitmap> mRequest = Glide.with(CreatorNptPreviewScene.this).asBitmap();
                                Object source;
                                if (finalFlag) {
                                    source = FileLoader.getInstance().read(positionSizeArray[0],
                                            positionSizeArray[1]);
                                } else {
                                    source = finalFileName;
                                }
                                mRequest.load(source);
                                // Both memory and disk caches are skipped, so each load decodes
                                // the source again.
                                mRequest.apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE));
                                mRequest.into(new SimpleTarget<Bitmap>(reqWidth, reqHeight) {

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super
                                            Bitmap> transition) {
                                        // A stale result, from a scene replaced while Glide was
                                        // loading, is ignored.
                                        if (TextUtils.equals(finalSkyBoxName, skyBoxName))
                                            loadComplete(skyBoxSceneAttribute, resource);
                                    }

                                });
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Runs the base handling first, then opens the list only if checkShowSceneList allows it; the
     * return value tells whether it opened.
     */
    @Override
    public boolean navClickSceneList() {
        super.navClickSceneList();
        if (checkShowSceneList()) {
            sceneListPanel.showSceneList();
            return true;
        } else {
            Log.d("lcftest", "navClickSceneList: fail ");
            return false;
        }
    }

    /**
     * The model must exist before anything else, since every later step in this method goes
     * through it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mImageSceneModel = new ImageSceneModel(this);
        if (app.isEnableSkybox()) {
            setSkyboxName("scene_second");
        }
        Intent intent = getIntent();
        if (intent != null) {
            // These extras use the same keys that switchSceneHotpot puts into its intent. The
            // defaults are scene -1, show name true, and not arriving from a hot spot.
            sceneId = intent.getIntExtra("sceneId", -1);
            mImageSceneModel.isShowName = intent.getBooleanExtra("isShowName", true);
            getBaseSceneModel().setSwitchHotpotFromOtherScene(intent.getBooleanExtra
                    ("key_switch_hotspot", false));
        }
        createShadowBox();

        // Only local mode unpacks data. The unzip dialog is created here because the unzip paths
        // show it and onNptDataUnzipSuccess checks it.
        if (Constants.TAG_ISLOCAL) {
            mImageSceneModel.unzipDialog = new UnzipDialog(this);
            nptData = app.getNptData();
            if (nptData != null) {
                // Opened from the file manager: an existing cache folder on primary storage is
                // preferred. Otherwise the external card's cache is used if it exists, which sets
                // destinationFolder to 1.
                if (CreatorHelper.isFromFileManager) {
                    CreatorHelper.destinationFolder = 0;
                    boolean exists = FileUtils.isCacheDirExists(nptData);
                    if (!exists && !TextUtils
                            .isEmpty(CreatorHelper.externalSdCardPath)) { // 如果缓存目录不存在
                        exists = FileUtils.isExternalCacheDirExists(nptData);
                        if (exists) {
                            CreatorHelper.destinationFolder = 1;
                        }
                    }
                    if (CreatorHelper.isNeedCompress && !exists) { // 需要解压
                        unzipAndPlay();
                    } else {
                        mImageSceneModel.loadNptData();
                    }
                } else {
                    mImageSceneModel.loadNptData();
                }
            } else if (CreatorHelper.isFromFileManager) { // 从文件管理进入
                showLabel(getString(R.string.no_resource));
            }
        } else {
            mImageSceneModel.loadNptData();
        }
        getNavigationView().setCanShowSceneList(true);
    }

    /**
     * Player release is posted to the activity handler after the base teardown. The background
     * player is released only when the current scene has background audio.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != app && app.getActivityHandler() != null) {
            app.getActivityHandler().post(() -> {
                if (hasBackgroundAudio(sceneId))
                    backgroundAudioPlayer.release();
                audioPlayer.release();
                videoPlayer.release();
                mSelectorAudioUsing = false;
                componentAudioPlayer.release();
            });
        }
    }

    /**
     * Keys the base scene wants are passed on first. Back and key code 255 are consumed here: with
     * the CMCC flag set they close every scene, otherwise the model steps back.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        Log.e("Creator", "onKeyDown: " + keyCode);
        if (isNeedHandleKeyEvent(keyCode)) {
            return super.onKeyDown(keyCode);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == 255) {
            if (Constants.value_isCMCC) {
                finishAll();
            } else {
                mImageSceneModel.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode);
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return super.onKeyUp(keyCode);
    }

    /**
     * Acts only while the unzip dialog is still enabled, so a result that arrives after the dialog
     * is gone is ignored. The scene data is reread from the fresh NptData before choosing where to
     * go.
     */
    @Override
    public void onNptDataUnzipSuccess() {
        if (mImageSceneModel.unzipDialog.isEnabled()) {
            mImageSceneModel.unzipDialog.hide();
            mImageSceneModel.getSceneData(app.getNptData());
            // If the first scene is NPU, the NPU preview scene takes over and this one finishes;
            // players are released only when a scene id other than 0 was already set.
            if (SceneData.TYPE.NPU == CreatorHelper.firstSceneType) {
                if (sceneId != 0) {
                    releasePlayer();
                }
                intentToSceneWithName(CreatorNpuPreviewScene.class, true);
                finish();
            } else {
                // For an NPT first scene, a set scene id (including -1 from startView) goes
                // through reset; scene 0 loads the data from the start.
                if (sceneId != 0) {
                    reset();
                } else {
                    mImageSceneModel.loadNptData();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Lifecycle calls reach the model after the base scene has handled them.
        super.onPause();
        mImageSceneModel.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageSceneModel.onResume();
    }

    @Override
    public void playerPause() {
        mImageSceneModel.playerPause();
    }

    @Override
    public void playerStart() {
        mImageSceneModel.playerStart();
    }

    @Override
    public void sceneBack() {
        mImageSceneModel.goBack();
    }

    @Override
    public void seekTo(float seekPoint) {
        mImageSceneModel.seekTo(seekPoint);
    }

    /**
     * Restarts the preview from the project's first scene. sceneId is set to -1 so that the later
     * switchScene(firstSceneId) differs from the current id. With no NptData, nothing happens.
     */
    public void startView() {
        sceneId = -1;
        nptData = app.getNptData();
        if (nptData != null) {
            CreatorHelper.destinationFolder = 0;
            boolean exists = FileUtils.isCacheDirExists(nptData);
            if (!exists && !TextUtils
                    .isEmpty(CreatorHelper.externalSdCardPath)) { // 如果缓存目录不存在
                exists = FileUtils.isExternalCacheDirExists(nptData);
                if (exists) {
                    CreatorHelper.destinationFolder = 1;
                }
            }
            if (CreatorHelper.isNeedCompress && !exists) { // 需要解压
                unzipAndPlay();
            } else {
                // With data already available, an NPT first scene reloads here; any other type is
                // handed to the NPU preview scene after players are released and groups are
                // disabled.
                if (CreatorHelper.firstSceneType == SceneData.TYPE.NPT) {
                    reset();
                } else {
                    releasePlayer();
                    intentToScene(CreatorNpuPreviewScene.class);
                    mImageSceneModel.setAllGroupDisEnable();
                    finish();
                }
            }
        }
    }

    /**
     * Nothing happens when the id matches the current one, unless forceSwitch is set. Animations,
     * effects and subtitles are cleared before the model switches. An id of -1 clears the scene
     * without loading, and any other id loads 50 ms later through the handler.
     */
    public void switchScene(final int sceneId) {
        if (sceneId != this.sceneId || forceSwitch) {
            this.animationManager.cancelAll();
            handleAppSwitchScene();
            mImageSceneModel.onSwitchScene(sceneId);
            mSelectorAudioUsing = false;
            if (mSceneEffectController != null) {
                mSceneEffectController.clear();
            }
            if (subtitleManager != null)
                subtitleManager.removeSubTitle();
            if (sceneId != -1) {
                isGlobalHotPotLoaded = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSkyBox(sceneId);
                    }
                }, 50);
            }
        }
    }

    /**
     * NPT targets switch in place; a non-basic VR product first resets the external rotation. Any
     * other type leaves for CreatorNpuPreviewScene, and mFinishing makes sure a repeated trigger
     * launches it only once.
     */
    @Override
    public void switchSceneHotpot(SceneData sceneData, HotPotData.HotPot hotPot) {
        GazeEventHelper.onGazeExit(this);
        if (sceneData.getType() == SceneData.TYPE.NPT) {
            if (!ProductType.isBasicVr()) {
                resetExternalRotate();
            }
            switchScene(sceneData.getSceneId());
        } else {
            if (mImageSceneModel.mFinishing)
                return;
            mImageSceneModel.mFinishing = true;
            if (mSceneEffectController != null) {
                mSceneEffectController.clear();
            }
            // With isNpxEncrypted set, the current background texture is deleted before this scene
            // finishes.
            if (CreatorHelper.isNpxEncrypted && mImageSceneModel != null && mImageSceneModel
                    .currentSkyBox != null) {
                PicturesUtil.deleteBitmapTexture(mImageSceneModel.currentSkyBox, new
                        IXTextureDeleteSuccessListener() {
                            @Override
                            public void onDeleteSuccess(String s, boolean b) {
                                Logger.d(TAG, "switch delete s=" + s + " b=" + b);
                            }
                        });
            }
            Intent intent = new Intent(this, CreatorNpuPreviewScene.class);
            intent.putExtra("sceneId", sceneData.getSceneId());
            intent.putExtra("needSeekTo", false);
            intent.putExtra("isShowName", false);
            intent.putExtra("key_switch_hotspot", true);
            // startTime comes from the hot spot: the switch data in its HotspotInfo wins over the
            // hot pot's own. Without a hot pot, the scene's start time is passed only when it is
            // above 0.
            if (null != hotPot) {
                HotPotData.SceneSwitchHotPot sceneSwitchHotPot = hotPot.getMSceneSwitchHotPot();
                HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPot);
                if (null != hotspotInfo)
                    sceneSwitchHotPot = hotspotInfo.getSceneSwitchHotPot();
                if (null != sceneSwitchHotPot)
                    intent.putExtra("startTime", sceneSwitchHotPot.getStartTime());
            } else {
                if (sceneData.getStartTime() > 0) {
                    intent.putExtra("startTime", sceneData.getStartTime());
                }
            }
            // A one-off switch effect becomes the next scene's entry transition; NoBlend leaves
            // the default.
            if (sceneSwitchEffectType != HotPotData.SceneSwitchEffectType.NoBlend) {
                setEnterTransitionAnimMode(SceneSwitchEffectController.getBlendMode
                        (sceneSwitchEffectType));
            }
            startScene(intent);
            mImageSceneModel.setAllGroupDisEnable();
            getAllBaseSceneModel().onSceneEnd();
            finish();
        }
    }

    /**
     * Per-frame tick: the base scene updates first, then the model.
     */
    @Override
    public void update(float secondsElapsed) {
        super.update(secondsElapsed);
        mImageSceneModel.update();
    }

    /**
     * Gaze state is cleared before the model decides how to switch, the same first step as in
     * switchSceneHotpot.
     */
    @Override
    public void switchScene(SceneData sceneData) {
        GazeEventHelper.onGazeExit(this);
        mImageSceneModel.switchScene(sceneData);
    }

    /**
     * Shows a sky box texture on the render thread. The sky box actor is created once (size 85f,
     * mesh 200x100) and then reused by updating its texture.
     */
    private void loadSkyBox(final String textureName) {
        if (TextUtils.isEmpty(textureName))
            return;
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                // flag is true when the sky box is missing or disabled; it decides below whether
                // the animated swap must turn the box back on.
                boolean flag = false;
                if (mImageSceneModel.skyBox == null || (mImageSceneModel.skyBox != null && !mImageSceneModel.skyBox.isEnabled())) {
                    flag = true;
                }
                if (null == mImageSceneModel.skyBox) {
                    mImageSceneModel.skyBox = XSkyBox.createSkyBox(textureName, 85f);
                    mImageSceneModel.skyBox.setMesh(200, 100);
                    // A newly made box starts disabled unless this is the first show or a hot-spot
                    // arrival, and also disabled whenever the scene is hidden.
                    if ((!getBaseSceneModel().isFirstShow() && !getBaseSceneModel()
                            .isSwitchHotpotFromOtherScene()) || !isSceneShow) {
                        mImageSceneModel.skyBox.setEnabled(false);
                    }
                    addActor(mImageSceneModel.skyBox);
                    Log.d(TAG, "run: null");
                }
                Log.d(TAG, "sky run: " + flag + "  sky=" + mImageSceneModel.skyBox
                        .isEnabled() + "  " + sceneSwitchEffectType);
                // On first show or hot-spot arrival the background is swapped without a
                // transition. Otherwise the swap runs through startSceneTextureUpdateAnim, with
                // the blend mode chosen as in load2dActors.
                if (getBaseSceneModel().isFirstShow() || getBaseSceneModel()
                        .isSwitchHotpotFromOtherScene()) {
                    getBaseSceneModel().setSwitchHotpotFromOtherScene(false);
                    resetBackground(textureName);
                    mImageSceneModel.loadSuccess();
                    initSceneEffectController(hotPotDataManager.getSkyBoxSceneAttribute(sceneId));
                } else {
                    final boolean finalFlag = flag;
                    startSceneTextureUpdateAnim((sceneSwitchEffectType != HotPotData
                            .SceneSwitchEffectType.NoBlend ? SceneSwitchEffectController
                            .getBlendMode(sceneSwitchEffectType) :
                            SceneSwitchEffectController.getBlendMode(hotPotDataManager
                                    .getSceneSwitchEffect())), new Runnable() {
                        @Override
                        public void run() {
                            resetBackground(textureName);
                            // The box is re-enabled only if it was hidden before this load and the
                            // scene is shown, so a hidden scene keeps it off.
                            if (finalFlag && isSceneShow) {
                                Log.d(TAG, "run: set enable skybox");
                                mImageSceneModel.skyBox.setEnabled(true);
                            }
                            mImageSceneModel.skyBox.updateSkyBoxTexture(textureName);
                            mImageSceneModel.loadSuccess();
                            initSceneEffectController(hotPotDataManager.getSkyBoxSceneAttribute
                                    (sceneId));
                        }
                    });
                }
                // Cleared after either branch, so only the first load after opening skips the
                // transition; the one-off effect type is reset as well.
                getBaseSceneModel().resetFirstShow();
                sceneSwitchEffectType = HotPotData.SceneSwitchEffectType.NoBlend;
            }
        });
    }

    private void loadSkyBox(final String textureName, final Bitmap bitmap) {
        if (TextUtils.isEmpty(textureName) || bitmap == null || bitmap.isRecycled())
            return;
        runOnRenderThread(() -> {
            setCustomSkyboxMesh(200, 100);
            setCustomSkyboxBitmap(textureName, bitmap, new IResourceLoadListener() {
                @Override
                public void onResourceLoadSuccess(XActor actor) {
                    if (!bitmap.isRecycled())
                        bitmap.recycle();
                    mImageSceneModel.currentSkyBox = textureName;
                    mImageSceneModel.loadSuccess();
                }

                @Override
                public void onResourceLoadFailed(XActor xActor) {
                }
            });
        });
    }

    @Override
    public void onProgressUpdate(int progress) {

    }
}
