/*
 * Callback that receives controller motion readings as CMotionEvent objects.
 */
package ralvaren.controller.sdk;

public interface OnCMotionListener {
	void onCMotionEvent(CMotionEvent event);
}
