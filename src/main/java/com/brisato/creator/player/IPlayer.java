/*
 * Common playback contract for the platform MediaPlayer and ExoPlayer wrappers. Callers can swap
 * engines while still setting a surface, opening a video, controlling playback and receiving
 * events through one nested EventListener.
 */
package com.brisato.creator.player;

import android.view.Surface;

import com.brisato.creator.data.BaseData;

public interface IPlayer {

	void addEventListener(EventListener eventListener);
	
	long getCurrentPosition();
	
	long getDuration();
	
	EventListener getEventListener();
	
	boolean isPlaying();
	
	void openVideo(String path, boolean isLoop, boolean isUseFileDescriptor, BaseData.FilePositionInfo filePositionInfo);
	
	void pause();
	
	void release();
	
	void seekTo(int msec);
	
	void setVideoSurface(Surface surface);
	
	void start();
	
	void stop();
	
	
	/**
	 * Each implementation holds one listener, and addEventListener replaces any earlier one.
	 */
	public interface EventListener {
		
		void onCompletion();
		
		void onError();
		
		void onPrepared();
		
		void onRenderingStart();

		void onSeekComplete();

		void onVideoSizeChanged(int w, int h);
	}
}
