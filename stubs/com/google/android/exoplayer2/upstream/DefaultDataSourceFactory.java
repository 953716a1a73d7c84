/*
 * Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2), which no Maven registry serves:
 * only the members this project calls. The playing itself is handed to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Sources for plain uris (files and http). SimpleExoPlayer hands such uris to MediaPlayer
 * directly; createDataSource reads local files for other readers.
 */
public class DefaultDataSourceFactory implements DataSource.Factory {

    public final Context context;
    public final String userAgent;

    /**
     * listener is ignored here; ExoPlayer passes it on as the sources' transfer listener.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, Object listener) {
        this.context = context;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            RandomAccessFile file;
            Uri uri;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                uri = dataSpec.uri;
                // Only local file paths open here; ExoPlayer's sources also read http, asset and
                // content uris.
                file = new RandomAccessFile(uri.getPath(), "r");
                file.seek(dataSpec.position);
                return file.length() - dataSpec.position;
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return file.read(buffer, offset, readLength);
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() throws IOException {
                if (file != null) {
                    file.close();
                    file = null;
                }
            }
        };
    }
}
