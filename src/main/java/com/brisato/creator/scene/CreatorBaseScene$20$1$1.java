package com.brisato.creator.scene;

import java.io.File;

/**
 * Shows the downloaded video thumbnail on the render thread.
 */
public class CreatorBaseScene$20$1$1 implements Runnable{
	public  final CreatorBaseScene$20$1 outer;
	public  final File resource;

	public CreatorBaseScene$20$1$1(CreatorBaseScene$20$1  outer,  File resource)  {
		this.outer = outer;
		this.resource = resource;
	}

	@Override
	public void run() {
		CreatorBaseScene$20 outer = this.outer.outer;
		outer.scene.loadImage(outer.videoData.getSnapPath(), this.resource.getAbsolutePath(), 0, 0, outer.videoData.isHasThumbPos(), outer.videoData.getThumbPositionInfo(), outer.videoGroup, outer.videoWidth, outer.videoHeight, 0, 0, outer.delayTime, outer.videoData.getAlpha());
	}
}
