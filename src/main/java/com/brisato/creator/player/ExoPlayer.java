/*
 * Implements IPlayer on top of the ExoPlayer library, turning its player and video callbacks into
 * the same EventListener events. openVideo needs a surface, discards any earlier player and builds
 * a SimpleExoPlayer with adaptive track selection. It then picks a data source (a byte range of
 * the FileLoader file, or a default source for the path) and an HLS or progressive media source,
 * and prepares it. start and pause work by toggling the play-when-ready flag. Each control method
 * is a no-op once release has cleared the player.
 */
package com.brisato.creator.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.LogUtil;

public class ExoPlayer implements IPlayer {
	public Context context;
	public Surface surface;
	public SimpleExoPlayer mMediaPlayer;
	public EventListener eventListener;
	public boolean isSceneShow = true;
	public Player.EventListener mEventListener = new Player.EventListener() {
		
		@Override
		public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
			// A timeline reported with the prepared reason is forwarded as onPrepared; timeline
			// changes for any other reason are ignored.
			if (reason == Player.TIMELINE_CHANGE_REASON_PREPARED
					&& eventListener != null) {
				eventListener.onPrepared();
			}
		}
		
		@Override
		public void onSeekProcessed() {
			
		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			// Only the ended state is forwarded; buffering, ready and idle changes produce no
			// event, whatever playWhenReady is.
			if (playbackState == Player.STATE_ENDED && eventListener != null) {
				eventListener.onCompletion();
			}
		}
		
		@Override
		public void onPlayerError(ExoPlaybackException error) {
			// Unlike the MediaPlayer wrapper, no onCompletion follows an error here.
			LogUtil.d(ExoPlayer.class.getSimpleName() + " onError error = " + error);
            if (eventListener != null) {
                eventListener.onError();
            }
		}
		
		@Override
		public void onLoadingChanged(boolean isLoading) {
			
		}
	};
	
	public VideoListener mVideoListener = new VideoListener() {
		
		@Override
		public void onVideoSizeChanged(int width, int height,
				int unappliedRotationDegrees, float pixelWidthHeightRatio) {
			if (eventListener != null) {
				eventListener.onVideoSizeChanged(width, height);
			}
		}
	};
	
	public ExoPlayer(Context context) {
		// Keeps the application context, which lives as long as the app, for the bandwidth meter,
		// player and data source factory built in openVideo.
		this.context = context.getApplicationContext();
	}

	public ExoPlayer(Context context, boolean isSceneShow) {
		this.context = context.getApplicationContext();
		this.isSceneShow = isSceneShow;
	}

	@Override
	public void addEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
	}

	@Override
	public long getCurrentPosition() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public long getDuration() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getDuration();
		}
		return 0;
	}

	@Override
	public EventListener getEventListener() {
		return eventListener;
	}

	@Override
	public boolean isPlaying() {
		if (mMediaPlayer != null) {
			// Reports the play-when-ready flag, so this reads true from start() until pause(),
			// even while buffering or after the end is reached.
			return mMediaPlayer.getPlayWhenReady();
		}
		return false;
	}

	@Override
	public void openVideo(String path, boolean isLoop,
			boolean isUseFileDescriptor, final BaseData.FilePositionInfo positionInfo) {
		if (!TextUtils.isEmpty(path) && surface != null) {
			TrackSelection.Factory videoTrackSelectionFactory = 
			        new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter.Builder(context).build());
			DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
			// Stops and drops any earlier player, so only the new instance is bound to the
			// surface.
			release();
			mMediaPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
			mMediaPlayer.setVideoSurface(surface);
			// REPEAT_MODE_ALL restarts the item when it ends; REPEAT_MODE_OFF lets it reach the
			// ended state, which is reported as onCompletion.
			mMediaPlayer.setRepeatMode(isLoop ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
			mMediaPlayer.addVideoListener(mVideoListener);
			mMediaPlayer.addListener(mEventListener);
			DataSource.Factory dataFactory;
			if (isUseFileDescriptor) {
				// In descriptor mode the caller's path is replaced by the FileLoader file name.
				// Each DataSource created then covers only positionInfo's offset and length, so
				// positionInfo must be non-null when a source is created.
				path = FileLoader.getInstance().getFileName();
				dataFactory = new DataSource.Factory() {
					
					@Override
					public DataSource createDataSource() {
						return new FileDataSource(positionInfo.getOffset(), positionInfo.getLength());
					}
				};
			} else {
				dataFactory = new DefaultDataSourceFactory(context, 
	 			        Util.getUserAgent(context, "ExoPlayer"), null);
			}
			BaseMediaSource mediaSource;
			// The choice rests on a case-sensitive suffix test of the path in use. For example,
			// "show/index.m3u8" gets an HLS source, while "show/INDEX.M3U8" or "clip.mp4" gets a
			// progressive one.
			if (path.endsWith(".m3u8")) {
				mediaSource = new HlsMediaSource.Factory(dataFactory).createMediaSource(Uri.parse(path));
			} else {
				mediaSource = new ProgressiveMediaSource.Factory(dataFactory).createMediaSource(Uri.parse(path));
			}
			if (!isSceneShow) {
				mMediaPlayer.setVolume(0f);
			} else {
				mMediaPlayer.setVolume(1.0f);
			}
			// Preparation runs in the background, and its completion reaches the listener through
			// onTimelineChanged.
			mMediaPlayer.prepare(mediaSource);
		}
	}

	@Override
	public void pause() {
		if (mMediaPlayer != null) {
			// The player keeps its media, so start resumes from the same position.
			mMediaPlayer.setPlayWhenReady(false);
		}
	}

	@Override
	public void release() {
		if (mMediaPlayer != null) {
			// stop(true) also resets the player's media and position before release frees its
			// resources.
			mMediaPlayer.stop(true);
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void seekTo(int msec) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(msec);
		}
	}

	@Override
	public void setVideoSurface(Surface surface) {
		this.surface = surface;
	}

	@Override
	public void start() {
		if (mMediaPlayer != null) {
			mMediaPlayer.setPlayWhenReady(true);
		}
	}

	@Override
	public void stop() {
		if (mMediaPlayer != null) {
			// Leaves the player idle; this class prepares media again only through openVideo.
			mMediaPlayer.stop();
		}
	}
}
