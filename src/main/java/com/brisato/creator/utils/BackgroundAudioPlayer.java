/*
 * Wraps AudioPlayer with its own event listener that records completion and forwards each event to
 * whatever listener a caller set. play clears the completion flag first. The *All methods delegate
 * to the plain ones; only playAll touches the all-played flag.
 */
package com.brisato.creator.utils;

import android.app.Activity;

import com.brisato.creator.data.BaseData;

/**
 * Background track player. A scene drives its own track with play/start/pause/stop/release; the
 * project-wide track of MainActivity uses the *All methods, which also remember that it was
 * started.
 */
public class BackgroundAudioPlayer extends AudioPlayer {

    /**
     * Set by the completion event, cleared on each play.
     */
    public boolean isBackgroundAudioCompletion;
    /**
     * Set by playAll and only ever cleared through setAllBackgroundAudioPlayed; stop and release
     * leave it true.
     */
    public boolean isAllBackgroundAudioPlayed;
    public OnPlayerEventListener outerEventListener;

    public BackgroundAudioPlayer(Activity context) {
        super(context);
        // The inner listener is installed once through super; the override below only stores the
        // caller's listener, so completion tracking can never be replaced.
        super.setPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onCompletion() {
                isBackgroundAudioCompletion = true;
                if (outerEventListener != null) {
                    outerEventListener.onCompletion();
                }
            }

            @Override
            public void onError() {
                if (outerEventListener != null) {
                    outerEventListener.onError();
                }
            }

            @Override
            public void onPrepared() {
                if (outerEventListener != null) {
                    outerEventListener.onPrepared();
                }
            }
        });
    }

    @Override
    public void setPlayerEventListener(OnPlayerEventListener playerEventListener) {
        outerEventListener = playerEventListener;
    }

    @Override
    public void play(String path, int loopTime, boolean hasFilePos, BaseData.FilePositionInfo positionInfo) {
        // Cleared before the track starts, so a finished earlier track does not count for the new
        // one.
        isBackgroundAudioCompletion = false;
        super.play(path, loopTime, hasFilePos, positionInfo);
    }

    /**
     * Position in milliseconds, -1 while no track is loaded.
     */
    @Override
    public int getCurrentPosition() {
        // mMediaPlayer is null until a track is loaded, which gives -1.
        return mMediaPlayer == null ? -1 : super.getCurrentPosition();
    }

    public boolean isBackgroundAudioCompletion() {
        return isBackgroundAudioCompletion;
    }

    public void playAll(String path, int loopTime, boolean hasFilePos, BaseData.FilePositionInfo positionInfo) {
        isAllBackgroundAudioPlayed = true;
        play(path, loopTime, hasFilePos, positionInfo);
    }

    public void startAll() {
        start();
    }

    public void pauseAll() {
        pause();
    }

    public void stopAll() {
        stop();
    }

    public void releaseAll() {
        release();
    }

    public boolean isAllBackgroundAudioPlayed() {
        return isAllBackgroundAudioPlayed;
    }

    public void setAllBackgroundAudioPlayed(boolean allBackgroundAudioPlayed) {
        isAllBackgroundAudioPlayed = allBackgroundAudioPlayed;
    }
}
