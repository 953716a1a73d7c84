/*
 * Binds to a virtual mouse service found through an intent action and forwards show, hide and
 * re-centre calls to it. registerService looks up matching services and binds to the first match.
 * The binder arrives later in ServiceConnectionImpl, which sets mService and reports the result to
 * the listener. resetMousePos and setEnableMouse act only while mService is set and
 * isServiceEnable is true. unregisterService unbinds and clears that state.
 */
package com.brisato.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;

import com.brisato.lib.vr.NVRLog;
import com.brisato.virtualmouse.VirtualMouseService;

import java.util.List;

/***
 *
 * <pre>
 *
 *     This is the manager class to interactive with {@link VirtualMouseService}
 *
 * </pre>
 */
public class BrisatoVirtualMouseManager {
	public static final String SERVICE_NAME = "com.brisato.vr.vrinputdevices.VirtualMouseService";
	public Context mContext;
	public ServiceConnection mServiceConnection;
	public VirtualMouseService mService;
	public boolean isServiceEnable = false;
	public VirtualMouseServiceListener mListener;

	public boolean isServiceEnable() {
		return isServiceEnable;
	}

	/***
	 * register virtual mouse service, the result is reported to the listener
	 *
	 * @param context
	 * @param listener
	 * @return
	 */
	public boolean registerService(Context context, VirtualMouseServiceListener listener) {
		// A null context or listener returns false without changing any state.
		if (context == null || listener == null) {
			return false;
		}

		mContext = context.getApplicationContext();
		mListener = listener;
		// If a service is already connected, nothing is rebound and false is returned, although
		// the new listener has already replaced the old one.
		if (mService == null) {
			// A connection left from an earlier bind that never connected is unbound before a new
			// one is made.
			if (mServiceConnection != null) {
				unregisterService();
			}
			mServiceConnection = new ServiceConnectionImpl();
			Intent serviceIntent = new Intent(SERVICE_NAME);
			List<ResolveInfo> results = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
			if (results != null && results.size() > 0) {
				// get the first only
				serviceIntent = new Intent(SERVICE_NAME);
				// Binding uses an explicit component built from the first resolved service.
				serviceIntent.setComponent(new ComponentName(results.get(0).serviceInfo.packageName, results.get(0).serviceInfo.name));
				if (mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
					isServiceEnable = true;
				}
				// True is returned whenever a matching service exists, even if bindService
				// returned false. Whether the connection actually comes up is reported later
				// through the listener.
				return true;
			} else {
				NVRLog.e("VR MOUSE SERVICE IS NOT FOUND!");
				// With no matching service, the unused connection is dropped and the method falls
				// through to return false.
				mServiceConnection = null;
			}
		}
		return false;
	}

	public boolean resetMousePos() {
		if (mService != null && isServiceEnable) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			try {
				// The centre uses integer halves of the display size, so a 1920x1080 display moves
				// the pointer to 960, 540.
				mService.moveTo(dm.widthPixels / 2, dm.heightPixels / 2);

			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
			return true;

		}
		return false;
	}

	/**
	 * set enable to virtual mouse or disable
	 * 
	 * @param isEnable
	 * @return
	 */
	public boolean setEnableMouse(boolean isEnable) {
		if (mService != null && isServiceEnable) {
			try {
				// The service's isConnected value is compared with the requested state, and when
				// they match nothing is sent.
				if (mService.isConnected() == isEnable) {
					return true;
				}
				if (isEnable) {
					mService.show();
					// After showing, the pointer is re-centred, and the result of that call is
					// ignored.
					resetMousePos();
				} else {
					mService.hide();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}

	public void unregisterService() {
		// Unbinds while a connection is held, then drops the connection and the service.
		if (mContext != null && mServiceConnection != null) {
			mContext.unbindService(mServiceConnection);
			mServiceConnection = null;
			mService = null;
			isServiceEnable = false;
		}
	}

	public class ServiceConnectionImpl implements ServiceConnection {

		public void onServiceConnected(ComponentName name, IBinder service) {
			NVRLog.i("VR MOUSE SERVICE HAS CONNECTED");
			// asInterface wraps the raw binder as the VirtualMouseService interface that the
			// manager's calls use.
			mService = VirtualMouseService.VirtualMouseServiceStub.asInterface(service);
			isServiceEnable = true;
			if (mListener != null) {
				mListener.onServiceRegisterResult(true);
			}

		}

		/**
		 * A disconnect clears the service and reports false through the same callback used for
		 * success.
		 */
		public void onServiceDisconnected(ComponentName name) {
			NVRLog.e("VR MOUSE SERVICE CONNECTED FAILED");
			mService = null;
			isServiceEnable = false;
			if (mListener != null) {
				mListener.onServiceRegisterResult(false);
			}
		}
	}

	/***
	 * will be called when {@link VirtualMouseService} register success or failed
	 *
	 */
	public static interface VirtualMouseServiceListener {
		/**
		 * Called with true on each connect and with false on each disconnect, so it may be called
		 * more than once per registration.
		 */
		void onServiceRegisterResult(boolean isSuccess);
	}
}
