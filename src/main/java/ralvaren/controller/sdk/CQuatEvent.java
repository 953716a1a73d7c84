/*
 * Unpacks a controller orientation Bundle into public fields read by key, with getters and a
 * packed array of the four floats.
 */
package ralvaren.controller.sdk;

import android.os.Bundle;

/**
 * Orientation quaternion of a controller. It round-trips through a Bundle like the other events.
 */
public class CQuatEvent {
	public float x, y, z, w;
	public int deviceId;
	public long eventTime;

	/**
	 * A null Bundle leaves all fields at 0.
	 */
	public CQuatEvent(Bundle b) {
		if (b != null) {
			// A key missing from the Bundle also reads as 0, because getFloat, getInt and getLong
			// default to zero.
			x = b.getFloat("x");
			y = b.getFloat("y");
			z = b.getFloat("z");
			w = b.getFloat("w");
			deviceId = b.getInt("deviceId");
			eventTime = b.getLong("eventTime");
		}
	}

	/**
	 * A new array on every call, always in x, y, z, w order.
	 */
	public float[] getUnityMessage() {
		return new float[]{x, y, z, w};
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

	public float getW() {
		return w;
	}
}
