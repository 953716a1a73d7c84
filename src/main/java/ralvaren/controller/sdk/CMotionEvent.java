/*
 * Unpacks a controller motion Bundle into public fields read by key, and packs the four floats
 * back out for forwarding.
 */
package ralvaren.controller.sdk;

import android.os.Bundle;

/**
 * Motion reading of a controller: four values. It round-trips through a Bundle like the other
 * events.
 */
public class CMotionEvent {
	public float x, y, z, w;
	public int deviceId;
	public long eventTime;

	/**
	 * A null Bundle leaves all fields at 0.
	 */
	public CMotionEvent(Bundle b) {
		if (b != null) {
			x = b.getFloat("x");
			y = b.getFloat("y");
			z = b.getFloat("z");
			w = b.getFloat("w");
			deviceId = b.getInt("deviceId");
			eventTime = b.getLong("eventTime");
		}
	}

	/**
	 * Builds a new array on every call in x, y, z, w order, so callers may keep or change it
	 * freely.
	 */
	public float[] getUnityMessage() {
		return new float[]{x, y, z, w};
	}
}
