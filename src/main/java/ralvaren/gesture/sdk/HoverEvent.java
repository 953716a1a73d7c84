/*
 * Wraps the raw Bundle of one hover event, keeping the given reference without copying it.
 */
package ralvaren.gesture.sdk;

import android.os.Bundle;

/**
 * A hover event as the gesture service reports it; data holds its values.
 */
public class HoverEvent {
	public final Bundle data;

	public HoverEvent(Bundle data) {
		this.data = data;
	}
}
