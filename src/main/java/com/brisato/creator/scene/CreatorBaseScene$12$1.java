package com.brisato.creator.scene;

import c.b.a.s.k.c_2;
import c.b.a.s.l.b_2;

import java.io.File;

public class CreatorBaseScene$12$1 extends c_2<File>{
	public  final CreatorBaseScene$12 outer;

	public CreatorBaseScene$12$1(CreatorBaseScene$12 outer) {
		this.outer = outer;
	}

	@Override
	public void onResourceReady(File resource, b_2<? super File> transition) {
		this.outer.scene.runOnRenderThread(new CreatorBaseScene$12$1$1(this,  resource));
	}
}
