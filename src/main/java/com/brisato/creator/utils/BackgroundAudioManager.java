/*
 * Keeps a process-wide list of background audio entries, each tied to a list of scene ids, and
 * plays the entry that matches the current scene. One BackgroundAudioPlayer is cached per entry,
 * so scenes that share an entry share a player and resume it rather than restarting. The last
 * player used is remembered: it is paused when another scene is played, and pause(sceneId) and
 * start(sceneId) act on it. setActivity() and init() must come before play(), and release() frees
 * every cached player.
 */
package com.brisato.creator.utils;

import android.app.Activity;
import android.util.ArrayMap;
import android.util.Log;

import com.brisato.creator.data.BackgroundAudioData;
import com.brisato.creator.data.BaseData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BackgroundAudioManager {

    public static final String TAG = "BackgroundAudioManager";

    /**
     * Held weakly so the static singleton does not keep the Activity reachable; play() throws when
     * the reference has been cleared.
     */
    public WeakReference<Activity> activityWeakReference;

    public static BackgroundAudioManager self;

    public List<BackgroundAudioData> backgroundAudioDataList = new ArrayList<>();

    /**
     * Filled by play(), one player per entry; the lookup returns the list's own entry objects, so
     * the same entry finds the same player.
     */
    public ArrayMap<BackgroundAudioData,BackgroundAudioPlayer> backgroundAudioPlayerArrayMap = new ArrayMap<>();

    /**
     * Set to the player most recently chosen by play(); pause and start act on it, not on a player
     * looked up for the given scene.
     */
    public BackgroundAudioPlayer previousBackgroundAudioPlayer;

    /**
     * Returns the first entry whose scene list contains sceneId, or null when the list is empty or
     * nothing matches; with the hard-coded data, scene 3 finds the first entry and scene 5 the
     * second.
     */
    private BackgroundAudioData getBackgroundAudioData(int sceneId) {
        {
            if (backgroundAudioDataList != null && backgroundAudioDataList.size() > 0) {
                for (BackgroundAudioData backgroundAudioData : backgroundAudioDataList) {
                    List<Integer> sceneIdList = backgroundAudioData.getSceneIdList();
                    if (sceneIdList != null && sceneIdList.contains(sceneId)) {
                        return backgroundAudioData;
                    }
                }
            }

            return null;

        }
    }

    /**
     * Creates the singleton lazily and checks again inside the class lock, so two threads racing
     * on the first call create only one instance.
     */
    public static BackgroundAudioManager getInstance() {
        if (self == null) {
            synchronized (BackgroundAudioManager.class) {
                if (self == null) {
                    self = new BackgroundAudioManager();
                }
            }
        }
        return self;
    }

    /**
     * Replaces the list with two hard-coded entries, scenes 1, 3 and 4 on the first and 2 and 5 on
     * the second. Both use loop time -1 and set hasFilePos, so AudioPlayer reads them through
     * FileLoader and the given position info rather than the listed file names.
     */
    private void initBackgroundAudioData() {
        backgroundAudioDataList.clear();



        //数据1
        BackgroundAudioData backgroundAudioData0 = new BackgroundAudioData();
        backgroundAudioData0.setFileName("/storage/emulated/0/BrisatoVRCreator/0907/巴赫_G大调第一大提琴组曲_前奏曲-秦立巍.mp3");
        backgroundAudioData0.setLoopTime(-1);
        backgroundAudioData0.setSceneIdList(Arrays.asList(1, 3, 4));
        backgroundAudioData0.setPositionInfo(new BaseData.FilePositionInfo(12785335L,2823124L));
        backgroundAudioData0.setHasFilePos(true);
        backgroundAudioDataList.add(backgroundAudioData0);

        //数据2

        BackgroundAudioData backgroundAudioData12 = new BackgroundAudioData();
        backgroundAudioData12.setFileName("/storage/emulated/0/BrisatoVRCreator/0907/故乡的原风景-原声带_1_.mp3");
        backgroundAudioData12.setLoopTime(-1);
        backgroundAudioData12.setSceneIdList(Arrays.asList(2, 5));
        backgroundAudioData12.setPositionInfo(new BaseData.FilePositionInfo(15707519L,4550417L));
        backgroundAudioData12.setHasFilePos(true);
        backgroundAudioDataList.add(backgroundAudioData12);
    }

    /**
     * True when some entry covers sceneId; pause and start use it as a guard.
     */
    public boolean hasAllBackgroundAudio(int sceneId) {

        BackgroundAudioData backgroundAudioData = getBackgroundAudioData(sceneId);

        if (backgroundAudioData != null) {
            return true;
        } else {
            return false;
        }


    }


    /**
     * Replaces the current entries with copies of the given references; addAll throws on a null
     * list, and cached players stay in the map until release().
     */
    public void init(List<BackgroundAudioData> backgroundAudioDataList) {
        this.backgroundAudioDataList.clear();
        this.backgroundAudioDataList.addAll(backgroundAudioDataList);
    }


    public void pause(int sceneId) {
        if (hasAllBackgroundAudio(sceneId)) {
            if (previousBackgroundAudioPlayer != null && previousBackgroundAudioPlayer.isPlaying()){
                previousBackgroundAudioPlayer.pause();
            }
        }
    }


    public void play(int sceneId) {

        // The previous player is paused even when sceneId has no entry, so scenes without audio
        // are silent.
        if (previousBackgroundAudioPlayer != null && previousBackgroundAudioPlayer.isPlaying()){
            previousBackgroundAudioPlayer.pause();
        }

        BackgroundAudioData backgroundAudioData = getBackgroundAudioData(sceneId);

        if (backgroundAudioData != null) {
            BackgroundAudioPlayer backgroundAudioPlayer = backgroundAudioPlayerArrayMap.get(backgroundAudioData);

            boolean isPlayerInit = false;

            // The first use of an entry creates and caches a player, which needs a live Activity
            // from setActivity().
            if (backgroundAudioPlayer == null) {
                if (activityWeakReference.get() != null) {
                    backgroundAudioPlayer = new BackgroundAudioPlayer(activityWeakReference.get());
                    backgroundAudioPlayerArrayMap.put(backgroundAudioData, backgroundAudioPlayer);
                } else {
                    throw new NullPointerException("activity is null!");
                }
                isPlayerInit = false;
            } else {
                isPlayerInit = true;
            }

            previousBackgroundAudioPlayer = backgroundAudioPlayer;

            Log.d(TAG, "isPlayerInit = " + isPlayerInit);

            // A cached player resumes from where it was paused, and a new one loads the entry's
            // file; moving from scene 1 to scene 3 with the hard-coded data reuses the first
            // entry's player, while scene 2 creates the second.
            if (isPlayerInit) {
                if (!backgroundAudioPlayer.isPlaying()) {
                    backgroundAudioPlayer.start();
                }
            } else {
                backgroundAudioPlayer.play(backgroundAudioData.getFileName(),backgroundAudioData.getLoopTime(),backgroundAudioData.isHasFilePos(),backgroundAudioData.getPositionInfo());
            }
        }

    }


    /**
     * Clears the entries and releases each cached player by index before emptying the map;
     * previousBackgroundAudioPlayer still refers to the last player used.
     */
    public void release(){
        backgroundAudioDataList.clear();
        if (!backgroundAudioPlayerArrayMap.isEmpty()){
            int size = backgroundAudioPlayerArrayMap.size();
            for (int i = 0 ;i<size ; i++){
                BackgroundAudioPlayer backgroundAudioPlayer = backgroundAudioPlayerArrayMap.valueAt(i);
                if (backgroundAudioPlayer != null){
                    backgroundAudioPlayer.release();
                }
            }
            backgroundAudioPlayerArrayMap.clear();
        }

    }

    public void setActivity(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }


    /**
     * Resumes the last used player only when sceneId has an entry and that player is not already
     * playing.
     */
    public void start(int sceneId) {
        if (hasAllBackgroundAudio(sceneId)) {
            if (previousBackgroundAudioPlayer != null && !previousBackgroundAudioPlayer.isPlaying()){
                previousBackgroundAudioPlayer.start();
            }
        }
    }


}
