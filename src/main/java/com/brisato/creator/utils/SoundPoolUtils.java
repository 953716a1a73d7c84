/*
 * A lazily created singleton owns one lazily built SoundPool. playSound only queues a load; the
 * load-complete listener then plays the sample, unloads the previous one and records the stream
 * that stop() and releaseSoundPool() later use. At most one loaded sample is kept, and the volume
 * is read from CreatorHelper each time playback starts.
 */
package com.brisato.creator.utils;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.text.TextUtils;

import com.brisato.creator.data.HotPotData;

import java.io.IOException;

/**
 * Short sound effects (hover and click) through one SoundPool. A sound plays as soon as it is
 * loaded; stop() ends the last one started.
 */
public class SoundPoolUtils {

    public static final String TAG = "SoundPoolUtils";
    public static final int MAX_STREAMS = 5;

    public static SoundPoolUtils self;

    public SoundPool soundPool;
    public int streamId;
    private int lastSampleId;

    /**
     * Creates the instance on first use, with the null check repeated under the class lock.
     */
    public static SoundPoolUtils getInstance() {
        if (self == null) {
            synchronized (SoundPoolUtils.class) {
                if (self == null) {
                    self = new SoundPoolUtils();
                }
            }
        }
        return self;
    }

    private SoundPool getSoundPool() {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                    .build();
            // Registered once when the pool is built; every later load, from either playSound
            // branch, ends in this callback.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    if (status == 0) {
                        // Unloading the previous sample first keeps only the newest one in memory.
                        // lastSampleId 0 marks that nothing has been loaded since the pool was
                        // built or released.
                        if (lastSampleId != 0) {
                            pool.unload(lastSampleId);
                        }
                        lastSampleId = sampleId;
                        // Priority 1, no loop, normal rate. play returns 0 on failure, which
                        // stop() then treats as nothing playing.
                        streamId = pool.play(sampleId, CreatorHelper.volume, CreatorHelper.volume, 1, 0, 1f);
                    } else {
                        pool.unload(sampleId);
                        LogUtil.e(TAG, "load failed: " + sampleId);
                    }
                }
            });
        }
        return soundPool;
    }

    public void playSound(String path) {
        playSound(path, false, null);
    }

    /**
     * With hasFilePos the sound is read from the byte range pos of FileLoader's open file.
     */
    public void playSound(String path, boolean hasFilePos, HotPotData.FilePosInfo pos) {
        // A file-position request with a null pos falls through to the path branch. With a pos,
        // FileLoader must have its file open, otherwise nothing plays.
        if (hasFilePos && pos != null) {
            FileLoader loader = FileLoader.getInstance();
            if (loader.file == null) {
                return;
            }
            try {
                getSoundPool().load(loader.file.getFD(), pos.getPosition(), pos.getSize(), 1);
            } catch (IOException e) {
                LogUtil.e(TAG, "playSound: " + e);
            }
        } else if (!TextUtils.isEmpty(path)) {
            getSoundPool().load(path, 1);
        }
    }

    public void stop() {
        // Clearing streamId makes a second stop() a no-op.
        if (soundPool != null && streamId != 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
    }

    /**
     * The next playSound after release builds a fresh pool and listener. Both ids are reset
     * because they belonged to the old pool.
     */
    public void releaseSoundPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            streamId = 0;
            lastSampleId = 0;
        }
    }
}
