/*
 * Wraps a remote controller service reached through Android service binding. onStart binds,
 * ServiceConnectionImpl keeps the binder proxy and registers IControllerListenerStub, and onStop
 * unregisters, unbinds and drops every listener. Query and command methods reach the proxy only
 * while it is set and isEnable() holds; otherwise they return a fixed fallback such as null, -1,
 * -2, 0, false or a zeroed array. Service callbacks arrive on the stub as Bundles, become event
 * objects, and are posted through runOnUiThread as small Runnables that read the current listener
 * field when they run. Two flags gate all of this: isServiceEnable tracks the connection, and
 * enable tracks pause, resume, focus and the bind result.
 */
package ralvaren.controller.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ControllerServiceImpl implements IIControllerService {
	public Context mContext;
	public IControllerService mService;
	public OnCKeyListener mOnCKeyListener;
	public OnCMotionListener mOnCMotionListener;
	public OnCQuatListener mOnCQuatListener;
	public OnCServiceListener mOnCServiceListener;
	public OnCSensorListener mOnCSensorListener;
	public OnCTouchListener mOnCTouchListener;
	public OnCBrainListener mOnCBrainListener;
	public OnCGestureListener mOnCGestureListener;
	public OnCFiveDTechListener mOnCFiveDTechListener;
	public OnDeviceListener mOnDeviceListener;
	public OnEventListener mOnEventListener;
	/**
	 * Callback object handed to the service on connect. onStop sets it to null and onStart builds
	 * a fresh one, so it exists before every bind.
	 */
	public IControllerListenerStub mListener = new IControllerListenerStub();
	/**
	 * Changed only by the connection callbacks: true after registerListener succeeds, false on
	 * disconnect.
	 */
	public boolean isServiceEnable = false;
	/**
	 * Local gate set by onPause, onResume, setFocus and the bindService result. The stub also
	 * reports it to the service through isSdkEnable.
	 */
	public boolean enable = false;
	/**
	 * Reported to the service through isForce. It starts true, but the constructor clears it when
	 * the context is a Service.
	 */
	public boolean force = true;
	/**
	 * Only stored here and reported to the service through getCMotionType.
	 */
	public int mMotionType = 0;
	public Handler mMainHandler;
	public boolean isGoogleMode = false;
	public boolean isXVREngine = false;
	public OnCBikeListener mOnCBikeListener;
	public OnBatteryListener mOnBatteryListener;
	/**
	 * True only between a bindService call that returned true and the matching unbindService, so
	 * onStop never unbinds a connection that was never registered.
	 */
	public boolean bindRes = false;
    public ServiceConnectionImpl mServiceConnection;
	/**
	 * Kept apart from mContext, which onStop nulls, so a later onStart can bind again with the
	 * same context.
	 */
	private final Context mBaseContext;
	/**
	 * Handler on the shared worker thread. runOnUiThread falls back to it when there is neither an
	 * Activity context nor a main handler.
	 */
	public Handler sWorker;
	/**
	 * One thread for the whole class, started once when the class loads and shared by every
	 * instance.
	 */
	public static final HandlerThread sWorkerThread = new HandlerThread("controller-sdk-thread");
	static {
        // Both settings must come before start, because setDaemon throws on a thread that is
        // already running. Priority 1 equals Thread.MIN_PRIORITY.
        sWorkerThread.setPriority(1);
        sWorkerThread.setDaemon(false);
        sWorkerThread.start();
    } 

	/**
	 * Builds the worker handler and stores the context twice. enable starts true, but onStart
	 * later overwrites it with the bindService result.
	 */
	public ControllerServiceImpl(Context context) {
		this.sWorker = new Handler(sWorkerThread.getLooper());
		this.mContext = context;
		this.mBaseContext = context;
		// A Service context turns force off; any other context keeps the default true.
		if (mContext instanceof Service) {
			this.force = false;
		}
		enable = true;
	}

	@Override
	public void enableLog(boolean enable) {
		// Sets a static flag, so the setting applies to every instance in the process.
		CLogN.DEBUG = enable;
	}

	@Override
	public int checkAutoConn(String address) {
		// -2 is returned both when the service is unbound or disabled and when the remote call
		// fails.
		if (mService != null && isEnable()) {
			try {
				return mService.checkAutoConn(address);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -2;
	}

	@Override
	public void connect(BluetoothDevice device) {
		// Does nothing while unbound or disabled; a RemoteException is only printed, not passed to
		// the caller.
		if (mService != null && isEnable()) {
			try {
				mService.connect(device);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void disconnect(BluetoothDevice device) {
		if (mService != null && isEnable()) {
			try {
				mService.disconnect(device);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public CBikeEvent getCBikeEvent(int type) {
		if (mService != null && isEnable()) {
			try {
				// A null Bundle from the service yields null, the same result as an unbound
				// service.
				Bundle bun = mService.getCBikeEvent(type);
				if (bun != null) {
					return new CBikeEvent(bun);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public CBlinkEvent getCBlinkEvent(int type) {
		if (mService != null && isEnable()) {
			try {
				Bundle bun = mService.getCBlinkEvent(type);
				if (bun != null) {
					return new CBlinkEvent(bun);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public CBrainEvent getCBrainEvent(int type) {
		if (mService != null && isEnable()) {
			try {
				Bundle bun = mService.getCBrainEvent(type);
				if (bun != null) {
					return new CBrainEvent(bun);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public List<CDevice> getCDevices() {
		if (mService != null && isEnable()) {
			try {
				// Each Bundle becomes one CDevice, in the service's order. null, not an empty
				// list, signals that the service is unbound, disabled or failed.
				Bundle[] bundles = mService.getDevices();
				List<CDevice> devices = new ArrayList<CDevice>();
				for (int i = 0; i < bundles.length; i++) {
					devices.add(new CDevice(bundles[i]));
				}
				return devices;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public CFiveDTeachEvent getCFiveDTeachEvent(int type) {
		if (mService != null && isEnable()) {
			try {
				Bundle bun = mService.getCFiveDTechEvent(type);
				if (bun != null) {
					return new CFiveDTeachEvent(bun);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public CGestureEvent getCGestureEvent(int type) {
		if (mService != null && isEnable()) {
			try {
				Bundle bun = mService.getCGestureEvent(type);
				if (bun != null) {
					return new CGestureEvent(bun);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public int[] getCKeyState(int code) {
		if (mService != null && isEnable()) {
			try {
				return mService.getCKeyState(code);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// The fallback is a fresh array of 256 zeros, so callers can index key states without a
		// null check.
		return new int[256];
	}

	@Override
	public CMotionEvent getCMotionEvent(int type) {
		if (mService != null && isEnable()) {
			try {
				Bundle bun = mService.getCMotionEvent(type);
				if (bun != null) {
					return new CMotionEvent(bun);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public CPoseEvent getCPoseEvent(int type, int id) {
		if (mService != null && isEnable()) {
			try {
				Bundle bun = mService.getCPoseEvent(type, id);
				if (bun != null) {
					return new CPoseEvent(bun);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public CQuatEvent getCQuatEvent(int type) {
		if (mService != null && isEnable()) {
			try {
				Bundle bun = mService.getCQuatEvent(type);
				if (bun != null) {
					return new CQuatEvent(bun);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public CSensorEvent getCSensorEvent(int type, int subType) {
		if (mService != null && isEnable()) {
			try {
				Bundle bun = mService.getCSensorEvent(type, subType);
				if (bun != null) {
					return new CSensorEvent(bun);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public List<String> getCSupportDevices() {
		if (mService != null && isEnable()) {
			try {
				String[] devices = mService.getSupportDevices();
				// An empty array is treated like a missing one and yields null. The returned list
				// is fixed-size and backed by the array.
				if (devices != null && devices.length > 0)
					return Arrays.asList(devices);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public CTouchEvent getCTouchEvent(int code) {
		if (mService != null && isEnable()) {
			try {
				Bundle bun = mService.getCTouchEvent(code);
				if (bun != null)
					return new CTouchEvent(bun);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public int[] getDeviceIds() {
		if (mService != null && isEnable()) {
			try {
				return mService.getDeviceIds();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public String getDeviceInfo() {
		if(mService != null && isEnable()) {
			try {
				// Shortcut for getParameters with the "controller_device_info" key.
				return mService.getParameters("controller_device_info");
			} catch (RemoteException re) {
				re.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public int getDeviceMode(String address) {
		if (mService != null && isEnable()) {
			try {
				// A null or empty address skips the remote call and gives -1, the same value as an
				// unbound service.
				if (!TextUtils.isEmpty(address))
					return mService.getDeviceMode(address);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	@Override
	@SuppressLint("NewApi")
	public int getDeviceType() {
		// Reads the type of the first listed device only. With no devices, or while the service is
		// unbound, the result is -1.
		List<CDevice> devices = getCDevices();
		if (devices != null && !devices.isEmpty()) {
			CDevice d = devices.get(0);
			if (d != null) {
				return d.getType();
			}
		}
		return -1;
	}

	@Override
	public int getHandMode() {
		if (mService != null && isEnable()) {
			try {
				return mService.getHandMode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// 0 is returned when the hand mode cannot be read.
		return 0;
	}

	@Override
	public String getParameters(String key) {
		if (mService != null && isEnable()) {
			try {
				return mService.getParameters(key);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public int getVersion() {
		if (mService != null && isEnable()) {
			try {
				return mService.getVersion();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	@Override
	public boolean isEnable() {
		// Both flags must hold: the service listener must be registered, and the SDK must not be
		// paused or unfocused.
		return isServiceEnable && enable;
	}

	@Override
	public boolean isNoloConnected(int mode) {
		if (mService != null && isEnable()) {
			try {
				return mService.isNoloConnected(mode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean isQuatConn() {
		if (mService != null && isEnable()) {
			try {
				// The "current_device" parameter is read as a boolean. "true" in any letter case
				// gives true; any other non-null text gives false and returns at once, without the
				// device scan.
				String quatKey = mService.getParameters("current_device");
				if (quatKey != null) {
					return Boolean.parseBoolean(quatKey);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Fall back to scanning the connected devices
		List<CDevice> cDevices = getCDevices();
		if (cDevices != null && !cDevices.isEmpty()) {
			for (CDevice cd : cDevices) {
				if (cd != null && cd.isQuat()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		// Pausing only clears enable. The binding stays, but queries return fallbacks and incoming
		// events are dropped until onResume.
		enable = false;
	}

	@Override
	public void onResume() {
		enable = true;
	}

	@Override
	public void onStart() {
		// Does nothing while a service proxy is held, so repeated calls do not bind twice.
		if (mService == null) {
			// A leftover connection, such as one kept after onServiceDisconnected, is torn down
			// first. onStop also clears every listener and mListener, so listeners set before this
			// call are lost in that case.
			if (mServiceConnection != null) {
				onStop();
			}
			// Restores the context that a previous onStop nulled.
			if (mContext == null) {
				mContext = mBaseContext;
			}
			if (mListener == null) {
				mListener = new IControllerListenerStub();
			}
			mServiceConnection = new ServiceConnectionImpl();
            Intent intent = CUtils.getServiceIntent(mContext, null, "ralvaren.controller.service");
            // If no service intent can be resolved, the SDK reports failure to the service
            // listener and stays unbound.
            if (intent == null) {
                runOnUiThread(new CServiceRunnable(false));
                return;
            }
			// The bind result sets both bindRes and enable, so a failed bind leaves the SDK
			// disabled until onResume or setFocus. isServiceEnable becomes true only later, in
			// onServiceConnected.
			bindRes = enable = mContext.bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onStop() {
		if (mService != null) {
			try {
				// Unregistering must happen before mService is cleared, because the proxy is
				// needed to make the call.
				mService.unregisterListener(mListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Clearing every listener makes runnables already queued do nothing when they run, since
		// each one checks its listener for null.
		mListener = null;
		mOnCKeyListener = null;
		mOnCMotionListener = null;
		mOnCQuatListener = null;
		mOnCServiceListener = null;
		mOnCBrainListener = null;
		mOnCFiveDTechListener = null;
		mOnCGestureListener = null;
		mOnCSensorListener = null;
		mOnCTouchListener = null;
		mOnDeviceListener = null;
		mOnCBikeListener = null;
		mOnBatteryListener = null;
		mOnEventListener = null;
		mService = null;
		if (mContext != null) {
			// unbindService throws for a connection that was never bound, hence the bindRes guard.
			if (bindRes) {
				mContext.unbindService(mServiceConnection);
				bindRes = false;
			}
            mServiceConnection = null;
			// With mContext null, runOnUiThread can no longer post to an Activity and falls back
			// to the main handler or the worker thread.
			mContext = null;
		}
		mMainHandler = null;
	}

	/**
	 * Chooses the thread for listener calls: the Activity's UI thread when the context is an
	 * Activity, else the handler from setMainHandler, else the shared worker thread. With a plain
	 * Context and no main handler, listeners therefore run off the UI thread.
	 */
	public void runOnUiThread(Runnable action) {
		if (mContext != null && mContext instanceof Activity) {
			((Activity) mContext).runOnUiThread(action);
		} else if (mMainHandler != null) {
			mMainHandler.post(action);
		} else {
			sWorker.post(action);
		}
	}

	@Override
	public void setBatteryListener(OnBatteryListener l) {
		mOnBatteryListener = l;
	}

	@Override
	public void setCBikeListener(OnCBikeListener l) {
		mOnCBikeListener = l;
	}

	@Override
	public void setCBrainListener(OnCBrainListener l) {
		mOnCBrainListener = l;
	}

	@Override
	public void setCFiveDTechListener(OnCFiveDTechListener l) {
		mOnCFiveDTechListener = l;
	}

	@Override
	public void setCGestureListener(OnCGestureListener l) {
		mOnCGestureListener = l;
	}

	@Override
	public void setCKeyListener(OnCKeyListener l) {
		mOnCKeyListener = l;
	}

	@Override
	public void setCMotionListener(OnCMotionListener l) {
		mOnCMotionListener = l;
	}

	@Override
	public void setCQuatListener(OnCQuatListener l) {
		mOnCQuatListener = l;
	}

	@Override
	public void setCSensorListener(OnCSensorListener l) {
		mOnCSensorListener = l;
	}

	@Override
	public void setCServiceListener(OnCServiceListener l) {
		mOnCServiceListener = l;
	}

	@Override
	public void setCTouchListener(OnCTouchListener l) {
		mOnCTouchListener = l;
	}

	@Override
	public void setEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	@Override
	public void setFocus(boolean focus) {
		// Writes the same flag as onPause and onResume, so focus and pause state overwrite each
		// other.
		enable = focus;
	}

	@Override
	public void setForce(boolean force) {
		// Reaches the service only through the stub's isForce query.
		this.force = force;
	}

	@Override
	public void setHandMode(int mode) {
		if (mService != null && isEnable()) {
			try {
				mService.setHandMode(mode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setMainHandler(Handler handler) {
		// When the context is not an Activity, set this before events arrive, or callbacks run on
		// the worker thread.
		mMainHandler = handler;
	}

	@Override
	public void setMotionType(int type) {
		mMotionType = type;
	}

	@Override
	public void setOnDeviceListener(OnDeviceListener l) {
		mOnDeviceListener = l;
	}

	@Override
	public void setParameters(String params) {
		if (mService != null && isEnable()) {
			try {
				mService.setParameters(params);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void vibrate(int milliseconds) {
		if (mService != null && isEnable()) {
			try {
				// Vibration is sent as a parameter string; for example, vibrate(200) sends
				// "vibrate#200".
				mService.setParameters("vibrate#" + milliseconds);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void enableGoogle(boolean isGoogle) {
		// Reported to the service through the stub's isGoogleMode.
		isGoogleMode = isGoogle;
	}

	@Override
	public void setXVREngine(boolean enable) {
		// Read back by the stub, and used at connect time to decide whether the service shows
		// toasts.
		isXVREngine = enable;
	}

	@Override
	public void enableCameraGesture() {
	}
    
	/**
	 * Receives the binding result; Android calls these methods on the main thread of the process.
	 */
	public class ServiceConnectionImpl implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IControllerService.Stub.asInterface(service);
			boolean succ = false;
			try {
				// Registration must succeed before isServiceEnable is set, so isEnable() stays
				// false until the service holds this client's callback.
				mService.registerListener(mListener);
				succ = true;
			} catch (RemoteException e) {
				// On failure, onStop unbinds, nulls mService and clears all listeners and the
				// context, so isServiceEnable stays false.
				onStop();
			}
			isServiceEnable = succ;

			// getVersion returns -1 here if registration failed, since mService is then null.
			Log.i("Controller-SDK",
					">>>>>>Welcome to use controller sdk\n>>>>>>SDK_VERSION_INT:10\n>>>>>>SDK_VERSION_NAME:3.0.10\n>>>>>>SERVICE_VERSION_INT:" + getVersion());
			// Posts the connection outcome to the service listener, if one is still set.
			runOnUiThread(new CServiceRunnable(isServiceEnable));
			if (isEnable()) {
				try {
					// Toasts are enabled unless the XVR engine flag was set before the connection
					// came up; the value is sent once, here.
					mService.enableToast(!isXVREngine);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the proxy makes every query fall back. mServiceConnection and bindRes stay,
			// so the next onStart tears this connection down before binding again.
			mService = null;
			isServiceEnable = false;
		}

	}

	/**
	 * Callback object that the service invokes on binder threads, both to read SDK state and to
	 * push events. Each event is wrapped and posted through runOnUiThread.
	 */
	public class IControllerListenerStub extends IControllerListener.Stub {

		@Override
		public int getVersion() {
			// Reports the SDK's own version constant, not the service's.
			return Controller.SDK_VERSION_INT;
		}

		@Override
		public int getCMotionType() {
			return mMotionType;
		}

		@Override
		public boolean isForce() {
			return force;
		}

		@Override
		public boolean isSdkEnable() {
			return enable;
		}

		@Override
		public void onBatteryLevel(int level, Bundle bun) {
			// Only this callback checks the Bundle for null; the others pass it straight to the
			// event constructor.
			if (bun != null && isEnable())
				runOnUiThread(new BatteyRunnable(level, new CDevice(bun)));
		}

		@Override
		public void onCBikeEvent(Bundle bun) {
			// The event is built before the isEnable check, so the Bundle is parsed even when the
			// event is then dropped.
			CBikeEvent event = new CBikeEvent(bun);
			if (isEnable())
				runOnUiThread(new CBikeEventRunnable(event));
		}

		@Override
		public void onCBlinkEvent(Bundle bun) {
			CBlinkEvent event = new CBlinkEvent(bun);
			if (isEnable())
				runOnUiThread(new CBlinkRunnable(event));
		}

		@Override
		public void onCBrainEvent(Bundle bun) {
			CBrainEvent event = new CBrainEvent(bun);
			if (isEnable())
				runOnUiThread(new CBrainRunnable(event));
		}

		@Override
		public void onCFiveDTechEvent(Bundle bun) {
			CFiveDTeachEvent event = new CFiveDTeachEvent(bun);
			if (isEnable())
				runOnUiThread(new CFiveDTechEventRunnable(event));
		}

		@Override
		public void onCGestureEvent(Bundle bun) {
			CGestureEvent event = new CGestureEvent(bun);
			if (isEnable())
				runOnUiThread(new CGestureRunnable(event));
		}

		@Override
		public void onCKeyDown(Bundle bun) {
			CKeyEvent event = new CKeyEvent(bun);
			// Key down and key up take the same path. The runnable picks the listener method from
			// the event's own action, not from which callback fired.
			if (isEnable())
				runOnUiThread(new CKeyEventRunnable(event.getAction(), event));
		}

		@Override
		public void onCKeyUp(Bundle bun) {
			CKeyEvent event = new CKeyEvent(bun);
			if (isEnable())
				runOnUiThread(new CKeyEventRunnable(event.getAction(), event));
		}

		@Override
		public void onCMotionEvent(Bundle bun) {
			CMotionEvent event = new CMotionEvent(bun);
			if (isEnable())
				runOnUiThread(new CMotionEventRunnable(event));
		}

		@Override
		public void onCQuatEvent(Bundle bun) {
			CQuatEvent event = new CQuatEvent(bun);
			if (isEnable())
				runOnUiThread(new CQuatEventRunnable(event));
		}

		/**
		 * Rotation events are accepted and ignored.
		 */
		@Override
		public void onCRotationEvent(Bundle bun) {
		}

		@Override
		public void onCSensorEvent(Bundle bun) {
			CSensorEvent event = new CSensorEvent(bun);
			if (isEnable())
				runOnUiThread(new CSensorEventRunnable(event));
		}

		@Override
		public void onCTouchEvent(Bundle bun) {
			CTouchEvent event = new CTouchEvent(bun);
			if (isEnable())
				runOnUiThread(new CTouchEventRunnable(event));
		}
		
		@Override
		public void onDeviceConnectState(int state, Bundle bun) {
			CDevice dev = new CDevice(bun);
			// Connection state changes are delivered even while the SDK is paused or disabled.
			runOnUiThread(new CDeviceConnectState(state, dev));
		}

		@Override
		public void onEvent(int eType, int status, Bundle bun) {
			// The Bundle is passed along without parsing.
			if (isEnable()) 
			    runOnUiThread(new EventRunnable(eType, status, bun));
		}

		@Override
		public boolean isGoogleMode() {
			return isGoogleMode;
		}

		@Override
		public boolean isXVREngine() {
			return isXVREngine;
		}

		@Override
		public boolean isCamreaGesture() {
			// Always reports that camera gestures are off.
			return false;
		}
	}

	/**
	 * Carries a battery level and its device to the battery listener.
	 */
	public class BatteyRunnable implements Runnable {

		public CDevice device;

		public int level;

		public BatteyRunnable(int level, CDevice device) {
			this.level = level;
			this.device = device;
		}

		@Override
		public void run() {
			// Listener fields are read when the runnable runs, not when it was posted, so a
			// listener swapped or cleared in between receives or drops the event.
			if (mOnBatteryListener != null) {
				mOnBatteryListener.onDeviceBatteryLevel(level, device);
			}
		}

	}

	public class CDeviceConnectState implements Runnable {
		public CDevice device;

		public int state;

		public CDeviceConnectState(int state, CDevice device) {
			this.state = state;
			this.device = device;
		}

		@Override
		public void run() {
			if (mOnDeviceListener != null) {
				mOnDeviceListener.onDeviceConnectState(state, device);
			}
		}
	}

	public class CMotionEventRunnable implements Runnable {

		public CMotionEvent event;

		public CMotionEventRunnable(CMotionEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			if (mOnCMotionListener != null)
				mOnCMotionListener.onCMotionEvent(event);
		}

	}

	/**
	 * Routes a key event to onCKeyDown or onCKeyUp by its stored action, passing the key code
	 * separately.
	 */
	public class CKeyEventRunnable implements Runnable {
		public CKeyEvent event;

		public int action;

		public CKeyEventRunnable(int action, CKeyEvent event) {
			this.action = action;
			this.event = event;
		}

		@Override
		public void run() {
			if (mOnCKeyListener != null) {
				// 0 is key down, 1 is key up
				switch (action) {
				case CKeyEvent.ACTION_DOWN: {
					mOnCKeyListener.onCKeyDown(event.getKeycode(), event);
				}
					break;
				case CKeyEvent.ACTION_UP: {
					mOnCKeyListener.onCKeyUp(event.getKeycode(), event);
				}
					break;
				// Any other action is dropped.
				default:
					break;
				}
			}
		}

	}

	public class CQuatEventRunnable implements Runnable {
		public CQuatEvent event;

		public CQuatEventRunnable(CQuatEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			if (mOnCQuatListener != null) {
				mOnCQuatListener.onCQuatEvent(event);
			}

		}

	}

	public class EventRunnable implements Runnable {

		public int status;

		public int type;

		public Bundle bun;

		public EventRunnable(int type, int status, Bundle bun) {
			this.type = type;
			this.status = status;
			this.bun = bun;
		}

		@Override
		public void run() {
			if (mOnEventListener != null) {
				// type is matched against enum ordinals: a type equal to EVENT.RECENTER.ordinal()
				// calls onRecenter. Types other than turn-around and recenter are dropped.
				if (type == EVENT.TURN_AROUND.ordinal()) {
					mOnEventListener.onTurnAround();
				} else if (type == EVENT.RECENTER.ordinal()) {
					mOnEventListener.onRecenter();
				}
			}
		}

	}

	public class CSensorEventRunnable implements Runnable {

		public CSensorEvent event;

		public CSensorEventRunnable(CSensorEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			// The sensor type is read from the event and passed as the first argument.
			if (mOnCSensorListener != null)
				mOnCSensorListener.onCSensorEvent(event.getType(), event);
		}

	}

	public class CTouchEventRunnable implements Runnable {

		public CTouchEvent event;

		public CTouchEventRunnable(CTouchEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			if (mOnCTouchListener != null)
				mOnCTouchListener.onCTouchEvent(event);
		}

	}

	public class CBikeEventRunnable implements Runnable {

		public CBikeEvent event;

		public CBikeEventRunnable(CBikeEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			if (mOnCBikeListener != null)
				mOnCBikeListener.onCBikeEvent(event);
		}

	}

	public class CBrainRunnable implements Runnable {

		public CBrainEvent event;

		public CBrainRunnable(CBrainEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			if (mOnCBrainListener != null)
				mOnCBrainListener.onCBrainEvent(event);
		}

	}

	/**
	 * Blink events go to the brain listener's onCBlinkEvent; there is no separate blink listener.
	 */
	public class CBlinkRunnable implements Runnable {

		public CBlinkEvent event;

		public CBlinkRunnable(CBlinkEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			if (mOnCBrainListener != null)
				mOnCBrainListener.onCBlinkEvent(event);
		}

	}

	public class CFiveDTechEventRunnable implements Runnable {

		public CFiveDTeachEvent event;

		public CFiveDTechEventRunnable(CFiveDTeachEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			if (mOnCFiveDTechListener != null)
				mOnCFiveDTechListener.onCFiveDTechEvent(event);
		}

	}

	public class CGestureRunnable implements Runnable {

		public CGestureEvent event;

		public CGestureRunnable(CGestureEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			if (mOnCGestureListener != null)
				mOnCGestureListener.onCGestureEvent(event);
		}

	}

	/**
	 * Carries the bind or registration outcome to the service listener.
	 */
	public class CServiceRunnable implements Runnable {
		public boolean isSucc;

		public CServiceRunnable(boolean isSucc) {
			this.isSucc = isSucc;
		}

		@Override
		public void run() {
			if (mOnCServiceListener != null)
				mOnCServiceListener.onCServiceResult(isSucc);
		}

	}

	@Override
	public int[] getCKeyState(int code, int type) {
		if (mService != null && isEnable()) {
			try {
				return mService.getCKeyState2(code, type);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return new int[256];
	}

	@Override
	public CTouchEvent getCTouchEvent(int code, int type) {
		if (mService != null && isEnable()) {
			try {
				Bundle bun = mService.getCTouchEvent2(code, type);
				if (bun != null)
					return new CTouchEvent(bun);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
