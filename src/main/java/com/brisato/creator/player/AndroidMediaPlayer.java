/*
 * Wraps the platform MediaPlayer behind IPlayer, so callers drive playback through one interface
 * and hear back through a single EventListener. Callers set a Surface with setVideoSurface,
 * register a listener, then call openVideo. openVideo builds a new MediaPlayer, hooks the six
 * platform callbacks below to that listener and starts asynchronous preparation. Every control
 * method does nothing when no player exists. Most of them also catch IllegalStateException, so a
 * call made in the wrong player state is printed rather than thrown.
 */
package com.brisato.creator.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.Surface;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.LogUtil;

import java.io.File;

public class AndroidMediaPlayer implements IPlayer {
	/**
	 * Must be set before openVideo, which opens nothing while this is null.
	 */
	public Surface surface;
	public EventListener eventListener;
	public MediaPlayer mMediaPlayer;
	/**
	 * When false, openVideo sets both channels to volume 0, so the video plays muted.
	 */
	public boolean isSceneShow = true;
	/**
	 * Each platform callback below forwards only when a listener is registered, so events that
	 * arrive before addEventListener are lost.
	 */
	public MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (eventListener != null) {
                eventListener.onPrepared();
            }
        }
    };

    public MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (eventListener != null) {
                eventListener.onVideoSizeChanged(width, height);
			}
        }
    };
    
    public MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (eventListener != null) {
                eventListener.onCompletion();
            }
        }
    };
    
    public MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			LogUtil.d(AndroidMediaPlayer.class.getSimpleName(), "onSeekComplete");
			if (eventListener != null) {
				eventListener.onSeekComplete();
			}
		}
	};

    public MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
    		LogUtil.d(AndroidMediaPlayer.class.getSimpleName() + " onError what = " 
    				+ what + " extra = " + extra);
            if (eventListener != null) {
                eventListener.onError();
            }
            // Returning false makes the platform also call the completion callback, so the
            // listener sees onError followed by onCompletion.
            return false;
        }
    };
    
    public MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
        	if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && 
        			eventListener != null) {
        		eventListener.onRenderingStart();
        		// Only the first-frame notice is consumed, and only when a listener exists; every
        		// other info code returns false.
        		return true;
        	}
            return false;
        }
    };
    
	@Override
	public void addEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}

	@Override
	public long getCurrentPosition() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getCurrentPosition();
		}
		// With no player, position and duration both read as 0; the platform values are ints
		// widened to long.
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
		try {
			if (mMediaPlayer != null) {
				return mMediaPlayer.isPlaying();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void openVideo(String path, boolean isLoop,
			boolean isUseFileDescriptor, BaseData.FilePositionInfo filePositionInfo) {
		// An empty path or a missing surface makes the call a silent no-op. Any exception inside
		// is only logged, including one from a null filePositionInfo in descriptor mode.
		if (!TextUtils.isEmpty(path) && surface != null) {
			try {
				mMediaPlayer = new MediaPlayer();
			    mMediaPlayer.setOnPreparedListener(mPreparedListener);
			    mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			    mMediaPlayer.setOnCompletionListener(mCompletionListener);
			    mMediaPlayer.setOnErrorListener(mErrorListener);
			    mMediaPlayer.setOnInfoListener(mInfoListener);
			    mMediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
			    mMediaPlayer.reset();
				// In descriptor mode the path is only logged, and the data comes from the file
				// FileLoader names. Playback reads getLength() bytes starting at getOffset(); for
				// example, offset 1024 and length 5000 play that 5000-byte slice of the file.
				if (isUseFileDescriptor) {
					ParcelFileDescriptor parcelFd = ParcelFileDescriptor.
							open(new File(FileLoader.getInstance().getFileName()), ParcelFileDescriptor.MODE_READ_ONLY);
					if (parcelFd != null) {
						LogUtil.d("openVideo", "path = " + path + " offset = " + filePositionInfo.getOffset() + 
								" length = " + filePositionInfo.getLength());
						mMediaPlayer.setDataSource(parcelFd.getFileDescriptor(), filePositionInfo.getOffset(), 
								filePositionInfo.getLength());
						// Closing here is allowed because setDataSource has already taken its own
						// reference to the descriptor.
						parcelFd.close();
					}
				} else {
					mMediaPlayer.setDataSource(path);
				}
				mMediaPlayer.setLooping(isLoop);
				mMediaPlayer.setSurface(surface);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setScreenOnWhilePlaying(true);
				if (!isSceneShow) {
					mMediaPlayer.setVolume(0f, 0f);
				} else {
					mMediaPlayer.setVolume(1.0f, 1.0f);
				}
				// prepareAsync returns at once, so start should wait for the listener's
				// onPrepared.
				mMediaPlayer.prepareAsync();
			} catch (Exception e) {
				LogUtil.d("openVideo", "e = " + e);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void pause() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
		try {
			if (mMediaPlayer != null) {
				try {
					// stop throws when the player was never prepared; catching it here still lets
					// reset and release run.
					mMediaPlayer.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mMediaPlayer.reset();
				mMediaPlayer.release();
				// Cleared so that later calls see no player and return their defaults.
				mMediaPlayer = null;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void seekTo(int msec) {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.seekTo(msec);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setVideoSurface(Surface surface) {
		this.surface = surface;
	}

	@Override
	public void start() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stop() {
		try {
			if (mMediaPlayer != null) {
				// Pauses, then stops. A stopped player is not prepared again here; only a new
				// openVideo builds a playable one.
				mMediaPlayer.pause();
				mMediaPlayer.stop();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
    public AndroidMediaPlayer() {
		super();
	}

	/**
	 * Pass false for a player that should stay silent.
	 */
	public AndroidMediaPlayer(boolean isSceneShow) {
		super();
		this.isSceneShow = isSceneShow;
	}
}
