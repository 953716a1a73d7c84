package com.brisato.creator.scene;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import app.text.StringUtil;
import com.brisato.creator.R;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.LabelData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.listener.CloseActorListener;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.model.BaseSceneModel;
import com.brisato.creator.model.FollowListenerController;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.report.ReportManager;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FontCache;
import com.brisato.creator.utils.GlobalListenerController;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.NavigationView;
import com.brisato.creator.view.ScrollTextView;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.UUID;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorStateListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImageText;
import x.core.ui.XPanel;
import x.core.ui.XSpaceRect;
import x.core.ui.surface.XSurfaceArea;
import x.core.ui.surface.XSurfaceConfig;
import x.core.ui.view.XAndroidUI;
import x.core.ui.view.XAndroidView;
import x.core.util.XVec3;

public class CreatorBaseScene extends CreatorAllBaseScene implements IXActorEventListener, NVRScreenShotListener , ConditionManager.OnConditionMatchListener{

    public BaseSceneModel mBaseSceneModel;
    public XPanel shadowPanel;

    @Override
    public void loadLabelHotPot(HotPotData.HotPot labelHotPot, final int hotPotShowType,
                                final int index, final boolean isSelector, final NpvHotPotData npvHotPotData,
                                XActorGroup hotPotImage, boolean isAutoSelect) {
        if (labelHotPot == null) {
            return;
        }

        final LabelData labelData = DataUtils.getLabelData(labelHotPot);

        if (labelData == null) {
            return;
        }

        float imageFactor;
        // Global labels are always aligned to the image (2). Both global labels and the global
        // selector scale by the navigation fixed ratio.
        final boolean globalHotspot = isGlobalHotspot(hotPotImage);
        labelData.setGlobal(globalHotspot);
        if (globalHotspot) {
            labelData.setDisplayAlign(2);
            imageFactor = actorFactor * NavigationView.getFixedRatio();
        } else {
            if (hotPotImage == globalSelector){
                imageFactor = actorFactor * NavigationView.getFixedRatio();
            } else {
                imageFactor = actorFactor;
            }
        }

        final LabelBean labelBean = buildLabelBean(labelData);

        final XImageText ximageText = new XImageText("transparent.png", "transparent.png");

        // 标签背景高度根据文字高度重新计算
        if (CreatorHelper.version < 590) {
            int textHeight = Utils.getLabelHeight(CreatorBaseScene.this, (int)labelBean.bgW,
                    labelBean.textFont, labelBean.title,
                    labelBean.textColor, labelBean.charSize, labelBean.alignment, labelBean.letterSpacing, labelBean.spacingMultiplier,labelBean.bold,labelBean.italic,labelBean.underline).intValue();
            labelBean.bgH = textHeight;
        } else {
            if (labelBean.textEffect != ScrollTextView.ANIMATION_TYPE_HORIZONTAL && labelBean.textEffect != ScrollTextView.ANIMATION_TYPE_VERTICAL) {
                int textHeight = Utils.getLabelHeight(CreatorBaseScene.this, (int)labelBean.bgW,
                        labelBean.textFont, labelBean.title,
                        labelBean.textColor, labelBean.charSize, labelBean.alignment, labelBean.letterSpacing, labelBean.spacingMultiplier,labelBean.bold,labelBean.italic,labelBean.underline).intValue();
                labelBean.bgH = textHeight;
            }
        }

        final float imageHeight = hotPotImage.getHeight();
        XActorGroup headGroup = (XActorGroup) hotPotImage.getChild("headGroup");

        float closeSize = 0.7f * imageFactor;
        // closeActor is null unless isSelector. It is only used inside the selector branch.
        XActor closeActor = isSelector ? ActorUtils.getCloseActor(closeSize, closeSize) : null;


        // Pixel size is turned into scene units. For example, bgW 300 with imageFactor 1 gives 300
        // / 50 = 6, and in render mode 0 that becomes 6 / 1.62 ≈ 3.70.
        float textWidth = labelBean.bgW / 50 * imageFactor;
        float textHeight = labelBean.bgH / 50 * imageFactor;

        if (renderMode == 0) {
            textWidth = textWidth / 1.62f;
            textHeight = textHeight / 1.62f;
        }

        // 按比例缩放后限制标签尺寸
        final int displayAlign = labelData.getDisplayAlign();

        // Clamps the scaled size. The flag tells checkSize whether the label is aligned to the
        // image.
        float[] widthHeight = mBaseSceneModel.checkSize(textWidth,textHeight,displayAlign==2);

        final float imageWidth = widthHeight[0];
        final float finalImageHeight = widthHeight[1];

        ximageText.setName(StringUtil.newStringBuilder("text").append(labelBean.hotPotID).toString());

        HotspotGroupHelper.CloseMarginSize marginSize = HotspotGroupHelper.buildMarginSize(displayAlign == 2, 0, closeSize);
        // The outer size adds the close-button margin, while the image area keeps the clamped size
        // only.
        ximageText.setSize(marginSize.getWidth() + imageWidth, marginSize.getHeight() + finalImageHeight);
        HotspotGroupHelper.setCloseButtonSizeTag(ximageText, marginSize);

        ximageText.setSizeOfImage(imageWidth, finalImageHeight);

        if (labelData.getDisplayAlign()==2){
            //对齐图片方式显示层级
            layerActorList.add(ximageText);
        }

        if (isSelector) {
            float closeLoc = 0.3f * imageFactor;
            float v = imageWidth - closeSize;
            float v1 = finalImageHeight - closeSize;
            float v2 = v / 2f;
            float v3 = v1 / 2f;
            // The close button is offset from the label centre by half the spare width and height,
            // plus closeLoc. For example, width 4 and closeSize 0.7 at factor 1 give 3.3 / 2 + 0.3
            // = 1.95.
            ximageText.addLayer(closeActor, v2 + closeLoc, v3 + closeLoc);

            // Selector labels go 30 layers above the current selector maximum, so they draw over
            // its other children.
            int maxLayer = selectorMaxLayer + 30;
            closeActor.getLayoutParam().z = 0.005f;
            closeActor.refreshLayoutParam();
            hotPotImage.addChild(ximageText, new XActorGroup.LayoutParam(0.0f, 0.0f, 0.0f, maxLayer));

            closeActor.setEventListener(new CloseActorListener(this,2,ximageText,hotPotImage, true));
            // The selector group must fit the label plus one close size on each side.
            HotspotGroupHelper.checkSelectorGroupSize(hotPotImage,
                    ximageText.getName(),
                    ximageText.getWidth() + closeSize * 2,
                    ximageText.getHeight() + closeSize * 2);

            getAllBaseSceneModel().getPopupView().addSelectorChild(hotPotImage, ximageText, closeActor.getEventListener(),false);

            if (isSelectorOverLay(hotPotImage)) {
                layerActorList.add(ximageText);
            }
        } else {
            // Layer 0 in 2D, 2 otherwise. Image-aligned labels in render mode 0 use 120.
            int z = 0;
            if (!is2D()){
                z = 2;
            }

            if (displayAlign == 1 || displayAlign == 2) {

                if (renderMode == 0) {
                    if (displayAlign == 2) {
                        if (!globalHotspot && npvHotPotData!=null && npvHotPotData.isDisplayLayer()) {
                            // In render mode 0 an aligned label that is not global but whose npv
                            // data asks for a display layer is reparented to shadowPanel. From
                            // here on hotPotImage is shadowPanel, so the close listener, loadLabel
                            // and finalImageGroup all use the panel, not the hotspot.
                            hotPotImage = shadowPanel;
                        }
                        z = 120;
                    }
                }
                hotPotImage.addChild(ximageText, new XActorGroup.LayoutParam(0, 0, displayAlign==2?getLayoutParamZValue() : 0, z));

                // Show type 1 gets no close listener and is not registered with the popup view.
                if (hotPotShowType != 1) {
                    CloseActorListener listener = new CloseActorListener(CreatorBaseScene.this,2,
                            ximageText,hotPotImage,displayAlign,labelData.isSetVideoPause(),labelData.getId(),labelData.getTriggerType(),labelData.getObjectId(),
                            CloseActorListener.MemberHelper.build(labelData.isGlobal(),labelData.getHotspotType(),labelData.getHotspotName()));
                    if (globalHotspot) {
                        GlobalListenerController.initBackCloseView(mNavigationView,ximageText, listener, 2);
                    } else {
                        createCloseBtn(closeSize, closeSize, ximageText, imageWidth,
                                finalImageHeight).setEventListener(listener);
                    }

                    getAllBaseSceneModel().getPopupView().addPopupChild(ximageText, listener, false, displayAlign == 2);
                }
            } else {
                // Labels not aligned to the image sit below it. The offset is 0.35 * factor minus
                // half the combined heights. For example, factor 1, label 2 and image 3 give 0.35
                // - 2.5 = -2.15.
                hotPotImage.addChild(ximageText, new XActorGroup.LayoutParam(0, 0.35f * imageFactor + -(finalImageHeight + imageHeight)/ 2, 0, z));
            }
            // A global label replaces the layout from addChild. It sits above the image at +(label
            // + image) / 2 on layer 30.
            if (globalHotspot) {
                ximageText.setLayoutParam(new XActorGroup.LayoutParam(0, (finalImageHeight+ imageHeight)/2, 0, 30));
            }
            // 绘制文字
            loadLabel(labelData, ximageText, hotPotImage, hotPotShowType, index, npvHotPotData, labelHotPot, headGroup);
        }

        final XVec3 center = new XVec3(0, 0, ximageText.getCenterZ());
        final XSpaceRect pose = new XSpaceRect();
        pose.setFront(0, 0, 1);
        pose.setUp(0, 1, 0);
        final XActorGroup finalImageGroup = hotPotImage;
        final XImageText finalXImageText = ximageText;

        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                // The UUID suffix keeps the map key unique, so two labels with the same
                // textureName never overwrite each other's XAndroidUI entry.
                final String key = labelBean.textureName+UUID.randomUUID();
                XSurfaceArea.Builder builder = new XSurfaceArea.Builder(CreatorBaseScene.this, XSurfaceConfig.Mode.MODE_2D, XSurfaceConfig.Format.TYPE_PLANE)
                        .setCenter(center);

                XSurfaceArea.Parameters parameters = builder.setSizeAdaptive(false)
                        .setEnableSelection(false)
                        .setWidth(imageWidth)
                        .setHeight(finalImageHeight)
                        .setPosition(pose)
                        .buildParameters();

                XAndroidUI xAndroidView = new XAndroidUI(CreatorBaseScene.this, parameters);
                xAndroidViewHotspotHashMap.put(key, xAndroidView);

                // The Android view is laid out at bgW x bgH pixels, using the height recomputed
                // above.
                xAndroidView.setContentView(R.layout.layout_hotspots_label, (int) labelBean.bgW, (int) labelBean.bgH, new XAndroidUI.OnContentViewLoadedListener() {
                    @Override
                    public void OnContentViewLoaded() {
                        // Both the map entry and its Android view must exist. Otherwise the text
                        // view is left unstyled.
                        if (xAndroidViewHotspotHashMap.get(key)!= null && xAndroidViewHotspotHashMap.get(key).getAndroidView()!= null){
                            final ScrollTextView scrollTextView = (ScrollTextView) xAndroidViewHotspotHashMap.get(key).getAndroidView().findViewById(R.id.hots);
                            // Alignment 1 is start, 2 is end, and any other value is centred.
                            switch (labelBean.alignment){
                                case 1:
                                    scrollTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                                    break;
                                case 2:
                                    scrollTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                                    break;
                                default:
                                    scrollTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    break;
                            }
                            scrollTextView.setAlignment(labelBean.alignment);
                            scrollTextView.setLineSpacing(labelBean.spacingMultiplier,1.0f);
                            scrollTextView.setTextColor(labelBean.textColor);
                            scrollTextView.setGravity(Gravity.CENTER_VERTICAL);
                                scrollTextView.setBackgroundColor(labelBean.bgColor);
                            TextPaint paint = scrollTextView.getPaint();
                            Typeface typeface = FontCache.get(getActivity(), labelBean.textFont);
                            if (typeface != null) {
                                paint.setTypeface(typeface);
                            }

                            paint.setColor(labelBean.textColor);
                            paint.setTextSize(labelBean.charSize);
                            // 调整字体偏细问题
                                if ("幼圆".equals(labelBean.textFont)) {
                                    paint.setFakeBoldText(true);
                                    paint.setStrokeWidth(0.3f);
                                } else {
                                    paint.setStrokeWidth(0.8f);
                                }
                            paint.setStyle(Paint.Style.FILL_AND_STROKE);
                            paint.setAntiAlias(true);

                            if (labelBean.bold) {
                                paint.setFakeBoldText(true);
                            }

                            if (labelBean.underline) {
                                paint.setUnderlineText(true);
                            }

                            if (labelBean.italic) {
                                paint.setTextSkewX(-0.2f);
                            }

                            // Letter spacing needs API 21, so older devices draw with default
                            // spacing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                paint.setLetterSpacing(labelBean.letterSpacing);
                            }

                            scrollTextView.setAnimation(labelBean.textEffect);
                            scrollTextView.setText(labelBean.title);
                            // Show type 1 draws at once. Other labels start drawing in
                            // onActorShow.
                            if (hotPotShowType == 1) {
                                scrollTextView.setDraw(true);
                            } else {
                                scrollTextView.setDraw(false);
                            }
                        }
                    }
                });
                xAndroidView.setCheckSelection(false);
                xAndroidView.setIsTouchModel(false);
                xAndroidView.setName("xAndroidView");
                xAndroidView.setStateListener(new IXActorStateListener() {
                    @Override
                    public void onActorCreate(XActor xActor) {

                    }

                    @Override
                    public void onActorShow(XActor xActor) {

                    }

                    @Override
                    public void onActorDismiss(XActor xActor) {

                    }

                    @Override
                    public void onActorDestroy(final XActor xActor) {
                        // The Android view is torn down on the UI thread, where Android views must
                        // be touched.
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (xActor instanceof XAndroidUI){
                                    XAndroidView androidView = ((XAndroidUI) xActor).getAndroidView();
                                    if (androidView != null) {
                                        androidView.removeSurface();
                                        androidView.removeAllViews();
                                    }
                                }
                            }
                        });
                    }
                });
                finalXImageText.addChild(xAndroidView, new XActorGroup.LayoutParam(0.0f, 0.0f, 0, 0));

                setOverLay(finalXImageText);
                finalXImageText.setStateListener(new IXActorStateListener() {
                    @Override
                    public void onActorCreate(XActor xActor) {

                    }

                    @Override
                    public void onActorShow(XActor xActor) {
                        // Each show restarts the scroll from the beginning. A dismiss only stops
                        // drawing and runs on the calling thread.
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (xAndroidViewHotspotHashMap.get(key)!= null && xAndroidViewHotspotHashMap.get(key).getAndroidView()!= null){
                                    final ScrollTextView scrollTextView = (ScrollTextView) xAndroidViewHotspotHashMap.get(key).getAndroidView().findViewById(R.id.hots);
                                    if (scrollTextView!= null) {
                                        scrollTextView.setDraw(true);
                                        scrollTextView.reset();
                                        scrollTextView.invalidate();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onActorDismiss(XActor xActor) {
                        if (xAndroidViewHotspotHashMap.get(key)!= null && xAndroidViewHotspotHashMap.get(key).getAndroidView()!= null) {
                            final ScrollTextView scrollTextView =   (ScrollTextView) xAndroidViewHotspotHashMap.get(key).getAndroidView().findViewById(R.id.hots);
                            if (scrollTextView != null) {
                                scrollTextView.setDraw(false);
                            }
                        }
                    }

                    @Override
                    public void onActorDestroy(XActor xActor) {

                    }
                });
                finalXImageText.setEventListener(new IXActorEventListener() {
                    @Override
                    public void onGazeEnter(XActor xActor) {

                    }

                    @Override
                    public void onGazeExit(XActor xActor) {
                        // Leaving the label cancels any pending follow move.
                        getMainHandler().removeCallbacks(mFollowRunnable);
                        moveXAndroidView = null;

                    }

                    @Override
                    public boolean onGazeTrigger(XActor xActor) {
                        return false;
                    }

                    @Override
                    public void onAnimation(XActor xActor, boolean b) {

                    }
                });
                // Following is enabled only when needFollow allows it and the group has no follow
                // conflict.
                FollowListenerController.setFollowListener(finalXImageText,needFollow(displayAlign, hotPotShowType) && !getBaseSceneModel().isFollowConflict(finalImageGroup,labelHotPot,npvHotPotData), renderMode == 0, CreatorBaseScene.this);
            }
        });


    }

    @Override
    public void loadLinkHotPot(HotPotData.HotPot linkHotPot, final int hotPotShowType,
                               final int index, final XActorGroup hotPotImage, boolean isSelector) {
        if (linkHotPot == null) {
            return;
        }

        // Data from hotspot info, when present, replaces the hyperlink on the hotspot itself.
        HotPotData.HyperlinkHotspot hyperlinkHotspot = linkHotPot.getHyperlinkHotspot();
        HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(linkHotPot);
        if (hotspotInfo != null) {
            hyperlinkHotspot = hotspotInfo.getHyperlinkHotspot();
        }

        if (hyperlinkHotspot == null) {
            return;
        }

        final float mSX = hyperlinkHotspot.getMSize().getMX();
        final float mSY = hyperlinkHotspot.getMSize().getMY();
        final float centerZ = hotPotImage.getCenterZ();


        final String link = hyperlinkHotspot.getHyperlink();
        final int finalOpenType = hyperlinkHotspot.getMOpenType();
        final boolean isGlobal = hotPotImage.getName().startsWith("global");
        final boolean isSetVideoPause = linkHotPot.getIsSetVideoPause();
        // A selector opens its link at once with opacity 1, trigger type 0 and object -1, and
        // attaches no gaze listener.
        if (isSelector) {
            loadLink(link, finalOpenType , isSetVideoPause, hotPotImage, linkHotPot, 0,-1, true, 1.0f,mSX, mSY, centerZ);
        } else {
            XActorGroup headGroup = (XActorGroup) hotPotImage.getChild("headGroup");

            // Without a headGroup nothing gets a listener, so the link can never open.
            if (headGroup == null) {
                Log.d("CreatorBaseScene", "loadLinkHotPot: head group null");
                return;
            }

            boolean isSetGlobalTrigger = linkHotPot.getIsSetGlobalTrigger();
            HotPotData.HotspotTriggerEffect mHotspotTriggerEffect = linkHotPot.getMHotspotTriggerEffect();
            // The global trigger effect replaces the hotspot's own effect when isSetGlobalTrigger
            // is set.
            HotPotData.HotspotTriggerEffect tempTriggerEffect = isSetGlobalTrigger?hotspotTriggerEffect:mHotspotTriggerEffect;
            final int id = linkHotPot.getMHotPotID();
            // Without a condition trigger, objId -1 and type 0 skip every condition check below.
            int objId = -1;
            int conTrigger = 0;
            HotPotData.ConditionTrigger conditionTrigger = linkHotPot.getConditionTrigger();
            if (conditionTrigger != null){
                objId = conditionTrigger.getConditionObj();
                conTrigger = conditionTrigger.getTypeValue();
            }
            final int finalObjectId = objId;
            final int finalTriggerType = conTrigger;
            headGroup.setEventListener(new NewNormalActorListener(this, headGroup, navigation.getMClickLarger(),
                    buildSoundPath(navigation.getMClickAudioPath()), tempTriggerEffect, null) {
                @Override
                public void onGazeEnter(XActor actor) {
                    super.onGazeEnter(actor);
                    if (scene!= null && scene.getBaseSceneModel().isDragging()){
                        return;
                    }
                    // Gaze enter opens links only for show type 2. It does nothing while dragging
                    // or while a popup is showing.
                    if (hotPotShowType == 2) {
                        // 显示就不显示二次触发
                        if (CreatorBaseScene.this.getAllBaseSceneModel().getPopupView().isPopupShow()) {
                            return;
                        }

                        //连接点触发延迟
                        if (finalObjectId >0 && finalTriggerType == 0){
                            if (ConditionManager.getInstance().onTrigger(id,finalObjectId)){
                                return;
                            }
                        }

                        ReportManager.getInstance().hotspotClick(id, linkHotPot.getMName(),
                                10, true, isGlobal);
                        if (TextUtils.isEmpty(link)) {
                            return;
                        }

                        // Opacity from the data applies only from version 590. Earlier versions
                        // use 1.
                        float opacity = CreatorHelper.version >= 590 ? linkHotPot.getOpacity() : 1.0f;
                        CreatorBaseScene.this.loadLink(link,finalOpenType, isSetVideoPause, hotPotImage,linkHotPot,finalTriggerType,finalObjectId, false,opacity, mSX, mSY, centerZ);
                    }
                }

                @Override
                public void onGazeExit(XActor actor) {

                    // Skipping super while a popup is showing leaves the hover state as it is.
                    if (CreatorBaseScene.this.getAllBaseSceneModel().getPopupView().isPopupShow()) {
                        return;
                    }

                    super.onGazeExit(actor);
                }

                @Override
                public boolean onGazeTrigger(XActor actor) {
                    // If the base listener consumes the trigger, none of the link logic runs.
                    if (super.onGazeTrigger(actor)) {
                        onConsumeGazeTrigger();
                        return true;
                    }

                    // 仅仅只有显示或关联显示的热点可以触发二次弹出该热点
                    if (hotPotShowType != 0 && (ProductType.isBasicVr() || hotPotShowType != 2)) {
                        return false;
                    }

                    // 弹出框显示状态不容许再次触发
                    if (CreatorBaseScene.this.getAllBaseSceneModel().getPopupView().isPopupShow() && !ProductType.isSyncVr()) {
                        onConsumeGazeTrigger();
                        return true;
                    }

                    //连接点触发延迟
                    if (finalObjectId > 0 && finalTriggerType == 0) {
                        if (ConditionManager.getInstance().onTrigger(id, finalObjectId)) {
                            onConsumeGazeTrigger();
                            return true;
                        }
                    }

                    // The click is reported before the empty-link check, so it is counted even
                    // when there is nothing to open.
                    ReportManager.getInstance().hotspotClick(id, linkHotPot.getMName(),
                            10, true, isGlobal);
                    // An empty link is still consumed, so the gaze trigger does not pass on to
                    // other handlers.
                    if (TextUtils.isEmpty(link)) {
                        onConsumeGazeTrigger();
                        return true;
                    }

                    float opacity = CreatorHelper.version >= 590 ? linkHotPot.getOpacity() : 1.0f;
                    CreatorBaseScene.this.loadLink(link,finalOpenType, isSetVideoPause, hotPotImage,linkHotPot,finalTriggerType,finalObjectId, false,opacity, mSX, mSY, centerZ);

                    onConsumeGazeTrigger();
                    return true;
                }

                @Override
                public void onAnimation(XActor actor, boolean onAnimation) {

                }
            });
        }
    }

}
