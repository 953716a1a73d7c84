/*
 * Holds one gesture reading (device id, gesture code and event time) plus the table of gesture
 * codes. It converts to and from an Android Bundle. Unlike the other event classes, its equality
 * and hashing include eventTime.
 */
package ralvaren.controller.sdk;

import android.os.Bundle;

/**
 * Gesture event bean.
 * 手势事件实体类.
 *
 */
public class CGestureEvent {
    /**
     * Basic gestures use codes 0 to 6.
     */
    public static final int GESTURE_RELAX = 0;

    public static final int GESTURE_GIST = 1;

    public static final int GESTURE_SPREAD_FINGERS = 2;

    public static final int GESTURE_WAVE_TOWARD_PALM = 3;

    public static final int GESTURE_WAVE_BACKWARD_PALM = 4;

    public static final int GESTURE_TUCK_FINGERS = 5;

    public static final int GESTURE_SHOOT = 6;

    /**
     * Equals GESTURE_SHOOT, the highest code in the 0-to-6 group. It does not cover the slip,
     * base-100 or status codes.
     */
    public static final int GESTURE_MAX = 6;

    /**
     * Directional slide gestures use codes 19 to 22.
     */
    public static final int GESTURE_SLIP_UP = 19;

    public static final int GESTURE_SLIP_DOWN = 20;

    public static final int GESTURE_SLIP_LEFT = 21;

    public static final int GESTURE_SLIP_RIGHT = 22;

    /**
     * Further gestures are GESTURE_BASE_ID plus an offset, giving codes 101 to 107.
     */
    public static final int GESTURE_BASE_ID = 100;
    public static final int GESTURE_ENTER = GESTURE_BASE_ID + 1;
    public static final int GESTURE_BACK = GESTURE_BASE_ID + 2;
    public static final int GESTURE_LEFT = GESTURE_BASE_ID + 3;
    public static final int GESTURE_RIGHT = GESTURE_BASE_ID + 4;
    public static final int GESTURE_OPEN_HAND = GESTURE_BASE_ID + 5;
    public static final int GESTURE_PINCH_SIGN = GESTURE_BASE_ID + 6;
    public static final int GESTURE_THUMBS_UP = GESTURE_BASE_ID + 7;
    /**
     * 255 and 254 sit outside every group above.
     */
    public static final int GESTURE_UNKNOWN = 255;
    public static final int GESTURE_STATUS_UPDATE = 254;

    public int deviceId;
    public int gesture;
    public long eventTime;

    public CGestureEvent(int deviceId, int gesture, long eventTime) {
        this.deviceId = deviceId;
        this.gesture = gesture;
        this.eventTime = eventTime;
    }

    /**
     * Also folds eventTime, XOR-ing its high 32 bits into the low 32 bits before the int cast. For
     * example, eventTime 0x100000001 folds to 0, the same as eventTime 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + gesture;
        result = prime * result + deviceId;
        result = prime * result + (int) (eventTime ^ (eventTime >>> 32));
        return result;
    }

    /**
     * Two events carrying the same gesture from the same device are equal only if their times also
     * match. A repeated gesture therefore counts as a distinct event.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (CGestureEvent.class != obj.getClass())
            return false;
        CGestureEvent other = (CGestureEvent) obj;
        if (gesture != other.gesture)
            return false;
        if (deviceId != other.deviceId)
            return false;
        if (eventTime != other.eventTime)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "CGestureEvent [deviceId=" + deviceId + ", eventTime=" + eventTime + ", gesture=" + gesture + "]";
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getGesture() {
        return gesture;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setGesture(int gesture) {
        this.gesture = gesture;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * A null Bundle leaves deviceId and gesture at 0, which reads as GESTURE_RELAX. Missing keys
     * default to 0 as well.
     */
    public CGestureEvent(Bundle data) {
        if (data != null) {
            deviceId = data.getInt("deviceId");
            gesture = data.getInt("gesture");
            eventTime = data.getLong("eventTime");
        }
    }

    /**
     * Uses the same three keys the Bundle constructor reads, so a round trip restores every field.
     */
    public Bundle getBundle() {
        Bundle data = new Bundle();
        data.putInt("deviceId", deviceId);
        data.putInt("gesture", gesture);
        data.putLong("eventTime", eventTime);
        return data;
    }
}
