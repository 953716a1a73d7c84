/*
 * Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2), which no Maven registry serves:
 * only the members this project calls. The playing itself is handed to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Holds uri and factory; ExoPlayer's BaseMediaSource holds neither and manages source listeners.
 */
public abstract class BaseMediaSource implements MediaSource {

    public final DataSource.Factory dataSourceFactory;
    public final Uri uri;

    protected BaseMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }
}
