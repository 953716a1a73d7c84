/*
 * Callback that receives controller bike events, one CBikeEvent per call.
 */
package ralvaren.controller.sdk;

public interface OnCBikeListener {
	void onCBikeEvent(CBikeEvent event);
}
