/*
 * Builds and runs the shared playback scene that turns hotspot data into actor groups: images,
 * image lists, image-text panels, labels, links, apps, rings, videos, selectors and global
 * hotspots. Loaders scale the configured size by actorFactor, or by actorFactor times
 * NavigationView.getFixedRatio() inside global hotspots and the global selector. They clamp the
 * result through mBaseSceneModel.checkSize, then attach the group below the head icon, as a popup
 * registered with the popup view, or inside a selector panel. Fields such as actorSparseArray,
 * componentList, layerActorList, shadowPanel, globalSelector and the hasClicked/type video flags
 * are shared, so the order of load, play and close calls matters. External commands arrive through
 * onGetGlobalMessage and replay gaze triggers on registered actors, while update runs every frame
 * to rotate models and show the sector arrows.
 */
package com.brisato.creator.scene;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import app.text.StringUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.R;
import com.brisato.creator.data.AppData;
import com.brisato.creator.data.BaseData.FilePositionInfo;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.BaseDragInfo;
import com.brisato.creator.data.BaseResponse;
import com.brisato.creator.data.CategoryData;
import com.brisato.creator.data.HotPotData.FilePosInfo;
import com.brisato.creator.data.HotPotData.GlobalHotPot;
import com.brisato.creator.data.HotPotData.HotPot;
import com.brisato.creator.data.HotPotData.HotspotInfo;
import com.brisato.creator.data.HotPotData.ModelHotPot;
import com.brisato.creator.data.HotPotData.PositionType;
import com.brisato.creator.data.HotPotData.SkinSet;
import com.brisato.creator.data.HotPotData.SkyBoxSceneAttribute;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.ImageData;
import com.brisato.creator.data.ImageListData;
import com.brisato.creator.data.ImageTextData;
import com.brisato.creator.data.LabelData;
import com.brisato.creator.data.LiveResponseData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.RingData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.TriggerAreaInfo;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.VideoData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.ArrowActorListener;
import com.brisato.creator.listener.CloseActorListener;
import com.brisato.creator.listener.CloseSelectorListener;
import com.brisato.creator.listener.MyActorAnimationListener;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.listener.NormalActorListener;
import com.brisato.creator.listener.SimpleActorStateListener;
import com.brisato.creator.model.BaseImageSceneModel;
import com.brisato.creator.model.BaseSceneModel;
import com.brisato.creator.model.ComponentController;
import com.brisato.creator.model.FollowListenerController;
import com.brisato.creator.model.GlobalSelectorStatus;
import com.brisato.creator.model.HotspotGroupHelper.CloseMarginSize;
import com.brisato.creator.model.HotspotGroupHelper.ImageTextTag;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.model.TextureController;
import com.brisato.creator.model.TriggerTaskManager;
import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.report.ReportManager;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.AppUtils;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.FontCache;
import com.brisato.creator.utils.GazeEventHelper;
import com.brisato.creator.utils.GlobalListenerController;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.Log4jUtil;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.SceneEffectController;
import com.brisato.creator.utils.SoundPoolUtils;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.utils.VideoPlayer;
import com.brisato.creator.view.AppHotspotGroup;
import com.brisato.creator.view.AutoPlayGroup;
import com.brisato.creator.view.DialActor;
import com.brisato.creator.view.ImageListGroup;
import com.brisato.creator.view.NavigationView;
import com.brisato.creator.view.RingHotspotGroup;
import com.brisato.creator.view.ScrollTextView;
import com.brisato.creator.view.SliderActor;
import com.brisato.creator.view.SwitchActor;
import com.brisato.lib.vr.BrisatoVRService;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import io.reactivex.functions.Consumer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;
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
import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorStateListener;
import x.core.listener.IXTextureDeleteSuccessListener;
import x.core.ui.XActor.EyeMask;
import x.core.ui.XActor;
import x.core.ui.XActorGroup.LayoutParam;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XPanel;
import x.core.ui.XSpaceRect;
import x.core.ui.XStaticModelActor;
import x.core.ui.XUI;
import x.core.ui.animation.XAlphaAnimation;
import x.core.ui.animation.XAnimGIFImage;
import x.core.ui.animation.XAnimImage;
import x.core.ui.animation.XAnimation;
import x.core.ui.surface.XSurfaceArea;
import x.core.ui.surface.XSurfaceConfig;
import x.core.ui.view.XAndroidUI;
import x.core.ui.view.XAndroidView;
import x.core.util.PicturesUtil;
import x.core.util.XVec3;


/**
 * Acts as its own gaze listener with empty handlers, receives screenshot callbacks through
 * NVRScreenShotListener and takes condition matches through
 * ConditionManager.OnConditionMatchListener. Subclasses such as CreatorNpuPreviewScene,
 * CreatorNptPreviewScene and CreatorWaitingScene are tested with instanceof to switch video,
 * skybox and arrow behavior.
 */
public class CreatorBaseScene extends CreatorAllBaseScene implements IXActorEventListener,
		NVRScreenShotListener, ConditionManager.OnConditionMatchListener{

	public static final String TAG = "CreatorBaseScene";
	/**
	 * Same action string that the type 4 command broadcasts before it closes an actor, so
	 * receivers registered for this constant see that command.
	 */
	public static final String BROADCAST_ACTION_FINISH = "com.brisato.modelviewer.finish";
	/**
	 * 模型Z值
	 */
	public static final float CENTER_Z = Constants.CENTER_Z;
	//扇区处的箭头
	public XImage arrowLeft, arrowRight;
	/**
	 * Center yaw, in degrees, of the sector this device is assigned; msgType 10 writes it and
	 * checkAngle treats angle - 30 to angle + 30 as the sector, showing an arrow when the gaze
	 * leaves it.
	 */
	public int angle;

	/**
	 * Holds the drag animation from the latest startAnimation call; onDestroy cancels it if it is
	 * still set.
	 */
	public ObjectAnimator animator;

	/**
	 * 阴影背景面板
	 */
	public XPanel shadowPanel;

	/**
	 * Most recently built web page group from initWebView; in sync VR, loadLink fires this group's
	 * close control before opening another page, so only one inline page stays open.
	 */
	public XActorGroup curLinkGroup;
	/**
	 * Created in onCreate; the hotspot loaders call checkSize on it and the key handlers forward
	 * events to it, so all of them rely on onCreate having run first.
	 */
	public BaseSceneModel mBaseSceneModel;

	/**
	 * Set by finishPlayScene on its first run so that later finish commands return at once;
	 * nothing in this class clears it, because the scene finishes right afterwards.
	 */
	public boolean isFinishing = false;
	/**
	 * Time in milliseconds of the last ENTER or DPAD_CENTER release on basic VR devices; onKeyUp
	 * treats a second release within 1000 ms as a double press and sets this back to 0.
	 */
	public long upTime;
	/**
	 * Subset of actorSparseArray holding actors registered with a hand icon (handIcon or
	 * hotspotType other than -1); loadNavigation copies these entries back into actorSparseArray
	 * when it reuses the navigation group.
	 */
	public SparseArray<XActor> sandSparseArray = new SparseArray<XActor>();

	// 提示标签淡出后隐藏
	public Runnable tipRunnable = new Runnable() {
		@Override
		public void run() {
			// Fades imgLabel from opaque to transparent over 500 ms and calls hideLabel only when
			// the animation ends, so initLabel must have created imgLabel before this runs.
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
     * Default listener for the scene-wide videoPlayer, attached in onCreate. Clearing hasClicked
     * on prepare or error lets playVideo accept a new start, because playVideo returns early while
     * hasClicked is true. playVideo later installs its own listener on the same player.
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

	/**
	 * Runs every frame from update. With angle = 90 the sector is 60..120 and mid, the opposite
	 * direction, is 270: the left arrow shows for yaw in 120..270 and the right arrow for yaw in
	 * 270..360 or 0..60. With angle = 10, start wraps to 340, end is 40 and mid is 190, so left
	 * covers 40..190 and right covers 190..340. Waiting scenes skip the check.
	 */
	private void checkAngle() {
		if (this instanceof CreatorWaitingScene) {
			return;
		}
		// renderMode 0 never shows the sector arrows, so both are switched off; the isEnabled
		// checks avoid calling setEnabled again on every frame.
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
				// Moves yaw from the -270..0 range into 90..360 so it can be compared with angles
				// in 0..360; values below -270 are left unchanged.
				if (yaw < 0 && yaw >= -270) {
					yaw += 360;
				}
				int startAngle = angle - 30;
				int endAngle = angle + 30;
				// Averaging before any wrap yields exactly angle, so mid becomes the direction
				// opposite the sector center, reduced below 360.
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
				// When endAngle < mid the left range endAngle..mid does not cross 0; otherwise it
				// wraps and is split into endAngle..360 and 0..mid.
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

				// Same split for the right arrow, whose range runs from mid back to startAngle.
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
		// Teardown runs in this order: main video texture, background audio owner, camera, file
		// loader, preview skybox texture, VR effects and global singletons; then the model ends
		// scene and project, the waiting scene starts and this scene finishes. The flag stops a
		// second run when several finish commands arrive.
		if (isFinishing) return;
		isFinishing = true;
		Logger.d("udp1", "finish");
		if (this.videoPlayer != null) {
			videoPlayer.releaseTexture();
		} 
		// Project-wide background audio belongs to the application object; otherwise, if the
		// project index has its own background audio, the shared BackgroundAudioManager is
		// released instead.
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
		// Only the image preview scene keeps a skybox texture named by currentSkyBox; it is
		// deleted by name before the waiting scene loads, and the callback only logs the result.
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
		// The particle effects controller is only cleared on VR products.
		if (ProductType.isVr()) {
			if (mSceneEffectController != null) {
				mSceneEffectController.clear();
			}
		}
		GlobalSelectorStatus.getInstance().reset();
		TextureController.getInstance().clear();
		TriggerTaskManager.getInstance().destroy();
		ImageLoaderUtils.clear();
		// Scene end is signalled before project end, and both happen before the waiting scene is
		// started.
		getAllBaseSceneModel().onSceneEnd();
		getAllBaseSceneModel().onProjectEnd();
		// startWaiting is true only from msgType 27, which passes another project's name and scene
		// id so the waiting scene can open them; msgType 6 passes false and returns to a plain
		// waiting scene.
		if (startWaiting) {
			intentBackWaitToPlay(CreatorWaitingScene.class, armsCode, projectIndex);
		} else {
			intentToScene(CreatorWaitingScene.class);
		}
		this.finish();
	}

	/**
	 * Finds the child named childName in the hotspot group whose name ends with id. The search
	 * moves up to the parent unless id is a component, then tries the siblings of a selector panel
	 * (skipping names starting with "component"), then the group's own children, and last, in
	 * renderMode 0, the enabled shadowPanel. Returns null when nothing matches.
	 */
	private XActor getActor(XActorGroup actorGroup, int id, String childName) {
		if (actorGroup == null) return null;
		XActorGroup parent = (XActorGroup) actorGroup.getParent();
		// Ids outside componentList are searched from the parent group, where the content groups
		// sit beside the registered actor; component ids keep the registered group itself.
		if (parent != null && !componentList.contains(id)) {
			actorGroup = parent;
		}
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

		for (XActor child : actorGroup.getChildren()) {
			if (child.getName().endsWith("" + id) && (child instanceof XActorGroup)) {
				XActorGroup group = (XActorGroup) child;
				return group.getChild(childName);
			}
		}

		// In renderMode 0, displayAlign 2 popups are added to shadowPanel instead of their
		// hotspot, so they can only be found there, and only while that panel is enabled.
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

	/**
	 * Both arrows follow the gaze, sit 3.2 units up at CENTER_Z with render order 500 so they draw
	 * over hotspots, and start disabled until checkAngle turns them on. onCreate calls this only
	 * outside basic VR, waiting and model preview scenes.
	 */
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

	/**
	 * Returns the first direct child named "selector", or null; the type 14 command uses it to
	 * trigger a navigation group's selector panel.
	 */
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

	/**
	 * Resolves the close control for hotspot id. Inside a selector panel it is the "close" child
	 * of the matching sibling; otherwise it is the "closeBtn" child of the first child whose name
	 * ends with id or equals "selector", with the enabled shadowPanel as a fallback in renderMode
	 * 0. Unlike getActor, this does not move up to the parent.
	 */
	private XActor getCloseActor(XActorGroup actorGroup, int id) {
		if (actorGroup == null) return null;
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
		for (XActor child : actorGroup.getChildren()) {
			// A child is skipped unless its name ends with id or is exactly "selector", and
			// non-groups are skipped too; the first remaining group returns its "closeBtn" even
			// when that lookup gives null.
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

	private int getLayoutParamZValue() {
		// Popup z offset: 1 in 2D scenes and 0 otherwise; displayAlign 2 popups use it as their
		// layout z.
		return is2D() ? 1 : 0;
	}

	/**
	 * Same search as getActor but returns the matching group itself; msgType 18 uses it to reach a
	 * RingHotspotGroup. The selector and shadow-panel searches accept any actor type, while the
	 * direct search requires a group.
	 */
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

	/**
	 * Moves up to the parent for non-component ids, then returns the "model" child of the group
	 * whose name equals the one StringUtil.joinInt builds from "model" and id; the type 9 command
	 * triggers that child. Returns null when no such group exists.
	 */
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
			if (StringUtil.joinInt("model", id).equals(actor.getName()) && actor instanceof XActorGroup) {
				XActorGroup actorGroup1 = (XActorGroup) actor;
				return actorGroup1.getChild("model");
			}
		}
		return null;
	}

	/**
	 * Builds an inline web page for a link hotspot: a surface showing a WebView, a close control,
	 * and up and down buttons that scroll one third of the view height per trigger. The texture
	 * starts at 1920×1080 scaled by densityDpi/320. From version 6.0.0 on, the hotspot's own size
	 * sets the panel size and trims the texture to the same aspect ratio. The group is parented to
	 * the hotspot, a selector, or shadowPanel in renderMode 0, and is registered with the popup
	 * view so that closing it restores the scene.
	 */
	private void initWebView(String url, boolean closeFlag, XActorGroup group, HotPotData.HotPot pot,
			int sceneIndex, int projectIndex, boolean inSelector, float alpha) {
		XActorGroup parentGroup = group;
		int hotPotId = pot.getMHotPotID();
		// The id is read first, and the method returns without building anything when the URL is
		// empty.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// At densityDpi 480 the factor is 1.5, which gives a 2880×1620 texture; at 320 dpi it
		// stays 1920×1080.
		float density = getResources().getDisplayMetrics().densityDpi / 320.0f;
		int pixelWidth = (int) (1920.0f * density);
		int pixelHeight = (int) (density * 1080.0f);
		// Only a selector other than the global one, outside renderMode 0, gets the taller 10.5×10
		// area; every other case starts at 9×6.75.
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
		// Regular hotspots keep actorFactor and CENTER_Z. Global hotspots and the global selector
		// scale the size, the tool buttons and the factor by NavigationView.getFixedRatio() and
		// sit at z -8.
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
			// Example: a configured size of 480×270 with factor 1 gives 9.6×5.4. Width is the
			// larger side, so a 2880-wide texture gets pixelHeight = 2880 / (9.6/5.4) = 1620, and
			// the texture aspect matches the panel.
			if (hyperlinkHotspot != null && hyperlinkHotspot.hasMSize()) {
				HotPotData.Vec2 mSize = hyperlinkHotspot.getMSize();
				width = mSize.getMX() / 50.0f * factor;
				height = mSize.getMY() / 50.0f * factor;
				if (width >= height) {
					pixelHeight = (int) (pixelWidth / (width / height));
				} else {
					pixelWidth = (int) (width / height * pixelHeight);
				}
			}
		}
		// checkSize may clamp the size, so the clamped values, not width and height, size the
		// surface and place the close and scroll buttons.
		float[] checkedSize = mBaseSceneModel.checkSize(width, height, true);
		float viewWidth = checkedSize[0];
		float viewHeight = checkedSize[1];
		// One-element holder handed to getXAndroidUI; the scroll buttons read views[0] and do
		// nothing while it is still null.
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
		// The group covers the view plus the margin kept for the close button, and the margin is
		// stored as a tag so later size lookups can subtract it again.
		webGroup.setSize(marginSize.getWidth() + viewWidth, marginSize.getHeight() + viewHeight);
		HotspotGroupHelper.setCloseButtonSizeTag(webGroup, marginSize);
		// In a selector the group joins layerActorList only when that selector's panel is an
		// overlay; outside selectors it always joins.
		if (inSelector) {
			if (isSelectorOverLay(group)) {
				layerActorList.add(webGroup);
			}
		} else {
			layerActorList.add(webGroup);
		}
		if (globalHotspot) {
			Log.d(TAG, "initWebView: global hotspot");
			// Global pages sit above the icon group at y = factor × 0.1 + (group height +
			// viewHeight) / 2, e.g. 0.1 + (0.8 + 6.75) / 2 = 3.875 with factor 1.
			group.addChild(webGroup,
					new XActorGroup.LayoutParam(0.0f, factor * 0.1f + (group.getHeight() + viewHeight) / 2.0f, 1.0f, 30));
		} else {
			// Base render order is 0 in 2D and 2 otherwise. Selector pages go above every selector
			// layer, and in renderMode 0 non-selector pages move to shadowPanel at order 120 so
			// they draw over the dimmed scene.
			int renderOrder = is2D() ? 0 : 2;
			if (inSelector) {
				renderOrder = selectorMaxLayer + 30;
			} else if (renderMode == 0) {
				parentGroup = shadowPanel;
				renderOrder = 120;
			}
			parentGroup.addChild(webGroup,
					new XActorGroup.LayoutParam(0.0f, 0.0f, is2D() ? 0.0f : getLayoutParamZValue(), renderOrder));
		}
		curLinkGroup = webGroup;
		// The page follows the head only when it is global or outside a selector, and the model
		// reports no follow conflict for this parent and hotspot.
		FollowListenerController.setFollowListener(webGroup,
				(globalHotspot || !inSelector) && !getBaseSceneModel().isFollowConflict(parentGroup, pot),
				renderMode == 0, this);
		XSurfaceArea surfaceArea = getXAndroidUI(position, viewWidth, viewHeight, rect, pixelWidth, pixelHeight, views, url);
		surfaceArea.setAlpha(alpha);
		webGroup.addChild(surfaceArea,
				new XActorGroup.LayoutParam(0.0f, 0.0f, is2D() ? 0.005f : getLayoutParamZValue(), is2D() ? 1 : 30));
		// One listener serves the close image, the navigation view's back control for global pages
		// and the popup view, so every close path runs the same teardown.
		CloseActorListener listener = new CloseActorListener(this, 10, webGroup, parentGroup, 2, closeFlag, hotPotId,
				sceneIndex, projectIndex, inSelector, CloseActorListener.MemberHelper.build(globalHotspot, 10, pot.getMName()));
		if (!globalHotspot) {
			XImage closeImage = new XImage("ic_close_select.png", "ic_close_common.png");
			if (inSelector) {
				// The name depends on context because the lookups differ: selector code and
				// loadLink's sync close search for "close", while getCloseActor and loadLink
				// outside selectors search for "closeBtn".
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
			// The selector grows to hold the page plus two tool buttons and two close sizes in
			// width, and closeCount close sizes in height: 6 for the global selector, 2 otherwise.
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
				// While isOnKeyDownConsume is set the trigger is swallowed without scrolling;
				// onKeyDown clears the flag on every key press.
				if (isOnKeyDownConsume) {
					return true;
				}
				// Scrolling up only happens while the page is scrolled down, so it never moves
				// above the top.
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
		// Tool buttons hug the page edge at toolSize/2 + viewWidth/2 for the global selector and
		// for small selector or global pages; otherwise they sit 0.5 beyond the right edge. With
		// viewWidth 9 and toolSize 1 both give 5.0; they differ only when toolSize is scaled.
		if (parentGroup == globalSelector || !large && (inSelector || globalHotspot)) {
			toolX = toolSize / 2.0f + viewWidth / 2.0f;
		} else {
			toolX = viewWidth / 2.0f + 0.5f;
		}
		// The up button sits 0.8 above center and the down button 0.8 below, both at the same x.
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
		// The page group is marked as overlay only after all its children have been added.
		setOverLay(webGroup);
	}


    /**
     * True only for a group named "selector" whose "selectorPanel" child is flagged as overlay;
     * content loaded into such a selector is added to layerActorList.
     */
    private boolean isSelectorOverLay(XActorGroup actor) {
        if(actor != null && "selector".equals(actor.getName())) {
            XActor selectorPanel = actor.getChild("selectorPanel");
            if(selectorPanel != null && selectorPanel.isOverLay()) {
                return true;
            }
        }

        return false;
    }

    /*
    判断是否满足拖动热点触发区域
     */
    private void isTriggerAreaActivate(XActor actor, float[] center_position) {
        // Runs when a remote drag of movingType 3 ends. If the drop misses every trigger area and
        // the area info asks to return, the actor goes back to where the drag started.
        if(getBaseSceneModel() == null) {
            return;
        }
        BaseDragInfo dragInfo = getBaseSceneModel().getComponentController().getDragInfo(actor);
        boolean isTrigger = triggerAreaActivate(dragInfo, (XActorGroup)actor);
        LogUtil.d("CreatorBaseScene", "isTrigger = " + isTrigger);

        // triggerAreaActivate decides the hit; after a hit the actor stays where it was dropped.
        if(!isTrigger && dragInfo.getAreaInfo() != null && dragInfo.getAreaInfo().isReturn()) {
            if (is2D()) {
                float scalePosX = actor.getScaleX();
                float rotateAngle = actor.getRotationZ();

                // The actor is re-laid out at the drag start, then a non-unit scale is forced
                // again around that point, and a Z rotation is undone, recentered there and
                // reapplied, so it keeps its scale and angle.
                actor.setLayoutParam(new XActorGroup.LayoutParam(dragInfo.getX(), dragInfo.getY(),0));

                if(scalePosX != 1.0f) {
                    actor.setScaleCenter(dragInfo.getX(), dragInfo.getY(), actor.getCurrentPosition()[2]);
                    actor.forceScale(scalePosX, scalePosX, 1);
                }

                if(rotateAngle != 0) {
                    actor.setRotation(0, 0, -rotateAngle);
                    actor.setRotationCenter(dragInfo.getX(), dragInfo.getY(), actor.getCurrentPosition()[2]);
                    actor.setRotation(0, 0, rotateAngle);
                }
            } else {
                // In 3D the actor returns to the center captured when the animation began and
                // turns to face the origin again; this runs on the render thread because it
                // changes actor transforms.
                if(center_position != null && center_position.length > 2) {
                    runOnRenderThread(new Runnable() {
                        @Override
                        public void run() {
                            actor.setCenterPosition(center_position[0], center_position[1], center_position[2]);
                            actor.towardOrigin_Sphere();
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds a floating global icon: a group at a fixed angular offset, a head group holding the
     * icon with a scale (renderMode 0) or translate gaze animation, then the content for the
     * hotspot's type loaded into that group. Ring hotspots are not dispatched here.
     */
    private void loadGlobalActor(HotPotData.HotPot hotPot, HotPotData.HotPotEnum type, HotPotData.PositionType postion, Bitmap headIcon) {
        float pitchAngle = 0f;
        float azimuthAngle = 0f;
        // Offsets are ±4 in azimuth and ±3 in pitch around the view center; any position not
        // listed keeps 0 and 0.
        if(postion == HotPotData.PositionType.TopLeft) {
            azimuthAngle = -4f;
            pitchAngle = 3f;
        } else if(postion == HotPotData.PositionType.BottomLeft) {
            azimuthAngle = -4f;
            pitchAngle = -3f;
        } else if(postion == HotPotData.PositionType.BottomRight) {
            azimuthAngle = 4f;
            pitchAngle = -3f;
        }

        // The name starts with "global", which loadLinkHotPot checks when it reports a click as
        // global.
        final XActorGroup globalGroup = new XActorGroup();
        globalGroup.setName("global" + hotPot.getMHotPotID());
        globalGroup.setSize(0.8f, 0.8f);
        globalGroup.setCenterPosition(azimuthAngle, pitchAngle, CENTER_Z);
        globalGroup.setRenderOrder(100);
        globalGroup.towardOrigin();
        addActor(globalGroup);

        //设置头部
        XActorGroup headGroup = new XActorGroup();
        headGroup.setName("headGroup");
        headGroup.setSize(0.8f, 0.8f);
        if(renderMode == 0) {
            GazeEventHelper.setScaleAnimation(headGroup);
        } else {
            GazeEventHelper.setTranslateAnimation(headGroup);
        }
        globalGroup.addChild(headGroup);

        XImage head = new XImage(headIcon);
        head.setSize(0.8f, 0.8f);
        headGroup.addChild(head, new XActorGroup.LayoutParam(0, 0.1f * actorFactor, 0));

        // Each loader gets show type 0, disappear type 0 and this group as container; model
        // content goes through the model hotspot helper with an empty first argument.
        if(type == HotPotData.HotPotEnum.HotPotEnum_Image) {
            loadImageHotPot(hotPot, 0, 0, false, null, globalGroup, false);
        } else if( type == HotPotData.HotPotEnum.HotPotEnum_Label) {
            loadLabelHotPot(hotPot, 0, 0, false, null, globalGroup, false);
        } else if(type == HotPotData.HotPotEnum.HotPotEnum_ImageList) {
            loadImageListHotPot(hotPot, 0, 0, false, null, globalGroup, false);
        } else if(type == HotPotData.HotPotEnum.HotPotEnum_ImageTxt) {
            loadImageTextHotPot(hotPot, 0, 0, false, null, globalGroup, false);
        } else if(type == HotPotData.HotPotEnum.HotPotEnum_Audio) {
            loadAudioHotPot(hotPot, 0, 0, globalGroup);
        } else if(type == HotPotData.HotPotEnum.HotPotEnum_Video) {
            loadVideoHotPot(hotPot, 0, 0, globalGroup, false, false);
        } else if(type == HotPotData.HotPotEnum.HotPotEnum_Model){
            getBaseSceneModel().getModelHotspotHelper().loadModelHotPot("", hotPot, 0, 0, globalGroup);
        } else if(type == HotPotData.HotPotEnum.HotPotEnum_HyperLink) {
            loadLinkHotPot(hotPot, 0, 0, globalGroup, false);
        } else if(type == HotPotData.HotPotEnum.HotPotEnum_SceneSwitch) {
            loadSceneSwitchHotPot(hotPot, 0, globalGroup);
        }

    }

    /**
     * 显示外链热点
     *
     * @param link 链接地址
     * @param isPauseVideo 是否暂停视频
     * @param hotPotActor 链接热点组
     * @param hotPot 链接热点信息
     */
    private void loadLink(String link, int showType, boolean isPauseVideo, XActorGroup hotPotActor, HotPotData.HotPot hotPot,
                          int hotPotType, int hotPotDisappearType, boolean isSelectorLink, float hotspot_alpha,
                          float link_width, float link_height, float centerZ) {
        // Opens a link either as a separate CreatorWebViewScene (showType 0) or inline through
        // initWebView on the render thread. The texture is 1920×1080 scaled by
        // densityDpi/DENSITY_XHIGH, then trimmed to the aspect of the configured size.
        final int hotspot_id = hotPot.getMHotPotID();
        float density = getResources().getDisplayMetrics().densityDpi;
        float scale = density / (float) DisplayMetrics.DENSITY_XHIGH;
        int TEXTURE_WIDTH = (int)(1920 * scale);
        int TEXTURE_HEIGHT = (int)(1080 * scale);
        // Before version 6.0.0 the size is forced to 480×480, so width equals height (9.6 ×
        // actorFactor each) and the texture becomes square: 1920×1920 at 320 dpi.
        if (Utils.compareVersion(CreatorHelper.versionName,"6.0.0") < 0) {
            link_width = 480;
            link_height = 480;
        }
        float width = link_width/50 * this.actorFactor;
        float height = link_height/50 * this.actorFactor;
        if (width >= height) {
            TEXTURE_HEIGHT = (int)(TEXTURE_WIDTH / (width/height));
        } else {
            TEXTURE_WIDTH = (int)(TEXTURE_HEIGHT * (width/height));
        }
        // The separate scene receives what it needs to rebuild the page as extras: link, alpha,
        // the computed sizes, the source group's centerZ and whether the scene is 2D.
        if(showType == 0) {
            Intent intent = new Intent(CreatorBaseScene.this, CreatorWebViewScene.class);
            intent.putExtra("link", link);
            intent.putExtra("alpha", hotspot_alpha);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("centerZ", centerZ);
            intent.putExtra("TEXTURE_HEIGHT", TEXTURE_HEIGHT);
            intent.putExtra("TEXTURE_WIDTH", TEXTURE_WIDTH);
            intent.putExtra("is2D", is2D());
            startScene(intent);
        } else {
            final boolean isSet = isPauseVideo;
            final boolean isSelector = isSelectorLink;
            runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    // In sync VR an open page is closed first by replaying its close control's
                    // gaze trigger, so only one inline page is open at a time.
                    if (ProductType.isSyncVr()) {
                        if (curLinkGroup != null && curLinkGroup.isEnabled()) {
                            XImage xImage = (XImage) curLinkGroup.getChild("closeBtn");
                            if (isSelector) {
                                xImage = (XImage) curLinkGroup.getChild("close");
                            }
                            if (xImage != null) {
                                xImage.getEventListener().onGazeTrigger(xImage);
                            }
                        }
                    }
                    //关闭引导头部
                    XActorGroup headGroup = (XActorGroup) hotPotActor.getChild("headGroup");
                    // The head icon is hidden while the page opens; in renderMode 0, non-selector
                    // pages turn it back on further down.
                    if (headGroup != null) {
                        headGroup.setEnabled(false);
                    }

                    // Pages are found by the "webViewGroup" + id name, so opening again re-enables
                    // the existing page instead of building another; in a selector, the selector
                    // then refits to it.
                    XActor webViewActor = hotPotActor.findActor("webViewGroup" + hotspot_id);
                    if(webViewActor == null) {
                        Log.d("CreatorBaseScene", "run: link null");
                        initWebView(link, isSet, hotPotActor, hotPot, hotPotType, hotPotDisappearType, isSelector, hotspot_alpha);
                        webViewActor = hotPotActor.findActor("webViewGroup" + hotspot_id);
                    } else {
                        Log.d("CreatorBaseScene", "run: link not null");
                        webViewActor.setEnabled(true);
                        if(isSelector) {
                            HotspotGroupHelper.refreshSelectorGroupSize(hotPotActor, webViewActor);
                        }
                    }

                    // Non-selector pages enter the popup layer: shadow panel and shadow box turn
                    // on and every hotspot except this page is paused.
                    if (!isSelector) {
                        setShadowPanelEnable(true);
                        createSkyBox();
                        pauseActors(webViewActor);

                        if(getRenderMode() == 0 && headGroup != null) {
                            headGroup.setEnabled(true);
                        }

                        // isSet comes from the hotspot's pause-video setting; only the video
                        // preview scene has a main video to pause.
                        if(isSet) {
                            if (CreatorBaseScene.this instanceof CreatorNpuPreviewScene) {
                                ((CreatorNpuPreviewScene)CreatorBaseScene.this).getVideoSceneModel().pauseVideo(true);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Builds the global navigation anchor 3 units above center at CENTER_Z and loads the selector
     * component into it. Triggering the head toggles the "selector" child through
     * setNavigationGazeTrigger, and gaze enter and exit go to GazeEventHelper. The group is stored
     * in navigationGroup, which loadNavigation checks before building again.
     */
    private void loadNavigationActor(int type, int fileType, HotPotData.SkyBoxSceneAttribute attribute, Bitmap headIcon) {
        final XActorGroup navigationGroup = new XActorGroup();
        navigationGroup.setSize(0.8f, 0.8f);
        navigationGroup.setCenterPosition(0, 3, CENTER_Z);
        navigationGroup.towardOrigin();
        navigationGroup.setRenderOrder(100);
        addActor(navigationGroup);

        XActorGroup headGroup = new XActorGroup();
        headGroup.setName("headGroup");
        headGroup.setSize(0.8f, 0.8f);
        if(renderMode == 0) {
            GazeEventHelper.setScaleAnimation(headGroup);
        } else {
            GazeEventHelper.setTranslateAnimation(headGroup);
        }
        navigationGroup.addChild(headGroup);

        XImage head = new XImage(headIcon);
        head.setSize(0.8f, 0.8f);
        headGroup.addChild(head, new XActorGroup.LayoutParam(0, 0.1f * actorFactor, 0));

        loadComponent(attribute, navigationGroup, fileType, false, type, null, -1);

        headGroup.setEventListener(new IXActorEventListener() {
            @Override
            public boolean onGazeTrigger(XActor actor) {
                setNavigationGazeTrigger(navigationGroup);
                return true;
            }

            @Override
            public void onGazeEnter(XActor actor) {
                GazeEventHelper.onGazeEnter(CreatorBaseScene.this);
            }

            @Override
            public void onGazeExit(XActor actor) {
                GazeEventHelper.onGazeExit(CreatorBaseScene.this);
            }

            @Override
            public void onAnimation(XActor xActor, boolean b) {
            }
        });

        this.navigationGroup = navigationGroup;
    }

    /**
     * Plays a video component inline inside gifGroup with its own VideoPlayer, stored in
     * componentVideoPlayerMap under gifGroup. The thumbnail, or a live placeholder, shows until
     * rendering starts; the play button, a tap on the video, and show or dismiss of the parent
     * start or pause that player. Returns without changes when the data has no source.
     */
    private void playComponentVideo(VideoData videoData, XActorGroup gifGroup, final NpvHotPotData npvHotPotData) {
        Log.d("CreatorBaseScene", "playComponentVideo: ");
        if (videoData == null || TextUtils.isEmpty(videoData.getDataSource())) {
            return;
        }

        boolean is_live = videoData.isLive();

        float onOffWidth = videoData.getVideoWidth();
        float onOffHeight = videoData.getVideoHeight();
        // Component video sizes are actorFactor times the configured size directly, with no
        // division by 50 and no checkSize clamp.
        float width = onOffWidth * actorFactor;
        float height = onOffHeight * actorFactor;
        XActorGroup videoGroup = new XActorGroup();
        videoGroup.setName("videoGroup" + videoData.getId());
        videoGroup.setSize(width, height);

        int videoRenderOrder = 0;
        if(!is2D()) {
            videoRenderOrder = 2;
        }
        gifGroup.addChild(videoGroup, new XActorGroup.LayoutParam(0, 0, 0, videoRenderOrder));

        final VideoPlayer mVideoPlayer = new VideoPlayer(CreatorBaseScene.this);
        mVideoPlayer.setAutoPlay(videoData.isAutoPlay());
        // Stored before any listener is set so the head toggle in loadVideoHotPot can find this
        // player by its container; destroying the video group calls releaseComponentVideoPlayer.
        componentVideoPlayerMap.put(gifGroup, mVideoPlayer);
        videoGroup.setStateListener(new IXActorStateListener() {
            @Override
            public void onActorCreate(XActor xActor) {

            }

            @Override
            public void onActorDestroy(XActor xActor) {
                releaseComponentVideoPlayer();
            }

            @Override
            public void onActorShow(XActor xActor) {

            }

            @Override
            public void onActorDismiss(XActor xActor) {

            }
        });

        // Hiding the parent pauses a playing video; showing it again resumes only if it has played
        // and was not paused by a click, so a user pause survives hide and show.
        gifGroup.setStateListener(new SimpleActorStateListener() {
            @Override
            public void onActorDismiss(XActor xActor) {
                if(mVideoPlayer.isPlayed() && mVideoPlayer.isPlaying()) {
                    mVideoPlayer.pause();
                }
            }

            @Override
            public void onActorShow(XActor xActor) {
                if(mVideoPlayer.isPlayed() && !mVideoPlayer.isPauseByClick() && !mVideoPlayer.isPlaying()) {
                    mVideoPlayer.start();
                }
            }

        });

        String videoUrl = videoData.getDataSource();

        // Local projects served over FTP build an HTTP URL from the configured server, port 8080
        // and the file name; other local projects read the file from the project folder, and
        // online projects resolve the path through hotPotDataManager.
        if(Constants.TAG_ISLOCAL) {
            String videoName = StringUtil.substringAfterLast(videoUrl, "/", 1);
            if(app != null && app.isFromFTP()) {
                videoUrl = "http://" + CreatorHelper.server + ":" + 8080 + "/" + videoName;
            } else {
                videoUrl = FileUtils.getVideoPath(nptData, videoName);
            }
        } else {
            videoUrl = hotPotDataManager.getFileUrl(videoUrl);
        }

        final String finalVideoUrl = videoUrl;

        // isPrepared[0] turns true once the player is prepared; isPrepared[1] marks a start that
        // was requested but is not prepared yet, so a second trigger during loading does not call
        // play again.
        final boolean[] isPrepared = {false, false};
        String thumbPath = videoData.getSnapPath();
        if (!TextUtils.isEmpty(thumbPath)) {
            String videoThumbPath = thumbPath;
            if(Constants.TAG_ISLOCAL) {
                videoThumbPath = FileUtils.getImagePath(nptData, videoThumbPath);
            } else {
                videoThumbPath = hotPotDataManager.getFileUrl(videoThumbPath);
            }
            // Thumbnail frames default to a 60 ms delay unless the snap path has GIF info with its
            // own delay.
            int delay = 60;
            HotPotData.GifInfo gifInfo = CreatorHelper.getGifImageInfo(videoData.getSnapPath());
            if(gifInfo != null) {
                delay = gifInfo.getDelayTime();
            }

            // Online thumbnails are loaded through loadImage posted to the UI thread; local ones
            // load directly on the current thread.
            if(FileUtils.isOnlineResource(videoThumbPath)) {
                Activity activity = getActivity();
                if (activity != null) {
                    final String thumbPathUrl = videoThumbPath;
                    final int finalDelay = delay;
                    // Online thumbnails are loaded on the UI thread
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            loadImage(videoData.getSnapPath(), thumbPathUrl, 0, 0, videoData.isHasThumbPos(), videoData.getThumbPositionInfo(),
                                    videoGroup, width, height, 0, 0, finalDelay, videoData.getAlpha());
                        }
                    });
                }
            } else {
                loadImage(thumbPath, videoThumbPath, 0, 0, videoData.isHasThumbPos(), videoData.getThumbPositionInfo(), videoGroup, width, height, 0, 0, delay, videoData.getAlpha());
            }
        } else {
            // Without a thumbnail a placeholder named "image2D" is shown, and onRenderingStart
            // hides it once frames arrive.
            XActor gifActor = ActorUtils.getImage("live_bg.webp", width, height);
            gifActor.setAlpha(videoData.getAlpha());
            gifActor.setName("image2D");
            videoGroup.addChild(gifActor, new XActorGroup.LayoutParam(0, 0, 0, 0));
        }


        final XImage play = new XImage("ic_play_default_t.png");
        play.setName("videoPlayBtn");
        // The play button is one twelfth of the video width, e.g. 1.0 for a 12-unit video, drawn
        // 0.1 in front at order 42.
        float play_size = width/12;
        play.setSize(play_size, play_size);
        videoGroup.addChild(play, new XActorGroup.LayoutParam(0, 0, 0.1f,  42));
        if (!ProductType.isBasicVr()) {
            play.setEnableSelection(false);
        }

        final float height_final = height;
        final int video_type = videoData.getVideoType();
        final XActorGroup videoGroupFinal = videoGroup;

        // Before preparation the first trigger hides the button and posts play to the main thread.
        // After preparation the trigger hides any GIF thumbnail and toggles pause and start. The
        // return value is true only when a start is already pending and nothing was done.
        play.setEventListener(new IXActorEventListener() {
            @Override
            public boolean onGazeTrigger(XActor actor) {
                if(isOnKeyDownConsume) {
                    return true;
                }
                if (getBaseSceneModel().isDragging()) {
                    return false;
                }
                boolean isPause = true;
                if(isPrepared[0]) {
                    XActor gifImage = videoGroup.getChild("gifImage");
                    if(gifImage != null) {
                        isPause = false;
                        gifImage.setEnabled(false);
                    }
                    if (mVideoPlayer.isPlaying()) {
                        isPause = false;
                        // pause(true) marks a user pause, which onActorShow checks through
                        // isPauseByClick before it resumes.
                        mVideoPlayer.pause(true);
                        play.setImageName("ic_play_focused_t.png", "ic_play_default_t.png");
                    } else {
                        isPause = false;
                        play.setEnabled(false);
                        mVideoPlayer.start();
                    }
                } else if (!isPrepared[1]) {
                    // First start: the player is not prepared yet
                    isPause = false;
                    isPrepared[1] = true;
                    play.setEnabled(false);
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mVideoPlayer.play(finalVideoUrl, videoData.isAutoReplay(), videoData.isHasFilePos(), videoData.getPositionInfo(),
                                    width, height_final, is_live, video_type, videoGroupFinal, false, videoData.getStartTime(), videoData.getEndTime(),
                                    CloseActorListener.MemberHelper.build(videoData.isGlobal(), videoData.getHotspotType(), videoData.getHotspotName()), videoData.getAlpha());
                        }
                    });
                }
                return isPause;
            }

            @Override
            public void onGazeEnter(XActor actor) {

            }

            @Override
            public void onGazeExit(XActor actor) {

            }

            @Override
            public void onAnimation(XActor actor, boolean animStatus) {

            }
        });

        // Keeps the play button in step with the player: prepare and play hide it and show the
        // pause image, while completion, pause and error show it with the play image. If the
        // hotspot data says it is not shown when preparation ends, playback is paused at once.
        mVideoPlayer.setPlayerEventListener(new VideoPlayer.OnPlayerEventListener() {
            @Override
            public void onPrepared() {
                isPrepared[0] = true;
                isPrepared[1] = false;
                play.setImageName("ic_pause_focused_t.png", "ic_pause_default_t.png");
                play.setEnabled(false);
                if (npvHotPotData != null && !npvHotPotData.isShow()) {
                    if(mVideoPlayer.isPlayed() && mVideoPlayer.isPlaying()) {
                        mVideoPlayer.pause();
                    }
                }
            }

            @Override
            public void onVideoSizeChanged(int i, int i1) {

            }

            @Override
            public void onCompletion() {
                play.setImageName("ic_play_focused_t.png", "ic_play_default_t.png");
                play.setEnabled(true);
            }

            @Override
            public void onComponentPause(boolean isRelease) {
                play.setImageName("ic_play_focused_t.png", "ic_play_default_t.png");
                play.setEnabled(true);
                // A paused or failed video brings back the "videoThumb" child, except when the
                // pause came from a release.
                XActor thumbActor = videoGroup.getChild("videoThumb");
                if(thumbActor != null && !isRelease) {
                    thumbActor.setEnabled(true);
                }
            }

            @Override
            public void onComponentPlay(boolean isReady) {
                play.setImageName("ic_pause_focused_t.png", "ic_pause_default_t.png");
                play.setEnabled(false);
            }

            @Override
            public void onError() {
                play.setImageName("ic_play_focused_t.png", "ic_play_default_t.png");
                play.setEnabled(true);
                XActor thumbActor = videoGroup.getChild("videoThumb");
                if(thumbActor != null) {
                    thumbActor.setEnabled(true);
                }
            }

            @Override
            public void onRenderingStart() {
                if(videoGroup.getChild("image2D") != null) {
                    videoGroup.getChild("image2D").setEnabled(false);
                }
                if(videoGroup.getChild("gifImage") != null) {
                    videoGroup.getChild("gifImage").setEnabled(false);
                }
            }
        });

        final VideoPlayer gazePlayer = mVideoPlayer;
        final boolean[] flagsRef = isPrepared;
        final XImage buttonRef = play;
        final float videoWidth = width;
        // Tapping the video surface pauses it while it is playing and not complete, and shows the
        // play button again. It returns false in every case except the key-consume case, and does
        // nothing before preparation or during a drag.
        videoGroup.setEventListener(new IXActorEventListener() {
            @Override
            public boolean onGazeTrigger(XActor p1) {
                if (isOnKeyDownConsume) {
                    return true;
                }
                if (getBaseSceneModel().isDragging()) {
                    return false;
                }
                if (flagsRef[0]) {
                    if (gazePlayer.isPlaying() && !gazePlayer.isCompleted()) {
                        gazePlayer.pause(true);
                        buttonRef.setEnabled(true);
                        buttonRef.setImageName("ic_play_focused_t.png", "ic_play_default_t.png");
                    }
                }
                return false;
            }

            public void onGazeEnter(XActor p1) {
            }

            public void onGazeExit(XActor p1) {
            }

            public void onAnimation(XActor p1, boolean p2) {
            }
        });

        // Autoplay hides the button and marks a start as pending. In the video preview scene with
        // a positive start time the player is readied with the source; otherwise play is posted to
        // the main thread. Both pass false for the live flag.
        if(videoData.isAutoPlay()) {
            play.setEnabled(false);
            isPrepared[1] = true;
            if(this instanceof CreatorNpuPreviewScene && npvHotPotData != null && npvHotPotData.getStartTime() > 0) {
                mVideoPlayer.readyPlay(finalVideoUrl, videoData.isAutoReplay(), videoData.isHasFilePos(), videoData.getPositionInfo(),
                        videoWidth, height_final, false, video_type, videoGroup, false, videoData.getStartTime(), videoData.getEndTime(),
                        CloseActorListener.MemberHelper.build(videoData.isGlobal(), videoData.getHotspotType(), videoData.getHotspotName()), videoData.getAlpha());
            }  else {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mVideoPlayer.play(finalVideoUrl, videoData.isAutoReplay(), videoData.isHasFilePos(), videoData.getPositionInfo(),
                                videoWidth, height_final, false, video_type, videoGroupFinal, false, videoData.getStartTime(), videoData.getEndTime(),
                                CloseActorListener.MemberHelper.build(videoData.isGlobal(), videoData.getHotspotType(), videoData.getHotspotName()), videoData.getAlpha());
                    }
                });
            }
        }
    }

    /**
     * Turns off gaze selection for every child whose name starts with "component" inside the first
     * "selectorPanel" child; null or empty groups are left alone.
     */
    private void setComponentState(XActorGroup componentGroup, int type) {
        if(componentGroup == null) {
            return;
        }
        List<XActor> childs = componentGroup.getChildren();
        if(childs != null && childs.size() > 0) {
            XPanel selectorPanel = null;
            for(XActor child : childs) {
                if("selectorPanel".equals(child.getName())) {
                    selectorPanel = (XPanel) child;
                    break;
                }
            }

            if(selectorPanel != null) {
                List<XActor> subChilds = selectorPanel.getChildren();
                if(subChilds != null && subChilds.size() > 0) {
                    for(XActor subChild : subChilds) {
                        if(subChild.getName().startsWith("component")) {
                            subChild.setEnableSelection(false);
                        }
                    }
                }
            }
        }
    }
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
		// Animates a remotely dragged actor over 200 ms. renderMode 1 moves the 2D layout param to
		// the click point scaled by half the video width and height, so a click x of 0.5 lands a
		// quarter of VIDEO_WIDTH right of center. Other modes animate centerX, centerY and centerZ
		// to the given point and distance. Each frame is applied on the render thread.
		if (renderMode == 1) {
			// The same LayoutParam object is animated and then reapplied every frame through
			// refreshLayoutParam.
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
					runOnRenderThread(new Runnable() {
						@Override
						public void run() {
							actor.refreshLayoutParam();
							float mScale = 1.0f;
							// From engine version 590, any non-unit scale is forced again around
							// the new x and y, and any Z rotation is undone, recentered there and
							// reapplied, so the actor keeps its look while it moves.
							if (CreatorHelper.version >= 590) {
								mScale = actor.getScaleX();
								if (mScale != 1.0f) {
									actor.setScaleCenter(layoutParam.x, layoutParam.y, photoGroup.getCenterZ());
									actor.forceScale(actor.getScaleX(), actor.getScaleY(), 1.0f);
								}
								float rotationZ = actor.getRotationZ();
								if (rotationZ != 0) {
									actor.setRotation(0f, 0f, -rotationZ);
									actor.setRotationCenter(layoutParam.x, layoutParam.y, photoGroup.getCenterZ());
									actor.setRotation(0f, 0f, rotationZ);
								}
							}

							// Position-dependent textures are refreshed each frame, and the new x
							// and y go to updateAppDrag together with this actor's drag info.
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
				// Drag type 3 checks trigger areas once the animation ends; the 2D path passes no
				// start position because it returns to the drag info's x and y instead.
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						isTriggerAreaActivate(actor , null);
					}
				});
			}
			animator.start();
		} else {
			// The start position is captured before animating so that a missed trigger area can
			// put the actor back.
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
							// In 3D the actor turns to face the origin after every step so it
							// stays turned toward the viewer.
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
	 * Adds a "closeBtn" image centered below the parent at y = -(recButton_height + actorHeight +
	 * z) / 2, where z is 0.2 in renderMode 0 and 0.6 otherwise; with recButton_height 6,
	 * actorHeight 0.7 and z 0.6 it sits at -3.65. Outside basic VR its selection is off. The image
	 * is returned so callers can attach their close listener.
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

	/**
	 * Set to true by pauseActors, including in sync VR where nothing is actually paused.
	 */
	@Override
	public boolean isHeadGroupPaused() {
		return mHeadGroupPaused;
	}

	/**
	 * Adds page-turn arrows at ±((recButton_height + button width) / 2 + 0.3 × actorFactor); with
	 * actorFactor 1 and an 8-wide image that is ±4.75. The left arrow starts disabled, and both
	 * share one ArrowActorListener holding the image list, current index and ratio map.
	 */
	@Override
	public void addArrow(XActorGroup parent, float recButton_height,
						 List<String> picUrls, int curIndex, boolean isShowCommonLocation, List<BaseData.FilePositionInfo> filePositionInfos, boolean isArrowInPortrait) {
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
		// The shadow box is only turned on outside renderMode 0; in renderMode 0 dimming comes
		// from shadowPanel through setShadowPanelEnable.
		Log.d(CreatorBaseScene.class.getSimpleName(), "createSkyBox: ");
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
		// Hides the list and its button together; a scene without a list panel is left unchanged.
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
		// Dims the scene and pauses every hotspot except xActor; exitPopupLayer undoes the same
		// three steps.
		setShadowPanelEnable(true);
		createSkyBox();
		pauseActors(xActor);
	}

	/**
	 * 退出popup层
	 */
	@Override
	public void exitPopupLayer() {
		// Reverses enterPopupLayer: panel off, shadow box off, hotspots resumed.
		setShadowPanelEnable(false);
		removeSkyBox();
		resumeActors();

	}

	@Override
	public void goModelPreviewScene(Intent intent, boolean isRightPanel) {
		// The right-panel case starts the intent as an ordinary activity; otherwise it is
		// retargeted to ModelPreviewScene and started as a scene.
		if(isRightPanel){
			startActivity(intent);
		}else {
			intent.setClass(this, ModelPreviewScene.class);
			startScene(intent);
		}
	}

	@Override
	public String fileChoose(String chinaUnicom,String others){
		// Returns the first argument when Constants.value_isCMCC is set and the second otherwise.
		return Constants.value_isCMCC ? chinaUnicom : others;
	}

	/**
	 * 初始化文字标签
	 */
	@Override
	public void initLabel(String text) {
		// The rounded half-transparent black 700×80 background is generated once and kept under
		// the texture name "labelBg" so later labels reuse it. The label is placed 3.1 in front of
		// CENTER_Z at render order 460 and scaled to 0.75, so its 7×0.8 size shows as 5.25×0.6.
		if (!PicturesUtil.isBitmapTextureCreated("labelBg")) {
			PicturesUtil.createBitmapTexture(Utils.generateRoundBitmap(700, 80, Color.parseColor("#7F000000"), 20),
					"labelBg");
		}
		// Each call creates and adds a new imgLabel; tipRunnable fades whichever label this field
		// holds at that time.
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
		label.setLayoutParam(new XActorGroup.LayoutParam(0f, 0f, 0.01f, 3));
		imgLabel.addLayer(label);
	}

	/**
	 * 场景初始化特效控制器
	 * @param attribute
	 */
	public void initSceneEffectController(HotPotData.SkyBoxSceneAttribute attribute){
		// Acts only while the scene is shown. A new controller is made when there is none or it
		// has no particle actor; otherwise the existing one is updated only if this attribute has
		// a scene effect.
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
		// Builds an app hotspot panel through AppHotspotGroup. When the device supports the XR
		// view and the package is installed, the panel becomes appHotspotGroup; otherwise a tip
		// view of kind 1 (not installed) or 2 (no XR view support) is created. displayAlign 1 or 2
		// makes a popup with a close control, any other value hangs it under the icon, and
		// openGesture puts it in a selector with its own close. The head group then gets a
		// NormalActorListener that shows and hides the panel.
		XActorGroup mGroup = hotPotImage;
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

		// Close buttons are 0.7 × hotspotScale on each side.
		float recButton_height = hotspotScale * 0.7f;
		final int displayAlign = app.getDisplayAlign();

		// The third argument tells checkSize whether this is a displayAlign 2 popup.
		float[] size2 = mBaseSceneModel.checkSize(appWidth * hotspotScale, appHeight * hotspotScale, displayAlign == 2);
		float width = size2[0];
		float height1 = size2[1];

		final AppHotspotGroup right;
		final BaseData finalData;

		right = new AppHotspotGroup(this, app, hotspotScale);
		float mDrawTagScale = 0.6f * hotspotScale ;

		// The app tag records content, close button and draw-tag sizes; the group's total size is
		// read from it and it is stored on the group for later layout.
		HotspotGroupHelper.AppTag appTag = HotspotGroupHelper.buildAppTag(displayAlign == 2, width, height1, recButton_height,
				recButton_height, mDrawTagScale, mDrawTagScale);
		right.setSize(appTag.getGroupWidth(), appTag.getGroupHeight());
		HotspotGroupHelper.setAppTag(right, appTag);

		right.setName("app" + id);
		if (AppUtils.isSupportXRView()) {
			if (!TextUtils.isEmpty(app.getPackageName())) {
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
				int zOrder = 2;
				if (is2D()) {
					zOrder = 0;
				}
				// In renderMode 0, displayAlign 2 panels use order 120, and non-global ones whose
				// hotspot data asks for the display layer move to shadowPanel.
				if (renderMode == 0 && displayAlign == 2) {
					zOrder = 120;
					if (!isGlobalApp && npvItemInfo != null && npvItemInfo.isDisplayLayer()) {
						mGroup = shadowPanel;
					}
				}
				// For displayAlign 2 the app data is set as tag on the container, and in
				// renderMode 0 also on the head group.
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
				// Show type 1 panels get no close control here. Other show types get the
				// navigation back control when global, or a "closeBtn" below the panel otherwise,
				// and are registered with the popup view.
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
				// Inline panels hang below the icon at y = -(panel height + icon height) / 2 +
				// 0.35 × hotspotScale, so the panel's top edge reaches 0.35 × scale above the
				// icon's bottom edge.
				hotPotImage.addChild(right, new XActorGroup.LayoutParam(0f,
						-(height1 + height) / 2 + hotspotScale * 0.35f, 0f, 2));
			}

			// Global panels are moved above the icon instead, leaving a 0.1 × scale gap, at order
			// 30.
			if (isGlobalApp) {
				right.setLayoutParam(new XActorGroup.LayoutParam(
						0, (height1 + height)
						/ 2f + hotspotScale * 0.1f, 0, 30));
			}
		} else {
			// In a selector the close actor is a layer at the top-right corner, just in front (z
			// 0.005), and the panel sits above every selector layer.
			XActor closeButton = ActorUtils.getCloseActor(recButton_height, recButton_height);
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
		// needFollow limits head following to displayAlign 2 panels whose show type is not 1, and
		// only without a follow conflict.
		FollowListenerController.setFollowListener(right, needFollow(displayAlign, hotPotShowType)
				&& !getBaseSceneModel().isFollowConflict(mGroup, hotPot, npvItemInfo), renderMode == 0, this);

		boolean isSetGlobalTrigger = hotPot.getIsSetGlobalTrigger();
		HotPotData.HotspotTriggerEffect triggerEffect = hotPot.getMHotspotTriggerEffect();
		// A hotspot set to use the global trigger effect takes the scene's hotspotTriggerEffect
		// instead of its own.
		HotPotData.HotspotTriggerEffect hotspotTriggerEffect = isSetGlobalTrigger ? this.hotspotTriggerEffect : triggerEffect;

		if (npvItemInfo != null) {
			npvItemInfo.setRelatedActor(right);
		}

		// Panels of any show type other than 1 start hidden until the head group's listener shows
		// them.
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
		// Registers the container under the hotspot id in actorSparseArray and componentList
		// before loading, so remote commands find it and lookups treat it as a component; show
		// type 1 displays it at once. Draggable apps are added to the model with element type 23.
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
		// Same registration for image components; draggable images use element type 13.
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
		// Same registration for video components; the live flag picks the live data path, and
		// draggable videos use element type 14.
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
		// Same registration for image list components; draggable lists use element type 15.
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
		// Same registration for label components; draggable labels use element type 12.
		actorSparseArray.put(hotPot.getMHotPotID(), container);
		componentList.add(hotPot.getMHotPotID());
		loadLabelHotPot(hotPot, 1, 1, false, getNpvHotPotData(hotPot, container), container, false);
		if (label.isAllowDrag()) {
			getBaseSceneModel().addToMap(new ComponentController.ElementInfo(container, hotPot.getMHotPotID(), 12, 1), true);
		}
	}

	@Override
	public XActorGroup handleSelectorInit(HotPotData.HotPot hotPot, XActorGroup container, int hotspotId) {
		// Audio, new-page link and ring hotspots keep their selector components selectable; every
		// other type disables selection of the "component" children.
		if (hotPot.hasMAudioHotPot() || getAllBaseSceneModel().isNewPageOpenLinkHotspot(hotPot)
			|| (hotPot.hasRingHotspot())) {
		} else {
			setComponentState(container, hotspotId);
		}
		return container;
	}

	@Override
	public void handleSelectorLink(HotPotData.HotPot hotPot, int alignment, int effectType, XActorGroup container, boolean requestFocus) {
		// Selector links open at once through loadLinkHotPot's selector path instead of waiting
		// for a head trigger.
		loadLinkHotPot(hotPot, 0, 0, container, true);
	}

	@Override
	public void handleHotpotDrag(XActorGroup xActorGroup, float x, float y, int hotpotIdOrCustomId, int z, boolean b, int key) {
		// Registers a draggable hotspot or custom element with the model, passing z and key
		// through unchanged.
		getBaseSceneModel().addToMap(new ComponentController.ElementInfo(xActorGroup, hotpotIdOrCustomId, z, key, b), true);
	}

	@Override
	public void handleTriggerDrag(XActorGroup xActorGroup, float x, float y, boolean b, int key, TriggerData triggerData, TriggerAreaInfo triggerAreaInfo) {
		// Trigger elements carry their area info, data and start point, which
		// isTriggerAreaActivate later reads to test the drop.
		getBaseSceneModel().addToMap(new ComponentController.ElementInfo(xActorGroup, triggerData.getId(),
				triggerData.getType(), key, b, triggerAreaInfo, triggerData, x, y), true);
	}

  /**
   * Builds a selector from the first skin set: an outer "selector" panel sized to the canvas plus
   * close margins, an inner "selectorPanel" with the background, then the component list. A num
   * other than -1 marks the global selector: its scale gets the fixed ratio (from 1.35 in
   * renderMode 0), align becomes 2, its close goes to the navigation view and it is kept in
   * globalSelector. Canvas size is pixels / 50 × scale, so a 500-pixel skin at scale 1 is 10 units
   * wide.
   */
  @Override
  public void loadComponentActor(SkyBoxSceneAttribute skyboxAttribute, XActorGroup headGroup,
      int align, boolean isWrappedViewHotPot, int num, NpvHotPotData npvHotPotData, int index) {
    if(skyboxAttribute == null) {
      return;
    }
    float scale = actorFactor;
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

    float canvasWidth = imageWidth / 50f * scale;
    float canvasHeight = imageHeight / 50f * scale;

    float groupHeight = headGroup.getHeight();

    final float selectBtnSize = 0.35f * 2 * scale;

    // The background is handled under a name built from the selector id and the application's
    // name.
    final String panelName = "selector" + mID + app.getName();

    // Whether a background image exists depends on the flag: the file URL is checked when
    // value_isCMCC is set, the user-defined path otherwise.
    boolean imageExist = Constants.value_isCMCC ? (!TextUtils.isEmpty(mSkinSet.getMFileUrl())) : (!TextUtils.isEmpty(mSkinSet.getMUserDefineFilePath()));

    CloseMarginSize buttonSize = HotspotGroupHelper.buildMarginSize(align == 2, selectBtnSize, selectBtnSize);

    XPanel mSelectPanel = new XPanel();
    mSelectPanel.setBackGround("transparent.png");
    mSelectPanel.setName("selector");
    mSelectPanel.setSize(buttonSize.getWidth() + canvasWidth, buttonSize.getHeight() + canvasHeight);
    HotspotGroupHelper.setCloseButtonSizeTag(mSelectPanel, buttonSize);

    XPanel panel = new XPanel();
    panel.setName("selectorPanel");
    panel.setSize(canvasWidth, canvasHeight);
    mSelectPanel.addLayer(panel);

    // File position info comes from the skin set first and is replaced by hotPotDataManager's
    // lookup when CreatorHelper.isNeedGetFileInfo is set and that lookup finds one.
    FilePositionInfo fileInfo = null;
    if (mSkinSet.hasBgImageFilePos()) {
      FilePosInfo filePos = mSkinSet.getBgImageFilePos();
      fileInfo = new FilePositionInfo(filePos.getPosition(), filePos.getSize());
    }

    if (CreatorHelper.isNeedGetFileInfo) {
      FilePosInfo filePos = hotPotDataManager.getFilePosInfo(mSkinSet.getMUserDefineFilePath());
      if (filePos != null) {
        fileInfo = new FilePositionInfo(filePos.getPosition(), filePos.getSize());
      }
    }

    handleBackground(imageExist, fileInfo, mSkinSet, panel, bgAlpha, panelName);
    int zIndex = is2D() ? 0 : 2;
    XActorGroup parent = headGroup;
    // In renderMode 0 full-align selectors use order 120 and, unless global, go into shadowPanel.
    if(renderMode == 0 && align == 2){
      if(!isShowBottom){
        parent=shadowPanel;
      }
      zIndex=120;
    }
    // Wrapped selectors are added at the center and hide the container's head group. With align 2
    // they join layerActorList, dim and pause the scene in the image preview scene, and follow the
    // head.
    if (isWrappedViewHotPot) {
      parent.addChild(mSelectPanel, new LayoutParam(0, 0, align == 2 ? 1 : 0, zIndex));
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
      // The global selector sits above the navigation icon by half its height plus half the icon
      // height; other selectors sit at the center, 0.08 in front for align 1.
      if (isShowBottom) {
        mSelectPanel.setLayoutParam(new LayoutParam(0, (canvasHeight + groupHeight) / 2, 0, 30));
      } else {
        mSelectPanel.setLayoutParam(new LayoutParam(0, 0, align == 2 ? getLayoutParamZValue() : 0.08f, zIndex));
      }
      parent.addChild(mSelectPanel);
      mSelectPanel.setEventListener(new CreatorAllBaseScene.SelectorPanelEventListener(skyboxAttribute.getMID(), index));

      // One CloseSelectorListener serves the navigation back control for the global selector or a
      // local close button otherwise, and is registered with the popup view.
      CloseSelectorListener listener = new CloseSelectorListener(this, parent, false, align, isShowBottom);
      if (isShowBottom) {
        GlobalListenerController.initBackCloseView(mNavigationView, mSelectPanel, listener, 0);
      } else {
        XImage closeActor = createCloseBtn(selectBtnSize, selectBtnSize, mSelectPanel, canvasWidth, canvasHeight);
        closeActor.setEventListener(listener);
      }
      // Dimming and pausing happen for local align 2 selectors, and for the global selector only
      // when GlobalSelectorStatus says it starts expanded.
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
        if (!layerActorList.contains(panel)) {
          layerActorList.add(panel);
        }
      }
      FollowListenerController.setFollowListener(mSelectPanel, align == 2, renderMode == 0, this);
      getAllBaseSceneModel().getPopupView().addPopupChild(mSelectPanel, listener, true, align == 2);
    } else {
      // Other aligns hang the panel below the head group at order 2.
      parent.addChild(mSelectPanel, new LayoutParam(0, -(canvasHeight+groupHeight)/2,0, 2));
    }

    // With num 0 or 1 the global selector is shown through the navigation view when it should
    // start expanded, and hidden otherwise.
    if (num == 0 || num == 1) {
      if (GlobalSelectorStatus.getInstance().needExpend()) {
        mNavigationView.autoShowGlobalSelector();
      } else {
        mSelectPanel.setEnabled(false);
      }
    }

    if (num != -1) {
      globalSelector = mSelectPanel;
    }

    // The component list loads last, after the panel and its size exist, with 50 as the pixel
    // divisor.
    loadComponentList(skyboxAttribute, 50f, scale, num, canvasWidth, canvasHeight, groupHeight, parent, panel, mSelectPanel);
  }

  @Override
  public void loadComponentModel(HotPot hotpot) {
    BaseSceneModel baseModel = getBaseSceneModel();
    baseModel.getModelHotspotHelper().loadModelHotPot(hotpot);
  }

  /**
   * Builds a synthetic hotspot with id -2 and opacity 1 that copies only the configured type's
   * sub-message from the global hotspot data, then hands it to the navigation view; models get the
   * fixed navigation ratio as scale. Without an icon path a plain white 100×100 bitmap serves as
   * icon. isGlobalHotPotLoaded turns true even when nothing is configured.
   */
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
          modelBuilder.setMScaleSize(NavigationView.getFixedRatio());
          builder.setMModelHotPot(modelBuilder.build());
        } else if (hotSpotType == HotPotEnum_HyperLink) {
          builder.setHyperlinkHotspot(globalHotPot.getHyperlinkHotspot());
        } else if (hotSpotType == HotPotEnum_SceneSwitch) {
          builder.setMSceneSwitchHotPot(globalHotPot.getSceneSwitchHOtpot());
        } else if (hotSpotType == HotPotEnum_Ring) {
          builder.setRingHotspot(globalHotPot.getRingHotspot());
        }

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
    isGlobalHotPotLoaded = true;
  }

  @Override
  public void loadHotPotsModel(HotPot hotPot, CreatorAllBaseScene.HotspotBean hotSpotBean, HotPotDataManager hotPotDataManager, HotspotInfo hotspotInfo, int hotPotCounter, int childId, XActorGroup layout) {
    // Delegates to the model hotspot helper with the hotspot info and show and disappear types
    // taken from the bean.
    BaseSceneModel baseModel = getBaseSceneModel();
    baseModel.getModelHotspotHelper().loadModelNew(this, hotPot, hotPotDataManager, hotSpotBean.hotspotInfo, hotSpotBean.hotPotShowType, hotSpotBean.hotPotDisappearType, layout);
  }

  @Override
  public void loadImageActor(int mode, int index, String imagePath, XActorGroup layout, float canvasAlpha) {
    float actorWidth, actorHeight;
    // Image-text panels take the image size stored in their tag; other groups subtract the close
    // margin stored by setCloseButtonSizeTag from their own size.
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
    // Builds the "image" + id group for an image hotspot and hands the image to loadImage. With
    // wrapSelectView it goes into a selector with a corner close actor and the selector grows to
    // fit; otherwise placement follows displayAlign like the other popups. Size is the configured
    // size × actorFactor, times the fixed ratio in global hotspots and the global selector,
    // clamped by checkSize.
    if (hotPot == null) {
      return;
    }
    final ImageData imageData = DataUtils.getImageData(hotPot);
    if (imageData == null) {
      return;
    }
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
    // A missing image name becomes "empty", which is not empty text, so the group is still built
    // below.
    if(TextUtils.isEmpty(imageData.getImageName())){
      Logger.w("CreatorBaseScene", "image name null");
      imagePath = "empty";
    }   else {
      imagePath = Constants.TAG_ISLOCAL ? FileUtils.getImagePath(nptData, StringUtil.substringAfterLast(imageData.getImageName(), "/", 1)) : hotPotDataManager.getFileUrl(imageData.getImageName());
    }
    final int imageType = imageData.getType();

    if(!TextUtils.isEmpty(imagePath)) {
      float actorWidth = imageData.getImageWidth();
      float actorHeight = imageData.getImageHeight();
      final float imageFactor = scale;
      float rootGroupHeight = container.getHeight();

      final float canvasWidth = actorWidth * imageFactor;
      final float canvasHeight = actorHeight * imageFactor;
      XActorGroup cont = (XActorGroup) container.getChild("headGroup");

      XActor closeActor = null;
      // Close size is 0.35 × 2 = 0.7 × factor, the same relative size the other hotspots use.
      float closeSize = 0.35f * 2 * imageFactor;
      if (wrapSelectView) {
        closeActor = ActorUtils.getCloseActor(closeSize, closeSize);
      }
      int displayAlign = imageData.getDisplayAlign();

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
      // Every displayAlign 2 group joins layerActorList, as in the other loaders.
      if(imageData.getDisplayAlign() == 2){
        layerActorList.add(imageGroup);
      }

      boolean shadowEnabled = false;
      XActorGroup markContainer = container;
      if (wrapSelectView) {
        // The close actor goes to the top-right corner: for a 6×4 image with close size 0.7 it
        // sits at (3.35, 2.35).
        float cw = (width+closeSize)/2;
        float ch = (height+closeSize)/2;
        imageGroup.addLayer(closeActor, cw, ch);
        closeActor.getLayoutParam().z=0.005f;
        closeActor.refreshLayoutParam();
        container.addChild(imageGroup, new LayoutParam(0, 0, 0, selectorMaxLayer + 30));
        CloseActorListener imageCloseActorEventListener = new CloseActorListener(this, 7, imageGroup, container, true);
        closeActor.setEventListener(imageCloseActorEventListener);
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
            if(!isBottom&&npvHotPotData!=null&&npvHotPotData.isDisplayLayer()){
              markContainer=shadowPanel;
            }
            zOrder=120;
          }
          markContainer.addChild(imageGroup, new LayoutParam(0, 0, displayAlign == 2 ? getLayoutParamZValue() : 0f, zOrder));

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
          // Inline images hang under the icon with the same 0.35 × factor overlap as the other
          // hotspots.
          container.addChild(imageGroup, new LayoutParam(0, -(height+rootGroupHeight)/2+0.35f*imageFactor, 0,
              zOrder));
        }
        if(isBottom){
          imageGroup.setLayoutParam(new LayoutParam(0, imageFactor * 0.1f + (height + rootGroupHeight) / 2, 0, 30));
        }
      }
      // On every show, an image with loop mode 1 and a positive loop count restarts its GIF, so
      // each reveal plays the loops again.
      imageGroup.setStateListener(new SimpleActorStateListener() {
        @Override
        public void onActorShow(XActor actor) {
          int loopMode = imageData.getLoopMode();
          int loopTimes = imageData.getLoopNumber();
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
    // Sizes the image to the group minus its close margin, then fits the cached aspect ratio: in
    // an 8×6 area, ratio 0.5 gives 3×6 and ratio 2 gives 8×4. Only index 0 starts enabled.
    CloseMarginSize buttonSize = HotspotGroupHelper.getCloseButtonSizeTag(layout);
    float actorWidth = layout.getWidth() - buttonSize.getWidth();
    float actorHeight = layout.getHeight() - buttonSize.getHeight();
    String resource = images.get(index);
    Float value = imageRatioMap.get(resource);
    if (value != null) {
      if(value < 1) {
        actorWidth = actorHeight*value;
      }else {
        actorHeight = actorWidth/value;
      }
    }
    XActor actor;
    // Mode 0 shows one flat image; any other mode treats the image as side-by-side stereo, giving
    // its left half to the left eye and its right half to the right eye.
    if (mode == 0) {
      XImage image = new XImage(resource);
      image.setName("image2D");
      // Encrypted projects read images from the SD card, so the image location is switched
      // accordingly.
      if (CreatorHelper.isEncrypted) {
        image.setLocation(XUI.Location.SDCARD);
      }
      image.setSize(actorWidth, actorHeight);
      image.setAlpha(canvasAlpha);
      layout.addChild(image);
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

    /**
     * 加载图片列表热点
     */
    @Override
    public void loadImageListHotPot(HotPotData.HotPot obj, int followType, int hotspotType, boolean showGuide,
                                       NpvHotPotData npvHotspotData, XActorGroup selector, boolean isFollowAble) {
        // Builds an AutoPlayGroup for an image list. Each path is resolved to a local file or
        // online URL, and its texture key is "imageListHot_" plus the MD5 of that resolved path,
        // so the same image shares one key. Placement mirrors the image hotspot, and loadImageList
        // fills the group.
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
            imageListData.setDisplayAlign(2);
            width = actorFactor * NavigationView.getFixedRatio();
        }else{
            width = (selector != globalSelector) ?actorFactor :actorFactor * NavigationView.getFixedRatio();
        }

        int id = imageListData.getId();
        // The list is copied so that resolving paths in place leaves imageListData unchanged.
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
            // Local projects keep only the file name after the last slash and look it up in the
            // project folder.
            imagePathList.set(i, Constants.TAG_ISLOCAL ? FileUtils.getImagePath(nptData, u.substring(u.lastIndexOf("/")+1)) : hotPotDataManager.getFileUrl(u));
            u = imagePathList.get(i);
            String key = StringUtil.newBuilder("imageListHot_").append(Utils.getStringMD5(u)).toString();
            imageKeyList.add(key);
        }
        float closeSize = width * 0.7f;
        //添加关闭按钮
        XActor closeBtn = showGuide ?  ActorUtils.getCloseActor(closeSize,closeSize) : null;
        //判断图片的宽，高占位
        int displayAlign = imageListData.getDisplayAlign();
        float[] checkSize = mBaseSceneModel.checkSize(htWidth,htHeight,displayAlign == 2);
        htWidth = checkSize[0];
        htHeight = checkSize[1];
        // The group receives the handler, autoplay and interval settings, change type, texture
        // keys and ratio map, so paging and autoplay run inside it.
        AutoPlayGroup imageListHT = new AutoPlayGroup(handler,imageListData.getAutoPlay(),imageListData.getAutoInterVal(),changeType,imageKeyList,imageRatioMap,imageListData.isHasFilePos(),imageListData.getPositionInfoList());

        HotspotGroupHelper.CloseMarginSize marginSize = HotspotGroupHelper.buildMarginSize(displayAlign == 2, closeSize, closeSize);
        imageListHT.setSize(htWidth+marginSize.getWidth(),htHeight+marginSize.getHeight());
        HotspotGroupHelper.setCloseButtonSizeTag(imageListHT, marginSize);
        imageListHT.setName("imageList"+id);
        boolean isFollow = true;
        if(imageListData.getDisplayAlign() == 2){
            layerActorList.add(imageListHT);
        }
        if (showGuide) {
            imageListHT.addLayer(closeBtn,(htWidth+closeSize)/2f,(htHeight + closeSize) /2f);
            //添加到全局选择器中去
            int zlayer = selectorMaxLayer + 30;
            closeBtn.getLayoutParam().z = 0.005f;
            closeBtn.refreshLayoutParam();
            selector.addChild(imageListHT,new XActorGroup.LayoutParam(0, 0, 0, zlayer));
            closeBtn.setEventListener(new CloseActorListener(this,7,imageListHT,selector,true));
            String selectName = imageListHT.getName();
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
                selector.addChild(imageListHT, new XActorGroup.LayoutParam(0f, -(htHeight +curSelectorH)/2f+0.35f*width, 0f, layer));
            }
            if (isGlobal) {
                float followY = (htHeight+curSelectorH)/2;
                imageListHT.setLayoutParam(new XActorGroup.LayoutParam(0,followY+0.1f*width, 0, 30));
            }
        }
        // In renderMode 0 the third argument is isFollow, which is true on every path here; other
        // modes pass false.
        FollowListenerController.setFollowListener(imageListHT,needFollow(displayAlign,followType)&&!getBaseSceneModel().isFollowConflict(selector,obj,npvHotspotData),renderMode!=0?false:isFollow,this);
        loadImageList(imagePathList, imageListData, imgGroupWidth, htWidth, htHeight, width, imageListHT, "imageListHot_", imageKeyList,intervalTime, followType, hotspotType, headGroup, npvHotspotData, obj, showGuide,false,changeType);
    }

    /**加载文本图片热点
     */
    @Override
    public void loadImageTextHotPot(HotPotData.HotPot obj, int followType, int hotspotType, boolean showGuide,
                                       NpvHotPotData npvHotspotData, XActorGroup selector, boolean isFollowAble){
        // Builds an image-and-text panel. The text is drawn into a bitmap whose height, scaled by
        // /50, sets the text area, and HotspotGroupHelper builds a tag holding image, text and
        // close sizes for the text direction. Placement follows the same selector, popup and
        // inline rules as the other hotspots, and loadImageText adds the content.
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
            // Inside the global selector the factor is reduced further to 0.8 of the fixed-ratio
            // value.
            width = (selector != globalSelector) ?actorFactor :actorFactor * NavigationView.getFixedRatio() * 0.8f;
        }
        int id = imageTextData.getId();
        String imagePath;
        if (Constants.TAG_ISLOCAL) {
            String localImagePath = imageTextData.getImagePath();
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
        // getRatio returns its argument, so ftWidth is pixel width / 50 × width; 400 pixels at
        // factor 1 gives 8 units.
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
            // The text bitmap is 16 pixels narrower than a panel wider than 16 pixels, so a
            // 400-pixel panel gets 384-pixel text.
            wraperContentWidth = wraperContentWidth>16?wraperContentWidth-16:wraperContentWidth;
            imageTextBitmap = Utils.getTextBitmap(this,(int)wraperContentWidth,font,text,0,fontColor,fontSize,textAlign,textSpacing,spacingMulti,info_Bold,info_Italic,info_Underline);
            // Only the text height is taken from the bitmap; its width stays the panel width. No
            // text, or no bitmap, gives a 0×0 text area.
            if (imageTextBitmap != null) {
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
        // The tag is built for the full popup layout when displayAlign is 2 or the panel sits in
        // the global selector.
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
                // In renderMode 0 full popups move to shadowPanel unless global, are lifted by a
                // third of the panel height and use order 120.
                if(renderMode == 0 && displayAlign == 2){
                    if(!isGlobal){
                        selector = shadowPanel;
                    }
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
                        // The close button's reference y is the image height when vertical text
                        // (direction 1) is taller than the image, otherwise the panel height. For
                        // displayAlign 2 one close size is taken off both that y and the panel
                        // width.
                        if(displayAlign == 2) {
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
                // Inline panels hang under the icon using the whole panel height for direction 0
                // and only the image height otherwise.
                selector.addChild(imageTextHT,new XActorGroup.LayoutParam(0f, -(height + (textDirection == 0 ? imageTextHT.getHeight() : ftHeight))/2f+0.35f*width, 0f, layer));
            }
            if (isGlobal) {
                float followY = (ftHeight+height)/2f;
                imageTextHT.setLayoutParam(new XActorGroup.LayoutParam(0, followY+0.1f*width, 0, 30));
            }
        }
        FollowListenerController.setFollowListener(imageTextHT,needFollow(displayAlign,followType)&&!getBaseSceneModel().isFollowConflict(selector,obj,npvHotspotData),renderMode==0?true:isFollow,this);
        loadImageText(imagePath, obj, imageTextData, imageType, textDirection, imageTextHT, ftWidth, ftHeight, scaleSize, imageTextBitmap, followType, hotspotType, headGroup, npvHotspotData, actorH, showGuide,isGlobal,false);
    }

    /**
     * Builds a label hotspot as an XImageText holding an Android layout drawn onto a surface, so
     * the text can scroll. labelBean describes the label in pixels; the on-screen size is pixels /
     * 50 × factor, divided by 1.62 in renderMode 0, then clamped. The Android view is created on
     * the render thread and stored in xAndroidViewHotspotHashMap under a unique key. Its
     * ScrollTextView is styled once the layout loads and is redrawn or stopped as the label shows
     * and hides.
     */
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
            // Before version 590 the background height always follows the measured text height;
            // from 590 on, scrolling labels keep their configured height so the text can scroll
            // inside it.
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
        XActor closeActor = isSelector ? ActorUtils.getCloseActor(closeSize, closeSize) : null;


        float textWidth = labelBean.bgW / 50 * imageFactor;
        float textHeight = labelBean.bgH / 50 * imageFactor;

        // Example: a 500×100 pixel label at factor 1 is 10×2 units, which becomes about 6.17×1.23
        // in renderMode 0.
        if (renderMode == 0) {
            textWidth = textWidth / 1.62f;
            textHeight = textHeight / 1.62f;
        }

        // 按比例缩放后限制标签尺寸
        final int displayAlign = labelData.getDisplayAlign();

        float[] widthHeight = mBaseSceneModel.checkSize(textWidth,textHeight,displayAlign==2);

        final float imageWidth = widthHeight[0];
        final float finalImageHeight = widthHeight[1];

        ximageText.setName(StringUtil.newStringBuilder("text").append(labelBean.hotPotID).toString());

        HotspotGroupHelper.CloseMarginSize marginSize = HotspotGroupHelper.buildMarginSize(displayAlign == 2, 0, closeSize);
        ximageText.setSize(marginSize.getWidth() + imageWidth, marginSize.getHeight() + finalImageHeight);
        HotspotGroupHelper.setCloseButtonSizeTag(ximageText, marginSize);

        ximageText.setSizeOfImage(imageWidth, finalImageHeight);

        if (labelData.getDisplayAlign()==2){
            //对齐图片方式显示层级
            layerActorList.add(ximageText);
        }

        if (isSelector) {
            // In a selector the close actor sits 0.3 × factor beyond the inner corner: ((width -
            // close) / 2 + 0.3 × factor, (height - close) / 2 + 0.3 × factor).
            float closeLoc = 0.3f * imageFactor;
            float v = imageWidth - closeSize;
            float v1 = finalImageHeight - closeSize;
            float v2 = v / 2f;
            float v3 = v1 / 2f;
            ximageText.addLayer(closeActor, v2 + closeLoc, v3 + closeLoc);

            int maxLayer = selectorMaxLayer + 30;
            closeActor.getLayoutParam().z = 0.005f;
            closeActor.refreshLayoutParam();
            hotPotImage.addChild(ximageText, new XActorGroup.LayoutParam(0.0f, 0.0f, 0.0f, maxLayer));

            closeActor.setEventListener(new CloseActorListener(this,2,ximageText,hotPotImage, true));
            HotspotGroupHelper.checkSelectorGroupSize(hotPotImage,
                    ximageText.getName(),
                    ximageText.getWidth() + closeSize * 2,
                    ximageText.getHeight() + closeSize * 2);

            getAllBaseSceneModel().getPopupView().addSelectorChild(hotPotImage, ximageText, closeActor.getEventListener(),false);

            if (isSelectorOverLay(hotPotImage)) {
                layerActorList.add(ximageText);
            }
        } else {
            int z = 0;
            if (!is2D()){
                z = 2;
            }

            if (displayAlign == 1 || displayAlign == 2) {

                if (renderMode == 0) {
                    if (displayAlign == 2) {
                        if (!globalHotspot && npvHotPotData!=null && npvHotPotData.isDisplayLayer()) {
                            hotPotImage = shadowPanel;
                        }
                        z = 120;
                    }
                }
                hotPotImage.addChild(ximageText, new XActorGroup.LayoutParam(0, 0, displayAlign==2?getLayoutParamZValue() : 0, z));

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
                hotPotImage.addChild(ximageText, new XActorGroup.LayoutParam(0, 0.35f * imageFactor + -(finalImageHeight + imageHeight)/ 2, 0, z));
            }
            if (globalHotspot) {
                // Global labels move above the icon at order 30 with no extra gap.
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
                // A random UUID is appended so labels with the same texture name keep separate
                // views in the map.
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

                // The layout is inflated at the label's pixel size. The callback looks the view up
                // again by key and skips styling if the view is gone.
                xAndroidView.setContentView(R.layout.layout_hotspots_label, (int) labelBean.bgW, (int) labelBean.bgH, new XAndroidUI.OnContentViewLoadedListener() {
                    @Override
                    public void OnContentViewLoaded() {
                        if (xAndroidViewHotspotHashMap.get(key)!= null && xAndroidViewHotspotHashMap.get(key).getAndroidView()!= null){
                            final ScrollTextView scrollTextView = (ScrollTextView) xAndroidViewHotspotHashMap.get(key).getAndroidView().findViewById(R.id.hots);
                            // Alignment 1 is start, 2 is end, and any other value centers the
                            // text.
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
                                    // One named font is drawn fake-bold with a thinner 0.3 stroke,
                                    // and every other font gets a 0.8 stroke; the FILL_AND_STROKE
                                    // style set below makes the stroke thicken the glyphs.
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
                                // Italic is imitated with a -0.2 horizontal skew.
                                paint.setTextSkewX(-0.2f);
                            }

                            // Letter spacing is applied only on Lollipop and later, where Paint
                            // offers it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                paint.setLetterSpacing(labelBean.letterSpacing);
                            }

                            scrollTextView.setAnimation(labelBean.textEffect);
                            scrollTextView.setText(labelBean.title);
                            // Labels of show type 1 draw from the start; others stay off until
                            // onActorShow turns drawing on.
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

                    // Removes the surface and all child views on the UI thread, the only thread
                    // where Android views may be changed.
                    @Override
                    public void onActorDestroy(final XActor xActor) {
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

                    // Each show turns drawing on, resets the scroll and invalidates the view;
                    // dismiss turns drawing off again.
                    @Override
                    public void onActorShow(XActor xActor) {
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
                        // Leaving the label cancels a pending follow start from a held confirm key
                        // and clears moveXAndroidView, so onKeyDown handles confirm normally
                        // again.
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
                FollowListenerController.setFollowListener(finalXImageText,needFollow(displayAlign, hotPotShowType) && !getBaseSceneModel().isFollowConflict(finalImageGroup,labelHotPot,npvHotPotData), renderMode == 0, CreatorBaseScene.this);
            }
        });


    }

    /**
     * Sets up a hyperlink hotspot, with the hotspot info's link settings taking precedence over
     * the hotspot's own. Selector links open at once with opacity 1. Otherwise the head group gets
     * a listener that opens the link on gaze enter for show type 2 and on trigger for show type 0,
     * or type 2 outside basic VR, after checking drag, popup and condition state. Each open is
     * reported as a click.
     */
    @Override
    public void loadLinkHotPot(HotPotData.HotPot linkHotPot, final int hotPotShowType,
                               final int index, final XActorGroup hotPotImage, boolean isSelector) {
        if (linkHotPot == null) {
            return;
        }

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
        // The "global" name prefix comes from loadGlobalActor.
        final boolean isGlobal = hotPotImage.getName().startsWith("global");
        final boolean isSetVideoPause = linkHotPot.getIsSetVideoPause();
        if (isSelector) {
            loadLink(link, finalOpenType , isSetVideoPause, hotPotImage, linkHotPot, 0,-1, true, 1.0f,mSX, mSY, centerZ);
        } else {
            XActorGroup headGroup = (XActorGroup) hotPotImage.getChild("headGroup");

            if (headGroup == null) {
                Log.d("CreatorBaseScene", "loadLinkHotPot: head group null");
                return;
            }

            boolean isSetGlobalTrigger = linkHotPot.getIsSetGlobalTrigger();
            HotPotData.HotspotTriggerEffect mHotspotTriggerEffect = linkHotPot.getMHotspotTriggerEffect();
            HotPotData.HotspotTriggerEffect tempTriggerEffect = isSetGlobalTrigger?hotspotTriggerEffect:mHotspotTriggerEffect;
            final int id = linkHotPot.getMHotPotID();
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
                    if (hotPotShowType == 2) {
                        // 显示就不显示二次触发
                        if (CreatorBaseScene.this.getAllBaseSceneModel().getPopupView().isPopupShow()) {
                            return;
                        }

                        //连接点触发延迟
                        if (finalObjectId >0 && finalTriggerType == 0){
                            // With a condition object set and trigger type 0, ConditionManager may
                            // claim the trigger; if it does, the link stays closed.
                            if (ConditionManager.getInstance().onTrigger(id,finalObjectId)){
                                return;
                            }
                        }

                        ReportManager.getInstance().hotspotClick(id, linkHotPot.getMName(),
                                10, true, isGlobal);
                        if (TextUtils.isEmpty(link)) {
                            return;
                        }

                        // From version 590 the page uses the hotspot's opacity; earlier versions
                        // show it opaque.
                        float opacity = CreatorHelper.version >= 590 ? linkHotPot.getOpacity() : 1.0f;
                        CreatorBaseScene.this.loadLink(link,finalOpenType, isSetVideoPause, hotPotImage,linkHotPot,finalTriggerType,finalObjectId, false,opacity, mSX, mSY, centerZ);
                    }
                }

                @Override
                public void onGazeExit(XActor actor) {

                    // While a popup is open, the base exit handling is skipped.
                    if (CreatorBaseScene.this.getAllBaseSceneModel().getPopupView().isPopupShow()) {
                        return;
                    }

                    super.onGazeExit(actor);
                }

                @Override
                public boolean onGazeTrigger(XActor actor) {
                    // The base listener gets the first chance; if it handles the trigger, the link
                    // is not opened and the trigger is consumed.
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
                        // Outside sync VR an open popup blocks a second open; sync VR continues
                        // and loadLink closes the current page first.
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

                    ReportManager.getInstance().hotspotClick(id, linkHotPot.getMName(),
                            10, true, isGlobal);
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

    @Override
    public void onCreate() {
        // 6DoF products turn off handle-follows-head first. renderMode is set to 2 before
        // super.onCreate(), so reads during base setup see 2, and outside basic VR the VR service
        // is asked for physical key callbacks. After super, the main video listener, navigation
        // view and scene model are created, and sector arrows are added except on basic VR,
        // waiting and model preview scenes.
        if (ProductType.isVr6dof()) {
            switchHandleFollowHead(false);
        }
        renderMode = 2;
        if (!ProductType.isBasicVr()) {
            BrisatoVRService brisatoVRService = getBrisatoVRService();
            if (brisatoVRService != null) {
                brisatoVRService.regHandleNKey(1);  //物理按键回调监听
            }
        }
        super.onCreate();
        setFovEnable(false);
        boolean needArrow = !(this instanceof CreatorWaitingScene) && !(this instanceof ModelPreviewScene);
        videoPlayer.setPlayerEventListener(videoPlayerListener);
        mNavigationView = new NavigationView(this);
        mBaseSceneModel = new BaseSceneModel(this);
        if (!ProductType.isBasicVr() && needArrow) {
            initArrow();
        }
    }

    /**
     * Sets up the scene list and the global selector from the navigation data. The list is
     * initialized once per panel and shown outside basic VR when categories are on;
     * CreatorHelper.isSceneListClose turns categories off. The first call builds the navigation
     * actor; later calls reuse it, re-register sand actors and restore its follow and expanded
     * state.
     */
    public void loadNavigation() {
        Log.d("CreatorBaseScene", "loadNavigation: ");
        if (navigation == null) {
            return;
        }
        int hasCategory = navigation.getMHasCategory();
        if (CreatorHelper.isSceneListClose && hasCategory == 1) {
            hasCategory = 0;
        }
        int enable = navigation.getEnable();
        int showMode = navigation.getShowMode();

        int showCategoryIcon = navigation.getMShowcategoryIcon();
        List<CategoryData> categoryList = hotPotDataManager.getCategoryList();
        if (enable == 1) {
            // init SceneList
            if (sceneListPanel != null && !sceneListPanel.isSceneListLoaded()) {
                Log.d("CreatorBaseScene", "loadNavigation: init scene list");
                sceneListPanel.init(showMode, showCategoryIcon, categoryList);
            }
            if (!ProductType.isBasicVr()) {
                if (sceneListPanel != null && hasCategory == 1) {
                    sceneListPanel.showSceneList();
                }
            }
        }

        // Only the first selector, and only its first hotspot, are used.
        if (navigation.getMSelectorsCount() > 0) {
            HotPotData.SkyBoxSceneAttribute selector = navigation.getMSelectors(0);
            int expand = selector.getMExpand();
            GlobalSelectorStatus.getInstance().init(expand == 1);
            isSandTableMode = selector.getMStandTable() == 1;

            if (selector.getMHotPotsCount() > 0) {
                HotPotData.HotPot hotPot = selector.getMHotPots(0);
                if (navigationGroup == null) {
                    getAllBaseSceneModel().setGlobalSelectorAttribute(selector);
                    navigationGroup = mNavigationView.loadNavigationActor(expand, hotPot.getMDisplayAlign(), selector, null);
                } else {
                    XActor selectorActor = navigationGroup.getChild("selector");
                    if (selectorActor != null) {
                        if (sandSparseArray != null && sandSparseArray.size() > 0) {
                            // Sand actors are copied back into actorSparseArray so remote commands
                            // can reach them again after a scene switch reuses the navigation
                            // group.
                            int size = sandSparseArray.size();
                            for (int i = 0; i < size; i++) {
                                actorSparseArray.put(sandSparseArray.keyAt(i), sandSparseArray.valueAt(i));
                            }
                        }
                        FollowListenerController.refreshFollow(selectorActor, true, renderMode == 0, this);

                        if (GlobalSelectorStatus.getInstance().needExpend()) {
                            selectorActor.setEnabled(true);
                            mNavigationView.autoShowGlobalSelector();
                        } else {
                            selectorActor.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 直接跳转到新页面(旋转大图)
     */
    @Override
    public void loadNewPage(RingData ringData) {
        // Opens the ring images in RingHotspotScene with request code 1001; onSceneResult handles
        // its reply.
        if (ringData != null) {
            RingHotspotScene.startForResult(this, ringData.getId(), ringData.getNewImageNames(), ringData.isAutoPlay(),
                    ringData.getPlaySpeed(), ringData.isHasFilePos(), ringData.getPositionInfoList(), ringData.getImageWidth(),
                    ringData.getImageHeight(), ringData.getAlpha(), ringData.getObjectId(), ringData.getTriggerType(), 1001);
        }
    }

    /**
     * Builds a RingHotspotGroup sized to the configured size × scale, clamped by checkSize. With
     * hasGlobalBack it goes into the parent with a corner close actor above every selector layer;
     * otherwise displayAlign 1 or 2 make a popup with a close control, and other values hang it
     * under the icon. The head group gets a NormalActorListener that shows and hides the ring.
     */
    @Override
    public void loadRingHotPot(HotPotData.HotPot hotPot, int hotPotShowType, int hotPotDisappearType,
                               boolean hasGlobalBack, NpvHotPotData npvHotPotData, XActorGroup parentActor) {
        if (hotPot == null) {
            return;
        }
        RingData ringData = DataUtils.getRingData(hotPot, nptData, hotPotDataManager);
        if (ringData == null) {
            return;
        }
        boolean isGlobalService = isGlobalHotspot(parentActor);
        ringData.setGlobal(isGlobalService);

        boolean isBao = parentActor == globalSelector;
        float scale;
        if (isGlobalService) {
            ringData.setDisplayAlign(2);

            scale = actorFactor * NavigationView.getFixedRatio();
        } else {
            if (isBao) {
                scale = actorFactor * NavigationView.getFixedRatio();
            } else {
                scale = actorFactor;
            }
        }
        int id = ringData.getId();
        ringData.getImageNames();
        float width = ringData.getImageWidth();
        float height = ringData.getImageHeight();

        float parentH = parentActor.getHeight();
        XActorGroup parentHeadGroupActor = (XActorGroup) parentActor.getChild("headGroup");

        // edge length of the close button
        float size = scale * 0.7f;

        int displayAlign = ringData.getDisplayAlign();

        float[] wh = mBaseSceneModel.checkSize(width * scale, height * scale, displayAlign == 2);
        width = wh[0];
        height = wh[1];

        final RingHotspotGroup ringHotspotGroup = new RingHotspotGroup(ringData);
        ringHotspotGroup.setScene(this);
        ringHotspotGroup.setSize(width, height);
        ringHotspotGroup.setName("ring" + id);
        // hasGlobalBack places the ring like selector content, but no selector size check is made.
        if (hasGlobalBack) {
            // close button
            final XActor closeActor = ActorUtils.getCloseActor(size, size);
            float x = (width + size) / 2;
            float y = (height + size) / 2;

            ringHotspotGroup.addLayer(closeActor, x, y);

            closeActor.getLayoutParam().z = 0.005f;
            closeActor.refreshLayoutParam();

            int priority = selectorMaxLayer + 30;
            parentActor.addChild(ringHotspotGroup, new XActorGroup.LayoutParam(0, 0, 0, priority));
            closeActor.setEventListener(new CloseActorListener(this, 20, ringHotspotGroup, parentActor, true));
        } else {
            if (displayAlign == 1 || displayAlign == 2) {
                int priority = is2D() ? 0 : 2;

                XActorGroup rLevel = parentActor;
                if (renderMode == 0 && displayAlign == 2) {
                    // In renderMode 0, displayAlign 2 rings always use order 120; only non-global
                    // rings whose data asks for the display layer go into shadowPanel.
                    if (isGlobalService || npvHotPotData == null || !npvHotPotData.isDisplayLayer()) {
                        priority = 120;
                    } else {
                        rLevel = shadowPanel;
                        priority = 120;
                    }
                }
                // For displayAlign 2 the ring data is set as tag on the parent, and in renderMode
                // 0 also on the head group.
                if (displayAlign == 2) {
                    rLevel.setTag(ringData);
                    if (renderMode == 0) {
                        parentHeadGroupActor.setTag(ringData);
                    }
                }
                boolean followHead = displayAlign == 2;
                rLevel.addChild(ringHotspotGroup, new XActorGroup.LayoutParam(0, 0, followHead ? 1 : 0, priority));

                if (hotPotShowType != 1) {
                    CloseActorListener closeActorListener = new CloseActorListener(this, 20, ringHotspotGroup,
                            rLevel, displayAlign, ringData.isSetVideoPause(),
                            ringData.getId(), ringData.getTriggerType(), ringData.getObjectId(), CloseActorListener.MemberHelper.build(ringData.isGlobal(), ringData.getHotspotType(), ringData.getHotspotName()));
                    if (isGlobalService) {
                        GlobalListenerController.initBackCloseView(mNavigationView, ringHotspotGroup, closeActorListener, 2);
                    } else {
                        XImage closeActor2 = createCloseBtn(size, size, ringHotspotGroup, width, height);
                        closeActor2.setEventListener(closeActorListener);
                    }
                }
            } else {
                float panelH = height;

                // Inline rings hang under the icon with the usual 0.35 × scale overlap.
                float icon = -(panelH + parentH) / 2 + 0.35f * scale;
                parentActor.addChild(ringHotspotGroup, new XActorGroup.LayoutParam(0, icon, 0, 2));
            }
            if (isGlobalService) {
                ringHotspotGroup.setLayoutParam(new XActorGroup.LayoutParam(0, (height + parentH) / 2 + scale * 0.1f, 0, 30));
            }
        }

        boolean isSetJumpTrigger = hotPot.getIsSetGlobalTrigger();
        HotPotData.HotspotTriggerEffect selectTrigger = hotPot.getMHotspotTriggerEffect();
        if (isSetJumpTrigger) {
            selectTrigger = hotspotTriggerEffect;
        }
        if (npvHotPotData != null) {
            npvHotPotData.setRelatedActor(ringHotspotGroup);
        }

        if (hotPotShowType != 1) {
            ringHotspotGroup.setEnabled(false);
        }
        if (parentHeadGroupActor != null) {
            NormalActorListener listener = new NormalActorListener(this,
                    ringHotspotGroup, hotPotShowType, hotPotDisappearType,
                    parentHeadGroupActor, ringData.getDisplayAlign(), navigation.getMClickLarger(),
                    buildSoundPath(navigation.getMClickAudioPath()),
                    selectTrigger, ringData.isSetVideoPause(),
                    ringData.getId(), ringData.getTriggerType(),
                    ringData.getObjectId(), NewNormalActorListener.MemberHelper.build(ringData.isGlobal(),
                            ringData.getHotspotType(), ringData.getHotspotName()));
            parentHeadGroupActor.setEventListener(listener);
        }
    }

    /**
     * Sets up a video hotspot. The key id + "_" + resolved source maps to the container in
     * videoActors, which playVideo uses to place the video. Show type 1 plays the video inline at
     * once and lets the head toggle the container and its player. Other show types give the head a
     * listener that starts playVideo on hover (type 2) or trigger, and stops it on exit or a
     * second trigger.
     */
    @Override
    public void loadVideoHotPot(HotPotData.HotPot hotPot, int hotPotShowType, final int hotPotDisappearType,
                                final XActorGroup hotPotImage, boolean isSetJumpTrigger, boolean isTriggerSet) {
        if (hotPot == null) {
            return;
        }
        final VideoData videoData;
        if (isTriggerSet) {
            // Trigger-set hotspots read live video data and keep the raw source; others resolve
            // the source the same way playComponentVideo does.
            videoData = DataUtils.getLiveVideoData(hotPot);
        } else {
            videoData = DataUtils.getVideoData(hotPot);
        }
        if (videoData == null) {
            return;
        }
        boolean isGlobalService = isGlobalHotspot(hotPotImage);
        videoData.setGlobal(isGlobalService);
        if (isGlobalService) {
            videoData.setDisplayAlign(2);
        }
        final int id = videoData.getId();
        String dataSource;
        if (isTriggerSet) {
            dataSource = videoData.getDataSource();
        } else {
            if (Constants.TAG_ISLOCAL) {
                String fileName = StringUtil.substringAfterLast(videoData.getDataSource(), "/", 1);
                if (app != null && app.isFromFTP()) {
                    dataSource = "http://" + CreatorHelper.server + ":" + 8080 + "/" + fileName;
                } else {
                    dataSource = FileUtils.getVideoPath(nptData, fileName);
                }
            } else {
                dataSource = hotPotDataManager.getFileUrl(videoData.getDataSource());
            }
        }
        videoData.getVideoWidth();
        videoData.getVideoHeight();
        videoData.getVideoType();

        XActorGroup headGroupActor = (XActorGroup) hotPotImage.getChild("headGroup");
        boolean isSetVideoTrigger = hotPot.getIsSetGlobalTrigger();
        final HotPotData.HotspotTriggerEffect selectTrigger;

        final HotPotData.HotspotTriggerEffect triggerEffect = hotPot.getMHotspotTriggerEffect();
        if (isSetVideoTrigger) {
            selectTrigger = hotspotTriggerEffect;
        } else {
            selectTrigger = triggerEffect;
        }
        final int displayAlign = videoData.getDisplayAlign();
        final boolean isSetVideoPause = videoData.isSetVideoPause();
        if (!TextUtils.isEmpty(dataSource)) {
            Logger.e("Video source: " + dataSource);
            final String key = id + "_" + dataSource;
            videoActors.put(key, hotPotImage);
            if (hotPotShowType == 1) {
                playComponentVideo(videoData, hotPotImage, getNpvHotPotData(hotPot, hotPotImage));

                NewNormalActorListener listener = new NewNormalActorListener(this,
                        headGroupActor, navigation.getMClickLarger(),
                        buildSoundPath(navigation.getMClickAudioPath()), selectTrigger, null) {
                    @Override
                    public void onGazeEnter(XActor actor) {
                    }

                    @Override
                    public void onGazeExit(XActor actor) {
                    }

                    @Override
                    public boolean onGazeTrigger(XActor actor) {
                        // The head toggles the container. Hiding pauses the component player as a
                        // user pause, and showing restarts it only when the play button is hidden.
                        boolean enabled = !hotPotImage.isEnabled();
                        hotPotImage.setEnabled(enabled);
                        XActorGroup playElement = (XActorGroup) hotPotImage.getChild("videoGroup" + videoData.getId());
                        if (playElement != null) {
                            VideoPlayer componentVideoPlayer = componentVideoPlayerMap.get(hotPotImage);
                            if (componentVideoPlayer != null) {
                                if (!enabled) {
                                    componentVideoPlayer.pause(true);
                                } else {
                                    XImage video_play_btn = (XImage) playElement.getChild("videoPlayBtn");
                                    if (video_play_btn != null) {
                                        if (!video_play_btn.isEnabled()) {
                                            componentVideoPlayer.start();
                                        }
                                    }
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onAnimation(XActor actor, boolean flag) {

                    }
                };
                headGroupActor.setEventListener(listener);
            } else {
                if (headGroupActor == null) {
                    return;
                }
                NewNormalActorListener videoEx = new NewNormalActorListener(this,
                        headGroupActor, navigation.getMClickLarger(),
                        buildSoundPath(navigation.getMClickAudioPath()), selectTrigger, null) {
                    @Override
                    public void onGazeEnter(XActor actor) {
                        super.onGazeEnter(actor);

                        // ignore action when it's dragging
                        if (scene != null && scene.getBaseSceneModel().isDragging()) {
                            return;
                        }

                        // Hover opens only for show type 2, only when no popup is up or
                        // isTriggerTriggered() is true, and only when this source is not playing
                        // and the container has no play controller panel.
                        if (hotPotShowType == 2) {

                            if (getAllBaseSceneModel().getPopupView().isPopupShow()
                                    && !isTriggerTriggered()) {
                                return;
                            }

                            if (videoStateMap.get(key) == null && !hotPotImage.hasChild(playControllerPanel)) {
                                ReportManager.getInstance().hotspotClick(id, videoData.getHotspotName(), videoData.getHotspotType(), true, videoData.isGlobal());
                                // type 2 means a video is current, so it is stopped before this
                                // one starts.
                                if (CreatorBaseScene.this.type == 2) {
                                    CreatorBaseScene.this.stopVideo();
                                }
                                // Non-inline videos hide the head icon, except displayAlign 2 in
                                // renderMode 0, which keeps it.
                                if (displayAlign != 0) {
                                    headGroup.setEnabled(false);
                                    if (displayAlign == 2 && this.scene.getRenderMode() == 0) {
                                        headGroup.setEnabled(true);
                                    }
                                }
                                if (videoData.getObjectId() > 0) {
                                    if (videoData.getTriggerType() == 0) {
                                        if (ConditionManager.getInstance().onTrigger(videoData.getId(), videoData.getObjectId())) {
                                            return;
                                        }
                                    }
                                }
                                playVideo(videoData, false, hotPotShowType, isSetVideoPause, false, null);
                                if (isSetVideoPause) {
                                    if (CreatorBaseScene.this instanceof CreatorNpuPreviewScene) {
                                        ((CreatorNpuPreviewScene) CreatorBaseScene.this).getVideoSceneModel().pauseVideo(true);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onGazeExit(XActor actor) {
                        super.onGazeExit(actor);
                        // Hover-out closes only inline (displayAlign 0) videos with disappear type
                        // 2: it resumes the main video if this one paused it, and fires a
                        // trigger-type-1 condition.
                        if (hotPotDisappearType == 2) {
                            if (getAllBaseSceneModel().getPopupView().isPopupShow()) {
                                return;
                            }

                            if (videoStateMap.get(key) != null) {
                                if (displayAlign == 0) {
                                    ReportManager.getInstance().hotspotClick(id, videoData.getHotspotName(), videoData.getHotspotType(), false, videoData.isGlobal());
                                    CreatorBaseScene.this.stopVideo();
                                    if (isSetVideoPause) {
                                        if (CreatorBaseScene.this instanceof CreatorNpuPreviewScene) {
                                            ((CreatorNpuPreviewScene) CreatorBaseScene.this).getVideoSceneModel().start();
                                        }
                                    }
                                    if (videoData.getObjectId() > 0) {
                                        if (videoData.getTriggerType() == 1) {
                                            ConditionManager.getInstance().onTrigger(videoData.getId(), videoData.getObjectId());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public boolean onGazeTrigger(XActor actor) {
                        Log.d("CreatorBaseScene", "onGazeTrigger: ");
                        if (super.onGazeTrigger(actor)) {
                            onConsumeGazeTrigger();
                            return true;
                        }

                        if (getAllBaseSceneModel().getPopupView().isPopupShow()
                                && !ProductType.isSyncVr() && !isTriggerTriggered()) {
                            onConsumeGazeTrigger();
                            return true;
                        }

                        StringUtil.appendBooleanAndLog(new StringBuilder("video hasClicked: "),
                                CreatorBaseScene.this.hasClicked, "CreatorBaseScene");
                        // hasClicked stays true from playVideo until the player prepares or fails,
                        // so triggers during loading are swallowed.
                        if (CreatorBaseScene.this.hasClicked) {
                            onConsumeGazeTrigger();
                            return true;
                        }

                        if (videoStateMap.get(key) == null && !hotPotImage.hasChild(playControllerPanel)) {
                            ReportManager.getInstance().hotspotClick(id, videoData.getHotspotName(), videoData.getHotspotType(), true, videoData.isGlobal());
                            if (CreatorBaseScene.this.type == 2) {
                                CreatorBaseScene.this.stopVideo();
                            }
                            if (displayAlign != 0) {
                                headGroup.setEnabled(false);
                                if (displayAlign == 2 && this.scene.getRenderMode() == 0) {
                                    headGroup.setEnabled(true);
                                }
                            }
                            StringUtil.appendIntAndLog(new StringBuilder("onGazeTrigger: "), displayAlign, "CreatorBaseScene");
                            if (videoData.getObjectId() > 0) {
                                if (videoData.getTriggerType() == 0) {
                                    if (ConditionManager.getInstance().onTrigger(videoData.getId(), videoData.getObjectId())) {
                                        onConsumeGazeTrigger();
                                        return true;
                                    }
                                }
                            }
                            playVideo(videoData, false, hotPotShowType, isSetVideoPause, false, null);
                            if (isSetVideoPause) {
                                if (CreatorBaseScene.this instanceof CreatorNpuPreviewScene) {
                                    ((CreatorNpuPreviewScene) CreatorBaseScene.this).getVideoSceneModel().pauseVideo(true);
                                }
                            }
                        } else {
                            // A trigger on a source that is already playing stops it; global ones
                            // also show the head icon again, remove the shadow and resume
                            // hotspots.
                            if (isGlobalService) {
                                headGroup.setEnabled(true);
                                removeSkyBox();
                                resumeActors();
                            }
                            ReportManager.getInstance().hotspotClick(id, videoData.getHotspotName(), videoData.getHotspotType(), false, videoData.isGlobal());
                            CreatorBaseScene.this.stopVideo();
                            if (isSetVideoPause) {
                                if (CreatorBaseScene.this instanceof CreatorNpuPreviewScene) {
                                    ((CreatorNpuPreviewScene) CreatorBaseScene.this).getVideoSceneModel().start();
                                }
                            }
                            if (videoData.getObjectId() > 0) {
                                if (videoData.getTriggerType() == 1) {
                                    ConditionManager.getInstance().onTrigger(videoData.getId(), videoData.getObjectId());
                                }
                            }
                        }
                        onConsumeGazeTrigger();
                        return true;
                    }

                    @Override
                    public void onAnimation(XActor actor, boolean flag) {
                    }
                };
                headGroupActor.setEventListener(videoEx);
            }
        }
    }

    @Override
    public void onDestroy() {
        // After the base teardown: cancel a pending follow, stop sounds and destroy the model.
        super.onDestroy();

        getMainHandler().removeCallbacks(mFollowRunnable);

        // stop the sound
        SoundPoolUtils.getInstance().stop();

        mBaseSceneModel.onDestroy();

        if (animator != null) {
            // Cancel is posted to the UI thread, and the field is cleared there after cancelling.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    animator.cancel();
                    animator = null;
                }
            });
        }
    }

    @Override
    public boolean navClickSceneList() {
        Log.d("CreatorBaseScene", "navClickSceneList: ");
        return false;
    }

	/**
	 * Handles external messages of kind 102, whose "msg" extra is JSON with a msgType and a data
	 * object. Most types look up an actor in actorSparseArray or a selector array and replay a
	 * gaze trigger on the right child, so the remote side reproduces local clicks. After any
	 * message kind, the application's dispatch message cache is cleared.
	 */
	@Override
	public void onGetGlobalMessage(int messageWhat, Bundle extras) {
		super.onGetGlobalMessage(messageWhat, extras);
		Logger.d("udp", "onGetGlobalMessage: messageWhat = " + messageWhat);
		switch (messageWhat) {
			case 102:
				if (extras != null) {
					String msg = extras.getString("msg");
					// Type 10 messages are not written to the command log; every other message is.
					if(msg != null && !msg.contains("\"msgType\":10")){
						Log4jUtil.d("handle command", msg);
					}
					try {
						JSONObject jsonObject = new JSONObject(msg);
						int msgType = jsonObject.getInt("msgType");
						JSONObject data = jsonObject.getJSONObject("data");
						if (msgType == 3) {
							int actorId = data.getInt("");
							int type = data.getInt("type");
							Logger.d("udp", "type = " + type + "" + actorId);
							XActor actor = actorSparseArray.get(actorId);
							if (actor != null) {
								Logger.d("udp", "onGazeTrigger");
								// Types 1 and 2 set the listener's visibility before triggering;
								// selector listeners have their XAndroidView click handling turned
								// off around the replay and back on afterwards.
								if (type == 1 || type == 2) {
									if (actor.getEventListener() instanceof NewNormalActorListener) {
										((NewNormalActorListener) actor.getEventListener()).setVisibility(type);
									}

									if (actor.getEventListener() != null) {
										if (actor.getEventListener() instanceof SelectorActorListener) {
											((SelectorActorListener) actor.getEventListener()).setXAndroidViewClick(false);
										}
										actor.getEventListener().onGazeTrigger(actor);
										if (actor.getEventListener() instanceof SelectorActorListener) {
											((SelectorActorListener) actor.getEventListener()).setXAndroidViewClick(true);
										}
									}
								} else if (type == 4) {
									// Type 4 broadcasts the finish action, then, unless isModel
									// matches, triggers the close control that getCloseActor finds
									// from the parent group.
									Intent intent = new Intent();
									intent.setAction("com.brisato.modelviewer.finish");
									sendBroadcast(intent);
									XActor parent = actor.getParent();
									if (parent instanceof XActorGroup) {
										if (isModel((XActorGroup) parent, actorId)) {
											if (actor.getEventListener() instanceof NewNormalActorListener) {
												((NewNormalActorListener) actor.getEventListener()).setVisibility(2);
											}

											actor.getEventListener().onGazeTrigger(actor);
										} else {
											XActor actor1 = getCloseActor((XActorGroup) parent, actorId);
											if (actor1 != null) {
												actor1.getEventListener().onGazeTrigger(actor1);
											}
										}
									}
								} else if (type == 5 || type == 6) {
									// Types 5 and 6 trigger the video play button, 7 and 8 page
									// the image list left or right after setting the target index,
									// 9 triggers the model, 13 an empty-named child, 12 the web
									// page's down button and 14 the navigation selector.
									XActor actor1 = getActor((XActorGroup) actor, actorId, "videoPlayBtn");
									if (actor1 != null) {
										actor1.getEventListener().onGazeTrigger(actor1);
									}
								} else if (type == 7 || type == 8) {
									int index = data.getInt("index");
									// A non-group actor is replaced by its parent so the child
									// lookup runs on a group.
									if(!(actor instanceof XActorGroup) && actor.getParent() instanceof XActorGroup){
										actor = actor.getParent();
									}
									XActor actor1;
									if (type == 7) {
										actor1 = getActor((XActorGroup) actor, actorId, "left");
									} else {
										actor1 = getActor((XActorGroup) actor, actorId, "right");
									}
									if (actor1 != null) {
										if (actor1.getEventListener() instanceof ArrowActorListener) {
											((ArrowActorListener) actor1.getEventListener()).setCurrentIndex(index);
										}
										actor1.getEventListener().onGazeTrigger(actor1);
									}
								} else if (type == 9) {
									XActor actor1 = getModelActor((XActorGroup) actor, actorId);
									Log.d("Model", "" + actor1);
									if (actor1 != null && actor1.getEventListener() != null) {
										actor1.getEventListener().onGazeTrigger(actor1);
									}
								} else if (type == 13) {
									XActor actor1 = getActor((XActorGroup) actor, actorId, "");
									if (actor1 != null && actor1.getEventListener() != null) {
										actor1.getEventListener().onGazeTrigger(actor1);
									}
								} else if (type == 12) {
									XActor actor1 = getActor((XActorGroup) actor, actorId, "down");
									if (actor1 != null && actor1.getEventListener() != null) {
										actor1.getEventListener().onGazeTrigger(actor1);
									}
								} else if (type == 14) {
									XActor actor1 = actor.getParent();
									if (actor1 instanceof XActorGroup) {
										XActor actor2 = getSelectorPanel((XActorGroup) actor1);
										if (actor2 != null && actor2.getEventListener() != null) {
											actor2.getEventListener().onGazeTrigger(actor2);
										}
									}
								}
							} else {
								// When no actor is registered under the id, the message may carry
								// a sceneId, which switches scene when the scene data exists.
								int sceneId = jsonObject.optInt("sceneId", -1);
								Log4jUtil.d("switch", "sceneId: "+sceneId);
								if(sceneId != -1) {
									SceneData sceneData = getSceneData(sceneId);
									if(sceneData != null){
										switchScene(sceneData);
									}
								}
							}
						} else if (msgType == 4) {
							int index = data.getInt("");
							loadEvent(index);
						} else if (msgType == 6) {
							// Type 6 ends playback and returns to a plain waiting scene.
							finishPlayScene(false,"",0);
						} else if (msgType == 7) {//打开全局选择器
							int type = data.getInt("type");
							if(getNavigationView() != null){
								// Type 1 opens the global selector; any other type closes it
								// through its "closeBtn".
								if(type == 1){
									getNavigationView().clickGlobalSelector();
								}else{
									if(globalSelector != null){
										XActor actor = ((XActorGroup)globalSelector).getChild("closeBtn");
										if(actor != null && actor.getEventListener() != null){
											actor.getEventListener().onGazeTrigger(actor);
										}
									}
								}
							}
						} else if (msgType == 8) {
							int type = data.getInt("type");
							// Scene list commands apply only once the list is loaded: 1 show, 0
							// hide, 2 switch, 3 change group, 4 change page.
							if (sceneListPanel != null && sceneListPanel.isSceneListLoaded()) {
								if (type == 1) {
									sceneListPanel.showSceneList();
								} else if (type == 0) {
									sceneListPanel.hideSceneList();
								} else if(type == 2){
									int position = data.getInt("");
									sceneListPanel.switchScene(position);
								} else if (type == 3){
									int index = data.getInt("");
									sceneListPanel.changeGroup(index);
								} else if(type == 4) {
									int page = data.getInt("");
									sceneListPanel.changePage(page);
								}
							}
						}  else if (msgType == 10) {//控制视角
							// The new angle drives checkAngle's sector arrows from the next frame
							// on.
							angle = data.getInt("angle");
						} else if (msgType == 12) {
							// Rotates the view so the current yaw lines up with the requested
							// angle: angle - yaw, plus majorViewAngle - 90 (or - 270 when
							// isNeedResetViewAngle) while the scene is shown. With angle 30, yaw
							// 350 and majorViewAngle 180 that is 30 - 350 + 90 = -230 degrees.
							int angle = data.getInt("angle");
							float[] axis = XUI.getInstance().getGazePitchYaw();
							if (axis != null) {
								float yaw = axis[1];
								if (yaw < 0 && yaw >= -270) {
									yaw = axis[1] + 360;
								}
								if (renderer != null) {
									float defaultAngle = majorViewAngle - 90;
									if (isNeedResetViewAngle) {
										defaultAngle = majorViewAngle - 270;
									}
									renderer.setExternalRotateMatrix(angle - yaw + (!isSceneShow ? 0 : defaultAngle), 1);
								}
							}
						} else if (msgType == 15) {//播放部件动画
							int id = data.getInt("");
							int showOrdisplay = data.getInt("type");
							int dragType = data.getInt("dragType");
							JSONObject positoin = data.getJSONObject("position");
							XActor actor = actorSparseArray.get(id);
							if (actor == null) {
								return;
							}

							// For drag types 2 and 3 a registered head group is swapped for its
							// parent so the whole hotspot moves.
							if ((dragType == 2
									|| dragType == 3)
									&& !TextUtils.isEmpty(actor.getName())
									&& TextUtils.equals(actor.getName(), "headGroup")) {
								actor = actor.getParent();
							}

							if (actor != null && positoin != null) {
								// The type field is passed as renderMode, which picks the 2D
								// layout animation or the 3D center animation.
								startAnimation(actor, showOrdisplay, dragType,
										(float) positoin.getDouble(""),
										(float) positoin.getDouble(""),
										(float) positoin.getDouble(""));
							}
						} else if (msgType == 18) {
							// Type 18 pages a ring hotspot to the given index.
							int sceneId = data.getInt("");
							XActor actor = getRingHotspotActor((XActorGroup) actorSparseArray.get(sceneId), sceneId);
							Log.d("udp ring", "" + actor);
							if (actor instanceof RingHotspotGroup) {
								int index = data.getInt("index");
								Log.d("CreatorBaseScene", "change: " + index);
								((RingHotspotGroup) actor).change(index);
							}
						} else if (msgType == 23) {//视频控制命令
							int command = data.getInt("type");
							// Command 1 resumes the main video, restarting it if it has completed;
							// 2 pauses it; 3 seeks to a percentage of the duration, so 50 of a
							// 120000 ms video is 60000 ms. Values outside 0..100 are ignored.
							if (command == 1) {
								if(this instanceof CreatorNpuPreviewScene){
									if (((CreatorNpuPreviewScene)this).getVideoSceneModel().isVideoCompletion) {
										((CreatorNpuPreviewScene)this).getVideoSceneModel().completeStart();
										((CreatorNpuPreviewScene)this).getVideoSceneModel().isVideoCompletion = false;
									} else {
										((CreatorNpuPreviewScene)this).getVideoSceneModel().start();
										isVideoPaused = false;
									}
								}
							} else if (command == 2) {
								if(this instanceof CreatorNpuPreviewScene){
									((CreatorNpuPreviewScene)this).getVideoSceneModel().pauseVideo();
									isVideoPaused = true;
								}
							} else if(command == 3){
								int position = data.getInt("progress");
								if(this instanceof CreatorNpuPreviewScene && position >= 0 && position <= 100){
									int duration = (int)((float)position * 1.0f / 100 * getDuration());
									((CreatorNpuPreviewScene)this).getVideoSceneModel().seekTo(duration);
								}
							}
						}else if (msgType == 24) {//视频选择器控制
							int id = data.getInt("");
							int type = data.getInt("type");
							XActor actor = selectorVideoSparseArray.get(id);

							// Selector video command 10 triggers the group's "play" child; other
							// commands trigger the registered actor itself.
							if (type == 10) {
								if (actor instanceof XActorGroup) {
									XActor childActor = ((XActorGroup) actor).getChild("play");
									if (childActor != null && childActor.getEventListener() != null) {
										childActor.getEventListener().onGazeTrigger(childActor);
									}
								}
							} else {
								if (actor != null && actor.getEventListener() != null) {
									actor.getEventListener().onGazeTrigger(actor);
								}
							}
						} else if (msgType == 26) {
							int id = data.getInt("");
							int index = data.getInt("index");
							XActor actor = selectorImageListSparseArray.get(id);
							if (actor instanceof ImageListGroup) {
								((ImageListGroup) actor).change(index);
							}
						} else if (msgType == 27) {
							// Type 27 switches scene when the project name matches the running
							// one; a different name ends playback and asks the waiting scene to
							// open that project and scene.
							String projectName = data.getString("name");
							int sceneId = data.getInt("sceneId");
							if (app != null) {
								LogUtil.d("CreatorBaseScene", "syncProject name = " + projectName + " app.getName() = " + app.getName() + " sceneId = " + sceneId);
								if (TextUtils.equals(projectName, app.getName())) {
									if(sceneId != -1) {
										SceneData sceneData = getSceneData(sceneId);
										if(sceneData != null){
											switchScene(sceneData);
										}
									}
								} else {
									finishPlayScene(true,projectName,sceneId);
								}
							}
						} else if (msgType == 28) {
							int type = data.getInt("");
							XActor actor = actorSparseArray.get(type);
							if (actor != null) {
								// 2D actors scale around their current position in x and y only;
								// 3D actors scale uniformly, around their stored component
								// position when one exists.
								float scale = (float)data.getDouble("scale");
								if (is2D()) {
									float[] position = actor.getCurrentPosition();
									actor.setScaleCenter(position[0], position[1], position[2]);
									actor.setScale(scale, scale, 1);
								} else {
									Vec3 vec3 = componentPositionArray.get(type);
									if (vec3 != null) {
										actor.setScaleCenter(vec3.getX(), vec3.getY(), vec3.getZ());
									}
									actor.setScale(scale, scale, scale);
								}
							}
						}

						// Type 25 is checked separately after the chain: 3 sets a switch, 4
						// animates a slider and 5 a dial to the given value.
						if (msgType == 25) {
							int id = data.getInt("");
							int type = data.getInt("type");
							XActor actor = actorSparseArray.get(id);
							if (actor instanceof XActorGroup) {
								if (type == 3) {
									XActor actor1 = ((XActorGroup) actor).getChild("switchActor");
									if (actor1 instanceof SwitchActor) {
										String param = data.getString("param");
										((SwitchActor) actor1).switchCheckState("1".equals(param));
									}
								} else if (type == 4) {
									XActor actor1 = ((XActorGroup) actor).getChild("sliderActor");
									if (actor1 instanceof SliderActor) {
										String param = data.getString("param");
										float currentPercent = Float.parseFloat(param);
										((SliderActor) actor1).startAnimation(currentPercent);
									}
								} else if (type == 5) {
									XActor actor1 = ((XActorGroup) actor).getChild("dialActor");
									if (actor1 instanceof DialActor) {
										String param = data.getString("param");
										float currentPercent = Float.parseFloat(param);
										((DialActor) actor1).startAnimation( currentPercent);
									}
								}
							}
						}
					} catch (JSONException e) {
						// A malformed message is printed and skipped.
						e.printStackTrace();
					}
				}
				break;
		}
		// Runs for every message kind, not only 102.
		CreatorGlobalApplication app = this.app;
		if (app != null) {
			app.clearDispatchMessageCache();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		// Every key press records the time and clears isOnKeyDownConsume. While a label is being
		// moved, confirm counts as a hold and mFollowRunnable starts after 300 ms. Otherwise the
		// model sees the key first, and an active drag swallows it.
		clickTime = System.currentTimeMillis();
		isOnKeyDownConsume = false;
		if (moveXAndroidView == null){
			getBaseSceneModel().onKeyDown(keyCode);
			if (getBaseSceneModel().isDragging()) {
				return true;
			}
			if(isNeedHandleKeyEvent(keyCode)){
				return super.onKeyDown(keyCode);
			}

			LogUtil.d("CreatorBaseScene", ""+scale6DofGroup);
			// With controller type 2, DPAD up and down change the 6DoF group's scale by 0.1 per
			// press, so 1.0 becomes 1.1 or 0.9.
			if(scale6DofGroup != null){
				int controllerType = Utils.getControllerType(this);
				LogUtil.d("CreatorBaseScene", "scale6DofGroup controllerType = " + controllerType +" keyCode = " + keyCode);
				if(controllerType == 2) {
					if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
						float scale = scale6DofGroup.getScaleX();
						if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
							scale += 0.1f ;
						}else{
							scale -= 0.1f ;
						}
						scale6DofGroup.setScale(scale, scale, scale);
						return true;
					}
				}
			}
			return super.onKeyDown(keyCode);
		} else {
			mPressingConfirm = true;
			getMainHandler().postDelayed(mFollowRunnable, 300);
			return true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode) {
		// A key released during a drag ends the hold state and is passed on as an up during drag.
		boolean isUp = false;
		if (getBaseSceneModel().isDragging()) {
			isUp = true;
			mPressingConfirm = false;
		}
		// Releasing confirm while holding cancels the pending follow and forgets the last angles.
		if (mPressingConfirm && (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			mPressingConfirm = false;
			mLastAngles = null;
			getMainHandler().removeCallbacks(mFollowRunnable);
			return true;
		}
		getBaseSceneModel().onKeyUp(keyCode);
		if (isNeedHandleKeyEvent(keyCode)) {
			return super.onKeyUp(keyCode, isUp);
		}
		// On basic VR two confirm releases within 1000 ms show the navigation view: a release at t
		// sets upTime, one at t + 600 shows it and resets upTime to 0, and one at t + 1500 just
		// sets upTime again.
		if (ProductType.isBasicVr() && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			if(isUp){
				upTime = 0;
				return true;
			}
			if (System.currentTimeMillis() - upTime < 1000) {
				upTime = 0;
				mNavigationView.show(true, false);
				return true;
			}
			upTime = System.currentTimeMillis();
		}
		return super.onKeyUp(keyCode);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Local projects clear any leftover gaze-enter state when the scene resumes.
		if (Constants.TAG_ISLOCAL) {
			GazeEventHelper.onGazeExit(this);
		}
	}

	@Override
	public void onSceneResult(int requestCode, int resultCode, Intent data) {
		// Result 2001 from the ring scene (request 1001) carries a targetId; -1 means no target,
		// and any other value goes to onConditionMatch.
		if (requestCode == 1001 && resultCode == 2001) {
			if (data.getExtras() != null) {
				int targetId = data.getExtras().getInt("targetId");
				if (targetId != -1) {
					onConditionMatch(targetId);
				}
			}
		}
	}
	@Override
	public void pauseActors(XActor current) {
		// Sync VR only records the paused state and leaves hotspots running.
		if (ProductType.isSyncVr()) {
			mHeadGroupPaused = true;
			return;
		}
		Log.d("CreatorBaseScene", "pauseActors: " + current);
		List<XActor> hotPotActors = this.hotPotActors;
		if (hotPotActors != null && hotPotActors.size() > 0) {
			for (XActor actor : this.hotPotActors) {
				if (actor instanceof XActorGroup) {
					XActorGroup actorGroup = (XActorGroup) actor;
					XActor headActor = actorGroup.getChild("headGroup");
					boolean pause = true;
					boolean stop = false;
					int childCount = actorGroup.getChildCount();
					// The second child is treated as the content. If it is the current actor and a
					// model, nothing is paused; if it is another actor, the whole hotspot is
					// paused; if it is the current actor, only the head icon is paused. Groups
					// with one child pause only their head, and groups without a head group are
					// left alone.
					if (childCount > 1) {
						XActor childTwo = actor.getChild(1);
                        if ((childTwo instanceof XStaticModelActor || NormalActorListener.isModelActor(current))
                                && childTwo == current) {
                            //当前是模型,不用停掉
                            pause = false;
                        }
						if (childTwo != current) {
							stop = true;
						}
						Log.d("CreatorBaseScene", "pauseActors: " + childTwo);
					}
					if (headActor != null) {
						if (pause) {
							if (stop) {
								actor.pauseSD();
							} else {
								headActor.pauseSD();
							}
						}
					}
					Log.d("CreatorBaseScene", "pauseActors: " + pause + "  " + stop);
				}
			}
		}
		// Trigger actors are paused after the hotspots, and the flag read by isHeadGroupPaused is
		// set last.
		pauseTriggerActors();
		mHeadGroupPaused = true;
	}

    // Downloads an online video thumbnail to a file, then shows it on the render thread.
    public void loadOnlineVideoThumbnail(Activity activity, String videoThumb, final VideoData videoData, final XActorGroup videoGroup, final float videoWidth, final float videoHeight, final int delayTime) {
        // Glide downloads the thumbnail to a local file, and the image is then built on the render
        // thread from that file's path; a failed load leaves the group without a thumbnail.
        Glide.with(activity).asFile().load(videoThumb).into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(final File resource, Transition<? super File> transition) {
                runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        loadImage(videoData.getSnapPath(), resource.getAbsolutePath(), 0, 0, videoData.isHasThumbPos(), videoData.getThumbPositionInfo(), videoGroup, videoWidth, videoHeight, 0, 0, delayTime, videoData.getAlpha());
                    }
                });
            }
        });
    }

    /**
     * Starts the scene's main video for a hotspot or selector. It pauses other media as
     * configured, builds a "videoGroup" + id sized like the hotspot, places it in the container
     * recorded in videoActors, shows a thumbnail, then plays directly or, for live data, after
     * fetching the current view URL. type, hasClicked, videoStateMap and currentVideoSource are
     * updated so hotspot listeners can stop it later.
     */
    @Override
    public void playVideo(final VideoData videoData, final boolean isSelector, final int type,
                          boolean isPauseMedia, boolean isAutoReplay, XActorGroup parentGroup) {
        if (videoData == null || TextUtils.isEmpty(videoData.getDataSource())) {
            return;
        }

        // A start that is still loading blocks another until the player prepares or fails.
        if (CreatorBaseScene.this.hasClicked) {
            return;
        }
        // type 1 means audio is current, so that audio is stopped first.
        if (CreatorBaseScene.this.type == 1) {
            stopAudio();
        }

        if (isSelector) {
            isSelectorAudioOrVideo = true;
        }

        //判断热点是否配置了暂停媒体的功能;
        isPauseMediaByHotspot = videoData.isPauseMedia();

        //播放视频、音频时，如果有背景音、组件音频正在播放则先暂停;
        if (!isSelectorAudioOrVideo) {
            // Component audio is paused for hotspot media. When the hotspot also asks to pause
            // media, selector audio, scene and project background audio, component videos and
            // selector videos are paused as well.
            if (componentAudioPlayer.isPlaying()) {
                componentAudioPlayer.pause();
            }
        }

        if (isPauseMediaByHotspot) {
            //播放视频、音频时，如果选择器视频、音频正在播放,则先暂停;
            if (isSelectorAudioOrVideo) {
                if (componentAudioPlayer.isPlaying()) {
                    componentAudioPlayer.pause();
                }
            }
            //播放视频、音频时，如果有场景背音正在播放则先暂停;
            if (hasBackgroundAudio(CreatorBaseScene.this.sceneId)) {
                //暂停上一个场景的背音;
                backgroundAudioPlayer.pause();
            }
            //如果全景有背音并且全景背音开启则暂停全景背音;
            if (hasAllBackgroundAudio() && isNeedToPlayAllBackgroundAudio()) {
                if (app != null) {
                    app.pause();
                }
            } else if (hasAllBackgroundAudio(CreatorBaseScene.this.sceneId)) {
                BackgroundAudioManager.getInstance().pause(
                        CreatorBaseScene.this.sceneId);
            }
            //如果有组件视频则暂停组件视频
            pauseComponentVideoPlayer();
            //停止选择器视频
            stopSelectorComponentVideo();
        }

        //如果没有播放音频、视频或者播放媒体的时候没有暂停媒体
        //则恢复选择器自带音频;条件同时包含了弹层逻辑;
        if (!isSelectorAudioOrVideo && !isPauseMediaByHotspot) {
            // When neither selector media nor a media-pausing hotspot is involved, selector audio
            // that the selector had paused is resumed.
            if (mSelectorAudioUsing && isPauseMediaBySelector) {
                resumeSceneAudio();
            }
        }
        if (CreatorBaseScene.this instanceof CreatorNpuPreviewScene) {
            ((CreatorNpuPreviewScene) this).hidePlayControllerDialog();
        }


        final int videoId = videoData.getId();
        final String thumbnail = videoData.getSnapPath();
        final int videoType = videoData.getVideoType();
        final int displayAlign = videoData.getDisplayAlign();

        final String videoUrl;
        boolean isLive = videoData.isLive();

        if (isLive) {
            videoUrl = videoData.getDataSource();
        } else {
            if (Constants.TAG_ISLOCAL) {
                String fileName = StringUtil.substringAfterLast(videoData.getDataSource(), "/", 1);
                if(app!=null&&app.isFromFTP()){
                    videoUrl = StringUtil.newStringBuilder("http://").append(CreatorHelper.server).append(":").append(8080).append("/").append(fileName).toString();
                }else {
                    videoUrl = FileUtils.getVideoPath(nptData, fileName);
                }
            } else {
                videoUrl = hotPotDataManager.getFileUrl(videoData.getDataSource());
            }
        }

        // Built the same way as the videoActors key in loadVideoHotPot, so it finds the container
        // that launched this video.
        final String currentSource = videoId + "_" + videoUrl;
        final float reX;
        final float reY;
        float closeTransformSize = 0;
        float complexCloseSize = 0;
        float scale = 0f;
        // Global containers and the global selector scale by the fixed ratio; the close size is
        // 0.7 × scale.
        if (isGlobalHotspot(videoActors.get(currentSource))) {
            scale = actorFactor * NavigationView.getFixedRatio();
        } else {
            if (videoActors.get(currentSource) == globalSelector) {
                scale = actorFactor * NavigationView.getFixedRatio();
            } else {
                scale = actorFactor;
            }
        }
        float[] videoSize = mBaseSceneModel.checkSize(videoData.getVideoWidth() * scale, videoData.getVideoHeight() * scale, displayAlign == 2);
        reX = videoSize[0];
        reY = videoSize[1];
        closeTransformSize = scale * 0.7f;

        final XActorGroup videoGroup = new XActorGroup();
        videoGroup.setName("videoGroup" + videoId);
        final HotspotGroupHelper.CloseMarginSize closeButtonSizeTag = HotspotGroupHelper
                .buildMarginSize(displayAlign == 2, complexCloseSize, closeTransformSize);
        videoGroup.setSize(closeButtonSizeTag.getWidth() + reX, closeButtonSizeTag.getHeight()
                + reY);
        HotspotGroupHelper.setCloseButtonSizeTag(videoGroup, closeButtonSizeTag);

        //显示到x轴;
        if (displayAlign == 2) {
            layerActorList.add(videoGroup);
        }

        XActorGroup relatingGroup = null;
        boolean isSelector1 = false;
        if (videoActors.get(currentSource) != null) {
            relatingGroup = videoActors.get(currentSource);
            //当前热点是SelectorActor;
            isSelector1 = isGlobalHotspot(relatingGroup);
            // Links the container and the video group in hotPotDataList.
            HotspotGroupHelper.setRelateActor(hotPotDataList, relatingGroup, videoGroup);
            if (!isSelector) {
                //顶部底部类型的浮层的处理逻辑;
                if (displayAlign == 1 || displayAlign == 2) {
                    // Popup videos use order 0 in 2D and 30 otherwise; in renderMode 0,
                    // displayAlign 2 uses 120 and non-global ones move to shadowPanel.
                    int layerZ = (is2D() ? 0 : 30);
                    //XY轴展示使用到第一个影子Actor做为父容器;
                    if (renderMode == 0 && displayAlign == 2) {
                        if (!isSelector1) {
                            relatingGroup = shadowPanel;
                        }
                        layerZ = 120;
                    }
                    float layerY = (displayAlign == 2 ? getLayoutParamZValue() : 0);
                    relatingGroup.addChild(videoGroup, new XActorGroup.LayoutParam(0, 0, layerY, layerZ));
                    if (type != 1) {
                        int tempId = videoData.getId();
                        int triggerType = videoData.getTriggerType();
                        int objectId = videoData.getObjectId();
                        CloseActorListener.MemberHelper helper = CloseActorListener.MemberHelper
                                .build(videoData.isGlobal(),
                                        videoData.getHotspotType(),
                                        videoData.getHotspotName());
                        CloseActorListener listener = new CloseActorListener
                                (this, 4, videoGroup,
                                        relatingGroup, displayAlign, isPauseMedia, tempId, triggerType,
                                        objectId, helper);
                        if (isSelector1) {
                            GlobalListenerController.initBackCloseView(mNavigationView,videoGroup,listener, 2);
                        } else {
                            createCloseBtn(closeTransformSize, closeTransformSize, videoGroup, reX, reY).setEventListener(listener);
                        }

                        getAllBaseSceneModel().getPopupView().addPopupChild(videoGroup, listener, false, displayAlign == 2);
                    }
                } else {
                    float relatingGroupHeight = relatingGroup.getHeight();
                    // Inline videos hang under the icon with the usual 0.35 × scale overlap, at
                    // order 3 outside 2D.
                    relatingGroup.addChild(videoGroup, new XActorGroup.LayoutParam(0, -(relatingGroupHeight + reY) / 2f + 0.35f * scale, 0, (is2D() ? 0 : 3)));
                }
                if (isSelector1) {
                    float v = relatingGroup.getHeight();
                    videoGroup.setLayoutParam(new XActorGroup.LayoutParam(0, (v + reY) / 2f + scale * 0.1f, 0, 30));
                }
            } else {
                //选择器基准Z需要比顶部底部的基准Z更大一些;
                int layerZ = Constants.videoActorLayer + 30;
                // Selector videos sit 0.2 in front, above videoActorLayer, and the selector grows
                // by two close sizes each way, registered under currentSource.
                relatingGroup.addChild(videoGroup, new XActorGroup.LayoutParam(0, 0, 0.2f, layerZ));

                float v = 2 * closeTransformSize;
                HotspotGroupHelper.checkSelectorGroupSize(relatingGroup, currentSource, reX + v, reY + v);

                if (isSelectorOverLay(relatingGroup)) {
                    layerActorList.add(videoGroup);
                }

            }
            //让底图的监听关联到视频组;
            XActorGroup headGroup = (XActorGroup) relatingGroup.getChild("headGroup");
            if (headGroup != null) {
                // The head's listener is pointed at the new video group so its show and hide
                // handle the video.
                if (headGroup.getEventListener() != null && headGroup.getEventListener() instanceof NewNormalActorListener) {
                    ((NewNormalActorListener) headGroup.getEventListener()).setActor(videoGroup);
                }
            }
        }
        // Global videos set up following at once; others wait for the first show, when the group
        // has a parent, and then drop the state listener so this runs once.
        if (isSelector1) {
            FollowListenerController.setFollowListener(videoGroup, displayAlign == 2 && !getBaseSceneModel().isFollowConflict(videoGroup.getParent(), videoData.getId()), renderMode == 0, CreatorBaseScene.this);
        } else {
            final XActorGroup finalVideoGroup = videoGroup;
            videoGroup.setStateListener(new IXActorStateListener() {
                @Override
                public void onActorShow(XActor xActor) {
                    finalVideoGroup.setStateListener(null);
                    FollowListenerController.setFollowListener(finalVideoGroup, displayAlign == 2 && !getBaseSceneModel().isFollowConflict(finalVideoGroup.getParent(), videoData.getId()), renderMode == 0, CreatorBaseScene.this);
                }

                @Override
                public void onActorCreate(XActor xActor) {

                }

                @Override
                public void onActorDestroy(XActor xActor) {

                }

                @Override
                public void onActorDismiss(XActor xActor) {

                }
            });
        }
        // Full popups dim the scene and pause every hotspot except this video.
        if (displayAlign == 2) {
            setShadowPanelEnable(true);
            createSkyBox();
            //热点顶部或者底部播放视频，应该将除了视频相关Actor以外的事件都暂停;
            pauseActors(videoGroup);
        }
        // Without a thumbnail only live videos get the placeholder; otherwise a texture created
        // earlier is reused, keyed by video id and the MD5 of the path.
        if (TextUtils.isEmpty(thumbnail)) {//显示底板图片
            if (isLive) {
                XActor bgActor = ActorUtils.getImage("live_bg.webp", reX, reY);
                bgActor.setName("image2D");
                videoGroup.addChild(bgActor, new XActorGroup.LayoutParam(0, 0, 0, 0));
            }
        } else {
            //显示缩略图
            final String thumbnailPath;
            if (Constants.TAG_ISLOCAL) {
                thumbnailPath = isLive ? FileUtils.getImagePath(nptData, StringUtil.substringAfterLast(thumbnail, "/", 1)) : FileUtils.getImagePath(nptData, thumbnail);
            } else {
                // '#' in online paths is escaped to %23 so it is not read as a URL fragment.
                thumbnailPath = hotPotDataManager.getFileUrl(thumbnail).replaceAll("#", "%23");
            }

            String textureName = "videoThumb" + videoId + Utils.getStringMD5(thumbnailPath);
            if (PicturesUtil.isBitmapTextureCreated(textureName)) {
                XActor actor = ActorUtils.getImage(textureName, reX, reY);
                videoGroup.addChild(actor, new XActorGroup.LayoutParam(0, 0, 0, 0));
            } else {
                HotPotData.GifInfo gifImageInfo = CreatorHelper.getGifImageInfo(videoData.getSnapPath());
                final int gifTime = gifImageInfo != null ? gifImageInfo.getDelayTime() : 60;
                // Online thumbnails are downloaded through loadOnlineVideoThumbnail, started on
                // the UI thread; local ones load at once, with a 60 ms default GIF delay.
                if (FileUtils.isOnlineResource(thumbnailPath)) {
                    Activity activity1 = getActivity();
                    if (activity1 != null) {
                        activity1.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadOnlineVideoThumbnail(activity1, thumbnailPath, videoData, videoGroup, reX, reY, gifTime);
                            }
                        });
                    }
                } else {
                    loadImage(videoData.getSnapPath(), thumbnailPath, 0, 0, videoData.isHasThumbPos(), videoData.getThumbPositionInfo(), videoGroup, reX, reY, 0, 0, gifTime, videoData.getAlpha());
                }
            }
        }
        curPlayVideoId = videoData.getId();
        videoPlayer.setPauseMedia(isPauseMedia);

        LogUtil.d("CreatorBaseScene", "PLAYVIDEO isLive = " + isLive);
        // Live videos need a network; without one hasClicked is cleared so the user can try again.
        // liveId 0 plays with an empty address. Otherwise a successful response with a view URL
        // replaces the stored live address, a response without one keeps the stored address, and
        // an error falls back to an empty address.
        if (isLive) {
            if (Utils.isNetworkConnected(getApplicationContext())) {
                final long liveId = videoData.getLiveId();
                if (liveId == 0) {
                    playLiveVideo("", videoData, isSelector, reX, reY, videoGroup);
                } else {
                    RetrofitHelper.getInstance().getLiveData(liveId, new Consumer<BaseResponse<LiveResponseData>>() {
                        @Override
                        public void accept(BaseResponse<LiveResponseData> response) {
                            String liveAddress = videoData.getLiveAddress();//如果请求失败,则使用原先的liveAddress
                            //请求成功
                            if (response.getResCode() == 1) {
                                LiveResponseData data = response.getResData();
                                if (data != null && data.getLive() != null && !TextUtils.isEmpty(data.getLive().getViewUrl())) {
                                    liveAddress = data.getLive().getViewUrl();//liveAddress 实际是url
                                }
                            }
                            playLiveVideo(liveAddress, videoData, isSelector, reX, reY, videoGroup);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            //请求失败,播放旧数据
                            playLiveVideo("", videoData, isSelector, reX, reY, videoGroup);
                        }
                    });
                }
            } else {
                //视频加载失败,活动按钮
                hasClicked = false;
            }
        } else {
            // Non-live play sets hasClicked until the player prepares, and needStop so the video
            // is stopped later.
            videoPlayer.play(videoUrl, videoData.isAutoReplay(), videoData.isHasFilePos(), videoData.getPositionInfo(), reX, reY, isSelector, videoType, videoGroup, false, videoData.getStartTime(), videoData.getEndTime(), CloseActorListener.MemberHelper.build(videoData.isGlobal(),videoData.getHotspotType(),videoData.getHotspotName()),videoData.getAlpha());
            hasClicked = true;
            needStop = true;
        }
        //记录视频热点是否正在播放和是否已经播放完毕的状态;
        currentVideoSource = currentSource;
        // State is recorded even for live videos whose start is still pending.
        videoStateMap.put(currentSource, true);
        CreatorBaseScene.this.type = 2;
        isVideoPaused = false;
        // Non-live videos get a play button, hidden once prepared and shown on completion, and a
        // transparent overlay at order 1 that pauses on tap and shows the button again. Both
        // ignore taps while isOnKeyDownConsume is set, and the overlay lets drags through.
        if (!isLive) {
            final boolean[] isPrepared = new boolean[]{false, false};
            final XImage videoPlayBtn = new XImage(
                    "ic_play_focused_t.png", "ic_play_default_t.png");
            videoPlayBtn.setName("videoPlayBtn");
            float actorWidth = reX / 12;
            videoPlayBtn.setSize(actorWidth, actorWidth);
            float videoPlayLayerZ = is2D() ? 0.008f : 0.1f;
            int videoPlayerLayerIndex = !is2D() ? 36 : 3;
            XActorGroup.LayoutParam layoutParam = new XActorGroup.LayoutParam(0, 0, videoPlayLayerZ,
                    videoPlayerLayerIndex);
            final XActorGroup finalParentGroup = videoGroup;
            videoGroup.addChild(videoPlayBtn, layoutParam);
            videoPlayBtn.setEnabled(true);
            videoPlayBtn.setEventListener(new IXActorEventListener() {
                @Override
                public boolean onGazeTrigger(XActor actor) {
                    if (CreatorBaseScene.this.isOnKeyDownConsume) {
                        return true;
                    }
                    if (isPrepared[0]) {
                        if (videoPlayer.isPlaying()) {
                            videoPlayer.pause();
                        } else {
                            videoPlayer.start();
                            if (videoPlayBtn.isEnabled()) {
                                videoPlayBtn.setEnabled(false);
                            }
                        }
                    }
                    return true;
                }

                @Override
                public void onGazeEnter(XActor actor) {
                }

                @Override
                public void onGazeExit(XActor actor) {
                }

                @Override
                public void onAnimation(XActor actor, boolean b) {
                }
            });
            VideoPlayer.OnPlayerEventListener playerEventListener = new VideoPlayer.OnPlayerEventListener() {
                @Override
                public void onError() {
                    //视频加载失败,活动按钮
                    hasClicked = false;
                }

                @Override
                public void onPrepared() {
                    isPrepared[0] = true;
                    if (videoPlayBtn.isEnabled()) {
                        videoPlayBtn.setEnabled(false);
                    }
                    //视频加载成功后活动按钮
                    hasClicked = false;
                }

                @Override
                public void onRenderingStart() {
                    XActor thumbnailActor = finalParentGroup.getChild("image2D");
                    if (thumbnailActor != null) {
                        thumbnailActor.setEnabled(false);
                    }
                    XActor gifActor = finalParentGroup.getChild("gifImage");
                    if (gifActor != null) {
                        gifActor.setEnabled(false);
                    }

                }

                @Override
                public void onCompletion() {
                    if (!videoPlayBtn.isEnabled()) {
                        videoPlayBtn.setEnabled(true);
                    }
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {
                }

                @Override
                public void onComponentPause(final boolean isAudio) {

                }

                @Override
                public void onComponentPlay(boolean isAudio) {
                }
            };
            // Replaces the default videoPlayerListener from onCreate; both clear hasClicked on
            // prepare and on error.
            videoPlayer.setPlayerEventListener(playerEventListener);
            XImage transImage = new XImage("transparent.png");
            transImage.setSize(reX, reY);
            videoGroup.addChild(transImage, new XActorGroup.LayoutParam(0, 0, 0, 1));
            //是否正在播放视频拦截事件
            final boolean[] isPreparedFinal = isPrepared;
            transImage.setEventListener(new IXActorEventListener() {
                @Override
                public boolean onGazeTrigger(XActor actor) {
                    if (CreatorBaseScene.this.getBaseSceneModel() != null) {
                        if (CreatorBaseScene.this.getBaseSceneModel().isDragging()) {
                            return false;
                        }
                    }
                    if (CreatorBaseScene.this.isOnKeyDownConsume) {
                        return true;
                    }
                    if (isPreparedFinal[0]) {
                        //正在播放视频时,点击遮罩可以暂停视频;
                        if (videoPlayer.isPlaying()) {
                            videoPlayer.pause();
                            if (!videoPlayBtn.isEnabled()) {
                                videoPlayBtn.setEnabled(true);
                            }
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public void onGazeEnter(XActor actor) {
                }

                @Override
                public void onGazeExit(XActor actor) {
                }

                @Override
                public void onAnimation(XActor actor, boolean b) {
                }
            });
        }
    }
    @Override
    public void removeSkyBox() {
        Log.d("CreatorBaseScene", "removeSkyBox: ");
        // Turns the shadow box off in every render mode, whereas createSkyBox only turns it on
        // outside renderMode 0.
        XActor shadowBox = findActor("shadowBox");
        if (shadowBox != null){
            Log.d("CreatorBaseScene", "removeSkyBox: remove shadow");
            shadowBox.setEnabled(false);
        }
    }

    private boolean isModel(XActorGroup xActorGroup, int pause) {
        return false;
    }

    /**
     * A hotspot with a real type triggers the gaze-enter effect, and a scene with a non-zero
     * sceneId triggers it as well, independent of the hotspot.
     */
    @Override
    public void selectorActorGazeEnter(HotPotData.HotPot hotspot) {
        if (hotspot != null) {
            HotPotData.HotPotAttribute mAttribute = hotspot.getMAttribute();
            if (mAttribute != null && mAttribute.getMHotPotType() !=
                    HotPotData.HotPotEnum.HotPotEnum_NULL) {
                GazeEventHelper.onGazeEnter(this);
            }
        }
        if (sceneId != 0) {
            GazeEventHelper.onGazeEnter(this);
        }
    }

    /**
     * Mirrors selectorActorGazeEnter with the gaze-exit effect under the same two conditions.
     */
    @Override
    public void selectorActorGazeExit(HotPotData.HotPot hotspot) {
        if (hotspot != null) {
            HotPotData.HotPotAttribute mAttribute = hotspot.getMAttribute();
            if (mAttribute != null && mAttribute.getMHotPotType() != HotPotData.HotPotEnum
                    .HotPotEnum_NULL) {
                GazeEventHelper.onGazeExit(this);
            }
        }
        if (sceneId != 0) {
            GazeEventHelper.onGazeExit(this);
        }
    }

    @Override
    public void setActorSandSparseArray(XActor actor, int id, int handIcon, int value) {
         // Outside basic VR, actors with a non-zero id are registered under value, and also in
         // sandSparseArray when handIcon is not -1.
         if (!ProductType.isBasicVr() && id != 0) {
            actorSparseArray.put(value, actor);
            if (handIcon != -1) {
                sandSparseArray.put(value, actor);
            }
        }
    }

    @Override
    public float getRatio(float aspect) {
        // Returns the factor unchanged, so image-text sizes use the plain factor.
        return aspect;
    }

    @Override
    public void setNavigationGazeTrigger(XActorGroup relatingGroup) {
        // Toggles the "selector" child; a container without one is left unchanged.
        XPanel selectorBackGround = (XPanel) relatingGroup.getChild("selector");
        if (selectorBackGround != null) {
            if (selectorBackGround.isEnabled()) {
                selectorBackGround.setEnabled(false);
            } else {
                selectorBackGround.setEnabled(true);
            }
        }
    }

    @Override
    public void setShadowPanel(XPanel shadowBox) {
        // Stores the panel used for dimming and as the parent of renderMode 0 popups.
        shadowPanel = shadowBox;
    }

    @Override
    public void setShadowPanelEnable(boolean enable) {
        Log.d("CreatorBaseScene", "setShadowPanelEnable: ");
        // Only renderMode 0 uses the panel; other modes dim through createSkyBox's shadow box.
        if (renderMode == 0 && shadowPanel != null) {
            Log.d("CreatorBaseScene", "setShadowPanelEnable: " + enable);
            shadowPanel.setEnabled(enable);
        }
    }

    @Override
    public void setActorSandSparseArray(HotPotData.HotPot hotspotTemp, XActor actorContainer, int hotspotType, int index) {
        // Registers the container under the hotspot id, or under index for image hotspots without
        // an id, with the same hand-icon rule for sandSparseArray.
        if (!ProductType.isBasicVr()) {
            if (hotspotTemp != null) {
                actorSparseArray.put(hotspotTemp.getMHotPotID(), actorContainer);
                if (hotspotType != -1) {
                    sandSparseArray.put(hotspotTemp.getMHotPotID(), actorContainer);
                }
            } else {
                //用于处理图片热点没有id的情况
                actorSparseArray.put(index, actorContainer);
                if (hotspotType != -1) {
                    sandSparseArray.put(index, actorContainer);
                }
            }
        }
    }

    @Override
    public void setSyncVrUnSelection(XActor actorGroup) {
        if (!ProductType.isBasicVr()) {
            // Outside basic VR the actor's gaze selection is turned off.
            actorGroup.setEnableSelection(false);
        }
    }

    public void loadLabelHotPot(XActor actor, int colorValue, int textAlignType, XActorGroup parent, int type, HotPotData.HotspotTriggerEffect hotspotTriggerEffect) {

    }

    public void loadImageHotPot(XActor myActor, int width, int height, XActorGroup parent, int type, HotPotData.HotspotTriggerEffect hotspotTriggerEffect) {

    }

    public void loadEvent(int modelId) {

    }

    @Override
    public void setVersionRotateCenter(XActor xActor, XActor relatingGroupTemp, float bT, float tT, float bottomStandard, float bt700, float i) {
        // Rotation center: x is bt700, y is the midpoint of bottomStandard and tT shifted by the
        // group's centerY and i, and z is fixed at -7.99. For bottomStandard -2, tT 4, centerY 1
        // and i 0.5, y = 1 + 1 + 0.5 = 2.5.
        xActor.setRotationCenter(bt700, (bottomStandard + tT) / 2f + relatingGroupTemp.getCenterY() + i, -7.99f);
    }


    /**
     * 计算是否需要跟随
     *
     * @return 默认不跟随
     */
    public boolean needFollow(int customer_type, int scroll) {
        // True only for displayAlign 2 with a show type other than 1: needFollow(2, 0) is true,
        // while needFollow(2, 1) and needFollow(1, 0) are false.
        return customer_type == 2 && scroll != 1;
    }

    @Override
    public void update(float fXOffset) {
        // Each frame, after the base update and while the scene is running, model hotspots rotate,
        // and outside basic VR the sector arrows are updated.
        super.update(fXOffset);
        if (!isRunning()) {
            return;
        }
        getBaseSceneModel().getModelHotspotHelper().rotateModel();
        if (!ProductType.isBasicVr()){
            checkAngle();
        }
    }

    @Override
    public boolean onGazeTrigger(XActor actor) {
        // The scene's own gaze callbacks do nothing; returning false leaves the trigger
        // unconsumed.
        return false;
    }

    @Override
    public void onGazeEnter(XActor actor) {

    }

    @Override
    public void onGazeExit(XActor actor) {

    }

    @Override
    public void onAnimation(XActor actor, boolean b) {
    }

}
