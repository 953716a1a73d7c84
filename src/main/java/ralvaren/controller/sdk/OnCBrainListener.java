/*
 * Callback that takes two kinds of controller events: brain and blink.
 */
package ralvaren.controller.sdk;

public interface OnCBrainListener {
	void onCBrainEvent(CBrainEvent event);

	void onCBlinkEvent(CBlinkEvent event);
}
