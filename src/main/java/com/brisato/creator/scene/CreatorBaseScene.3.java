package com.brisato.creator.scene;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import com.brisato.creator.data.AppData;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.ImageData;
import com.brisato.creator.data.ImageListData;
import com.brisato.creator.data.LabelData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.TriggerAreaInfo;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.VideoData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.listener.ArrowActorListener;
import com.brisato.creator.listener.CloseActorListener;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.listener.NormalActorListener;
import com.brisato.creator.model.BaseSceneModel;
import com.brisato.creator.model.ComponentController;
import com.brisato.creator.model.FollowListenerController;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.AppUtils;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.GlobalListenerController;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.SceneEffectController;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.AppHotspotGroup;
import com.brisato.creator.view.NavigationView;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.List;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XPanel;
import x.core.util.PicturesUtil;

/**
 * Creator基础场景
 */
public class CreatorBaseScene extends CreatorAllBaseScene implements
		IXActorEventListener, NVRScreenShotListener,ConditionManager.OnConditionMatchListener {
	/**
	 * 模型Z值
	 */
	public static final float CENTER_Z = Constants.CENTER_Z;
	public BaseSceneModel mBaseSceneModel;
	public ObjectAnimator animator;
	/**
	 * 播放移动动画
	 *
	 * @param actor
	 * @param renderMode
	 * @param movingType
	 * @param clickPointX
	 * @param clickPointY
	 * @param distance
	 */
	private void startAnimation(final XActor actor, int renderMode, final int movingType,
									float clickPointX, float clickPointY, float distance) {
		// renderMode 1 moves the actor inside its parent's layout plane; any other mode moves its
		// 3D centre. Each call replaces the animator field, so it only refers to the latest move.
		if (renderMode == 1) {
			final XActorGroup.LayoutParam layoutParam = actor.getLayoutParam();
			PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder
					.ofFloat("x", layoutParam.x, clickPointX * (Constants.VIDEO_WIDTH / 2f));
			PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder
					.ofFloat("y", layoutParam.y, clickPointY * (Constants.VIDEO_HEIGHT / 2f));

			animator = ObjectAnimator.ofPropertyValuesHolder(layoutParam, propertyValuesHolderX,
					propertyValuesHolderY);
			animator.setDuration(200);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Animator callbacks do not run on the render thread, so actor changes are
					// posted to it.
					runOnRenderThread(new Runnable() {
						@Override
						public void run() {
							actor.refreshLayoutParam();
							float mScale = 1.0f;
							// From version 590, scale and rotation have pivots that must follow
							// the new position. Otherwise a scaled or rotated actor would turn
							// around its old spot.
							if (CreatorHelper.version >= 590) {
								mScale = actor.getScaleX();
								if (mScale != 1.0f) {
									actor.setScaleCenter(layoutParam.x, layoutParam.y, photoGroup.getCenterZ());
									actor.forceScale(actor.getScaleX(), actor.getScaleY(), 1.0f);
								}
								float rotationZ = actor.getRotationZ();
								if (rotationZ != 0) {
									// The rotation is undone before the pivot moves and applied
									// again after. This keeps the same angle around the new
									// centre.
									actor.setRotation(0f, 0f, -rotationZ);
									actor.setRotationCenter(layoutParam.x, layoutParam.y, photoGroup.getCenterZ());
									actor.setRotation(0f, 0f, rotationZ);
								}
							}

							update3DTexture(actor, movingType);
							if(getBaseSceneModel() != null) {
								updateAppDrag(actor, layoutParam.x, layoutParam.y, getBaseSceneModel().getComponentController().getDragInfo(actor));
							}
						}
					});
				}
			});
			/**
			 * 判断触发区域是否发生了碰撞
			 */
			if(movingType == 3) {
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Only movingType 3 checks for trigger-area collision, once the move has
						// finished. A null position means the layout-plane branch.
						isTriggerAreaActivate(actor , null);
					}
				});
			}
			animator.start();
		} else {
			// The start position is captured before animating, because the end callback needs
			// where the actor came from.
			final float[] position = actor.getCurrentPosition();
			PropertyValuesHolder propertyPersp = PropertyValuesHolder
					.ofFloat("centerX", actor.getCenterX(), clickPointX);
			PropertyValuesHolder propertyPerspY = PropertyValuesHolder
					.ofFloat("centerY", actor.getCenterY(), clickPointY);
			PropertyValuesHolder propertyPerspZ = PropertyValuesHolder
					.ofFloat("centerZ", actor.getCenterZ(), distance);
			animator = ObjectAnimator.ofPropertyValuesHolder(actor, propertyPersp,
					propertyPerspY, propertyPerspZ);
			animator.setDuration(200);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					runOnRenderThread(new Runnable() {
						@Override
						public void run() {
							// Keeps the actor facing the origin while its centre moves across the
							// sphere.
							actor.towardOrigin_Sphere();
							update3DTexture(actor, movingType);
						}
					});

				}
			});
			/**
			 * 判断触发区域是否发生了碰撞
			 */
			if(movingType == 3) {
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						isTriggerAreaActivate(actor , position);
					}
				});
			}
			animator.start();
		}
	}

	/**
	 * Places the close button below the parent at y = -(recButton_height + actorHeight + gap) / 2,
	 * with zOrder 3. The gap is 0.2 in renderMode 0 and 0.6 otherwise.
	 */
	public XImage createCloseBtn(float actorWidth, float actorHeight, XActorGroup parent, float recButton_height) {
		XImage iconClose = new XImage("close_focused.png", "close_default.png");
		iconClose.setName("closeBtn");
		iconClose.setSize(actorWidth, actorHeight);
		if (!ProductType.isBasicVr()) {
			iconClose.setEnableSelection(false);
		}
		float z = renderMode == 0 ? 0.2f : 0.6f;
		parent.addChild(
			iconClose,
			new XActorGroup.LayoutParam(0, -(recButton_height + actorHeight
				+ z) / 2,
				0, 3));
		return iconClose;
	}

	@Override
	public XPanel getShadowPanel() {
		return shadowPanel;
	}

	/**
	 * 阴影背景面板
	 */
	public XPanel shadowPanel;

	@Override
	public SparseArray<XActor> getActorSparseArray() {
		return actorSparseArray;
	}

	@Override
	public List<Integer> getComponentList() {
		return componentList;
	}

	@Override
	public NavigationView getNavigationView() {
		return mNavigationView;
	}

	@Override
	public boolean isHeadGroupPaused() {
		return mHeadGroupPaused;
	}

	@Override
	public void addArrow(XActorGroup parent, float recButton_height,
						 List<String> picUrls, int curIndex, boolean isShowCommonLocation, List<BaseData.FilePositionInfo> filePositionInfos, boolean isArrowInPortrait) {
		// Each arrow is 0.9 × actorFactor square. It sits 0.3 × actorFactor beyond half of
		// (recButton_height + width), on its own side.
		float arrowLeftBtnWidth = actorFactor * 0.90000004F;
		float arrowLeftBtnHeight = actorFactor * 0.90000004F;
		//增加换图的箭头按钮
		XImageText arrowLeft = new XImageText("list_page_left_select.png", "list_page_left_common.png");
		arrowLeft.setSize(arrowLeftBtnWidth, arrowLeftBtnHeight);
		arrowLeft.setSizeOfImage(arrowLeftBtnWidth, arrowLeftBtnHeight);
		arrowLeft.setName("left");
		if (!ProductType.isBasicVr()) {
			arrowLeft.setEnableSelection(false);
		}
		parent.addChild(arrowLeft, new XActorGroup.LayoutParam(-(recButton_height + arrowLeftBtnWidth) / 2f - actorFactor * 0.3f,
				0, 0));
		// The left arrow starts disabled. Only the right arrow is usable at first.
		arrowLeft.setEnabled(false);

		XImageText arrowRight = new XImageText("list_page_right_select.png",
				"list_page_right_common.png");
		arrowRight.setSize(arrowLeftBtnWidth, arrowLeftBtnHeight);
		arrowRight.setSizeOfImage(arrowLeftBtnWidth, arrowLeftBtnHeight);
		arrowRight.setName("right");
		if (!ProductType.isBasicVr()) {
			arrowRight.setEnableSelection(false);
		}
		parent.addChild(arrowRight,
				new XActorGroup.LayoutParam((recButton_height + arrowLeftBtnWidth)
						/ 2f + actorFactor * 0.3f, 0, 0));

		// Both arrows share one listener instance, so they work on a single page index starting at
		// curIndex.
		ArrowActorListener arrowActorListener = new ArrowActorListener(this, parent, picUrls, curIndex, imageRatioMap, isShowCommonLocation,
				filePositionInfos);
		arrowLeft.setEventListener(arrowActorListener);
		arrowRight.setEventListener(arrowActorListener);
	}

	/**
	 * 显示阴影盒
	 */
	@Override
	public void createSkyBox() {
		Log.d(CreatorBaseScene.class.getSimpleName(), "createSkyBox: ");
		// In renderMode 0 there is no shadow box. This only enables an existing "shadowBox" actor
		// and does nothing if none is found.
		if (renderMode == 0) {
			return;
		}
		Log.d(CreatorBaseScene.class.getSimpleName(), "createSkyBox: add shadow");
		XActor xActor = findActor("shadowBox");
		if (xActor != null) {
			xActor.setEnabled(true);
		}
	}

	@Override
	public BaseSceneModel getBaseSceneModel() {
		return mBaseSceneModel;
	}

	/**
	 * 隐藏场景列表
	 */
	@Override
	public void hideSceneList() {
		if (sceneListPanel != null) {
			sceneListPanel.hideSceneList();
			sceneListPanel.hideSceneListBtn();
		}

	}

	/**
	 * 进入popup层
	 */
	@Override
	public void enterPopupLayer(final XActor xActor) {
		// Entering and leaving the popup layer are mirror steps: shadow panel, shadow box, then
		// pausing or resuming the other actors.
		setShadowPanelEnable(true);
		createSkyBox();
		pauseActors(xActor);
	}

	/**
	 * 退出popup层
	 */
	@Override
	public void exitPopupLayer() {
		setShadowPanelEnable(false);
		removeSkyBox();
		resumeActors();

	}

	@Override
	public void goModelPreviewScene(Intent intent, boolean isRightPanel) {
		if(isRightPanel){
			startActivity(intent);
		}else {
			intent.setClass(this, ModelPreviewScene.class);
			startScene(intent);
		}
	}

	@Override
	public String fileChoose(String chinaUnicom,String others){
		// Returns the first argument only when Constants.value_isCMCC is set.
		return Constants.value_isCMCC ? chinaUnicom : others;
	}

	/**
	 * 初始化文字标签
	 */
	@Override
	public void initLabel(String text) {
		// The rounded background texture is built once and reused by its "labelBg" key. 700 × 80
		// px maps to 7.0 × 0.8 units, 100 px per unit, in half-transparent black.
		if (!PicturesUtil.isBitmapTextureCreated("labelBg")) {
			PicturesUtil.createBitmapTexture(Utils.generateRoundBitmap(700, 80, Color.parseColor("#7F000000"), 20),
					"labelBg");
		}
		imgLabel = new XImageText("labelBg", "labelBg");
		imgLabel.setSize(7.0f, 0.8f);
		imgLabel.setSizeOfImage(7.0f, 0.8f);
		imgLabel.setCenterPosition(0f, 0f, CENTER_Z + 3.1f);
		imgLabel.setRenderOrder(460);
		imgLabel.setScale(0.75f, 0.75f, 1f);
		addActor(imgLabel);
		XLabel label = new XLabel(text);
		label.setName("label");
		label.setSize(6.0f, 0.5f);
		label.setAlignment(XLabel.XAlign.Center);
		// The 6.0-wide text sits inside the 7.0-wide background, 0.01 in front of it so it draws
		// on top.
		label.setLayoutParam(new XActorGroup.LayoutParam(0f, 0f, 0.01f, 3));
		imgLabel.addLayer(label);
	}

	/**
	 * 场景初始化特效控制器
	 * @param attribute
	 */
	public void initSceneEffectController(HotPotData.SkyBoxSceneAttribute attribute){
		// Does nothing until the scene is shown. The controller is rebuilt when it is missing or
		// has no particle actor; otherwise it is updated only if the attribute carries an effect.
		if(isSceneShow) {
			if (mSceneEffectController == null || mSceneEffectController.getParticleSystemActor() == null) {
				mSceneEffectController = new SceneEffectController(this, attribute, nptData);
			} else if(attribute.hasSceneEffect()){
				mSceneEffectController.updateParticleSystemActor(attribute);
			}
		}
	}
	/**
	 * 构造应用热点
	 */
	@Override
	public void loadAppHotPot(final HotPotData.HotPot hotPot, final int hotPotShowType, final int hotPotClickType, boolean openGesture,
			NpvHotPotData npvItemInfo, XActorGroup hotPotImage, boolean clickLarger) {
		XActorGroup mGroup = hotPotImage;
		// A null hotspot or one without app data adds nothing.
		if (hotPot == null) {
			return;
		}
		AppData app = DataUtils.getAppData(hotPot);
		if (app == null) {
			return;
		}

		float hotspotScale;
		//判断当前应用 全局与非全局
		boolean isGlobalApp = isGlobalHotspot(hotPotImage);
		app.setGlobal(isGlobalApp);
		//设置全局还是屏幕
		if (isGlobalApp) {
			app.setDisplayAlign(2);
			hotspotScale = NavigationView.getFixedRatio() * actorFactor;
		} else {
			if (hotPotImage != globalSelector) {
				hotspotScale = actorFactor;
			} else {
				hotspotScale = actorFactor * NavigationView.getFixedRatio();
			}
		}
		int id = app.getId();
		float appWidth = app.getAppWidth();
		float appHeight = app.getAppHeight();
		float height = hotPotImage.getHeight();
		XActorGroup headGroup = (XActorGroup) hotPotImage.getChild("headGroup");

		// Button size is 0.7 × scale. checkSize then fits the scaled app size and returns width
		// and height.
		float recButton_height = hotspotScale * 0.7f;
		final int displayAlign = app.getDisplayAlign();

		float[] size2 = mBaseSceneModel.checkSize(appWidth * hotspotScale, appHeight * hotspotScale, displayAlign == 2);
		float width = size2[0];
		float height1 = size2[1];

		final AppHotspotGroup right;
		final BaseData finalData;

		right = new AppHotspotGroup(this, app, hotspotScale);
		float mDrawTagScale = 0.6f * hotspotScale ;

		HotspotGroupHelper.AppTag appTag = HotspotGroupHelper.buildAppTag(displayAlign == 2, width, height1, recButton_height,
				recButton_height, mDrawTagScale, mDrawTagScale);
		right.setSize(appTag.getGroupWidth(), appTag.getGroupHeight());
		HotspotGroupHelper.setAppTag(right, appTag);

		right.setName("app" + id);
		if (AppUtils.isSupportXRView()) {
			if (!TextUtils.isEmpty(app.getPackageName())) {
				// appHotspotGroup and curAppPackageName are only set when XRView is supported and
				// the package is installed. In every other case a tip view is shown instead.
				if (AppUtils.isAppInstalled(getActivity(), app.getPackageName())) {
					appHotspotGroup = right;
					curAppPackageName = app.getPackageName();
				} else {
					// 未安装
					right.createTipView(1, app.getHotspotType());
				}
			}
		} else {
			// 不支持 XRView 时显示提示
			right.createTipView(2, app.getHotspotType());
		}
		if (displayAlign == 2) {
			layerActorList.add(right);
		}
		finalData = app;

		if (!openGesture) {
			if (displayAlign == 1
					|| displayAlign == 2) {
				// zOrder is 2 by default and 0 in 2D. In renderMode 0 with displayAlign 2 it
				// becomes 120, and a non-global app marked as a display layer is hosted on
				// shadowPanel instead.
				int zOrder = 2;
				if (is2D()) {
					zOrder = 0;
				}
				if (renderMode == 0 && displayAlign == 2) {
					zOrder = 120;
					if (!isGlobalApp && npvItemInfo != null && npvItemInfo.isDisplayLayer()) {
						mGroup = shadowPanel;
					}
				}
				if (displayAlign == 2) {
					mGroup.setTag(app);
					if (renderMode == 0) {
						headGroup.setTag(app);
					}
				}
				mGroup.addChild(right,
					new XActorGroup.LayoutParam(
						0,
						0, displayAlign == 2 ? 1f : 0f, zOrder));
				// Show type 1 gets no close button and no popup registration. Every other type is
				// also disabled at the end until opened.
				if (hotPotShowType != 1) {
					CloseActorListener listener = new CloseActorListener(this, 20, right, mGroup, displayAlign,
							app.isSetVideoPause(),
							app.getId(), app.getTriggerType(),
							app.getObjectId(), CloseActorListener.MemberHelper.build(app.isGlobal(), app.getHotspotType(), app.getHotspotName()));
					if (isGlobalApp) {
						GlobalListenerController.initBackCloseView(mNavigationView, right, listener, 2);
					} else {
						createCloseBtn(recButton_height,
								recButton_height, right, width, height1).setEventListener(listener);
					}

					getAllBaseSceneModel().getPopupView().addPopupChild(right, listener, false, displayAlign == 2);
				}
			} else {
				// For any other displayAlign the app hangs below the hotspot image at y =
				// -(height1 + height) / 2 + 0.35 × scale.
				hotPotImage.addChild(right, new XActorGroup.LayoutParam(0f,
						-(height1 + height) / 2 + hotspotScale * 0.35f, 0f, 2));
			}

			if (isGlobalApp) {
				// Global apps are then moved above the image with zOrder 30, which replaces any
				// layout set above.
				right.setLayoutParam(new XActorGroup.LayoutParam(
						0, (height1 + height)
						/ 2f + hotspotScale * 0.1f, 0, 30));
			}
		} else {
			XActor closeButton = ActorUtils.getCloseActor(recButton_height, recButton_height);
			// With gestures on, the close button goes on the top-right corner, 0.005 in front, and
			// the group is placed 30 above selectorMaxLayer.
			right.addLayer(closeButton, (width + recButton_height) / 2,
					(height1 + recButton_height) / 2);
			closeButton.getLayoutParam().z = 0.005f;
			closeButton.refreshLayoutParam();
			int zOrder = selectorMaxLayer + 30;
			hotPotImage.addChild(right, new XActorGroup.LayoutParam(0f, 0f, 0f, zOrder));
			CloseActorListener listener = new CloseActorListener(this, 50, right, hotPotImage,
					true);
			closeButton.setEventListener(listener);
		}
		FollowListenerController.setFollowListener(right, needFollow(displayAlign, hotPotShowType)
				&& !getBaseSceneModel().isFollowConflict(mGroup, hotPot, npvItemInfo), renderMode == 0, this);

		boolean isSetGlobalTrigger = hotPot.getIsSetGlobalTrigger();
		HotPotData.HotspotTriggerEffect triggerEffect = hotPot.getMHotspotTriggerEffect();
		// A global trigger setting overrides the hotspot's own trigger effect.
		HotPotData.HotspotTriggerEffect hotspotTriggerEffect = isSetGlobalTrigger ? this.hotspotTriggerEffect : triggerEffect;

		if (npvItemInfo != null) {
			npvItemInfo.setRelatedActor(right);
		}

		if (hotPotShowType != 1) {
			right.setEnabled(false);
		}
		if (headGroup != null) {
			headGroup.setEventListener(new NormalActorListener(this, right, hotPotShowType, hotPotClickType, headGroup,
					finalData.getDisplayAlign(), navigation.getMClickLarger(),
					buildSoundPath(navigation.getMClickAudioPath()), hotspotTriggerEffect,
					finalData.isSetVideoPause(), finalData.getId(), finalData.getTriggerType(),
					finalData.getObjectId(),
					NewNormalActorListener.MemberHelper.build(finalData.isGlobal(),
							finalData.getHotspotType(), finalData.getHotspotName())));
		}
	}

	@Override
	public void handleAppHotspot(HotPotData.HotPot hotPot, AppData app, HotPotData.HotspotInfo hotspot, XActorGroup image,
								 float centerX, float centerY) {
		// The hotspot is registered by ID before loading. It is added as draggable only when its
		// data allows dragging; the same holds for the handlers below.
		actorSparseArray.put(hotPot.getMHotPotID(), image);
		componentList.add(hotPot.getMHotPotID());
		loadAppHotPot(hotPot, 1, 1, false, getNpvHotPotData(hotPot, image), image, false);
		if (app.isAllowDrag()) {
			getBaseSceneModel().addToMap(new ComponentController.ElementInfo(image, hotPot.getMHotPotID(), 23, 1), true);
		}
	}

	@Override
	public void handleImageHotspot(HotPotData.HotPot hotPot, ImageData image, HotPotData.HotspotInfo hotspot, XActorGroup container,
								   float centerX, float centerY) {
		actorSparseArray.put(hotPot.getMHotPotID(), container);
		componentList.add(hotPot.getMHotPotID());
		loadImageHotPot(hotPot, 1, 1, false, getNpvHotPotData(hotPot, container), container, false);
		if (image.isAllowDrag()) {
			getBaseSceneModel().addToMap(new ComponentController.ElementInfo(container, hotPot.getMHotPotID(), 13, 1), true);
		}
	}

	@Override
	public void handleVideoHotspot(HotPotData.HotPot hotPot, VideoData video, HotPotData.HotspotInfo hotspot, XActorGroup container,
								   float centerX, float centerY) {
		actorSparseArray.put(hotPot.getMHotPotID(), container);
		componentList.add(hotPot.getMHotPotID());
		loadVideoHotPot(hotPot, 1, 1, container, false, video.isLive());
		if (video.isAllowDrag()) {
			getBaseSceneModel().addToMap(new ComponentController.ElementInfo(container, hotPot.getMHotPotID(), 14, 1), true);
		}
	}

	@Override
	public void handleImageListHotspot(HotPotData.HotPot hotPot, ImageListData imageList, HotPotData.HotspotInfo hotspot, XActorGroup container,
									   float centerX, float centerY) {
		actorSparseArray.put(hotPot.getMHotPotID(), container);
		componentList.add(hotPot.getMHotPotID());
		loadImageListHotPot(hotPot, 1, 1, false, getNpvHotPotData(hotPot, container), container, false);
		if (imageList.isAllowDrag()) {
			getBaseSceneModel().addToMap(new ComponentController.ElementInfo(container, hotPot.getMHotPotID(), 15, 1), true);
		}
	}

	@Override
	public void handleLabelHotspot(HotPotData.HotPot hotPot, LabelData label, HotPotData.HotspotInfo hotspot, XActorGroup container,
								   float centerX, float centerY) {
		actorSparseArray.put(hotPot.getMHotPotID(), container);
		componentList.add(hotPot.getMHotPotID());
		loadLabelHotPot(hotPot, 1, 1, false, getNpvHotPotData(hotPot, container), container, false);
		if (label.isAllowDrag()) {
			getBaseSceneModel().addToMap(new ComponentController.ElementInfo(container, hotPot.getMHotPotID(), 12, 1), true);
		}
	}

	@Override
	public XActorGroup handleSelectorInit(HotPotData.HotPot hotPot, XActorGroup container, int hotspotId) {
		// Audio, new-page link and ring hotspots keep their container without component state. The
		// same container is always returned.
		if (hotPot.hasMAudioHotPot() || getAllBaseSceneModel().isNewPageOpenLinkHotspot(hotPot)
			|| (hotPot.hasRingHotspot())) {
		} else {
			setComponentState(container, hotspotId);
		}
		return container;
	}

	@Override
	public void handleSelectorLink(HotPotData.HotPot hotPot, int alignment, int effectType, XActorGroup container, boolean requestFocus) {
		loadLinkHotPot(hotPot, 0, 0, container, true);
	}

	@Override
	public void handleHotpotDrag(XActorGroup xActorGroup, float x, float y, int hotpotIdOrCustomId, int z, boolean b, int key) {
		getBaseSceneModel().addToMap(new ComponentController.ElementInfo(xActorGroup, hotpotIdOrCustomId, z, key, b), true);
	}

	@Override
	public void handleTriggerDrag(XActorGroup xActorGroup, float x, float y, boolean b, int key, TriggerData triggerData, TriggerAreaInfo triggerAreaInfo) {
		getBaseSceneModel().addToMap(new ComponentController.ElementInfo(xActorGroup, triggerData.getId(),
				triggerData.getType(), key, b, triggerAreaInfo, triggerData, x, y), true);
	}
}
