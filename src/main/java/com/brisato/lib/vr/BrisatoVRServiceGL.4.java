package com.brisato.lib.vr;

import android.app.Activity;
import android.app.IBrisatoVRManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.lib.vr.verify.BrisatoDESUtil;
import com.brisato.lib.vr.verify.BrisatoKeyStore;
import com.brisato.lib.vr.verify.BrisatoPluginManager;
import com.brisato.vrconfig.NVRConfig;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrisatoVRServiceGL implements
		GLSurfaceView.EGLContextFactory, GLSurfaceView.EGLWindowSurfaceFactory,
		BrisatoVRClient,
		BrisatoVRService {

	public Context mContext;
	public Activity mActivity;
	public IBrisatoVRManager mBrisatoVROSManger;
	public boolean isDFTMode;
	public int mOSServiceVersion;
	public int mRenderOrder;// 1: 右眼先渲染

	public long mNativeService;
	public BrisatoVRManager mVRManager;
	public GLSurfaceView mView;
	public Platform mPlatform;
	public NVRConfig mConfig;
	public HeadInfo mHeadInfo;
	public int mRealEngineType;
	public NVREye[] mEyeApp;
	public NVREye[] mEyeInternal;

	public boolean isUseVREngine;
	public float[] nativeQuaternion;
	public float[] nativeHeadView;

	public boolean loadingGridTextureBmp;
	public boolean interceptTrackerReset;
	public BrisatoVRView brisatoVRView;

	public float trackPositionScale;
	public boolean bIsRenderLayerEnabled;

	public String sdkKeyContent;
	public String sdkKeyMeta;
	public boolean enterVerifySDKKey;//进入秘钥认证模式
	public String encryFileContent;
	public String uidDataEncrypted;
	public boolean hasRegisterReceiver;
	public NVRActionReceiver mReceiver;

	public Handler mHandler;
	public int sdkKeyVerifyStatus;

	public int verifyStatus;
	public String pluginIds;
	public ExecutorService fixedThreadPool;

	public boolean keyStoreInvalid;

	public int isEnableFPS;
	public boolean isLocalSupport;

	public boolean mFPS;

	@Override
	public float[] getNativeFBOHeadView(float timeMS) {
		return getNativeFBOHeadView(-1, timeMS);
	}

	@Override
	public float[] getNativeFBOHeadView(int type, float timeMS) {

		if (mNativeService == 0) {
			return null;
		}

		if (BrisatoVRApi.NVR_SDK_VERSION < 240) {
			return getNativeFBOHeadView();
		}

		float timeNanos = timeMS < 100.0f ? timeMS * 1000000 : timeMS;

		if (BrisatoVRApi.NVR_SDK_VERSION >= 354 && type != -1) {
			if (BrisatoVRApi.NVR_SDK_VERSION >= 354) {
				getHeadInfo247(mNativeService, type, nativeHeadView, timeNanos);
			}
		} else {
			getHeadInfo3(mNativeService, nativeHeadView, timeNanos);
		}

		return Arrays.copyOf(nativeHeadView, nativeHeadView.length);
	}

	@Override
	public float[] getNativeFBOQuaternion(int type, float timeNanos) {
		if (mNativeService == 0) {
			return nativeQuaternion;
		}

		if (BrisatoVRApi.NVR_SDK_VERSION < 248) {
			return nativeQuaternion;
		}
		getQuaternion(mNativeService, type, timeNanos, nativeQuaternion);
		return nativeQuaternion;
	}

	@Override
	public int getNativeReleseDate() {
		if (BrisatoVRApi.NVR_SDK_VERSION > 227) {
			return getReleaseDate();
		}

		return -1;
	}

	@Override
	public int getNativeRevisionVersion() {
		if (BrisatoVRApi.NVR_SDK_VERSION > 227) {
			return getRevisionVersion();
		}

		return -1;
	}

	public long getNativeService() {
		return mNativeService;
	}

	public BrisatoKeyStore getBrisatoKeyStore() {
		BrisatoVR.logDebug("--------NKS Init-------");
		BrisatoKeyStore keyStore = new BrisatoKeyStore(getContext());
		keyStoreInvalid = System.currentTimeMillis() > keyStore.getInValidTime();
		if (keyStoreInvalid) {
			Log.d("ccc", "keyStoreInvalid_" + System.currentTimeMillis() + ">" + keyStore.getInValidTime());
		}
		return keyStore;
	}

	public int getBrisatoOSVersion() {
		if (mBrisatoVROSManger != null) {
			return mBrisatoVROSManger.getNVROSVersionCode();
		} else if (EnvChecker.useOsFallback) {
			return 1;
		}
		return 0;
	}

	@Override
	public IBrisatoVRManager getBrisatoVRManager() {
		return mBrisatoVROSManger;
	}

	public int getOSServiceVersion() {
		return mOSServiceVersion;
	}

	@Override
	public BrisatoVRManager getOldBrisatoVRManager() {
		return mVRManager;
	}

	@Override
	public boolean getOriginalRotationMatrix(float[] rotationMatrix) {
		if (rotationMatrix == null || rotationMatrix.length < 16) return false;
		if (mHeadInfo == null) return false;

		return mHeadInfo.getOriginalHeadView(rotationMatrix);
	}

	@Override
	public int getParameterIFromJni(int option) {
		return getNVRParamI(option);
	}

	@Override
	public Platform getPlatform() {
		return mPlatform;
	}

	public native long[] getPlatformInfo(long nativeService);

	@Override
	public String getPluginIds() {
		return pluginIds;
	}

	@Override
	public long getPredictionTimeMS(int nvrParamIValue) {
		return setNVRParamI_RTN(321, nvrParamIValue);
	}

	@Override
	public int getRealEngineType() {
		return mRealEngineType;
	}

	public native int getReleaseDate();

	@Override
	public NVREye[] getRenderEyes() {

		if (mRenderOrder == 0) {// 左眼先渲染
			mEyeApp[0] = mEyeInternal[0];
			mEyeApp[1] = mEyeInternal[1];
		} else { // 右眼先渲染
			mEyeApp[0] = mEyeInternal[1];
			mEyeApp[1] = mEyeInternal[0];
		}

		return mEyeApp;
	}

	@Override
	public float getRenderFovScale() {
		int fov = getNVRParamI(90);
		if (fov <= 0) {
			return 1.0f;
		}
		return fov / 100.0f;
	}

	@Override
	public int[] getRenderLayerParameters() {
		if (mNativeService != 0) {
			int[] parameters = new int[4];
			String layerParameter = getNVRParamS(mNativeService, 145);
			if (!TextUtils.isEmpty(layerParameter)) {
				String[] arr = layerParameter.split(",");
				for (int i = 0, len = arr.length; i < len; i++) {
					parameters[i] = Integer.valueOf(arr[i]);
				}
				return parameters;
			}
		}
		return null;
	}

	@Override
	public int getRenderMode() {
		return getNVRParamI(6);
	}

	@Override
	public String getResultStr() {
		String resetVRMode = getNativeService() + "_" + (isDFTMode ? 0 : 1);
		String externalState = (isDistortionEnabled() ? 1 : 0) + "_" + (isLocalSupport ? 0 : 1);
		int offAxis = BrisatoVR.isOffAxisAndMarkerForUnity() ? 1 : 0;
		return resetVRMode + "_" + externalState + "_" + offAxis;
	}

	@Override
	public int getReticleStyle() {
		return getIntValue(70);
	}

	public native int getRevisionVersion();

	public String getSDKKeyContent() {
		if (BrisatoVRApi.NVR_SDK_VERSION < 357) {
			BrisatoDESUtil brisatoDESUtil = new BrisatoDESUtil();
			brisatoDESUtil.setKey(getClientPackageName());
			String[] decryptString = brisatoDESUtil.decryptStrII(sdkKeyMeta, encryFileContent);
			// restore the substituted characters
			encryFileContent = decryptString[1].replace("_", "+").replace("*", "/").replace(".", "=");
			try {
				encryFileContent = URLEncoder.encode(encryFileContent, "utf8");
			} catch (Exception e) {
				e.printStackTrace();
				BrisatoVR.logError("getSDKKeyContent Failed : "+encryFileContent);
			}
			BrisatoVR.logDebug("getSDKKeyContent Trigger Compatibility !" + encryFileContent);
		}
		return encryFileContent;
	}

	@Override
	public int getSDKKeyVerifyStatus() {
		BrisatoVR.logDebug("kvs:"+sdkKeyVerifyStatus);
		return sdkKeyVerifyStatus;
	}

	public native int getSDKVersion();

	@Override
	public long getServicePtr() {
		return mNativeService;
	}

	public String getSignData() {
		return EnvChecker.getChecker(mContext);
	}

	public Surface getSurface() {
		if (mView != null) {
			return mView.getHolder().getSurface();
		}

		return null;
	}

	@Override
	public String getSyncFrameUrl() {
		if (mNativeService == 0 || BrisatoVRApi.NVR_SDK_VERSION < 236) {
			return null;
		}
		return getNVRParamS(mNativeService, 75);
	}

	@Override
	public int getSystemVRMode(int index) {
		if (mBrisatoVROSManger != null && Integer.valueOf(mBrisatoVROSManger.getServiceVersion()) >= 4) {
			return mBrisatoVROSManger.getSystemVRMode(index);
		} else {
			return -1;
		}
	}

	public ExecutorService getThreadPool() {
		if (fixedThreadPool == null) {
			fixedThreadPool = Executors.newFixedThreadPool(2);
		}
		return fixedThreadPool;
	}

	@Override
	public float getTrackPositionScale() {
		return trackPositionScale;
	}

	@Override
	public TRACKER_LOCK_STATE getTrackerLockState() {
		int lock = getNVRParamI(36);
		if (lock == 1) {
			return TRACKER_LOCK_STATE.LOCK_FRONT;
		} else if (lock == 2) {
			return TRACKER_LOCK_STATE.LOCK_CURRENT;
		} else {
			return TRACKER_LOCK_STATE.LOCK_NONE;
		}
	}

	@Override
	public int getTrackerZRotation() {
		int ret = getNVRParamI(83);
		return ret < 0 ? 0 : ret;
	}

	public String getUIDDataEncrypted() {
		return uidDataEncrypted;
	}

	@Override
	public boolean getVRState() {
		return false;
	}

	@Override
	public BrisatoVRView getVRView() {
		return brisatoVRView;
	}

	@Override
	public int getVerifyStatus() {
		return verifyStatus;
	}

	@Override
	public void hideGaze() {
		setNVRParamI(2, 0);
	}

	public void initEye() {
		if (mConfig == null) {
			mConfig = mBrisatoVROSManger != null ? new NVRConfig(getNVRConfig()) : new NVRConfig();
		}
		mEyeInternal = new NVREye[2];
		mEyeApp = new NVREye[2];
		for (int eye = 0; eye < 2; eye++) {
			mEyeInternal[eye] = new NVREye(eye, true);
			mEyeInternal[eye].mConfig = mConfig;
		}
	}

	public native long initNativeApi(GLSurfaceView view, Activity activity, int type);

	@Override
	public void interceptTrackerResetRev() {
		this.interceptTrackerReset = true;
	}

	@Override
	public boolean isAlignLine() {
		return false;
	}

	@Override
	public boolean isCardboardMode() {
		return false;
	}

	@Override
	public boolean isDFTMode() {
		return isDFTMode;
	}

	@Override
	public boolean isDTRMode() {
		return getNVRParamI(8) == 1;
	}

	@Override
	public boolean isDistortionEnabled() {
		if (mBrisatoVROSManger != null) {
			return mBrisatoVROSManger.isEnableDistortion();
		} else {
			return 1 == getNVRParamI(10);
		}
	}

	@Override
	public boolean isEnableDTRPolicy() {
		return 1 == getNVRParamI(35);
	}

	@Override
	public boolean isEnableDirectRender() {
		return getNVRParamI(31) == 1;
	}

	/**
	 * @return true fps模式
	 */
	@Override
	public boolean isEnableFPS() {
		return isEnableFPS == 1;
	}

	@Override
	public boolean isEnableMultiView() {
		return 1 == getNVRParamI(26);
	}

	@Override
	public boolean isEnablePredictionPose() {
		return getNVRParamI(88) == 1;
	}

	@Override
	public boolean isForceFBOLow() {
		return 1 == getNVRParamI(38);
	}

	@Override
	public boolean isGazeShow() {
		if (mView != null) {
			if (mView instanceof BrisatoVRView) {
				BrisatoVRView vrView = (BrisatoVRView) mView;
				if (!EnvChecker.texturePointDisabled && vrView.isUseTexturePoint()) {
					return vrView.isShowTexturePoint();
				}
			}

		}

		return getNVRParamI(37) == 1;
	}

	@Override
	public boolean isInteractionSDKEnabled() {
		if (getSDKVersion() < 243) {
			return false;
		}

		return 1 == getNVRParamI(80);
	}

	@Override
	public boolean isInterceptTrackerReset() {
		return interceptTrackerReset;
	}

	@Override
	public boolean isBrisatoOSServiceExist() {
		return mBrisatoVROSManger != null;
	}

	@Override
	public boolean isRenderLayerEnabled() {
		return bIsRenderLayerEnabled;
	}

	@Override
	public boolean isRenderLayerUsing() {
		return 1 == getIntValue(147);
	}

	@Override
	public boolean isRenderOffAxis() {
		return BrisatoVRApi.NVR_SDK_VERSION >= 481
				&& getNVRParamI(332) == 1;
	}

	@Override
	public boolean isRenderOffAxisRot() {
		return BrisatoVRApi.NVR_SDK_VERSION >= 481
				&& getNVRParamI(333) == 1;
	}

	@Override
	public boolean isRenderPortraitDual() {
		return BrisatoVRApi.NVR_SDK_VERSION >= 481
				&& getNVRParamI(331) == 1;
	}

	@Override
	public boolean isSptLocalRotPos() {
		return getNVRParamI(144) == 1;
	}

	@Override
	public boolean isSupport6Dof() {
		if (BrisatoVRApi.NVR_SDK_VERSION == -1) {
			BrisatoVRApi.NVR_SDK_VERSION = getNVRParamI(17);
		}

		if (BrisatoVRApi.NVR_SDK_VERSION <= 218) {
			Log.w("ccc", "Not Support 6 Dof ! Version is " + BrisatoVRApi.NVR_SDK_VERSION);
			return false;
		}

		return BrisatoVR.isPlugin6DOFDeclared();
	}

	@Override
	public boolean isSupportControllerModel() {
		return mNativeService != 0 && getNVRParamI(mNativeService, 108) == 1;
	}

	@Override
	public boolean isSupportDTR() {
		return !isLocalSupport && mNativeService != 0 && isDTRSupport(mNativeService) == 1;
	}

	@Override
	public boolean isSupportDirectRender() {
		int ret = getNVRParamI(32);
		if (ret >= 0) {
			return ret == 1;
		}
		boolean supportDTR = isSupportDTR();
		boolean enableDistortion = mBrisatoVROSManger != null ?
				mBrisatoVROSManger.isEnableDistortion() : false;
		return !supportDTR && !enableDistortion;
	}

	@Override
	public boolean isSupportMultiView() {
		return 1 == getNVRParamI(27);
	}

	@Override
	public boolean isSupportMultiView2() {
		return 1 == getNVRParamI(30);
	}

	@Override
	public boolean isSupportOverlayUI() {
		return ((BrisatoVRApi.NVR_SDK_VERSION >= 234) && (1 == getIntValue(73)));
	}

	@Override
	public boolean isSupportReticleStyle() {
		return BrisatoVRApi.NVR_SDK_VERSION >= 278;
	}

	@Override
	public boolean isSyncFrameEnabled() {
		return getNVRParamI(301) == 1;
	}

	@Override
	public boolean isSyncFrameSupported() {
		if (isEnableDirectRender()) {
			//direct模式暂时不支持
			return false;
		}
		return BrisatoVRApi.NVR_SDK_VERSION >= 237;
	}

	@Override
	public boolean isTimeWarpEnabled() {
		return getNVRParamI(33) == 1;
	}

	public boolean isUseNibSignature() {
		return mNativeService == 0 ? false : isBrisatoApp(mNativeService);
	}

	@Override
	public boolean isUseVREngine() {
		return this.isUseVREngine;
	}

	@Override
	public boolean isVerifySDKKeyMode() {
		if (enterVerifySDKKey || (!TextUtils.isEmpty(sdkKeyContent) && !TextUtils.isEmpty(sdkKeyMeta))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isVideoMode() {
		return getNVRParamI(6) == 0;
	}

	public void leaveVRMode() {
		if (mNativeService == 0) {
			return;
		}
		leaveNVRMode(mNativeService);
	}

	@Override
	public void lockTracker() {
		if (mNativeService != 0) {
			lockTracker(mNativeService);
		}
	}

	@Override
	public void lockTrackerToFront() {
		setNVRParamI(21, 1);
	}

	public native boolean nativeExportTexture(long mNativeService, int Eye, int[] buffer, String filePath);

	public void notifySDKKeyVerifyStatusFromNative(int sdkKeyVerifyStatus) {
		BrisatoVR.logDebug("nty kvs:"+sdkKeyVerifyStatus);
		keyStoreInvalid = false;
		this.sdkKeyVerifyStatus = sdkKeyVerifyStatus;
		int stateNow = 0;
		String pluginIds = getDeclarePluginIds();

		stateNow = sdkKeyVerifyStatus == 2 ? 5 : stateNow;

		notifyVerifyResult(stateNow, pluginIds);
	}

	public void notifyVerifyResult(int verifyStatus, String pluings) {

		if (BrisatoVR.getSDKPayMode() == 0) {
			Log.d("ccc", "free version do not need verify !");
			return;
		}

		this.verifyStatus = keyStoreInvalid ? 7 : verifyStatus;
		pluginIds = pluings;

		if (this.verifyStatus == 4) {
			Log.e("ccc", ">>>>> SERVER VERIFY FAILED, SDK WILL STOP WORKING !!! \n>>>>> PLEASE CHECK YOUR CODE !!! \n>>>>> PRINT BY BRISATO SDK");
		}

		if (this.mHandler != null) {
			this.mHandler.post(new Runnable() {
				@Override
				public void run() {
					BrisatoPluginManager.getInstance().parsePluginIds(BrisatoVRServiceGL.this);
				}
			});
		} else {
			Log.e("ccc", ">>>>> Why mHandle is null !!!!");
		}
	}

	@Override
	public void notifyVideoFrameUpdate() {
		this.requestRender();
	}

	@Override
	public void onAttachWindow() {

		logStateMachine("=== on attach window ===");
		if (mNativeService == 0 && mContext != null) {
			init(mContext);
		}

		setNVRParamI(13, 3);

		BrisatoVR.logDebug("onAttachWindow");
	}

	@Override
	public void onDetached() {

	}

	@Override
	public void onDetachWindow() {
		logStateMachine("=== on detach window ===");
		setNVRParamI(13, 2);
		destory();
		BrisatoVR.destroyBrisatoVRService();
		BrisatoVR.logDebug("onDetachWindow");
	}

	@Override
	public void onFPSEnable(boolean fpsEnable) {
		mFPS = fpsEnable;
	}

	@Override
	public void onLowPowerMode(boolean isLowPower) {
		setLowPowerMode(isLowPower);
	}

	@Override
	public void onPause() {
		logStateMachine("=== on pause  ===");
		setNVRParamI(13, 1);
		leaveVRMode();
		onPauseInternal();
	}

	public void onPauseInternal() {
		logStateMachine("=== on pause internal === registered " + hasRegisterReceiver + "," + (mReceiver == null) + ","
				+ (mActivity != null ? mActivity.getTaskId() : -1));
		if (mContext == null) {
			BrisatoVR.logError("onPauseInternal mContext is null !!!");
		}
		if (mVRManager != null) {
			if (mContext != null)
				mVRManager.onStop(mContext, this);
		}
		mConfig = null;
		if (mReceiver != null && mContext != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
			hasRegisterReceiver = false;
		}
	}

	@Override
	public void onResetHeadTracker() {
	}

	@Override
	public void onResume() {
		logStateMachine("=== on resume  ===");
		setNVRParamI(13, 0);
		onResumeInternal();

		loadingGridTextureBmp = false;
	}

}
