/*
 * Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2), which no Maven registry serves:
 * only the members this project calls. The playing itself is handed to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player on one android.media.MediaPlayer: prepare() loads the source asynchronously, then the
 * listeners get the PREPARED timeline and STATE_READY; playWhenReady starts and pauses it.
 */
public class SimpleExoPlayer implements Player {

    public final Context context;
    public final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    public MediaPlayer mediaPlayer;
    public Surface surface;
    public int repeatMode = REPEAT_MODE_OFF;
    public float volume = 1f;
    public boolean playWhenReady;
    public int playbackState = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Hands the source to a new MediaPlayer: plain uris directly, other sources through their
     * DataSource. A source that cannot be opened is reported through onPlayerError.
     */
    public void prepare(MediaSource mediaSource) {
        releasePlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                Timeline timeline = new Timeline(mp.getDuration());
                for (Player.EventListener listener : listeners) {
                    listener.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_PREPARED);
                }
                setState(STATE_READY);
                if (playWhenReady) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    setState(STATE_ENDED);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    reportError(new ExoPlaybackException(what, extra));
                }
                return true;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                for (Player.EventListener listener : listeners) {
                    listener.onSeekProcessed();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                for (VideoListener listener : videoListeners) {
                    // Rotation is always 0 and the pixel ratio 1 here, unlike ExoPlayer, which
                    // reports the stream's own values.
                    listener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        try {
            DataSource.Factory factory = mediaSource.getDataSourceFactory();
            if (factory instanceof DefaultDataSourceFactory) {
                player.setDataSource(context, mediaSource.getUri());
            } else {
                player.setDataSource(new SourceMediaDataSource(factory.createDataSource(), mediaSource));
            }
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setLooping(repeatMode != REPEAT_MODE_OFF);
            player.setVolume(volume, volume);
            setState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            reportError(new ExoPlaybackException(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // Listeners hear nothing of this change here, unlike ExoPlayer, which calls
        // onPlayerStateChanged when playWhenReady changes.
        this.playWhenReady = playWhenReady;
        if (mediaPlayer == null || playbackState != STATE_READY && playbackState != STATE_ENDED) {
            return;
        }
        if (playWhenReady) {
            // Playing again from ENDED restarts the media here, where ExoPlayer stays ENDED until
            // a seek.
            if (playbackState == STATE_ENDED) {
                setState(STATE_READY);
            }
            mediaPlayer.start();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        // Gives 0 until READY, where ExoPlayer returns C.TIME_UNSET for an unknown duration.
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    public void seekTo(long positionMs) {
        // A seek before READY is dropped here; ExoPlayer keeps it and applies it once the media is
        // prepared.
        if (isPrepared()) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public void stop() {
        stop(false);
    }

    /**
     * Stops and forgets the source; prepare must run again before playing.
     */
    public void stop(boolean reset) {
        // reset is ignored and the position is lost, unlike ExoPlayer, which keeps position and
        // timeline when reset is false.
        releasePlayer();
        setState(STATE_IDLE);
    }

    public void release() {
        releasePlayer();
        listeners.clear();
        videoListeners.clear();
    }

    private boolean isPrepared() {
        return mediaPlayer != null && (playbackState == STATE_READY || playbackState == STATE_ENDED);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }

    private void setState(int state) {
        playbackState = state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void reportError(ExoPlaybackException error) {
        releasePlayer();
        // Listeners get no onPlayerStateChanged for this IDLE, unlike ExoPlayer.
        playbackState = STATE_IDLE;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    /**
     * Lets MediaPlayer read a DataSource: each read from another position reopens it there.
     */
    static class SourceMediaDataSource extends MediaDataSource {
        final DataSource dataSource;
        final MediaSource mediaSource;
        long size = -1;
        long position = -1;

        SourceMediaDataSource(DataSource dataSource, MediaSource mediaSource) throws IOException {
            this.dataSource = dataSource;
            this.mediaSource = mediaSource;
            size = dataSource.open(new DataSpec(mediaSource.getUri(), 0));
            position = 0;
        }

        @Override
        public synchronized int readAt(long at, byte[] buffer, int offset, int length) throws IOException {
            if (at >= size) {
                return -1;
            }
            if (at != position) {
                dataSource.close();
                dataSource.open(new DataSpec(mediaSource.getUri(), at));
                position = at;
            }
            int read = dataSource.read(buffer, offset, (int) Math.min(length, size - at));
            if (read > 0) {
                position += read;
            }
            return read;
        }

        @Override
        public long getSize() {
            return size;
        }

        @Override
        public void close() throws IOException {
            dataSource.close();
        }
    }
}
