package com.brisato.creator.scene;

import static com.brisato.creator.data.HotPotData.HotPotEnum.HotPotEnum_Audio;
import static com.brisato.creator.data.HotPotData.HotPotEnum.HotPotEnum_HyperLink;
import static com.brisato.creator.data.HotPotData.HotPotEnum.HotPotEnum_Image;
import static com.brisato.creator.data.HotPotData.HotPotEnum.HotPotEnum_ImageList;
import static com.brisato.creator.data.HotPotData.HotPotEnum.HotPotEnum_ImageTxt;
import static com.brisato.creator.data.HotPotData.HotPotEnum.HotPotEnum_Label;
import static com.brisato.creator.data.HotPotData.HotPotEnum.HotPotEnum_Model;
import static com.brisato.creator.data.HotPotData.HotPotEnum.HotPotEnum_Ring;
import static com.brisato.creator.data.HotPotData.HotPotEnum.HotPotEnum_SceneSwitch;
import static com.brisato.creator.data.HotPotData.HotPotEnum.HotPotEnum_Video;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import app.text.StringUtil;
import com.brisato.creator.data.BaseData.FilePositionInfo;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.HotPotData.FilePosInfo;
import com.brisato.creator.data.HotPotData.GlobalHotPot;
import com.brisato.creator.data.HotPotData.HotPot;
import com.brisato.creator.data.HotPotData.HotspotInfo;
import com.brisato.creator.data.HotPotData.ModelHotPot;
import com.brisato.creator.data.HotPotData.PositionType;
import com.brisato.creator.data.HotPotData.SkinSet;
import com.brisato.creator.data.HotPotData.SkyBoxSceneAttribute;
import com.brisato.creator.data.ImageData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.CloseActorListener;
import com.brisato.creator.listener.CloseSelectorListener;
import com.brisato.creator.listener.SimpleActorStateListener;
import com.brisato.creator.model.BaseSceneModel;
import com.brisato.creator.model.FollowListenerController;
import com.brisato.creator.model.GlobalSelectorStatus;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.model.HotspotGroupHelper.CloseMarginSize;
import com.brisato.creator.model.HotspotGroupHelper.ImageTextTag;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.GlobalListenerController;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.NavigationView;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.List;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActor.EyeMask;
import x.core.ui.XActorGroup;
import x.core.ui.XActorGroup.LayoutParam;
import x.core.ui.XImage;
import x.core.ui.XPanel;
import x.core.ui.XUI;
import x.core.ui.animation.XAnimGIFImage;
import x.core.ui.animation.XAnimImage;

/**
 * Scene that builds selector panels, image hotspots, image-list actors and the global hotspot, and
 * places them in the head group, the shadow panel or the navigation view.
 */
public class CreatorBaseScene extends CreatorAllBaseScene implements IXActorEventListener, NVRScreenShotListener, ConditionManager.OnConditionMatchListener {
  public BaseSceneModel mBaseSceneModel;
  public XPanel shadowPanel;

  @Override
  public void loadComponentActor(SkyBoxSceneAttribute skyboxAttribute, XActorGroup headGroup,
      int align, boolean isWrappedViewHotPot, int num, NpvHotPotData npvHotPotData, int index) {
    if(skyboxAttribute == null) {
      return;
    }
    float scale = actorFactor;
    // A num other than -1 marks the global selector; in render mode 0 its base scale is replaced
    // by 1.35 before the fixed ratio multiplies it.
    if(num != -1 && renderMode == 0){
      scale=1.35f;
    }

    SkinSet mSkinSet = skyboxAttribute.getMSkinSet(0);
    int mID = skyboxAttribute.getMID();
    int imageWidth = mSkinSet.getMWidth();
    int imageHeight = mSkinSet.getMHeight();
    float bgAlpha = mSkinSet.getMOpacity();

    final boolean isShowBottom = num != -1;
    if (num != -1) {
      scale *= NavigationView.getFixedRatio();
    }
    // align 2: the selector wraps the whole view
    if(isShowBottom){
      align = 2;
    }

    // Skin sizes are divided by 50 to get scene units, e.g. a 500x250 skin at scale 1 gives a 10 x
    // 5 canvas.
    float canvasWidth = imageWidth / 50f * scale;
    float canvasHeight = imageHeight / 50f * scale;

    float groupHeight = headGroup.getHeight();

    final float selectBtnSize = 0.35f * 2 * scale;

    final String panelName = "selector" + mID + app.getName();

    // CMCC builds check the remote file URL, others check the user-defined local path.
    boolean imageExist = Constants.value_isCMCC ? (!TextUtils.isEmpty(mSkinSet.getMFileUrl())) : (!TextUtils.isEmpty(mSkinSet.getMUserDefineFilePath()));

    CloseMarginSize buttonSize = HotspotGroupHelper.buildMarginSize(align == 2, selectBtnSize, selectBtnSize);

    XPanel mSelectPanel = new XPanel();
    mSelectPanel.setBackGround("transparent.png");
    mSelectPanel.setName("selector");
    // The outer panel is the canvas plus the close-button margin; the tag stored next lets
    // loadImageActor subtract that margin again to get the image area.
    mSelectPanel.setSize(buttonSize.getWidth() + canvasWidth, buttonSize.getHeight() + canvasHeight);
    HotspotGroupHelper.setCloseButtonSizeTag(mSelectPanel, buttonSize);

    XPanel panel = new XPanel();
    panel.setName("selectorPanel");
    panel.setSize(canvasWidth, canvasHeight);
    mSelectPanel.addLayer(panel);

    FilePositionInfo fileInfo = null;
    if (mSkinSet.hasBgImageFilePos()) {
      FilePosInfo filePos = mSkinSet.getBgImageFilePos();
      fileInfo = new FilePositionInfo(filePos.getPosition(), filePos.getSize());
    }

    // When the flag is set and the manager knows the path, its position info replaces the one
    // embedded in the skin.
    if (CreatorHelper.isNeedGetFileInfo) {
      FilePosInfo filePos = hotPotDataManager.getFilePosInfo(mSkinSet.getMUserDefineFilePath());
      if (filePos != null) {
        fileInfo = new FilePositionInfo(filePos.getPosition(), filePos.getSize());
      }
    }

    handleBackground(imageExist, fileInfo, mSkinSet, panel, bgAlpha, panelName);
    int zIndex = is2D() ? 0 : 2;
    XActorGroup parent = headGroup;
    // In render mode 0 a full-view selector goes above other actors at z 120; only the non-global
    // one moves to the shadow panel.
    if(renderMode == 0 && align == 2){
      if(!isShowBottom){
        parent=shadowPanel;
      }
      zIndex=120;
    }
    if (isWrappedViewHotPot) {
      parent.addChild(mSelectPanel, new LayoutParam(0, 0, align == 2 ? 1 : 0, zIndex));
      // The head group inside the parent is disabled while the wrapped selector is shown.
      XActorGroup headChild = (XActorGroup) parent.getChild("headGroup");
      if(headChild!=null){
        headChild.setEnabled(false);
      }

      if (align == 2) {
        layerActorList.add(panel);
        if(this instanceof CreatorNptPreviewScene){
          setShadowPanelEnable(true);
          createSkyBox();
          pauseActors(mSelectPanel);
        }
        FollowListenerController.setFollowListener(mSelectPanel, align == 2, renderMode == 0, this);
      }

    } else if (align == 1 || align == 2) {
      if (isShowBottom) {
        // The global selector sits directly above the navigation group, e.g. canvas height 5 and
        // group height 1 give an offset of 3.
        mSelectPanel.setLayoutParam(new LayoutParam(0, (canvasHeight + groupHeight) / 2, 0, 30));
      } else {
        mSelectPanel.setLayoutParam(new LayoutParam(0, 0, align == 2 ? getLayoutParamZValue() : 0.08f, zIndex));
      }
      parent.addChild(mSelectPanel);
      mSelectPanel.setEventListener(new CreatorAllBaseScene.SelectorPanelEventListener(skyboxAttribute.getMID(), index));

      CloseSelectorListener listener = new CloseSelectorListener(this, parent, false, align, isShowBottom);
      if (isShowBottom) {
        GlobalListenerController.initBackCloseView(mNavigationView, mSelectPanel, listener, 0);
      } else {
        XImage closeActor = createCloseBtn(selectBtnSize, selectBtnSize, mSelectPanel, canvasWidth, canvasHeight);
        closeActor.setEventListener(listener);
      }
      // Full-view and expanded global selectors pause the scene actors and go into the layer list.
      if ((align == 2 && !isShowBottom) || (isShowBottom && GlobalSelectorStatus.getInstance().needExpend())) {
        createSkyBox();
        pauseActors(mSelectPanel);
        layerActorList.add(panel);
      }

      if(!isShowBottom){
        if(align == 2){
          setShadowPanelEnable(true);
        }
      }
      if (isShowBottom) {
        // The global selector must be in the layer list exactly once; it may already have been
        // added above.
        if (!layerActorList.contains(panel)) {
          layerActorList.add(panel);
        }
      }
      FollowListenerController.setFollowListener(mSelectPanel, align == 2, renderMode == 0, this);
      getAllBaseSceneModel().getPopupView().addPopupChild(mSelectPanel, listener, true, align == 2);
    } else {
      parent.addChild(mSelectPanel, new LayoutParam(0, -(canvasHeight+groupHeight)/2,0, 2));
    }

    // Only num 0 or 1 auto-shows the selector when expanded; otherwise it stays disabled until
    // opened.
    if (num == 0 || num == 1) {
      if (GlobalSelectorStatus.getInstance().needExpend()) {
        mNavigationView.autoShowGlobalSelector();
      } else {
        mSelectPanel.setEnabled(false);
      }
    }

    if (num != -1) {
      // Remembered so that image hotspots placed inside it get the same fixed-ratio scaling.
      globalSelector = mSelectPanel;
    }

    loadComponentList(skyboxAttribute, 50f, scale, num, canvasWidth, canvasHeight, groupHeight, parent, panel, mSelectPanel);
  }

  @Override
  public void loadComponentModel(HotPot hotpot) {
    BaseSceneModel baseModel = getBaseSceneModel();
    baseModel.getModelHotspotHelper().loadModelHotPot(hotpot);
  }

  public void loadGlobalHotPot(){
    GlobalHotPot globalHotPot = hotPotDataManager.getGlobalHotPot();

    if(globalHotPot != null){
      if(globalHotPot.getMUseHotPot()){

        String path = globalHotPot.getMIconPath();
        boolean hasFile = true;
        if(TextUtils.isEmpty(path)){
          hasFile = false;
        } else {
          path = Constants.TAG_ISLOCAL ? FileUtils.getImageHotPotPath(this.nptData,path) : hotPotDataManager.getFileUrl(path);
        }

        PositionType locType = globalHotPot.getMIconPos();
        HotPotData.HotPotEnum hotSpotType = globalHotPot.getMHotPotType();
        Log.e("CreatorBaseScene", "global: " + path + ", " + hotSpotType + ", " + locType);
        HotPot.Builder builder = HotPot.newBuilder();
        // The built hotspot always uses the fixed id -2.
        builder.setMHotPotID(-2);
        builder.setOpacity(1f);
        if (hotSpotType == HotPotEnum_Image) {
          builder.setMImageHotPot(globalHotPot.getMImageHotPot());
        } else if (hotSpotType == HotPotEnum_Label) {
          builder.setMLabelHotPot(globalHotPot.getMLabelHotPot());
        } else if (hotSpotType == HotPotEnum_ImageList) {
          builder.setMImageListHotPot(globalHotPot.getMImageListHotPot());
        } else if (hotSpotType == HotPotEnum_ImageTxt) {
          builder.setMImageTxtHotPot(globalHotPot.getImageTxtHotPot());
        } else if (hotSpotType == HotPotEnum_Audio) {
          builder.setMAudioHotPot(globalHotPot.getMAudioHotPot());
        } else if (hotSpotType == HotPotEnum_Video) {
          builder.setMVideoImageHotPot(globalHotPot.getMVideoImageHotPot());
        } else if (hotSpotType == HotPotEnum_Model) {
          ModelHotPot.Builder modelBuilder = ModelHotPot.newBuilder(globalHotPot.getMModelHotPot());
          // The model hotspot's scale is overwritten with the navigation fixed ratio.
          modelBuilder.setMScaleSize(NavigationView.getFixedRatio());
          builder.setMModelHotPot(modelBuilder.build());
        } else if (hotSpotType == HotPotEnum_HyperLink) {
          builder.setHyperlinkHotspot(globalHotPot.getHyperlinkHotspot());
        } else if (hotSpotType == HotPotEnum_SceneSwitch) {
          builder.setMSceneSwitchHotPot(globalHotPot.getSceneSwitchHOtpot());
        } else if (hotSpotType == HotPotEnum_Ring) {
          builder.setRingHotspot(globalHotPot.getRingHotspot());
        }

        // A type not matched above leaves the builder without a payload.
        if(hasFile){
          mNavigationView.loadGlobalActor(builder.build(), hotSpotType, locType, null);
        } else {
          // no icon configured: use a plain white bitmap instead
          Bitmap bitmap = Utils.generateBitmap(100, 100, Color.WHITE);
          mNavigationView.loadGlobalActor(builder.build(), hotSpotType, locType, bitmap);
        }

      }
    } else {
      Log.d("CreatorBaseScene", "loadGlobalHotPot: null");
    }
    // Set even when there is no global hotspot or it is unused, so the load counts as done either
    // way.
    isGlobalHotPotLoaded = true;
  }

  @Override
  public void loadHotPotsModel(HotPot hotPot, CreatorAllBaseScene.HotspotBean hotSpotBean, HotPotDataManager hotPotDataManager, HotspotInfo hotspotInfo, int hotPotCounter, int childId, XActorGroup layout) {
    BaseSceneModel baseModel = getBaseSceneModel();
    baseModel.getModelHotspotHelper().loadModelNew(this, hotPot, hotPotDataManager, hotSpotBean.hotspotInfo, hotSpotBean.hotPotShowType, hotSpotBean.hotPotDisappearType, layout);
  }

  @Override
  public void loadImageActor(int mode, int index, String imagePath, XActorGroup layout, float canvasAlpha) {
    float actorWidth, actorHeight;
    // Image-text groups carry their own image size; other groups give the image the space left
    // after the stored close-button margin.
    if (layout.getTag() instanceof ImageTextTag) {
      ImageTextTag imageTag = HotspotGroupHelper.getImageTextTag(layout);
      actorWidth = imageTag.getImageSize().getWidth();
      actorHeight = imageTag.getImageSize().getHeight();
    } else {
      CloseMarginSize buttonSize = HotspotGroupHelper.getCloseButtonSizeTag(layout);
      actorWidth = layout.getWidth() - buttonSize.getWidth();
      actorHeight = layout.getHeight() - buttonSize.getHeight();
    }
    loadImageActorCommon(mode, index, imagePath, layout, actorWidth, actorHeight, canvasAlpha);
  }

  @Override
  public void loadImageHotPot(final HotPot hotPot, final int triggerType, final int disappearType, final boolean wrapSelectView, NpvHotPotData npvHotPotData, final XActorGroup container, boolean containerBottom) {
    if (hotPot == null) {
      return;
    }
    final ImageData imageData = DataUtils.getImageData(hotPot);
    if (imageData == null) {
      return;
    }
    // Images in the global container are forced to full-view display and scaled by the fixed
    // ratio, as are images in the global selector.
    boolean isBottom = isGlobalHotspot(container);
    imageData.setGlobal(isBottom);
    float scale = actorFactor;
    if(isBottom){
      imageData.setDisplayAlign(2);
      scale *= NavigationView.getFixedRatio();
    }else if(container==globalSelector){
      scale *= NavigationView.getFixedRatio();
    }


    final int id = imageData.getId();
    String imagePath;
    if(TextUtils.isEmpty(imageData.getImageName())){
      Logger.w("CreatorBaseScene", "image name null");
      // The placeholder path is non-empty, so a hotspot without an image name is still built.
      imagePath = "empty";
    }   else {
      imagePath = Constants.TAG_ISLOCAL ? FileUtils.getImagePath(nptData, StringUtil.substringAfterLast(imageData.getImageName(), "/", 1)) : hotPotDataManager.getFileUrl(imageData.getImageName());
    }
    final int imageType = imageData.getType();

    // Only an empty resolved path, such as an empty URL from the manager, skips building.
    if(!TextUtils.isEmpty(imagePath)) {
      float actorWidth = imageData.getImageWidth();
      float actorHeight = imageData.getImageHeight();
      final float imageFactor = scale;
      float rootGroupHeight = container.getHeight();

      final float canvasWidth = actorWidth * imageFactor;
      final float canvasHeight = actorHeight * imageFactor;
      XActorGroup cont = (XActorGroup) container.getChild("headGroup");

      XActor closeActor = null;
      float closeSize = 0.35f * 2 * imageFactor;
      if (wrapSelectView) {
        closeActor = ActorUtils.getCloseActor(closeSize, closeSize);
      }
      int displayAlign = imageData.getDisplayAlign();

      // The checked size may differ from the requested canvas; width and height from here on are
      // used for all layout.
      float[] ss = mBaseSceneModel.checkSize(canvasWidth, canvasHeight, displayAlign == 2);

      float width = ss[0];
      float height = ss[1];

      /*
      set the size of the image group, which is used to show the image.
       */
      XActorGroup imageGroup = new XActorGroup();
      CloseMarginSize imageSize = HotspotGroupHelper.buildMarginSize(displayAlign == 2, 0, closeSize);
      imageGroup.setSize(imageSize.getWidth() + width, imageSize.getHeight() + height);
      HotspotGroupHelper.setCloseButtonSizeTag(imageGroup, imageSize);
      imageGroup.setName("image" + id);
      if(imageData.getDisplayAlign() == 2){
        layerActorList.add(imageGroup);
      }

      boolean shadowEnabled = false;
      XActorGroup markContainer = container;
      if (wrapSelectView) {
        // Places the close button at the top-right corner, e.g. width 4, height 3 and close size
        // 0.7 give an offset of (2.35, 1.85).
        float cw = (width+closeSize)/2;
        float ch = (height+closeSize)/2;
        imageGroup.addLayer(closeActor, cw, ch);
        // A small z lifts the close button just in front of the image.
        closeActor.getLayoutParam().z=0.005f;
        closeActor.refreshLayoutParam();
        container.addChild(imageGroup, new LayoutParam(0, 0, 0, selectorMaxLayer + 30));
        CloseActorListener imageCloseActorEventListener = new CloseActorListener(this, 7, imageGroup, container, true);
        closeActor.setEventListener(imageCloseActorEventListener);
        // The selector group is grown to fit the image plus a close button width on each side.
        HotspotGroupHelper.checkSelectorGroupSize(container, imageGroup.getName(), imageGroup.getWidth() + closeSize * 2,
            imageGroup.getHeight() + closeSize * 2);

        getAllBaseSceneModel().getPopupView().addSelectorChild(container, imageGroup, closeActor.getEventListener(), false);
        if (isSelectorOverLay(container)) {
          layerActorList.add(imageGroup);
        }
      } else {
        int zOrder = is2D()?0:2;
        if(displayAlign == 1 || displayAlign == 2){
          if(renderMode == 0 && displayAlign == 2){
            // Only full-view, non-global hotspots flagged as a display layer move to the shadow
            // panel.
            if(!isBottom&&npvHotPotData!=null&&npvHotPotData.isDisplayLayer()){
              markContainer=shadowPanel;
            }
            zOrder=120;
          }
          markContainer.addChild(imageGroup, new LayoutParam(0, 0, displayAlign == 2 ? getLayoutParamZValue() : 0f, zOrder));

          // Trigger type 1 gets no close button and is not registered with the popup view.
          if (triggerType != 1) {
            CloseActorListener listener = new CloseActorListener(this, 3, imageGroup, markContainer, displayAlign, imageData.isSetVideoPause(), imageData.getId(), imageData.getTriggerType(), imageData.getObjectId(),
                CloseActorListener.MemberHelper.build(imageData.isGlobal(), imageData.getHotspotType(), imageData.getHotspotName()));
            if (isBottom) {
              GlobalListenerController.initBackCloseView(mNavigationView, imageGroup, listener, 2);
            } else {
              createCloseBtn(closeSize, closeSize, imageGroup, width, height).setEventListener(listener);
            }
            getAllBaseSceneModel().getPopupView().addPopupChild(imageGroup, listener, false, displayAlign == 2);
          }
        } else {
          // Non-popup images hang below the container, raised by 0.35 times the scale.
          container.addChild(imageGroup, new LayoutParam(0, -(height+rootGroupHeight)/2+0.35f*imageFactor, 0,
              zOrder));
        }
        if(isBottom){
          // Global images override the layout set above and sit above the root group, with a gap
          // of 0.1 times the scale.
          imageGroup.setLayoutParam(new LayoutParam(0, imageFactor * 0.1f + (height + rootGroupHeight) / 2, 0, 30));
        }
      }
      imageGroup.setStateListener(new SimpleActorStateListener() {
        @Override
        public void onActorShow(XActor actor) {
          int loopMode = imageData.getLoopMode();
          int loopTimes = imageData.getLoopNumber();
          // The GIF restarts on each show only for loop mode 1 with a positive loop count.
          if (loopMode == 1 && loopTimes > 0) {
            XAnimImage gifImage = (XAnimGIFImage) imageGroup.getChild("gifImage");
            if (gifImage != null) {
              gifImage.restart();
            }
          }
        }
      });
      FollowListenerController.setFollowListener(imageGroup, needFollow(displayAlign, triggerType)&&!getBaseSceneModel().isFollowConflict(markContainer, hotPot, npvHotPotData), renderMode == 0 || shadowEnabled, this);

      loadImage(imageData, imagePath, imageGroup, width, height, triggerType,
          disappearType, cont, npvHotPotData, hotPot, wrapSelectView, false, imageType);
    }
  }

  @Override
  public XActor loadImageListActor(int mode, int index, List<String> images, XActorGroup layout, float canvasAlpha) {
    CloseMarginSize buttonSize = HotspotGroupHelper.getCloseButtonSizeTag(layout);
    float actorWidth = layout.getWidth() - buttonSize.getWidth();
    float actorHeight = layout.getHeight() - buttonSize.getHeight();
    // Index must be valid for the list; the ratio map is keyed by the same resource string.
    String resource = images.get(index);
    Float value = imageRatioMap.get(resource);
    // The ratio is width over height; below 1 the width shrinks, otherwise the height, e.g. a 4 x
    // 3 area with ratio 0.5 becomes 1.5 x 3 and with ratio 2 becomes 4 x 2.
    if (value != null) {
      if(value < 1) {
        actorWidth = actorHeight*value;
      }else {
        actorHeight = actorWidth/value;
      }
    }
    XActor actor;
    if (mode == 0) {
      XImage image = new XImage(resource);
      image.setName("image2D");
      if (CreatorHelper.isEncrypted) {
        image.setLocation(XUI.Location.SDCARD);
      }
      image.setSize(actorWidth, actorHeight);
      image.setAlpha(canvasAlpha);
      layout.addChild(image);
      // Only the first image starts enabled; the others are switched on when the list moves.
      image.setEnabled(index == 0);
      setOverLay(layout);
      actor = image;
    } else {
      XActorGroup eyeGroup = new XActorGroup();
      eyeGroup.setSize(actorWidth, actorHeight);
      layout.addChild(eyeGroup);
      eyeGroup.setEnabled(index == 0);

      // left and right halves of the image are shown to the matching eye
      XImage leftEye = new XImage(resource, 0, 0, 0.5f, 1);
      leftEye.setName("imageLeft");
      // Encrypted content is read from the SD card; otherwise the image comes from assets.
      XUI.Location loc = XUI.Location.ASSETS;
      if (CreatorHelper.isEncrypted) {
        loc = XUI.Location.SDCARD;
      }
      leftEye.setSize(actorWidth, actorHeight);
      leftEye.setAlpha(canvasAlpha);
      leftEye.setEyeMask(EyeMask.LeftEye);
      eyeGroup.addChild(leftEye);
      leftEye.setImageSubUV(resource, loc, 0, 0, 0.5f, 1);

      XImage rightEye = new XImage(resource, 0.5f, 0, 0.5f, 1);
      rightEye.setName("imageRight");
      if (CreatorHelper.isEncrypted) {
        rightEye.setLocation(XUI.Location.SDCARD);
      }
      rightEye.setSize(actorWidth, actorHeight);
      rightEye.setAlpha(canvasAlpha);
      rightEye.setEyeMask(EyeMask.RightEye);
      eyeGroup.addChild(rightEye);
      rightEye.setImageSubUV(resource, loc, 0.5f, 0, 0.5f, 1);

      setOverLay(layout);
      actor = eyeGroup;
    }
    return actor;
  }

}
