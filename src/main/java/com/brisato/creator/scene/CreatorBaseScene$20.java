package com.brisato.creator.scene;

import android.app.Activity;

import c.b.a.c_2;
import c.b.a.j_2;

import com.brisato.creator.data.VideoData;

import x.core.ui.XActorGroup;

// Downloads the video thumbnail
public class CreatorBaseScene$20 implements Runnable{

	public  final CreatorBaseScene scene;
	public  final Activity val$activity;
	public  final String val$finalVideoThumb;
	public  final VideoData videoData;
	public  final XActorGroup videoGroup;
	public  final float videoWidth;
	public  final float videoHeight;
	public  final int delayTime;

	public CreatorBaseScene$20(CreatorBaseScene scene, Activity val$activity, String val$finalVideoThumb, VideoData videoData, XActorGroup videoGroup, float videoWidth, float videoHeight, int delayTime){
		this.scene = scene;
		this.val$activity = val$activity;
		this.val$finalVideoThumb = val$finalVideoThumb;
		this.videoData = videoData;
		this.videoGroup = videoGroup;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		this.delayTime = delayTime;
	}

	@Override
	public void run() {
		j_2 builder = c_2.a(this.val$activity).b();
		builder.a(this.val$finalVideoThumb);
		builder.a(new CreatorBaseScene$20$1(this), null);
	}
}
