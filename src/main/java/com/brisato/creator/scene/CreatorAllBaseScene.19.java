package com.brisato.creator.scene;

import android.app.Activity;
import android.content.Intent;

import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.AppData;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.ImageData;
import com.brisato.creator.data.ImageListData;
import com.brisato.creator.data.LabelData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.RingData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.TriggerAreaInfo;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.VideoData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.listener.NormalActorListener;
import com.brisato.creator.model.BaseSceneModel;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.NavigationView;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.sysrender.AppInfo;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XPanel;
import x.core.ui.XSkeletonActor;
import x.core.ui.animation.XAnimGIFImage;
import x.core.util.PicturesUtil;

/**
 * Base scene with shared loading and trigger helpers; most hooks are empty defaults for subclasses
 * to override.
 */
public class CreatorAllBaseScene extends RenderBaseScene implements NVRScreenShotListener,ConditionManager.OnConditionMatchListener,RenderBaseScene.LoadingAnimListener {
	/**
	 * Stays -1 until a scene sets it. It is part of the image cache key, so scenes that never set
	 * it share cached keys.
	 */
	public int sceneId = -1;

	public HotPotData.HotspotTriggerEffect hotspotTriggerEffect;

	public HotPotData.Navigation navigation;
	public HotPotDataManager hotPotDataManager;

	public LinkedList<Runnable> mQueue = new LinkedList<>();

	public static class ControllerType {
		public static final int GAZE = 0;
		public static final int HAND_3DOF = 1;
		public static final int HAND_6DOF_LEFT = 2;
		public static final int HAND_6DOF_RIGHT = 3;
	}

	/**
	 * The default sphere radius, returned by getRadius whenever a per-item posR is absent.
	 */
	public float radius = 18;

	/**
	 * Fires at most once per TriggerData: the flag is checked on entry and set on the first hit.
	 * It returns true only on the call that fires it. The area corners are dereferenced in the log
	 * line, so all four must be non-null.
	 */
	private boolean triggerAreaActivate(TriggerAreaInfo areaInfo,
			TriggerData triggers, final XActorGroup group) {
		if (areaInfo != null && triggers != null
				&& !triggers.isAreaTriggered()) {
			Vec3 leftTop = areaInfo.getAreaLeftTop();
			Vec3 rightTop = areaInfo.getAreaRightTop();
			Vec3 rightBottom = areaInfo.getAreaRightBottom();
			Vec3 leftBottom = areaInfo.getAreaLeftBottom();

			float[] pos = group.getCurrentPosition();
			LogUtil.d(
					"CreatorAllBaseScene",
					"triggerAreaActivate pos = "
							+ Arrays.toString(pos)
							+ " leftTop = "
							+ leftTop.toString()
							+ " rightTop = "
							+ rightTop.toString()
							+ " rightBottom = "
							+ rightBottom.toString()
							+ " leftBottom = "
							+ leftBottom.toString());
			boolean isAreaIn = false;
			if (is2D()) {
				// The 2D test treats the area as an axis-aligned rectangle with y growing upward.
				// It uses leftTop/rightTop for x and leftTop/leftBottom for y, and the bounds are
				// strict, so a point on an edge is outside. For example, with x in 0..10 and y in
				// 0..5, the point (10, 2) does not trigger.
				isAreaIn = pos[0] > leftTop.getX()
						&& pos[0] < rightTop.getX() && pos[1] < leftTop.getY()
						&& pos[1] > leftBottom.getY();
			} else {
				// The VR test takes only three corners; rightBottom is logged but not used.
				isAreaIn = Utils.isAreaIn(leftTop, leftBottom, rightTop,
						pos[0], pos[1], pos[2]);
			}

			if (isAreaIn) {
				LogUtil.d("CreatorAllBaseScene", "stopDrag trigger isIn VR = " + !is2D());
				// The flag is set even when no headGroup child or matching listener exists, so
				// that case still counts as triggered and returns true.
				triggers.setAreaTriggered(true);
				XActorGroup headActor = (XActorGroup) group.getChild("headGroup");
				if (headActor != null
						&& headActor.getEventListener() instanceof NewNormalActorListener) {
					// 设置当前模型处于区域触发
					((NewNormalActorListener) headActor.getEventListener())
							.setAreaTrigger(true);
					headActor.getEventListener().onGazeTrigger(headActor);
					// 执行完成触发方法后将该模型的区域触发设置为false(表示执行完成触发效果，修改为未触发状态)
					((NewNormalActorListener) headActor.getEventListener())
							.setAreaTrigger(false);
					// 处于区域触发后不可进行拖拽的旋转
					((NewNormalActorListener) headActor.getEventListener())
							.setCanDrag(false);
					// getBaseSceneModel() returns null in this class, so the scene-level drag lock
					// only happens in subclasses that override it.
					if (ProductType.isVr() && getBaseSceneModel() != null) {
						getBaseSceneModel().setCanDrag(group, false);
					}
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns null here; subclasses that have a scene model override it.
	 */
	public BaseSceneModel getBaseSceneModel() {
		return null;
	}

	@Override
	public boolean onKeyUp(int keyCode, boolean aIsExternalKey) {
		return super.onKeyUp(keyCode, aIsExternalKey);
	}

	/**
	 * posR 0 means unset, and so does any data version below 590; both fall back to radius. For
	 * example, posR 0 gives 18 and posR 25 gives 25. Other values, including negative ones, are
	 * returned unchanged.
	 */
	public float getRadius(HotPotData.HotspotInfo hotspot) {
		if (CreatorHelper.version < 590 || hotspot == null)
			return radius;
		if (hotspot.getPosR() == 0) {
			return radius;
		} else {
			return hotspot.getPosR();
		}
	}

	/**
	 * Same rule as the hotspot overload: below version 590, a null trigger or posR 0 gives radius.
	 */
	public float getRadius(TriggerData data) {
		if (CreatorHelper.version < 590 || data == null)
			return radius;
		if (data.getPosR() == 0) {
			return radius;
		} else {
			return data.getPosR();
		}
	}

	/**
	 * Same rule as the hotspot overload: below version 590, a null event or posR 0 gives radius.
	 */
	public float getRadius(HotPotData.Event event) {
		if (CreatorHelper.version < 590 || event == null)
			return radius;
		if (event.getPosR() == 0) {
			return radius;
		} else {
			return event.getPosR();
		}
	}

	public void initModelDataOffsetAndSize(String modelPath, XSkeletonActor actor) {
		HotPotDataManager manager = this.hotPotDataManager;
		if (manager != null) {
			manager.initModelDataOffsetAndSize(modelPath, actor);
		}
	}

	public void loadImage(ImageData image, String path, XActorGroup aScreen,
			float aCurrentR, float aCurrentP,final int actorType, int subMode,
			XActorGroup clickGroup, NpvHotPotData npvHotPotData,
			HotPotData.HotPot hotPot, boolean hidden,boolean isHotspotDrag,
			int imageNum) {
		final float alpha = image.getAlpha();
		// The cache key combines scene id, image id and the path's MD5. The same image in another
		// scene, or from another path, gets its own texture. With sceneId 3 and id 7 the key
		// starts "image_3_7".
		final String imageKey="image_" + this.sceneId + "_"
				+ image.getId() + Utils.getStringMD5(path);
		// A texture that already exists is reused and no load is started. Here imageNum is passed
		// as the type, as it is on the load paths below.
		if (PicturesUtil.isBitmapTextureCreated(imageKey)) {
			loadImageActor(imageNum,0,imageKey,aScreen,alpha);
		} else {
			if (FileUtils.isOnlineResource(path)) {
				// Online images are loaded from the UI thread. When there is no activity, nothing
				// is loaded for them.
				Activity activity = CreatorAllBaseScene.this.getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadImage(image.getImageName(), path,image.getImageType(),
									imageNum,image.isHasFilePos(),image.getPositionInfo(),aScreen,aCurrentR, aCurrentP, image.getLoopMode(), image.getLoopNumber(), image.getIntervalTime(),alpha);
						}
					});
				}

			} else {
				loadImage(image.getImageName(), path,image.getImageType(),
						imageNum,image.isHasFilePos(),image.getPositionInfo(),aScreen,aCurrentR, aCurrentP, image.getLoopMode(), image.getLoopNumber(), image.getIntervalTime(),alpha);
			}
		}
		// hotPot is read before the hidden check, so it must be non-null even for hidden hotspots.
		// With the global trigger flag set, the scene-wide effect replaces the hotspot's own.
		boolean isSetGlobalTrigger = hotPot.getIsSetGlobalTrigger();
		HotPotData.HotspotTriggerEffect triggerEffect = hotPot.getMHotspotTriggerEffect();
		HotPotData.HotspotTriggerEffect hotspotTriggerEffect1 = isSetGlobalTrigger ? hotspotTriggerEffect
				: triggerEffect;
		// Hidden hotspots still have their image loaded, but get no related actor, enable change
		// or click listener.
		if(hidden){
			return;
		}
		if (npvHotPotData != null) {
			npvHotPotData.setRelatedActor(aScreen);
		}

		// A dragged hotspot keeps its related actor but keeps its enabled state and gets no click
		// listener.
		if(isHotspotDrag){
			return;
		}
		// Only actorType 1 leaves the screen enabled.
		if (actorType != 1) {
			aScreen.setEnabled(false);
		}
		// navigation must be set before this point, because it is dereferenced without a check.
		if (clickGroup != null ) {
			// 设置点击回调事件
			clickGroup.setEventListener(new NormalActorListener(this, aScreen,
					actorType, subMode, clickGroup, image.getDisplayAlign(),
					navigation.getMClickLarger(), buildSoundPath(navigation
							.getMClickAudioPath()), hotspotTriggerEffect1,
					image.isSetVideoPause(),
					image.getId(), image.getTriggerType(),
					image.getObjectId(), NewNormalActorListener.MemberHelper.build(image.isGlobal(),image.getHotspotType(),image.getHotspotName())));
		}
	}

	public void loadImage(String imageName, final String path,int imageType,
			final int actorType, boolean hasFilePos,
			BaseData.FilePositionInfo positionInfo, XActorGroup group,
								 float aCurrentR, float aCurrentP, int loopType,
								 int loopCount, int intervalTime, float alpha) {
		boolean isGif = FileUtils.isGIF(imageName);
		boolean isWebp = FileUtils.isWebp(imageName);
		// imageType 13 sends GIF and WebP files through the static texture loader as well.
		if (imageType != 13 && (isGif || isWebp)) {
			boolean isAnimatedWebp = false;
			if (isWebp) {
				isAnimatedWebp = isAnimatedWebp(path,positionInfo);
			}
			// A still WebP is loaded like any static image. Only GIFs and animated WebPs become
			// XAnimGIFImage actors.
			if(isWebp && !isAnimatedWebp){
				ImageLoaderUtils.loadImage(this,positionInfo, path,path, new KtxLoadListener() {
					@Override
					public void onLoadComplete(final String imageName) {
						loadImageActor(actorType, 0, imageName,
								group, alpha);
					}
				});
			}else {
				// With hasFilePos the frames are read from the FileLoader's shared file, and the
				// offset and length below select this image's bytes. If positionInfo is null, the
				// shared file is used without an offset.
				XAnimGIFImage baseImg = ActorUtils.getGIFImage(hasFilePos?FileLoader.getInstance().getFileName():path,
						aCurrentR,
						aCurrentP);
				baseImg.setName("gifImage");
				if (hasFilePos && positionInfo != null) {
					baseImg.setGifDataOffset(positionInfo.getOffset());
					baseImg.setGifDataSize(positionInfo.getLength());
				}
				if (isAnimatedWebp){
					baseImg.setAnimatedWebp(true);
				}
				baseImg.setAlpha(alpha);
				// The loop count is applied only for loopType 1 with a positive count. Otherwise
				// the actor keeps its own loop default.
				if (loopType == 1 && loopCount > 0) {
					baseImg.setLoopCount(loopCount);
				}
				baseImg.setIntervalTime(intervalTime);
				XActorGroup.LayoutParam param = new XActorGroup.LayoutParam(0,
						0, 0);
				group.addChild(baseImg, param);

				setOverLay(group);
			}
		} else {
			ImageLoaderUtils.loadImage(this,positionInfo, path, path,  new KtxLoadListener() {
				@Override
				public void onLoadComplete(final String imageName) {

					loadImageActor(actorType, 0, imageName,
							group, alpha);

				}
			});
		}
	}
	public boolean checkShowSceneList() {
		return true;
	}

	public float getRatio(float ratio) {
		return 1;
	}

	public float getCenterZ() {
		return 0;
	}

	public void loadRingHotPot(HotPotData.HotPot hotPot, int index, int actorType,
							   boolean hidden, NpvHotPotData npvData, XActorGroup actor) {
	}

	public void loadImageHotPot(HotPotData.HotPot hotPot, int index, int actorType,
			boolean hidden, NpvHotPotData npvData, XActorGroup actor,boolean isHotspotDrag) {
	}

	/**
	 * This only appends; it runs nothing itself. LinkedList is not synchronized, so adding and
	 * draining must happen on one thread or under a shared lock.
	 */
	public void addToGLQueue(Runnable runnable) {
		mQueue.add(runnable);
	}

	public boolean hasAllBackgroundAudio(int npvMode) {
		// Versions below 581 always report no background audio.
		if (CreatorHelper.version >= 581) {
			return BackgroundAudioManager.getInstance().hasAllBackgroundAudio(
					npvMode);
		}
		return false;
	}


	public void handleImageListHotspot(HotPotData.HotPot mHotPot, ImageListData mImageList,
									   HotPotData.HotspotInfo mCurHotspot, XActorGroup mDataAttachActor,
									   float mCurrentR, float mCurrentPhi) {
	}

	public void handleAppHotspot(HotPotData.HotPot mHotPot, AppData mApp, HotPotData.HotspotInfo mCurHotspot,
								 XActorGroup mDataAttachActor, float mCurrentR, float mCurrentPhi) {
	}

	public boolean navClickSceneList() {
		return false;
	}

	public void loadSceneContentFirst(){

	}

	public boolean isLandScape() {
		return true;
	}

	public void playVideo(VideoData videoData,  boolean isPlayerReady, final int currentModel,
						  final boolean currentShouldPlay, boolean isCanRest, XActorGroup group) {
	}

	public void handleTriggerDrag(XActorGroup actor, float currentR,
									 float currentPhi, boolean reachBorder, int requestCode,
									 TriggerData trigger, TriggerAreaInfo trigArea) {
	}

	public XPanel getShadowPanel() {
		return null;
	};


	public void setShadowPanel(XPanel panel) {}

	public void setShadowPanelEnable(boolean enable) {};

	public void addArrow(XActorGroup group, float currentR, List<String> arrowPaths, int index,
			boolean hasFilePos, List<BaseData.FilePositionInfo> positionInfos, boolean hidden) {
	}

	public void clearDrag() {
	}

	public void clearSceneEffectController() {
	}

	public void closeCenterContent() {
	}

	public void closeCenterContent(String id) {
	}

	public void closeCenterContent(boolean immediately, String id) {
	}

	public void closeCenterHot(String id) {
	}

	public void closeComponent(String id) {
	}

	public void createSkyBox() {
	}

	@Override
	public void endLoadingAnim() {
	}

	public void enterPopupLayer(XActor actor) {
	}

	public void exitPopupLayer() {
	}

	public String fileChoose(String path, String fileName) {
		return null;
	}

	@Override
	public long getAnimDurring() {
		return 0;
	}

	public int getCurrentPosition() {
		return 0;
	}

	public int getDuration() {
		return 0;
	}

	public int getHotPotID(int index) {
		return 0;
	}

	public NavigationView getNavigationView() {
		return null;
	}

	public void goModelPreviewScene(Intent intent, boolean isFinish) {
	}

	public void handleHotpotDrag(XActorGroup actor, float currentR, float currentPhi,
			int actorType, int subMode, boolean reachBorder, int requestCode) {
	}

	public void handleImageHotspot(HotPotData.HotPot mHotPot, ImageData mImage,
								   HotPotData.HotspotInfo mCurHotspot, XActorGroup mDataAttachActor,
								   float mCurrentR, float mCurrentPhi) {
	}

	public void handleLabelHotspot(HotPotData.HotPot mHotPot, LabelData mLabel,
								   HotPotData.HotspotInfo mCurHotspot, XActorGroup mDataAttachActor,
								   float mCurrentR, float mCurrentPhi) {
	}

	public XActorGroup handleSelectorInit(HotPotData.HotPot hotPot, XActorGroup group, int index) {
		return null;
	}

	public void handleSelectorLink(HotPotData.HotPot hotPot, int index, int actorType,
			XActorGroup group, boolean hidden) {
	}

	public void handleVideoHotspot(HotPotData.HotPot mHotPot, VideoData mVideo,
								   HotPotData.HotspotInfo mCurHotspot, XActorGroup mDataAttachActor,
								   float mCurrentR, float mCurrentPhi) {
	}

	public void hideSceneList() {
	}

	public void initLabel(String text) {
	}

	public boolean isActorDragging() {
		return false;
	}

	public boolean isNeedToPlayAllBackgroundAudio() {
		return false;
	}

	public boolean isVideoControlNeedShow() {
		return false;
	}

	public void jumpToRingHot(RingData ringData, List<String> paths) {
	}

	public void loadAppHotPot(HotPotData.HotPot hotPot, int index, int actorType,
			boolean hidden, NpvHotPotData npvData, XActorGroup actor,boolean isHotspotDrag) {
	}

	public void loadCenterHotContent(HotPotData.HotPot hotPot) {
	}

	public void loadComponentActor(HotPotData.SkyBoxSceneAttribute attribute, XActorGroup group,
			int index, boolean hidden, int actorType, NpvHotPotData npvData, int requestCode) {
	}

	public void loadComponentModel(HotPotData.HotPot hotPot) {
	}

	public void loadHotPotsModel(HotPotData.HotPot hotPot, HotspotBean bean, HotPotDataManager manager,
			HotPotData.HotspotInfo hotspot, int index, int actorType, XActorGroup group) {
	}

	public void loadImageActor(int type, int index, String imageName, XActorGroup group, float alpha) {
	}

	public void loadImageListHotPot(HotPotData.HotPot hotPot, int index, int actorType,
			boolean hidden, NpvHotPotData npvData, XActorGroup actor,boolean isHotspotDrag) {
	}

	public void loadImageListHotPot(XActor actor, int index, int actorType, XActorGroup group,
			int subMode, HotPotData.HotspotTriggerEffect effect) {
	}

	public void loadImageTextHotPot(HotPotData.HotPot hotPot, int index, int actorType,
			boolean hidden, NpvHotPotData npvData, XActorGroup actor,boolean isHotspotDrag) {
	}

	public void loadImageTextHotPot(XActor actor, int index, int actorType, XActorGroup group,
			int subMode, HotPotData.HotspotTriggerEffect effect) {
	}

	public void loadLabelHotPot(HotPotData.HotPot hotPot, int index, int actorType,
			boolean hidden, NpvHotPotData npvData, XActorGroup actor,boolean isHotspotDrag) {
	}

	public void loadLinkHotPot(HotPotData.HotPot hotPot, int index, int actorType,
			XActorGroup actor, boolean hidden) {
	}

	public void loadNewPage(RingData ringData) {
	}

	public void loadSceneSwitchHotPot(HotPotData.HotPot hotPot, int index, XActorGroup actor) {
	}

	public void loadVideoHotPot(HotPotData.HotPot hotPot, int index, int actorType,
			XActorGroup actor, boolean hidden, boolean isHotspotDrag) {
	}

	@Override
	public void onFailed() {
	}

	@Override
	public void onIMEShown(AppInfo info) {
	}

	public void onSceneEnd() {
	}

	public void pauseActors(XActor actor) {
	}

	public void playerPause() {
	}

	public void playerStart() {
	}

	public void playerStop() {
	}

	public void removeSkyBox() {
	}

	public void sceneBack() {
	}

	public void seekTo(float progress) {
	}

	public void selectorActorGazeEnter(HotPotData.HotPot hotPot) {
	}

	public void selectorActorGazeExit(HotPotData.HotPot hotPot) {
	}

	public void sendMessage(String message) {
	}

	public void setActorSandSparseArray(HotPotData.HotPot hotPot, XActor actor, int index, int actorType) {
	}

	public void setActorSandSparseArray(XActor actor, int index, int actorType, int hotPotId) {
	}

	public void setCurDragType(int dragType) {
	}

	public void setDragActor(XActor actor) {
	}

	public void setNavigationGazeTrigger(XActorGroup group) {
	}

	public void setSyncVrUnSelection(XActor actor) {
	}

	public void setVersionRotateCenter(XActor actor, XActor centerActor, float x, float y, float z,
			float currentR, float currentPhi) {
	}

	@Override
	public void startLoadingAnim() {
	}

	public void switchScene(SceneData sceneData) {
	}

	public void switchSceneHotpot(SceneData sceneData, HotPotData.HotPot hotPot) {
	}
}
