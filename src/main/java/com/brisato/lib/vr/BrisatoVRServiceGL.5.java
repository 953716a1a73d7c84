package com.brisato.lib.vr;

import android.app.Activity;
import android.app.IBrisatoVRManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import com.brisato.lib.vr.listener.NVRHeadRotationListener;
import com.brisato.lib.vr.sensor.NVRSensor;
import com.brisato.lib.vr.sensor.ValsaTraConfig;
import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.vrconfig.NVRConfig;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

// GL-based VR service: head pose pipeline, EGL configuration logging, eye calibration and event dispatch.
public class BrisatoVRServiceGL implements GLSurfaceView.EGLContextFactory, GLSurfaceView.EGLWindowSurfaceFactory,
		BrisatoVRClient, BrisatoVRService {
	public Bitmap gridTextureBmp;
	public boolean hasRegisterReceiver;
	public NVRConfig mConfig;
	public float[] mExtSensorPosition;
	public NVREye[] mEyeInternal;
	public Handler mHandler;
	public HeadInfo mHeadInfo;
	public NVRHelperCallback mHelperCallback;
	public NVRActionReceiver mReceiver;
	public SdkConfig brisatoSDKConfig;
	public NVRSensor nvrSensor;
	public boolean interceptTrackerReset;
	public long mNativeService;
	public BrisatoVRManager mVRManager;
	public IBrisatoVRManager mBrisatoVROSManger;
	public final Object mConfigLock;
	public int mWidth;
	public int mHeight;
	public float[] tmpIdentityMatrix;
	public boolean loadingGridTextureBmp;
	public boolean isExtraRotationEnabled;
	public boolean configExtraRotationInfo;
	public int verifyStatus;
	public float curNearValue;
	public Context mContext;
	public GLSurfaceView mView;
	public Activity mActivity;

	public void onResumeInternal() {
		logStateMachine("=== on resume internal === registered " + hasRegisterReceiver + "," + (mReceiver == null)
				+ "," + (mActivity != null ? mActivity.getTaskId() : -1));
		// Without a context, neither the manager nor the receiver is started.
		if (mContext == null) {
			BrisatoVR.logError("onResumeInternal mContext is null !!!");
			return;
		}
		if (mVRManager != null) {
			mVRManager.onStart(mContext, this);
		}
		// A non-null mReceiver stops the receiver being registered again on each resume.
		if (mReceiver == null) {
			mReceiver = new NVRActionReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.brisato.vr.sdk.action.helper");
			filter.addAction("com.brisato.vr.sdk.action.reset");
			filter.addAction("com.brisato.adb.cmd");
			mContext.registerReceiver(mReceiver, filter);
			hasRegisterReceiver = true;
		}
		setImmersiveSticky();
	}

	@Override
	public  void onSurfaceChanged(final int width,
                                               final int height) {
		logStateMachine("=== on surface changed ==="+width+", "+height);

		float retP[] = new float[2];
		retP[0] = width;
		retP[1] = height;
		// 当变换到竖屏的时候 不给应用层写入值
		if (width > height) {
			this.mWidth = width;
			this.mHeight = height;
			if (mConfig != null) {
				mConfig.setScreen_width(this.mWidth);
				mConfig.setScreen_height(this.mHeight);
			}
		}
		// The size goes to native even in portrait; only the stored width and height are limited
		// to landscape.
		setNVRParamFloatArray(15, retP);
	}

	public long sensorCallbackTime = 0;
    public boolean checkSensorDataStatus = true;
	public float[] tempPose;
	public int tempPosLen;

	@Override
	public HeadInfo preDraw() {
		// Extra eye rotations are pushed to native only once. configExtraRotationInfo latches, so
		// clear it to push new values. Arguments 0 and 1 select the eye.
		if (brisatoSDKConfig != null && isExtraRotationEnabled && !configExtraRotationInfo) {
			setEyeExtraRotation(114, brisatoSDKConfig.getExtraRotX(0));
			setEyeExtraRotation(115, brisatoSDKConfig.getExtraRotY(0));
			setEyeExtraRotation(116, brisatoSDKConfig.getExtraRotZ(0));
			setEyeExtraRotation(117, brisatoSDKConfig.getExtraRotX(1));
			setEyeExtraRotation(118, brisatoSDKConfig.getExtraRotY(1));
			setEyeExtraRotation(119, brisatoSDKConfig.getExtraRotZ(1));
			configExtraRotationInfo = true;
		}

        // The grid texture loads in two stages. While gridTextureId is -2, the PNG is decoded on
        // the thread pool, with loadingGridTextureBmp preventing a second decode. The next frame
        // that finds the bitmap uploads it here and drops the bitmap.
        if (!isDFTMode && this.gridTextureBmp != null && BrisatoVRApi.gridTextureId < 0) {
			BrisatoVRApi.gridTextureId = NVRUtils.initTexture(gridTextureBmp, false);
			this.setIntKeyValue(107, BrisatoVRApi.gridTextureId);
			gridTextureBmp = null;
		} else if (!isDFTMode && gridTextureBmp == null && !loadingGridTextureBmp && BrisatoVRApi.gridTextureId == -2) {
			loadingGridTextureBmp = true;
			getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					gridTextureBmp = BitmapFactory.decodeByteArray(NVRUtils.GRID_TEXTURE_PNG, 0, 7252);
				}
			});
		}
		if (mNativeService != 0) {
			// The unmodified tracker matrix is copied only when the origin matrix is enabled and
			// the SDK version is at least 226.
			if (BrisatoVRApi.NVR_SDK_VERSION >= 226 && mHeadInfo.isEnableOriginRotMatrix) {
				float[] originalTracker = getOriginalTracker(mNativeService);
				System.arraycopy(originalTracker, 0, mHeadInfo.getOriginalHeadViewInternal(), 0, 16);
			}
			// The native entry depends on NVR_SDK_VERSION. Below 224 it returns a new array. From
			// 224 to 246 preDraw2, and from 247 preDraw247, write into the existing tempPose and
			// return how many floats are valid.
			if (BrisatoVRApi.NVR_SDK_VERSION < 224) {
				tempPose = preDraw(mNativeService);
                if(tempPose==null){
                    tempPosLen = 0;
                }else {
                    tempPosLen = tempPose.length;
                }
			} else {
				if(mNativeService!=0 && BrisatoVRApi.NVR_SDK_VERSION<247){
					tempPosLen = preDraw2(mNativeService, tempPose);
				}else if(mNativeService!=0 && BrisatoVRApi.NVR_SDK_VERSION>=247) {
					tempPosLen = preDraw247(mNativeService, tempPose);
				}else{
					tempPosLen = 0;
				}
			}

            // A verify status from 1 to 10 overwrites the rotation with the identity matrix,
            // freezing head tracking. The error is logged on every frame while the status
            // persists.
            if(verifyStatus>0&&verifyStatus<=10) {
                System.arraycopy(tmpIdentityMatrix, 0, tempPose, 0, 16);
                BrisatoVR.logError("Brisato VR SDK Verify Failed, Status is " + verifyStatus);
            }

			// Callers must handle null here: no pose or fewer than 16 floats means no valid frame.
			if (tempPose == null || tempPosLen < 16) {
				return null;
			}

			if (mExtSensorPosition != null) {
				mHeadInfo.setPosition(mExtSensorPosition[0], mExtSensorPosition[1], mExtSensorPosition[2]);
			}
			// A pose longer than 16 floats carries a position at 16-18. Both eyes start from the
			// shared head rotation, and isIarEnabled stays false unless the 40-float branch below
			// sets it.
			if (tempPosLen > 16) {
				mHeadInfo.isIarEnabled = false;
				System.arraycopy(tempPose, 0, mHeadInfo.getHeadViewInternal(), 0, 16);
				System.arraycopy(tempPose, 0, mHeadInfo.getEyeRotation(0), 0, 16);
				System.arraycopy(tempPose, 0, mHeadInfo.getEyeRotation(1), 0, 16);

				if (BrisatoVR.isPlugin6DOFDeclared()) {
					mHeadInfo.setPosition(tempPose[16], tempPose[17], tempPose[18]);
					mHeadInfo.setEyePosition(0, tempPose[16], tempPose[17], tempPose[18]);
					mHeadInfo.setEyePosition(1, tempPose[16], tempPose[17], tempPose[18]);
					ValsaTraConfig.getInstance().notifyPositionData(tempPose[16], tempPose[17], tempPose[18]);
				} else {
					// Without the 6DOF plugin the position is zeroed rather than kept, so an
					// earlier frame's position cannot linger.
					mHeadInfo.setPosition(0, 0, 0);
					mHeadInfo.setEyePosition(0, 0, 0, 0);
					mHeadInfo.setEyePosition(1, 0, 0, 0);
				}

				// An exact 40-float pose holds left rotation 0-15, left position 16-18, right
				// rotation 19-34, right position 35-37, then two flags: 38 equal to 1.0 enables
				// per-eye poses and 39 equal to 0.0 sets isIarMapping.
				if (tempPosLen > 32 && tempPosLen == 40 && tempPose.length >= 38) {
					mHeadInfo.isIarEnabled = (1.0f == tempPose[38]);
                    mHeadInfo.isIarMapping = (0.0f == tempPose[39]);
					if (mHeadInfo.isIarEnabled || BrisatoVRApi.isOculusOsEnv) {
						System.arraycopy(tempPose, 0, mHeadInfo.getEyeRotation(0), 0, 16);
						System.arraycopy(tempPose, 16, mHeadInfo.getEyePosition(0), 0, 3);
						System.arraycopy(tempPose, 19, mHeadInfo.getEyeRotation(1), 0, 16);
						System.arraycopy(tempPose, 35, mHeadInfo.getEyePosition(1), 0, 3);
					}
				}

			} else {
				System.arraycopy(tempPose, 0, mHeadInfo.getHeadViewInternal(), 0, 16);
			}
			// In the Oculus OS environment each eye uses its own rotation; otherwise both eyes use
			// the head view.
			for (int i = 0, size = mEyeInternal.length; i < size; i++) {
                if(BrisatoVRApi.isOculusOsEnv){
					mEyeInternal[i].updateRotation(mHeadInfo.getEyeRotation(i));
				}else{
                    mEyeInternal[i].updateRotation(mHeadInfo.getHeadViewInternal());
				}
			}

			if(BrisatoVRApi.isOculusOsEnv){
            }
		}
		// The watchdog starts only after the first sensor callback sets sensorCallbackTime. Once
		// data is more than 15 s old, it logs again on every frame until data resumes.
		if(checkSensorDataStatus && sensorCallbackTime>0 && System.currentTimeMillis()-sensorCallbackTime>15_000){
			Log.w("ccc", "Warning Warning Waring >>> SensorData has a problem " +
                    "(>15s has no data callback) , Please Check the Sensor is OK ???");
            if(nvrSensor!=null && nvrSensor.getSensorDataManager()!=null){
                SensorManager sensorManager = nvrSensor.getSensorDataManager().getSensorManager();
                if(sensorManager!=null){
                    Sensor gyroDft = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                    if(gyroDft!=null) {
                        Log.d("ccc",gyroDft.toString());
                    }
                }
            }
		}
		this.checkDeviceStatus(mHeadInfo);
		return mHeadInfo;
	}

	@Override
	public int preDrawEye(int eye) {
		// Returns -1 when there is no native service.
		return mNativeService!=0?preDrawEye(mNativeService, eye):-1;
	}

	@Override
	public void postDraw() {
		if(mNativeService!=0){
			postDraw(mNativeService);
		}
	}

	@Override
	public void postDrawEye(int eye) {
		if(mNativeService!=0){
			postDrawEye(mNativeService, eye);
		}
	}

	public void printEGL(EGL10 egl, EGLDisplay display) {
		int attrList[] = new int[] {
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				// EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT
				12352, 4,
				EGL10.EGL_NONE,
		};
		int numConfigRequested[] = new int[1];
		// The first call only counts matching configs; the second fills an array of that size.
		// With zero matches the log is empty.
		egl.eglChooseConfig(display, attrList, null, 0, numConfigRequested);
		int numConfigs = numConfigRequested[0];
		EGLConfig[] configs = new EGLConfig[numConfigs];

		egl.eglChooseConfig(display, attrList, configs, numConfigs, numConfigRequested);
		// print config
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < numConfigs; i++) {
			EGLConfig egc = configs[i];
			sb.append("\nEGLConfig: ");
			int att[] = new int[1];
			egl.eglGetConfigAttrib(display, egc, EGL10.EGL_RED_SIZE, att);
			sb.append("r->" + att[0]);
			egl.eglGetConfigAttrib(display, egc, EGL10.EGL_GREEN_SIZE, att);
			sb.append(",g->" + att[0]);
			egl.eglGetConfigAttrib(display, egc, EGL10.EGL_BLUE_SIZE, att);
			sb.append(",b->" + att[0]);
			egl.eglGetConfigAttrib(display, egc, EGL10.EGL_ALPHA_SIZE, att);
			sb.append(",a->" + att[0]);
			egl.eglGetConfigAttrib(display, egc, EGL10.EGL_DEPTH_SIZE, att);
			sb.append(",d->" + att[0]);
			egl.eglGetConfigAttrib(display, egc, EGL10.EGL_STENCIL_SIZE, att);
			sb.append(",s->" + att[0]);
			sb.append("\n");
		}
		Log.d("ccc",sb.toString());
	}

	// Reads the per-eye local rotation (3x3) and position from the native service and applies them to the render eyes.
	public void processEyeLocalRotPos() {
		// The string is expected to hold comma-separated values: 9 for the left rotation, 9 for
		// the right rotation, 3 for the left position and 3 for the right position.
		String[] values = getNVRParamS(mNativeService, 144).split(",");
		float[] leftRot = new float[9];
		float[] rightRot = new float[9];
		float[] leftPosition = new float[3];
		float[] rightPosition = new float[3];
		for (int i = 0; i < values.length; i++) {
			if (i < 9) {
				leftRot[i] = Float.valueOf(values[i]);
			}
			if (i >= 9 && i <= 17) {
				rightRot[i - 9] = Float.valueOf(values[i]);
			}
			if (i >= 18 && i <= 20) {
				leftPosition[i - 18] = Float.valueOf(values[i]);
			}
			if (i >= 21) {
				rightPosition[i - 21] = Float.valueOf(values[i]);
			}
		}
		NVRUtils.printArray("leftRot src", leftRot);
		NVRUtils.printArray("rightRot src", rightRot);
		NVRUtils.printArray("leftPosition src", leftPosition);
		NVRUtils.printArray("rightPosition src", rightPosition);
		// Z of each position and the first two Euler angles are negated before use; the logs label
		// the result ogl.
		leftPosition[2] = -leftPosition[2];
		rightPosition[2] = -rightPosition[2];
		float[] leftRot4 = BrisatoVR.mat3X3ToMat4X4(leftRot);
		float[] rightRot4 = BrisatoVR.mat3X3ToMat4X4(rightRot);
		float[] leftEulerAngles = new float[3];
		float[] rightEulerAngles = new float[3];
		BrisatoVR.getEulerAnglesFromMatrix(leftEulerAngles, leftRot4);
		BrisatoVR.getEulerAnglesFromMatrix(rightEulerAngles, rightRot4);
		leftEulerAngles[0] = -leftEulerAngles[0];
		leftEulerAngles[1] = -leftEulerAngles[1];
		rightEulerAngles[0] = -rightEulerAngles[0];
		rightEulerAngles[1] = -rightEulerAngles[1];
		NVRUtils.printArray("ogl.leftEulerAngles", leftEulerAngles);
		NVRUtils.printArray("ogl.rightEulerAngles", rightEulerAngles);
		float[] leftInverse = new float[16];
		float[] rightInverse = new float[16];
		float[] leftRotation = new float[16];
		Matrix.setIdentityM(leftRotation, 0);
		// The rotation is rebuilt in Y, X, Z order, and its inverse is stored as the eye rotation
		// matrix.
		Matrix.rotateM(leftRotation, 0, leftEulerAngles[1], 0.0F, 1.0F, 0.0F);
		Matrix.rotateM(leftRotation, 0, leftEulerAngles[0], 1.0F, 0.0F, 0.0F);
		Matrix.rotateM(leftRotation, 0, leftEulerAngles[2], 0.0F, 0.0F, 1.0F);
		float[] rightRotation = new float[16];
		Matrix.setIdentityM(rightRotation, 0);
		Matrix.rotateM(rightRotation, 0, rightEulerAngles[1], 0.0F, 1.0F, 0.0F);
		Matrix.rotateM(rightRotation, 0, rightEulerAngles[0], 1.0F, 0.0F, 0.0F);
		Matrix.rotateM(rightRotation, 0, rightEulerAngles[2], 0.0F, 0.0F, 1.0F);
		Matrix.invertM(leftInverse, 0, leftRotation, 0);
		Matrix.invertM(rightInverse, 0, rightRotation, 0);
		NVREye[] renderEyes = getRenderEyes();
		renderEyes[0].setEyeExtraPosition(leftPosition[0], leftPosition[1], leftPosition[2]);
		renderEyes[1].setEyeExtraPosition(rightPosition[0], rightPosition[1], rightPosition[2]);
		renderEyes[0].setEyeRotationMatrix(leftInverse);
		renderEyes[1].setEyeRotationMatrix(rightInverse);
		renderEyes[0].enableEyeExtraRotation(false);
		renderEyes[1].enableEyeExtraRotation(false);
	}

	@Override
	public void regHandleNKey(int mode) {
		// Only mode 1 enables; any other value disables.
		boolean enable = mode == 1;
		if (mBrisatoVROSManger != null) {
			// The service version is parsed as an integer. From 13 up, the client package name is
			// passed as well.
			if (Integer.valueOf(mBrisatoVROSManger.getServiceVersion()) >= 13) {
				mBrisatoVROSManger.setNKeyHandlerWithName(enable, getClientPackageName());
				return;
			}
			mBrisatoVROSManger.setNKeyHandler(enable);
			return;
		}
		// Without the OS manager, the mode is sent as a broadcast instead.
		if (mContext != null) {
			Intent intent = new Intent("com.brisato.mode.self.action");
			intent.putExtra("brisato_mode", enable);
			mContext.sendBroadcast(intent);
		}
	}

	@Override
	public void onVRConfigLoaded(NVRConfig config) {
		if(config != null){
			// A null config keeps the previous one, but the waiter on mConfigLock is still woken.
			// notify wakes only one waiter.
			mConfig = config;	
		}		
		synchronized (mConfigLock) {
            mConfigLock.notify();
		}
	}

	public void registerHelperCallback(NVRHelperCallback helperCallback) {
		this.mHelperCallback = helperCallback;
		// A null callback does not turn the helper off.
		if(this.mHelperCallback!=null && this.mVRManager!=null){
			this.mVRManager.setEnableHelper(true);
		}
	}

	@Override
	public void onSurfaceCreated() {
		int tid = Process.myTid();
		logStateMachine("=== on surface created ==="+Thread.currentThread().toString()+","+tid);

		// The GL thread id is recorded both with the OS manager and with BrisatoVR.
		this.setNVRParamI(13, 14);
		if(mBrisatoVROSManger != null){
			mBrisatoVROSManger.setParameters("GLThreadId",String.valueOf(tid));
		}
		BrisatoVR.setVrThread(tid);
	}

	public boolean isDFTMode = false;
	public ArrayList<SensorEventListener> sensorEventListeners = new ArrayList<>();
	public int headPoseDispatchFps;
	public NVRHeadRotationListener headRotationListener;
	@Override
	public void registerHeadPoseListener(final NVRHeadRotationListener headRotationListener, int dispatchFps) {
		this.headRotationListener = headRotationListener;
		this.headPoseDispatchFps = dispatchFps;
		setIntKeyValue(200, headPoseDispatchFps);
	}
	@Override
	public void registerSensorEventListener(SensorEventListener listener){
		// Listeners already present, compared by equals, are ignored.
		if(sensorEventListeners.contains(listener)){
			return;
		}
		sensorEventListeners.add(listener);
	}

	@Override
	public void requestDrawUnitRender(int unit) {
		// Ignored below SDK version 462 or without a native service.
		if (BrisatoVRApi.NVR_SDK_VERSION >= 462 && mNativeService != 0) {
			setNVRParamI(320, unit);
		}
	}

	@Override
	public void requestRender() {
		if (mNativeService != 0) {
			requestRender(mNativeService);
		}
	}

	@Override
	public void resetFov() {
		// A curNearValue of -1 means nothing is pending to reset. It is set back to -1 even when
		// the config is missing.
		if (curNearValue == -1.0F) {
			return;
		}
		if (getNVRConfig() != null) {
			setProjectionNearFar(getConfigNear(), 1000.0F);
		} else {
			Log.e("brisato", "SDK resetFov NULL");
		}
		curNearValue = -1.0F;
	}

	@Override
	public void resetHeadTracker() {
		if (mNativeService != 0) {
			resetTracker(mNativeService);
		}
	}

	@Override
	public void resumeTrackerResetRev() {
		interceptTrackerReset = false;
	}

	@Override
	public void runOnUiThread(Runnable runnable) {
		if (mActivity != null) {
			mActivity.runOnUiThread(runnable);
			return;
		}
		// Without an activity, the runnable is posted to the context's main looper.
		new Handler(mContext.getMainLooper()).post(runnable);
	}

	// threadType: 0 = handler thread, 1 = GL thread, 2 = thread pool
	public void sendEventForThread(final int eventId, int threadType) {
		// An unknown threadType, a handler that still fails to initialise, or a missing view all
		// drop the event silently.
		if (threadType == 0) {
			if (mHandler == null) {
				initHandle();
			}
			if (mHandler != null) {
				mHandler.post(new EventRunnable(eventId));
				return;
			}
		} else if (threadType == 1) {
			if (mView != null && mView instanceof BrisatoVRView) {
				((BrisatoVRView) mView).queueEvent2(new EventRunnable(eventId));
				return;
			}
			if (mView != null) {
				mView.queueEvent(new EventRunnable(eventId));
				return;
			}
		} else if (threadType == 2) {
			getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					// Native service presence is checked when the task runs, not when it is
					// queued.
					if (mNativeService == 0) {
						return;
					}
					new EventRunnable(eventId).run();
				}
			});
		}
	}


	public final class EventRunnable implements Runnable{
		public int eventId = 0;
		public EventRunnable(int newEid){
			eventId = newEid;

		}
		@Override
		public final void run() {
			// A service released between queueing and running leads to a log entry instead of a
			// native call.
			if(mNativeService!=0){
				handleNVREventNative(mNativeService,eventId);
			}else{
				Log.e("ccc","EventRunnable failed, mNativeService = 0, eventId="+eventId);
            }
		}
	}
}
