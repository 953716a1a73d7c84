/*
 * Holds one bike reading (device id, angle and event time) and carries it across an Android
 * Bundle. getBundle writes three keys that the Bundle constructor reads back, so the key strings
 * in both places must stay identical.
 */
package ralvaren.controller.sdk;

import android.os.Bundle;

/**
 * Bike event bean.
 * 脚踏事件实体类.
 *
 */
public class CBikeEvent {
    public int deviceId;
    public int angle;
    public long eventTime;

    public CBikeEvent(int deviceId, int angle, long eventTime) {
        this.deviceId = deviceId;
        this.angle = angle;
        this.eventTime = eventTime;
    }

    /**
     * Mixes only angle and deviceId, starting from 1 with multiplier 31. Leaving eventTime out
     * keeps the hash consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + angle;
        result = prime * result + deviceId;
        return result;
    }

    /**
     * Two readings from the same device at the same angle are equal even when their times differ.
     * The exact-class check means a subclass instance never equals this one.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (CBikeEvent.class != obj.getClass())
            return false;
        CBikeEvent other = (CBikeEvent) obj;
        if (angle != other.angle)
            return false;
        if (deviceId != other.deviceId)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "CBikeEvent [deviceId=" + deviceId + ", eventTime=" + eventTime + ", angle=" + angle + "]";
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getAngle() {
        return angle;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * A null Bundle leaves every field at zero. A missing key also yields 0, since Bundle.getInt
     * and getLong default to 0.
     */
    public CBikeEvent(Bundle data) {
        if (data != null) {
            deviceId = data.getInt("deviceId");
            angle = data.getInt("angle");
            eventTime = data.getLong("eventTime");
        }
    }
    
    public Bundle getBundle() {
        Bundle data = new Bundle();
        data.putInt("deviceId", deviceId);
        data.putInt("angle", angle);
        data.putLong("eventTime", eventTime);
        return data;
    }

}
