/*
 * Holds an image sequence's size, name lists, file positions, playback settings and a load counter
 * on top of BaseData. The two name-list setters copy entries into lists this object owns, while
 * setPositionInfoList stores the caller's list by reference.
 */
package com.brisato.creator.data;

import java.util.ArrayList;
import java.util.List;

public class RingData extends BaseData {
    public float imageWidth;
    public float imageHeight;
    public List<String> imageNames;
    public List<String> newImageNames;
    public List<FilePositionInfo> positionInfoList;
    public int playSpeed;
    public boolean isAutoPlay;
    public boolean isLoadDone;
    public int doneCount;
    public RingData() {
        // Starts empty, so getPositionInfoList returns a list until setPositionInfoList replaces
        // it, possibly with null.
        positionInfoList = new ArrayList<>();
    }

    /**
     * Adds to the counter rather than setting it; a negative argument lowers it, and isLoadDone is
     * not changed here.
     */
    public void addDoneCount(int i) {
        this.doneCount += i;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public List<String> getImageNames() {
        return imageNames;
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public List<String> getNewImageNames() {
        return newImageNames;
    }

    public int getPlaySpeed() {
        return playSpeed;
    }

    public List<FilePositionInfo> getPositionInfoList() {
        return positionInfoList;
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    public boolean isLoadDone() {
        return isLoadDone;
    }

    public void setAutoPlay(boolean autoPlay) {
        isAutoPlay = autoPlay;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageNames(List<String> imageNames) {
        // The list is created once, then cleared and refilled, so later changes to the caller's
        // list do not show here; a null argument makes addAll throw NullPointerException.
        if (this.imageNames == null) {
            this.imageNames = new ArrayList<>();
        }
        this.imageNames.clear();
        this.imageNames.addAll(imageNames);
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setLoadDone(boolean loadDone) {
        isLoadDone = loadDone;
    }

    public void setNewImageNames(List<String> newImageNames) {
        // Same copy-in behaviour as setImageNames, on a separate list.
        if (this.newImageNames == null) {
            this.newImageNames = new ArrayList<>();
        }
        this.newImageNames.clear();
        this.newImageNames.addAll(newImageNames);
    }

    public void setPlaySpeed(int playSpeed) {
        this.playSpeed = playSpeed;
    }

    public void setPositionInfoList(List<FilePositionInfo> positionInfoList) {
        this.positionInfoList = positionInfoList;
    }


}
