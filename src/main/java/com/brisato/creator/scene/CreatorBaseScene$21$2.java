package com.brisato.creator.scene;

import e.a.a0.f_2;

public class CreatorBaseScene$21$2 implements f_2<Throwable> {
	public final CreatorBaseScene$21 outer;

	public CreatorBaseScene$21$2(CreatorBaseScene$21 outer) {
		this.outer = outer;
	}

	@Override
	public void accept(Throwable throwable) {
		this.outer.scene.playLiveVideo("",  this.outer.videoData, false, this.outer.videoWidth, this.outer.videoHeight, this.outer.videoGroup);
	}
}
