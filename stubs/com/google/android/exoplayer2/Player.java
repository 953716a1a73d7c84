/*
 * Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2), which no Maven registry serves:
 * only the members this project calls. The playing itself is handed to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

/**
 * Declares no playback methods, unlike ExoPlayer's Player; SimpleExoPlayer defines them itself.
 */
public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;

    int TIMELINE_CHANGE_REASON_PREPARED = 0;

    interface EventListener {
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onSeekProcessed() {
        }
    }
}
