/*
 * Callback that receives controller gesture events, one CGestureEvent per call.
 */
package ralvaren.controller.sdk;

public interface OnCGestureListener {
	void onCGestureEvent(CGestureEvent event);
}
