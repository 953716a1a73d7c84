/*
 * Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2), which no Maven registry serves:
 * only the members this project calls. The playing itself is handed to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        // trackSelector is ignored, unlike ExoPlayer, which uses it.
        return new SimpleExoPlayer(context);
    }
}
