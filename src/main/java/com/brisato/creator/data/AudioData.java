/*
 * Extends BaseData with an audio file name, a loop count and a media-pause flag.
 */
package com.brisato.creator.data;

public class AudioData extends BaseData {
    public String audioName;
    public int loopTime;
    public boolean isPauseMedia;

    public String getAudioName() {
        return audioName;
    }

    public int getLoopTime() {
        return loopTime;
    }

    public boolean isPauseMedia() {
        return isPauseMedia;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public void setLoopTime(int loopTime) {
        this.loopTime = loopTime;
    }

    public void setPauseMedia(boolean pauseMedia) {
        isPauseMedia = pauseMedia;
    }

    /**
     * Prints the inherited id with the name and loop count. isPauseMedia and the other BaseData
     * fields are left out.
     */
    @Override
    public String toString() {
        return "AudioData{" +
                "id=" + id +
                ", audioName='" + audioName + '\'' +
                ", loopTime=" + loopTime +
                '}';
    }
}
