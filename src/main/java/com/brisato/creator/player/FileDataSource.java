/*
 * Serves one media item that sits at a byte range inside FileLoader's packed file, so ExoPlayer
 * can read it as if it were a file on its own. open seeks to offset plus the requested position,
 * read never goes past that item's length, and close releases the handle.
 */
package com.brisato.creator.player;

import android.net.Uri;

import com.brisato.creator.utils.FileLoader;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads one media packed in FileLoader's file: length bytes from offset on. Each source has its own
 * handle, so players do not move each other's read position.
 */
public class FileDataSource implements DataSource {

    public final long offset;
    public final long length;
    public RandomAccessFile file;
    public Uri uri;
    public long remaining;

    public FileDataSource(long offset, long length) {
        this.offset = offset;
        this.length = length;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        // A new RandomAccessFile on each open; the path comes from FileLoader.
        file = new RandomAccessFile(FileLoader.getInstance().getFileName(), "r");
        // Offset 1000, requested position 200: the read starts at byte 1200 and 800 of a 1000-byte
        // item remain.
        file.seek(offset + dataSpec.position);
        // dataSpec.length is ignored; reads always run to the end of this item.
        remaining = length - dataSpec.position;
        return remaining;
    }

    @Override
    public int read(byte[] buffer, int bufferOffset, int readLength) throws IOException {
        if (remaining <= 0) {
            // -1 is ExoPlayer's end-of-input value.
            return -1;
        }
        // Clamped to remaining so a read never spills into the next item packed in the file.
        int read = file.read(buffer, bufferOffset, (int) Math.min(readLength, remaining));
        if (read > 0) {
            remaining -= read;
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        // Closing twice, or before open, does nothing.
        if (file != null) {
            file.close();
            file = null;
        }
    }
}
