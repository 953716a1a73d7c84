/*
 * Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2), which no Maven registry serves:
 * only the members this project calls. The playing itself is handed to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

/**
 * Holds MediaPlayer error codes, not ExoPlayer's type and cause.
 */
public class ExoPlaybackException extends Exception {

    public final int what;
    public final int extra;

    public ExoPlaybackException(int what, int extra) {
        super("MediaPlayer error " + what + ", " + extra);
        this.what = what;
        this.extra = extra;
    }
}
