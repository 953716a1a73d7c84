/*
 * Holds one controller touch event (position, action, time, source device and hand) and converts
 * it to and from an Android Bundle, or to a four-float array. The Bundle constructor reads the six
 * keys that getBundle writes, so a round trip yields an equal event. equals and hashCode cover the
 * same six fields.
 */
package com.brisato.interaction;

import android.os.Bundle;

public class NVRCTouchEvent {

    /**
     * Same numbers as NVRAction.KEY_CODE's ACTION_DOWN, ACTION_UP and ACTION_MOVE; NVRCKeyEvent
     * shares the first two.
     */
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;

    //NOLO CTOUCH EVENT
    public static final int NOLO_LEFT = 0x0001;
    public static final int NOLO_RIGHT = 0x0002;
    public static final int NONE = 0x0000;

    /**
     * The x location of the touch event
     */
    public float x;

    /**
     * The y location of the touch event
     */
    public float y;

    /**
     * The touch event timestamp
     */
    public long eventTime;

    /**
     * The id for the device the event came from
     */
    public int deviceId;

    /**
     * The touch action.
     */
    public int action;

    /**
     * NOLO_LEFT = 0x0001;
     * NOLO_RIGHT = 0x0002;
     * 当需要区分左右手柄的时候才用这个
     */
    public int type = NONE;

    /**
     * Packs type, action, x and y in that order, widening the ints to float and dropping eventTime
     * and deviceId. A right-hand move at (0.5, -0.25) gives {2.0, 2.0, 0.5, -0.25}.
     */
    public float[] getUnityMessage() {
        float[] msg = new float[4];
        msg[0] = type;
        msg[1] = action;
        msg[2] = x;
        msg[3] = y;
        return msg;
    }

    public NVRCTouchEvent(int action, float x, float y, long eventTime, int deviceId) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.eventTime = eventTime;
        this.deviceId = deviceId;
        this.type = NONE;
    }

    public NVRCTouchEvent(int action, float x, float y, long eventTime, int deviceId, int type) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.eventTime = eventTime;
        this.deviceId = deviceId;
        this.type = type;
    }

    /**
     * A null bundle leaves x and y at 0.0, action at 0 (ACTION_DOWN), eventTime and deviceId at 0,
     * and type at NONE; any missing key also reads as 0.
     */
    public NVRCTouchEvent(Bundle bundle) {
        if (bundle != null) {
            action = bundle.getInt("action");
            x = bundle.getFloat("x");
            y = bundle.getFloat("y");
            eventTime = bundle.getLong("eventTime");
            deviceId = bundle.getInt("deviceId");
            if (bundle.containsKey("type")) {
                type = bundle.getInt("type");
            } else {
                type = NONE;
            }
        }
    }

    /**
     * 获取x
     *
     * @return x
     */
    public float getX() {
        return x;
    }

    /**
     * 设置x
     *
     * @param x x
     */
    public void setX(float x) {
        this.x = x;
    }

    /**
     * 获取y
     *
     * @return y
     */
    public float getY() {
        return y;
    }

    /**
     * 设置y
     *
     * @param y y
     */
    public void setY(float y) {
        this.y = y;
    }

    /**
     * 获取事件时间戳
     *
     * @return 获取事件时间戳
     */
    public long getEventTime() {
        return eventTime;
    }

    /**
     * 设置事件时间戳
     *
     * @param eventTime 事件时间戳
     */
    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * 获取deviceId
     *
     * @return deviceId
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     * 设置deviceId
     *
     * @param deviceId deviceId
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 获取动作
     *
     * @return 动作
     */
    public int getAction() {
        return action;
    }

    /**
     * 设置动作
     *
     * @param action 动作
     */
    public void setAction(int action) {
        this.action = action;
    }

    /**
     * 是哪个手柄
     *
     * @return NOLO_LEFT = 0x0001;
     * NOLO_RIGHT = 0x0002;
     */
    public int getType() {
        return type;
    }

    /**
     * 设置是哪个手柄
     *
     * @param type NOLO_LEFT = 0x0001;
     *             NOLO_RIGHT = 0x0002;
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || NVRCTouchEvent.class != o.getClass()) return false;

        NVRCTouchEvent that = (NVRCTouchEvent) o;

        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, unlike ==.
        if (Float.compare(that.x, x) != 0) return false;
        if (Float.compare(that.y, y) != 0) return false;
        if (eventTime != that.eventTime) return false;
        if (deviceId != that.deviceId) return false;
        if (action != that.action) return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        // -0.0f != +0.0f is false, so both zeros hash as 0. Equal events still hash alike, because
        // equality under Float.compare implies equal floatToIntBits.
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        result = 31 * result + (int) (eventTime ^ (eventTime >>> 32));
        result = 31 * result + deviceId;
        result = 31 * result + action;
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        // The label is CTouchEvent rather than the class name.
        return "CTouchEvent [x=" + x + ", y=" + y + ", eventTime=" + eventTime + ", deviceId=" + deviceId + ", action=" + action + ", type=" + type + "]";
    }

    /**
     * Writes all six keys into a fresh Bundle; renaming a key here needs the same change in the
     * Bundle constructor, or the round trip reads 0 for it.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putFloat("x", x);
        bundle.putFloat("y", y);
        bundle.putLong("eventTime", eventTime);
        bundle.putInt("deviceId", deviceId);
        bundle.putInt("type", type);
        return bundle;
    }
}
