package com.brisato.creator.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import com.bumptech.glide.request.RequestOptions;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.listener.SimpleActorEventListener;
import com.brisato.creator.listener.SimpleActorStateListener;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.AudioPlayer;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.GazeEventHelper;
import com.brisato.creator.utils.GlideUtils;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Texture2DTarget;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.utils.VideoPlayer;
import com.brisato.lib.vr.listener.NVRScreenShotListener;

import ralvaren.udp.core.utils.MessageHelper;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XPanel;
import x.core.ui.XStaticModelActor;
import x.core.util.PicturesUtil;

public class CreatorAllBaseScene extends RenderBaseScene implements NVRScreenShotListener,
		ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {

	public HotPotDataManager hotPotDataManager;
	public boolean isPrepared;
	public XActorGroup selectorVideoGroup;
	public boolean isPauseMediaBySelector = false;

	/**
	 * In CMCC mode audio counts only if its URL resolves to a non-empty file URL. Otherwise a
	 * non-empty file name is enough.
	 */
	public boolean hasAllBackgroundAudio() {
		HotPotData.BackGroundAudio backGroundAudio = hotPotDataManager.getAllBackgroundAudio();
		if (Constants.value_isCMCC) {
			return backGroundAudio != null && backGroundAudio.getMFileUrl() != null &&
					!TextUtils.isEmpty(hotPotDataManager.getFileUrl(backGroundAudio.getMFileUrl()));
		}else {
			return backGroundAudio != null && !TextUtils.isEmpty(backGroundAudio.getMFileName());
		}
	}

	/**
	 * This uses the same rules as hasAllBackgroundAudio, applied to one scene.
	 */
	public boolean hasBackgroundAudio(int sceneId) {
		HotPotData.BackGroundAudio backGroundAudio = hotPotDataManager.getBackgroundAudio(sceneId);
		if (Constants.value_isCMCC) {
			return backGroundAudio != null && backGroundAudio.getMFileUrl() != null &&
					!TextUtils.isEmpty(hotPotDataManager.getFileUrl(backGroundAudio.getMFileUrl()));
		}else {
			return backGroundAudio != null && !TextUtils.isEmpty(backGroundAudio.getMFileName());
		}
	}

	/**
	 * 是否隐藏头显组
	 */
	public boolean mHeadGroupPaused = false;
	public SparseArray<TriggerData.TargetData> targetDataArray = new SparseArray<>();

	public boolean isNeedResetViewAngle;
	public boolean isVideoPaused;
	public VideoPlayer selectorVideoPlayer;
	public VideoPlayer videoPlayer;

	/**
	 * 获取选择器状态
	 */
	public SparseBooleanArray selectorStateArray = new SparseBooleanArray();
	/**
	 * 获取选择器中的视频组件（component）
	 */
	public SparseArray<XActor> selectorVideoSparseArray = new SparseArray<>();

	public XImageText imgLabel;
	public XImage panel_loadTip_img;
	public XLabel panel_loadTip_netSpeed_tip;

	public boolean is2D() {
		return renderMode == 0;
	}

	public boolean isTipVisible;

	/**
	 * The tip is marked hidden even if no label actor exists.
	 */
	public void hideLabel() {
		if (Constants.value_isCMCC) {
			setEnableActor(panel_loadTip_img,false);
			setEnableActor(panel_loadTip_netSpeed_tip,false);

		}else {
			if (imgLabel != null && imgLabel.isEnabled())
				imgLabel.setEnabled(false);
		}
		isTipVisible = false;
	}

	public int renderMode;

	/**
	 * Selectors count as showing only in render mode 0. Any other mode always returns false.
	 */
	public boolean hasSelectorShowing() {
		if (renderMode != 0) {
			return false;
		}
		if (selectorStateArray.size() > 0) {
			int size = selectorStateArray.size();
			for (int i = 0; i < size; i++) {
				if (selectorStateArray.valueAt(i)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isVideoPaused() {
		return isVideoPaused;
	}

	public AudioPlayer componentAudioPlayer;
	public NptData nptData;

	public void initModelDataOffsetAndSize(String hotPotID, XStaticModelActor modelActor) {
		if (hotPotDataManager != null) {
			hotPotDataManager.initModelDataOffsetAndSize(hotPotID, modelActor);
		}
	}

	public void initTriggerData(HotPotData.HotPot hotPot, HotspotBean bean, XActorGroup headGroup, boolean applyHotspotDisplay) {
		TriggerData.TargetData data = new TriggerData.TargetData();
		data.setId(hotPot.getMHotPotID());
		data.setType(hotPot.getMAttribute().getMHotPotTypeValue());
		HotPotData.HotspotInfo hotspotInfo = bean.hotspotInfo;
		data.setDisplayAlign(hotspotInfo != null ? hotspotInfo.getDisplayAlign() : hotPot.getMDisplayAlign());
		// When hotspot display is not applied, show type is forced to 1 and alignment to 0,
		// overriding the value set just above.
		data.setShowType(applyHotspotDisplay ? bean.hotPotShowType : 1);
		if (!applyHotspotDisplay) {
			data.setDisplayAlign(0);
		}
		// 场景切换热点：记录目标场景
		if (data.getType() == 6) {
			HotPotData.SceneSwitchHotPot sceneSwitchHotPot = hotPot.getMSceneSwitchHotPot();
			// The bean's hotspot info takes priority over the hotspot's own scene switch target.
			if (bean.hotspotInfo != null) {
				sceneSwitchHotPot = bean.hotspotInfo.getSceneSwitchHotPot();
			}
			if (sceneSwitchHotPot != null) {
				data.setSceneData(getSceneData(sceneSwitchHotPot.getMNextScene()));
			}
		}
		if (hotPot.getConditionTrigger() != null) {
			int conditionObj = hotPot.getConditionTrigger().getConditionObj();
			// A condition object of -1 means none, and the object id is then left unset.
			if (conditionObj != -1) {
				data.setObjectId(conditionObj);
			}
		}
		data.setHeadGroup(headGroup);
		// An entry with the same hotspot id replaces the earlier one.
		targetDataArray.put(hotPot.getMHotPotID(), data);
	}

	public boolean isGlobalHotspot(XActor actor) {
		return actor != null && actor.getName().startsWith("global");
	}

	public boolean isHeadGroupPaused() {
		return mHeadGroupPaused;
	}

	public boolean isNeedResetViewAngle() {
		return isNeedResetViewAngle;
	}

	/**
	 * This returns false when there is no connectivity service, no active network, or the network
	 * is unavailable.
	 */
	public boolean isNetworkConnected() {
		boolean isNetworkConnected;
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				isNetworkConnected = true;
			} else {
				isNetworkConnected = false;
			}
		} else {
			isNetworkConnected = false;
		}
		return isNetworkConnected;
	}

	public boolean isPauseMedia(int sceneId) {
		HotPotData.SkyBoxSceneAttribute skyBoxSceneAttribute = hotPotDataManager.getSkyBoxSceneAttribute(sceneId);
		if (skyBoxSceneAttribute != null) {
			// Only the first skin set is checked for the pause-media flag.
			HotPotData.SkinSet skinSet = skyBoxSceneAttribute.getMSkinSet(0);
			if (skinSet != null) {
				HotPotData.AudioHotPot audioHotPot = skinSet.getMAudioHotPot();
				if (audioHotPot != null && audioHotPot.getIsPauseMedia()) {
					return true;
				}
			}
		}
		return false;
	}

	public void intentBackWaitToPlay(Class<? extends XBaseScene> class1, String nptDataName, int sceneID){
		Intent intent = new Intent(this, class1);
		intent.putExtra("nptDataName", nptDataName);
		intent.putExtra("sceneId", sceneID);
		startScene(intent);
	}

	public void intentToScene(Class<? extends XBaseScene> class1){
		startScene(new Intent(this, class1));
	}
	public void intentToSceneWithName(Class<? extends XBaseScene> class1, boolean isShowName){
		Intent intent = new Intent(this, class1);
		intent.putExtra("isShowName", isShowName);
		startScene(intent);
	}

	public void handleSelectorVideoButton(HotPotData.Vec2 size, HotPotData.VideoComponent videoComponent, String videoName, int id,
	                                      final float selector_Plane_Size, final float selectorScale, final float opacity, final SelectorActorListener selectorActorListener,
	                                      final HotPotData.HotPot hotPot, final int jumpSceneId,
	                                      final int type, final float panelWidth, final float panelHeight, final HotPotData.Vec2 mPos,
	                                      final XPanel panel,
	                                      int showLevel, final float selectorWidth, final float panelSize) {
		//获取视频地址
		final String videoPath = videoComponent.getVideoPath();
		final boolean videoAutoreplay = videoComponent.getVideoAutoReplay();
		videoComponent.getVideoPlayOnbegin();
		final boolean selectorVideoPauseOther = videoComponent.getVideoPauseOther();
		final long videoStartTime = videoComponent.getVideoStartTime();


		//初始化组件平面与视频分开
		float videoComponentPlaneSizeX = size.getMX()/selector_Plane_Size*selectorScale;
		float videoComponentPlaneSizeY = size.getMY()/selector_Plane_Size*selectorScale;
		float videoComponentPlanePosX = (mPos.getMX()/selector_Plane_Size*selectorScale +
				(videoComponentPlaneSizeX/selectorWidth-panelWidth)/2);
		// Y is mirrored against x. For example, panelHeight 6, size y 2 and mPos y 50 (same scale)
		// give (6 - 2) / 2 - 1 = 1.
		float videoComponentPlanePosY = ((panelHeight -videoComponentPlaneSizeY/selectorWidth)/2 -
				mPos.getMY()/selector_Plane_Size*selectorScale);

		if (!TextUtils.isEmpty(videoPath)) {
			BaseData.FilePositionInfo filePositionInfo = null;
			boolean hasFilePosition = false;
			String videoFilePath = videoPath;
			// When file position info is used, the raw videoPath is passed on unchanged. Otherwise
			// it is resolved to a local file or a remote URL.
			if (CreatorHelper.isNeedGetFileInfo){
				filePositionInfo = CreatorHelper.getFilePositionInfo(videoPath);
				hasFilePosition = filePositionInfo != null;
			}else{
				if (Constants.TAG_ISLOCAL) {
					videoFilePath = FileUtils.getVideoPath(nptData, videoPath);
				} else {
					videoFilePath = hotPotDataManager.getFileUrl(videoPath);
				}
			}
			final XActorGroup videoComponentGroup = new XActorGroup();
			videoComponentGroup.setName("component" + id);
			videoComponentGroup.setSize(videoComponentPlaneSizeX, videoComponentPlaneSizeY);
			selectorVideoSparseArray.put(id,videoComponentGroup);
			videoComponentGroup.setEventListener(selectorActorListener);
			setSyncVrUnSelection(videoComponentGroup);
			if (hotPot != null || jumpSceneId != 0) {
				GazeEventHelper.setTranslateAnimation(videoComponentGroup, 0.4f);
				this.setActorSandSparseArray(hotPot, videoComponentGroup, type, id);
			}
			final VideoPlayer videoSelectorPlayer = new VideoPlayer(this);
			videoSelectorPlayer.setSelectorComponentGroup(panel);
			// Dismissing the component group stops its player.
			videoComponentGroup.setStateListener(new SimpleActorStateListener(){
				@Override
				public void onActorDismiss(XActor caller) {
					videoSelectorPlayer.stop();
				}
			});
			// This is a one-slot array so the asynchronous load callbacks can assign the
			// thumbnail. It stays null until a load completes, so every later use checks for null.
			final XImage[] thumb = new XImage[]{null};
			if (!TextUtils.isEmpty(videoName)){
				final String videoNameFilePath = getImagePath(videoName);
				BaseData.FilePositionInfo videoNameFilePositionInfo = null;
				if (CreatorHelper.isNpx) {
					videoNameFilePositionInfo = hotPotDataManager.getFilePositionInfo(videoName);
				}
				if (!FileUtils.isOnlineResource(videoNameFilePath)) {
					ImageLoaderUtils.loadImage(this, videoNameFilePositionInfo, videoNameFilePath, videoNameFilePath, new KtxLoadListener() {
						@Override
						public void onLoadComplete(String path) {
							thumb[0] = ActorUtils.getImage(path, videoComponentPlaneSizeX, videoComponentPlaneSizeY);
							thumb[0].setName("thumb");
							thumb[0].setAlpha(opacity);
							videoComponentGroup.addChild(thumb[0], new XActorGroup.LayoutParam(0, 0, 0, 0));
							setOverLay(panel);
						}
					});
				} else {
					final Activity activity = this.getActivity();
					if (activity != null) {
						// The online thumbnail load is started on the UI thread, because Glide
						// loads into a target from the main thread. With no Activity, the
						// component has no thumbnail.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
									GlideUtils.load(activity, videoNameFilePath, new RequestOptions()
											.centerCrop()
											.override((int) videoComponentPlaneSizeX, (int) videoComponentPlaneSizeY)
										, new Texture2DTarget() {
												@Override
												protected void initWithTextureId(int textureId) {
													// A texture id of zero or below means no texture,
													// and the thumbnail is skipped.
													if (textureId <= 0) {
														return;
													}
													thumb[0] = new XImage();
													thumb[0].setTextureId(textureId, videoComponentPlaneSizeX, videoComponentPlaneSizeY);
													thumb[0].setName("thumb");
													thumb[0].setAlpha(opacity);
													videoComponentGroup.addChild(thumb[0], new XActorGroup.LayoutParam(0, 0, 0, 0));
													setOverLay(panel);
												}
											});
							}
						});
					}
				}
			}

			// Index 0 turns true only in onPrepared and sends later triggers to the pause or
			// resume branch. Index 1 is true while a load is in flight. Both live in an array so
			// the anonymous listeners can change them.
			final boolean[] isPrepared = {false, false};
			XImage playBtn = new XImage("ic_play_focused_t.png", "ic_play_default_t.png");
			playBtn.setSize(videoComponentPlaneSizeX / 6, videoComponentPlaneSizeX / 6);
			playBtn.setName("play");
			final XImage play = playBtn;
			videoComponentGroup.addChild(play, new XActorGroup.LayoutParam(0, 0, 0.02f, 4));

			final String finalVideoFilePath = videoFilePath;
			final boolean finalVideoAutoreplay = videoAutoreplay;
			final boolean finalHasFilePosition = hasFilePosition;
			final BaseData.FilePositionInfo finalFilePositionInfo = filePositionInfo;
			final long finalVideoStartTime = videoStartTime;
			SimpleActorEventListener btnListener = new SimpleActorEventListener() {

				@Override
				public boolean onGazeTrigger(XActor actor) {
					// During a drag the trigger returns false, so the gaze is not consumed and
					// does not toggle playback.
					if (getBaseSceneModel() != null && getBaseSceneModel().isDragging()) {
						return false;
					}

					// A component linked to a hotspot or a jump scene hands the trigger to the
					// selector listener instead of playing video.
					if (hotPot != null || jumpSceneId != 0) {
						if (selectorActorListener != null) {
							return selectorActorListener.onGazeTrigger(actor);
						}
					}

					// A "replay" tag forces a fresh load even after preparation by clearing both
					// flags first. Without a "replay" tag, an unprepared video reaches this branch
					// only once until onPrepared clears index 1.
					final Object tagObject = play.getTag();
					if (!isPrepared[0] || "replay".equals(tagObject)) {
						if ("replay".equals(tagObject)) {
							play.setTag(null);
							isPrepared[0] = false;
							isPrepared[1] = false;
						}
						if(!isPrepared[1]) {
							isPrepared[1] = true;//防止加载视频时重复加载
						}else{
							return true;
						}
							playSelectorComponentVideo(selectorVideoPauseOther);
							final XActor videoSurface = new XActorGroup();
							videoSurface.setSize(videoComponentPlaneSizeX, videoComponentPlaneSizeY);
							videoComponentGroup.addChild(videoSurface, new XActorGroup.LayoutParam(0.0F, 0.0f, 0.0F, 1));
							// These fields always point at the most recently started selector
							// video.
							selectorVideoPlayer = videoSelectorPlayer;
							selectorVideoGroup = videoComponentGroup;
							videoSelectorPlayer.play(finalVideoFilePath, finalVideoAutoreplay, finalHasFilePosition,
									finalFilePositionInfo, videoComponentPlaneSizeX,videoComponentPlaneSizeY,
									false, 0, videoSurface, false, finalVideoStartTime, 0L, null,opacity);
							play.setEnabled(false);
							if (ProductType.isPhone()){
								sendMessage(MessageHelper.buildMessageObject(24, 10, id));
							}
					} else {
						// When a video is paused, the audio it silenced comes back: the component
						// player when isPauseMediaBySelector is set, otherwise the scene audio.
						if (videoSelectorPlayer.isPlaying() && !videoSelectorPlayer.isCompleted()) {
							videoSelectorPlayer.pause(true);
							//增加如果有视频暂停声音
							if(isPauseMediaBySelector){
								if (!componentAudioPlayer.isPlaying()) {
									componentAudioPlayer.start();
								}
							}else {
								resumeSceneAudio();
							}
							play.setEnabled(true);
							if (ProductType.isPhone()){
								sendMessage(MessageHelper.buildMessageObject(24, 11, id));
							}
						} else {

							// In the preview scene, a video paused by a scene-level replay
							// restarts from the beginning when isReplayVideo is 1. Every other
							// case resumes where it stopped.
							if (CreatorAllBaseScene.this instanceof CreatorNpuPreviewScene){
								boolean isReplayVideo = ((CreatorNpuPreviewScene) CreatorAllBaseScene.this).getVideoSceneModel().isReplayVideo == 1;
								if (isReplayVideo && videoSelectorPlayer.isVideoSceneReplayPause()){
									videoSelectorPlayer.replay();
									videoSelectorPlayer.setVideoSceneReplayPause(false);
								}else{
									videoSelectorPlayer.start();
								}
							}else{
								videoSelectorPlayer.start();
							}
							//增加如果有视频暂停声音
							if(isPauseMediaBySelector){
								if (componentAudioPlayer.isPlaying()) {
									componentAudioPlayer.pause();
								}
							}else if (selectorVideoPauseOther) {
								pauseSceneAudio();
							}
							if (ProductType.isPhone()){
								sendMessage(MessageHelper.buildMessageObject(24, 10, id));
							}
							play.setEnabled(false);
						}
					}
					return true;
				}
			};
			play.setEventListener(btnListener);

			// 点击视频区域时暂停正在播放的视频
			SimpleActorEventListener groupListener = new SimpleActorEventListener() {

				@Override
				public boolean onGazeTrigger(XActor actor) {
					if (getBaseSceneModel() != null && getBaseSceneModel().isDragging()) {
						return false;
					}

					if (hotPot != null || jumpSceneId != 0) {
						if (selectorActorListener != null) {
							return selectorActorListener.onGazeTrigger(actor);
						}
					}

					// The area only pauses a prepared, playing, unfinished video, and never starts
					// one.
					if (isPrepared[0] && videoSelectorPlayer.isPlaying() && !videoSelectorPlayer.isCompleted()) {
						videoSelectorPlayer.pause(true);
						play.setEnabled(true);
						if(isPauseMediaBySelector){
							if (!componentAudioPlayer.isPlaying()) {
								componentAudioPlayer.start();
							}
						}else {
							resumeSceneAudio();
							if (selectorVideoPauseOther && !componentAudioPlayer.isPlaying()) {
								componentAudioPlayer.start();
							}
						}
						if (ProductType.isPhone()){
							sendMessage(MessageHelper.buildMessageObject(24, 11, id));
						}
					}
					return true;
				}
			};
			videoComponentGroup.setEventListener(groupListener);


			VideoPlayer.OnPlayerEventListener playerEventListener = new VideoPlayer.OnPlayerEventListener() {

				@Override
				public void onComponentPlay(boolean playNow) {
					play.setEnabled(false);

				}

				@Override
				public void onComponentPause(boolean playNow) {
					play.setEnabled(true);

				}

				@Override
				public void onRenderingStart() {
					// Player callbacks can arrive after the scene stops running, so UI changes are
					// skipped then.
					if (isRunning()) {
						if (thumb[0] != null) {
							thumb[0].setEnabled(false);
						}
					}
				}

				// Clearing index 1 here lets a later "replay" tag start a new load.
				@Override
				public void onPrepared() {
					if (isRunning()) {
						isPrepared[0] = true;
						isPrepared[1] = false;
						play.setEnabled(false);
					}
				}

				// With either encryption flag set, the thumbnail is hidden only by
				// onRenderingStart.
				@Override
				public void onVideoSizeChanged(int width, int height) {
					if (isRunning() && !CreatorHelper.isEncrypted
							&& !CreatorHelper.isNpxEncrypted
					) {
						if (thumb[0] != null) {
							thumb[0].setEnabled(false);
						}
					}
				}

				@Override
				public void onCompletion() {
					if (isRunning()) {
						play.setEnabled(true);
					}
				}

				// On error the thumbnail and play button come back so the user can retry.
				@Override
				public void onError() {
					if (isRunning()) {
						play.setEnabled(true);

						if (thumb[0] != null) {
							thumb[0].setEnabled(true);
						}
					}
				}
			};
			videoSelectorPlayer.setPlayerEventListener(playerEventListener);
			panel.addChild(videoComponentGroup, new XActorGroup.LayoutParam(videoComponentPlanePosX, videoComponentPlanePosY, 0, showLevel + 8));

			setSelectorComponentRotation(panel,videoComponentGroup,panelSize,type);
		}else{
			// The 10x10 white texture is created once under this name and shared by every
			// component without a video.
			if (!PicturesUtil.isBitmapTextureCreated("videoComponentTexture")) {
				PicturesUtil.createBitmapTexture(Utils.generateBitmapNoEdge(10, 10, Color.WHITE), "videoComponentTexture");
			}
			final XImage videoComponentImage = new XImage("videoComponentTexture");
			videoComponentImage.setSize(videoComponentPlaneSizeX, videoComponentPlaneSizeY);
			videoComponentImage.setName("component" + id);
			videoComponentImage.setAlpha(opacity);
			videoComponentImage.setEventListener(selectorActorListener);
			setSyncVrUnSelection(videoComponentImage);
			if (hotPot != null || jumpSceneId != 0) {
				GazeEventHelper.setTranslateAnimation(videoComponentImage, 0.4f);
				this.setActorSandSparseArray(hotPot, videoComponentImage, type, id);
			}
			panel.addChild(videoComponentImage, new XActorGroup.LayoutParam(videoComponentPlanePosX, videoComponentPlanePosY, 0, showLevel + 8));
			setSelectorComponentRotation(panel,videoComponentImage,panelSize,type);
		}
	}

}
