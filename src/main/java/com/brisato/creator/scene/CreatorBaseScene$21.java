package com.brisato.creator.scene;

import com.brisato.creator.data.VideoData;
import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.utils.VideoPlayer;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;

public class CreatorBaseScene$21 implements IXActorEventListener{

	public  final CreatorBaseScene scene;
	public  final XImage play;
	public  final boolean[] isPrepared;
	public  final VideoPlayer videoPlayer;
	public  final XActorGroup videoGroup;
	public  final boolean isLive;
	public  final VideoData videoData;
	public  final float videoWidth;
	public  final float videoHeight;
	public  final String finalVideoName;

	public CreatorBaseScene$21(CreatorBaseScene scene, XImage play, boolean[] isPrepared, VideoPlayer videoPlayer, XActorGroup videoGroup, boolean isLive, VideoData videoData, float videoWidth, float videoHeight, String finalVideoName){
		this.scene = scene;
		this.play = play;
		this.isPrepared = isPrepared;
		this.videoPlayer = videoPlayer;
		this.videoGroup = videoGroup;
		this.isLive = isLive;
		this.videoData = videoData;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		this.finalVideoName = finalVideoName;
	}

	@Override
	public void onAnimation(XActor xActor, boolean animating) {
	}

	@Override
	public void onGazeEnter(XActor xActor) {
		if (!ProductType.isPhone() && !this.scene.getAllBaseSceneModel().getPopupView().isPopupShow()) {
			this.play.setImageName("ic_play_focused_t.png");
		}
	}

	@Override
	public void onGazeExit(XActor xActor) {
		if (!ProductType.isPhone() && !this.scene.getAllBaseSceneModel().getPopupView().isPopupShow()) {
			this.play.setImageName("ic_play_default_t.png");
		}
	}

	@Override
	public boolean onGazeTrigger(XActor xActor) {
		CreatorBaseScene baseScene = this.scene;

		if (baseScene.isOnKeyDownConsume){
			return true;
		} else if(baseScene.getBaseSceneModel().isDragging()){
			return false;
		}
		if (!ProductType.isPhone() && this.scene.getAllBaseSceneModel().getPopupView().isPopupShow()) {
			return true;
		} else {
			if (this.isPrepared[0]) {
				if (this.videoPlayer.isPlaying() && !this.videoPlayer.isCompleted()) {
					this.videoPlayer.pause(true);
					this.play.setImageName("ic_play_focused_t.png", "ic_play_default_t.png");
				} else {
					if (this.scene instanceof CreatorNpuPreviewScene) {
						boolean isReplayVideo = ((CreatorNpuPreviewScene)this.scene).getVideoSceneModel().isReplayVideo == 1;
						if (isReplayVideo && this.videoPlayer.isVideoSceneReplayPause()) {
							this.videoPlayer.replay();
							this.videoPlayer.setVideoSceneReplayPause(false);
							XActor thumb = this.videoGroup.getChild("videoThumb");
							if (thumb != null) {
								thumb.setEnabled(false);
							}
						} else {
							this.videoPlayer.start();
						}
					} else {
						this.videoPlayer.start();
					}

					this.play.setImageName("ic_pause_focused_t.png", "ic_pause_default_t.png");
					this.play.setEnabled(false);
				}
			} else if (!this.isPrepared[1]) {
				this.isPrepared[1] = true;
				if (this.isLive) {
					if (Utils.isNetworkConnected(this.scene.getApplicationContext())) {
						long liveID = this.videoData.getLiveId();
						if (liveID == 0L) {
							this.scene.playLiveVideo("", videoData, false, this.videoWidth, this.videoHeight, this.videoGroup);
						} else {
							RetrofitHelper.getInstance().getLiveData( liveID, new CreatorBaseScene$21$1(this), new CreatorBaseScene$21$2(this));
						}
					}
				} else {
					this.scene.runOnMainThread(new CreatorBaseScene$21$3(this));
				}

				this.play.setEnabled(false);
			}

			if (this.scene.getBaseSceneModel() != null) {
				if (this.scene.getBaseSceneModel().isReadyDrag()) {
					this.scene.getBaseSceneModel().onKeyUp(23);
				}
			}

			return true;
		}
	}
}
