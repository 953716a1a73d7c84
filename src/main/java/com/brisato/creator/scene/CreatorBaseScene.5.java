package com.brisato.creator.scene;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.text.StringUtil;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.ImageListData;
import com.brisato.creator.data.ImageTextData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.listener.CloseActorListener;
import com.brisato.creator.model.BaseSceneModel;
import com.brisato.creator.model.FollowListenerController;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.GlobalListenerController;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.AutoPlayGroup;
import com.brisato.creator.view.NavigationView;
import com.brisato.lib.vr.listener.NVRScreenShotListener;

import java.util.ArrayList;
import java.util.List;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XPanel;

public class CreatorBaseScene extends CreatorAllBaseScene implements IXActorEventListener, NVRScreenShotListener, ConditionManager.OnConditionMatchListener{

    public XPanel shadowPanel;
    public BaseSceneModel mBaseSceneModel;

    /**
     * 加载图片列表热点
     */
    @Override
    public void loadImageListHotPot(HotPotData.HotPot obj, int followType, int hotspotType, boolean showGuide,
                                       NpvHotPotData npvHotspotData, XActorGroup selector, boolean isFollowAble) {
        // Missing hotspot data adds nothing to the scene.
        if (obj == null) {
            return;
        }
        ImageListData imageListData = DataUtils.getImageListData(obj);
        if (imageListData == null) {
            return;
        }
        boolean isGlobal = isGlobalHotspot(selector);
        imageListData.setGlobal(isGlobal);
        float width;
        if(isGlobal){
            // Global hotspots always use displayAlign 2 and the fixed-ratio width.
            imageListData.setDisplayAlign(2);
            width = actorFactor * NavigationView.getFixedRatio();
        }else{
            width = (selector != globalSelector) ?actorFactor :actorFactor * NavigationView.getFixedRatio();
        }

        int id = imageListData.getId();
        // This is a copy, because the loop below replaces each entry with its resolved path and
        // must not change the list held by imageListData.
        List<String> imagePathList = new ArrayList<>(imageListData.getPathList());
        List<String> imageKeyList = new ArrayList<>();
        int changeType = imageListData.getType();
        int intervalTime = imageListData.getAutoPlay();
        XActorGroup headGroup = (XActorGroup) selector.getChild("headGroup");
        float imgGroupWidth = imageListData.getImageWidth();
        float imgGroupHeight = imageListData.getImageHeight();
        float htWidth = imgGroupWidth * width;
        float htHeight = imgGroupHeight * width;
        float curSelectorH = selector.getHeight();
        for (int i = 0; i < imagePathList.size(); i++) {
            String u = imagePathList.get(i);
            // In local mode only the file name after the last "/" is kept, so "a/b/c.png" gives
            // "c.png". A path without "/" is kept whole, since -1 + 1 is 0.
            imagePathList.set(i, Constants.TAG_ISLOCAL ? FileUtils.getImagePath(nptData, u.substring(u.lastIndexOf("/")+1)) : hotPotDataManager.getFileUrl(u));
            u = imagePathList.get(i);
            // The key is built from the resolved path, so one image gets one key. imageKeyList
            // stays index-aligned with imagePathList.
            String key = StringUtil.newBuilder("imageListHot_").append(Utils.getStringMD5(u)).toString();
            imageKeyList.add(key);
        }
        float closeSize = width * 0.7f;
        //添加关闭按钮
        XActor closeBtn = showGuide ?  ActorUtils.getCloseActor(closeSize,closeSize) : null;
        //判断图片的宽，高占位
        int displayAlign = imageListData.getDisplayAlign();
        // Global hotspots were forced to displayAlign 2 above, so this must be read after that
        // call. checkSize may shrink the size, so every later size and offset uses the checked
        // values.
        float[] checkSize = mBaseSceneModel.checkSize(htWidth,htHeight,displayAlign == 2);
        htWidth = checkSize[0];
        htHeight = checkSize[1];
        AutoPlayGroup imageListHT = new AutoPlayGroup(handler,imageListData.getAutoPlay(),imageListData.getAutoInterVal(),changeType,imageKeyList,imageRatioMap,imageListData.isHasFilePos(),imageListData.getPositionInfoList());

        HotspotGroupHelper.CloseMarginSize marginSize = HotspotGroupHelper.buildMarginSize(displayAlign == 2, closeSize, closeSize);
        // The group size includes the close-button margin, so the images keep htWidth by htHeight.
        imageListHT.setSize(htWidth+marginSize.getWidth(),htHeight+marginSize.getHeight());
        HotspotGroupHelper.setCloseButtonSizeTag(imageListHT, marginSize);
        imageListHT.setName("imageList"+id);
        boolean isFollow = true;
        if(imageListData.getDisplayAlign() == 2){
            layerActorList.add(imageListHT);
        }
        if (showGuide) {
            // closeBtn is non-null only when showGuide is set, so it is used only in this branch.
            // It sits at the top-right corner: htWidth 2 and closeSize 0.7 give x = 1.35.
            imageListHT.addLayer(closeBtn,(htWidth+closeSize)/2f,(htHeight + closeSize) /2f);
            //添加到全局选择器中去
            int zlayer = selectorMaxLayer + 30;
            // The small z offset keeps the close button just in front of the images.
            closeBtn.getLayoutParam().z = 0.005f;
            closeBtn.refreshLayoutParam();
            selector.addChild(imageListHT,new XActorGroup.LayoutParam(0, 0, 0, zlayer));
            closeBtn.setEventListener(new CloseActorListener(this,7,imageListHT,selector,true));
            String selectName = imageListHT.getName();
            // The selector must leave room for a close button on each side: a width of 3 with
            // closeSize 0.7 needs 4.4.
            float newSelectorWidth = imageListHT.getWidth()+(2*closeSize);
            float newSelectorHeight = imageListHT.getHeight()+(2*closeSize);
            HotspotGroupHelper.checkSelectorGroupSize(selector, selectName, newSelectorWidth, newSelectorHeight);
            getAllBaseSceneModel().getPopupView().addSelectorChild(selector,imageListHT,closeBtn.getEventListener(),false);
            if(isSelectorOverLay(selector)){
                layerActorList.add(imageListHT);
            }
        } else {
            int layer = 0;
            if(!is2D()){
                layer = 2;
            }
            if(displayAlign == 1 || displayAlign == 2) {
                if(renderMode == 0 && displayAlign == 2){
                    if(!isGlobal && npvHotspotData != null && npvHotspotData.isDisplayLayer()){
                        // Only renderMode 0, displayAlign 2, non-global hotspots whose npv data
                        // sets the display layer move to shadowPanel. Later calls then use
                        // shadowPanel as the selector, including the follow-conflict check.
                        selector = shadowPanel;
                    }
                    layer = 120;
                }
                selector.addChild(imageListHT, new XActorGroup.LayoutParam(0f, 0f, displayAlign==2?getLayoutParamZValue():0, layer));
                if(followType != 1) {
                    CloseActorListener listener = new CloseActorListener(this,7, imageListHT, selector, displayAlign, imageListData.isSetVideoPause(), imageListData.getId(), imageListData.getTriggerType(), imageListData.getObjectId(), CloseActorListener.MemberHelper.build(imageListData.isGlobal(), imageListData.getHotspotType(), imageListData.getHotspotName()));
                    if (isGlobal) {
                        GlobalListenerController.initBackCloseView(mNavigationView, imageListHT, listener, 2);
                    } else {
                        createCloseBtn(closeSize, closeSize,imageListHT,htWidth,htHeight).setEventListener(listener);
                    }
                    getAllBaseSceneModel().getPopupView().addPopupChild(imageListHT, listener, false, displayAlign==2);
                    isFollow = true;
                }
            }else{
                // The group is placed below the selector. For htHeight 2, selector height 1 and
                // width 1: -(2 + 1) / 2 + 0.35 = -1.15.
                selector.addChild(imageListHT, new XActorGroup.LayoutParam(0f, -(htHeight +curSelectorH)/2f+0.35f*width, 0f, layer));
            }
            // For global hotspots this replaces the layout set above with a position above the
            // selector on layer 30.
            if (isGlobal) {
                float followY = (htHeight+curSelectorH)/2;
                imageListHT.setLayoutParam(new XActorGroup.LayoutParam(0,followY+0.1f*width, 0, 30));
            }
        }
        // isFollow is true on every path of this method, so only renderMode decides the last
        // argument.
        FollowListenerController.setFollowListener(imageListHT,needFollow(displayAlign,followType)&&!getBaseSceneModel().isFollowConflict(selector,obj,npvHotspotData),renderMode!=0?false:isFollow,this);
        loadImageList(imagePathList, imageListData, imgGroupWidth, htWidth, htHeight, width, imageListHT, "imageListHot_", imageKeyList,intervalTime, followType, hotspotType, headGroup, npvHotspotData, obj, showGuide,false,changeType);
    }

    /**加载文本图片热点
     */
    @Override
    public void loadImageTextHotPot(HotPotData.HotPot obj, int followType, int hotspotType, boolean showGuide,
                                       NpvHotPotData npvHotspotData, XActorGroup selector, boolean isFollowAble){
        if (obj == null) {
            return;
        }
        ImageTextData imageTextData = DataUtils.getImageTextData(obj);
        if (imageTextData == null) {
            return;
        }
        boolean isGlobal = isGlobalHotspot(selector);
        imageTextData.setGlobal(isGlobal);
        float width;
        if(isGlobal){
            imageTextData.setDisplayAlign(2);
            width = actorFactor * NavigationView.getFixedRatio();
        }else{
            // Here the global-selector width is also scaled by 0.8, unlike the image-list hotspot.
            width = (selector != globalSelector) ?actorFactor :actorFactor * NavigationView.getFixedRatio() * 0.8f;
        }
        int id = imageTextData.getId();
        String imagePath;
        if (Constants.TAG_ISLOCAL) {
            String localImagePath = imageTextData.getImagePath();
            // An empty local path resolves to "" and not to a file path.
            imagePath = !TextUtils.isEmpty(localImagePath)?FileUtils.getImagePath(nptData, StringUtil.substringAfterLast(localImagePath,"/",1)):"";
        } else {
            imagePath = hotPotDataManager.getFileUrl(imageTextData.getImagePath());
        }

        String text = imageTextData.getText();
        int imageType = imageTextData.getImageType();
        int textDirection = imageTextData.getTextMode();
        float imagePanelWidth = imageTextData.getWidth();
        float imagePanelHeight = imageTextData.getHeight();
        float fontSize = imageTextData.getFontSize();
        int fontColor = imageTextData.getTextColor();
        boolean info_Bold = imageTextData.isBold();
        boolean info_Italic = imageTextData.isItalic();
        boolean info_Underline = imageTextData.isUnderline();
        float spacingMulti = imageTextData.getSpacingMultiplier();
        float textSpacing = imageTextData.getLetterSpacing();
        int textAlign = imageTextData.getTextAlignment();
        String font = imageTextData.getTextFont();
        // The stored panel size is divided by 50 and then scaled, so a width of 500 becomes 10 *
        // getRatio(width).
        float ftWidth = imagePanelWidth / 50 * getRatio(width);
        float ftHeight = imagePanelHeight / 50 * getRatio(width);

        int displayAlign = imageTextData.getDisplayAlign();
        float[] checkSize = mBaseSceneModel.checkSize(ftWidth,ftHeight,displayAlign == 2);
        ftWidth = checkSize[0];
        ftHeight = checkSize[1];

        float height = selector.getHeight();
        XActorGroup headGroup = (XActorGroup) selector.getChild("headGroup");
        //添加关闭按钮
        float actorW = getRatio(width) * 0.7f;
        float actorH = getRatio(width) * 0.7f;
        XActor closeBtn = showGuide ?  ActorUtils.getCloseActor(actorW, actorH) : null;
        float[] scaleSize = new float[]{ftWidth,ftHeight};
        Bitmap imageTextBitmap = null;

        if (!TextUtils.isEmpty(text)) {
            float wraperContentWidth = imageTextData.getWidth();
            // The wrap width loses 16 only when it is larger than 16, so 300 gives 284 and 10
            // stays 10.
            wraperContentWidth = wraperContentWidth>16?wraperContentWidth-16:wraperContentWidth;
            imageTextBitmap = Utils.getTextBitmap(this,(int)wraperContentWidth,font,text,0,fontColor,fontSize,textAlign,textSpacing,spacingMulti,info_Bold,info_Italic,info_Underline);
            if (imageTextBitmap != null) {
                // Only the height follows the rendered text bitmap; the width keeps ftWidth. A
                // missing text or a failed render leaves a zero size, so the tag leaves no room
                // for text.
                scaleSize[1] = (imageTextBitmap.getHeight()/50f)*getRatio(width);
            }else{
                scaleSize[0] = 0;
                scaleSize[1] = 0;
            }
        }else{
            scaleSize[0] = 0;
            scaleSize[1] = 0;
        }
        XPanel imageTextHT = new XPanel();
        HotspotGroupHelper.ImageTextTag tag = HotspotGroupHelper.buildImageTextTag(displayAlign == 2 || globalSelector == selector, ftWidth, ftHeight, scaleSize[0], scaleSize[1], actorW, actorH, textDirection, isGlobal);
        imageTextHT.setSize(tag.getGroupWidth(), tag.getGroupHeight());
        HotspotGroupHelper.setImageTextTag(imageTextHT, tag);
        imageTextHT.setName("imageText"+id);
        if(imageTextData.getDisplayAlign() == 2){
            layerActorList.add(imageTextHT);
        }
        boolean isFollow = false;
        if(showGuide){
            imageTextHT.addLayer(closeBtn,(imageTextHT.getWidth()+actorW)/2,(imageTextHT.getHeight()+actorH)/2);
            //添加到全局选择器中去
            int zlayer = selectorMaxLayer + 30;
            closeBtn.getLayoutParam().z = 0.005f;
            closeBtn.refreshLayoutParam();
            selector.addChild(imageTextHT,new XActorGroup.LayoutParam(0, 0, 0, zlayer));
            closeBtn.setEventListener(new CloseActorListener(this,7,imageTextHT,selector,true));
            float newSelectorWidth = (imageTextHT.getWidth()+(2 * actorW));
            float newSelectorHeight = imageTextHT.getHeight()+(2 * actorH);
            HotspotGroupHelper.checkSelectorGroupSize(selector, imageTextHT.getName(), newSelectorWidth, newSelectorHeight);
            getAllBaseSceneModel().getPopupView().addSelectorChild(selector,imageTextHT,closeBtn.getEventListener(),false);
            if(isSelectorOverLay(selector)){
                layerActorList.add(imageTextHT);
            }
        }else {
            int layer = 0;
            if(!is2D()){
                layer = 2;
            }
            if(displayAlign == 1 || displayAlign == 2) {
                float moveY = 0;
                if(renderMode == 0 && displayAlign == 2){
                    if(!isGlobal){
                        // Unlike the image-list hotspot, any non-global hotspot here moves to
                        // shadowPanel, whatever its npv data says.
                        selector = shadowPanel;
                    }
                    // Lifts the panel by a third of its height.
                    moveY = ftHeight / 3;
                    layer = 120;
                }
                selector.addChild(imageTextHT, new XActorGroup.LayoutParam(0f,moveY, displayAlign==2?getLayoutParamZValue():0, layer));
                if(followType != 1) {
                    CloseActorListener listener = new CloseActorListener(this,8, imageTextHT, selector, displayAlign, imageTextData.isSetVideoPause(), imageTextData.getId(), imageTextData.getTriggerType(), imageTextData.getObjectId(), CloseActorListener.MemberHelper.build(imageTextData.isGlobal(), imageTextData.getHotspotType(), imageTextData.getHotspotName()));
                    if(isGlobal){
                        GlobalListenerController.initBackCloseView(mNavigationView, imageTextHT, listener,3);
                    }else {
                        XActor createCloseBtn;
                        float closeY;
                        if(displayAlign == 2) {
                            // When text runs vertically and is taller than the panel, the close
                            // button is pinned at the panel height. Otherwise it sits at the group
                            // height, inset by its own size for displayAlign 2.
                            if(textDirection == 1 && scaleSize[1] > ftHeight){
                                closeY = ftHeight;
                            }else{
                                closeY = imageTextHT.getHeight() - actorH;
                            }
                            createCloseBtn = createCloseBtn(actorW, actorH, imageTextHT, imageTextHT.getWidth() - actorW, closeY);
                        }else{
                            if(textDirection == 1 && scaleSize[1] > ftHeight){
                                closeY = ftHeight;
                            }else{
                                closeY = imageTextHT.getHeight();
                            }
                            createCloseBtn = createCloseBtn(actorW, actorH, imageTextHT, imageTextHT.getWidth(), closeY);
                        }
                        createCloseBtn.setEventListener(listener);
                    }
                    getAllBaseSceneModel().getPopupView().addPopupChild(imageTextHT, listener,false,displayAlign==2);
                }
            }else {
                // The group is placed below the selector. Text mode 0 uses the whole group height
                // for the offset, other modes only the panel height.
                selector.addChild(imageTextHT,new XActorGroup.LayoutParam(0f, -(height + (textDirection == 0 ? imageTextHT.getHeight() : ftHeight))/2f+0.35f*width, 0f, layer));
            }
            if (isGlobal) {
                float followY = (ftHeight+height)/2f;
                imageTextHT.setLayoutParam(new XActorGroup.LayoutParam(0, followY+0.1f*width, 0, 30));
            }
        }
        // isFollow is false on every path of this method, so the last argument is true only when
        // renderMode is 0.
        FollowListenerController.setFollowListener(imageTextHT,needFollow(displayAlign,followType)&&!getBaseSceneModel().isFollowConflict(selector,obj,npvHotspotData),renderMode==0?true:isFollow,this);
        loadImageText(imagePath, obj, imageTextData, imageType, textDirection, imageTextHT, ftWidth, ftHeight, scaleSize, imageTextBitmap, followType, hotspotType, headGroup, npvHotspotData, actorH, showGuide,isGlobal,false);
    }

}
