/*
 * Client side of a bound remote sync service. onStart finds a service for the SERVICE_NAME action
 * and binds to it. onServiceConnected registers a listener stub, marks the service usable, reports
 * readiness and sends a connection check. Outgoing calls reach the service only while it is
 * connected and both enable flags are set; otherwise they are silently dropped. Incoming callbacks
 * arrive on binder threads, and each is wrapped in a Runnable and handed to runOnUiThread. onStop
 * undoes the binding, so onStart must run again afterwards.
 */
package com.brisato.sync.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncSdkServiceImpl implements ISyncSdkService {

	/**
	 * One worker thread shared by all instances and started when the class loads; runOnUiThread
	 * posts to it only when there is neither an Activity nor a main handler.
	 */
	public static final HandlerThread sWorkerThread = new HandlerThread("sync-sdk");
	static {
		sWorkerThread.setPriority(Thread.MIN_PRIORITY);
		sWorkerThread.setDaemon(false);
		sWorkerThread.start();
	}

	/**
	 * isServiceEnable is true only after listener registration succeeds; isSdkEnable follows
	 * onPause and onResume and the bind result; bindRes ensures onStop unbinds only a connection
	 * that bindService accepted.
	 */
	public boolean isServiceEnable = false, isSdkEnable = true, bindRes=false;
	public Context mContext;
	public ISyncService mService;
	
	public OnSyncSdkListener mOnSyncSdkListener;
	public ServiceConnectionImpl mServiceConnection;
	
	public Handler mMainHandler;
	
	/**
	 * The stub's getType reads this field each time it is called, so the service sees a later
	 * setType as well.
	 */
	public int TYPE = SyncSdk.CURRENCY;

	public SyncSdkServiceImpl(Context context) {
		this.mContext = context;
	}

	/**
	 * onStop sets this to null, and onServiceConnected creates a new one before registering.
	 */
	public ISyncListenerStub mListener = new ISyncListenerStub();

	@Override
	public void connect(String code) {
		// Same guard in every forwarding method: while unbound, paused or unregistered the call
		// does nothing and reports no error.
		if (null != mService && isEnable()) {
			try {
				mService.setCode(code);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void disconnect() {
		if (null != mService && isEnable()) {
			try {
				mService.disconnect();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getCode() {
		if (null != mService && isEnable()) {
			try {
				return mService.getCode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}	

		return null;
	}

	@Override
	public List<SyncDevice> getConnDevices() {
		// Returns null when not connected or when the remote call fails, but an empty list when
		// the service returns no array; null bundles are skipped.
		if (null != mService && isEnable()) {
			try {
				Bundle[] res = mService.getConnDevices();

				List<SyncDevice> devs = new ArrayList<SyncDevice>();

				if (null != res) {
					for (Bundle bundle : res) {
						if (null != bundle) {
							devs.add(new SyncDevice(bundle));
						}
					}
				}

				return devs;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Builds an explicit intent for the first matching service in the order PackageManager returns
	 * them; entries without a class name, or from another package when constPkgName is given, are
	 * skipped, and null means none matched.
	 */
	public Intent getServiceIntent(String constPkgName){
		Intent intent = new Intent(SyncSdk.SERVICE_NAME);
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> rsList = pm.queryIntentServices(intent, 0);
		List<Intent> rsIntentList = new ArrayList<Intent>();

		if(null != rsList && rsList.size() > 0){
			for(ResolveInfo ri : rsList) {
				if(ri == null || ri.serviceInfo == null) continue;

				if(TextUtils.isEmpty(ri.serviceInfo.name)){
					continue;
				}

				if(constPkgName != null && !TextUtils.equals(constPkgName, ri.serviceInfo.packageName)) {
					//不是PKG NAME指定的应用
					continue;
				}

				Intent rsIntent = new Intent(SyncSdk.SERVICE_NAME);
				ComponentName rsComponentName = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
				rsIntent.setComponent(rsComponentName);
				rsIntent.putExtra("packageName", ri.serviceInfo.packageName);
				rsIntentList.add(rsIntent);
			}
		}

		if (rsIntentList.size() > 0) {
			return rsIntentList.get(0);
		}

		return null;
	}

	@Override
	public boolean isEnable() {

		// Both must hold: the service registered the listener and the app has not paused the SDK.
		return isServiceEnable && isSdkEnable;
	}

	@Override
	public boolean isSyncReady() {
		if (null != mService && isEnable()) {
			try {
				return mService.isEnable();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	@Override
	public void onPause() {
		JSONObject object = new JSONObject();

		try {
			// The pause notice is sent before isSdkEnable is cleared, because syncOther drops
			// everything once isEnable is false.
			object.put("sdk_enable", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		syncOther(SyncMsg.SYNC_PAUSE_RESMUE, object.toString());
		isSdkEnable = false;
	}

	@Override
	public void onResume() {
		// Here the flag is set first so that the resume notice passes the same guard.
		isSdkEnable = true;

		JSONObject object = new JSONObject();

		try {
			object.put("sdk_enable", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		syncOther(SyncMsg.SYNC_PAUSE_RESMUE, object.toString());
	}

	@Override
	public void onStart() {
		// A connection object without a service means an earlier bind is still pending; onStop
		// clears it, and that also clears the app listener, which must then be set again.
		if (null == mService) {
			if (null != mServiceConnection) {
				this.onStop();
			}

			mServiceConnection= new ServiceConnectionImpl();

			final Intent serviceIntent = getServiceIntent(null);

			// With no matching service nothing is bound, and the listener gets
			// onSyncServiceReady(false) through the dispatch path.
			if (null == serviceIntent) {
				runOnUiThread(new ServiceRunnable(false));
				return;
			}

			bindRes = mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
			// A failed bind keeps forwarding off; isServiceEnable stays false until
			// onServiceConnected runs.
			isSdkEnable=bindRes;
		}
	}

	@Override
	public void onStop() {
		// Unregisters while the service reference still exists, then drops the references and
		// unbinds only if the bind succeeded.
		if (null != mService) {
			try {
				mService.unregisterListener(mListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		mListener=null;
		mOnSyncSdkListener = null;
		mService = null;
		if (null != mContext) {
			if(bindRes)mContext.unbindService(mServiceConnection);
			bindRes = false;
			mServiceConnection = null;
		}

		// Without a main handler, later dispatches go to the Activity or to the worker thread.
		mMainHandler = null;
	}

	/**
	 * Picks the Activity UI thread first, then the handler given by setMainHandler, and last a new
	 * Handler on the shared worker thread for each call.
	 */
	public void runOnUiThread(Runnable action) {
		if (null != mContext && mContext instanceof Activity) {
			((Activity)mContext).runOnUiThread(action);
		} else if (null != mMainHandler) {
			mMainHandler.post(action);
		} else {
			Handler mHandler = new Handler(sWorkerThread.getLooper());
			mHandler.post(action);
		}
	}

	@Override
	public void setMainHandler(Handler mainHandler) {
		this.mMainHandler = mainHandler;
	}

	@Override
	public void setOnSyncSdkListener(OnSyncSdkListener onSyncSdkListener) {
		this.mOnSyncSdkListener = onSyncSdkListener;
	}

	@Override
	public void setType(int type){
		this.TYPE = type;
	}

	@Override
	public void syncAccount(long userId, String userName, double coins, int sex, String birthday, long score) {
		if (null != mService && isEnable()) {
			try {
				mService.syncAccount(userId, userName, coins, sex, birthday, score);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void syncInput(int inputType, String inputTxt) {
		JSONObject object = new JSONObject();

		try {
			object.put("index", inputType);
			object.put("input", inputTxt);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		syncOther(SyncMsg.SYNC_INPUT, object.toString());
	}

	@Override
	public void syncOther(int msgType, String msg) {
		if (null != mService && isEnable()) {
			try {
				mService.syncOther(msgType, msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void syncPay(String orderId, String productId, String productName, double price, Map<String, String> dev) {
		if (null != mService && isEnable()) {
			try {
				mService.syncPay(orderId, productId, productName, price, dev);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void syncPayResult(int state, String orderId, double price) {
		if (null != mService && isEnable()) {
			try {
				mService.syncPayResult(state, orderId, price);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void syncUser(boolean hard, String userName, String md5) {
		if (null != mService && isEnable()) {
			try {
				mService.syncUser(hard, userName, md5);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each callback copies its arguments into a Runnable, so the app listener never runs on the
	 * binder thread; the listener is checked when the Runnable runs, so callbacks that arrive
	 * after onStop are dropped.
	 */
	public class ISyncListenerStub extends ISyncListener.Stub {

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public void onCode(String code) {
			runOnUiThread(new OnCode(code));			
		}

		@Override
		public void onDeviceInfo(int state, String deviceName, String version) {
			runOnUiThread(new OnSyncDevicdInfo(state, deviceName, version));
		}

		@Override
		public void onSyncAccount(long userId, String userName, double coins, int sex, String birthday, long score) {
			runOnUiThread(new OnAccountRunnable(userId, userName, coins, sex, birthday, score));			
		}

		@Override
		public void onSyncConnState(int state, String code) {
			runOnUiThread(new OnSyncConnState(state, code));			
		}

		@Override
		public void onSyncDataState(int state, int type, String msg) {
			runOnUiThread(new OnSyncDataState(state, type, msg));			
		}

		@Override
		public void onSyncOther(int type, String msg) {
			runOnUiThread(new OnOtherRunnable(type, msg));			
		}

		@Override
		public void onSyncPay(String orderId, String productId, String productName, double price, Map dev) {
			runOnUiThread(new OnSyncPay(orderId, productId, productName, price, dev));			
		}

		@Override
		public void onSyncPayResult(int state, String orderId, double price) {
			runOnUiThread(new OnSyncPayResult(state, orderId, price));			
		}

		@Override
		public void onSyncUser(boolean hard, String userName, String md5) {
			runOnUiThread(new OnSyncUser(hard, userName, md5));			
		}
	};

	public class ServiceConnectionImpl implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// If registration fails, onStop unbinds and clears state, leaving isServiceEnable
			// false; readiness is reported in both cases, but the syncCheck call runs only after a
			// successful registration.
			mService = ISyncService.Stub.asInterface(service);
			boolean isSucc = false;
			
			try {
				if (null == mListener) mListener=new ISyncListenerStub();
				mService.registerListener(mListener);
				isSucc = true;
				
			} catch (RemoteException e) {
				SyncSdkServiceImpl.this.onStop();
			}

			isServiceEnable = isSucc;

			runOnUiThread(new ServiceRunnable(isServiceEnable));

			if (isServiceEnable) {
				try {
					mService.syncCheck();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the references are cleared and the binding is kept, so a later
			// onServiceConnected for this binding registers a listener again.
			mService = null;
			isServiceEnable = false;
		}
	}

	/**
	 * Reports to the app whether the bind and the listener registration succeeded.
	 */
	public class ServiceRunnable implements Runnable {
		public boolean isSucc;

		public ServiceRunnable(boolean isSucc) {
			this.isSucc = isSucc;
		}

		@Override
		public void run() {
			if (null != mOnSyncSdkListener) {
				mOnSyncSdkListener.onSyncServiceReady(isSucc);
			}	
		}};
		/**
		 * Like the Runnables below, it keeps the callback's values and reads mOnSyncSdkListener
		 * only when it runs.
		 */
		public class OnSyncUser implements Runnable {
			public String userName, md5;
			public boolean hard;

			public OnSyncUser(boolean hard, String userName, String md5) {
				this.userName = userName;
				this.md5 = md5;
				this.hard = hard;
			}

			@Override
			public void run() {
				if (null != mOnSyncSdkListener) {
					mOnSyncSdkListener.onSyncUser(hard, userName, md5);
				}
			};
		}

		/**
		 * dev is the map the service passed to the stub, handed on as it was received.
		 */
		public class OnSyncPay implements Runnable {
			public String productId, productName, orderId;
			public double price;
			public Map<String, String> dev;

			public OnSyncPay(String orderId, String productId, String productName, double price, Map<String, String> dev) {
				this.orderId = orderId;
				this.productId = productId;
				this.productName = productName;
				this.price = price;
				this.dev = dev;
			}

			@Override
			public void run() {
				if (null != mOnSyncSdkListener) {
					mOnSyncSdkListener.onSyncPay(orderId, productId, productName, price, dev);
				}
			};
		}

		public class OnSyncConnState implements Runnable {
			public String code;
			public int state;

			public OnSyncConnState(int state, String code) {
				this.state = state;
				this.code = code;
			}

			@Override
			public void run() {
				if (null != mOnSyncSdkListener) {
					mOnSyncSdkListener.onSyncConnState(state, code);
				}
			};
		}

		public class OnSyncDataState implements Runnable {
			public String msg;
			public int state;
			public int type;

			public OnSyncDataState(int state, int type, String msg) {
				this.state = state;
				this.type = type;
				this.msg = msg;
			}

			@Override
			public void run() {
				if (null != mOnSyncSdkListener) {
					mOnSyncSdkListener.onSyncDataState(state, type, msg);
				}
			};
		}

		public class OnSyncDevicdInfo implements Runnable {
			public String deviceName, version;
			public int state;

			public OnSyncDevicdInfo(int state, String deviceName, String version) {
				this.state = state;
				this.deviceName = deviceName;
				this.version = version;
			}

			@Override
			public void run() {
				if (null != mOnSyncSdkListener) {
					mOnSyncSdkListener.onDeviceInfo(state, deviceName, version);
				}
			};
		}

		public class OnSyncPayResult implements Runnable {
			public String orderId;
			public double price;
			public int result;

			/**
			 * The first argument receives the state that onSyncPayResult gets and is passed on as
			 * the result.
			 */
			public OnSyncPayResult(int result, String orderId, double price) {
				this.result = result;
				this.orderId = orderId;
				this.price = price;
			}

			@Override
			public void run() {
				if (null != mOnSyncSdkListener) {
					mOnSyncSdkListener.onSyncPayResult(result, orderId, price);
				}
			};
		}

		public class OnCode implements Runnable {
			public String code;

			public OnCode(String code) {
				this.code = code;
			}

			@Override
			public void run() {
				if (null != mOnSyncSdkListener) {
					mOnSyncSdkListener.onCode(code);
				}
			};
		}

		public class OnAccountRunnable implements Runnable {
			public long userId, score;
			public String userName, birthday;
			public double coins;
			public int sex;

			public OnAccountRunnable(long userId, String userName, double coins, int sex, String birthday, long score) {
				this.userId = userId;
				this.userName = userName;
				this.coins = coins;
				this.sex = sex;
				this.birthday = birthday;
				this.score= score;
			}

			@Override
			public void run() {
				if (null != mOnSyncSdkListener) {
					mOnSyncSdkListener.onSyncAccount(userId, userName, coins, sex, birthday,score);
				}
			};
		}

		public class OnOtherRunnable implements Runnable {
			public String msg;
			public int type;

			public OnOtherRunnable(int type, String msg) {
				this.type = type;
				this.msg = msg;
			}

			@Override
			public void run() {
				if (null != mOnSyncSdkListener) {
					// input messages are unpacked into index and text
					if (type == 17) {
						try {
							JSONObject object = new JSONObject(msg);
							mOnSyncSdkListener.onSyncInput(object.getInt("index"), object.getString("input"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						mOnSyncSdkListener.onSyncOther(type, msg);					
					}
				}
			};
		}
}
