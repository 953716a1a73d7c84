/*
 * Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2), which no Maven registry serves:
 * only the members this project calls. The playing itself is handed to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A media to play: its uri and the factory of the sources that read it.
 */
public interface MediaSource {

    /**
     * getUri and getDataSourceFactory are not in ExoPlayer's MediaSource.
     */
    Uri getUri();

    DataSource.Factory getDataSourceFactory();
}
