package com.brisato.creator.scene;

import com.brisato.creator.listener.CloseActorListener;

public class CreatorBaseScene$21$3 implements Runnable{
	
 public final CreatorBaseScene$21 outer;

	public CreatorBaseScene$21$3(CreatorBaseScene$21 outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		this.outer.videoPlayer.play( this.outer.finalVideoName, this.outer.videoData.isAutoReplay(), this.outer.videoData.isHasFilePos(),  this.outer.videoData.getPositionInfo(), this.outer.videoWidth, this.outer.videoHeight, false, this.outer.videoData.getVideoType(), this.outer.videoGroup, false,  this.outer.videoData.getStartTime(), this.outer.videoData.getEndTime(), CloseActorListener.MemberHelper.build(this.outer.videoData.isGlobal(),this.outer.videoData.getHotspotType(),this.outer.videoData.getHotspotName()), this.outer.videoData.getAlpha());
	}
}
