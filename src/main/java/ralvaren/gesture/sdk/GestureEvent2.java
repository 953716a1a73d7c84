/*
 * Value object for one gesture report: device id, gesture id and event time. It converts to and
 * from a Bundle in both directions and has value equality over all three fields. The gesture ids
 * are consecutive offsets from a base of 100.
 */
package ralvaren.gesture.sdk;

import android.os.Bundle;

public class GestureEvent2 {
	
	public final static int GESTURE_BASE_ID = 100;
				
	/**
	 * Ids run from 101 for an open hand to 113 for a lost gesture; changing GESTURE_BASE_ID shifts
	 * all of them.
	 */
	public final static int GESTURE_OPEN_HAND = GESTURE_BASE_ID+1;
	
	public final static int GESTURE_CLOSE_HAND = GESTURE_BASE_ID+2;
	
	public final static int GESTURE_PINCH_SIGN = GESTURE_BASE_ID+3;
	
	public final static int GESTURE_THUMBS_UP = GESTURE_BASE_ID+4;
	
	public final static int GESTURE_LEFT = GESTURE_BASE_ID+5;
	
	public final static int GESTURE_RIGHT = GESTURE_BASE_ID+6;	
	
	public final static int GESTURE_V_SIGN = GESTURE_BASE_ID+7;
	
	public final static int GESTURE_UP = GESTURE_BASE_ID+8;
	
	public final static int GESTURE_DOWN = GESTURE_BASE_ID+9;
	
	public final static int GESTURE_CLOCK_WISE = GESTURE_BASE_ID+10;
	
	public final static int GESTURE_ANTI_CLOCK_WISE = GESTURE_BASE_ID+11;
	
	public final static int GESTURE_OPEN_PINCH = GESTURE_BASE_ID+12;
	
	public final static int GESTURE_LOST = GESTURE_BASE_ID+13;

	
    public int deviceId;
    public int gesture;
    public long eventTime;
	
	public  GestureEvent2(int deviceId, int gestureId, long eventTime) {
		super();
		this.deviceId = deviceId;
		this.gesture = gestureId;
		this.eventTime = eventTime;
	}
	
	/**
	 * Reads the same three keys getBundle writes, so a getBundle round trip restores the object; a
	 * null bundle or a missing key leaves that field at 0.
	 */
	public GestureEvent2(Bundle bundle) {
		if(bundle != null) {
			deviceId = bundle.getInt("deviceId");
			gesture = bundle.getInt("gesture");
			eventTime  = bundle.getLong("eventTime");
		}
	}
	
	/**
	 * Compares exact classes, so a subclass instance is never equal to a GestureEvent2.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (GestureEvent2.class != obj.getClass())
			return false;
		GestureEvent2 other = (GestureEvent2) obj;
		if (gesture != other.gesture)
			return false;
		if (deviceId != other.deviceId)
			return false;
		if (eventTime != other.eventTime)
			return false;
		return true;
	}
	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("deviceId", deviceId);
		bundle.putInt("gesture", gesture);
		bundle.putLong("eventTime", eventTime);
		
		return bundle;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public long getEventTime() {
		return eventTime;
	}
	public int getGesture() {
		return gesture;
	}
	/**
	 * Uses the same three fields as equals; the long time is folded to 32 bits by XOR of its high
	 * and low halves.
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
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}
	public void setGesture(int gestureId) {
		this.gesture = gestureId;
	}
	@Override
	public String toString() {
		return "CGestureEvent [deviceId=" + deviceId + ", eventTime=" + eventTime
				+ ", gesture=" + gesture + "]";
	}
	
	
}
