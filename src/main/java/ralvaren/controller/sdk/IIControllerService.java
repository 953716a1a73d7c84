/*
 * Extends ControllerService with per-device polling getters for each event kind, key-state arrays,
 * Bluetooth connect and disconnect, and listener registration for connection, battery and event
 * callbacks. Callers such as ControllerUnity poll it by device id and treat a null event as no
 * data.
 */
package ralvaren.controller.sdk;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface IIControllerService extends ControllerService {
	
	public static enum EVENT{
		TURN_AROUND,
		RECENTER
	}
	
	public static interface OnDeviceListener{
		public void onDeviceConnectState(int deviceId,CDevice device);
	}
	
	public static interface OnBatteryListener{
		public void onDeviceBatteryLevel(int deviceId,CDevice device);
	}
	
	public List<String> getCSupportDevices();

	public List<CDevice> getCDevices();

	/**
	 * The upOrDown overload backs ControllerUnity.getKeyState; the one-argument form backs
	 * getKeyAction, which indexes the array by key id.
	 */
	public int[] getCKeyState(int deviceId, int upOrDown);
	
	
	public int[] getCKeyState(int deviceId);


	public CSensorEvent getCSensorEvent(int deviceId, int sensorType);

	public CBikeEvent getCBikeEvent(int deviceId);

	public CFiveDTeachEvent getCFiveDTeachEvent(int deviceId);

	public CQuatEvent getCQuatEvent(int deviceId);

	public CTouchEvent getCTouchEvent(int deviceId);

	public CTouchEvent getCTouchEvent(int deviceId, int type);

	public CMotionEvent getCMotionEvent(int deviceId);

	public CBrainEvent getCBrainEvent(int deviceId);

	public CBlinkEvent getCBlinkEvent(int deviceId);

	public CGestureEvent getCGestureEvent(int deviceId);

	/**
	 * ControllerUnity passes its pRate argument here as angleType.
	 */
	public CPoseEvent getCPoseEvent(int deviceId, int angleType);
	
	
	/**
	 * 
	 * @param enable 是否打开xvr引擎模式
	 */
	public void setXVREngine(boolean enable);

	public boolean isNoloConnected(int deviceId);

	public void connect(BluetoothDevice device);
	public void disconnect(BluetoothDevice device);
	public void setForce(boolean isForce);
	public void setOnDeviceListener(OnDeviceListener listener);
	public void setBatteryListener(OnBatteryListener listener);
	public void setEventListener(OnEventListener listener);
	
	public int getHandMode();
	public void setHandMode(int mode);
}
