/*
 * Binds to the voice service by action name and explicit package, registers a callback stub, and
 * forwards recognition commands to the remote VoiceService. onStart calls bindService, and
 * onServiceConnected then stores mService, registers mListener and reports readiness. The wrapper
 * methods call mService only while it is non-null. onStop unregisters the callback, unbinds and
 * clears mService, mContext and the listener. Remote events come back through mListener and are
 * passed to whatever OnVoiceServiceListener is set at that moment.
 */
package com.brisato.voicesdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.brisato.voicedriver.VoiceListener;
import com.brisato.voicedriver.VoiceService;

public class VoiceServiceImpl implements IVoiceSdkService {
	
	public Context mContext;
	public ServiceConnectionImpl mServiceConnection;
	public OnVoiceServiceListener mOnVoiceServiceListener;
	public boolean isServiceEnable = false;
	
	/**
	 * onStop sets mContext to null, so onStart restores it from this final field. This lets the
	 * object be started again after a stop.
	 */
	private final Context mBindContext;
	
	public VoiceServiceImpl(Context context) {
		this.mContext = context;
		this.mBindContext = context;
	}
	
	@Override
	public void onStart() {
		// Does nothing while a service handle exists. Otherwise it saves the listener, because
		// onStop clears it while tearing down any earlier connection. It then restores the
		// listener and binds with a new connection object.
		if(mService == null) {
			OnVoiceServiceListener listener = mOnVoiceServiceListener;
			if(mServiceConnection != null) {
				onStop();
			}
			this.mContext = mBindContext;
			this.mOnVoiceServiceListener = listener;
			this.mServiceConnection = new ServiceConnectionImpl();
			bindService();
		}
	}
	
	private void bindService() {
		// BIND_AUTO_CREATE starts the service if it is not running. The result arrives through
		// ServiceConnectionImpl.
		Intent intent = new Intent("ralvaren.voice.service");
		intent.setPackage("com.brisato.voicedriver");
		mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public class ServiceConnectionImpl implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className,IBinder service) {
			// isServiceEnable becomes true only if registering mListener succeeds. A
			// RemoteException runs onStop, which unbinds and clears the state.
			mService = VoiceService.VoiceServiceStub.asInterface(service);
			Log.e("Logger", "demo bindService");
			try {
				mService.registerListener(mListener);
				isServiceEnable = true;
			} catch (RemoteException e) {
				onStop();
				isServiceEnable = false;
			}
			if(mOnVoiceServiceListener != null) {
				mOnVoiceServiceListener.onServiceReady(isServiceEnable);
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the handle is cleared here. Every wrapper then returns early, or returns false,
			// until a new connection arrives.
			mService = null;
		}
	}
	
	@Override
	public void onStop() {
		// The callback is unregistered before unbinding. A RemoteException is printed and cleanup
		// continues.
		try {
			if(mService != null) {
				mService.unregisterListener(mListener);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mService = null;
		mOnVoiceServiceListener = null;
		isServiceEnable = false;
		if(mContext != null && mServiceConnection != null) {
			unbindService();
		}
		mContext = null;
	}
	
	private void unbindService() {
		mContext.unbindService(mServiceConnection);
	}

	@Override
	public void setPROP(int prop) {
		// Each wrapper forwards the call only when connected. A RemoteException is printed, not
		// thrown.
		if(mService == null) return;
		try {
			mService.setPROP(prop);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setPID(int pid) {
		if(mService == null) return;
		try {
			mService.setPID(pid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 语音结果返回回调接口
	 */
	public VoiceListener mListener = new VoiceListener.VoiceListenerStub() {

		// Each callback reads mOnVoiceServiceListener when the event arrives, so a listener set
		// later through setOnVoiceServiceListener gets later events. With no listener set, the
		// event is only logged.
		@Override
		public void onAsrBegin() {
			Log.e("Logger", "demo onAsrBegin");
			if(mOnVoiceServiceListener != null) {
				mOnVoiceServiceListener.onAsrBegin();
			}
		}

		@Override
		public void onAsrEnd() {
			Log.e("Logger", "demo onAsrEnd");
			if(mOnVoiceServiceListener != null) {
				mOnVoiceServiceListener.onAsrEnd();
			}
		}

		@Override
		public void onAsrCancel() {
			Log.e("Logger", "onAsrCancel");
			if(mOnVoiceServiceListener != null) {
				mOnVoiceServiceListener.onAsrCancel();
			}
		}

		@Override
		public void onAsrVolume(int volume) {
			Log.e("Logger", "demo onAsrVolume:" + volume);
			if(mOnVoiceServiceListener != null) {
				mOnVoiceServiceListener.onAsrVolume(volume);
			}
		}

		@Override
		public void onAsrFinalResult(String result) {
			Log.e("Logger", "demo onAsrFinalResult:" +result);
			if(mOnVoiceServiceListener != null) {
				mOnVoiceServiceListener.onAsrFinalResult(result);
			}
		}

		@Override
		public void onAsrFinishError(int errorCode, String errorMessage) {
			Log.e("Logger", "demo onAsrFinishError");
			if(mOnVoiceServiceListener != null) {
				mOnVoiceServiceListener.onAsrFinishError(errorCode, errorMessage);
			}
		}

	};
	
	@Override
	public void setOnVoiceServiceListener(OnVoiceServiceListener l) {
		this.mOnVoiceServiceListener = l;
	}

	@Override
	public void startRecording() {
		if(mService != null) {
			try {
				mService.startRecording();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void stopRecording() {
		if(mService != null) {
			try {
				mService.stopRecording();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean getEnableVoice() {
		// Returns false when not connected and also when the remote call fails.
		if(mService != null) {
			try {
				return mService.getEnableVoice();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean isMicrophoneVoice() {
		if(mService != null) {
			try {
				return mService.isMicrophoneVoice();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void cancelRecognizer() {
		if(mService != null) {
			try {
				mService.cancelRecognizer();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setEnableVoice(boolean enable) {
		if(mService != null) {
			try {
				mService.setEnableVoice(enable);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Set on connect and cleared on disconnect or stop. Every forwarding method checks it for null
	 * first.
	 */
	public VoiceService mService;

}
