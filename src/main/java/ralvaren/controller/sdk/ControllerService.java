package ralvaren.controller.sdk;

import android.os.Handler;

/**
 * Obtained from Controller.getController, which returns a separate instance per call. Lifecycle
 * calls and listeners apply only to the instance they are made on.
 */
public interface ControllerService {

	int checkAutoConn(String pkg);

	/**
	 * Deprecated, but still part of the interface, so every implementation must still provide it.
	 */
	@Deprecated
	void enableCameraGesture();

	/**
	 * Switch back to google mode
	 * 
	 * @param enable
	 */
	void enableGoogle(boolean enable);

	void enableLog(boolean enable);

	/**
	 * Get the device IDs in the current mode.
	 */
	int[] getDeviceIds();

	/**
	 * Get the device information
	 */
	String getDeviceInfo();

	/**
	 * get the mode
	 *
	 * @param address
	 */

	int getDeviceMode(String address);

	/**
	 * get the version
	 *
	 */

	int getVersion();

	/**
	 * Get the type
	 */
	int getDeviceType();

	/**
	 * get the parameters
	 */

	public String getParameters(String key);

	/**
	 * is controller can use
	 */
	public boolean isEnable();

	/**
	 * check the service is conn.
	 *
	 */

	public boolean isQuatConn();

	void onPause();

	void onResume();

	void onStart();

	/**
	 * must stop service in onStop
	 */
	void onStop();

	void setCBikeListener(OnCBikeListener listener);

	void setCBrainListener(OnCBrainListener listener);

	void setCFiveDTechListener(OnCFiveDTechListener listener);

	void setCGestureListener(OnCGestureListener listener);

	void setCKeyListener(OnCKeyListener listener);

	void setCMotionListener(OnCMotionListener listener);

	void setCQuatListener(OnCQuatListener listener);

	void setCSensorListener(OnCSensorListener listener);

	/**
	 * must set the listener
	 */
	void setCServiceListener(OnCServiceListener listener);

	void setCTouchListener(OnCTouchListener listener);

	void setFocus(boolean focus);

	void setMainHandler(Handler handler);

	/**
	 * set the motion type
	 *
	 * @param motionType
	 */
	void setMotionType(int motionType);

	/**
	 * set the parameters
	 */

	public void setParameters(String param);

	void vibrate(int duration);
}
