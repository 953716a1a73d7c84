/*
 * Routes motion, light and proximity readings to registered listeners, choosing a source for each
 * one: values polled from mBrisatoManager parameters, an NVRSensor, or a SensorDataManager. Motion
 * listeners are keyed by sensor type and location in sensorDataLisMap. registerSensorListener
 * fills the map and starts a source, and mRunable and sensorEventListener read the map to dispatch
 * BrisatoSensorEvent objects. Light and proximity listeners sit in plain lists and are fed either
 * by checkRunningState polling parameters or by listeners on
 * BrisatoLightAndProximitySensorManager. stopSensor, reached through the unregister calls or
 * stopService, ends the polling loop, releases the handler thread and SensorDataManager, and
 * clears the flags that enable head-pose matrices.
 */
package com.brisato.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRService;
import com.brisato.lib.vr.sensor.NVRSensor;
import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.lib.vr.tracker.SensorDataManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BrisatoSensorService extends BrisatoService {
	/**
	 * Static, so every instance shares one lock; it guards sensorDataLisMap updates and the whole
	 * dispatch pass in mRunable, so listeners are called while it is held.
	 */
	public static final Object mLock = new Object();

	/**
	 * 支持监听的Sensor类型
	 *
	 */
	public enum SENSOR_TYPE {
		UNKNOWN, ACCELEROMETER, GYROSCOPE, MAGNETIC_FIELD;

		/**
		 * Maps an ordinal back to a type: 1 gives ACCELEROMETER, 2 GYROSCOPE and 3 MAGNETIC_FIELD,
		 * and any other value, including UNKNOWN's 0, falls back to ACCELEROMETER.
		 */
		public static SENSOR_TYPE toSensorType(int type) {
			if (type == ACCELEROMETER.ordinal()) {
				return ACCELEROMETER;
			} else if (type == GYROSCOPE.ordinal()) {
				return GYROSCOPE;
			} else if (type == MAGNETIC_FIELD.ordinal()) {
				return MAGNETIC_FIELD;
			}
			return ACCELEROMETER;
		}
	}

	/**
	 * Sensor数据所属设备
	 *
	 */
	public enum SENSOR_LOCATION {
		HMD, CONTROLLER, NONE;

		/**
		 * 0 gives HMD and 1 gives CONTROLLER; every other value, in or out of range, gives NONE.
		 */
		public static SENSOR_LOCATION toSensorLocation(int location) {
			if (location == HMD.ordinal()) {
				return HMD;
			} else if (location == CONTROLLER.ordinal()) {
				return CONTROLLER;
			} else if (location == NONE.ordinal()) {
				return NONE;
			}
			return NONE;
		}
	}

	/**
	 * 监听Sensor数据接口
	 *
	 */
	public interface IBrisatoSensorDataListener {
		void onSensorDataChanged(BrisatoSensorEvent event);
	}

	/**
	 * Sets how often NVR or SensorDataManager events are forwarded: the listener passes on one in
	 * every 1000 / SensorCallbackFps callbacks, so 100 passes on every 10th; the value must stay
	 * between 1 and 1000 for that modulus to be nonzero.
	 */
	public static int SensorCallbackFps = 100;

	public boolean isVRSericeInited = false;
	public boolean hasSetNvrSensorListener = false;
	public SensorDataManager sensorDataManager;
	public HandlerThread mSensorHandlerThread;
	public Handler mSensorHandler;
	public ConcurrentHashMap<String, IBrisatoSensorDataListener> sensorDataLisMap = new ConcurrentHashMap<String, IBrisatoSensorDataListener>();
	public HashSet<SENSOR_LOCATION> sensorLocationSet = new HashSet<SENSOR_LOCATION>();
	public HashSet<SENSOR_TYPE> sensorTypeSet = new HashSet<SENSOR_TYPE>();
	/**
	 * Set by stopSensor and cleared by registerSensorListener; mRunable checks it to decide
	 * whether to post itself again.
	 */
	public volatile boolean hasDestoryed;

	public SensorEventListener sensorEventListener = new SensorEventListener() {
		long callbackCount = 0;

		@Override
		public void onSensorChanged(SensorEvent event) {
			// This single listener instance holds the counter and counts events of every sensor
			// type together, so the 1-in-N thinning applies to the combined stream, not to each
			// sensor.
			++callbackCount;
			if (callbackCount % (1000 / SensorCallbackFps) == 0) {
				IBrisatoSensorDataListener listener = null;
				SENSOR_TYPE sensor_type = null;
				// Only HMD listeners are looked up here; events of any other sensor type leave
				// listener null and are dropped.
				if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
					sensor_type = SENSOR_TYPE.GYROSCOPE;
					listener = sensorDataLisMap.get(generateMapKey(
							SENSOR_TYPE.GYROSCOPE, SENSOR_LOCATION.HMD));
				} else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					sensor_type = SENSOR_TYPE.ACCELEROMETER;
					listener = sensorDataLisMap.get(generateMapKey(
							SENSOR_TYPE.ACCELEROMETER, SENSOR_LOCATION.HMD));
				} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
					sensor_type = SENSOR_TYPE.MAGNETIC_FIELD;
					listener = sensorDataLisMap.get(generateMapKey(
							SENSOR_TYPE.MAGNETIC_FIELD, SENSOR_LOCATION.HMD));
				}

				if (listener != null) {
					listener.onSensorDataChanged(new BrisatoSensorEvent(
							sensor_type, SENSOR_LOCATION.HMD, event.values,
							event.timestamp));
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public BrisatoSensorService(Context context) {
		super(context);
		isVRSericeInited = BrisatoVR.isVRSericeInited();
	}
	/**
	 * Polling loop for the parameter-backed source: each pass reads the current values for every
	 * registered key and then reposts itself to mSensorHandler, so it runs back to back on the
	 * sensor thread until hasDestoryed is set or the handler is gone.
	 */
	public Runnable mRunable = new Runnable() {
		@Override
		public void run() {
			synchronized (mLock) {
				Set<Map.Entry<String, IBrisatoSensorDataListener>> listenerSet = sensorDataLisMap
						.entrySet();
				for (Map.Entry<String, IBrisatoSensorDataListener> en : listenerSet) {
					SENSOR_TYPE sensor_type = getSensorTypeFromMapKey(en
							.getKey());
					SENSOR_LOCATION sensor_location = getSensorLocationFromMapKey(en
							.getKey());
					if (en.getValue() != null) {
						if (sensor_type == SENSOR_TYPE.GYROSCOPE) {
							// Any location other than HMD, including NONE, reads the controller
							// parameter; the event timestamp is taken at dispatch time with
							// System.nanoTime.
							float[] gyro_values = mBrisatoManager.getParametersFloatArray(
									sensor_location == SENSOR_LOCATION.HMD ? "hmd_gyro_values"
											: "controller_gyro_values");
							en.getValue().onSensorDataChanged(
									new BrisatoSensorEvent(sensor_type,
											sensor_location, gyro_values,
											System.nanoTime()));
						} else if (sensor_type == SENSOR_TYPE.ACCELEROMETER) {
							float[] accelerometer_values = mBrisatoManager.getParametersFloatArray(
									sensor_location == SENSOR_LOCATION.HMD ? "hmd_gravity_values"
											: "controller_gravity_values");
							en.getValue().onSensorDataChanged(
									new BrisatoSensorEvent(sensor_type,
											sensor_location,
											accelerometer_values,
											System.nanoTime()));
						} else if (sensor_type == SENSOR_TYPE.MAGNETIC_FIELD) {
							float[] magnetic_field_values = mBrisatoManager.getParametersFloatArray(
									sensor_location == SENSOR_LOCATION.HMD ? "hmd_compass_values"
											: "controller_compass_values");
							en.getValue().onSensorDataChanged(
									new BrisatoSensorEvent(sensor_type,
											sensor_location,
											magnetic_field_values,
											System.nanoTime()));
						}

					}

				}
			}

			// Copied into a local because stopSensor may null mSensorHandler from another thread
			// between the check and the post.
			Handler handler = mSensorHandler;
			if (!hasDestoryed && handler != null) {
				handler.post(mRunable);
			}
		}
	};

	private String generateMapKey(SENSOR_TYPE sensor_type,
			SENSOR_LOCATION sensor_location) {
		// Example: GYROSCOPE at HMD gives "Key_2_0". The two parsers below split on '_' and read
		// the ordinals from parts 1 and 2, so the prefix must not gain further underscores.
		return "Key_" + sensor_type.ordinal() + "_" + sensor_location.ordinal();
	}

	private SENSOR_TYPE getSensorTypeFromMapKey(String key) {
		String[] ss = key.split("_");
		return SENSOR_TYPE.toSensorType(Integer.valueOf(ss[1]));
	}

	private SENSOR_LOCATION getSensorLocationFromMapKey(String key) {
		String[] ss = key.split("_");
		return SENSOR_LOCATION.toSensorLocation(Integer.valueOf(ss[2]));
	}

	// Maps to the sensor type codes passed to SensorDataManager
	private int getSensorType(SENSOR_TYPE sensor_type) {
		// ACCELEROMETER and UNKNOWN both yield 200, GYROSCOPE yields 201 and MAGNETIC_FIELD yields
		// 202.
		int type = 200;
		switch (sensor_type) {
		case GYROSCOPE:
			type = 201;
			break;
		case ACCELEROMETER:
			type = 200;
			break;
		case MAGNETIC_FIELD:
			type = 202;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * Returns false and changes nothing when listener is null or the type/location pair already
	 * has a listener; a second listener for the same pair is rejected rather than replacing the
	 * first.
	 */
	public final synchronized boolean registerSensorListener(
			SENSOR_TYPE sensor_type, SENSOR_LOCATION sensor_location,
			IBrisatoSensorDataListener listener) {
		String key = generateMapKey(sensor_type, sensor_location);
		synchronized (mLock) {
			if (listener != null && !sensorDataLisMap.containsKey(key)) {
				sensorTypeSet.add(sensor_type);
				sensorLocationSet.add(sensor_location);
				sensorDataLisMap.put(key, listener);
			}else{
				BrisatoVR.logError("registerSensorListener failed, "+key);
				return false;
			}
		}

		// The sensor thread is created on first use and reused until stopSensor quits it.
		if (mSensorHandlerThread == null) {
			mSensorHandlerThread = new HandlerThread("brisato_sensor_thread");
			mSensorHandlerThread.start();
			mSensorHandler = new Handler(mSensorHandlerThread.getLooper());
		}
		// Cleared before posting so that a loop stopped by an earlier stopSensor runs again.
		hasDestoryed = false;
		// The source is chosen by probing the gyro parameter for the requested location, whatever
		// type was asked for. A non-null array selects polling; otherwise NVRSensor is used when
		// the VR service was initialised and the sensor is started; otherwise SensorDataManager is
		// used.
		float[] gyro_values = mBrisatoManager.getParametersFloatArray(sensor_location == SENSOR_LOCATION.HMD ? "hmd_gyro_values"
				: "controller_gyro_values");
		if (gyro_values != null) {
			BrisatoVR.logDebug("useSystemServiceSensor");
			mSensorHandler.post(mRunable);
		} else {
			NVRSensor mSensor = BrisatoVR.getBrisatoSensor(getContext());
			if (isVRSericeInited&&(mSensor != null && mSensor.isStarted())) {
				// The NVR listener is attached once and serves every HMD type, since
				// sensorEventListener sorts events by type itself.
				if (!hasSetNvrSensorListener && isVRSericeInited) {
					BrisatoVR.logDebug("useNVRSensor." + sensor_type);
					mSensor.setSensorEventListener(sensorEventListener);
					hasSetNvrSensorListener = true;
				}
			} else {
				BrisatoVR.logDebug("useDefaultSensor." + sensor_type);
				useDefaultSensor(sensor_type);
			}
		}
		return true;
	}

	private void useDefaultSensor(SENSOR_TYPE sensor_type) {
		int type = getSensorType(sensor_type);
		// The first default-sensor request builds the manager for that type and resumes it with
		// sensorEventListener; later requests only add their type code.
		if (sensorDataManager == null) {
			sensorDataManager = new SensorDataManager(getContext(), type);
			sensorDataManager.resume(sensorEventListener, 1);
		} else {
			sensorDataManager.registerListener(type, 1);
		}
	}

	/**
	 * Compares by identity and removes every key bound to this listener, so a listener registered
	 * for several pairs is dropped from all of them; sources stop only when no listener remains.
	 */
	public final synchronized void unregisterSensorListener(
			IBrisatoSensorDataListener listener) {
		synchronized (mLock) {
			List<String> keys = new ArrayList<String>();
			keys.addAll(sensorDataLisMap.keySet());
			for (String key : keys) {
				IBrisatoSensorDataListener temp = sensorDataLisMap.get(key);
				if (temp == listener) {
					sensorDataLisMap.remove(key);
				}
			}

		}
		if (sensorDataLisMap.size() == 0) {
			stopSensor();
		}

	}

	public SensorEventListener mLightSensorListener;
	public BrisatoLightAndProximitySensorManager mBrisatoLightAndProximitySensorManager;

	public final void registerLightChangeListener(
			IBrisatoLightChangeListener listener) {
		// A listener already in the list is ignored, so no second source is started for it.
		if (!mLightChangeListener.contains(listener)) {
			mLightChangeListener.add(listener);
			// A non-null light_value parameter selects polling through addCheckRunningStateTask,
			// and checkLight reads that parameter when checkRunningState runs; otherwise a
			// hardware light listener is attached once and shared by all light listeners.
			String lightValue = mBrisatoManager.getParameters("light_value");
			if (lightValue != null) {
				addCheckRunningStateTask();
			} else {
				if (mBrisatoLightAndProximitySensorManager == null) {
					// The light/proximity manager is shared by both listener kinds and created by
					// whichever kind registers first.
					mBrisatoLightAndProximitySensorManager = new BrisatoLightAndProximitySensorManager(
							mContext);
				}

				if (mLightSensorListener == null) {
					mLightSensorListener = new SensorEventListener() {

						@Override
						public void onSensorChanged(SensorEvent event) {
							if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
								// The reading is truncated to int, so changes smaller than one
								// unit are not reported; listeners run on a copy of the list so
								// they may unregister themselves during the callback.
								int value = (int) event.values[0];
								if (value != mLightValue) {
									mLightValue = value;
									Iterator<IBrisatoLightChangeListener> iter = new ArrayList<IBrisatoLightChangeListener>(
											mLightChangeListener).iterator();
									while (iter.hasNext()) {
										IBrisatoLightChangeListener mListener = iter
												.next();
										mListener
												.onLightChanged(mLightValue);
									}
								}
							}
						}

						@Override
						public void onAccuracyChanged(Sensor sensor,
								int accuracy) {
						}

					};
					mBrisatoLightAndProximitySensorManager
							.registerLightListener(mLightSensorListener);
				}
			}
		}
	}

	public SensorEventListener mProximitySensorListener;
	/**
	 * -1 marks "no reading yet", so the first real value always differs from it and is reported.
	 */
	public int mProximityValue = -1;

	public final void registerProximityChangeListener(
			IBrisatoProximityChangeListener listener) {
		// Follows the same steps as registerLightChangeListener, using proximity_value and the
		// proximity hardware listener.
		if (!mProximityChangeListener.contains(listener)) {
			mProximityChangeListener.add(listener);
			String proximityValue = mBrisatoManager.getParameters("proximity_value");
			if (proximityValue != null) {
				addCheckRunningStateTask();
			} else {
				if (mBrisatoLightAndProximitySensorManager == null) {
					mBrisatoLightAndProximitySensorManager = new BrisatoLightAndProximitySensorManager(
							mContext);
				}

				if (mProximitySensorListener == null) {
					mProximitySensorListener = new SensorEventListener() {

						@Override
						public void onSensorChanged(SensorEvent event) {
							if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
								int value = (int) event.values[0];
								if (value != mProximityValue) {
									mProximityValue = value;
									Iterator<IBrisatoProximityChangeListener> iter = new ArrayList<IBrisatoProximityChangeListener>(
											mProximityChangeListener)
											.iterator();
									while (iter.hasNext()) {
										IBrisatoProximityChangeListener mListener = iter
												.next();
										mListener
												.onProximityChanged(mProximityValue);
									}
								}
							}
						}

						@Override
						public void onAccuracyChanged(Sensor sensor,
								int accuracy) {
						}

					};
					mBrisatoLightAndProximitySensorManager
							.registerProximityListener(mProximitySensorListener);
				}
			}
		}
	}

	public final void unregisterLightChangeListener(
			IBrisatoLightChangeListener listener) {
		mLightChangeListener.remove(listener);
		String lightValue = mBrisatoManager.getParameters("light_value");
		if (lightValue != null) {
			// Light and proximity share the polling task, so it is removed only when both lists
			// are empty.
			if (mProximityChangeListener.size() == 0
					&& mLightChangeListener.size() == 0) {
				removeCheckRunningStateTask();
			}
		} else {
			if (mLightChangeListener.size() == 0) {
				if (mBrisatoLightAndProximitySensorManager != null) {
					mBrisatoLightAndProximitySensorManager.unregisterLightListener();
					// Nulled so that the next registration builds and attaches a fresh hardware
					// listener.
					mLightSensorListener = null;
				}
			}
		}
	}

	public final void unregisterProximityChangeListener(
			IBrisatoProximityChangeListener listener) {
		mProximityChangeListener.remove(listener);
		String proximityValue = mBrisatoManager.getParameters("proximity_value");
		if (proximityValue != null) {
			if (mProximityChangeListener.size() == 0
					&& mLightChangeListener.size() == 0) {
				removeCheckRunningStateTask();
			}
		} else {
			if (mProximityChangeListener.size() == 0) {
				if (mBrisatoLightAndProximitySensorManager != null) {
					mBrisatoLightAndProximitySensorManager
							.unregisterProximityListener();
					mProximitySensorListener = null;
				}
			}
		}
	}

	/**
	 * Clears every motion listener and then stops all motion sources; light and proximity
	 * listeners are left alone.
	 */
	public final synchronized void unregisterSensorListenerAll() {

		synchronized (mLock) {
			sensorDataLisMap.clear();
		}
		stopSensor();
	}

	public final void stopSensor() {
		hasDestoryed = true;
		// isVRSericeInited is set only in the constructor, so after this call the NVR path in
		// registerSensorListener and the head-pose matrices stay off for this instance.
		isVRSericeInited = false;
		hasSetNvrSensorListener = false;

		if (sensorDataManager != null) {
			sensorDataManager.pause();
			sensorDataManager = null;
		}
		if (mSensorHandlerThread != null) {
			// Quitting drops pending mRunable posts, and with the handler nulled, a pass that is
			// already running does not repost.
			mSensorHandlerThread.quit();
			mSensorHandlerThread = null;
			mSensorHandler = null;
		}
	}

	@Override
	public final void stopService() {
		unregisterSensorListenerAll();
		mLightChangeListener.clear();
		mProximityChangeListener.clear();
	}

	public final float[] getHMDRotationMatrix() {
		// A head view is returned only when the VR service was initialised and the NVR listener is
		// attached; in every other case, including a missing service or HeadInfo, a new 4x4
		// identity matrix is returned.
		if (isVRSericeInited) {
			if (hasSetNvrSensorListener) {
				BrisatoVRService brisatoVRService = BrisatoVR.getUsingBrisatoVRServiceGL();
				if (brisatoVRService != null) {
					HeadInfo headInfo = brisatoVRService.getHeadInfo();
					if (headInfo != null) {
						return headInfo.getHeadView();
					} else {
						Log.d("ccc", "getHMDRotationMatrix headInfo is null !");
					}
				} else {
					Log.d("ccc",
							"getHMDRotationMatrix brisatoVRService is null !");
				}
			}
		}
		float[] iMat = new float[16];
		Matrix.setIdentityM(iMat, 0);
		return iMat;
	}

	/**
	 * Identity buffer reused by getHMDRotationMatrix2 so that calls do not allocate.
	 */
	public float[] unitMat = new float[16];

	/**
	 * Writes the head view into mat4f and returns what HeadInfo reports. When the VR path is off,
	 * it copies the identity into mat4f, which then needs at least 16 entries, and returns false.
	 * A missing service or HeadInfo also returns false but leaves mat4f untouched.
	 */
	public final boolean getHMDRotationMatrix2(float[] mat4f) {
		if (isVRSericeInited) {
			if (hasSetNvrSensorListener) {
				BrisatoVRService brisatoVRService = BrisatoVR.getUsingBrisatoVRServiceGL();
				if (brisatoVRService != null) {
					HeadInfo headInfo = brisatoVRService.getHeadInfo();
					if (headInfo != null) {
						return headInfo.getHeadView(mat4f);
					} else {
						Log.d("ccc", "getHMDRotationMatrix headInfo is null !");
						return false;
					}
				} else {
					Log.d("ccc",
							"getHMDRotationMatrix brisatoVRService is null !");
					return false;
				}
			}
		}
		Matrix.setIdentityM(unitMat, 0);
		System.arraycopy(unitMat, 0, mat4f, 0, unitMat.length);
		return false;
	}

	public List<IBrisatoProximityChangeListener> mProximityChangeListener = new ArrayList<IBrisatoProximityChangeListener>();

	public interface IBrisatoProximityChangeListener {
		public void onProximityChanged(int proximityValue);
	}

	public List<IBrisatoLightChangeListener> mLightChangeListener = new ArrayList<IBrisatoLightChangeListener>();

	public interface IBrisatoLightChangeListener {
		public void onLightChanged(int LightValue);
	}

	public int mLightValue = -1;

	/**
	 * Returns -1 when the parameter is null or not an integer; -1 also serves as the no-reading
	 * marker, so checkProximity ignores it.
	 */
	public final int getProximityValue() {
		String value = mBrisatoManager.getParameters("proximity_value");
		try {
			if (value != null) {
				return Integer.parseInt(value);
			}
		} catch (Exception e) {
			return -1;
		}
		return -1;
	}

	/**
	 * Parses light_value the same way getProximityValue parses proximity_value.
	 */
	public final int getLightValue() {
		String value = mBrisatoManager.getParameters("light_value");
		try {
			if (value != null) {
				return Integer.parseInt(value);
			}
		} catch (Exception e) {
			return -1;
		}
		return -1;

	}

	@Override
	public final void checkRunningState() {
		// Proximity is checked before light on each call.
		checkProximity();
		checkLight();
	}

	public final void checkProximity() {
		// With no listeners the stored value is not refreshed, so after a new registration the
		// first reading is compared against the last value seen.
		if (mProximityChangeListener.size() == 0) {
			return;
		}
		int value = getProximityValue();
		// Example: a stored 5 and a parameter of 0 notify listeners with 0; a parse failure gives
		// -1 and leaves the stored 5 in place.
		if (value != mProximityValue && value != -1) {
			mProximityValue = value;
			Iterator<IBrisatoProximityChangeListener> iter = new ArrayList<IBrisatoProximityChangeListener>(
					mProximityChangeListener).iterator();
			while (iter.hasNext()) {
				IBrisatoProximityChangeListener mListener = iter.next();
				mListener.onProximityChanged(mProximityValue);
			}
		}
	}

	public final void checkLight() {
		// Applies the same rules as checkProximity to the light value and the light listeners.
		if (mLightChangeListener.size() == 0) {
			return;
		}
		int value = getLightValue();
		if (value != mLightValue && value != -1) {
			mLightValue = value;
			Iterator<IBrisatoLightChangeListener> iter = new ArrayList<IBrisatoLightChangeListener>(
					mLightChangeListener).iterator();
			while (iter.hasNext()) {
				IBrisatoLightChangeListener mListener = iter.next();
				mListener.onLightChanged(mLightValue);
			}
		}
	}
}
