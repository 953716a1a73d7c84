/*
 * Holds the mutable state of one on-screen actor tied to a hotspot: its XActor handle, size, text
 * size, radius, resize and reposition flags, the current operation code, two vector values and a
 * counter. Every field is public and also has a plain getter and setter, so callers may read or
 * write it either way. No method checks or derives a value.
 */
package com.brisato.creator.data;

import x.core.ui.XActor;

public class ActorData {
    /**
     * Codes for operationType. Nothing here checks that operationType holds one of these three,
     * and a new instance starts at 0, which matches none of them.
     */
    public static final int TYPE_ZOOM_IN = 1;
    public static final int TYPE_ZOOM_OUT = 2;
    public static final int TYPE_MOVE = 3;
    public XActor actor;
    public int hotpotId;
    public int hotpotType;
    public float width;
    public float height;
    /**
     * Starts at 10 rather than 0, so an actor whose text size is never set still has a non-zero
     * size.
     */
    public float charSize = 10;
    public float radius;
    /**
     * Both flags start false and change only through their setters or direct field writes; nothing
     * in this class clears them after they are read.
     */
    public boolean isResized;
    public boolean isResetPosition;
    public int operationType;
    /**
     * Both vectors start null and are stored by reference as given, not copied, so a caller must
     * handle null before reading them.
     */
    public Vec2 pitchHeadAngle;
    public Vec3 translateSize;
    public int count;

    public XActor getActor() {
        return actor;
    }

    public float getCharSize() {
        return charSize;
    }

    public int getCount() {
        return count;
    }

    public float getHeight() {
        return height;
    }

    public int getHotpotId() {
        return hotpotId;
    }

    public int getHotpotType() {
        return hotpotType;
    }

    public int getOperationType() {
        return operationType;
    }

    public Vec2 getPitchHeadAngle() {
        return pitchHeadAngle;
    }

    public float getRadius() {
        return radius;
    }

    public Vec3 getTranslateSize() {
        return translateSize;
    }

    public float getWidth() {
        return width;
    }

    public boolean isResetPosition() {
        return isResetPosition;
    }

    public boolean isResized() {
        return isResized;
    }

    public void setActor(XActor actor) {
        this.actor = actor;
    }

    /**
     * The parameter is named textSize, but it writes the same charSize field that getCharSize
     * returns.
     */
    public void setCharSize(float textSize) {
        this.charSize = textSize;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setHotpotId(int hotpotId) {
        this.hotpotId = hotpotId;
    }

    public void setHotpotType(int hotpotType) {
        this.hotpotType = hotpotType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public void setPitchHeadAngle(Vec2 pitchHeadAngle) {
        this.pitchHeadAngle = pitchHeadAngle;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setResetPosition(boolean resetPosition) {
        isResetPosition = resetPosition;
    }

    public void setResized(boolean resized) {
        isResized = resized;
    }

    public void setTranslateSize(Vec3 translateSize) {
        this.translateSize = translateSize;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Lists the fields for logging. radius is not part of the output, and actor, pitchHeadAngle
     * and translateSize print through their own toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "ActorData{" +
                "hotpotId=" + hotpotId +
                ", hotpotType=" + hotpotType +
                ", width=" + width +
                ", height=" + height +
                ", charSize=" + charSize +
                ", isResized=" + isResized +
                ", isResetPosition=" + isResetPosition +
                ", operationType=" + operationType +
                ", actor=" + actor +
                ", pitchHeadAngle=" + pitchHeadAngle +
                ", translateSize=" + translateSize +
                ", count=" + count +
                '}';
    }
}
