/*
 * Holds the timing, actors, display flags and path of one hotspot, and turns its list of timed
 * video positions into straight-line motion. generateLinePosition must run first. It records the
 * start point and builds positionHelperList, with one PositionHelper per leg whose vec2 is the
 * displacement per time unit. getPosition then reads startPosition, videoPositions and that list
 * to place the hotspot at a given time. It clamps to the start point at or before startTime and to
 * the last position at or after the final time. If videoPositions is replaced afterwards, the
 * segment list no longer matches it until generateLinePosition runs again.
 */
package com.brisato.creator.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import x.core.ui.XActor;

public class NpvHotPotData {

    /**
     * Log tag used by generateLinePosition and getPosition.
     */
    public static final String TAG = "NpvHotPotData";

    public long startTime;
    public long endTime;

    public XActor hotpotActor;
    public XActor relatedActor;

    public int state;
    public boolean isDisplayLayer;
    public HotPotData.Vec2 startPosition;

    public int type;
    public String hotId;

    /**
     * Timed target points, expected in ascending time order after startTime; each consecutive pair
     * becomes one segment, and getPosition reads the last entry's time as the end of the motion.
     */
    public List<HotPotData.VideoPosition> videoPositions;
    public boolean isEvent;
    public boolean isCenter;
    public float posR;

    public int disappearType;
    public int showType;

    public boolean needUpdate;

    public boolean isShow;

    public HotPotData.Vec3 eulerAngle;

    public float hotPotWidth;
    public float hotPotHeight;
    public float actorNameHeight;

    /**
     * Built by generateLinePosition and null until then; entry 0 runs from startTime to the first
     * position, and entry i runs from position i-1 to position i.
     */
    public List<PositionHelper> positionHelperList;

    // Builds one velocity segment per pair of consecutive positions, starting from startPos.
    public void generateLinePosition(HotPotData.Vec2 startPos) {
        this.startPosition = startPos;
        // A fresh list is made on each call, so calling again with a new start point discards the
        // old segments rather than appending to them.
        positionHelperList = new ArrayList<>();
        if (videoPositions != null && videoPositions.size() > 0) {
            Vec2 vec0 = new Vec2();
            // Velocity of the first leg is the offset from startPos divided by the time from
            // startTime to the first position. Example: startPos (0,0), startTime 0 and a first
            // position (100,50) at time 1000 give (0.1, 0.05) per time unit. The two times must
            // differ, or the divisor is zero.
            vec0.setX((videoPositions.get(0).getPosition().getMX() - startPos.getMX()) / (videoPositions.get(0).getTime() - startTime));
            vec0.setY((videoPositions.get(0).getPosition().getMY() - startPos.getMY()) / (videoPositions.get(0).getTime() - startTime));
            PositionHelper helper0 = new PositionHelper();
            helper0.startTime = startTime;
            helper0.endTime = videoPositions.get(0).getTime();
            helper0.vec2 = vec0;
            positionHelperList.add(helper0);
            Log.d(TAG, "generateLinePosition: " + helper0 +"  0=" + videoPositions.get(0).getPosition() + "  st=" + startPos);
            // Each later leg takes the previous video position as its origin instead of startPos,
            // so n positions yield n segments in total.
            for (int i = 1; i < videoPositions.size(); i++) {
                Vec2 vec1 = new Vec2();
                vec1.setX((videoPositions.get(i).getPosition().getMX() - videoPositions.get(i - 1).getPosition().getMX()) / (videoPositions.get(i).getTime() - videoPositions.get(i - 1).getTime()));
                vec1.setY((videoPositions.get(i).getPosition().getMY() - videoPositions.get(i - 1).getPosition().getMY()) / (videoPositions.get(i).getTime() - videoPositions.get(i - 1).getTime()));
                PositionHelper helper1 = new PositionHelper();
                helper1.startTime = videoPositions.get(i - 1).getTime();
                helper1.endTime = videoPositions.get(i).getTime();
                helper1.vec2 = vec1;
                positionHelperList.add(helper1);
            }
        }
    }

    public float getActorNameHeight() {
        return actorNameHeight;
    }

    public int getDisappearType() {
        return disappearType;
    }

    public long getEndTime() {
        return endTime;
    }

    public HotPotData.Vec3 getEulerAngle() {
        return eulerAngle;
    }

    public String getHotId() {
        return hotId;
    }

    public float getHotPotHeight() {
        return hotPotHeight;
    }

    public float getHotPotWidth() {
        return hotPotWidth;
    }

    public XActor getHotpotActor() {
        return hotpotActor;
    }

    public float getPosR() {
        return posR;
    }

    // Interpolates the position at the given time along the generated segments.
    public Vec2 getPosition(long time) {
        Vec2 vec2 = null;
        // At or before startTime, or with no positions, a copy of startPosition is returned;
        // startPosition is set only by generateLinePosition, so that method must have run.
        if (time <= startTime || videoPositions == null || videoPositions.isEmpty()) {
            vec2 = new Vec2(startPosition.getMX(), startPosition.getMY());
        } else if (time >= videoPositions.get(videoPositions.size() - 1).getTime()) {
            vec2 = new Vec2();
            vec2.setX(videoPositions.get(videoPositions.size() - 1).getPosition().getMX());
            vec2.setY(videoPositions.get(videoPositions.size() - 1).getPosition().getMY());
            return vec2;
        } else {
            // The loop has no break, so a time on a shared boundary matches two segments and the
            // later one wins; where the legs join, both give the same point.
            for (int i = 0; i < positionHelperList.size(); i++) {
                if (time >= positionHelperList.get(i).startTime && time <= positionHelperList.get(i).endTime) {
                    HotPotData.Vec2 startP = null;
                    // Segment 0 starts from startPosition; later segments recover their origin by
                    // finding the video position whose time equals the segment's startTime, and
                    // the last match wins if times repeat.
                    if (i == 0) {
                        startP = startPosition;
                    } else {
                        for (int j = 0; j < videoPositions.size(); j++) {
                            if (videoPositions.get(j).getTime() == positionHelperList.get(i).startTime) {
                                startP = videoPositions.get(j).getPosition();
                            }
                        }
                    }
                    // If no origin is found, vec2 keeps any earlier result or stays null, so
                    // callers can receive null.
                    if (startP != null) {
                        vec2 = new Vec2();
                        // The result is the origin plus velocity times the time elapsed in the
                        // segment. Continuing the example, time 500 gives (0 + 0.1*500, 0 +
                        // 0.05*500) = (50, 25).
                        vec2.setX(startP.getMX() + positionHelperList.get(i).vec2.getX() * (time - positionHelperList.get(i).startTime));
                        vec2.setY(startP.getMY() + positionHelperList.get(i).vec2.getY() * (time - positionHelperList.get(i).startTime));
                    }
                }
            }
        }
        Log.d(TAG, "getPosition: " + time + "  pos=" + vec2);
        return vec2;
    }

    public XActor getRelatedActor() {
        return relatedActor;
    }

    public int getShowType() {
        return showType;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public List<HotPotData.VideoPosition> getVideoPositions() {
        return videoPositions;
    }

    public boolean isCenter() {
        return isCenter;
    }

    public boolean isDisplayLayer() {
        return isDisplayLayer;
    }

    public boolean isEvent() {
        return isEvent;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setActorNameHeight(float actorNameHeight) {
        this.actorNameHeight = actorNameHeight;
    }

    public void setCenter(boolean center) {
        isCenter = center;
    }

    public void setDisappearType(int disappearType) {
        this.disappearType = disappearType;
    }

    public void setDisplayLayer(boolean displayLayer) {
        isDisplayLayer = displayLayer;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEulerAngle(HotPotData.Vec3 eulerAngle) {
        this.eulerAngle = eulerAngle;
    }

    public void setEvent(boolean event) {
        isEvent = event;
    }

    public void setHotId(String hotId) {
        this.hotId = hotId;
    }

    public void setHotPotHeight(float hotPotHeight) {
        this.hotPotHeight = hotPotHeight;
    }

    public void setHotPotWidth(float hotPotWidth) {
        this.hotPotWidth = hotPotWidth;
    }

    public void setHotpotActor(XActor hotpotActor) {
        this.hotpotActor = hotpotActor;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setPosR(float posR) {
        this.posR = posR;
    }

    public void setRelatedActor(XActor relatedActor) {
        this.relatedActor = relatedActor;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoPositions(List<HotPotData.VideoPosition> videoPositions) {
        this.videoPositions = videoPositions;
    }

    @Override
    public String toString() {
        return "NpvHotPotData{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", hotpotActor=" + hotpotActor +
                ", relatedActor=" + relatedActor +
                ", state=" + state +
                ", showType=" + showType +
                ", disappearType=" + disappearType +
                ", isDisplayLayer=" + isDisplayLayer +
                ", isCenter=" + isCenter +
                ", hotId='" + hotId + '\'' +
                ", type=" + type +
                ", videoPositions=" + videoPositions +
                '}';
    }

    /**
     * One straight leg of the path; vec2 is the displacement per time unit applied from startTime
     * up to endTime.
     */
    public static class PositionHelper{
        public long startTime;
        public long endTime;
        public Vec2 vec2;

        @Override
        public String toString() {
            return "PositionHelper{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", vec2=" + vec2 +
                    '}';
        }
    }
}
