/*
 * Client side of a bound gesture service. onStart finds a matching service and binds it; on
 * connection the binder is wrapped, mListener is registered and the ready result is posted to the
 * listener. The remote service then calls into mListener, whose events are wrapped in small
 * Runnables and dispatched to mOnGestureListener. Calls to the service need both a live binder and
 * the isServiceEnable flag, which onPause and onResume toggle and which the service can read back
 * through isSdkEnable. onStop unregisters, unbinds and resets state so onStart can bind again.
 */
package ralvaren.gesture.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds to the first service answering the "ralvaren.gesture.service" action. Events arriving from
 * it are passed to OnGestureListener on the main thread.
 */
public class GestureServiceImpl implements GestureService {
	
	public  String TAG = "GestureServiceImpl";
	

	/**
	 * Starts true, is set from the bind and register results, and is cleared on pause or
	 * disconnect; outgoing calls check it.
	 */
	public boolean isServiceEnable = true;
	/**
	 * Records whether bindService succeeded, so onStop unbinds only a connection that was bound;
	 * Android throws when unbinding one that was not.
	 */
	public boolean bindRes = false;

	public IGestureService mService;
	public ServiceConnectionImpl mServiceConnection;
	public IGestureListenerStub mListener = new IGestureListenerStub();

	public OnGestureListener mOnGestureListener;
	public Context mContext;
	
	public Handler mMainHandler;
	
	public GestureServiceImpl(Context aContext) {
		this.mContext = aContext;
	}

	/**
	 * Prefers the Activity's UI thread, then a handler given through setMainHandler, and otherwise
	 * a new Handler on the context's main looper.
	 */
	private void runOnUiThread(Runnable run) {
		if(mContext != null && (mContext instanceof Activity)) {
			((Activity)mContext).runOnUiThread(run);
		}else if(mMainHandler != null){
			mMainHandler.post(run);
		}else {
			Handler handler = new Handler(mContext.getMainLooper());
			handler.post(run);
		}
	}
	
	@Override
	public void enableGesture(boolean isEnable) {
		if (mService != null && isServiceEnable()) {
			try {
				mService.enableGesture(isEnable);
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG,"enableGesture ERROR: "+e.getLocalizedMessage());
			}
		}else {
			Log.e(TAG,"enableGesture failed, mService is null("+(mService == null)+")? isServiceEnable."+isServiceEnable+", "+isEnable);
		}
	}

	/**
	 * Returns only the first qualifying match, with an explicit component set, since Android
	 * rejects implicit intents for bindService; a null packageName accepts services from any
	 * package. A null context or no match gives null.
	 */
	public Intent getServiceIntent(Context context, String packageName, String action) {
        if (context == null) {
            return null;
        }
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(action);
		List<ResolveInfo> services = pm.queryIntentServices(intent, 0);

		List<Intent> serviceIntents = new ArrayList<>();
		if (services != null && services.size() > 0) {
			for (ResolveInfo info : services) {
				// Entries without service info or a class name are skipped because a ComponentName
				// needs both.
				if (info != null && info.serviceInfo != null && !TextUtils.isEmpty(info.serviceInfo.name)) {
					// when a package is given, only services of that package qualify
					if (packageName != null) {
						if (!TextUtils.equals(packageName, info.serviceInfo.packageName))
							continue;
					}
					Intent serviceIntent = new Intent(action);
					serviceIntent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
					serviceIntent.putExtra("packageName",info.serviceInfo.packageName);
					serviceIntents.add(serviceIntent);
				}
			}
		}
		if (serviceIntents.size() > 0) {
			return serviceIntents.get(0);
		} else {
			return null;
		}
	}
	@Override
	public int getVersion() {
		// -1 covers no service, paused state and remote failure alike.
		if(mService != null && isServiceEnable()) {
			try {
				return mService.getVersion();
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "getVersion ERROR: "+e.getLocalizedMessage());
				return -1;
			}
		}
		return -1;
	}
	@Override
	public boolean isCameraGesture() {
		boolean ret = false;
		if (mService != null && isServiceEnable()) {
			try {
				ret = mService.isCameraGesture();
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "isCameraGesture ERROR: "+e.getLocalizedMessage());
			}
		}else {
			Log.e(TAG,"isCameraGesture failed, mService is null("+(mService == null)+")? isServiceEnable."+isServiceEnable);
		}
		return ret;
	}
	
	@Override
	public boolean isServiceEnable() {
		return isServiceEnable;
	}
	
	@Override
	public void onPause() {
		isServiceEnable = false;
	}
	@Override
	public void onResume() {
		isServiceEnable = true;
	}
	@Override
	public void onStart() {
		// With a binder already present the call does nothing, so repeated onStart calls do not
		// bind twice.
		if (mService == null) {
			// A leftover connection without a service is torn down first, then a new bind is made.
			if (mServiceConnection != null) {
				onStop();
			}
			mServiceConnection = new ServiceConnectionImpl();
			Intent serviceIntent = getServiceIntent(mContext, null, "ralvaren.gesture.service");
			// When no service is found, the new connection object stays but nothing is bound and
			// bindRes is left as it was.
			if(serviceIntent == null){
				return;
			}
			boolean isSucc = mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
			bindRes = isSucc;
			isServiceEnable = isSucc;
		}
	}
	@Override
	public void onStop() {
		if(mService != null ) {
			try {
				mService.unregisterListener(mListener);
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "onStop ERROR: "+e.getLocalizedMessage());
			}
		}
		mService = null;
		if (mContext != null) {
			if(bindRes) {
				mContext.unbindService(mServiceConnection);
				bindRes = false;
			}
			mServiceConnection = null;
		}
		// The handler is dropped, so setMainHandler must be called again after a restart if one is
		// wanted.
		mMainHandler = null;
	}
	@Override
	public void setGestureListener(OnGestureListener listener) {
		this.mOnGestureListener =  listener;
	}

	@Override
	public void setMainHandler(Handler handler) {
		this.mMainHandler = handler;
	}

	public class ServiceConnectionImpl implements ServiceConnection{
		
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			// Android delivers ServiceConnection callbacks on the main thread.
			mService = IGestureService.Stub.asInterface(binder);
			boolean isSucc = false;
			try {
				mService.registerListener(mListener);
				isSucc = true;
			} catch (RemoteException e) {
				// A failed registration tears everything down, so mService is null afterwards and
				// the version logged below is -1.
				onStop();
				Log.e(TAG, "onServiceConnected ERROR: "+e.getLocalizedMessage());
			}
			
			isServiceEnable = isSucc;

			Log.i("Gesture-SDK","SDK_VERSION_INT:2\nSERVICE_VERSION_INT:"+getVersion());
			
			// The listener learns the outcome either way, with false after a failed registration.
			runOnUiThread(new GestureServiceRunnable(isSucc));
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// bindRes stays true, so a later onStop or onStart still unbinds the dead connection.
			mService = null;
			isServiceEnable = false;
		}		
	}
	
	/**
	 * Binder stub handed to the remote service; its methods run on binder threads, so events are
	 * moved to the main thread before reaching the listener.
	 */
	public class IGestureListenerStub extends IGestureListener.Stub {

		@Override
		public void onHoverEvent(Bundle data) throws RemoteException {
			if (data != null) {
				runOnUiThread(new HoverEventRunnable(new HoverEvent(data)));
			}
		}

	    @Override
	    public void onGestureEvent(Bundle obj) throws RemoteException {
	    	if(obj != null) {
	    		// Reads the same keys as the GestureEvent2 Bundle constructor; null bundles are
	    		// dropped.
	    		runOnUiThread(new GestureEventRunnable(new GestureEvent2(obj.getInt("deviceId"),obj.getInt("gesture"),obj.getLong("eventTime"))));
	    	}
	    }

	    @Override
	    public int getVersion() throws RemoteException {
	    	// Matches the SDK_VERSION_INT logged on connection.
	    	return 2;
	    }

		@Override
		public boolean isSdkEnable() throws RemoteException {
			// Lets the service see the local pause state.
			return isServiceEnable;
		}

	}
	
	public class GestureServiceRunnable implements Runnable {
		public boolean succ;
		
		public GestureServiceRunnable(boolean isSucc) {
			super();
			this.succ = isSucc;
		}

		@Override
		public void run() {
			// The listener is read when the Runnable runs, not when it was posted, so a listener
			// set or cleared in between takes effect; with none set the callback is dropped.
			if(mOnGestureListener != null)
				mOnGestureListener.onServiceReady(succ);	
		}
	}
	
	public class HoverEventRunnable implements Runnable {
		public HoverEvent event;
		
		public HoverEventRunnable(HoverEvent event) {
			super();
			this.event = event;
		}

		@Override
		public void run() {
			if(mOnGestureListener != null)
				mOnGestureListener.onHoverEvent(event);	
		}
	}

	public class GestureEventRunnable implements Runnable {
		public GestureEvent2 event;

		public GestureEventRunnable(GestureEvent2 mEvent) {
			super();
			this.event = mEvent;
		}

		@Override
		public void run() {
			if(mOnGestureListener != null)
				mOnGestureListener.onGestureEvent(event);	
		}
	}
}
