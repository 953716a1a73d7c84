/*
 * Callback that receives controller FiveDTech events as CFiveDTeachEvent objects.
 */
package ralvaren.controller.sdk;

public interface OnCFiveDTechListener {
	void onCFiveDTechEvent(CFiveDTeachEvent event);
}
