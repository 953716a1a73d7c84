/*
 * Callback that receives controller orientation quaternions as CQuatEvent objects.
 */
package ralvaren.controller.sdk;

public interface OnCQuatListener {
	void onCQuatEvent(CQuatEvent event);
}
