package com.brisato.creator.scene;

import c.b.a.s.k.c_2;
import c.b.a.s.l.b_2;

import java.io.File;

public class CreatorBaseScene$20$1 extends c_2<File>{
	public  final CreatorBaseScene$20 outer;

	public CreatorBaseScene$20$1(CreatorBaseScene$20 outer) {
		this.outer = outer;
	}

	@Override
	public void onResourceReady(File resource, b_2<? super File> transition) {
		this.outer.scene.runOnRenderThread(new CreatorBaseScene$20$1$1(this,  resource));
	}
}
