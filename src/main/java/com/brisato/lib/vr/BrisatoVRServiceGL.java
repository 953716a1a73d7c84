package com.brisato.lib.vr;

import android.app.Activity;
import android.app.Application;
import android.app.IBrisatoVRManager;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import app.text.StringUtil;
import com.brisato.interaction.NVRInteractionManager;
import com.brisato.lib.vr.sensor.NVRSensor;
import com.brisato.lib.vr.sensor.ValsaTraConfig;
import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.lib.vr.verify.BrisatoPluginManager;
import com.brisato.lib.vr.verify.BrisatoRequestUtil;
import com.brisato.service.Brisato6DOFService;
import com.brisato.service.BrisatoService;
import java.util.ArrayList;

public class BrisatoVRServiceGL implements GLSurfaceView.EGLContextFactory, GLSurfaceView.EGLWindowSurfaceFactory, BrisatoVRClient, BrisatoVRService {
    public boolean isUseVREngine;
    public int mRealEngineType;
    public Brisato6DOFService brisato6DOFService;
    public Brisato6DOFService.IBrisato6DOFListener brisato6DOFListener;
    public BrisatoConfig brisatoSDKConfig;
    public boolean isExtraRotationEnabled;
    public boolean isInternalChannel;
    public String sdkKeyContent;
    public String sdkKeyMeta;

    public static String SYSTEM_PARAMETER_KEY_ENGINE_CFG = "get_engine_config";
    public static String SYSTEM_PARAMETER_KEY_ENGINE_CFG_FULL = "get_engine_config_full";

    public int[] mParam;
    public HeadInfo mHeadInfo;
    public Activity   mActivity;
    public Context    mContext;
    public GLSurfaceView mView;

    public int         mNvrSoVersion = -1;

    public BrisatoVRManager mVRManager;
    public IBrisatoVRManager mBrisatoVROSManger;
    public int mEngineType;
    public long mNativeService;

    public Handler mHandler;

    public float[] mExtSensorHeadView;
    public float[] tmpIdentityMatrix;
    public Platform mPlatform;
    public NVRSensor nvrSensor;
    public Thread fileLoadThread;
    public int mRenderOrder;
    public boolean isLocalSupport;
    public boolean isSupportGaze;
    public boolean isDFTMode;
    public int isEnableFPS;

    public int mOSServiceVersion;

    public ArrayList<SensorEventListener> sensorEventListeners = new ArrayList<>();

    public final class EventRunnable implements Runnable {
        public int eventId = 0;

        public EventRunnable(int id) {
            this.eventId = id;
        }

        @Override
        public final void run() {
            if (BrisatoVRServiceGL.this.mNativeService != 0) {
                BrisatoVRServiceGL.this.handleNVREventNative(BrisatoVRServiceGL.this.mNativeService, this.eventId);
            } else {
                Log.e("ccc", "EventRunnable failed, mNativeService = 0, eventId=" + this.eventId);
            }
        }
    }

    private void addWindowCallBack(){
        if(mActivity==null){
            return;
        }
        mActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d("ccc", "onActivityCreated");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d("ccc","onActivityStarted");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d("ccc","onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d("ccc","onActivityPaused");
                leaveVRMode();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d("ccc","onActivityStopped");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.d("ccc","onActivitySaveInstanceState");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d("ccc","onActivityDestroyed");
            }
        });
    }

    private native void convertYUV420SPToARGB8888(byte[] yuvData, int[] argbData, int width, int height, boolean mirrored);

    private native void createDTRContextSurface(long nativeService, Surface surface);

    private native void createNVRContext(long nativeService, long nativeHandle, Surface surface);

    private native void createNVRSurface(long nativeService, long nativeHandle, Surface surface);

    private native void createTokenData(long nativeService);

    private void createVerifyToken() {
        if (!EnvChecker.isCheckDisabled && !NVRUtils.isBrisatoOS(mContext)) {
            if (mNativeService != 0 && isBrisatoApp(mNativeService)) {
                createTokenData(mNativeService);
                return;
            }
            Log.i("ccc", "not need createVerifyToken !");
        }
    }

    private native void destoryDTRContextSurface(long nativeService);

    private native void destoryNVRContext(long nativeService);

    private native void destoryNVRSurface(long nativeService);

    private native int enterNVRMode(long mNativeService);

    private void enterVRMode() {
        if (mNativeService != 0) {
            enterNVRMode(mNativeService);
        }
    }

    private native float[] getEyeView(long mNativeService,int index);

    private synchronized native float[] getHeadInfo(long nativeService);

    private synchronized native int getHeadInfo2(long nativeService, float[] data);

    private synchronized native int getHeadInfo247(long nativeService, int index, float[] data, float calibrateAngle);

    private synchronized native int getHeadInfo3(long nativeService, float[] data, float calibrateAngle);

    private native int getInputKey(long nativeService, int key);

    private native int getNVRParamFA(long nativeService, int key, float[] f, float[] f1);

    private native int getNVRParamIA(long nativeService, int key, int[] i, int[] i1);

    private native float[] getOriginalTracker(long nativeService);

    private native float[] getProjection(long nativeService, int index);

    private synchronized native void getQuaternion(long nativeService, int nodeType, float extTimespan, float[] arrays);

    private native void handleNVREventNative(long mNativeService,int event);

    private void init(Context context) {
        isInternalChannel = BrisatoVR.isInternalChannel(context);
        Matrix.setIdentityM(tmpIdentityMatrix, 0);
        mExtSensorHeadView = new float[16];
        Matrix.setIdentityM(mExtSensorHeadView, 0);
        logStateMachine("=== init Context===");
        isUseVREngine = true;
        if (!isValidCategory(mActivity)) {
            throw new IllegalArgumentException("\nNVR CATEGORY CHECK FAILED:  com.brisato.intent.category.NVR is not declared as category in activity tag. Do you forget to register it in AndroidManifest.xml?\n");
        }
        if (context == null)
        {
            throw new IllegalArgumentException("\nNVR CONTEXT CHECK FAILED: why context is null?\n");
        }
        if (mActivity != null || context instanceof Activity) {
            EnvChecker.attachActivity(mActivity == null ? (Activity) context : mActivity);
        }
        if (mActivity == null && context instanceof Activity) {
            mActivity = (Activity) context;
        }
        if (mActivity != null) {
            Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getRealSize(point);
            BrisatoVR.SCREEN_WIDTH = point.x;
            BrisatoVR.SCREEN_HEIGHT = point.y;
            BrisatoVR.logDebug("Screen Size : " + BrisatoVR.SCREEN_WIDTH + "" + BrisatoVR.SCREEN_HEIGHT);
        }

        this.mContext = context;

        initHandle();
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setNVRParamI(123, 1);
                }
            });
        }

        sdkKeyContent = BrisatoVR.getBrisatoSDKKeyContent(mContext);
        sdkKeyMeta = BrisatoVR.getMetaData(mContext, "");
        if (!TextUtils.isEmpty(sdkKeyContent) && !TextUtils.isEmpty(sdkKeyMeta)) {
            BrisatoPluginManager.getInstance().enableSdkVerifyMode();
        }

        mBrisatoVROSManger = (IBrisatoVRManager) mContext.getSystemService("");
        // engine type as requested, before the system may switch it off
        int engineType = this.mEngineType;
        if (mBrisatoVROSManger != null) {
            boolean enableDTR = mBrisatoVROSManger.isEnableDTR(mContext.getPackageName());
            if (enableDTR && mEngineType == 3 && BrisatoVR.isOffAxisAndMarkerForUnity()){
                BrisatoVR.logDebug("------close dtr when in offaxis distortion mode base unity !!!");
                enableDTR = false;
            }
            if (enableDTR == false) {
                mEngineType = -1;
            }

            try {
                mOSServiceVersion = (int)Float.parseFloat(mBrisatoVROSManger.getServiceVersion());
            }
            catch (Exception ignored) {
                Log.e("ccc", ignored.getLocalizedMessage());
            }
            StringUtil.appendAndLog(new StringBuilder("engine type is ").append(engineType).append(",").append(this.mEngineType)
                    .append(", os service version is "), mOSServiceVersion, "");
        }
        else
        {
            BrisatoVR.logError("can not get nibiruvr IBrisatoVRManager, please check it !!!");
        }

        String lib = BrisatoVRApi.getNVRLib(mContext, false, mNvrSoVersion, engineType);
        try {
            BrisatoVR.logDebug("load " + lib);
            System.loadLibrary(lib);
            isLocalSupport = false;
        } catch (Throwable e) {
            Log.e(NVRLog.LOG_TAG, ">>>>> \n can not link core lib." + e.getLocalizedMessage() + "\n>>>>>");
            try {
                BrisatoVR.logDebug("load nvr_local");
                System.loadLibrary("nvr_local");
                isLocalSupport = true;
            }
            catch (Throwable throwable) {
                Log.e(NVRLog.LOG_TAG, "can not link local lib." + throwable.getLocalizedMessage());
                System.exit(-1);
            }
        }

        if(mBrisatoVROSManger != null) {
            mBrisatoVROSManger.reportApplicationInVR(mContext.getPackageName(), true);
            mBrisatoVROSManger.setParameters("ThreadId", String.valueOf(android.os.Process.myTid()));
            mBrisatoVROSManger.setParameters("ProcessId", String.valueOf(android.os.Process.myPid()));
        }

        mParam = new int[128];
        mHeadInfo = new HeadInfo();

        if(mBrisatoVROSManger==null){
            mVRManager = new BrisatoVRManager();
            mVRManager.onStart(mContext, this);
        }

        mNativeService = initNativeApi(mView, mActivity, this.mEngineType);
        BrisatoVR.logDebug("initNativeApi.mNativeService="+mNativeService);
        BrisatoVRApi.NVR_SDK_VERSION = getNVRParamI(17);

        ValsaTraConfig.getInstance().init(this, mContext.getApplicationContext());
        setIntKeyValue(65, engineType);
        setIntKeyValue(57, isInternalChannel||!BrisatoRequestUtil.isNetworkAvailable(mContext)?0:1);

        int MSAASamples = 0;
        String msaaMetaData = BrisatoVR.getMetaData(mContext, "");
        if(null!=msaaMetaData){
            try{
                MSAASamples = Integer.parseInt(msaaMetaData);
            }
            catch(Exception e){
                Log.e("ccc","Integer.parseInt(msaaMetaData) failed , "+e.getLocalizedMessage());
            }
        }
        if(MSAASamples>0){
            setIntKeyValue(91, MSAASamples);
        }
        Log.d("ccc", "NVR MSAS SAMPLES VALUE: "+MSAASamples);

        String encryptionMode = BrisatoVR.getMetaData(mContext, "BRISATO_ENCRYPTION_MODE");
        if(encryptionMode!=null && "1".equals(encryptionMode)){
            BrisatoVR.logDebug("Current is encryption mode, ready to check device info...");
            String apkPassContent = BrisatoVR.getDeviceId(mContext);
            String assetContent = BrisatoVR.getEncryptionContent(mContext);
            String token = EnvChecker.computeDeviceInfo(apkPassContent);
            boolean needExist = false;
            String errMsg = "";
            if(assetContent==null){
                errMsg = "asset/apkpass.txt content is null.";
                needExist = true;
            }
            if(apkPassContent==null){
                errMsg = "Device info content is null.";
                needExist = true;
            }
            if(null!=assetContent && !assetContent.equals(token)){
                errMsg = "Device info content mismatch verify failed.";
                needExist = true;
            }

            if(needExist){
                BrisatoVR.logError("******                          WARNING                            ******");
                BrisatoVR.logError("******                                                             ******");
                BrisatoVR.logError("******BRISATO APK ENCRYPTION CHECK FAILED, ERROR ["+errMsg+"] ******");
                BrisatoVR.logError("******                                                             ******");
                BrisatoVR.logError("******                          WARNING                            ******");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            else{
                BrisatoVR.logDebug("BRISATO APK ENCRYPTION CHECK SUCCESS.");
            }
        }

        verifySDKKey();
        nvrSensor = BrisatoVR.getBrisatoSensor(context);
        nvrSensor.setBrisatoVRService(this);
        setIntKeyValue(41, nvrSensor.getSensorDataSource() == BrisatoVR.SensorType.ANDROID ? 0 : 1);
        mPlatform = new Platform(getPlatformInfo(mNativeService));
        NVRInteractionManager.getInstance().doInit(this);

        initEye();
        if(mBrisatoVROSManger!=null) {
            mBrisatoVROSManger.setPlatformId(mPlatform.getPlatform());
            mPlatform.setOSServiceVersion(mOSServiceVersion);
        }
        if(mBrisatoVROSManger!=null){
            String performanceLevel = mBrisatoVROSManger.getParameters("nvr.performance.level");
            if(performanceLevel == null){
                Log.e("ccc","can not read performanceLevel parameter from system !!!");
            }
            else{
                mPlatform.performanceLevel = Integer.valueOf(performanceLevel);
            }
        }
        if(mPlatform.getPlatform()==8){
            try{
                mBrisatoVROSManger.setParameters("bind_thread_to_bigcore",String.valueOf(android.os.Process.myPid()));
            }
            catch (Exception ignored) {
                Log.e("ccc","setParameters failed ! key is <bind_thread_to_bigcore> : "+ignored.getLocalizedMessage());
            }
        }
        mPlatform.printPlatformInfo(mContext);

        if(getNVRParamI(25) == 1 && !isLocalSupport)
        {
            isSupportGaze = true;
        }
        else
        {
            isSupportGaze = false;
        }
        isDFTMode = (mEngineType == -1) || isLocalSupport;
        if (mEngineType == 3 && !mPlatform.isSupportUnityDTR()) {
            isDFTMode = true;
        }
        if (mEngineType == 4 && !mPlatform.isSupportUnrealDTR()) {
            isDFTMode = true;
        }
        if((mEngineType == 0 || mEngineType == 1) && !mPlatform.isSupportSDKDTR()){
            isDFTMode = true;
        }

        if(isEnableFPS>=0){
            setEnableFPS(isEnableFPS==1);
        }
        this.mRenderOrder = this.mPlatform.isLRRefresh()?0:1;
        if (this.mEngineType == 3){
            addWindowCallBack();
        }
        setImmersiveSticky();

        logStateMachine("=== init vr service ==="+mEngineType);

        if(isDFTMode && isSupportDirectRender()) {
            Log.d(NVRLog.LOG_TAG, "ENABLE DIRECT RENDER");
            setEnableDirectRender(true);
        }
        else if(isDFTMode) {
            Log.d(NVRLog.LOG_TAG, "NO SUPPORT DIRECT RENDER");
        }


        verifyAppToken();
        brisato6DOFService = (Brisato6DOFService) BrisatoService.getBrisatoService(BrisatoService.TYPE.SIX_DOF, context);
        brisato6DOFService.registerBrisato6DOFListener(brisato6DOFListener);

        if (null != fileLoadThread) {
            try {
                fileLoadThread.join();
                fileLoadThread = null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if(BrisatoVR.isSDKConfigExists()) {
            fileLoadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String content = BrisatoVR.getSDKConfig();
                    if (null != content) {
                        brisatoSDKConfig = new BrisatoConfig(content);
                        isExtraRotationEnabled = 1 == brisatoSDKConfig.getIntValue("extra_rot_enable", 0);
                    }
                }
            });
            fileLoadThread.setName("fileLoad");
            fileLoadThread.start();
        }
        String multiViewValue = BrisatoVR.getMetaData(mContext, "");
        setIntKeyValue(128, multiViewValue==null?0:Integer.valueOf(multiViewValue));

        enableSingleDisplayDftSensor(false);

        if(isSptLocalRotPos()){
            processEyeLocalRotPos();
        }
    }

    private void initCore_Ndk(GLSurfaceView glView,Activity mActivity,int engineType){
        BrisatoVR.logDebug("");
        if(glView==null){
            Log.e(NVRLog.LOG_TAG,"gl surface view is null?");
            return;
        }
        this.mEngineType = engineType;
        this.mRealEngineType = engineType;
        if(engineType == 1){
            BrisatoPluginManager.getInstance().initEngineSDKType(mActivity, mActivity, true);
        }
        init(glView.getContext());
        setSurfaceView(glView);
        if(mActivity!=null){
            setActivity(mActivity);
        }
    }

    private void initHandle(){
        if (null != mHandler) {
            return;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null == mHandler) {
                        mHandler = new Handler();
                    }
                }
            });
        }
        else
        {
            mHandler = new Handler(mContext.getMainLooper());
        }
    }

    private native long initNativeApi2(GLSurfaceView view, int engineType);

    private native int isDTRSupport(long mNativeService);

    private native boolean isLauncherApp(String packageName);

    private boolean isLoadEngineConfig(boolean isFull) {
        if (mBrisatoVROSManger == null) {
            BrisatoVR.logDebug("isLoadEngineConfig : BrisatoVROSManger is null !!!");
            return false;
        }
        String key = isFull ? SYSTEM_PARAMETER_KEY_ENGINE_CFG_FULL : SYSTEM_PARAMETER_KEY_ENGINE_CFG;
        float[] config = mBrisatoVROSManger.getParametersFloatArray(key);
        if (config == null || config.length == 0) {
            BrisatoVR.logDebug("isLoadEngineConfig : Not find engine config parameter !!! key=" + key);
            return false;
        }
        int length = config.length;
        // the last four values all zero means the config was never filled in
        if (length >= 4 && config[length - 1] == 0.0f && config[length - 2] == 0.0f
                && config[length - 3] == 0.0f && config[length - 4] == 0.0f) {
            BrisatoVR.logError("isLoadEngineConfig : Why config data is 0, please check it !!! key=" + key);
            return false;
        }
        return isUseVREngine();
    }

    private native boolean isBrisatoApp(long nativeService);

    private boolean isValidCategory(Activity _activity){
        if(_activity==null){
            return true;
        }
        boolean isUnrealActivity = _activity.getClass().getName().equals("com.epicgames.ue4.GameActivity");
        return isUnrealActivity || EnvChecker.hasNvrCategory(_activity);
    }

    private native void leaveNVRMode(long mNativeService);

    private native void lockTracker(long nativeService);

    private void logStateMachine(String msg) {
        String contextName = mContext != null ? mContext.getClass().getName() : "";
        Log.v(NVRLog.LOG_TAG, "[" + contextName + "] " + msg + " " + Thread.currentThread().toString());
    }

    private native void notifyVSync(long nativeService, long timestamp);

    private void notityAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensorEventListeners.size() == 0) {
            return;
        }
        if (mHandler == null) {
            initHandle();
        }
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (sensorEventListeners) {
                    for (SensorEventListener listener : sensorEventListeners) {
                        listener.onAccuracyChanged(sensor, accuracy);
                    }
                }
            }
        });
    }
}
