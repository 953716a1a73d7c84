/*
 * Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2), which no Maven registry serves:
 * only the members this project calls. The playing itself is handed to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Reads the bytes of a media from a position on.
 */
public interface DataSource {

    /**
     * Opens the source at dataSpec.position; returns the number of bytes that can be read from
     * there.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * Reads up to readLength bytes; -1 at the end.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
