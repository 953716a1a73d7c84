package com.brisato.creator.scene;

import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.WebView;

import app.text.StringUtil;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.listener.CloseActorListener;
import com.brisato.creator.listener.MyActorAnimationListener;
import com.brisato.creator.model.BaseImageSceneModel;
import com.brisato.creator.model.BaseSceneModel;
import com.brisato.creator.model.FollowListenerController;
import com.brisato.creator.model.GlobalSelectorStatus;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.model.TextureController;
import com.brisato.creator.model.TriggerTaskManager;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.GlobalListenerController;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.utils.VideoPlayer;
import com.brisato.creator.view.NavigationView;
import com.brisato.lib.vr.listener.NVRScreenShotListener;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXTextureDeleteSuccessListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XPanel;
import x.core.ui.XSpaceRect;
import x.core.ui.XUI;
import x.core.ui.animation.XAlphaAnimation;
import x.core.ui.animation.XAnimation;
import x.core.ui.surface.XSurfaceArea;
import x.core.util.PicturesUtil;
import x.core.util.XVec3;

public class CreatorBaseScene extends CreatorAllBaseScene implements IXActorEventListener,
		NVRScreenShotListener, ConditionManager.OnConditionMatchListener{

	public static final String TAG = "CreatorBaseScene";
	public static final String BROADCAST_ACTION_FINISH = "com.brisato.modelviewer.finish";
	public static final float CENTER_Z = Constants.CENTER_Z;
	//扇区处的箭头
	public XImage arrowLeft, arrowRight;
	public int angle;

	public ObjectAnimator animator;

	public XPanel shadowPanel;

	public XActorGroup curLinkGroup;
	public BaseSceneModel mBaseSceneModel;

	public boolean isFinishing = false;
	public long upTime;
	public SparseArray<XActor> sandSparseArray = new SparseArray<XActor>();

	// 提示标签淡出后隐藏
	public Runnable tipRunnable = new Runnable() {
		@Override
		public void run() {
			XAnimation animation = new XAlphaAnimation(1.0f, 0.0f, 500L);
			animation.setAnimationListener(new MyActorAnimationListener() {
				@Override
				public void onAnimationEnd(XAnimation animation) {
					hideLabel();
				}
			});
			imgLabel.startAnimation(animation);
		}
	};

    /**
     * hasClicked is cleared once the video is prepared or fails. Completion leaves it unchanged.
     */
    public VideoPlayer.OnPlayerEventListener videoPlayerListener = new VideoPlayer.OnPlayerEventListener() {

        @Override
        public void onPrepared() {
            hasClicked = false;
        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onRenderingStart() {

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onError() {
            hasClicked = false;
        }

        @Override
        public void onComponentPause(boolean fromVoice) {
        }

        @Override
        public void onComponentPlay(boolean fromVoice) {
        }
    };

	private void checkAngle() {
		// The waiting scene never shows the sector arrows.
		if (this instanceof CreatorWaitingScene) {
			return;
		}
		// Render mode 0 hides both arrows whatever the gaze direction.
		if (renderMode == 0) {
			if (arrowLeft != null && arrowLeft.isEnabled()) {
				arrowLeft.setEnabled(false);
			}

			if (arrowRight != null && arrowRight.isEnabled()) {
				arrowRight.setEnabled(false);
			}
		} else {
			float[] f = XUI.getInstance().getGazePitchYaw();
			if (f != null) {
				float yaw = f[1];
				// Yaw is folded into 0..360 so it compares directly with the sector bounds below;
				// a yaw below -270 is left as it is.
				if (yaw < 0 && yaw >= -270) {
					yaw += 360;
				}
				// The sector spans 60 degrees around angle, and mid is the point opposite it. For
				// example, angle 10 gives start 340, end 40 and mid 190. The left arrow shows for
				// yaw in 40..190 and the right arrow for yaw in 190..340.
				int startAngle = angle - 30;
				int endAngle = angle + 30;
				int mid = (startAngle + endAngle) / 2;
				mid = mid + 180;
				if (mid >= 360) {
					mid = mid - 360;
				}
				if (startAngle < 0) {
					startAngle = startAngle + 360;
				}
				if (endAngle >= 360) {
					endAngle = endAngle - 360;
				}
				// When the range from endAngle to mid crosses 0/360, it is tested as two pieces.
				// At exactly yaw == mid, both arrows are enabled.
				if (endAngle < mid) {
					//左边箭头的显示
					if ((yaw >= endAngle && yaw <= mid)) {
						if (arrowLeft != null && !arrowLeft.isEnabled()) {
							arrowLeft.setEnabled(true);
						}
					} else {
						if (arrowLeft != null && arrowLeft.isEnabled()) {
							arrowLeft.setEnabled(false);
						}
					}
				} else {
					if ((yaw >= endAngle && yaw < 360) || (yaw >= 0 && yaw <= mid)) {
						if (arrowLeft != null && !arrowLeft.isEnabled()) {
							arrowLeft.setEnabled(true);
						}
					} else {
						if (arrowLeft != null && arrowLeft.isEnabled()) {
							arrowLeft.setEnabled(false);
						}
					}
				}

				if (mid < startAngle) {
					if (yaw >= mid && yaw <= startAngle) {
						if (arrowRight != null && !arrowRight.isEnabled()) {
							arrowRight.setEnabled(true);
						}
					} else {
						if (arrowRight != null && arrowRight.isEnabled()) {
							arrowRight.setEnabled(false);
						}
					}
				} else {
					if ((yaw >= mid && yaw < 360) || (yaw >= 0 && yaw <= startAngle)) {
						if (arrowRight != null && !arrowRight.isEnabled()) {
							arrowRight.setEnabled(true);
						}
					} else {
						if (arrowRight != null && arrowRight.isEnabled()) {
							arrowRight.setEnabled(false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 结束播放场景，释放资源并跳转到等待场景
	 */
	private void finishPlayScene(boolean startWaiting, String armsCode, int projectIndex){
		// Repeated calls do nothing. Nothing here resets the flag, so a scene finishes only once.
		if (isFinishing) return;
		isFinishing = true;
		Logger.d("udp1", "finish");
		if (this.videoPlayer != null) {
			videoPlayer.releaseTexture();
		} 
		// A scene-wide background track is released through app. Otherwise, a track for the given
		// project is released through the shared manager.
		if (hasAllBackgroundAudio()){
			if (app != null){
				app.release();
			}
		} else if (hasAllBackgroundAudio(projectIndex)){
			BackgroundAudioManager.getInstance().release();
		}
		if (getAllBaseSceneModel() != null) {
			getAllBaseSceneModel().resetCamera();
		}

		FileLoader.getInstance().close();
		if (this instanceof CreatorNptPreviewScene) {
			BaseImageSceneModel bisModel = ((CreatorNptPreviewScene) this).getImageSceneModel();
			if (bisModel != null) {
				String skyBox = bisModel.currentSkyBox;
				if (skyBox != null) {
					PicturesUtil.deleteBitmapTexture(skyBox, new IXTextureDeleteSuccessListener() {
						@Override
						public void onDeleteSuccess(String s, boolean b) {
							Logger.d(TAG, "delete s=" + s + " b=" + b);
						}
					});
				}
			}
		}
		if (ProductType.isVr()) {
			if (mSceneEffectController != null) {
				mSceneEffectController.clear();
			}
		}
		GlobalSelectorStatus.getInstance().reset();
		TextureController.getInstance().clear();
		TriggerTaskManager.getInstance().destroy();
		ImageLoaderUtils.clear();
		getAllBaseSceneModel().onSceneEnd();
		getAllBaseSceneModel().onProjectEnd();
		// Only the startWaiting path passes armsCode and projectIndex to the waiting scene.
		if (startWaiting) {
			intentBackWaitToPlay(CreatorWaitingScene.class, armsCode, projectIndex);
		} else {
			intentToScene(CreatorWaitingScene.class);
		}
		this.finish();
	}

	private XActor getActor(XActorGroup actorGroup, int id, String childName) {
		if (actorGroup == null) return null;
		XActorGroup parent = (XActorGroup) actorGroup.getParent();
		// An id not registered in componentList is looked up among the siblings of actorGroup, not
		// its children.
		if (parent != null && !componentList.contains(id)) {
			actorGroup = parent;
		}
		// Inside a selector panel, the hotspot group sits beside the panel under the same parent.
		// Names starting with "component" are skipped there.
		if ("selectorPanel".equals(actorGroup.getName())
				&& actorGroup.getParent() instanceof XActorGroup) {
			for (XActor child : ((XActorGroup) actorGroup.getParent()).getChildren()) {
				if (!child.getName().startsWith("component")
						&& child.getName().endsWith("" + id)
						&& (child instanceof XActorGroup)) {
					XActorGroup group = (XActorGroup) child;
					return group.getChild(childName);
				}
			}
		}

		// Matching is by name suffix, and the first child wins. Id 1 matches a name ending in "21"
		// as well as one ending in "1".
		for (XActor child : actorGroup.getChildren()) {
			if (child.getName().endsWith("" + id) && (child instanceof XActorGroup)) {
				XActorGroup group = (XActorGroup) child;
				return group.getChild(childName);
			}
		}

		// In render mode 0, non-selector popups are attached to shadowPanel (see initWebView), so
		// they are searched there too.
		if (renderMode == 0 && shadowPanel != null && shadowPanel.isEnabled()) {
			for (XActor child : shadowPanel.getChildren()) {
				if (child.getName().endsWith("" + id) && (child instanceof XActorGroup)) {
					XActorGroup group = (XActorGroup) child;
					return group.getChild(childName);
				}
			}
		}
		return null;
	}

	private void initArrow() {
		arrowLeft = new XImage("left_", 34, 60, "arrow_left.plist");
		arrowLeft.setSize(2.0f, 2.0f);
		arrowLeft.setCenterPosition(0.0f, 3.2f, Constants.CENTER_Z);
		arrowLeft.setRenderOrder(500);
		arrowLeft.setActorFollowGaze(true);
		addActor(arrowLeft);
		arrowLeft.setEnabled(false);

		arrowRight = new XImage("right_", 34, 60, "arrow_right.plist");
		arrowRight.setSize(2.0f, 2.0f);
		arrowRight.setCenterPosition(0.0f, 3.2f, Constants.CENTER_Z);
		arrowRight.setRenderOrder(500);
		arrowRight.setActorFollowGaze(true);
		addActor(arrowRight);
		arrowRight.setEnabled(false);
	}

	private XActor getSelectorPanel(XActorGroup actorGroup) {
		if (actorGroup != null) {
			for (XActor child : actorGroup.getChildren()) {
				if ("selector".equals(child.getName())) {
					return child;
				}
			}
		}
		return null;
	}

	private XActor getCloseActor(XActorGroup actorGroup, int id) {
		if (actorGroup == null) return null;
		// The selector path returns the child named "close", and the other paths return
		// "closeBtn". These names must stay in step with the ones initWebView gives its close
		// image.
		if ("selectorPanel".equals(actorGroup.getName())
				&& actorGroup.getParent() instanceof XActorGroup) {
			for (XActor child : ((XActorGroup) actorGroup.getParent()).getChildren()) {
				if (!child.getName().startsWith("component")
						&& child.getName().endsWith("" + id)
						&& (child instanceof XActorGroup)) {
					XActorGroup group = (XActorGroup) child;
					return group.getChild("close");
				}
			}
		}
		// A child named "selector" also qualifies. The first qualifying group ends the search,
		// even if it has no "closeBtn".
		for (XActor child : actorGroup.getChildren()) {
			if (!child.getName().endsWith("" + id)
					&& !child.getName().equals("selector")) continue;
			if (!(child instanceof XActorGroup)) continue;
			XActorGroup group = (XActorGroup) child;
			return group.getChild("closeBtn");
		}

		if (renderMode == 0 && shadowPanel != null && shadowPanel.isEnabled()) {
			for (XActor child : shadowPanel.getChildren()) {
				if (!child.getName().endsWith("" + id)
						&& !child.getName().equals("selector")) continue;
				if (!(child instanceof XActorGroup)) continue;
				XActorGroup group = (XActorGroup) child;
				return group.getChild("closeBtn");
			}
		}

		return null;
	}

	/**
	 * Returns a layout z of 1 in 2D and 0 otherwise.
	 */
	private int getLayoutParamZValue() {
		return is2D() ? 1 : 0;
	}

	private XActor getRingHotspotActor(XActorGroup actorGroup, int id) {
		if (actorGroup == null) return null;
		XActorGroup parent = (XActorGroup) actorGroup.getParent();
		if (parent != null && !componentList.contains(id)) {
			actorGroup = parent;
		}
		if ("selectorPanel".equals(actorGroup.getName())
				&& actorGroup.getParent() instanceof XActorGroup) {
			for (XActor child : ((XActorGroup) actorGroup.getParent()).getChildren()) {
				if (!child.getName().startsWith("component")
						&& child.getName().endsWith("" + id)) {
					return child;
				}
			}
		}
		// Only this pass requires an XActorGroup. The selector and shadowPanel passes return any
		// actor whose name matches.
		for (XActor child : actorGroup.getChildren()) {
			if (child.getName().endsWith("" + id)
					&& (child instanceof XActorGroup)) {
				return child;
			}
		}
		if (renderMode == 0 && shadowPanel != null && shadowPanel.isEnabled()) {
			for (XActor child : shadowPanel.getChildren()) {
				if (child.getName().endsWith("" + id)) {
					return child;
				}
			}
		}
		return null;
	}

	private XActor getModelActor(XActorGroup actorGroup, int id) {
		if (actorGroup == null) {
			return null;
		}
		XActorGroup group = actorGroup;
		XActorGroup parent = (XActorGroup) group.getParent();
		if (parent != null && !componentList.contains(id)) {
			group = parent;
		}
		for (XActor actor : group.getChildren()) {
			// This requires the exact name "model" plus the id, not just a suffix match.
			if (StringUtil.joinInt("model", id).equals(actor.getName()) && actor instanceof XActorGroup) {
				XActorGroup actorGroup1 = (XActorGroup) actor;
				return actorGroup1.getChild("model");
			}
		}
		return null;
	}

	private void initWebView(String url, boolean closeFlag, XActorGroup group, HotPotData.HotPot pot,
			int sceneIndex, int projectIndex, boolean inSelector, float alpha) {
		XActorGroup parentGroup = group;
		int hotPotId = pot.getMHotPotID();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Pixel size is scaled against 320 dpi. For example, 480 dpi gives 1.5, so the view is
		// 2880x1620.
		float density = getResources().getDisplayMetrics().densityDpi / 320.0f;
		int pixelWidth = (int) (1920.0f * density);
		int pixelHeight = (int) (density * 1080.0f);
		// The larger 10.5x10 frame applies only inside a non-global selector when renderMode is
		// not 0.
		boolean large = inSelector && group != globalSelector && renderMode != 0;
		float width;
		float height;
		if (large) {
			width = 10.5f;
			height = 10.0f;
		} else {
			width = 9.0f;
			height = 6.75f;
		}
		boolean globalHotspot = isGlobalHotspot(group);
		float posZ;
		float factor;
		float toolSize;
		// Global hotspots and the global selector scale their size, tools and factor by the
		// navigation ratio, and sit at z -8.
		if (!globalHotspot && group != globalSelector) {
			posZ = CENTER_Z;
			factor = this.actorFactor;
			toolSize = 1.0f;
		} else {
			width *= NavigationView.getFixedRatio();
			height *= NavigationView.getFixedRatio();
			posZ = -8.0f;
			toolSize = NavigationView.getFixedRatio() * 1.0f;
			factor = this.actorFactor * NavigationView.getFixedRatio();
		}
		// 6.0.0 及以上版本使用热点配置的尺寸
		if (Utils.compareVersion(CreatorHelper.versionName, "6.0.0") >= 0) {
			HotPotData.HyperlinkHotspot hyperlinkHotspot = pot.getHyperlinkHotspot();
			HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(pot);
			if (hotspotInfo != null) {
				hyperlinkHotspot = hotspotInfo.getHyperlinkHotspot();
			}
			if (hyperlinkHotspot != null && hyperlinkHotspot.hasMSize()) {
				HotPotData.Vec2 mSize = hyperlinkHotspot.getMSize();
				// A configured size is in units of 50 per scene unit. Pixel dimensions then keep
				// its aspect ratio. For example, 8x4 halves pixelHeight, while a taller size
				// shrinks pixelWidth instead.
				width = mSize.getMX() / 50.0f * factor;
				height = mSize.getMY() / 50.0f * factor;
				if (width >= height) {
					pixelHeight = (int) (pixelWidth / (width / height));
				} else {
					pixelWidth = (int) (width / height * pixelHeight);
				}
			}
		}
		float[] checkedSize = mBaseSceneModel.checkSize(width, height, true);
		float viewWidth = checkedSize[0];
		float viewHeight = checkedSize[1];
		// A one-element array lets the gaze listeners below read the WebView held in views[0]. It
		// may still be null, so each listener checks it first.
		final WebView[] views = {null};
		XVec3 position = new XVec3(0.0f, 0.0f, posZ);
		XSpaceRect rect = new XSpaceRect();
		rect.setFront(0.0f, 0.0f, 1.0f);
		rect.setUp(0.0f, 1.0f, 0.0f);
		float closeSize = 0.7f * factor;
		HotspotGroupHelper.CloseMarginSize marginSize = HotspotGroupHelper.buildMarginSize(
				globalHotspot || !inSelector, 0.0f, closeSize);
		XActorGroup webGroup = new XActorGroup();
		webGroup.setName("webViewGroup" + hotPotId);
		webGroup.setSize(marginSize.getWidth() + viewWidth, marginSize.getHeight() + viewHeight);
		HotspotGroupHelper.setCloseButtonSizeTag(webGroup, marginSize);
		// A selector webview joins layerActorList only when its selector is an overlay. Outside a
		// selector it always joins.
		if (inSelector) {
			if (isSelectorOverLay(group)) {
				layerActorList.add(webGroup);
			}
		} else {
			layerActorList.add(webGroup);
		}
		if (globalHotspot) {
			Log.d(TAG, "initWebView: global hotspot");
			group.addChild(webGroup,
					new XActorGroup.LayoutParam(0.0f, factor * 0.1f + (group.getHeight() + viewHeight) / 2.0f, 1.0f, 30));
		} else {
			int renderOrder = is2D() ? 0 : 2;
			if (inSelector) {
				renderOrder = selectorMaxLayer + 30;
			} else if (renderMode == 0) {
				// In render mode 0, a non-selector webview is parented to shadowPanel with render
				// order 120. The close listener then gets shadowPanel as its parent.
				parentGroup = shadowPanel;
				renderOrder = 120;
			}
			parentGroup.addChild(webGroup,
					new XActorGroup.LayoutParam(0.0f, 0.0f, is2D() ? 0.0f : getLayoutParamZValue(), renderOrder));
		}
		curLinkGroup = webGroup;
		FollowListenerController.setFollowListener(webGroup,
				(globalHotspot || !inSelector) && !getBaseSceneModel().isFollowConflict(parentGroup, pot),
				renderMode == 0, this);
		XSurfaceArea surfaceArea = getXAndroidUI(position, viewWidth, viewHeight, rect, pixelWidth, pixelHeight, views, url);
		surfaceArea.setAlpha(alpha);
		webGroup.addChild(surfaceArea,
				new XActorGroup.LayoutParam(0.0f, 0.0f, is2D() ? 0.005f : getLayoutParamZValue(), is2D() ? 1 : 30));
		CloseActorListener listener = new CloseActorListener(this, 10, webGroup, parentGroup, 2, closeFlag, hotPotId,
				sceneIndex, projectIndex, inSelector, CloseActorListener.MemberHelper.build(globalHotspot, 10, pot.getMName()));
		if (!globalHotspot) {
			XImage closeImage = new XImage("ic_close_select.png", "ic_close_common.png");
			// Selector close images are named "close" and others "closeBtn", matching what
			// getCloseActor looks for.
			if (inSelector) {
				closeImage.setName("close");
			} else {
				closeImage.setName("closeBtn");
			}
			closeImage.setSize(closeSize, closeSize);
			if (!ProductType.isBasicVr()) {
				closeImage.setEnableSelection(false);
			}
			webGroup.addChild(closeImage, new XActorGroup.LayoutParam(viewWidth / 2.0f, viewHeight / 2.0f,
					is2D() ? 0.008f : 1.0f, is2D() ? 8 : 100));
			closeImage.setEventListener(listener);
		} else {
			GlobalListenerController.initBackCloseView(mNavigationView, webGroup, listener, 2);
		}
		if (!inSelector) {
			getAllBaseSceneModel().getPopupView().addPopupChild(webGroup, listener, false, true, true);
		} else {
			getAllBaseSceneModel().getPopupView().addSelectorChild(parentGroup, webGroup, listener, true);
		}
		if (inSelector) {
			Log.d(TAG, "initWebView: check size 6");
			// The required selector size adds two tool columns and two close buttons to the width.
			// The height gets six close sizes in the global selector and two elsewhere.
			int closeCount = globalSelector == parentGroup ? 6 : 2;
			HotspotGroupHelper.checkSelectorGroupSize(parentGroup, webGroup.getName(),
					toolSize * 2.0f + (closeSize * 2.0f + webGroup.getWidth()),
					closeCount * closeSize + webGroup.getHeight());
		}
		// 向上滚动网页
		XImage upImage = new XImage("tool_up_s.png");
		upImage.setName("up");
		upImage.setSize(toolSize, toolSize);
		upImage.setGazeAnimation(XAnimation.AnimationType.TRANSLATE, 0.1f, 150L);
		upImage.setEventListener(new IXActorEventListener() {
			@Override
			public boolean onGazeTrigger(XActor actor) {
				// While a key-down is being consumed, the gaze trigger is swallowed without
				// scrolling.
				if (isOnKeyDownConsume) {
					return true;
				}
				// Scrolling up stops at the top. Scrolling down has no lower bound here. Each step
				// is a third of the view height.
				if (views[0] != null && views[0].getScrollY() > 0) {
					views[0].scrollBy(0, -views[0].getHeight() / 3);
				}
				return true;
			}

			@Override
			public void onAnimation(XActor actor, boolean z) {
			}

			@Override
			public void onGazeEnter(XActor actor) {
			}

			@Override
			public void onGazeExit(XActor actor) {
			}
		});
		float toolX;
		// For the global selector and small selector or global frames, tools sit half a tool width
		// outside the page edge. Otherwise they sit a fixed 0.5 outside.
		if (parentGroup == globalSelector || !large && (inSelector || globalHotspot)) {
			toolX = toolSize / 2.0f + viewWidth / 2.0f;
		} else {
			toolX = viewWidth / 2.0f + 0.5f;
		}
		webGroup.addChild(upImage,
				new XActorGroup.LayoutParam(toolX, 0.8f, is2D() ? 0.008f : getLayoutParamZValue(), is2D() ? 8 : 30));
		// 向下滚动网页
		XImage downImage = new XImage("tool_down_s.png");
		downImage.setName("down");
		downImage.setSize(toolSize, toolSize);
		downImage.setGazeAnimation(XAnimation.AnimationType.TRANSLATE, 0.1f, 150L);
		downImage.setEventListener(new IXActorEventListener() {
			@Override
			public boolean onGazeTrigger(XActor actor) {
				if (isOnKeyDownConsume) {
					return true;
				}
				if (views[0] != null) {
					views[0].scrollBy(0, views[0].getHeight() / 3);
				}
				return true;
			}

			@Override
			public void onAnimation(XActor actor, boolean z) {
			}

			@Override
			public void onGazeEnter(XActor actor) {
			}

			@Override
			public void onGazeExit(XActor actor) {
			}
		});
		webGroup.addChild(downImage,
				new XActorGroup.LayoutParam(toolX, -0.8f, is2D() ? 0.008f : getLayoutParamZValue(), is2D() ? 8 : 30));
		setOverLay(webGroup);
	}

}
