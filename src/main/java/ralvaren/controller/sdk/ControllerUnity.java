/*
 * Static bridge that lets a Unity-side caller poll controller data as plain arrays and ints,
 * through one shared IIControllerService held in a static field. onStart must run first: it stores
 * the context and creates and starts the service once. onStop stops the service and clears the
 * field, so the next onStart builds a fresh one. Each getter checks for the service and, where
 * there is one, for a null event, then falls back to a fixed value: a zero-filled array of a set
 * size, 0xff, 0, -1, false or null. Polling before start or after stop therefore yields those
 * defaults.
 */
package ralvaren.controller.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.List;

public class ControllerUnity {

	/**
	 * Returns the pose event's message or eight zeros; pRate is passed through as the service's
	 * angleType argument.
	 */
	public static float[] getCPoseEvent(int devId, int pRate) {
		if(mControllerService != null) {
			CPoseEvent event = mControllerService.getCPoseEvent(devId, pRate);
			if(event != null) {
				return event.getUnityMessage();
			}
		}
		return new float[8];
	}
	
	public static float[] getMotion(int devId) {
		if(mControllerService != null) {
			CMotionEvent event = mControllerService.getCMotionEvent(devId);
			if(event != null) {
				return event.getUnityMessage();
			}
		}
		return new float[4];
	}
	public static int[] getBrain(int devId) {
		if(mControllerService != null) {
			CBrainEvent event = mControllerService.getCBrainEvent(devId);
			if(event != null) {
				return event.getUnityMessage();
			}
		}
		return new int[3];
	}
	public static int getBlink(int devId) {
		if(mControllerService != null) {
			CBlinkEvent event = mControllerService.getCBlinkEvent(devId);
			if(event != null) {
				return event.getBlink();
			}
		}
		// 0xff, not 0, is returned when there is no service or no blink event; getGesture uses the
		// same fallback.
		return 0xff;
	}
	public static int getGesture(int devId) {
		if(mControllerService != null) {
			CGestureEvent event = mControllerService.getCGestureEvent(devId);
			if(event != null) {
				return event.getGesture();
			}
		}
		return 0xff;
	}

	public static float[] getTouchEvent(int devId, int type) {
		if(mControllerService != null) {
			CTouchEvent event = mControllerService.getCTouchEvent(devId, type);
			if(event != null) {
				return event.getUnityMessage();
			}
		}
		return new float[4];
	}
	public static float[] getQuat(int devId) {
		if(mControllerService != null) {
			CQuatEvent event = mControllerService.getCQuatEvent(devId);
			if(event != null) {
				return event.getUnityMessage();
			}
		}
		return new float[4];
	}
	/**
	 * Returns only the three-value payload; getCSensorEvent2 below returns the whole event, or
	 * null.
	 */
	public static float[] getCSensorEvent(int devId, int type) {
		if(mControllerService != null) {
			CSensorEvent event = mControllerService.getCSensorEvent(devId, type);
			if(event != null) {
				return event.getValues();
			}
		}
		return new float[3];
	}
	public static CSensorEvent getCSensorEvent2(int devId, int type) {
		if(mControllerService != null) {
			return mControllerService.getCSensorEvent(devId, type);
		}
		return null;
	}
	
	/**
	 * Without data the result is a zero matrix of 5 rows by 4 columns.
	 */
	public static float[][] getCFiveDTechEvent(int devId) {
		if(mControllerService != null) {
			CFiveDTeachEvent event = mControllerService.getCFiveDTeachEvent(devId);
			if(event != null) {
				return event.getElements();
			}
		}
		return new float[5][4];
	}
	
	public static CBikeEvent getCBikeEvent(int devId) {
		if(mControllerService != null) {
			return mControllerService.getCBikeEvent(devId);
		}
		return null;
	}
	
	/**
	 * Reduces the bike event to its angle; 0 stands for both no service and no event.
	 */
	public static int getCBike(int devId) {
		if(mControllerService != null) {
			CBikeEvent bikeEvent = mControllerService.getCBikeEvent(devId);
			if(bikeEvent != null) {
				return bikeEvent.getAngle();
			}
		}
		return 0;
	}

	public static List<CDevice> getCDevices() {
		if(mControllerService != null) {
			return mControllerService.getCDevices();
		}
		return null;
	}
	public static List<String> getCSupportDevices() {
		if(mControllerService != null) {
			return mControllerService.getCSupportDevices();
		}
		return null;
	}

	/**
	 * Empty array, not null, when no service exists, unlike getCDevices and getCSupportDevices.
	 */
	public static int[] getDeviceIds() {
		if (mControllerService != null) {
			return mControllerService.getDeviceIds();
		}
		return new int[0];
	}

	/**
	 * The fallback is 256 zeros, so indexing it by any key id below 256 works without a service.
	 */
	public static int[] getKeyState(int devId, int upOrDown) {
		if (mControllerService != null) {
			return mControllerService.getCKeyState(devId, upOrDown);
		}
		return new int[256];
	}

	public static void test() {
		((Activity)unityContext).moveTaskToBack(false);
	}
	public static int[] getKeyAction(int devId) {
		if (mControllerService != null) {
			return mControllerService.getCKeyState(devId);
		}
		return new int[256];
	}
	/**
	 * True when the one-argument key state holds 0 at keyId; without a service the answer is
	 * false.
	 */
	public static boolean getKeyAction(int devId, int keyId) {
		if (mControllerService != null) {
			int[] keys = mControllerService.getCKeyState(devId);
			return keys[keyId] == 0;
		}
		return false;
	}
	
	/**
	 * Both fields are shared by every static method; onStart sets them, and onStop clears only the
	 * service.
	 */
	public static Context unityContext;
	public static IIControllerService mControllerService;
	

	/**
	 * The context is replaced on every call, but the service is created and started only when none
	 * exists, so a second onStart without onStop keeps the old service, built with the old
	 * context.
	 */
	public static void onStart(Context context) {
		unityContext = context;
		if (null == mControllerService) {
			mControllerService = (IIControllerService)Controller.getController(unityContext);
			mControllerService.onStart();
		}
	}

	public static void onPause() {
		if (null != mControllerService) {
			mControllerService.onPause();
		}
	}

	public static void connect(BluetoothDevice device) {
		if (null != mControllerService) {
			mControllerService.connect(device);
		}
	}

	public static void disconnect(BluetoothDevice device) {
		if (null != mControllerService) {
			mControllerService.disconnect(device);
		}
	}

	/**
	 * The service answers a string for the key "device_battery#" plus the id, e.g. id 1 asks for
	 * "device_battery#1"; that string is parsed as a decimal int, and -1 means no service.
	 */
	public static int getControllerPower(int devId) {
		if (null != mControllerService) {
			return Integer.parseInt(mControllerService.getParameters("device_battery#" + devId));
		}
		return -1;
	}

	/**
	 * Same lookup as getControllerPower, using the "nolo_battery#" key prefix.
	 */
	public static int getNoloBattery(int devId) {
		if (null != mControllerService) {
			return Integer.parseInt(mControllerService.getParameters("nolo_battery#" + devId));
		}
		return -1;
	}

	/**
	 * 判断设备是否连接
	 */
	public static boolean isDeviceConn(int devId) {
		boolean isConn = false;
		if( mControllerService != null) {
			isConn = mControllerService.isNoloConnected(devId);
		}
		return isConn;
	}

	/**
	 * when state is stop
	 */
	public static void onStop() {
		if (null != mControllerService) {
			mControllerService.onStop();
			// Clearing the field after stopping is what lets the next onStart create a new
			// service.
			mControllerService = null;
		}

	}
	
	/**
	 * Enable/disable log
	 */
	public static void enableLog(boolean enable) {
		if (mControllerService != null) {
			mControllerService.enableLog(enable);
		}
	}

	public static void onResume() {
		if (null != mControllerService) {
			mControllerService.onResume();
		}
	}
	
	public static boolean isQuatConn() {
		if ( null != mControllerService) {
			return mControllerService.isQuatConn();
		}
		return false;
	}

	public static void setFocus(boolean isFocus) {
		if (null != mControllerService) {
			mControllerService.setFocus(isFocus);
		}
	}

	public static void setOnDeviceListener(IIControllerService.OnDeviceListener listener) {
		if (null != mControllerService) {
			mControllerService.setOnDeviceListener(listener);
		}
	}
	/**
	 * Set Motion Type
	 */
	public static void setMotionType(int mtype) {
		if (mControllerService != null) {
			mControllerService.setMotionType(mtype);
		}
	}
	
	public static int getDeviceType() {
		if (mControllerService != null) {
			return mControllerService.getDeviceType();
		}
		return 0;
	}
	
}
