package com.brisato.creator.scene;

import android.util.Log;

import app.text.StringUtil;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.RingData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.SelectorAudioData;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.model.HotspotGroupHelper;
import com.brisato.creator.report.ReportManager;
import com.brisato.creator.utils.AudioPlayer;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.BackgroundAudioPlayer;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.NavigationView;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.ArrayList;
import java.util.List;

import ralvaren.udp.core.utils.MessageHelper;
import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XImageText;

/**
 * Scene base that links hotspot selectors, selector panels and their audio to scene switching; the
 * inner listener classes read and write this scene's fields directly.
 */
public class CreatorAllBaseScene extends RenderBaseScene
		implements NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {
	public float actorFactor = 1.0F;
	public boolean isNeedResetViewAngle;
	public boolean forceSwitch;
	public HotPotDataManager hotPotDataManager;
	public CreatorGlobalApplication app;
	public XActor globalSelector;
	public boolean isOnKeyDownConsume;
	public NptData nptData;
	public List<SceneData> sceneList = new ArrayList<>();
	/**
	 * Starts at -1 until a scene is set; selector listeners compare their target scene with it to
	 * decide on a forced switch.
	 */
	public int sceneId = -1;
	public AudioPlayer audioPlayer;
	public BackgroundAudioPlayer backgroundAudioPlayer;
	public boolean mSelectorAudioUsing = false;
	public List<SelectorAudioData> selectorAudioDataList = new ArrayList<>();
	/**
	 * Media kind stopped when a panel entry starts its audio: 1 stops audio, 2 stops video.
	 */
	public int type;
	public boolean isPauseMediaBySelector;
	public AudioPlayer componentAudioPlayer;
	/**
	 * Id of the panel entry whose audio was started last; triggering that same id again does
	 * nothing.
	 */
	public int lastSelectorId;
	public long clickTime;
	public float[] mLastAngles;
	public NavigationView mNavigationView;
	public boolean mPressingConfirm = false;

	public class SelectorActorListener implements IXActorEventListener {
		public XActorGroup group;
		public HotPotData.HotPot hotPot;
		public int id;
		public int sceneId;
		public RingData ringData;
		public int jumpSceneStartTime;
		public boolean isXAndroidViewClick = false;

		public SelectorActorListener(int _sceneId, int id_, HotPotData.HotPot hotPot, XActorGroup group, int jumpSceneStartTime) {
			this.sceneId = _sceneId;
			this.id = id_;
			this.hotPot = hotPot;
			this.group = group;
			this.jumpSceneStartTime = jumpSceneStartTime;
			// Ring data is resolved once here; a ring hotspot whose data resolves to null is
			// ignored on trigger.
			if (hotPot != null && hotPot.hasRingHotspot()) {
				ringData = DataUtils.getRingData(hotPot, nptData, hotPotDataManager);
			}
		}

		@Override
		public void onAnimation(XActor actor, boolean isBegin) {
		}

		@Override
		public void onGazeEnter(XActor actor) {
            selectorActorGazeEnter(hotPot);
		}

		@Override
		public void onGazeExit(XActor actor) {
            selectorActorGazeExit(hotPot);
        }

		@Override
		public boolean onGazeTrigger(XActor actor) {
			// Gaze triggers are ignored while dragging, so a drag never ends in a click; false
			// leaves the event unconsumed.
			if (getBaseSceneModel() != null && getBaseSceneModel().isDragging()) {
				return false;
			}
			// A key-down handler already took this input, so it is consumed without acting.
			if (isOnKeyDownConsume) {
				return true;
			}
			if (isXAndroidViewClick) {
				if (ProductType.isPhone()) {
					return onTrigger(actor);
				} else {
					long time = System.currentTimeMillis();
					// only accept a view click that follows the click time closely
					if (time - clickTime < 250) {
						return onTrigger(actor);
					}
				}
			} else {
				return onTrigger(actor);
			}
			return false;
		}

		private boolean onTrigger(XActor actor) {
			// A nonzero scene id makes this a jump selector; zero shows the hotspot's own content
			// in place.
			if (sceneId != 0) {
				for (SceneData itr : sceneList) {
					if (sceneId != itr.getSceneId()) {
						continue;
					}
					if (ProductType.isPhone()) {
						String jsonStr = MessageHelper.buildHotpotMessageObject(1, id);
						sendMessage(jsonStr);
					} else {
						if (group == globalSelector) {
							mNavigationView.hide();
						}
					}
					// Jumping to the scene already shown sets forceSwitch so the switch still
					// runs; it is cleared right after.
					if (CreatorAllBaseScene.this.sceneId == sceneId) {
						forceSwitch = true;
					}
					ReportManager.getInstance().componentClick(id, 2);
					// The start time is set before switching so the target scene begins from it.
					itr.setStartTime(jumpSceneStartTime);
					switchSceneHotpot(itr, this.hotPot);
					if (forceSwitch) {
						forceSwitch = false;
					}
					// On phone only the first scene with this id is used; elsewhere the loop goes
					// on through the list.
					if (ProductType.isPhone()) {
						return true;
					}
				}
			} else {
				if (hotPot != null) {
					ReportManager.getInstance().componentClick(id, 1);
					// Each branch below first looks for an actor already built under its type name
					// plus the hotspot id, for example "image12", and re-enables it; only when
					// none exists is it loaded.
					XActorGroup newGroup = handleSelectorInit(hotPot, group, id);
					if (hotPot.hasMImageHotPot()) {
						XActor selectorActor = newGroup
								.getChild(StringUtil.newStringBuilder("image").append(hotPot.getMHotPotID()).toString());
						if (selectorActor != null) {
							selectorActor.setEnabled(true);
							HotspotGroupHelper.refreshSelectorGroupSize(newGroup, selectorActor);
						} else {
							loadImageHotPot(hotPot, 0, 0, true, null, newGroup, true);
						}
					} else if (hotPot.hasMLabelHotPot()) {
						XActor selectorActor = newGroup
								.getChild(StringUtil.newStringBuilder("text").append(hotPot.getMHotPotID()).toString());
						if (selectorActor != null) {
							selectorActor.setEnabled(true);
							HotspotGroupHelper.refreshSelectorGroupSize(newGroup, selectorActor);
						} else {
							loadLabelHotPot(hotPot, 0, 0, true, null, newGroup, true);
						}
					} else if (hotPot.hasMImageListHotPot()) {
						XActor selectorActor = newGroup
								.getChild(StringUtil.newStringBuilder("imageList").append(hotPot.getMHotPotID()).toString());
						if (selectorActor != null) {
							// Image lists have their index reset before being shown again.
							resetImageListIndex(selectorActor);
							selectorActor.setEnabled(true);
							HotspotGroupHelper.refreshSelectorGroupSize(newGroup, selectorActor);
						} else {
							loadImageListHotPot(hotPot, 0, 0, true, null, newGroup, true);
						}
					} else if (hotPot.hasMImageTxtHotPot()) {
						XActor selectorActor = newGroup
								.getChild(StringUtil.newStringBuilder("imageText").append(hotPot.getMHotPotID()).toString());
						if (selectorActor != null) {
							selectorActor.setEnabled(true);
							HotspotGroupHelper.refreshSelectorGroupSize(newGroup, selectorActor);
						} else {
							loadImageTextHotPot(hotPot, 0, 0, true, null, newGroup, true);
						}
					} else if (hotPot.hasMAudioHotPot()) {
						handleSelectorAudio(hotPot, actor, newGroup);
					} else if (hotPot.hasMVideoImageHotPot()) {
						handleSelectorVideo(hotPot, actor, newGroup);
					} else if (hotPot.hasHyperlinkHotspot()) {
						handleSelectorLink(hotPot, 0, 0, newGroup, true);
					} else if (hotPot.hasRingHotspot() && ringData != null) {
						loadNewPage(ringData);
					}
				}
			}
			// A view click in VR ends the press-and-follow state so the follow runnable stops
			// firing.
			if (ProductType.isVr()) {
				if (isXAndroidViewClick) {
					mPressingConfirm = false;
					mLastAngles = null;
					getMainHandler().removeCallbacks(mFollowRunnable);
				}
			}
			return true;
		}

		public void setXAndroidViewClick(boolean isXAndroidViewClick) {
			this.isXAndroidViewClick = isXAndroidViewClick;
		}
	}

	public class SelectorPanelEventListener implements IXActorEventListener {
		public int id;
		public int hotId;

		public SelectorPanelEventListener(int id, int hotId) {
			this.id = id;
			this.hotId = hotId;
		}

		@Override
		public void onAnimation(XActor actor, boolean isBegin) {
		}

		@Override
		public void onGazeEnter(XActor actor) {
		}

		@Override
		public void onGazeExit(XActor actor) {
		}

		@Override
		public boolean onGazeTrigger(XActor actor) {
			if (getBaseSceneModel() != null && getBaseSceneModel().isDragging()) {
				return false;
			}
			if (isOnKeyDownConsume) {
				return true;
			}
			if (ProductType.isSyncPhone()) {
				String jsonStr = MessageHelper.buildHotpotMessageObject(14, hotId);
				sendMessage(jsonStr);
			}
			if (selectorAudioDataList != null && selectorAudioDataList.size() > 0) {
				for (SelectorAudioData data : selectorAudioDataList) {
					AudioPlayer audioPlayer = data.getAudioPlayer();
					if (data.getId() == id) {
						// Selecting the entry that is already active leaves its player as it is.
						if (lastSelectorId != id) {
							mSelectorAudioUsing = true;
							if (type == 1) {
								stopAudio();
							} else if (type == 2) {
								stopVideo();
							}
							// The previous flag is kept so scene audio resumes only when the last
							// entry paused media and this one does not.
							boolean lastStatus = isPauseMediaBySelector;
							isPauseMediaBySelector = data.isPauseMedia();
							if (isPauseMediaBySelector) {
								if (hasBackgroundAudio(sceneId)) {
									backgroundAudioPlayer.pause();
								}
								// With app-wide background audio that should play, the application
								// player is paused; otherwise only this scene's background audio
								// is.
								if (hasAllBackgroundAudio() && isNeedToPlayAllBackgroundAudio()) {
									if (app != null) {
										app.pause();
									}
								} else {
									if (hasAllBackgroundAudio(sceneId)) {
										BackgroundAudioManager.getInstance().pause(sceneId);
									}
								}
								pauseComponentVideoPlayer();
								stopSelectorComponentVideo();
								if (CreatorAllBaseScene.this instanceof CreatorNpuPreviewScene) {
									CreatorNpuPreviewScene scene = (CreatorNpuPreviewScene) CreatorAllBaseScene.this;
									scene.getVideoSceneModel().pauseVideo(true);
								}
							}
							if (lastStatus && !isPauseMediaBySelector) {
								resumeSceneAudio();
							}
							/* judge if playing */
							if (audioPlayer != null && !audioPlayer.isPlaying()) {
								audioPlayer.start();
							}
							componentAudioPlayer = audioPlayer;
							lastSelectorId = id;
						}
					} else {
						/*
						* other audio playing
						*/
						if (audioPlayer != null && audioPlayer.isPlaying()) {
							audioPlayer.pause();
						}
					}
				}
			}
			return true;
		}
	}

	public class MarkRunnable implements Runnable {
		public XImage mark;

		public MarkRunnable(XImage mark) {
			this.mark = mark;
		}

		@Override
		public void run() {
			mark.setEnabled(false);
		}
	}

	public class HideBtnRunnable implements Runnable {
		public XImageText scaleUp;
		public XImageText scaleDown;

		public HideBtnRunnable(XImageText mark_scaleUp, XImageText mark_scaleDown) {
			this.scaleUp = mark_scaleUp;
			this.scaleDown = mark_scaleDown;
		}

		@Override
		public void run() {
			// Only buttons that are still enabled are disabled.
			if (scaleUp.isEnabled()) {
				scaleUp.setEnabled(false);
			}
			if (scaleDown.isEnabled()) {
				scaleDown.setEnabled(false);
			}
		}
	}

	public class HotspotBean {
		public List<String> animationPathList;

		public String hotPotImageName;
		public String name;
		public int hotPotShowType;
		public int hotPotDisappearType;
		public HotPotData.Vec2 position;
		public Vec3 centerPosition;
		public boolean isShowName;
		public int state;
		public float hotPotWidth;
		public float hotPotHeight;
		public int id;
		public float fontSize;
		public float actorNameHeight;
		public HotPotData.HotspotInfo hotspotInfo;
		public HotPotData.HotPotAppearance appearance;
		public boolean isModel;
        public boolean isGif;
        public boolean isWebp;
		public boolean isAnimatedWebp = false;
		public float scale = 1f;
		public float opacity = 1f;
		public boolean isShow = true;

		/**
		 * Fills this bean from the hotspot and returns it. Hotspot info, when present, overrides
		 * the icon position and the label size.
		 */
		public HotspotBean buildHotspotBean(HotPotData.HotPot hotPot) {
			HotPotData.HotPotAttribute att = hotPot.getMAttribute();
			id = hotPot.getMHotPotID();
			name = hotPot.getMName();
			isShowName = hotPot.getMShowName() == 1 ? true : false;
			hotPotShowType = 0;
			hotPotDisappearType = 0;
			hotPotShowType = hotPot.getMDisplayMode().getNumber();
			hotPotDisappearType = hotPot.getMDisappearMode().getNumber();

			appearance = att.getMAppearance();
			if (Constants.TAG_ISLOCAL) {
				hotPotImageName = appearance.getMAppearanceImage();
				// Local builds keep only the part after the last "/".
				hotPotImageName = StringUtil.substringAfterLast(hotPotImageName, "/", 1);
			} else {
				hotPotImageName = hotPotDataManager
						.getFileUrl(fileChoose(appearance.getMFileUrl(), appearance.getMAppearanceImage()));
			}
			position = hotPot.getMPosition();
			Log.d("CreatorAllBaseScene", StringUtil.newStringBuilder("buildHotspotBean: ").append(position).toString());
			hotspotInfo = DataUtils.getHotspotInfo(hotPot);
			if (hotspotInfo != null) {
				position = hotspotInfo.getIconPos();
				Log.d("CreatorAllBaseScene", StringUtil.newStringBuilder("buildHotspotBean: ").append(position).toString());
			}

			float angleX = position.getMX();
			float angleY = position.getMY();
			state = hotPot.getMState();
	        isModel = FileUtils.isModel(hotPotImageName);
	        isGif = FileUtils.isGIF(hotPotImageName);
	        isWebp = FileUtils.isWebp(hotPotImageName);
	        // A WebP counts as animated only when gif image info can be read from it.
	        if (isWebp && CreatorHelper.getGifImageInfo(hotPotImageName) != null) {
	            isAnimatedWebp = true;
	        }
			// Hotspots in state 0 and models get 90 degrees added to the horizontal angle, plus
			// 180 more when the view angle is reset: 30 becomes 120, or 300.
			if (state == 0 || isModel) {
				angleX = angleX + 90.0F;
	            if (isNeedResetViewAngle) {
	                angleX = angleX + 180.0F;
				}
			}
			centerPosition = Utils.getSpherePoint(angleX, angleY, getRadius(hotspotInfo));
			hotPotWidth = 1.0f;
			hotPotHeight = 1.0f;
			if (hotPot.hasMLabelSize()) {
				HotPotData.Vec2 labelSize = hotPot.getMLabelSize();
				// Size divided by 50 and scaled by actorFactor: a 100 x 50 label with actorFactor
				// 1 gives 2.0 x 1.0.
				hotPotWidth = labelSize.getMX() / 50.0F * actorFactor;
				hotPotHeight = labelSize.getMY() / 50.0F * actorFactor;
			}

			fontSize = 14f;
			if (hotspotInfo != null) {
				if (hotspotInfo.hasLabelSize()) {
					HotPotData.Vec2 labelSize = hotspotInfo.getLabelSize();
					hotPotWidth = labelSize.getMX() / 50.0F * actorFactor;
					hotPotHeight = labelSize.getMY() / 50.0F * actorFactor;
				}
				fontSize = hotspotInfo.getFontSize();
			}
			// Font size is raised to at least 12 and then scaled by 1.3: 10 becomes 15.6, and with
			// actorFactor 1 the name height is 15.6 / 14 * 0.65, about 0.72.
			if (fontSize < 12.0F) {
				fontSize = 12.0F;
			}
			fontSize *= 1.3f;
			actorNameHeight = actorFactor * 0.65F;
			actorNameHeight = fontSize / 14f * actorNameHeight;

			// Below version 590 the defaults stay: scale 1, opacity 1, shown.
			if (CreatorHelper.version >= 590) {
				scale = hotPot.getScale();
				opacity = hotPot.getOpacity();
				isShow = hotPot.getIsShow();
			}

	        // Below version name 6.0.0 animationPathList stays null.
	        if (Utils.compareVersion(CreatorHelper.versionName, "6.0.0") >= 0) {
				animationPathList = hotPot.getAnimationPathList();
			}
			return this;
		}
	}

	public static class LabelBean {
		public String title;

		public float charSize;
		public int textColor;
		public int bgColor;
		public int alignment;
		public boolean italic;
		public boolean bold;
		public boolean underline;
		public int textEffect;
		public float spacingMultiplier;
		public float letterSpacing;
		public String textFont;
		public String textureName;
		public float bgH;
		public float bgW;
		public int hotPotID;
	}
}
