/*
 * Carries one pose sample: a position x, y, z, four more components q1 to q4, a type, a device id
 * and an event time. The Bundle constructor and getBundle use the same ten keys, so an event
 * written by getBundle and read back has every field restored. getUnityMessage flattens the pose
 * into a float array. equals and hashCode cover every field except eventTime.
 */
package ralvaren.controller.sdk;

import android.os.Bundle;

public class CPoseEvent {
	public float x;
	public float y;
	public float z;
	public float q1;
	public float q2;
	public float q3;
	public float q4;
	public int type;
	public long eventTime;
	public int deviceId;

	public CPoseEvent(int type, long eventTime, int deviceId, float x, float y, float z, float q1, float q2, float q3,
			float q4) {
		this.type = type;
		this.eventTime = eventTime;
		this.deviceId = deviceId;
		this.x = x;
		this.y = y;
		this.z = z;
		this.q1 = q1;
		this.q2 = q2;
		this.q3 = q3;
		this.q4 = q4;
	}

	/**
	 * A null Bundle leaves every field at its zero default, and a missing key also yields 0, 0L or
	 * 0f from the Bundle getters.
	 */
	public CPoseEvent(Bundle b) {
		if (b != null) {
			type = b.getInt("type");
			eventTime = b.getLong("eventTime");
			deviceId = b.getInt("deviceId");
			x = b.getFloat("x");
			y = b.getFloat("y");
			z = b.getFloat("z");
			q1 = b.getFloat("q1");
			q2 = b.getFloat("q2");
			q3 = b.getFloat("q3");
			q4 = b.getFloat("q4");
		}
	}

	/**
	 * get Bundle
	 * 
	 * @return attributes of CPoseEvent
	 */
	public Bundle getBundle() {
		// These keys must stay in step with the Bundle constructor; renaming one here means that
		// field reads back as zero.
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putLong("eventTime", eventTime);
		b.putInt("deviceId", deviceId);
		b.putFloat("x", x);
		b.putFloat("y", y);
		b.putFloat("z", z);
		b.putFloat("q1", q1);
		b.putFloat("q2", q2);
		b.putFloat("q3", q3);
		b.putFloat("q4", q4);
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

	public float getQ1() {
		return q1;
	}

	public float getQ2() {
		return q2;
	}

	public float getQ3() {
		return q3;
	}

	public float getQ4() {
		return q4;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * Returns eight floats in the order type, x, y, z, q1, q2, q3, q4, leaving out eventTime and
	 * deviceId; type is widened to float, so type 3 arrives as 3.0f.
	 */
	public float[] getUnityMessage(){
		return new float[]{type,x,y,z,q1,q2,q3,q4};
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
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
	
	public void setQ1(float q1) {
		this.q1 = q1;
	}

	public void setQ2(float q2) {
		this.q2 = q2;
	}

	public void setQ3(float q3) {
		this.q3 = q3;
	}

	public void setQ4(float q4) {
		this.q4 = q4;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setZ(float z) {
		this.z = z;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CPoseEvent{");
		sb.append("x=").append(x);
		sb.append(", y=").append(y);
		sb.append(", z=").append(z);
		sb.append(", q1=").append(q1);
		sb.append(", q2=").append(q2);
		sb.append(", q3=").append(q3);
		sb.append(", q4=").append(q4);
		sb.append(", type=").append(type);
		sb.append(", eventTime=").append(eventTime);
		sb.append(", deviceId=").append(deviceId);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || CPoseEvent.class != o.getClass())
			return false;
		CPoseEvent cPoseEvent = (CPoseEvent) o;
		// Float.compare treats NaN as equal to NaN and +0.0f as different from -0.0f, unlike ==.
		// eventTime is not compared, so two samples that differ only in time are equal.
		if (Float.compare(cPoseEvent.x, x) != 0)
			return false;
		if (Float.compare(cPoseEvent.y, y) != 0)
			return false;
		if (Float.compare(cPoseEvent.z, z) != 0)
			return false;
		if (Float.compare(cPoseEvent.q1, q1) != 0)
			return false;
		if (Float.compare(cPoseEvent.q2, q2) != 0)
			return false;
		if (Float.compare(cPoseEvent.q3, q3) != 0)
			return false;
		if (Float.compare(cPoseEvent.q4, q4) != 0)
			return false;
		if (type != cPoseEvent.type)
			return false;
		if (deviceId != cPoseEvent.deviceId)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Both +0.0f and -0.0f hash to 0 here because -0.0f != +0.0f is false. equals still tells
		// them apart, which is allowed, since only unequal objects end up sharing this hash.
		// eventTime is left out, matching equals.
		int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
		result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
		result = 31 * result + (z != +0.0f ? Float.floatToIntBits(z) : 0);
		result = 31 * result + (q1 != +0.0f ? Float.floatToIntBits(q1) : 0);
		result = 31 * result + (q2 != +0.0f ? Float.floatToIntBits(q2) : 0);
		result = 31 * result + (q3 != +0.0f ? Float.floatToIntBits(q3) : 0);
		result = 31 * result + (q4 != +0.0f ? Float.floatToIntBits(q4) : 0);
		result = 31 * result + type;
		result = 31 * result + deviceId;
		return result;
	}

}
