package com.brisato.lib.vr;

import android.app.Activity;
import android.app.IBrisatoVRManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import com.brisato.lib.vr.engine.ChoreographerVSync;
import com.brisato.lib.vr.engine.VSyncListener;
import com.brisato.lib.vr.listener.NVREyeInfoListener;
import com.brisato.lib.vr.listener.NVRHeadRotationListener;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.lib.vr.listener.NVRTrackerListener;
import com.brisato.lib.vr.sensor.NVRSensor;
import com.brisato.lib.vr.sensor.NVRSensorListener;
import com.brisato.service.Brisato6DOFService;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class BrisatoVRServiceGL implements GLSurfaceView.EGLContextFactory,
		GLSurfaceView.EGLWindowSurfaceFactory, BrisatoVRClient, BrisatoVRService {
	
	public float[] fps;

	public final class EventRunnable implements Runnable{
		public int eventId=0;
		public EventRunnable(int id)
		{
			eventId = id;
		}
		@Override
		public final void run() {
			if (mNativeService != 0) {
				handleNVREventNative(mNativeService, eventId);
			}else {
				Log.e("ccc", "EventRunnable failed, mNativeService = 0, eventId="+eventId);
			}
		}
	};

	public final class DefaultContextFactory implements GLSurfaceView.EGLContextFactory {
		public int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		public int clientVersion = 2;

		public DefaultContextFactory() {
		}

		@Override
		public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			final int[] attrib_list = new int[]{EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE};
			EGLContext eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, clientVersion != 0 ? attrib_list : null);
			logStateMachine("=== Create default context ===");
			renderDefaultContext = eglContext;
			if (mGLStateListener != null) {
				mGLStateListener.onContextCreate();
			}
			return eglContext;
		}

		@Override
		public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			if (mGLStateListener != null) {
				mGLStateListener.onContextDestory();
			}
			logStateMachine("=== Destroy default  context ===");
			if (!egl.eglDestroyContext(display, context)) {
				Log.e("ccc", "display:" + display + " context: " + context);
				logStateMachine("NVRDefaultContextFactory ,eglDestroyContex Failed : " + egl.eglGetError());
			}

			renderDefaultContext = EGL10.EGL_NO_CONTEXT;
		}
	}
	
	public final class DefaultWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
		public DefaultWindowSurfaceFactory() {
		}

		@Override
		public final EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
			EGLSurface surface = null;

			try {
				logStateMachine("=== Default create surface ===");
				surface = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
			} catch (IllegalArgumentException e) {
				Log.e("ccc", "eglCreateWindowSurface", e);
			}
			setIntKeyValue(13, 5);
			renderDefaultSurface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
			if (mGLStateListener != null) {
				mGLStateListener.onSurfaceCreate();
			}
			return surface;

		}

		@Override
		public final void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
			egl.eglMakeCurrent(display, renderDefaultSurface, renderDefaultSurface, renderDefaultContext);
			if (mGLStateListener != null) {
				mGLStateListener.onSurfaceDestory();
			}
			if (mNativeService != 0) {
				logStateMachine("=== Default destroy surface ===");
				destoryNVRSurface(mNativeService);

			}

			egl.eglDestroySurface(display, surface);
			renderDefaultSurface = EGL10.EGL_NO_SURFACE;
		}
	}
	

	public class NVRActionReceiver extends BroadcastReceiver {

		public NVRActionReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("ccc",
					"REV HEAD RESET BROADCAST , intercept = "
							+ interceptTrackerReset + "," + intent.getAction());
			if ("".equals(intent.getAction())) {
				int act = intent.getIntExtra("act", 0);
				if (mHelperCallback != null) {
					if (act == 0) {
						mHelperCallback.onHelperShow();
					} else {
						mHelperCallback.onHelperHide();
					}
				}
			} else if ("".equals(intent.getAction())) {
				if (mNativeService != 0 && !interceptTrackerReset) {
					resetTracker(mNativeService);
					nvrSensor.reset();
				}
				if (trackerListener != null) {
					trackerListener.onResetTrigger(interceptTrackerReset);
				}
			}else if("".equals(intent.getAction())){
				
				if(intent.getExtras() == null){
					Log.w("ccc","intent.getExtras() == null");
					return ;
				}
				
				String mKey = intent.getExtras().get("CMD_KEY").toString();
				Object mObject = intent.getExtras().get("CMD_VALUE");
				String mValueStr = null;
				int mValuei = Integer.MIN_VALUE;
				if(mObject instanceof Integer){
					mValuei = intent.getIntExtra("CMD_VALUE",Integer.MIN_VALUE);
				}else if(mObject instanceof String){
					mValueStr = intent.getStringExtra("CMD_VALUE");
				}

				if (TextUtils.equals(mKey, "IME_SHOW_STATUS") && !getClientPackageName().equals("") && allowDtrThreadSleep) {
					setNVRParamI(300, mValuei);
				}else{
					BrisatoVRApi.parseAdbCMD(BrisatoVRServiceGL.this,mKey,mValuei,mValueStr);
				}

			}
		}
	}

	public int screenShotXStart;
	public int screenShotYStart;
	public int screenShotWidth;
	public int screenShotHeight;
	public String screenShotFileName;
	public NVRScreenShotListener mOnScreenShotListener;
	public BrisatoVRView brisatoVRView;
	public SparseArray<float[]> eyeFrustumArr;
	public long mNativeService;
	public NVREyeInfoListener mNVREyeInfoListener;
	public Activity mActivity;

	public NVRGLStateListener mGLStateListener;
	public NVREye[] mEyeInternal;
	public Context mContext;
	
	public boolean allowDtrThreadSleep;

	public EGLContext renderDefaultContext;
	public EGLSurface renderDefaultSurface;
	public IBrisatoVRManager mBrisatoVROSManger;
	public Brisato6DOFService brisato6DOFService;
	public Brisato6DOFService.IBrisato6DOFListener brisato6DOFListener;
	
	public NVRTrackerListener trackerListener;
	public NVRHelperCallback mHelperCallback;
	public BrisatoVRManager mVRManager;
	public ChoreographerVSync mVSync;
	
	public boolean isSupportGaze;
	public ArrayList<SensorEventListener> sensorEventListeners =  new ArrayList<SensorEventListener>();
	public NVRSensor nvrSensor;
	public float[] mExtSensorPosition;
	public float trackPositionScale;
	public float[] mExtSensorHeadView;
	
	public NVRHeadRotationListener headRotationListener;
	public boolean interceptTrackerReset;
	public boolean isUseVREngine;
	public long sensorCallbackTime;
	public boolean notifyEyeInfoListener;

	@Override
	public void setUseVREngine(boolean isUse) {
		this.isUseVREngine = true;
	}
	
	//Lifecycle
	@Override
	public void setVRState(boolean isInVR){}

	@Override
	public boolean startIntent(Intent mIntent) {
		if (mActivity == null || mIntent== null) {
			return false;
		}
		boolean result =  BrisatoVRApi.sendIntent(mActivity, mIntent);
		if(result){
			createVerifyToken();
		}
		return result;
	}

	@Override
	public boolean startIntent(final String pkgOrUri) {
		if (mActivity == null) {
			return false;
		}
		if (!BrisatoVR.isMainThread()) {
			// The intent is started later on the UI thread, so no result is known here
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startIntentCore(pkgOrUri);
				}
			});
			return false;
		}
		return startIntentCore(pkgOrUri);
	}

	//SENSOR
	public void startSensor(int advanceSencond) {
		nvrSensor.start(mContext,advanceSencond,new NVRSensorListener() {
			
			@Override
			public void onHeadRotation(float[] mHeadView) {
				mExtSensorHeadView = mHeadView;
			}
			
			@Override
			public void onHeadPosition(float[] mHeadPos) {
				mHeadPos[0]*=trackPositionScale;
				mHeadPos[1]*=trackPositionScale;
				mHeadPos[2]*=trackPositionScale;
				mExtSensorPosition = mHeadPos;				
			}
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				notityAccuracyChanged(sensor, accuracy);
			}
			
			@Override
			public void onSensorChanged(SensorEvent event) {
				if (mNativeService != 0) {
					onRevSensorData(mNativeService, event.sensor.getType(), event.timestamp, event.accuracy,event.values);
					notitySensorChanged(event);
	    				sensorCallbackTime = System.currentTimeMillis();
	    			}
				else {
					Log.w("ccc", "Warning mNativeService is 0, please check the code !!!");
				}
			}
		});

		if(brisato6DOFService!=null){
		    brisato6DOFService.unregisterBrisato6DOFListener(brisato6DOFListener);
		}
	}
	
	public void stopSensor() {
		logStateMachine("=== stopSensor ===");
		if (nvrSensor != null) {
			nvrSensor.stop();
    	}
		sensorCallbackTime = -1;
	}

	@Override
	public void stopTracker() {}

	public void startVSync() {
		BrisatoVR.logDebug("start java vsync");
		Runnable task = new Runnable() {
			@Override
			public void run() {
				startVsyncCore();
			}
		};
		if (getActivity()==null) {
			getVRView().post(task);
		}else {
			getActivity().runOnUiThread(task);
		}
	}
	
	public void stopVSync() {
		BrisatoVR.logDebug("stop java vsync");
		Runnable task = new Runnable() {
			@Override
			public void run() {
				stopVsyncCore();
			}
		};
		if (getActivity()==null) {
			getVRView().post(task);
		}else {
			getActivity().runOnUiThread(task);
		}
	}
	
	public void startVsyncCore(){
		if (mVSync == null) {
			mVSync = new ChoreographerVSync(new VSyncListener() {
				
				@Override
				public void onVSync(long frameTime) {
					if (mVSync == null) {
						return ;
					}
					if (mNativeService != 0) {
						notifyVSync(mNativeService,frameTime);
					}
				}
			});
		}
		mVSync.start();
	}
	
	public void stopVsyncCore(){
		if (mVSync != null) {
			BrisatoVR.logDebug("");
			mVSync.quit();
			mVSync = null;
		}
	}
	
	@Override
	public void setVRView(BrisatoVRView mVRView) {
		brisatoVRView = mVRView;
	}

	@Override
	public void startScreenShot(String filenName,int xStart,int yStart,int width,int height,NVRScreenShotListener screenShotlistener) {

		if(filenName!=null){
			this.screenShotFileName = filenName;
		}
		if(screenShotlistener!=null){
			this.mOnScreenShotListener = screenShotlistener;	
		}
		this.screenShotXStart = xStart;
		this.screenShotYStart = yStart;
		this.screenShotWidth = width;
		this.screenShotHeight = height;
		
		setNVRParamI(302, 1);
	}

	public void unregisterHelperCallback() {
		mHelperCallback = null;
		if (mVRManager != null) {
			mVRManager.setEnableHelper(false);
		}
	}

	// CALLBACK
	public void updateEyeFrustum(int channel, float[] frustum) {
		BrisatoVR.logVerbose("updateEyeFrustum: " + channel + ","+Arrays.toString(frustum));
		if (mEyeInternal != null && frustum != null) {
			mEyeInternal[channel].setFrustum(frustum);
		}
		
		if (eyeFrustumArr == null) {
			eyeFrustumArr = new SparseArray<float[]>(2);
		}
		eyeFrustumArr.append(channel, frustum);
		if (mNVREyeInfoListener !=null && frustum!=null) {
			notifyEyeInfoListener = true;
			mNVREyeInfoListener.onFurstumUpdate(channel, frustum);
		}

	}

	public void updateEyeProjection(int channel, float[] projection) {
		BrisatoVR.logVerbose("updateEyeProjection: " + channel + ","+Arrays.toString(projection));
		if (mEyeInternal != null && projection != null) {
			mEyeInternal[channel].updateNativeProjection(projection);
		}
		if (mNVREyeInfoListener !=null && projection !=null) {
			mNVREyeInfoListener.onProjectionUpdate(channel,projection);
		}
	}

	public void updateEyeView(int channel, float[] view) {
		BrisatoVR.logVerbose("updateEyeView: " + channel + ","+Arrays.toString(view));
		if (mEyeInternal != null && view != null) {
			mEyeInternal[channel].updateNativeView(view);
		}
		if (mNVREyeInfoListener !=null && view!=null) {
			mNVREyeInfoListener.onViewUpdate(channel,view);
		}
	}

	public void verifyAppToken(){
		if (EnvChecker.skipVerify || NVRUtils.isBrisatoOS(mContext)) {
			return;
		}
		if (mContext==null) {
			return;
		}
		Activity verifyActivity = null;
		if (mContext instanceof Activity) {
			verifyActivity = (Activity)mContext;
		}else if(mActivity!=null){
			verifyActivity = mActivity;
		}
		if(verifyActivity==null){
			return;
		}
		String pkgName = verifyActivity.getPackageName();
		boolean isLauncherApp = isLauncherApp(pkgName);
		if (isLauncherApp) {
			return;
		}
		Intent intent  = verifyActivity.getIntent();
		boolean isAppHasBrisatoSignature = true;
		if (intent.getBooleanExtra("brisato_sign_verify",true)) {
			isAppHasBrisatoSignature = isBrisatoApp(mNativeService);
		}
		if (!isAppHasBrisatoSignature) {
			throw new RuntimeException("VerifyTokenData failed , App is not use System Signature, please check it !!!");
		}
		String initiatorPkgName = verifyActivity.getIntent().getStringExtra("");
		if (initiatorPkgName==null) {
			throw new RuntimeException("VerifyTokenData failed , initiatorPkgName is null , please check the intent extra !!!");
		}
		boolean verifyTokenResult = verifyTokenData(mNativeService,initiatorPkgName);
		if (!verifyTokenResult) {
			throw new RuntimeException("VerifyTokenData failed , please check it !!!");
		}
		Log.d(NVRLog.LOG_TAG, "VerifyTokenData success");
	}
	
	@Override
	public void setTrackingMode(TrackerMode mode) {
		boolean support6Dof =isSupport6Dof();
		if (mode == TrackerMode.POSITION) {
			if (!support6Dof) {
				Log.w("ccc", "Not Support 6 Dof , But Set TrackerMode.POSITION !!! We Just Use TrackerMode.ROTATION");
				mode = TrackerMode.ROTATION;
			}
		}
		Log.d("ccc", "setTrackingMode->"+mode.toString());
		setNVRParamI(48, mode.getValue());
	}

	@Override
	public void setTranslucentEnable(boolean enable) {
		setNVRParamI(303, enable ? 1:0);
	}

	@Override
	public void setTranslucentAlpha(float alpha) {
		float[] val = new float[]{alpha};
		setNVRParamFloatArray(304, val);
	}

	@Override
	public void startVideoMode() {
		setNVRParamI(6, 0);
	}

	@Override
	public void stopVideoMode() {
		setNVRParamI(6, 1);
	}

	@Override
	public boolean showGaze() {
		setNVRParamI(2, 1);
		return isSupportGaze;
	}
	
	@Override
	public void switchSystemVRMode() {
		IBrisatoVRManager mgr = mBrisatoVROSManger;
		if (mgr!=null) {
			mgr.setSystemVRMode(1000);
		}
	}

	@Override
	public void unregisterHeadPoseListener(NVRHeadRotationListener listener) {
		headRotationListener = null;
	}

	@Override
	public void unlockTracker() {
		if(mNativeService != 0){
			unlockTracker(mNativeService);
		}
		
	}

	@Override
	public void submitFPS(float fps, float frameTameMs) {
		if(mBrisatoVROSManger != null){
			this.fps[0] = frameTameMs;
			this.fps[1] = fps;	
			mBrisatoVROSManger.setParametersFloatArray("submit_fps",this.fps);
		}
	}

	@Override
	public void unRegisterSensorEventListener(SensorEventListener lis) {
		if(sensorEventListeners.contains(lis)){
			sensorEventListeners.remove(lis);
		}
	}
	
	@Override
	public void update3rdPoseData(float[] data) {
		setNVRParamFloatArray(96, data);
	}

	public String toFolderPathFormat(String path){
		if(path == null || path.length() == 0) return "/";
        if(path.charAt(path.length() - 1) != '/'){
        	path = path + "";
        }
        return path;
	}
	
	@Override
	public void updateReticleImageTexture(int textureId) {
		setIntKeyValue(97, textureId);
	}
	
	@Override
	public void updateReticleAnimationPath(String path) {
		setStringKeyValue(70, path);
	}
	
	@Override
	public void startAsyncHeadPoseCallback(){		
        setIntKeyValue(99, 1);
	}
	
	@Override
	public void stopAsyncHeadPoseCallback(){
		setIntKeyValue(99, 0);
	}
	
}
