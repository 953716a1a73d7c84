/*
 * Callback that reports the result of setting up the controller service.
 */
package ralvaren.controller.sdk;

public interface OnCServiceListener {
	/**
	 * Whether the controller service was bound and the listener registered.
	 */
	void onCServiceResult(boolean succ);
}
