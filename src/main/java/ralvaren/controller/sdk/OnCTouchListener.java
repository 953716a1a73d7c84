/*
 * Callback that receives controller touch events as CTouchEvent objects.
 */
package ralvaren.controller.sdk;

public interface OnCTouchListener {
	void onCTouchEvent(CTouchEvent event);
}
