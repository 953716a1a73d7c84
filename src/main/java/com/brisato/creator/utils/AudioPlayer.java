/*
 * Wraps one ExoPlayer SimpleExoPlayer for audio, rebuilding it on every play() and reporting
 * prepared, error and end-of-playback events to an optional OnPlayerEventListener. Every method
 * that changes the player posts its work through Activity.runOnUiThread, which runs at once when
 * already on the UI thread and otherwise queues it. play() calls reset() to release the old
 * instance and create a fresh one, then prepares a progressive source. When preparation changes
 * the timeline, the listener starts playback by itself. After release() the field is null, so
 * pause, start, seekTo and stop do nothing until play() runs again.
 */
package com.brisato.creator.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.player.FileDataSource;

public class AudioPlayer {

    public Activity context;
    /**
     * Null before the first play() and after release(); replaced with a new instance on each
     * play().
     */
    public SimpleExoPlayer mMediaPlayer;
    public OnPlayerEventListener playerEventListener;

    public AudioPlayer(Activity context){
        this.context = context;
    }

    /**
     * Stops and releases any existing player, then builds a new one with an adaptive track
     * selector and attaches the event listener. play() calls this from inside a UI-thread
     * runnable, so runOnUiThread executes it synchronously and mMediaPlayer is already set when
     * play() uses it a few lines later.
     */
    private void reset() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }

                TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
                TrackSelector trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
                mMediaPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector);

                mMediaPlayer.addListener(new Player.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                        // Only a timeline change caused by prepare() is handled: it starts
                        // playback through start() and then tells the listener; other reasons are
                        // ignored.
                        switch (reason) {
                            case Player.TIMELINE_CHANGE_REASON_PREPARED:
                                start();
                                if (playerEventListener != null) {
                                    playerEventListener.onPrepared();
                                }
                                break;
                        }
                    }


                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        if (playerEventListener != null) {
                            playerEventListener.onError();
                        }
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // With REPEAT_MODE_ONE the player does not reach STATE_ENDED, so
                        // onCompletion fires only for playback that does not loop.
                        if (Player.STATE_ENDED == playbackState) {
                            if (playerEventListener != null) {
                                playerEventListener.onCompletion();
                            }
                        }
                    }

                });
            }
        });


    }

    /**
     * Reads the player without a null check, so it needs a player created by play() and not yet
     * released; the long millisecond position is narrowed to int.
     */
    public int getCurrentPosition() {
        return (int) mMediaPlayer.getCurrentPosition();
    }

    /**
     * Has the same precondition as getCurrentPosition, and the long duration is narrowed to int
     * the same way.
     */
    public int getDuration() {
        return (int) mMediaPlayer.getDuration();
    }

    /**
     * Reports the requested play-when-ready flag rather than actual output, so it is true while
     * still buffering after start(); a missing player or an IllegalStateException gives false.
     */
    public boolean isPlaying() {
        if (mMediaPlayer != null){
            try {
                return mMediaPlayer.getPlayWhenReady();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            }
        }else {
            return false;
        }

    }

    /**
     * Clears play-when-ready but keeps the position, so a later start() resumes from the same
     * point.
     */
    public void pause() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null) {
                    try {
                        mMediaPlayer.setPlayWhenReady(false);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Returns at once for a null or empty path, even when hasFilePos means path would not be used.
     */
    public void play(final String path,final int playType,final boolean hasFilePos,final BaseData.FilePositionInfo positionInfo) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reset();

                String realPath = path;

                DataSource.Factory dataSourceFactory;

                // With a file position, path is ignored: the URI comes from the FileLoader
                // singleton and each DataSource is a FileDataSource given positionInfo's offset
                // and length, so positionInfo must be non-null here.
                if (hasFilePos){
                    realPath = FileLoader.getInstance().getFileName();
                    dataSourceFactory = new DataSource.Factory() {
                        @Override
                        public DataSource createDataSource() {
                            return new FileDataSource(positionInfo.getOffset(),positionInfo.getLength());
                        }
                    };
                }else {
                    // Otherwise path is loaded through the default factory, with a user agent
                    // built from the context and the name ExoPlayer.
                    dataSourceFactory = new DefaultDataSourceFactory(context,Util.getUserAgent(context,"ExoPlayer"),null);

                }

                MediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(realPath));

                // A playType of -1 repeats the single item forever and any other value plays it
                // once; for example, the background manager passes a loop time of -1 to get
                // endless repeat.
                mMediaPlayer.setRepeatMode(playType == -1 ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
                // Preparation is asynchronous; playback begins only when the listener sees
                // TIMELINE_CHANGE_REASON_PREPARED.
                mMediaPlayer.prepare(audioSource);

            }
        });

    }

    /**
     * Frees the player and nulls the field, so later control calls are skipped until play() builds
     * a new one.
     */
    public void release() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        });

    }

    /**
     * msec is an absolute position in milliseconds from the start of the current item.
     */
    public void seekTo(final int msec) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null) {
                    try {
                        mMediaPlayer.seekTo(msec);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    public void setPlayerEventListener(OnPlayerEventListener playerEventListener) {
        this.playerEventListener = playerEventListener;
    }

    /**
     * Sets play-when-ready; before preparation completes, this only records that playback should
     * begin.
     */
    public void start() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null) {
                    try {
                        mMediaPlayer.setPlayWhenReady(true);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Stops without releasing and leaves the instance in place; playing again goes through play(),
     * which prepares a new source.
     */
    public void stop() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null) {
                    try {
                        mMediaPlayer.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Called from the player listener: onPrepared after playback has been started, onError on a
     * playback error, onCompletion on reaching the end.
     */
    public interface OnPlayerEventListener {
        void onCompletion();

        void onError();

        void onPrepared();

    }
}
