/*
 * Callback pair for turn-around and recenter events, set through
 * IIControllerService.setEventListener.
 */
package ralvaren.controller.sdk;

public  interface OnEventListener{
	public void onTurnAround();
	public void onRecenter();
}
