/*
 * Describes background audio: a file name, a loop count, an optional offset and length within a
 * file, and the ids of the scenes it belongs to.
 */
package com.brisato.creator.data;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAudioData {
    public String fileName;
    public int loopTime;
    /**
     * hasFilePos tells whether positionInfo applies. The two are set separately, so a reader
     * should check the flag and still expect positionInfo to be null.
     */
    public boolean hasFilePos;
    public BaseData.FilePositionInfo positionInfo;
    /**
     * Starts as an empty list rather than null, so callers can add to it directly. setSceneIdList
     * replaces the list, and passing null there removes that guarantee.
     */
    public List<Integer> sceneIdList = new ArrayList<>();

    public String getFileName() {
        return fileName;
    }

    public int getLoopTime() {
        return loopTime;
    }

    public BaseData.FilePositionInfo getPositionInfo() {
        return positionInfo;
    }

    public List<Integer> getSceneIdList() {
        return sceneIdList;
    }

    public boolean isHasFilePos() {
        return hasFilePos;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHasFilePos(boolean hasFilePos) {
        this.hasFilePos = hasFilePos;
    }

    public void setLoopTime(int loopTime) {
        this.loopTime = loopTime;
    }

    public void setPositionInfo(BaseData.FilePositionInfo positionInfo) {
        this.positionInfo = positionInfo;
    }

    public void setSceneIdList(List<Integer> sceneIdList) {
        this.sceneIdList = sceneIdList;
    }

    @Override
    public String toString() {
        return "BackgroundAudioData{" +
                "fileName='" + fileName + '\'' +
                ", loopTime=" + loopTime +
                ", hasFilePos=" + hasFilePos +
                ", positionInfo=" + positionInfo +
                ", sceneIdList=" + sceneIdList +
                '}';
    }
}
