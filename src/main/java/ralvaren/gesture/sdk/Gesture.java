/*
 * Factory that builds a new GestureServiceImpl on every call and never shares one.
 */
package ralvaren.gesture.sdk;

import android.content.Context;

public class Gesture {
	public static GestureService getGestureService(Context context) {
		return new GestureServiceImpl(context);
	}
}
