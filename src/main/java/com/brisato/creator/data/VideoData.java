/*
 * Holds one video or live hotspot's source, size, timing and playback flags, extending BaseData,
 * as a mutable bean whose accessors only read and write the public fields. Nothing is validated:
 * startTime may exceed endTime and videoWidth may be zero. isLive is stored apart from liveId and
 * liveAddress, so the three can disagree unless the code that fills them keeps them in step. The
 * thumbnail slice works as a pair, with isHasThumbPos telling whether thumbPositionInfo is meant
 * to be used.
 */
package com.brisato.creator.data;

/**
 * A video or live hotspot (or selector part) as DataUtils reads it from the schema.
 */
public class VideoData extends BaseData {
    public String dataSource;
    public String snapPath;
    /**
     * videoType is a raw int with no constants here; the schema defines its values.
     */
    public int videoType;
    public int videoWidth;
    public int videoHeight;
    /**
     * startTime and endTime are longs with no unit fixed by this class.
     */
    public long startTime;
    public long endTime;
    public long liveId;
    public String liveAddress;
    public boolean isLive;
    public boolean isAutoPlay;
    public boolean isAutoReplay;
    public boolean isPauseMedia;
    /**
     * This flag and thumbPositionInfo are set independently, so set them together; a true flag
     * with a null info gives readers no slice to locate.
     */
    public boolean isHasThumbPos;
    public BaseData.FilePositionInfo thumbPositionInfo;

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getSnapPath() {
        return snapPath;
    }

    public void setSnapPath(String snapPath) {
        this.snapPath = snapPath;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getLiveId() {
        return liveId;
    }

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    public String getLiveAddress() {
        return liveAddress;
    }

    public void setLiveAddress(String liveAddress) {
        this.liveAddress = liveAddress;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean isLive) {
        this.isLive = isLive;
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    public boolean isAutoReplay() {
        return isAutoReplay;
    }

    public void setAutoReplay(boolean isAutoReplay) {
        this.isAutoReplay = isAutoReplay;
    }

    public boolean isPauseMedia() {
        return isPauseMedia;
    }

    public void setPauseMedia(boolean isPauseMedia) {
        this.isPauseMedia = isPauseMedia;
    }

    public boolean isHasThumbPos() {
        return isHasThumbPos;
    }

    public void setHasThumbPos(boolean isHasThumbPos) {
        this.isHasThumbPos = isHasThumbPos;
    }

    public BaseData.FilePositionInfo getThumbPositionInfo() {
        return thumbPositionInfo;
    }

    public void setThumbPositionInfo(BaseData.FilePositionInfo thumbPositionInfo) {
        this.thumbPositionInfo = thumbPositionInfo;
    }
}
