/*
 * SAM-animation image that can play an audio track alongside its animation. The constructor marks
 * the actor FAILED when an SDCARD SAM file exists neither on disk nor in assets. Otherwise it
 * enables preloading and registers itself as its own state listener. onPreLoading copies asset
 * audio to the SD card and prepares a MediaPlayer asynchronously, and onPrepared completes the
 * load. Audio starts from whichever of animation start, attach, enable or preparation finds the
 * player ready, pauses on disable and is released on detach. Outside listeners are stored apart
 * and forwarded to.
 */
package x.core.ui.animation;

import android.media.MediaPlayer;

import app.text.StringUtil;

import java.io.File;
import java.io.IOException;

import x.core.ui.XActor;
import x.core.ui.XUI;
import x.core.util.FileUtils;
import x.core.util.XLog;

public class XAnimSAMImage extends XAnimImage implements
		XAnimImage.OnAnimationStateListener, MediaPlayer.OnPreparedListener {
	public String mSectionName = "";
	public String mSAMFilePath = "";
	public String mAudioPath = "";
	/**
	 * The audio path as given, kept for the assets copy, because mAudioPath is overwritten with
	 * the cached path.
	 */
	private String mAssetAudioPath;
	public XAnimImage.OnAnimationStateListener mCustomListener;
	public MediaPlayer mPlayer;
	public boolean hasPrepared = false;

	public XAnimSAMImage(String sam, String section, String audio,
			XUI.Location location) {
		// The image name is empty; the SAM file and section are held in their own fields.
		super("", location);
		mSAMFilePath = sam;
		mSectionName = section;
		mAudioPath = audio;
		mAssetAudioPath = audio;
		// Failing needs all three: the file is missing on disk, the location is SDCARD, and there
		// is no render or its assets lack the file.
		if (!new File(mSAMFilePath).exists()
				&& location == XUI.Location.SDCARD
				&& (!XUI.hasInstance()
						|| XUI.getInstance().getInternalRender() == null || !XUI
						.getInstance().getInternalRender().getFileUtils()
						.isExistAssetsFile(mSAMFilePath))) {
			mLoadState = XActor.LOAD_STATE.FAILED;
			XLog.logErrorInfo(StringUtil.newStringBuilder("cannot found sam file: ")
					.append(mSAMFilePath).append(" location: ")
					.append(location).toString());
		} else {
			setPreloadResource(true);
			setAnimationStateListener(this);
		}
	}

	public String getSectionName() {
		return mSectionName;
	}

	public String getSAMFileName() {
		return mSAMFilePath;
	}

	@Override
	public void onPreLoading() {
		hasPrepared = false;
		// A null audio path means no sound, so the load completes at once.
		if (mAudioPath != null) {
			if (location == XUI.Location.ASSETS) {
				String ret = FileUtils.cacheSdcardFromAssets(mAssetAudioPath);
				StringUtil.logInfoMessage("SAM Preload result: ", ret);
				if (ret == null) {
					mLoadState = XActor.LOAD_STATE.FAILED;
					return;
				}
				mAudioPath = ret;
			}
			// A missing audio file is not an error; the image loads without sound.
			File f = new File(mAudioPath);
			if (f.exists()) {
				if (mPlayer == null) {
					mPlayer = new MediaPlayer();
				}
				try {
					mPlayer.setDataSource(mAudioPath);
					mPlayer.setOnPreparedListener(this);
					// Stays LOADING until onPrepared. An IOException from setDataSource still
					// marks LOADED, but unprepared.
					mLoadState = XActor.LOAD_STATE.LOADING;
					mPlayer.prepareAsync();
				} catch (IOException e) {
					e.printStackTrace();
					hasPrepared = false;
					mLoadState = XActor.LOAD_STATE.LOADED;
				}
			}
			else {
				mLoadState = XActor.LOAD_STATE.LOADED;
			}
		}
		else {
			mLoadState = XActor.LOAD_STATE.LOADED;
		}
	}
	
	@Override
	public void onPreloadResourceRelease() {
		if (location == XUI.Location.ASSETS) {
			if (mAudioPath != null) {
				// Only ASSETS audio was copied, so only that cached file is deleted.
				if (!FileUtils.deleteCachedFile(mAudioPath)) {
					XLog.logErrorInfo(StringUtil.newStringBuilder(
							"delete sam audio file failed: ").append(mAudioPath).toString());
				}
			}
		}
	}

	@Override
	public void onDetachFromScene() {
		super.onDetachFromScene();

		if (mPlayer != null) {
			hasPrepared = false;
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			XLog.logInfo("Audio player has released");
			// Nulled after release so the next onPreLoading builds a new player.
			mPlayer = null;
		}
	}

	@Override
	public void onAttachToScene() {
		super.onAttachToScene();

		// Resumes audio on reattach only if the player is prepared, idle and enabled.
		if (mPlayer != null && hasPrepared && !mPlayer.isPlaying()
				&& isEnabled()) {
			XLog.logInfo("play sam audio in attach");
			mPlayer.start();
		}
	}

	@Override
	public void onAnimationFinish(XAnimImage img) {
		if (mCustomListener != null) {
			mCustomListener.onAnimationFinish(img);
		}
	}

	@Override
	public void onAnimationStart(XAnimImage img) {
		if (hasPrepared && mPlayer != null) {
			if (!mPlayer.isPlaying()) {
				XLog.logInfo("play sam audio in start");
				mPlayer.start();
			} else {
				// Already playing: a looping animation that starts again rewinds the audio to 0.
				if (isLoop()) {
					XLog.logInfo("play sam audio seek to 0");
					mPlayer.seekTo(0);
				}
			}
		}
		if (mCustomListener != null) {
			mCustomListener.onAnimationStart(img);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		hasPrepared = true;
		// Preload completion is announced only once, when the state was not yet LOADED.
		if (mLoadState != XActor.LOAD_STATE.LOADED) {
			mLoadState = XActor.LOAD_STATE.LOADED;
			notifyPreLoadCompleted();
		}
		ANIM_STATE state = getAnimState();
		// Covers preparation finishing after the animation has already started, when
		// onAnimationStart found the player unprepared.
		if (isCreated()
				&& state == ANIM_STATE.RUNNING && isEnabled() && mPlayer != null
				&& !mPlayer.isPlaying()) {
			XLog.logInfo("play sam audio in prepared");
			mPlayer.start();
		}
	}

	@Override
	public void setAnimationStateListener(XAnimImage.OnAnimationStateListener listener) {
		// Only self-registration reaches the base class. Any other listener, null included, is
		// stored as mCustomListener, so the audio hooks stay active.
		if (listener == this) {
			super.setAnimationStateListener(listener);
		} else {
			mCustomListener = listener;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The base runs first, so re-enabling restarts the animation before the audio resumes.
		super.setEnabled(enabled);
		if (enabled) {
			if (mPlayer != null && hasPrepared && !mPlayer.isPlaying()) {
				mPlayer.start();
			}
		} else {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
			}
		}
	}
	
	@Override
	public int getUIType() {
		return 35;
	}
}
