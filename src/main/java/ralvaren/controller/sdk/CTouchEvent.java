package ralvaren.controller.sdk;

import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Touch event whose action constants alias MotionEvent. It round-trips through a Bundle the same
 * way CKeyEvent does.
 */
public class CTouchEvent {

	public final static int ACTION_DOWN = MotionEvent.ACTION_DOWN;

	public final static int ACTION_UP = MotionEvent.ACTION_UP;

	public final static int ACTION_MOVE = MotionEvent.ACTION_MOVE;

	public int action;
	public float x, y;
	public long eventTime;
	public int deviceId;
	/**
	 * Stays 0 unless set by the six-argument constructor, by setType, or by a Bundle that holds
	 * "type".
	 */
	public int type = 0;

	public CTouchEvent(int action, float x, float y, long eventTime, int deviceId) {
		this.action = action;
		this.x = x;
		this.y = y;
		this.eventTime = eventTime;
		this.deviceId = deviceId;
		this.type = 0;
	}

	public CTouchEvent(int action, float x, float y, long eventTime, int deviceId, int type) {
		this.action = action;
		this.x = x;
		this.y = y;
		this.eventTime = eventTime;
		this.deviceId = deviceId;
		this.type = type;
	}

	/**
	 * A null Bundle leaves all fields at 0. A missing key, "type" included, reads as 0.
	 */
	public CTouchEvent(Bundle b) {
		if (b != null) {
			action = b.getInt("action");
			x = b.getFloat("x");
			y = b.getFloat("y");
			eventTime = b.getLong("eventTime");
			deviceId = b.getInt("deviceId");
			if (b.containsKey("type"))
				type = b.getInt("type");
			else
				type = 0;
		}
	}

	/**
	 * get action
	 * 
	 * @return the action of event
	 */
	public int getAction() {
		return action;
	}

	/**
	 * get Bundle
	 * 
	 * @return attributes of CTouchEvent
	 */
	public Bundle getBundle() {
		Bundle b = new Bundle();
		b.putInt("action", action);
		b.putFloat("x", x);
		b.putFloat("y", y);
		b.putLong("eventTime", eventTime);
		b.putInt("deviceId", deviceId);
		b.putInt("type", type);
		return b;
	}

	/**
	 * get deviceId
	 * 
	 * @return the deviceId of event
	 */
	public int getDeviceId() {
		return deviceId;
	}

	/**
	 * get eventTime
	 * 
	 * @return the eventTime of event
	 */
	public long getEventTime() {
		return eventTime;
	}

	/**
	 * get type
	 * 
	 * @return type
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Four floats in the order type, action, x, y. eventTime and deviceId are not sent, and the
	 * ints become floats.
	 */
	public float[] getUnityMessage(){
		return new float[]{type, action, x, y};
	}

	/**
	 * getX
	 * 
	 * @return the x of event
	 */
	public float getX() {
		return x;
	}

	/**
	 * getY
	 * 
	 * @return the y of event
	 */
	public float getY() {
		return y;
	}

	/**
	 * set action
	 * 
	 * @param action the action of event
	 */
	public void setAction(int action) {
		this.action = action;
	}

	/**
	 * set deviceId
	 * 
	 * @param deviceId the deviceId of event
	 */
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * set eventTime
	 * 
	 * @param eventTime the eventTime of event
	 */
	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	/**
	 * set type
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * set X
	 * 
	 * @param x the x of event
	 */
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * set Y
	 * 
	 * @param y the y of event
	 */
	public void setY(float y) {
		this.y = y;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CTouchEvent [");
		sb.append("x=").append(x);
		sb.append(", y=").append(y);
		sb.append(", eventTime=").append(eventTime);
		sb.append(", deviceId=").append(deviceId);
		sb.append(", action=").append(action);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Equality covers x, y, deviceId, action, eventTime and type. The floats are compared with
		// Float.compare, so NaN equals NaN while 0.0f and -0.0f differ.
		if (o == null || CTouchEvent.class != o.getClass())
			return false;

		CTouchEvent that = (CTouchEvent) o;

		if (Float.compare(that.x, x) != 0)
			return false;
		if (Float.compare(that.y, y) != 0)
			return false;
		if (deviceId != that.deviceId)
			return false;
		if (action != that.action)
			return false;
		if (eventTime != that.eventTime)
			return false;
		if (type != that.type)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Both signed zeros hash to 0, because -0.0f != +0.0f is false.
		int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
		result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
		// Folds the 64-bit time into 32 bits. For 0x100000001 this gives 1 ^ 1 = 0.
		result = 31 * result + (int) (eventTime ^ (eventTime >>> 32));
		result = 31 * result + deviceId;
		result = 31 * result + action;
		result = 31 * result + type;
		return result;
	}

}
