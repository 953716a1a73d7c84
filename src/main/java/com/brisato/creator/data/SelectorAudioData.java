/*
 * Pairs an integer id and a pause flag with an AudioPlayer reference, with no logic beyond field
 * access.
 */
package com.brisato.creator.data;

import com.brisato.creator.utils.AudioPlayer;

public class SelectorAudioData {
    public int id;
    public boolean isPauseMedia;
    public AudioPlayer audioPlayer;

    /**
     * Leaves id 0, isPauseMedia false and audioPlayer null until the setters run.
     */
    public SelectorAudioData() {
    }

    /**
     * Stores the given player by reference, so this object and the caller share one AudioPlayer.
     */
    public SelectorAudioData(int id, boolean isPauseMedia, AudioPlayer audioPlayer) {
        this.id = id;
        this.isPauseMedia = isPauseMedia;
        this.audioPlayer = audioPlayer;
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public int getId() {
        return id;
    }

    public boolean isPauseMedia() {
        return isPauseMedia;
    }

    public void setAudioPlayer(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPauseMedia(boolean pauseMedia) {
        isPauseMedia = pauseMedia;
    }

    @Override
    public String toString() {
        return "SelectorAudioData{" +
                "id=" + id +
                ", isPauseMedia=" + isPauseMedia +
                ", audioPlayer=" + audioPlayer +
                '}';
    }
}
