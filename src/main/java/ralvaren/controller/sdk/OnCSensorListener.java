/*
 * Callback for controller sensor events, with the sensor type passed alongside.
 */
package ralvaren.controller.sdk;

public interface OnCSensorListener {
	void onCSensorEvent(int type, CSensorEvent event);
}
