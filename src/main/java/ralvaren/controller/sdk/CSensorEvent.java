/*
 * Holds one sensor reading: a type, a device id, an event time and an array of values indexed by
 * axis. It round-trips through a Bundle under the keys sensor_type, deviceId, eventTime and
 * values, and equals and hashCode ignore eventTime.
 */
package ralvaren.controller.sdk;

import android.os.Bundle;

import java.util.Arrays;

public class CSensorEvent {

	public static final int TYPE_ACCELEROMETER = 0;
	public static final int TYPE_GYROSCOPE = 1;
	public static final int TYPE_MAGNETIC = 2;
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 2;

	public int type;
	public int deviceId;
	public long eventTime;
	public float[] values;

	/**
	 * The array is stored as given, not copied, and getValues returns that same array, so later
	 * writes by a caller change this event and its hash.
	 */
	public CSensorEvent(int type, int deviceId, long eventTime, float[] values) {
		this.type = type;
		this.deviceId = deviceId;
		this.eventTime = eventTime;
		this.values = values;
	}

	/**
	 * A null Bundle, or one without a values key, leaves values null, and getAxis on such an event
	 * throws.
	 */
	public CSensorEvent(Bundle b) {
		if (b != null) {
			type = b.getInt("sensor_type");
			deviceId = b.getInt("deviceId");
			eventTime = b.getLong("eventTime");
			values = b.getFloatArray("values");
		}
	}

	/**
	 * Axis 0, 1 or 2 returns that element, so values {0.1, 9.8, 0.2} with AXIS_Y gives 9.8. Any
	 * other axis returns -1, which cannot be told apart from a stored -1. A shorter array throws.
	 */
	public float getAxis(int axis) {
		switch (axis) {
		case AXIS_X:
			return values[AXIS_X];
		case AXIS_Y:
			return values[AXIS_Y];
		case AXIS_Z:
			return values[AXIS_Z];
		}

		return -1;
	}

	/**
	 * get Bundle
	 * 
	 * @return attributes of CSensorEvent
	 */
	public Bundle getBundle() {
		Bundle b = new Bundle();
		b.putInt("sensor_type", type);
		b.putInt("deviceId", deviceId);
		b.putLong("eventTime", eventTime);
		b.putFloatArray("values", values);
		return b;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public long getEventTime() {
		return eventTime;
	}

	public int getType() {
		return type;
	}

	public float[] getValues() {
		return values;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValues(float[] values) {
		this.values = values;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("CSensorEvent [");
		sb.append("type=").append(type);
		sb.append(", deviceId=").append(deviceId);
		sb.append(", eventTime=").append(eventTime);
		sb.append(", values=").append(Arrays.toString(values));
		sb.append("]");
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || CSensorEvent.class != o.getClass())
			return false;

		CSensorEvent that = (CSensorEvent) o;

		if (deviceId != that.deviceId)
			return false;
		if (type != that.type)
			return false;
		// Arrays.equals compares element by element and treats two null arrays as equal.
		if (!Arrays.equals(values, that.values))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = 31 + deviceId;
		result = 31 * result + type;
		result = 31 * result + Arrays.hashCode(values);
		return result;
	}
}
