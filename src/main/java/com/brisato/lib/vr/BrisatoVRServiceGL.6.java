package com.brisato.lib.vr;

import android.app.Activity;
import android.app.IBrisatoVRManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import com.brisato.lib.vr.listener.NVRDeviceStatusListener;
import com.brisato.lib.vr.listener.NVREyeInfoListener;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.lib.vr.listener.NVRSyncFrameCoordListener;
import com.brisato.lib.vr.listener.NVRTrackerListener;
import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.lib.vr.video.BrisatoVideoCapture;
import com.brisato.vrconfig.NVRConfig;

/**
 * VR service for OpenGL.
 */
public class BrisatoVRServiceGL implements
        GLSurfaceView.EGLContextFactory,
        GLSurfaceView.EGLWindowSurfaceFactory,
        BrisatoVRClient,BrisatoVRService
{
    public NVREyeInfoListener mNVREyeInfoListener;
    public NVRScreenShotListener mOnScreenShotListener;
    public ScreenShotThread brisatoScreenShotThread;
    public String screenShotFileName;
    public int screenShotXStart;
    public int screenShotYStart;
    public int screenShotWidth;
    public int screenShotHeight;
    public NVRTrackerListener trackerListener;

    public GLSurfaceView mView;
    public Activity mActivity;
    public Context mContext;
    public int isEnableFPS;

    public boolean isLocalSupport;
    public boolean allowDtrThreadSleep;
    public long mNativeService;
    public int mEngineType;

    public float trackPositionScale;  //tracking相关
    public float nextHeadPoseCallbackPT; //tracking相关，提前预测时间
    public HeadInfo mHeadInfo;

    @Override
    public void setActivity(Activity activity) {
        this.mActivity = activity;

        // Check that the activity declares the NVR category.
        if(!isValidCategory(mActivity)){
            // The activity is stored before this check, so mActivity holds the rejected activity
            // after the throw.
            throw new IllegalArgumentException("\nNVR CATEGORY CHECK FAILED:  com.brisato.intent.category.NVR " +
                    "is not declared as category in activity tag. Do you forget to register it in AndroidManifest.xml?\n");
        }

        if (null != mActivity) {
            EnvChecker.init(mActivity); //Init some params;
        }

        initHandle();

        // The native setActivity overload runs only from SDK 206 and only once a native handle has
        // been set, so setNativeService must come first.
        if (BrisatoVRApi.NVR_SDK_VERSION >= 206 && mNativeService != 0) {
            setActivity(mNativeService, activity);

        }
        verifyAppToken();
    }

    @Override
    public void setOptMode(boolean enable) {
    }

    @Override
    public void setAlignLine(boolean enable) {
    }

    @Override
    public void setAllowDtrThreadSleep(boolean enable) {
        if (allowDtrThreadSleep != enable) {
            allowDtrThreadSleep = enable;
        }
    }

    /**
     * Pushes the level to both managers but, unlike setCPUPerformanceLevel, does not write the
     * native parameter.
     */
    public void setCPULevelJNI(int level) {
        BrisatoVR.logVerbose("setCPULevelJNI." + level);
        if(mVRManager != null) {
            mVRManager.setCPUPerformanceLevel(level);
        }
        if(mBrisatoVROSManger != null){
            mBrisatoVROSManger.setCPULevel(level);
        }
    }

    @Override
    public void setCPUPerformanceLevel(int level) {
        if(mBrisatoVROSManger != null){
            mBrisatoVROSManger.setCPULevel(level);
        }
        setNVRParamI(4, level);
    }

    public boolean enabledCheckDevice;
    public float checkYawRange, checkPitchRange;

    @Override
    public void setCheckDeviceStatus(boolean enabledCheckDevice, float checkYawRange, float checkPitchRange) {
        this.enabledCheckDevice = enabledCheckDevice;
        this.checkYawRange = checkYawRange;
        this.checkPitchRange = checkPitchRange;
    }


    @Override
    public void setColorSpaceType(ColorSpaceType type) {
        if(mNativeService != 0){
            // Sends the enum ordinal, so reordering ColorSpaceType changes the value the native
            // side receives.
            setNVRParamI(mNativeService, 124, type.ordinal());
        }
    }

    @Override
    public void setDTRFrameFloorLevel(int level) {
        this.setNVRParamI(54, level);
    }

    @Override
    public void setDTRLevel(int level) {
        if(mBrisatoVROSManger != null){
            mBrisatoVROSManger.setDTRLevel(level);
        }
        setNVRParamI(9, level);
    }

    /**
     * Same split as setCPULevelJNI: managers only, no native parameter.
     */
    public void setDTRLevelJNI(int level){
        if(mVRManager != null){
            mVRManager.setDTRLevel(level);
        }
        if(mBrisatoVROSManger != null){
            mBrisatoVROSManger.setDTRLevel(level);
        }
    }

    @Override
    public void setDTRMode(boolean isOpen) {
        this.setNVRParamI(8, isOpen ? 1 : 0);
    }

    public NVRDeviceStatusListener deviceStatusListener;


    @Override
    public void setDeviceStatusListener(NVRDeviceStatusListener statusListener) {
        this.deviceStatusListener = statusListener;

    }

    @Override
    public boolean setDisplayContentSecure(boolean isEnable) {
        // Returns false below SDK 468 without sending anything. True only means the value was
        // passed on; without a native handle setNVRParamI drops it.
        if (BrisatoVRApi.NVR_SDK_VERSION >= 468) {
            setNVRParamI(328, isEnable ? 1 : 0);
            return true;
        }
        return false;
    }

    @Override
    public void setDisplayQuality(int level) {
        this.setNVRParamI(18, level);
    }

    @Override
    public void setDistortionEnable(boolean distortionEnabled) {
        this.setNVRParamI(10, (distortionEnabled) ? 1 : 0);
    }

    @Override
    public void setDrawUnitFixFrameRate(int drawUnitType, int frameRate) {
        if(BrisatoVRApi.NVR_SDK_VERSION >= 462 && mNativeService != 0){
            // Shares key 319 with setDrawUnitMode; this form sends three values with 1000 in the
            // middle.
            setNVRParamIntArray(319, new int[]{drawUnitType, 1000, frameRate});
        }
    }

    @Override
    public void setDrawUnitMode(int drawUnitType, int drawMode) {
        if(BrisatoVRApi.NVR_SDK_VERSION >= 462 && mNativeService != 0){
            setNVRParamIntArray(319, new int[]{drawUnitType, drawMode});
        }
    }

    @Override
    public void setEnableBlackBoarder(boolean isEnabled) {
        this.setNVRParamI(89, (isEnabled) ? 1 : 0);
    }

    @Override
    public void setEnableDTRPolicy(boolean isAutoSwitch) {
        this.setNVRParamI(35, (isAutoSwitch) ? 1 : 0);
    }

    @Override
    public void setEnableDirectRender(boolean enable) {
        this.setNVRParamI(31, enable ? 1 : 0);
    }

    @Override
    public boolean setEnableDisplayOut(boolean enable) {
        if (BrisatoVRApi.NVR_SDK_VERSION >= 468) {
            setNVRParamI(325, enable ? 1 : 0);
            return true;
        }
        return false;
    }

    @Override
    public void setEnableFPS(boolean enable) {
        // Kept as 0 or 1 so the stored field matches the value sent to native.
        this.isEnableFPS = (enable) ? 1 : 0;
        this.setNVRParamI(20, isEnableFPS);
    }

    @Override
    public void setEnableMSAA(boolean isEnable) {
        if(0 != mNativeService){
            this.setNVRParamI(12, (isEnable) ? 1 : 0);
        }
    }

    @Override
    public void setEnableMultiView(boolean isEnable) {
        this.setNVRParamI(26, isEnable ? 1 : 0);
    }

    @Override
    public void setEnableOriginalRotationMatrix(boolean enableOriginalRotationMatrix) {
        if(mHeadInfo != null){
            mHeadInfo.isEnableOriginRotMatrix = enableOriginalRotationMatrix;
        }
    }

    @Override
    public void setEnableSyncFrame(boolean enable) {
        this.setNVRParamI(301, enable ? 1 : 0);
    }

    @Override
    public void setEnableSysUIChecker(boolean enable) {
        if(BrisatoVRApi.NVR_SDK_VERSION >= 462 && this.mNativeService != 0) {
            this.setNVRParamI(318, enable ? 1 : 0);
        }
    }

    @Override
    public void setEnableWifiDisplay(boolean enable) {
        this.setNVRParamI(82, enable ? 1 : 0);
    }

    public void setEyeExtraRotation(int key, int yaw) {
        if (getRenderEyes() == null) {
            BrisatoVR.logError("Render Eyes is null !!!");
            return;
        }
        // Keys 114 to 116 set X, Y and Z on eye 0, keys 117 to 119 on eye 1. The value is in
        // tenths, so 455 becomes 45.5. Key 120 turns extra rotation on for both eyes only when the
        // value is 1; any other value turns it off. Other keys are ignored.
        switch (key) {
            case 114:
                getRenderEyes()[0].setEyeExtraRotationX(yaw / 10.0f);
                break;
            case 115:
                getRenderEyes()[0].setEyeExtraRotationY(yaw / 10.0f);
                break;
            case 116:
                getRenderEyes()[0].setEyeExtraRotationZ(yaw / 10.0f);
                break;
            case 117:
                getRenderEyes()[1].setEyeExtraRotationX(yaw / 10.0f);
                break;
            case 118:
                getRenderEyes()[1].setEyeExtraRotationY(yaw / 10.0f);
                break;
            case 119:
                getRenderEyes()[1].setEyeExtraRotationZ(yaw / 10.0f);
                break;
            case 120:
                getRenderEyes()[0].enableEyeExtraRotation(yaw == 1);
                getRenderEyes()[1].enableEyeExtraRotation(yaw == 1);
                break;
        }
    }

    public int setFIFOSched(int priority, int bufCount) {
        if(mBrisatoVROSManger != null){
            // Returns 1 on success and 0 on failure or when no OS manager is present.
            boolean rst = mBrisatoVROSManger.setThreadSchedFifo(getClientPackageName(), android.os.Process.myPid(), priority, bufCount);
            return rst ? 1 : 0;
        }else{
            Log.e(NVRLog.LOG_TAG, "set fifo sched failed since manager is null");
        }
        return 0;
    }

    /**
     * Managers only, no native parameter, unlike setGPUPerformanceLevel.
     */
    public void setGPULevelJNI(int level) {
        BrisatoVR.logVerbose("setGPULevelJNI."+level);
        if(mVRManager != null) {
            mVRManager.setGPUPerformanceLevel(level);
        }
        if(mBrisatoVROSManger != null){
            mBrisatoVROSManger.setGPULevel(level);
        }
    }

    @Override
    public void setGPUPerformanceLevel(int level) {
        if(mBrisatoVROSManger != null){
            mBrisatoVROSManger.setGPULevel(level);
        }
        setNVRParamI(5, level);
    }

    @Override
    public void setGameMode(boolean enable) {
        this.setNVRParamI(16, enable ? 1 : 0);
    }

    @Override
    public void setGazeColor(float r, float g, float b) {
        setNVRParamFloatArray(22, new float[]{r, g, b});
    }

    @Override
    public void setGazeDistance(float dis) {
        setNVRParamFloatArray(24, new float[]{dis});
    }

    @Override
    public void setGazeScale(float scale) {
        // This value is sent as a string, not a float.
        setStringKeyValue(71, String.valueOf(scale));
    }

    @Override
    public void setGazeSize(int size) {
        setNVRParamI(23, size);
    }

    @Override
    public void setHeadPoseCallbackPredictTime(float second) {
        // Only stored here; nothing is sent to native.
        nextHeadPoseCallbackPT = second;
    }

    @Override
    public void setIpd(float ipd) {
        // Sent as thousandths, truncated rather than rounded: 0.0635 becomes 63.
        this.setNVRParamI(77, (int)(1000.0f * ipd));
    }

    public NVRSyncFrameCoordListener nvrSyncFrameCoordListener;
    public float[] syncFrameDataArr;

    @Override
    public void setSyncFrameCoordListener(NVRSyncFrameCoordListener listener) {
        nvrSyncFrameCoordListener = listener;
        // Buffered sync-frame data is delivered once to the new listener, with the third element
        // cast to int, then dropped.
        if(syncFrameDataArr != null){
            nvrSyncFrameCoordListener.onMotionEvent(syncFrameDataArr[0], syncFrameDataArr[1], (int)syncFrameDataArr[2]);
            syncFrameDataArr = null;
        }
    }

    public void setImmersiveSticky() {
        if (mActivity == null) {
            return;
        }

        // Decor view flags are set on the UI thread, as Android requires for view changes.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View decor = mActivity.getWindow().getDecorView();
                decor.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    @Override
    public void setIntArrayKeyValue(int key, int[] value) {
        if (mNativeService != 0) {
            // Ints travel as floats, so values above 2^24 lose precision: 16777217 arrives as
            // 16777216.
            float[] f = new float[value.length];
            int index = 0;
            for (int i : value) {
                f[index++] = i;
            }
            setNVRParamFloatArray(mNativeService, key, f);
        }
    }

    @Override
    public void setIntKeyValue(int key, int value) {
        // Keys 114 to 120 are handled in Java as eye extra rotation and never reach the native
        // layer.
        if(key >= 114 && key <= 120){
            setEyeExtraRotation(key, value);
            return;
        }
        setNVRParamI(key, value);
    }

    @Override
    public void setLowPowerMode(boolean enabled) {
        setNVRParamI(7, enabled ? 1 : 0);
    }

    public NVRConfig mConfig;
    public NVRConfig manualConfig;

    @Override
    public void setNVRConfig(NVRConfig config) {
        manualConfig = config;
        // A null config clears manualConfig but leaves mConfig as it was.
        if (null != manualConfig) {
            mConfig = manualConfig;
        }
    }
    public boolean notifyEyeInfoListener;
    public SparseArray<float[]> eyeFrustumArr;

    @Override
    public void setNVREyeInfoListener(NVREyeInfoListener listener) {
        if(listener == null){
            return;
        }
        mNVREyeInfoListener = listener;
        // Cached frustums are replayed only to the first non-null listener; later listeners
        // receive only new updates. A null listener is ignored and keeps the current one.
        if(!notifyEyeInfoListener){
            notifyEyeInfoListener = true;
            if (eyeFrustumArr != null) {
                for (int i = 0; i < eyeFrustumArr.size(); i++) {
                    mNVREyeInfoListener.onFurstumUpdate(eyeFrustumArr.keyAt(i), eyeFrustumArr.valueAt(i));
                }
            }
        }
    }

    public NVRGLStateListener mGLStateListener;

    @Override
    public void setNVRGLStateListener(NVRGLStateListener l) {
        this.mGLStateListener = l;
    }

    public void setNVROSParameterFloat(String key, float value) {
        if(mBrisatoVROSManger != null && key != null){
            mBrisatoVROSManger.setParameters(key, "" + value);
        }
    }

    public void setNVROSParameterInt(String key, int value) {
        // This key only sets the local flag, true only for value 1, and is not forwarded.
        if ("check_sensor_data".equals(key)) {
            checkSensorDataStatus = value == 1;
            return;
        }
        if (mBrisatoVROSManger != null && key != null) {
            mBrisatoVROSManger.setParameters(key, "" + value);
        }
    }

    public void setNVROSParameterString(String key, String value) {
        // This key is handled locally and never reaches the OS manager. "-1" clears the ids;
        // otherwise the value must be "id1,id2", passed to setBufferId in reversed order. Fewer
        // than two parts or a non-numeric part throws.
        if ("_fbo_info_".equals(key)) {
            if("-1".equals(value)){
                BrisatoVideoCapture.getInstance().setBufferId(-1, -1);
            }else{
                //format id1,id2
                String split[] = value.split(",");
                BrisatoVideoCapture.getInstance().setBufferId(
                        Integer.valueOf(split[1]),
                        Integer.valueOf(split[0]));
            }
        } else if(mBrisatoVROSManger != null && key != null && value != null){
            mBrisatoVROSManger.setParameters(key, value);
        }
    }

    public void setNVROSParameters(String key, float[] value) {
        if(mBrisatoVROSManger != null && value != null && value.length > 0){
            mBrisatoVROSManger.setParametersFloatArray(key, value);
        }
    }

    @Override
    public void setNVRParamFloatArray(int key, float[] data) {
        if (mNativeService != 0) {
            setNVRParamFloatArray(mNativeService, key, data);
        }
    }

    @Override
    public void setNVRParamI(int key, int param) {
        // Every int setter goes through here; with no native handle the value is logged and
        // discarded, not queued.
        if (mNativeService != 0) {
            setNVRParamI(mNativeService, key, param);
        } else {
            Log.e("ccc", ">>>>>setNVRParamI failed because NativeLib not init ," +
                    key + "," + param + "," + mNativeService);
        }
    }

    public native void setNVRParamI(long mNativeService, int key, int param);

    @Override
    public int setNVRParamI_RTN(int key, int param) {
        // Returns 0 when no native handle exists.
        return mNativeService != 0 ? setNVRParamI_RTN(mNativeService, key, param) : 0;
    }

    @Override
    public int setNVRParamIntArray(int key, int[] param) {
        if(mNativeService != 0){
            return setNVRParamIA(mNativeService, key, param);
        }
        return 0;
    }

    @Override
    public int setNVRParamStr(int key, String[] param) {
        // Always returns -1; the native overload below is not called from here.
        return -1;
    }

    public native int setNVRParamStr(long nativeService, int key, String[] param);

    public void setBytesArray(String name,byte[] data){
        // The name carries the size after underscores, width at index 1 and height at index 2, as
        // in "screenshot_1920_1080". A non-numeric part throws NumberFormatException.
        if(name.contains("screenshot")){
            String array[] = name.split("_");
            final int width = Integer.valueOf(array[1]);
            final int height = Integer.valueOf(array[2]);
            // The thread is created once and reused. The 16 ms pause comes after starting it and
            // before its progress state is read.
            if(brisatoScreenShotThread == null){
                brisatoScreenShotThread = new ScreenShotThread(screenShotFileName,data,width,height);
                brisatoScreenShotThread.start();
                try{
                    Thread.sleep(16);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Only one capture runs at a time; a frame arriving during one is dropped and reported
            // as failed.
            if(brisatoScreenShotThread.isScreenShotInProgress()){
                //宣布放弃处理，错误信息发出去。
                if(mOnScreenShotListener != null){
                    mOnScreenShotListener.onFailed();
                }
                return;
            }
            brisatoScreenShotThread.setPixelData(screenShotFileName,data,width,height);
            brisatoScreenShotThread.setScreenShotRegion(screenShotXStart,screenShotYStart,screenShotWidth,screenShotHeight);
            brisatoScreenShotThread.setScreenShotListener(mOnScreenShotListener);
            brisatoScreenShotThread.wake();
        }
    }

    public boolean checkSensorDataStatus = true;


    @Override
    public void setNVRTrackerListener(NVRTrackerListener listener) {
        this.trackerListener = listener;
    }

    public void setNativeService(long nativeService) {
        this.mNativeService = nativeService;
    }

    public BrisatoVRManager mVRManager;
    public IBrisatoVRManager mBrisatoVROSManger;

    @Override
    public void setOverlayUIPosition(float x, float y) {
        setNVRParamFloatArray(60, new float[]{x, y});
    }

    @Override
    public void setOverlayUISize(float w, float h) {
        setNVRParamFloatArray(61, new float[]{w, h});
    }

    @Override
    public void setPerformanceLevel(int level) {
        // One level drives both CPU and GPU on the OS manager, plus native key 3.
        if(mBrisatoVROSManger != null){
            mBrisatoVROSManger.setCPULevel(level);
            mBrisatoVROSManger.setGPULevel(level);
        }
        setNVRParamI(3, level);
    }

    @Override
    public void setProjectionNearFar(float near, float far) {
        setNVRParamFloatArray(1, new float[]{near, far});
    }

    @Override
    public void setQCOMFoveationLevel(int level) {
        setNVRParamI(78, level);
    }

    @Override
    public void setRenderMode(int mode) {
        this.setNVRParamI(6, mode);
    }

    @Override
    public GLSurfaceView.Renderer setRenderer(NVRRenderer renderer) {
        return null;
    }

    @Override
    public void setStringKeyValue(int key, String value) {
        if (mNativeService != 0) {
            setNVRParamS(mNativeService, key, value);
        }
    }

    /**
     * Only the first non-null view is accepted; later calls are ignored, so a view cannot be
     * swapped once set. The native side is handed the view only from SDK 206 and only when the
     * native handle exists.
     */
    @Override
    public void setSurfaceView(GLSurfaceView view) {
        if(view == null || mView != null){
            return;
        }
        mView = view;
        if (BrisatoVRApi.NVR_SDK_VERSION >= 206) {
            if (mNativeService != 0) {
                setView(mNativeService, mView);
            }
        }

        logStateMachine("========set_view_"+isSupportDTR()+","+isLocalSupport+","+mEngineType);
        // The stock EGL factories are used when DTR is unsupported, under local support, or when
        // the engine type is -1; otherwise this class supplies the EGL context and window surface
        // itself.
        if(!isSupportDTR() || isLocalSupport || mEngineType == -1){
            mView.setEGLContextFactory(new DefaultContextFactory((byte) 0));
            mView.setEGLWindowSurfaceFactory(new DefaultWindowSurfaceFactory((byte) 0));
        }else{
            mView.setEGLContextFactory(this);
            mView.setEGLWindowSurfaceFactory(this);
        }

        // Keeps the EGL context across pause so GL resources survive a pause and resume.
        mView.setPreserveEGLContextOnPause(true);

    }

    @Override
    public void setSystemVRMode(int mode) {
        // The OS manager is preferred; otherwise a broadcast carries the mode as a boolean where
        // any nonzero mode means true. With neither a manager nor a context nothing happens.
        if(mBrisatoVROSManger != null){
            mBrisatoVROSManger.setSystemVRMode(mode);
        }else if(mContext != null){
            Intent intent = new Intent("com.brisato.vr.sdk.action.switchvr");
            intent.putExtra("vr_mode", mode == 0 ? false : true);
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void setTimeWarpEnable(boolean enable) {
        setNVRParamI(33, enable ? 1 : 0);
    }

    @Override
    public void setTrackPositionScale(float trackPositionScale) {
        if(mNativeService == 0){
            return;
        }
        if (trackPositionScale <= 0.0f) {
            trackPositionScale = 1.0f;
        }
        // Sent in hundredths, truncated: 1.25 becomes 125. Zero or negative scales fall back to
        // 1.0. Without a native handle nothing is stored or sent.
        int v = (int) (trackPositionScale * 100.0f);
        this.trackPositionScale = trackPositionScale;
        setNVRParamI(76, v);
    }


}
