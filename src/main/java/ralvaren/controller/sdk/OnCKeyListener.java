/*
 * Callback for controller key presses and releases, given the keycode and the event.
 */
package ralvaren.controller.sdk;

public interface OnCKeyListener {
	void onCKeyDown(int keycode, CKeyEvent event);

	void onCKeyUp(int keycode, CKeyEvent event);
}
