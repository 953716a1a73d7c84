/*
 * Holds one blink reading (device id, blink value and event time) and converts it to and from an
 * Android Bundle under the keys "deviceId", "blink" and "eventTime".
 */
package ralvaren.controller.sdk;

import android.os.Bundle;

/**
 * Blink event bean.
 *
 */
public class CBlinkEvent {
    public int deviceId;
    public int blink;
    public long eventTime;

    public CBlinkEvent(int deviceId, int blink, long eventTime) {
        this.deviceId = deviceId;
        this.blink = blink;
        this.eventTime = eventTime;
    }

    /**
     * Hashes blink and deviceId only, so it agrees with equals, which also skips eventTime.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + blink;
        result = prime * result + deviceId;
        return result;
    }

    /**
     * Readings with matching device and blink value compare equal regardless of when they
     * happened. Only the exact class CBlinkEvent can match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (CBlinkEvent.class != obj.getClass())
            return false;
        CBlinkEvent other = (CBlinkEvent) obj;
        if (blink != other.blink)
            return false;
        if (deviceId != other.deviceId)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "CBlinkEvent [deviceId=" + deviceId + ", eventTime=" + eventTime + ", blink=" + blink + "]";
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getBlink() {
        return blink;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * A null Bundle leaves all three fields at 0, and an absent key reads as 0 as well.
     */
    public CBlinkEvent(Bundle data) {
        if (data != null) {
            deviceId = data.getInt("deviceId");
            blink = data.getInt("blink");
            eventTime = data.getLong("eventTime");
        }
    }
    
    /**
     * The key names must match the Bundle constructor for a round trip to restore every field.
     */
    public Bundle getBundle() {
        Bundle data = new Bundle();
        data.putInt("deviceId", deviceId);
        data.putInt("blink", blink);
        data.putLong("eventTime", eventTime);
        return data;
    }

}
