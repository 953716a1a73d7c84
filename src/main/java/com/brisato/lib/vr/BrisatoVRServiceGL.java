/*
 * Connects a GLSurfaceView-based VR app to a native rendering library, reached through a long
 * handle, mNativeService, and to an optional OS-level manager, mBrisatoVROSManger. init runs from
 * onAttachWindow or initCore_Ndk: it loads the native library, creates the handle, reads platform
 * capabilities and decides isDFTMode. setSurfaceView then picks whether this object or the nested
 * default factories create the EGL context and surface. Each frame, preDraw pulls pose floats from
 * native code into mHeadInfo and the two NVREye objects, and preDrawEye, postDrawEye and postDraw
 * bracket the rendering. Almost every setter and getter forwards an integer key to native code and
 * does nothing, or returns a default, while the handle is 0, as it is before init and after
 * destory.
 */
package com.brisato.lib.vr;

import android.app.Activity;
import android.app.Application;
import android.app.IBrisatoVRManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import app.text.StringUtil;
import com.brisato.api.ControllerConfig;
import com.brisato.interaction.NVRInteractionManager;
import com.brisato.lib.vr.composer.BrisatoXRComposer;
import com.brisato.lib.vr.engine.ChoreographerVSync;
import com.brisato.lib.vr.engine.VSyncListener;
import com.brisato.lib.vr.listener.NVRDeviceStatusListener;
import com.brisato.lib.vr.listener.NVREyeInfoListener;
import com.brisato.lib.vr.listener.NVRHeadRotationListener;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.lib.vr.listener.NVRSyncFrameCoordListener;
import com.brisato.lib.vr.listener.NVRTrackerListener;
import com.brisato.lib.vr.sensor.NVRSensor;
import com.brisato.lib.vr.sensor.NVRSensorListener;
import com.brisato.lib.vr.sensor.ValsaTraConfig;
import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.lib.vr.verify.BrisatoDESUtil;
import com.brisato.lib.vr.verify.BrisatoKeyStore;
import com.brisato.lib.vr.verify.BrisatoPluginManager;
import com.brisato.lib.vr.verify.BrisatoRequestUtil;
import com.brisato.lib.vr.video.BrisatoVideoCapture;
import com.brisato.service.Brisato6DOFService;
import com.brisato.service.BrisatoService;
import com.brisato.vrconfig.NVRConfig;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * VR service for OpenGL.
 */
public class BrisatoVRServiceGL implements GLSurfaceView.EGLContextFactory, GLSurfaceView.EGLWindowSurfaceFactory,
        BrisatoVRClient, BrisatoVRService {
    /**
     * Forced to true in init; isLoadEngineConfig returns it as its final step, so while it is
     * false, engine config comes from the manager's getNVRConfig arrays instead of OS parameters.
     */
    public boolean isUseVREngine;
    /**
     * Engine type exactly as passed to initCore_Ndk; unlike mEngineType it is never reset to -1
     * when the OS manager disables DTR, so getRealEngineType reports the caller's request.
     */
    public int mRealEngineType;
    /**
     * Obtained in init and registered with brisato6DOFListener; startSensor and destory both
     * unregister that listener, and destory also drops the reference.
     */
    public Brisato6DOFService brisato6DOFService;
    public Brisato6DOFService.IBrisato6DOFListener brisato6DOFListener;
    /**
     * Filled on fileLoadThread when an SDK config exists; preDraw checks it for null every frame,
     * so extra eye rotations are applied on the first frame after the background read finishes.
     */
    public BrisatoConfig brisatoSDKConfig;
    public boolean isExtraRotationEnabled;
  public boolean isInternalChannel;//是否是内部渠道平台
    /**
     * SDK key pair read from the app in init; only when both are non-empty does init enable plugin
     * verify mode and verifySDKKey decrypt and compare them.
     */
    public String sdkKeyContent;
    public String sdkKeyMeta;

    public static String SYSTEM_PARAMETER_KEY_ENGINE_CFG = "get_engine_config";
    public static String SYSTEM_PARAMETER_KEY_ENGINE_CFG_FULL = "get_engine_config_full";

    public int[] mParam;
    public HeadInfo mHeadInfo;
    public Activity   mActivity;
    public Context    mContext;

    public GLSurfaceView mView;

    /**
     * Passed to BrisatoVRApi.getNVRLib together with the requested engine type to pick the native
     * library name; -1 until something else sets it.
     */
    public int         mNvrSoVersion = -1;

    /**
     * Fallback manager, created in init only when the OS-level IBrisatoVRManager cannot be
     * obtained; getNVRConfig then waits on mConfigLock for its config callback.
     */
    public BrisatoVRManager mVRManager;
    public IBrisatoVRManager mBrisatoVROSManger;
    /**
     * Engine type used for the native handle and mode decisions; init sets it to -1 when the OS
     * manager reports DTR disabled, which forces isDFTMode and the default EGL factories.
     */
    public int mEngineType;
    /**
     * Opaque native handle from initNativeApi; 0 before init and after destory, and nearly every
     * native call below is skipped or returns a default while it is 0.
     */
    public long mNativeService;

    /**
     * Main-thread handler used to post sensor callbacks, native events and plugin parsing;
     * initHandle may create it later on the UI thread, so every user checks it for null.
     */
    public Handler mHandler;

    /**
     * Head view from the external sensor; starts as identity in init and is replaced wholesale by
     * each NVRSensorListener.onHeadRotation callback.
     */
    public float[] mExtSensorHeadView;
    /**
     * Identity matrix that preDraw copies over the first 16 pose floats while verifyStatus is
     * between 1 and 10.
     */
    public float[] tmpIdentityMatrix;
  public Platform mPlatform; // 获取配置参数
    public NVRSensor nvrSensor;
  public Thread fileLoadThread;// 配置文件读取线程
	/**
	 * init sets it to 0 when the platform reports isLRRefresh and to 1 otherwise; getRenderEyes
	 * swaps the two internal eyes when it is 1.
	 */
	public int mRenderOrder;// 1: 右眼先渲染

    /**
     * True when the main native library failed to load and nvr_local was loaded instead; it
     * disables DTR support and gaze and forces isDFTMode.
     */
    public boolean isLocalSupport;
    /**
     * Set in init: true only when native code reports gaze support and the fallback library is not
     * in use; showGaze returns it.
     */
    public boolean isSupportGaze;

    /** The native side is set up later, by onAttachWindow; here only the Java state is made. */
    public BrisatoVRServiceGL(Context context) {
        mContext = context;
        mConfigLock = new Object();
        tmpIdentityMatrix = new float[16];
        Matrix.setIdentityM(tmpIdentityMatrix, 0);
        fps = new float[2];
        // Sized for the largest pose layout preDraw reads: 40 floats, indices 0 to 39, holding two
        // 16-float rotations, two 3-float positions and two flags.
        tempPose = new float[40];
        nativeHeadView = new float[16];
        nativeQuaternion = new float[4];
        dispatchHeadInfo = new HeadInfo();
        // -1 means no field-of-view change is active; changeFov stores the near plane it computes
        // here, and resetFov restores the config near plane and sets -1 again.
        curNearValue = -1.0F;
        mPlatform = new Platform();
    }

	/**
	 * Decided in init from the engine type, the fallback library flag and per-engine platform DTR
	 * support; when true, preDraw skips grid texture work and init may enable direct render.
	 */
	public boolean isDFTMode = false;
    /**
     * 0 or 1, written only by setEnableFPS; init pushes the current value to native code, since
     * the class never makes it negative.
     */
    public int isEnableFPS;

    /**
     * Major version of the OS VR service, parsed in init; stays 0 when there is no OS manager or
     * the version string does not parse.
     */
    public int mOSServiceVersion;
  /**
   * Listeners that receive sensor callbacks re-posted to mHandler; dispatch iterates under the
   * list's monitor, and registerSensorEventListener skips duplicates.
   */
  public ArrayList<SensorEventListener> sensorEventListeners = new ArrayList<SensorEventListener>();

    /**
     * Carries one native event id to whichever thread runs it; the handle is checked when run()
     * executes, not when posted, because destory can zero it in between, and the event is then
     * only logged.
     */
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

    /**
     * Called from init only for engine type 3. The callbacks fire for every activity of the
     * application, not just mActivity, and only a pause has an effect: it leaves VR mode. Each
     * call adds one more registration.
     */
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

    /**
     * Most native entry points below take the handle from initNativeApi as their first argument;
     * the Java wrappers further down check it is non-zero before calling.
     */
    private native void convertYUV420SPToARGB8888(byte[] yuvData, int[] argbData, int width, int height, boolean mirrored);

    private native void createDTRContextSurface(long nativeService, Surface surface);

    private native void createNVRContext(long nativeService, long nativeHandle, Surface surface);

    private native void createNVRSurface(long nativeService, long nativeHandle, Surface surface);

    private native void createTokenData(long nativeService);

    /**
     * Called after startIntent succeeds. Native token data is created only when environment checks
     * are on, the device is not the OS variant, the handle exists and isBrisatoApp reports true;
     * otherwise it only logs.
     */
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

    /**
     * Private wrapper; the result code from enterNVRMode is discarded.
     */
    private void enterVRMode() {
        if (mNativeService != 0) {
            enterNVRMode(mNativeService);
        }
    }

    private native float[] getEyeView(long mNativeService,int index);

    /**
     * Synchronized natives lock this instance, so head-pose reads from different threads are
     * serialized with each other and with the synchronized preDraw natives.
     */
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

    /**
     * Builds the whole native session and must run before any setter has effect. Order matters:
     * the library loads before initNativeApi, the handle exists before the SDK version and
     * key/value writes, mPlatform is built before initEye reads engine config, and isDFTMode is
     * decided before direct render is chosen. It exits or kills the process when no library loads
     * or the encryption check fails. It throws on a missing category, a null context or a failed
     * app token check.
     */
    private void init(Context context) {
        isInternalChannel = BrisatoVR.isInternalChannel(context);
        Matrix.setIdentityM(tmpIdentityMatrix, 0);
        mExtSensorHeadView = new float[16];
        Matrix.setIdentityM(mExtSensorHeadView, 0);
        logStateMachine("=== init Context===");
        isUseVREngine = true;
        // A null activity passes the category check, so this only rejects a known activity lacking
        // the category; it runs before the null-context check.
        if (!isValidCategory(mActivity)) {
            throw new IllegalArgumentException("\nNVR CATEGORY CHECK FAILED:  com.brisato.intent.category.NVR is not declared as category in activity tag. Do you forget to register it in AndroidManifest.xml?\n");
        }
        if (context == null)
        {
            throw new IllegalArgumentException("\nNVR CONTEXT CHECK FAILED: why context is null?\n");
        }
        // When no activity was set but the context is one, the context is adopted as mActivity, so
        // later window, handler and immersive calls can use it.
        if (mActivity != null || context instanceof Activity) {
            EnvChecker.attachActivity(mActivity == null ? (Activity) context : mActivity);
        }
        if (mActivity == null && context instanceof Activity) {
            mActivity = (Activity) context;
        }
        if (mActivity != null) {
            // getRealSize includes the system bars, so the global screen size is the full panel;
            // e.g. a 2560x1440 panel stores 2560 and 1440 even with a navigation bar showing.
            Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getRealSize(point);
            BrisatoVR.SCREEN_WIDTH = point.x;
            BrisatoVR.SCREEN_HEIGHT = point.y;
            BrisatoVR.logDebug("Screen Size : " + BrisatoVR.SCREEN_WIDTH + "" + BrisatoVR.SCREEN_HEIGHT);
        }

        this.mContext = context;

        // initHandle may create the handler later on the UI thread; if that has not run yet,
        // mHandler is still null here and this post is skipped.
        initHandle();
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setNVRParamI(NVR_START_UI_THREAD_LOOPER, 1);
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
        // When the OS manager says DTR is off for this package, or engine 3 runs in off-axis
        // marker mode, mEngineType becomes -1 while the local engineType keeps the original
        // request.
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
                // The version string is parsed as a float and truncated, so "4.0" gives 4 and
                // "13.5" gives 13; a parse failure leaves 0 and is only logged.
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

        // The library name depends on the original engineType, not the possibly reset mEngineType.
        // If it cannot be loaded, nvr_local is tried and isLocalSupport set; if both fail, the
        // process exits.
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

        // Reports this app as in VR and gives the OS service the calling thread and process ids.
        if(mBrisatoVROSManger != null) {
            mBrisatoVROSManger.reportApplicationInVR(mContext.getPackageName(), true);
            mBrisatoVROSManger.setParameters("ThreadId", String.valueOf(android.os.Process.myTid()));
            mBrisatoVROSManger.setParameters("ProcessId", String.valueOf(android.os.Process.myPid()));
        }

        mParam = new int[128];
        mHeadInfo = new HeadInfo();

        // Only without an OS manager: the legacy manager is started and later delivers its config
        // through onVRConfigLoaded.
        if(mBrisatoVROSManger==null){
            mVRManager = new BrisatoVRManager();
            mVRManager.onStart(mContext, this);
        }

        // Creates the native session with mEngineType, which is -1 when DTR was disabled above;
        // the SDK version read right after drives the many version gates in this class.
        mNativeService = initNativeApi(mView, mActivity, this.mEngineType);
        BrisatoVR.logDebug("initNativeApi.mNativeService="+mNativeService);
        BrisatoVRApi.NVR_SDK_VERSION = getNVRParamI(NVR_GET_SDK_VERSION);

        // NVR_REAL_ENGINE_TYPE receives the caller's original engine type, not the value possibly
        // reset to -1.
        ValsaTraConfig.getInstance().init(this, mContext.getApplicationContext());
        setIntKeyValue(NVR_REAL_ENGINE_TYPE, engineType);
        // Network availability is reported as 0 for internal channels regardless of connectivity.
        setIntKeyValue(NVR_NETWORK_AVAILABLE, isInternalChannel||!BrisatoRequestUtil.isNetworkAvailable(mContext)?0:1);

        // The MSAA sample count comes from manifest metadata; a missing or non-numeric value
        // leaves 0 and nothing is sent, so only a positive count such as 4 reaches native code.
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
            setIntKeyValue(NVR_MSAA_SAMPLE, MSAASamples);
        }
        Log.d("ccc", "NVR MSAS SAMPLES VALUE: "+MSAASamples);

        // Encryption mode check: each failed condition overwrites errMsg, so the last one wins;
        // e.g. when both the asset and the device id are null, the device info message is
        // reported. Any failure kills the process.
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

        // Key verification must follow initNativeApi because it reads NVR_SDK_VERSION and may post
        // a verify result through mHandler.
        verifySDKKey();
        nvrSensor = BrisatoVR.getBrisatoSensor(context);
        nvrSensor.setBrisatoVRService(this);
        // 0 tells native code the standard Android sensors are the data source, 1 that another
        // source is.
        setIntKeyValue(NVR_EXT_SENSOR, nvrSensor.getSensorDataSource() == BrisatoVR.SensorType.ANDROID ? 0 : 1);
        // Replaces the constructor's default Platform with the native platform description;
        // initEye below reads engine config through it.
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
        // On platform 8 the process is bound to big cores through the OS manager; the try also
        // absorbs the case where no OS manager exists.
        if(mPlatform.getPlatform()==8){
            try{
                mBrisatoVROSManger.setParameters("bind_thread_to_bigcore",String.valueOf(android.os.Process.myPid()));
            }
            catch (Exception ignored) {
                Log.e("ccc","setParameters failed ! key is <bind_thread_to_bigcore> : "+ignored.getLocalizedMessage());
            }
        }
        mPlatform.printPlatformInfo(mContext);

        if(getNVRParamI(NVR_GAZE_SUPPORT) == 1 && !isLocalSupport)
        {
            isSupportGaze = true;
        }
        else
        {
            isSupportGaze = false;
        }
        // DFT mode when DTR is off (-1), the fallback library is used, or the platform lacks DTR
        // for the engine: e.g. engine 3 on a platform where isSupportUnityDTR is false gives true
        // even with DTR enabled by the OS.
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

        // Direct render is only switched on in DFT mode; outside DFT mode neither branch runs and
        // nothing is logged.
        if(isDFTMode && isSupportDirectRender()) {
            Log.d(NVRLog.LOG_TAG, "ENABLE DIRECT RENDER");
            setEnableDirectRender(true);
        }
        else if(isDFTMode) {
            Log.d(NVRLog.LOG_TAG, "NO SUPPORT DIRECT RENDER");
        }


        // Throws RuntimeException when token verification applies and fails, which aborts init
        // after the native session already exists.
        verifyAppToken();
        brisato6DOFService = (Brisato6DOFService) BrisatoService.getBrisatoService(BrisatoService.TYPE.SIX_DOF, context);
        brisato6DOFService.registerBrisato6DOFListener(brisato6DOFListener);

        // Joins any loader left from an earlier init, so at most one thread writes
        // brisatoSDKConfig at a time.
        if (null != fileLoadThread) {
            try {
                fileLoadThread.join();
                fileLoadThread = null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if(BrisatoVR.isSDKConfigExists()) {
            // The config is read off the calling thread; preDraw polls brisatoSDKConfig each
            // frame, and destory joins this thread.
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
        // A missing metadata value sends 0 under raw key 128.
        setIntKeyValue(128, multiViewValue==null?0:Integer.valueOf(multiViewValue));

        enableSingleDisplayDftSensor(false);

        // Per-eye local rotation and position are applied only when native code reports support
        // for them.
        if(isSptLocalRotPos()){
            processEyeLocalRotPos();
        }
    }

    /**
     * Entry used when the view and activity are known. The engine fields are set before init so
     * init sees the type, and the view is attached after init so setView gets a valid handle.
     */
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

    /**
     * With an activity, the handler is created on its UI thread and appears later; without one, it
     * is created at once on the context's main looper. Calls do nothing once it exists.
     */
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

    /**
     * Tells whether engine config should be read from OS parameters: false without a manager, when
     * the key is missing or empty, or when the last four floats are all 0, e.g. [1.2, 0, 0, 0, 0]
     * is rejected; otherwise isUseVREngine decides.
     */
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

    /**
     * A null activity always passes; an activity of one fixed class name passes without declaring
     * the category.
     */
    private boolean isValidCategory(Activity _activity){
        if(_activity==null){
            return true;
        }
        boolean isUnrealActivity = _activity.getClass().getName().equals("com.epicgames.ue4.GameActivity");
        return isUnrealActivity || EnvChecker.hasNvrCategory(_activity);
    }

    private native void leaveNVRMode(long mNativeService);

    private native void lockTracker(long nativeService);

    /**
     * Verbose log prefixed with the context class and followed by the current thread, used to
     * trace lifecycle order across threads.
     */
    private void logStateMachine(String msg) {
        String contextName = mContext != null ? mContext.getClass().getName() : "";
        Log.v(NVRLog.LOG_TAG, "[" + contextName + "] " + msg + " " + Thread.currentThread().toString());
    }

    private native void notifyVSync(long nativeService, long timestamp);

    /**
     * Sensor callbacks arrive on the sensor thread and are re-posted to mHandler, so listeners run
     * on the main thread. With no listeners or no handler yet, the callback is dropped.
     */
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

    public NVRDeviceStatusListener deviceStatusListener;

    public boolean enabledCheckDevice;
  public boolean hasRegisterReceiver;
	
	public NVRHeadRotationListener headRotationListener;
  public float[] lastCheckEulerAngles;
  public long lastCheckEulerAnglesTime;
  public NVREye[] mEyeApp;
  public NVREye[] mEyeInternal;
  public NVRHelperCallback mHelperCallback;
    public NVREyeInfoListener mNVREyeInfoListener;
  public NVRActionReceiver mReceiver;
    public ScreenShotThread brisatoScreenShotThread;

    public NVRSyncFrameCoordListener nvrSyncFrameCoordListener;
  public EGLContext renderContext;
  public EGLSurface renderSurface;
    public float[] syncFrameDataArr;
    public NVRTrackerListener trackerListener;
  public HandlerThread vsyncThread;
  public ExecutorService fixedThreadPool;
  public float[] mFBOHeadView2Data;
  public ChoreographerVSync mVSync;

    public NVRGLStateListener mGLStateListener;
    public float checkYawRange, checkPitchRange;
	public boolean enterVerifySDKKey;//进入秘钥认证模式
  public int sdkKeyVerifyStatus;
  public String uidDataEncrypted;
  public String encryFileContent;
  public boolean keyStoreInvalid;
  public float curNearValue;
  public HeadInfo dispatchHeadInfo;
    public float nextHeadPoseCallbackPT; //tracking相关，提前预测时间
  public boolean bIsRenderLayerEnabled;

  /**
   * Posts the event to mHandler for every registered listener; nothing happens when the list is
   * empty or no handler exists yet.
   */
  private void notitySensorChanged(final SensorEvent event)
  {
    if (sensorEventListeners.size() == 0)
      return;
    if (mHandler == null)
      initHandle();
    Handler handler = mHandler;
    if (handler == null)
      return;
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        synchronized (sensorEventListeners)
        {
          for (SensorEventListener listener : sensorEventListeners)
          {
            listener.onSensorChanged(event);
          }
        }
      }
    });
  }

  private native void onDTREnd(long nativeService);

  private native void onDTRReady(long nativeService);

  private native void onRevSensorData(long nativeService, int timestamp, long dt, int sensorType, float[] data);

  private native void postDraw(long mNativeService);

  private native void postDrawEye(long mNativeService, int eye);

  private native synchronized float[] preDraw(long mNativeService);

  private native synchronized int preDraw2(long mNativeService, float[] out);

  private native synchronized int preDraw247(long nativeService, float[] out);

  private native int preDrawEye(long mNativeService, int eye);

  private native void requestRender(long nativeService);

  private native void resetTracker(long nativeService);

  private native void setActivity(long nativeService, Activity activity);

  private native void setNVRParamFloatArray(long mNativeService, int index, float[] val);

  private native int setNVRParamIA(long mNativeService, int index, int[] val);

  private native int setNVRParamI_RTN(long mNativeService, int index, int val);

  private native void setNVRParamS(long mNativeService, int index, String val);

  private native void setView(long mNativeService, GLSurfaceView view);

  /**
   * Builds a launch intent for the package and sends it from mActivity; only a successful send
   * creates the verify token.
   */
  private boolean startIntentCore(String packageName)
  {
    Activity activity = mActivity;
    if (activity != null && packageName != null)
    {
      boolean sent = BrisatoVRApi.sendIntent(activity, BrisatoVRApi.getLaunchIntentForPackage(activity, packageName));
      if (sent)
        createVerifyToken();
      return sent;
    }
    Log.e("ccc", "startIntent failed , mActivity is null !");
    return false;
  }

  private native void unlockTracker(long nativeService);

  /**
   * Sets sdkKeyVerifyStatus to 1 on success and 0 on failure; internal channels pass at once.
   * Otherwise the key content is decrypted with the package name as DES key, and its comma fields
   * give a package name and a second key that decrypts the meta value into a message and uid.
   * Checks run in order: empty content or message (error 8), content not starting with the message
   * (10), package mismatch (9). Any error reports verify result 8.
   */
  private void verifySDKKey()
  {
    if (isInternalChannel)
    {
      sdkKeyVerifyStatus = 1;
      return;
    }
    BrisatoVR.logDebug("ready to verify sdk key.");
    BrisatoVR.logDebug("VSK." + "[" + sdkKeyContent + "," + sdkKeyMeta + "] " + BrisatoVRApi.NVR_SDK_VERSION);
    int errorCode = 0;
    if (!TextUtils.isEmpty(sdkKeyContent) && !TextUtils.isEmpty(sdkKeyMeta))
    {
      // Below native version 350 a -1 status is stored under a fixed key before verification runs.
      if (BrisatoVRApi.NVR_SDK_VERSION < 350)
      {
        BrisatoVR.savaDataForKey("_vfy_status", "-1");
      }
      enterVerifySDKKey = true;
      encryFileContent = sdkKeyContent;
      keyStoreInvalid = false;
      BrisatoPluginManager.getInstance().refreshKeyStoreStatus(this);

      String clientPN = getClientPackageName();

      BrisatoVR.logDebug("VSK." + clientPN);
      String packageName = null, encryCompany = null;
      BrisatoDESUtil util = new BrisatoDESUtil();
      util.setKey(clientPN);

      String sKeyContent = util.decryptStr(sdkKeyContent);
      BrisatoVR.logDebug("VSK.." + sKeyContent);
      // 解密后的内容以逗号分隔：第二项为包名，第三项用于解密sdkKeyMeta
      String[] infoContent = sKeyContent.split(",");
      // dataContent starts one element long, so the length check below can tell that the meta
      // value was never decrypted.
      String[] dataContent = {"Default"};
      // With fewer than three fields the meta value is not decrypted; dataContent is then replaced
      // by {"Error", "Error"} below, so the checks compare against "Error" as the message.
      if (infoContent.length >= 3)
      {
        packageName = infoContent[1];
        encryCompany = infoContent[2];
        dataContent = util.decryptStrII(sdkKeyMeta, encryCompany);
        BrisatoVR.logDebug("VSK..." + (packageName == null ? "" : packageName) + "_" + (encryCompany == null ? "" : encryCompany));
      }
      if (dataContent.length < 2)
      {
        dataContent = new String[]{"Error", "Error"};
        BrisatoVR.logDebug("Decrption Failed >>> " + sKeyContent);
      }
      String resMesg = dataContent[0];
      uidDataEncrypted = dataContent[1];
      // 验证公司前缀与包名信息
      if (sKeyContent.length() == 0 || resMesg == null || resMesg.length() == 0)
      {
        sdkKeyVerifyStatus = 0;
        BrisatoVR.logDebug("VSK...." + sKeyContent + "_" + (resMesg == null ? "null" : resMesg));
        errorCode = 8;
      } else if (!sKeyContent.startsWith(resMesg))
      {
        sdkKeyVerifyStatus = 0;
        errorCode = 10;
        BrisatoVR.logDebug("VSK....COMPANY DISMATCH");
      } else if (!(sKeyContent.contains(clientPN) && TextUtils.equals(packageName, clientPN)))
      {
        // Both conditions are needed: the decrypted text must contain the package name somewhere,
        // and its second field must equal it exactly; e.g. field "com.a.b" against package "com.a"
        // passes contains but fails the equality.
        sdkKeyVerifyStatus = 0;
        errorCode = 9;
        BrisatoVR.logDebug("VSK....PKGNAME DISMATCH: [" + (packageName == null ? "" : packageName) + "]");
      } else
      {
        sdkKeyVerifyStatus = 1;
      }

      // Only success returns here; each failure path falls through to notifyVerifyResult with
      // status 8.
      if (errorCode == 0)
      {
        BrisatoVR.logDebug("verify sdk key->" + sdkKeyVerifyStatus + "(0=f,1=s,2=nf,3=ns), p."
          + (packageName == null ? "" : packageName) + ", c." + (resMesg == null ? "" : resMesg));
        return;
      }
      // 校验未通过
      notifyVerifyResult(8, getDeclarePluginIds());
    } else
    {
      BrisatoVR.logDebug("Don't Need Verify SDK Key, because "
        + (sdkKeyContent != null) + "," + (sdkKeyMeta != null));
    }
  }

  private native boolean verifyTokenData(long nativeService, String tokenData);

  @Override
  public void UpdateFBOHeadView(float[] headView)
  {
    setNVRParamFloatArray(NVR_FBO_HEAD_VIEW, headView);
  }

  /**
   * From native version 258 the matrix is sent with two timestamps converted from nanoseconds to
   * milliseconds, e.g. 16,666,667 ns becomes 16.666667; a matrix shorter than 16 floats is
   * ignored. The 18-float buffer is reused across calls.
   */
  @Override
  public void UpdateFBOHeadView2(long timeNs1, long timeNs2, float[] headView)
  {
    if (BrisatoVRApi.NVR_SDK_VERSION < 258)
    {
      UpdateFBOHeadView(headView);
      return;
    }
    if (headView.length >= 16)
    {
      if (mFBOHeadView2Data == null)
        mFBOHeadView2Data = new float[18];
      System.arraycopy(headView, 0, mFBOHeadView2Data, 0, 16);
      // 矩阵后附加两个时间值（纳秒转为毫秒）
      float[] data = mFBOHeadView2Data;
      data[16] = timeNs1 / 1E06F;
      data[17] = timeNs2 / 1E06F;
      setNVRParamFloatArray(NVR_FBO_HEAD_VIEW2, data);
    }
  }

  @Override
  public void UpdateFBOQuaternion(float[] quaternion)
  {
    setNVRParamFloatArray(NVR_FBO_QUATERNION, quaternion);
  }

  /**
   * Only forwarded when an OS manager exists; otherwise the request is dropped.
   */
  @Override
  public void bindThreadCpusetGroup(int group)
  {
    IBrisatoVRManager manager = mBrisatoVROSManger;
    if (manager != null)
      manager.setParameters("bindThreadCpusetGroup", String.valueOf(group));
  }

  /**
   * Type 101 delivers a sync-frame point: x, y and an int code truncated from the third float.
   * Without a listener the array is kept and replayed by setSyncFrameCoordListener; other types
   * are ignored.
   */
  public void callBackFromNative(int type, float[] syncFrameDataArr)
  {
    if (101 == type)
    {
      NVRSyncFrameCoordListener listener = nvrSyncFrameCoordListener;
      if (listener != null)
      {
        listener.onMotionEvent(syncFrameDataArr[0], syncFrameDataArr[1], (int)syncFrameDataArr[2]);
        return;
      }
      this.syncFrameDataArr = syncFrameDataArr;
    }
  }

  /**
   * Widens the left half-angle by fov degrees by moving the near plane while keeping the
   * half-width from config. E.g. half-width 0.03 and near 0.03 give 45 degrees; fov 5 gives
   * tan(50°) = 1.1918, so near becomes 0.0252. Because the current near is reused, a second
   * changeFov(5) starts from 50 degrees and reaches 55; resetFov undoes it. R, T and B are only
   * logged, and native code gets fov×100, e.g. 500.
   */
  @Override
  public void changeFov(float fov)
  {
    float[] config = getNVRConfig();
    float near = curNearValue;
    if (near == -1)
      near = getConfigNear();
    float width = config[9];
    float height = config[1];
    float widthHalf = (config[0] - config[9]) / 2;
    float heightHalf = height / 2;
    float L = (float)(Math.atan(Math.abs(widthHalf / near)) * 180 / Math.PI);
    float R = (float)(Math.atan(Math.abs(width / 2 / near)) * 180 / Math.PI);
    float T = (float)(Math.atan(Math.abs(heightHalf / near)) * 180 / Math.PI);
    float B = (float)(Math.atan(Math.abs(heightHalf / near)) * 180 / Math.PI);
    // 角度制转弧度
    double R_L = Math.toRadians(L + fov);

    curNearValue = (float)(Math.abs(widthHalf) / Math.tan((R_L)));
    Log.d("ccc", "fov now :" + (L + fov) + "," + (R + fov) + "," + (T + fov) + "," + (B + fov) + ",near=" + near);
    setProjectionNearFar(curNearValue, 1000);

    setIntKeyValue(NVR_CHANGE_FOV, (int)(fov * 100));
  }

  @Override
  public void changeReticleStyle(int index)
  {
    setIntKeyValue(NVR_RETICLE_MODE, index);
  }

  /**
   * Runs from preDraw and is off when disabled or when both ranges are 0. Every 300 ms it compares
   * Euler angles with the last sample, index 1 as yaw and 0 as pitch, converting radians to
   * degrees: a yaw change of 0.05 rad is 2.86 degrees, static against a 3 degree range. The first
   * call only stamps the time, and the first comparison is against itself, so it reports static.
   */
  public void checkDeviceStatus(HeadInfo info)
  {
    if (!enabledCheckDevice || (checkYawRange == 0 && checkPitchRange == 0))
      return;
    long now = System.currentTimeMillis();
    if (lastCheckEulerAnglesTime == 0L)
      lastCheckEulerAnglesTime = System.currentTimeMillis();
    if (now - lastCheckEulerAnglesTime > 300L)
    {
      float[] angles = new float[3];
      info.getEulerAngles(angles, 0);
      if (lastCheckEulerAngles == null)
        lastCheckEulerAngles = angles;
      // 弧度差转为角度
      float yawDiff = Math.abs(lastCheckEulerAngles[1] - angles[1]) * 57.29578F;
      float pitchDiff = Math.abs(lastCheckEulerAngles[0] - angles[0]) * 57.29578F;
      NVRDeviceStatusListener listener = deviceStatusListener;
      if (yawDiff <= checkYawRange && pitchDiff <= checkPitchRange)
      {
        if (listener != null)
          listener.deviceStatic();
      } else
      {
        if (listener != null)
          listener.deviceMoving();
      }
      lastCheckEulerAnglesTime = now;
      lastCheckEulerAngles = angles;
    }
  }

  @Override
  public void checkWifiDisplayState()
  {
    setNVRParamI(NVR_WFD_CHECK, 1);
  }

  /**
   * Used only when setSurfaceView installs this object as factory. Native code creates the context
   * from the raw EGL display pointer and the view's surface; the method then returns whatever
   * context is current on this thread, so it relies on the native side leaving its context
   * current. The result is kept for destroySurface.
   */
  @Override
  public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
  {
    if (mNativeService != 0L)
    {
      Surface surface = mView.getHolder().getSurface();
      long eglDisplay = getEGLDisplay(display);
      logStateMachine("=== create context ===" + eglDisplay + "," + (surface == null) + "," + (display == null));
      createNVRContext(mNativeService, eglDisplay, surface);
    } else
    {
      logStateMachine("native service has already 0");
    }
    NVRGLStateListener listener = mGLStateListener;
    if (listener != null)
      listener.onContextCreate();
    EGLContext context = egl.eglGetCurrentContext();
    if (context == EGL10.EGL_NO_CONTEXT)
    {
      Log.e("ccc", (context == null) + " ------createContext failed , Please Check it !------ ");
    }
    renderContext = context;
    return context;
  }

  /**
   * Like createContext: native code builds the surface, and this returns the current draw surface,
   * recorded in renderSurface; it returns null when no view is set.
   */
  @Override
  public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow)
  {
    GLSurfaceView view = mView;
    if (view == null)
      return null;
    if (mNativeService != 0L)
    {
      Surface surface = view.getHolder().getSurface();
      logStateMachine("=== create surface ===" + (surface == null));
      createNVRSurface(mNativeService, getEGLDisplay(display), surface);
    }
    NVRGLStateListener listener = mGLStateListener;
    if (listener != null)
      listener.onSurfaceCreate();
    EGLSurface surface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
    if (surface == null || surface == EGL10.EGL_NO_SURFACE)
    {
      Log.e("ccc", (surface == null) + " ------createWindowSurface failed , Please Check it !------ ");
    }
    renderSurface = surface;
    return surface;
  }

  /**
   * A null key falls back to the package name as DES key, the same key verifySDKKey uses.
   */
  public String desDecryptData(String data, String key)
  {
    // 兼容逻辑：固定数据直接返回成功结果
    if ("kJvgnqUTumoHDdIwDiWuMA==".equals(data))
    {
      BrisatoVR.logDebug("Trigger Verify Compatibility Logic !");
      return "{\"resCode\":0}";
    }
    BrisatoDESUtil util = new BrisatoDESUtil();
    util.setKey(key == null ? getClientPackageName() : key);
    return util.decryptStr(data);
  }

  /**
   * Teardown order: the loader and screenshot threads are joined, the broadcast receiver and 6DOF
   * listener removed, then the native session is freed. The executor and vsync thread stop last
   * and references are dropped; after this mPlatform is null, so engine config queries return
   * empty arrays.
   */
  @Override
  public void destory()
  {
    Thread loadThread = fileLoadThread;
    if (loadThread != null)
    {
      try
      {
        loadThread.join();
        fileLoadThread = null;
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    ScreenShotThread shotThread = brisatoScreenShotThread;
    if (shotThread != null)
    {
      try
      {
        shotThread.shutdown();
        brisatoScreenShotThread.join();
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    NVRActionReceiver receiver = mReceiver;
    if (receiver != null)
    {
      Context context = mContext;
      if (context != null)
      {
        context.unregisterReceiver(receiver);
        mReceiver = null;
        hasRegisterReceiver = false;
      }
    }
    Brisato6DOFService service6DOF = brisato6DOFService;
    if (service6DOF != null)
      service6DOF.unregisterBrisato6DOFListener(brisato6DOFListener);
    long nativeService = mNativeService;
    if (nativeService != 0L)
    {
      destoryNativeApi(nativeService);
      // Zeroed right after freeing, so EventRunnable, queued GL events and every setter see that
      // the session is gone.
      mNativeService = 0L;
      BrisatoVR.logDebug("clear mNativeService to 0, " + System.nanoTime() + "," + mNativeService);
    }
    sensorEventListeners.clear();
    ExecutorService pool = fixedThreadPool;
    if (pool != null && !pool.isShutdown())
    {
      fixedThreadPool.shutdownNow();
      fixedThreadPool = null;
    }
    HandlerThread thread = vsyncThread;
    if (thread != null)
    {
      thread.quitSafely();
      vsyncThread = null;
    }
    mEyeInternal = null;
    mEyeApp = null;
    trackerListener = null;
    mNVREyeInfoListener = null;
    nvrSensor = null;
    mPlatform = null;
    mVSync = null;
    mGLStateListener = null;
    deviceStatusListener = null;
    mHelperCallback = null;
    nvrSyncFrameCoordListener = null;
    brisato6DOFService = null;
    mHeadInfo = null;
  }

  public native void destoryNativeApi(long nativeService);

  /**
   * The GL listener is told first so it can release its objects before the native context goes
   * away.
   */
  @Override
  public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
  {
    NVRGLStateListener listener = mGLStateListener;
    if (listener != null)
      listener.onContextDestory();
    if (mNativeService != 0L)
    {
      logStateMachine("== destroy context ==");
      destoryNVRContext(mNativeService);
      return;
    }
    logStateMachine("== destroy context SERVICE IS NULL==");
  }

  /**
   * Makes the saved render surface and context current before notifying the listener and
   * destroying, so GL cleanup in the listener and in native code has a current context.
   */
  @Override
  public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
  {
    EGLSurface current = renderSurface;
    egl.eglMakeCurrent(display, current, current, renderContext);
    NVRGLStateListener listener = mGLStateListener;
    if (listener != null)
      listener.onSurfaceDestory();
    if (mNativeService != 0L)
    {
      logStateMachine("=== destroy surface ===");
      destoryNVRSurface(mNativeService);
      return;
    }
    logStateMachine("=== destroy surface SERVICE IS NULL ===");
  }

  /**
   * Called for each head pose; the listener receives the shared dispatchHeadInfo object, refreshed
   * in place. The return value is whatever setHeadPoseCallbackPredictTime last stored.
   */
  @Override
  public float dispathHeadPoseData(float[] headPose)
  {
    if (headRotationListener != null)
    {
      dispatchHeadInfo.updateHeadView(headPose);
      headRotationListener.onHeadRotation(dispatchHeadInfo);
    }
    return nextHeadPoseCallbackPT;
  }

  /**
   * Native conversion needs a handle and native version SDK_VERSION_CONVERT_YUV or above; the Java
   * fallback ignores the needScale flag.
   */
  @Override
  public void doConvertYUV420SPToARGB8888(byte[] yuv420sp, int[] rgb, int width, int height, boolean needScale)
  {
    if (mNativeService != 0L && BrisatoVRApi.NVR_SDK_VERSION >= SDK_VERSION_CONVERT_YUV)
    {
      convertYUV420SPToARGB8888(yuv420sp, rgb, width, height, needScale);
      return;
    }
    BrisatoVR.convertYUV420SPToARGB8888(yuv420sp, width, height, rgb);
  }

  @Override
  public void doSaveSensorStatus()
  {
    setNVRParamI(NVR_DO_UPDATE_SENSOR_STATUS, 1);
  }

  @Override
  public void enableFPS(boolean enable)
  {
    setEnableFPS(enable);
  }

  @Override
  public void enableRenderLayer(boolean bIsRenderLayerEnabled)
  {
    this.bIsRenderLayerEnabled = bIsRenderLayerEnabled;
    setIntKeyValue(NVR_RENDER_LAYER_ENABLE, bIsRenderLayerEnabled ? 1 : 0);
  }

  /**
   * Unlike the other setters, this calls the handle overload directly and logs through BrisatoVR
   * when the handle is 0; init calls it with false.
   */
  @Override
  public void enableSingleDisplayDftSensor(boolean enable)
  {
    long nativeService = mNativeService;
    if (nativeService != 0L)
    {
      setNVRParamI(nativeService, NVR_SINGLE_DISPLAY_DIRECTDFT_SENSOR, enable ? 1 : 0);
      return;
    }
    BrisatoVR.logError(" enableSingleDisplayDftSensor failed, mNativeService = 0 !!!");
  }

  /**
   * Queued onto the GL thread; the handle is read when the event runs, so a destory in between
   * turns it into a no-op.
   */
  public void endDTR()
  {
    GLSurfaceView view = mView;
    if (view == null)
      return;
    view.queueEvent(new Runnable()
    {
      @Override
      public void run()
      {
        long nativeService = mNativeService;
        if (nativeService != 0L)
          onDTREnd(nativeService);
      }
    });
  }

  /**
   * From native version 461, packs the region as {x, y, width, height} and returns the native
   * result; otherwise false.
   */
  @Override
  public boolean exportTexture(int textureId, int x, int y, int width, int height, String symbol)
  {
    if (BrisatoVRApi.NVR_SDK_VERSION >= 461)
    {
      long nativeService = mNativeService;
      if (nativeService != 0L)
        return nativeExportTexture(nativeService, textureId, new int[]{x, y, width, height}, symbol);
    }
    return false;
  }
    public BrisatoXRComposer mComposer;

    public int mWidth;
    public int mHeight;
    public boolean mFPS;
    /**
     * Reused buffer for submitFPS: index 0 holds the frame time in ms, index 1 the frames per
     * second.
     */
    public float[] fps;
    /**
     * Config supplied through setNVRConfig; getNVRConfig falls back to it when the legacy manager
     * gives none, and getNVRConfigFull uses it without an OS manager.
     */
    public NVRConfig manualConfig;
    /**
     * Monitor for the handshake between getNVRConfig or getNVRConfigFullStr, which wait up to 500
     * ms, and onVRConfigLoaded, which notifies.
     */
    public final Object mConfigLock;
    public float[] mExtSensorPosition;

    public NVRConfig mConfig;

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Requires native version 468 and an output array longer than 2; an empty array is passed as
     * the first output, and the result is true when the native call returns more than 2.
     */
    @Override
    public boolean getDrawUnitState(int[] lrEyeFovs) {
        if (BrisatoVRApi.NVR_SDK_VERSION >= 468
                && lrEyeFovs != null
                && lrEyeFovs.length > 2) {
            int[] error = new int[0];
            return getNVRParamIA(NVR_DRAW_UNIT_GET, error, lrEyeFovs) > 2;
        }
        return false;
    }

    /**
     * Never returns null: a missing manager or parameter gives an empty array.
     */
    public float[] getNVROSParameters(String key) {
        if (mBrisatoVROSManger != null) {
            float[] parameters = mBrisatoVROSManger.getParametersFloatArray(key);
            return parameters == null ? new float[]{} : parameters;
        }
        return new float[]{};
    }

    public String getNVROSParametersString(String key) {
        if (mBrisatoVROSManger != null) {
            String parameters = mBrisatoVROSManger.getParameters(key);
            return parameters == null || parameters.length() <= 0 ? "" : parameters;
        }
        return "";
    }

    /**
     * -255 marks a missing, empty or unparsable value; e.g. "1.5" gives 1.5 and "abc" gives -255.
     */
    public float getNVROSParameterFloat(String key) {
        String parameters = getNVROSParametersString(key);
        try {
            if (parameters == null || parameters.length() == 0) {
                return -255.0f;
            } else {
                return Float.parseFloat(parameters);
            }
        } catch (Exception ep) {
            Log.e(NVRLog.LOG_TAG, "getNVROSParameterFloat Failed , key=" + key + " , " + ep.getLocalizedMessage());
        }
        return -255.0f;
    }

    /**
     * "declare_marker" is answered locally from the plugin manager as 1 or 0; other keys come from
     * the OS manager as int, with -255 for missing or unparsable values.
     */
    public int getNVROSParameterInt(String key) {
        if (key != null && key.equals("declare_marker"))
            return BrisatoPluginManager.getInstance().isDeclaredPluginId(BrisatoPluginManager.getInstance().getMarkerPluginId()) ? 1 : 0;
        String parameters = getNVROSParametersString(key);
        try {
            if (parameters == null || parameters.length() == 0) {
                return -255;
            } else {
                return Integer.parseInt(parameters);
            }
        } catch (Exception ep) {
            Log.e(NVRLog.LOG_TAG, "getNVROSParameterInt Failed , key=" + key + " , " + ep.getLocalizedMessage());
        }
        return -255;
    }

    @Override
    public void forceFBOLow(boolean flag) {
        setNVRParamI(NVR_FORCE_FRAME_TIME_LOW, flag ? 1 : 0);
    }

    /**
     * Reads another package's private file through a package context, with one read into a buffer
     * sized by available(). Any failure is logged and gives an empty string, and the stream is
     * closed in every case.
     */
    public String getNVRData(String packageName) {
        FileInputStream fis = null;
        try {
            // CONTEXT_INCLUDE_CODE | CONTEXT_IGNORE_SECURITY
            Context context = mContext.createPackageContext(packageName, 3);
            fis = context.openFileInput("");
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            return new String(buffer, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ccc", "NameNotFoundException getDataFromPkg failed ," + packageName + "," + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Log.e("ccc", "FileNotFoundException getDataFromPkg failed ," + packageName + "," + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Log.e("ccc", "UnsupportedEncodingException getDataFromPkg failed ," + packageName + "," + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("ccc", "IOException getDataFromPkg failed ," + packageName + "," + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Three sources: when isLoadEngineConfig is true and the OS service code is 2 or more, the OS
     * parameter array for the chosen key; when that code is below 2, an empty array; otherwise the
     * manager's getNVRConfig or getNVRConfigFull. The load check always tests the full key,
     * whatever getFull is. A service code of -1 is refreshed by parsing the OS version as an int,
     * so "4" works but "4.0" leaves -1.
     */
    @Override
    public float[] getNVREngineConfigArray(boolean getFull) {
        if (mBrisatoVROSManger == null || mPlatform == null) {
            Log.e(NVRLog.LOG_TAG, "getNVREngineConfigArray : NVR Config is null3!");
            return new float[]{};
        }

        if (isLoadEngineConfig(true)) {
            int serv = mPlatform.getOSServiceCode();
            if (serv == -1) {
                try {
                    String osServiceVersion = mBrisatoVROSManger.getServiceVersion();
                    serv = Integer.parseInt(osServiceVersion);
                    mPlatform.setOSServiceVersion(serv);
                } catch (Exception ep) {
                    Log.e(NVRLog.LOG_TAG, "getNVREngineConfigArray : " + ep.getLocalizedMessage());
                }
            }
            if (serv >= 2) {
                Log.d(NVRLog.LOG_TAG, "getNVREngineConfigArray : serv=" + serv + ",getFull=" + getFull);
                return mBrisatoVROSManger.getParametersFloatArray(
                        getFull ? SYSTEM_PARAMETER_KEY_ENGINE_CFG_FULL
                                : SYSTEM_PARAMETER_KEY_ENGINE_CFG
                );
            } else {
                Log.e(NVRLog.LOG_TAG, "getNVREngineConfigArray : NVR Config is null4!, serv=" + serv);
                return new float[]{};
            }
        } else if (mBrisatoVROSManger != null) {
            Log.e(NVRLog.LOG_TAG, "getNVREngineConfigArray : NVR Config getFull." + getFull);
            return getFull ? mBrisatoVROSManger.getNVRConfigFull()
                    : mBrisatoVROSManger.getNVRConfig();
        } else {
            Log.e(NVRLog.LOG_TAG, "getNVREngineConfigArray : NVR Config is null5!");
            return new float[]{};
        }
    }


    /**
     * Copies the OS manager's log level, debug, distortion and FPS flags into static and instance
     * fields; the returned array is always empty.
     */
    public int[] getNVREnvParam() {
        if (mBrisatoVROSManger != null) {
            NVRLog.LOG_LEVEL = mBrisatoVROSManger.getLogLevel();

            NVRUtils.DEBUG = mBrisatoVROSManger.isDebug();

            NVRConfig.DISTORTION = mBrisatoVROSManger.isEnableDistortion() ? 1 : 0;

            mFPS = (isEnableFPS() || mBrisatoVROSManger.isEnableFPS());

            Log.v(NVRLog.LOG_TAG, "=== log level: " + NVRLog.LOG_LEVEL + " distortion: " + NVRConfig.DISTORTION + ",fps:" + mFPS + ",debug:" + NVRUtils.DEBUG);
        } else {
            Log.w(NVRLog.LOG_TAG, "=== cannot find vr os manager");
        }

        return new int[]{};
    }

    /**
     * Lazily creates one composer under this instance's monitor, so concurrent first calls share
     * the same object.
     */
    @Override
    public BrisatoXRComposer getComposer() {
        synchronized (this) {
            if (mComposer == null) {
                mComposer = new BrisatoXRComposer(BrisatoVRServiceGL.this);
            }
        }
        return mComposer;
    }

    @Override
    public Context getContext() {
        if (mContext == null) {
            throw new RuntimeException("why context is null !!! " + (mView.getContext() == null));
        }
        return mContext;
    }

    /**
     * Needs controller model support, a handle and native version 236. Each config type has its
     * own key triple: studio 109, 130, 133; unity 110, 131, 134; anything else 111, 132, 135. The
     * second model string is fetched only from version 415, and only when native code reports both
     * V2 support and a configured V2 parameter.
     */
    @Override
    public ControllerConfig getControllerModelConfig(int configType) {
        if (!isSupportControllerModel()) {
            return null;
        }
        if (mNativeService != 0 && BrisatoVRApi.NVR_SDK_VERSION >= 236) {
            String modelConfig = getNVRParamS(mNativeService,
                    configType == ControllerConfig.CONFIG_TYPE_STUDIO ? 109
                            : configType == ControllerConfig.CONFIG_TYPE_UNITY ? 110 : 111);
            if (TextUtils.isEmpty(modelConfig)) {
                return null;
            }
            boolean isSptModelConfigV2 = false;
            boolean isV2ModelParameterConfigured = false;
            String modelConfigV2 = null;
            if (BrisatoVRApi.NVR_SDK_VERSION >= 415) {
                isSptModelConfigV2 = getNVRParamI(NVR_SUPPORT_CONTROLLER_MODEL_V2) == 1;
                isV2ModelParameterConfigured = getNVRParamI(
                        configType == ControllerConfig.CONFIG_TYPE_STUDIO ? 130
                                : configType == ControllerConfig.CONFIG_TYPE_UNITY ? 131 : 132) == 1;
                if (isSptModelConfigV2 && isV2ModelParameterConfigured) {
                    modelConfigV2 = getNVRParamS(mNativeService,
                            configType == ControllerConfig.CONFIG_TYPE_STUDIO ? 133
                                    : configType == ControllerConfig.CONFIG_TYPE_UNITY ? 134 : 135);
                }
                BrisatoVR.logDebug("[" + configType + "] isSptModelConfigV2=" + isSptModelConfigV2
                        + ",isV2ModelParameterConfigured=" + isV2ModelParameterConfigured + ","
                        + (modelConfigV2 != null ? modelConfigV2.length() : 0));
            }
            ControllerConfig config = new ControllerConfig(modelConfig, modelConfigV2);
            config.configType = configType;
            config.isSptModelConfigV2 = isSptModelConfigV2;
            config.isV2ModelParameterConfigured = isV2ModelParameterConfigured;
            return config;
        }
        return null;
    }

    public String getInternalStorageRootDir() {
        return toFolderPathFormat(Environment.getDataDirectory().getPath());
    }

    public String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Tries the activity, then the view's context, then mContext, and returns an empty string when
     * none is available.
     */
    public String getInternalStorageFilesDir() {
        if (mActivity != null) {
            return toFolderPathFormat(mActivity.getFilesDir().getPath());
        }

        if (mView != null) {
            return toFolderPathFormat(mView.getContext().getFilesDir().getPath());
        }

        if (mContext != null) {
            return toFolderPathFormat(mContext.getFilesDir().getPath());
        }

        Log.e("ccc", "Activity and View is null in getInternalStorageFilesDir method");
        return "";
    }

    /**
     * Prefers the OS manager's channel code, then the legacy manager's, else an empty string.
     */
    @Override
    public String getChannel() {
        if (mBrisatoVROSManger != null) {
            return mBrisatoVROSManger.getChannelCode();
        } else if (mVRManager != null) {
            return mVRManager.getChannel();
        }
        return "";
    }

    /**
     * With the off-axis system property set to "1" and at least 32 config floats, the near plane
     * is index 31; otherwise index 13 when at least 14 floats exist; else the default 0.032.
     */
    @Override
    public float getConfigNear() {
        float[] configCopy = getNVRConfig();
        if ("1".equals(BrisatoVR.getSystemProperty("nvr.ar.offaxis.distortion", "0"))
                && configCopy != null && configCopy.length >= 32) {
            return configCopy[31];
        }
        if (configCopy != null && configCopy.length >= 14) {
            return configCopy[13];
        }
        BrisatoVR.logError("getConfigNear failed, because getNVRConfig return null !!!");
        return 0.032f;
    }

    /**
     * With an OS manager, returns the engine config array, never null. Without one and with
     * mConfig unset, it waits up to 500 ms for onVRConfigLoaded, then asks the legacy manager,
     * then uses manualConfig or a default NVRConfig. A notify sent before the wait starts is not
     * remembered, so the full 500 ms may pass. A landscape size from onSurfaceChanged overrides
     * the config screen size.
     */
    public float[] getNVRConfig() {
        if (mBrisatoVROSManger != null) {
            float[] array = getNVREngineConfigArray(false);
            if (array != null) {
                Log.e(NVRLog.LOG_TAG, "NVR Config is " + Arrays.toString(array));
            } else {
                Log.e(NVRLog.LOG_TAG, "NVR Config is null!");
                array = new float[0];
            }
            return array;
        }

        if (mConfig == null) {
            synchronized (mConfigLock) {
                try {
                    mConfigLock.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mConfig == null) {
                mConfig = mVRManager.getNVRConfig();
                if (mConfig == null) {
                    mConfig = new NVRConfig();
                    if (manualConfig != null) {
                        mConfig = manualConfig;
                    }
                }
            }

        }
        if (mWidth > 0 && mHeight > 0 && mWidth > mHeight) {
            mConfig.setScreen_width(mWidth);
            mConfig.setScreen_height(mHeight);
        }
        float[] floats = mConfig.getNativeData();
        if (floats == null) {
            Log.e(NVRLog.LOG_TAG, "NVR Config is null2!");
            floats = new float[0];
        }
        return floats;
    }

    @Override
    public float[] getNVRConfigArray() {
        return getNVREngineConfigArray(true);
    }

    @Override
    public int getDTRLevel() {
        return getNVRParamI(NVR_DTR_LEVEL);
    }

    public int getFrameLevel() {
        return (mNativeService != 0) ? getNVRParamI(NVR_FRAME_LEVEL) : 0;
    }

    /**
     * The native int is used as an ordinal into ColorSpaceType, matching the ordinals
     * setColorSpaceType sends; GAMMA is returned without a handle.
     */
    @Override
    public ColorSpaceType getColorSpaceType() {
        if (mNativeService != 0) {
            int colorSpace = getNVRParamI(mNativeService, NVR_COLOR_SPACE_TYPE);
            return ColorSpaceType.values()[colorSpace];
        } else {
            return ColorSpaceType.GAMMA;
        }
    }

    /**
     * Declared plugin ids with all spaces removed, e.g. "1, 2" becomes "1,2".
     */
    public String getDeclarePluginIds() {
        return BrisatoPluginManager.getInstance().getDeclaredPluginIds().replace(" ", "");
    }

    /**
     * The native IPD value is divided by 10000, e.g. 640 gives 0.064.
     */
    @Override
    public float getIPD() {
        return getNVRParamI(NVR_GET_IPD) / 10000f;
    }

    @Override
    public float[] getHeadInfoFromExtSensor() {
        return mExtSensorHeadView;
    }

    /**
     * Never null: zeros until the external sensor reports a position.
     */
    @Override
    public float[] getHeadPositionFromExtSensor() {
        return mExtSensorPosition == null ? new float[]{0f, 0f, 0f} : mExtSensorPosition;
    }

    @Override
    public float[] getHeadQuaternionFromExtSensor() {
        return null;
    }

    /**
     * Reads the private long field mEGLDisplay of the EGLDisplay implementation by reflection to
     * hand the raw display pointer to native code; any reflection failure returns 0.
     */
    public long getEGLDisplay(EGLDisplay mEGLDisplay) {
        Class<?> clazz = mEGLDisplay.getClass();
        try {
            Field field = clazz.getDeclaredField("mEGLDisplay");
            field.setAccessible(true);
            return Long.valueOf(field.getLong(mEGLDisplay));
        } catch (NoSuchFieldException e) {
            Log.e("ccc", "getEGLDisplay 0 failed !! " + e.getLocalizedMessage());
        } catch (IllegalAccessException e1) {
            Log.e("ccc", "getEGLDisplay 1 failed !! " + e1.getLocalizedMessage());
        } catch (IllegalArgumentException e2) {
            Log.e("ccc", "getEGLDisplay 2 failed !! " + e2.getLocalizedMessage());
        }
        return 0;
    }

    @Override
    public int getEngineType() {
        return mEngineType;
    }

    public int getEnv() {
        return (EnvChecker.check(mContext)) ? 1 : 0;
    }

    @Override
    public int getIntValue(int key) {
        return getNVRParamI(key);
    }

    @Override
    public String getLocalRotPosData() {
        return getNVRParamS(mNativeService, NVR_EYE_LOCAL_ROT_POS);
    }

    /**
     * Full config comes from the OS only for service code 2 or above, from manualConfig when there
     * is no OS manager, and is empty otherwise.
     */
    public float[] getNVRConfigFull() {
        if (mBrisatoVROSManger != null && mPlatform != null) {
            if (mPlatform.getOSServiceCode() >= 2)
                return getNVREngineConfigArray(true);
            else
                return new float[0];
        } else if (manualConfig != null) {
            return manualConfig.getNativeData();
        } else {
            return new float[0];
        }
    }

    /**
     * Without a full config array, falls back to the legacy manager's config after waiting up to
     * 500 ms on mConfigLock, or to a default config. Otherwise each float is followed by an
     * underscore, e.g. [1.0, 2.5] gives "1.0_2.5_" before StringUtil.joinStrings.
     */
    @Override
    public String getNVRConfigFullStr() {
        float[] config = getNVRConfigFull();
        if (config.length == 0) {
            if (mVRManager != null) {
                NVRConfig mConfig = null;
                synchronized (mConfigLock) {
                    try {
                        mConfigLock.wait(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mConfig = mVRManager.getNVRConfig();
                if (mConfig == null) {
                    Log.e(NVRLog.LOG_TAG, "NVRConfig is null from BrisatoVRManager !!!");
                    mConfig = new NVRConfig();
                }
                return mConfig.toFullString();
            } else {
                Log.e(NVRLog.LOG_TAG, "");
                return "";
            }

        } else {
            String kkk = "";
            for (float k : config) {
                kkk += "" + k + "_";
            }
            return StringUtil.joinStrings(kkk, "");
        }
    }

    @Override
    public HeadInfo getHeadInfo() {
        return mHeadInfo;
    }

    @Override
    public float[] getNativeFBOHeadView() {
        if (mNativeService == 0)
            return null;
        return getHeadInfo(mNativeService);
    }

    @Override
    public int getAPILevel() {
        return 2;
    }

    @Override
    public String getClientPackageName() {
        return mContext == null ? "" : mContext.getPackageName();
    }

    public int getJavaSDKVersion() {
        return BrisatoVRApi.NVR_JAR_VERSION;
    }

    @Override
    public float[] getFPS() {
        return fps;
    }

    @Override
    public int getInputKey(int mkey) {
        return (mNativeService != 0) ? getInputKey(mNativeService, mkey) : -1;
    }

    @Override
    public int getNVRParamFA(int key, float[] v, float[] floats) {
        return (BrisatoVRApi.NVR_SDK_VERSION >= 468 && mNativeService != 0) ? getNVRParamFA(mNativeService, key, v, floats) : 0;
    }

    @Override
    public int getNVRParamIA(int key, int[] a, int[] b) {
        return (BrisatoVRApi.NVR_SDK_VERSION >= 468 && mNativeService != 0) ? getNVRParamIA(mNativeService, key, a, b) : 0;
    }

    /**
     * Two keys are answered in Java: NVR_PROJECTION_NEAR as near×1000 truncated, e.g. 0.032 gives
     * 32, and NVR_NETWORK_AVAILABLE as live connectivity. Without a handle NVR_FADE_ANIM_ENABLE
     * gives -1 and every other key 0.
     */
    @Override
    public int getNVRParamI(int key) {
        if (key == NVR_PROJECTION_NEAR) {
            return (int) (getConfigNear() * 1000);
        }

        if (key == NVR_NETWORK_AVAILABLE) {
            boolean availb = BrisatoRequestUtil.isNetworkAvailable(mContext);
            if (availb) {
                return 1;
            }
            return 0;
        }

        if (mNativeService != 0) {
            return getNVRParamI(mNativeService, key);
        } else {
            if (key == NVR_FADE_ANIM_ENABLE) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public String getNVRParamString(int key) {
        if (mNativeService != 0) {
            return getNVRParamS(mNativeService, key);
        }
        return new String();
    }

    @Override
    public NVRSensor getNVRSensor() {
        return nvrSensor;
    }

    @Override
    public native int getNVRTest();

    @Override
    public NVRTrackerListener getNVRTrackerListener() {
        return trackerListener;
    }

    public native int getNVRParamI(long mNativeService, int key);

    public native String getNVRParamS(long mNativeService, int key);
	public float[] nativeQuaternion;
	public float[] nativeHeadView;

	public boolean loadingGridTextureBmp;
	public boolean interceptTrackerReset;
	public BrisatoVRView brisatoVRView;

    public float trackPositionScale;  //tracking相关

	public int verifyStatus;
	public String pluginIds;

	/**
	 * Delegates with type -1, which always takes the getHeadInfo3 path from version 240.
	 */
	@Override
	public float[] getNativeFBOHeadView(float timeMS) {
		return getNativeFBOHeadView(-1, timeMS);
	}

	/**
	 * A time under 100 is treated as milliseconds and converted to nanoseconds, e.g. 16.6 becomes
	 * 16,600,000; larger values pass unchanged. From version 354 a type other than -1 uses the
	 * per-type read, otherwise getHeadInfo3; below 240 the older call is used. A copy is returned,
	 * so callers cannot alter the shared buffer.
	 */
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

	/**
	 * Returns the shared nativeQuaternion array itself, unchanged when there is no handle or the
	 * version is below 248; callers see it overwritten by the next call.
	 */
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

	/**
	 * Marks the key store invalid when the current time is past its validity time;
	 * notifyVerifyResult then reports status 7.
	 */
	public BrisatoKeyStore getBrisatoKeyStore() {
		BrisatoVR.logDebug("--------NKS Init-------");
		BrisatoKeyStore keyStore = new BrisatoKeyStore(getContext());
		keyStoreInvalid = System.currentTimeMillis() > keyStore.getInValidTime();
		if (keyStoreInvalid) {
			Log.d("ccc", "keyStoreInvalid_" + System.currentTimeMillis() + ">" + keyStore.getInValidTime());
		}
		return keyStore;
	}

	/**
	 * The OS manager's version when present; 1 when EnvChecker.useOsFallback is set; else 0.
	 */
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

	/**
	 * Sends the value under raw key 321 and returns the native result widened to long; 0 without a
	 * handle.
	 */
	@Override
	public long getPredictionTimeMS(int nvrParamIValue) {
		return setNVRParamI_RTN(321, nvrParamIValue);
	}

	@Override
	public int getRealEngineType() {
		return mRealEngineType;
	}

	public native int getReleaseDate();

	/**
	 * Refills the shared mEyeApp array from mEyeInternal on each call; with mRenderOrder 1, index
	 * 0 holds internal eye 1. initEye must have run first.
	 */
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

	/**
	 * The native scale is a percentage: 120 gives 1.2, and 0 or a negative value gives 1.0.
	 */
	@Override
	public float getRenderFovScale() {
		int fov = getNVRParamI(NVR_RENDER_FOV_SCALE);
		if (fov <= 0) {
			return 1.0f;
		}
		return fov / 100.0f;
	}

	/**
	 * Parses a comma list from native code into four ints, e.g. "0,0,1920,1080"; null without a
	 * handle or for an empty string.
	 */
	@Override
	public int[] getRenderLayerParameters() {
		if (mNativeService != 0) {
			int[] parameters = new int[4];
			String layerParameter = getNVRParamS(mNativeService, NVR_RENDER_LAYER_PARAMETERS);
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
		return getNVRParamI(NVR_RENDER_MODE);
	}

	/**
	 * Packs state as handle, 0 for DFT or 1, distortion 1 or 0, 0 for the fallback library or 1,
	 * off-axis 1 or 0; e.g. handle 5000 in DFT mode with distortion on, the main library and no
	 * off-axis gives "5000_0_1_1_0".
	 */
	@Override
	public String getResultStr() {
		String resetVRMode = getNativeService() + "_" + (isDFTMode ? 0 : 1);
		String externalState = (isDistortionEnabled() ? 1 : 0) + "_" + (isLocalSupport ? 0 : 1);
		int offAxis = BrisatoVR.isOffAxisAndMarkerForUnity() ? 1 : 0;
		return resetVRMode + "_" + externalState + "_" + offAxis;
	}

	@Override
	public int getReticleStyle() {
		return getIntValue(NVR_RETICLE_MODE);
	}

	public native int getRevisionVersion();

	/**
	 * Below native version 357 the content is re-derived: the meta value is decrypted with the
	 * current encryFileContent as key, _, * and . become +, / and =, and the result is URL-encoded
	 * and stored back. From 357 it returns the content as verifySDKKey stored it.
	 */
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
		return getNVRParamS(mNativeService, NVR_GET_SYNC_FRAME_URL);
	}

	/**
	 * Requires the OS service version to parse as an int of at least 4; otherwise -1.
	 */
	@Override
	public int getSystemVRMode(int index) {
		if (mBrisatoVROSManger != null && Integer.valueOf(mBrisatoVROSManger.getServiceVersion()) >= 4) {
			return mBrisatoVROSManger.getSystemVRMode(index);
		} else {
			return -1;
		}
	}

	/**
	 * Lazy two-thread pool for grid texture decoding and thread-type 2 events; destory shuts it
	 * down, and the next call creates a new one.
	 */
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

	/**
	 * Native 1 maps to LOCK_FRONT, 2 to LOCK_CURRENT, any other value to LOCK_NONE.
	 */
	@Override
	public TRACKER_LOCK_STATE getTrackerLockState() {
		int lock = getNVRParamI(NVR_TRACKER_LOCK_STATE);
		if (lock == 1) {
			return TRACKER_LOCK_STATE.LOCK_FRONT;
		} else if (lock == 2) {
			return TRACKER_LOCK_STATE.LOCK_CURRENT;
		} else {
			return TRACKER_LOCK_STATE.LOCK_NONE;
		}
	}

	/**
	 * Negative native values are clamped to 0.
	 */
	@Override
	public int getTrackerZRotation() {
		int ret = getNVRParamI(NVR_TRACKER_ROTATION_Z);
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
		setNVRParamI(NVR_ENABLE_GAZE, 0);
	}

	/**
	 * Creates the two internal eyes sharing one NVRConfig, built from engine config with an OS
	 * manager or a default otherwise; mEyeApp is only allocated here and filled by getRenderEyes.
	 */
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
		return getNVRParamI(NVR_DTR_MODE) == 1;
	}

	/**
	 * The OS manager's flag wins; without a manager, native NVR_DISTORTION decides.
	 */
	@Override
	public boolean isDistortionEnabled() {
		if (mBrisatoVROSManger != null) {
			return mBrisatoVROSManger.isEnableDistortion();
		} else {
			return 1 == getNVRParamI(NVR_DISTORTION);
		}
	}

	@Override
	public boolean isEnableDTRPolicy() {
		return 1 == getNVRParamI(NVR_ENABLE_ADJUST_DTR_FRAME);
	}

	@Override
	public boolean isEnableDirectRender() {
		return getNVRParamI(NVR_DIRECT_RENDER) == 1;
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
		return 1 == getNVRParamI(NVR_MULTIVIEW_ENABLE);
	}

	@Override
	public boolean isEnablePredictionPose() {
		return getNVRParamI(NVR_PREDICTION_POSE_ENABLE) == 1;
	}

	@Override
	public boolean isForceFBOLow() {
		return 1 == getNVRParamI(NVR_FORCE_FRAME_TIME_LOW);
	}

	/**
	 * A BrisatoVRView drawing its own texture point answers from that view unless texture points
	 * are disabled globally; otherwise the native gaze state decides.
	 */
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

		return getNVRParamI(NVR_GAZE_STATE) == 1;
	}

	/**
	 * Checks the native library version directly, not the cached NVR_SDK_VERSION; below 243 it is
	 * false.
	 */
	@Override
	public boolean isInteractionSDKEnabled() {
		if (getSDKVersion() < 243) {
			return false;
		}

		return 1 == getNVRParamI(NVR_ENABLED_INTERACTION_SDK);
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
		return 1 == getIntValue(NVR_RENDER_LAYER_USING);
	}

	@Override
	public boolean isRenderOffAxis() {
		return BrisatoVRApi.NVR_SDK_VERSION >= 481
				&& getNVRParamI(NVR_RENDER_OFFAXIS) == 1;
	}

	@Override
	public boolean isRenderOffAxisRot() {
		return BrisatoVRApi.NVR_SDK_VERSION >= 481
				&& getNVRParamI(NVR_RENDER_OFFAXIS_ROT) == 1;
	}

	@Override
	public boolean isRenderPortraitDual() {
		return BrisatoVRApi.NVR_SDK_VERSION >= 481
				&& getNVRParamI(NVR_RENDER_PORTRAIT_DUAL) == 1;
	}

	@Override
	public boolean isSptLocalRotPos() {
		return getNVRParamI(NVR_EYE_LOCAL_ROT_POS) == 1;
	}

	/**
	 * Reads the SDK version lazily when it is still -1; versions up to and including
	 * SDK_VERSION_6_DOF lack 6DOF, above that the plugin declaration decides.
	 */
	@Override
	public boolean isSupport6Dof() {
		if (BrisatoVRApi.NVR_SDK_VERSION == -1) {
			BrisatoVRApi.NVR_SDK_VERSION = getNVRParamI(NVR_GET_SDK_VERSION);
		}

		if (BrisatoVRApi.NVR_SDK_VERSION <= SDK_VERSION_6_DOF) {
			Log.w("ccc", "Not Support 6 Dof ! Version is " + BrisatoVRApi.NVR_SDK_VERSION);
			return false;
		}

		return BrisatoVR.isPlugin6DOFDeclared();
	}

	@Override
	public boolean isSupportControllerModel() {
		return mNativeService != 0 && getNVRParamI(mNativeService, NVR_SUPPORT_CONTROLLER_MODEL) == 1;
	}

	/**
	 * False with the fallback library or no handle; otherwise native isDTRSupport must return 1.
	 * setSurfaceView uses this to choose the EGL factories.
	 */
	@Override
	public boolean isSupportDTR() {
		return !isLocalSupport && mNativeService != 0 && isDTRSupport(mNativeService) == 1;
	}

	/**
	 * A native answer of 0 or more decides; a negative one falls back to: supported only when DTR
	 * is unsupported and OS distortion is off.
	 */
	@Override
	public boolean isSupportDirectRender() {
		int ret = getNVRParamI(NVR_SUPPORT_DIRECT_RENDER);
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
		return 1 == getNVRParamI(NVR_MULTIVIEW_SUPPORT);
	}

	@Override
	public boolean isSupportMultiView2() {
		return 1 == getNVRParamI(NVR_MULTIVIEW_2_SUPPORT);
	}

	@Override
	public boolean isSupportOverlayUI() {
		return ((BrisatoVRApi.NVR_SDK_VERSION >= SDK_VERSION_OVERLAY_UI) && (1 == getIntValue(NVR_SUPPORT_OVERLAY_UI)));
	}

	@Override
	public boolean isSupportReticleStyle() {
		return BrisatoVRApi.NVR_SDK_VERSION >= 278;
	}

	@Override
	public boolean isSyncFrameEnabled() {
		return getNVRParamI(NVR_SYNC_FRAME_ENABLE) == 1;
	}

	/**
	 * Direct render mode excludes sync frames; otherwise version 237 or above is needed.
	 */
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
		return getNVRParamI(NVR_ENABLE_TIMEWARP) == 1;
	}

	public boolean isUseNibSignature() {
		return mNativeService == 0 ? false : isBrisatoApp(mNativeService);
	}

	@Override
	public boolean isUseVREngine() {
		return this.isUseVREngine;
	}

	/**
	 * True once verifySDKKey entered key mode, or whenever both key strings are non-empty.
	 */
	@Override
	public boolean isVerifySDKKeyMode() {
		if (enterVerifySDKKey || (!TextUtils.isEmpty(sdkKeyContent) && !TextUtils.isEmpty(sdkKeyMeta))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isVideoMode() {
		return getNVRParamI(NVR_RENDER_MODE) == 0;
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
		setNVRParamI(NVR_LOCK_SENSOR, 1);
	}

	public native boolean nativeExportTexture(long mNativeService, int Eye, int[] buffer, String filePath);

	/**
	 * Native verify status 2 is reported as result 5, any other value as 0; the key store is
	 * treated as valid again.
	 */
	public void notifySDKKeyVerifyStatusFromNative(int sdkKeyVerifyStatus) {
		BrisatoVR.logDebug("nty kvs:"+sdkKeyVerifyStatus);
		keyStoreInvalid = false;
		this.sdkKeyVerifyStatus = sdkKeyVerifyStatus;
		int stateNow = 0;
		String pluginIds = getDeclarePluginIds();

		stateNow = sdkKeyVerifyStatus == 2 ? 5 : stateNow;

		notifyVerifyResult(stateNow, pluginIds);
	}

	/**
	 * Does nothing in pay mode 0. Otherwise stores the status, 7 when the key store expired, and
	 * schedules plugin parsing on the main thread. preDraw replaces the pose with identity for any
	 * status from 1 to 10, so e.g. the 8 from a failed key check freezes the head rotation.
	 */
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

	/**
	 * Lazy init when no session exists yet, then state 3. States sent under NVR_STATE_CHANGED in
	 * this class: 0 resume, 1 pause, 2 detach, 3 attach, 5 default surface created, 14 GL surface
	 * created.
	 */
	@Override
	public void onAttachWindow() {

		logStateMachine("=== on attach window ===");
		if (mNativeService == 0 && mContext != null) {
			init(mContext);
		}

		setNVRParamI(NVR_STATE_CHANGED, 3);

		BrisatoVR.logDebug("onAttachWindow");
	}

	@Override
	public void onDetached() {

	}

	/**
	 * State 2 must be sent before destory zeroes the handle; afterwards setNVRParamI would only
	 * log.
	 */
	@Override
	public void onDetachWindow() {
		logStateMachine("=== on detach window ===");
		setNVRParamI(NVR_STATE_CHANGED, 2);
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

	/**
	 * Tells native code about the pause while the handle is live, leaves VR mode, then releases
	 * the legacy manager and the receiver.
	 */
	@Override
	public void onPause() {
		logStateMachine("=== on pause  ===");
		setNVRParamI(NVR_STATE_CHANGED, 1);
		leaveVRMode();
		onPauseInternal();
	}

	/**
	 * Clearing mConfig makes the next getNVRConfig reload it after resume; the receiver is
	 * unregistered so onResumeInternal can register a fresh one.
	 */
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

	/**
	 * Clearing loadingGridTextureBmp lets preDraw start a new grid bitmap decode.
	 */
	@Override
	public void onResume() {
		logStateMachine("=== on resume  ===");
		setNVRParamI(NVR_STATE_CHANGED, 0);
		onResumeInternal();

		loadingGridTextureBmp = false;
	}
	public Bitmap gridTextureBmp;
	public boolean configExtraRotationInfo;

	/**
	 * Exits early without a context. Restarts the legacy manager and registers one receiver for
	 * helper, reset and command actions only when none is registered.
	 */
	public void onResumeInternal() {
		logStateMachine("=== on resume internal === registered " + hasRegisterReceiver + "," + (mReceiver == null)
				+ "," + (mActivity != null ? mActivity.getTaskId() : -1));
		if (mContext == null) {
			BrisatoVR.logError("onResumeInternal mContext is null !!!");
			return;
		}
		if (mVRManager != null) {
			mVRManager.onStart(mContext, this);
		}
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

	/**
	 * Native code always receives the new size as two floats, but only landscape sizes, width
	 * above height, are stored and written into mConfig; e.g. 1440x2560 is forwarded but not
	 * stored.
	 */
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
		setNVRParamFloatArray(NVR_STATE_SURFACE_CHANGED, retP);
	}

	public long sensorCallbackTime = 0;

    public boolean checkSensorDataStatus = true;
	public float[] tempPose;
	public int tempPosLen;

	/**
	 * Per-frame pose step on the render thread: applies config eye rotations once, handles grid
	 * texture loading, reads the pose from native code by version and copies it into mHeadInfo and
	 * both internal eyes. Returns null when native code gives fewer than 16 floats, otherwise the
	 * shared mHeadInfo.
	 */
	@Override
	public HeadInfo preDraw() {
		// Extra rotations from the background-loaded config are applied once; setEyeExtraRotation
		// divides by 10, so a configured 25 becomes 2.5.
		if (brisatoSDKConfig != null && isExtraRotationEnabled && !configExtraRotationInfo) {
			setEyeExtraRotation(NVR_LEFT_EXTRA_ROTATION_X, brisatoSDKConfig.getExtraRotX(0));
			setEyeExtraRotation(NVR_LEFT_EXTRA_ROTATION_Y, brisatoSDKConfig.getExtraRotY(0));
			setEyeExtraRotation(NVR_LEFT_EXTRA_ROTATION_Z, brisatoSDKConfig.getExtraRotZ(0));
			setEyeExtraRotation(NVR_RIGHT_EXTRA_ROTATION_X, brisatoSDKConfig.getExtraRotX(1));
			setEyeExtraRotation(NVR_RIGHT_EXTRA_ROTATION_Y, brisatoSDKConfig.getExtraRotY(1));
			setEyeExtraRotation(NVR_RIGHT_EXTRA_ROTATION_Z, brisatoSDKConfig.getExtraRotZ(1));
			configExtraRotationInfo = true;
		}

        // Grid texture loading is split in two: when gridTextureId is -2 the bitmap is decoded on
        // the thread pool, and a later frame on this GL thread uploads it and sends the texture
        // id, since the upload needs the current GL context. loadingGridTextureBmp prevents
        // repeated decodes.
        if (!isDFTMode && this.gridTextureBmp != null && BrisatoVRApi.gridTextureId < 0) {
			BrisatoVRApi.gridTextureId = NVRUtils.initTexture(gridTextureBmp, false);
			this.setIntKeyValue(NVR_DTR_GRID_TEXTURE, BrisatoVRApi.gridTextureId);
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
			// From version 226, when enabled, the untransformed tracker matrix is copied for
			// getOriginalRotationMatrix.
			if (BrisatoVRApi.NVR_SDK_VERSION >= 226 && mHeadInfo.isEnableOriginRotMatrix) {
				float[] originalTracker = getOriginalTracker(mNativeService);
				System.arraycopy(originalTracker, 0, mHeadInfo.getOriginalHeadViewInternal(), 0, 16);
			}
			// Native API by version: below 224 a new array is returned, from 224 to 246 preDraw2
			// fills tempPose, from 247 preDraw247 does; each gives the count of valid floats in
			// tempPosLen.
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

            // Applied after the native read, so the identity overwrites this frame's rotation but
            // leaves the position floats from index 16 untouched.
            if(verifyStatus>0&&verifyStatus<=10) {
                System.arraycopy(tmpIdentityMatrix, 0, tempPose, 0, 16);
                BrisatoVR.logError("Brisato VR SDK Verify Failed, Status is " + verifyStatus);
            }

			// Fewer than 16 floats means no head matrix; the caller gets null and mHeadInfo keeps
			// the previous frame's values.
			if (tempPose == null || tempPosLen < 16) {
				return null;
			}

			// The external sensor position is applied first; a pose longer than 16 floats
			// overwrites it below.
			if (mExtSensorPosition != null) {
				mHeadInfo.setPosition(mExtSensorPosition[0], mExtSensorPosition[1], mExtSensorPosition[2]);
			}
			// Longer poses carry head rotation in 0-15 and position in 16-18. With exactly 40
			// floats the data is per eye: 0-15 and 16-18 are eye 0 rotation and position, 19-34
			// and 35-37 eye 1, index 38 equal to 1 enables per-eye data, and index 39 equal to 0
			// sets the mapping flag.
			if (tempPosLen > 16) {
				mHeadInfo.isIarEnabled = false;
				System.arraycopy(tempPose, 0, mHeadInfo.getHeadViewInternal(), 0, 16);
				System.arraycopy(tempPose, 0, mHeadInfo.getEyeRotation(0), 0, 16);
				System.arraycopy(tempPose, 0, mHeadInfo.getEyeRotation(1), 0, 16);

				// Position is only used when the 6DOF plugin is declared; otherwise head and eye
				// positions are reset to zero.
				if (BrisatoVR.isPlugin6DOFDeclared()) {
					mHeadInfo.setPosition(tempPose[16], tempPose[17], tempPose[18]);
					mHeadInfo.setEyePosition(0, tempPose[16], tempPose[17], tempPose[18]);
					mHeadInfo.setEyePosition(1, tempPose[16], tempPose[17], tempPose[18]);
					ValsaTraConfig.getInstance().notifyPositionData(tempPose[16], tempPose[17], tempPose[18]);
				} else {
					mHeadInfo.setPosition(0, 0, 0);
					mHeadInfo.setEyePosition(0, 0, 0, 0);
					mHeadInfo.setEyePosition(1, 0, 0, 0);
				}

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
			// With BrisatoVRApi.isOculusOsEnv each eye gets its own rotation; otherwise both share
			// the head matrix.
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
		// Watchdog: sensorCallbackTime is 0 before the first sensor event and -1 after stopSensor,
		// so it only warns when events stopped for over 15 s while running, then logs the default
		// gyroscope; it repeats every frame until data resumes.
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

	/**
	 * Two-pass eglChooseConfig: the first call only counts matching configs, the second fills an
	 * array of that size; each config's channel, depth and stencil sizes are then logged.
	 */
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
		// Expects 24 comma-separated floats: 0-8 and 9-17 are two 3x3 rotations, 18-20 and 21-23
		// two positions; fewer values leave the rest 0. Z positions and the first two Euler angles
		// are negated, each rotation is rebuilt in Y, X, Z order, inverted and set on the render
		// eyes, whose order follows mRenderOrder; built-in extra rotation is turned off.
		String[] values = getNVRParamS(mNativeService, NVR_EYE_LOCAL_ROT_POS).split(",");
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
		leftPosition[2] = -leftPosition[2];
		rightPosition[2] = -rightPosition[2];
		float[] leftRot4 = BrisatoVR.mat3X3ToMat4X4(leftRot);
		float[] rightRot4 = BrisatoVR.mat3X3ToMat4X4(rightRot);
		float[] leftEulerAngles = new float[3];
		float[] rightEulerAngles = new float[3];
		mHeadInfo.getEulerAnglesFromMatrix(leftEulerAngles, leftRot4);
		mHeadInfo.getEulerAnglesFromMatrix(rightEulerAngles, rightRot4);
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

	/**
	 * OS service version 13 or above uses the per-package call, older versions the global one;
	 * without an OS manager a broadcast carries the flag.
	 */
	@Override
	public void regHandleNKey(int mode) {
		boolean enable = mode == 1;
		if (mBrisatoVROSManger != null) {
			if (Integer.valueOf(mBrisatoVROSManger.getServiceVersion()) >= 13) {
				mBrisatoVROSManger.setNKeyHandlerWithName(enable, getClientPackageName());
				return;
			}
			mBrisatoVROSManger.setNKeyHandler(enable);
			return;
		}
		if (mContext != null) {
			Intent intent = new Intent("com.brisato.mode.self.action");
			intent.putExtra("brisato_mode", enable);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Wakes one waiter in getNVRConfig or getNVRConfigFullStr; a null config still notifies, so
	 * the waiter falls back to its own defaults.
	 */
	@Override
	public void onVRConfigLoaded(NVRConfig config) {
		if(config != null){
			mConfig = config;	
		}		
		synchronized (mConfigLock) {
            mConfigLock.notify();
		}
	}

	/**
	 * The legacy manager is asked to enable its helper only when both the callback and the manager
	 * exist.
	 */
	public void registerHelperCallback(NVRHelperCallback helperCallback) {
		this.mHelperCallback = helperCallback;
		if(this.mHelperCallback!=null && this.mVRManager!=null){
			this.mVRManager.setEnableHelper(true);
		}
	}

	@Override
	public void onSurfaceCreated() {
		int tid = Process.myTid();
		logStateMachine("=== on surface created ==="+Thread.currentThread().toString()+","+tid);

		// The GL thread id is recorded both with the OS manager and with BrisatoVR.
		this.setNVRParamI(NVR_STATE_CHANGED, 14);
		if(mBrisatoVROSManger != null){
			mBrisatoVROSManger.setParameters("GLThreadId",String.valueOf(tid));
		}
		BrisatoVR.setVrThread(tid);
	}
	public int headPoseDispatchFps;
	/**
	 * The dispatch rate goes to native code; dispathHeadPoseData is where the listener is then
	 * called.
	 */
	@Override
	public void registerHeadPoseListener(final NVRHeadRotationListener headRotationListener, int dispatchFps) {
		this.headRotationListener = headRotationListener;
		this.headPoseDispatchFps = dispatchFps;
		setIntKeyValue(NVR_HEAD_POSE_CALLBACK_FPS, headPoseDispatchFps);
	}
	/**
	 * Duplicates, by equals, are ignored.
	 */
	@Override
	public void registerSensorEventListener(SensorEventListener listener){
		if(sensorEventListeners.contains(listener)){
			return;
		}
		sensorEventListeners.add(listener);
	}

	@Override
	public void requestDrawUnitRender(int unit) {
		if (BrisatoVRApi.NVR_SDK_VERSION >= 462 && mNativeService != 0) {
			setNVRParamI(NVR_DRAW_UNIT_REQ_DRAW, unit);
		}
	}

	@Override
	public void requestRender() {
		if (mNativeService != 0) {
			requestRender(mNativeService);
		}
	}

	/**
	 * No-op unless changeFov is active; restores the config near plane with far 1000 and clears
	 * curNearValue.
	 */
	@Override
	public void resetFov() {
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

	/**
	 * Without an activity, the runnable is posted to a new handler on the context's main looper.
	 */
	@Override
	public void runOnUiThread(Runnable runnable) {
		if (mActivity != null) {
			mActivity.runOnUiThread(runnable);
			return;
		}
		new Handler(mContext.getMainLooper()).post(runnable);
	}

	// threadType: 0 = handler thread, 1 = GL thread, 2 = thread pool
	public void sendEventForThread(final int eventId, int threadType) {
		// Delivery by thread type: 0 posts to mHandler, created lazily; 1 queues on the GL thread,
		// preferring queueEvent2 of a BrisatoVRView; 2 runs on the thread pool and drops the event
		// once the handle is 0. If the needed handler or view is missing, or the type is unknown,
		// the event is dropped without a log.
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
					if (mNativeService == 0) {
						return;
					}
					new EventRunnable(eventId).run();
				}
			});
		}
	}
    public NVRScreenShotListener mOnScreenShotListener;
    public String screenShotFileName;
    public int screenShotXStart;
    public int screenShotYStart;
    public int screenShotWidth;
    public int screenShotHeight;
    public boolean allowDtrThreadSleep;

    /**
     * Throws when the activity lacks the category. The native side gets the activity only from
     * version 206 with a live handle, and the app token check runs again and may throw.
     */
    @Override
    public void setActivity(Activity activity) {
        this.mActivity = activity;

        // Check that the activity declares the NVR category.
        if(!isValidCategory(mActivity)){
            throw new IllegalArgumentException("\nNVR CATEGORY CHECK FAILED:  com.brisato.intent.category.NVR " +
                    "is not declared as category in activity tag. Do you forget to register it in AndroidManifest.xml?\n");
        }

        if (null != mActivity) {
            EnvChecker.init(mActivity); //Init some params;
        }

        initHandle();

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

    /**
     * Read by the receiver: IME status commands reach native code only while this is true.
     */
    @Override
    public void setAllowDtrThreadSleep(boolean enable) {
        if (allowDtrThreadSleep != enable) {
            allowDtrThreadSleep = enable;
        }
    }

    /**
     * Updates the legacy and OS managers but, unlike setCPUPerformanceLevel, does not send
     * NVR_CPU.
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
        setNVRParamI(NVR_CPU, level);
    }

    @Override
    public void setCheckDeviceStatus(boolean enabledCheckDevice, float checkYawRange, float checkPitchRange) {
        this.enabledCheckDevice = enabledCheckDevice;
        this.checkYawRange = checkYawRange;
        this.checkPitchRange = checkPitchRange;
    }


    @Override
    public void setColorSpaceType(ColorSpaceType type) {
        if(mNativeService != 0){
            setNVRParamI(mNativeService, NVR_COLOR_SPACE_TYPE, type.ordinal());
        }
    }

    @Override
    public void setDTRFrameFloorLevel(int level) {
        this.setNVRParamI(NVR_SET_DTR_POLICY_FLOOR, level);
    }

    /**
     * Unlike setDTRLevelJNI, which only updates the managers, this also sends NVR_DTR_LEVEL.
     */
    @Override
    public void setDTRLevel(int level) {
        if(mBrisatoVROSManger != null){
            mBrisatoVROSManger.setDTRLevel(level);
        }
        setNVRParamI(NVR_DTR_LEVEL, level);
    }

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
        this.setNVRParamI(NVR_DTR_MODE, isOpen ? 1 : 0);
    }


    @Override
    public void setDeviceStatusListener(NVRDeviceStatusListener statusListener) {
        this.deviceStatusListener = statusListener;

    }

    @Override
    public boolean setDisplayContentSecure(boolean isEnable) {
        if (BrisatoVRApi.NVR_SDK_VERSION >= 468) {
            setNVRParamI(NVR_SECURE_CONTENT, isEnable ? 1 : 0);
            return true;
        }
        return false;
    }

    @Override
    public void setDisplayQuality(int level) {
        this.setNVRParamI(NVR_DISPLAY_QUALITY, level);
    }

    @Override
    public void setDistortionEnable(boolean distortionEnabled) {
        this.setNVRParamI(NVR_DISTORTION, (distortionEnabled) ? 1 : 0);
    }

    /**
     * From version 462: the three-element form carries the draw unit, a fixed 1000 and the frame
     * rate; setDrawUnitMode sends the two-element form under the same key.
     */
    @Override
    public void setDrawUnitFixFrameRate(int drawUnitType, int frameRate) {
        if(BrisatoVRApi.NVR_SDK_VERSION >= 462 && mNativeService != 0){
            setNVRParamIntArray(NVR_DRAW_UNIT_MODE, new int[]{drawUnitType, 1000, frameRate});
        }
    }

    @Override
    public void setDrawUnitMode(int drawUnitType, int drawMode) {
        if(BrisatoVRApi.NVR_SDK_VERSION >= 462 && mNativeService != 0){
            setNVRParamIntArray(NVR_DRAW_UNIT_MODE, new int[]{drawUnitType, drawMode});
        }
    }

    @Override
    public void setEnableBlackBoarder(boolean isEnabled) {
        this.setNVRParamI(NVR_DTR_BLACK_BOARDER, (isEnabled) ? 1 : 0);
    }

    @Override
    public void setEnableDTRPolicy(boolean isAutoSwitch) {
        this.setNVRParamI(NVR_ENABLE_ADJUST_DTR_FRAME, (isAutoSwitch) ? 1 : 0);
    }

    @Override
    public void setEnableDirectRender(boolean enable) {
        this.setNVRParamI(NVR_DIRECT_RENDER, enable ? 1 : 0);
    }

    @Override
    public boolean setEnableDisplayOut(boolean enable) {
        if (BrisatoVRApi.NVR_SDK_VERSION >= 468) {
            setNVRParamI(NVR_DISPLAY_OUT_ALLOW, enable ? 1 : 0);
            return true;
        }
        return false;
    }

    /**
     * Keeps the Java flag and native state in step; isEnableFPS reads the flag, not native code.
     */
    @Override
    public void setEnableFPS(boolean enable) {
        this.isEnableFPS = (enable) ? 1 : 0;
        this.setNVRParamI(NVR_ENABLE_FPS, isEnableFPS);
    }

    @Override
    public void setEnableMSAA(boolean isEnable) {
        if(0 != mNativeService){
            this.setNVRParamI(NVR_ENABLE_MSAA, (isEnable) ? 1 : 0);
        }
    }

    @Override
    public void setEnableMultiView(boolean isEnable) {
        this.setNVRParamI(NVR_MULTIVIEW_ENABLE, isEnable ? 1 : 0);
    }

    @Override
    public void setEnableOriginalRotationMatrix(boolean enableOriginalRotationMatrix) {
        if(mHeadInfo != null){
            mHeadInfo.isEnableOriginRotMatrix = enableOriginalRotationMatrix;
        }
    }

    @Override
    public void setEnableSyncFrame(boolean enable) {
        this.setNVRParamI(NVR_SYNC_FRAME_ENABLE, enable ? 1 : 0);
    }

    @Override
    public void setEnableSysUIChecker(boolean enable) {
        if(BrisatoVRApi.NVR_SDK_VERSION >= 462 && this.mNativeService != 0) {
            this.setNVRParamI(NVR_SYSUI_CHECKER, enable ? 1 : 0);
        }
    }

    @Override
    public void setEnableWifiDisplay(boolean enable) {
        this.setNVRParamI(NVR_WFD_ENABLE, enable ? 1 : 0);
    }

    /**
     * Values arrive in tenths of a degree, e.g. 15 sets 1.5; the enable key turns extra rotation
     * on for both eyes only for 1, and any other key is ignored. Indices follow getRenderEyes
     * order.
     */
    public void setEyeExtraRotation(int key, int yaw) {
        if (getRenderEyes() == null) {
            BrisatoVR.logError("Render Eyes is null !!!");
            return;
        }
        switch (key) {
            case NVR_LEFT_EXTRA_ROTATION_X:
                getRenderEyes()[0].setEyeExtraRotationX(yaw / 10.0f);
                break;
            case NVR_LEFT_EXTRA_ROTATION_Y:
                getRenderEyes()[0].setEyeExtraRotationY(yaw / 10.0f);
                break;
            case NVR_LEFT_EXTRA_ROTATION_Z:
                getRenderEyes()[0].setEyeExtraRotationZ(yaw / 10.0f);
                break;
            case NVR_RIGHT_EXTRA_ROTATION_X:
                getRenderEyes()[1].setEyeExtraRotationX(yaw / 10.0f);
                break;
            case NVR_RIGHT_EXTRA_ROTATION_Y:
                getRenderEyes()[1].setEyeExtraRotationY(yaw / 10.0f);
                break;
            case NVR_RIGHT_EXTRA_ROTATION_Z:
                getRenderEyes()[1].setEyeExtraRotationZ(yaw / 10.0f);
                break;
            case NVR_EXTRA_ROTATION_ENABLED:
                getRenderEyes()[0].enableEyeExtraRotation(yaw == 1);
                getRenderEyes()[1].enableEyeExtraRotation(yaw == 1);
                break;
        }
    }

    /**
     * Returns 1 or 0 from the OS manager, and 0 without one.
     */
    public int setFIFOSched(int priority, int bufCount) {
        if(mBrisatoVROSManger != null){
            boolean rst = mBrisatoVROSManger.setThreadSchedFifo(getClientPackageName(), android.os.Process.myPid(), priority, bufCount);
            return rst ? 1 : 0;
        }else{
            Log.e(NVRLog.LOG_TAG, "set fifo sched failed since manager is null");
        }
        return 0;
    }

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
        setNVRParamI(NVR_GPU, level);
    }

    @Override
    public void setGameMode(boolean enable) {
        this.setNVRParamI(NVR_GAME_MODE, enable ? 1 : 0);
    }

    @Override
    public void setGazeColor(float r, float g, float b) {
        setNVRParamFloatArray(NVR_GAZE_COLOR, new float[]{r, g, b});
    }

    @Override
    public void setGazeDistance(float dis) {
        setNVRParamFloatArray(NVR_GAZE_DISTANCE, new float[]{dis});
    }

    @Override
    public void setGazeScale(float scale) {
        setStringKeyValue(NVR_GAZE_SCALE, String.valueOf(scale));
    }

    @Override
    public void setGazeSize(int size) {
        setNVRParamI(NVR_GAZE_SIZE, size);
    }

    @Override
    public void setHeadPoseCallbackPredictTime(float second) {
        nextHeadPoseCallbackPT = second;
    }

    @Override
    public void setIpd(float ipd) {
        this.setNVRParamI(NVR_SET_IPD_FROM_USER, (int)(1000.0f * ipd));
    }

    /**
     * A sync-frame point that arrived before any listener is replayed once and cleared.
     */
    @Override
    public void setSyncFrameCoordListener(NVRSyncFrameCoordListener listener) {
        nvrSyncFrameCoordListener = listener;
        if(syncFrameDataArr != null){
            nvrSyncFrameCoordListener.onMotionEvent(syncFrameDataArr[0], syncFrameDataArr[1], (int)syncFrameDataArr[2]);
            syncFrameDataArr = null;
        }
    }

    /**
     * Immersive sticky full screen, applied on the UI thread; called from init and on every
     * resume.
     */
    public void setImmersiveSticky() {
        if (mActivity == null) {
            return;
        }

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

    /**
     * Values are sent as floats, so ints beyond 16,777,216 in magnitude may not convert exactly.
     */
    @Override
    public void setIntArrayKeyValue(int key, int[] value) {
        if (mNativeService != 0) {
            float[] f = new float[value.length];
            int index = 0;
            for (int i : value) {
                f[index++] = i;
            }
            setNVRParamFloatArray(mNativeService, key, f);
        }
    }

    /**
     * Keys from NVR_LEFT_EXTRA_ROTATION_X to NVR_EXTRA_ROTATION_ENABLED are handled in Java by
     * setEyeExtraRotation and never reach native code.
     */
    @Override
    public void setIntKeyValue(int key, int value) {
        if(key >= NVR_LEFT_EXTRA_ROTATION_X && key <= NVR_EXTRA_ROTATION_ENABLED){
            setEyeExtraRotation(key, value);
            return;
        }
        setNVRParamI(key, value);
    }

    @Override
    public void setLowPowerMode(boolean enabled) {
        setNVRParamI(NVR_LOW_POWER, enabled ? 1 : 0);
    }

    /**
     * A manual config replaces mConfig immediately; null only clears the manual fallback.
     */
    @Override
    public void setNVRConfig(NVRConfig config) {
        manualConfig = config;
        if (null != manualConfig) {
            mConfig = manualConfig;
        }
    }
    public boolean notifyEyeInfoListener;
    public SparseArray<float[]> eyeFrustumArr;

    /**
     * Null is ignored. The first listener set before any frustum notification gets the cached
     * frustums replayed; once notifyEyeInfoListener is true, later listeners wait for new updates.
     */
    @Override
    public void setNVREyeInfoListener(NVREyeInfoListener listener) {
        if(listener == null){
            return;
        }
        mNVREyeInfoListener = listener;
        if(!notifyEyeInfoListener){
            notifyEyeInfoListener = true;
            if (eyeFrustumArr != null) {
                for (int i = 0; i < eyeFrustumArr.size(); i++) {
                    mNVREyeInfoListener.onFurstumUpdate(eyeFrustumArr.keyAt(i), eyeFrustumArr.valueAt(i));
                }
            }
        }
    }

    @Override
    public void setNVRGLStateListener(NVRGLStateListener l) {
        this.mGLStateListener = l;
    }

    public void setNVROSParameterFloat(String key, float value) {
        if(mBrisatoVROSManger != null && key != null){
            mBrisatoVROSManger.setParameters(key, "" + value);
        }
    }

    /**
     * "check_sensor_data" toggles the preDraw watchdog locally and is not sent to the OS.
     */
    public void setNVROSParameterInt(String key, int value) {
        if ("check_sensor_data".equals(key)) {
            checkSensorDataStatus = value == 1;
            return;
        }
        if (mBrisatoVROSManger != null && key != null) {
            mBrisatoVROSManger.setParameters(key, "" + value);
        }
    }

    /**
     * "_fbo_info_" goes to video capture: "-1" clears the buffer ids, otherwise "a,b" is passed as
     * (b, a), e.g. "3,7" gives setBufferId(7, 3).
     */
    public void setNVROSParameterString(String key, String value) {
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

    /**
     * Without a handle the write is lost and only logged, so callers rely on initNativeApi having
     * run.
     */
    @Override
    public void setNVRParamI(int key, int param) {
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
        return mNativeService != 0 ? setNVRParamI_RTN(mNativeService, key, param) : 0;
    }

    @Override
    public int setNVRParamIntArray(int key, int[] param) {
        if(mNativeService != 0){
            return setNVRParamIA(mNativeService, key, param);
        }
        return 0;
    }

    /**
     * Always -1; the native overload is not called.
     */
    @Override
    public int setNVRParamStr(int key, String[] param) {
        return -1;
    }

    public native int setNVRParamStr(long nativeService, int key, String[] param);

    /**
     * Handles names like "screenshot_1920_1080", where fields 1 and 2 are width and height. The
     * worker thread is created and started on first use, with a 16 ms sleep to let it start. If a
     * shot is still in progress, the new frame is rejected through onFailed; otherwise pixels,
     * region and listener are handed over and the thread is woken.
     */
    public void setBytesArray(String name,byte[] data){
        if(name.contains("screenshot")){
            String array[] = name.split("_");
            final int width = Integer.valueOf(array[1]);
            final int height = Integer.valueOf(array[2]);
            if(brisatoScreenShotThread == null){
                brisatoScreenShotThread = new ScreenShotThread(screenShotFileName,data,width,height);
                brisatoScreenShotThread.start();
                try{
                    Thread.sleep(16);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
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


    @Override
    public void setNVRTrackerListener(NVRTrackerListener listener) {
        this.trackerListener = listener;
    }

    public void setNativeService(long nativeService) {
        this.mNativeService = nativeService;
    }

    @Override
    public void setOverlayUIPosition(float x, float y) {
        setNVRParamFloatArray(NVR_OVERLAY_UI_POSITION, new float[]{x, y});
    }

    @Override
    public void setOverlayUISize(float w, float h) {
        setNVRParamFloatArray(NVR_OVERLAY_UI_SIZE, new float[]{w, h});
    }

    @Override
    public void setPerformanceLevel(int level) {
        if(mBrisatoVROSManger != null){
            mBrisatoVROSManger.setCPULevel(level);
            mBrisatoVROSManger.setGPULevel(level);
        }
        setNVRParamI(NVR_PERFORMANCE, level);
    }

    @Override
    public void setProjectionNearFar(float near, float far) {
        setNVRParamFloatArray(NVR_PROJECTION_NEARFAR, new float[]{near, far});
    }

    @Override
    public void setQCOMFoveationLevel(int level) {
        setNVRParamI(NVR_SET_QCOM_FOVEATION_LEVEL, level);
    }

    @Override
    public void setRenderMode(int mode) {
        this.setNVRParamI(NVR_RENDER_MODE, mode);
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
     * Only the first non-null view is kept. With DTR support, the main library and a DTR engine,
     * this object becomes both EGL factories, so native code owns the context and surface;
     * otherwise the default factories below are used. The EGL context is kept across pauses.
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
        if(!isSupportDTR() || isLocalSupport || mEngineType == -1){
            mView.setEGLContextFactory(new DefaultContextFactory());
            mView.setEGLWindowSurfaceFactory(new DefaultWindowSurfaceFactory());
        }else{
            mView.setEGLContextFactory(this);
            mView.setEGLWindowSurfaceFactory(this);
        }

        mView.setPreserveEGLContextOnPause(true);

    }

    /**
     * Without an OS manager, a broadcast carries true for any non-zero mode.
     */
    @Override
    public void setSystemVRMode(int mode) {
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
        setNVRParamI(NVR_ENABLE_TIMEWARP, enable ? 1 : 0);
    }

    /**
     * Ignored without a handle. Non-positive values become 1; native code gets the scale ×100
     * truncated, e.g. 1.5 gives 150. startSensor multiplies external positions by the stored
     * scale.
     */
    @Override
    public void setTrackPositionScale(float trackPositionScale) {
        if(mNativeService == 0){
            return;
        }
        if (trackPositionScale <= 0.0f) {
            trackPositionScale = 1.0f;
        }
        int v = (int) (trackPositionScale * 100.0f);
        this.trackPositionScale = trackPositionScale;
        setNVRParamI(NVR_CHANGE_POSITION_FACTOR, v);
    }

	/**
	 * Fallback factory for non-DTR paths: requests an OpenGL ES 2 context with the standard
	 * EGL_CONTEXT_CLIENT_VERSION attribute and keeps it in renderDefaultContext for
	 * DefaultWindowSurfaceFactory.destroySurface.
	 */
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
	
	/**
	 * Creates a normal window surface and reports state 5; renderDefaultSurface records the draw
	 * surface current at that moment, so destroySurface can make it current again.
	 */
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
			setIntKeyValue(NVR_STATE_CHANGED, 5);
			renderDefaultSurface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
			if (mGLStateListener != null) {
				mGLStateListener.onSurfaceCreate();
			}
			return surface;

		}

		/**
		 * Makes the saved surface and context current, notifies the listener, frees the native
		 * surface data, then destroys the EGL surface.
		 */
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
	

	/**
	 * Receiver registered in onResumeInternal. Its branches show or hide the helper by the act
	 * extra (0 shows), reset the tracker and sensor unless resets are intercepted while always
	 * telling the tracker listener, or run a command given by CMD_KEY and an int or string
	 * CMD_VALUE.
	 */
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

				// An IME status command sets native DTR thread sleep only when allowDtrThreadSleep
				// is on; every other command goes to BrisatoVRApi.parseAdbCMD, with
				// Integer.MIN_VALUE when the value is not an int.
				if (TextUtils.equals(mKey, "IME_SHOW_STATUS") && !getClientPackageName().equals("") && allowDtrThreadSleep) {
					setNVRParamI(NVR_DTR_THREAD_SLEEP, mValuei);
				}else{
					BrisatoVRApi.parseAdbCMD(BrisatoVRServiceGL.this,mKey,mValuei,mValueStr);
				}

			}
		}
	}

	public EGLContext renderDefaultContext;
	public EGLSurface renderDefaultSurface;

	@Override
	public void setUseVREngine(boolean isUse) {
		this.isUseVREngine = true;
	}
	
	//Lifecycle
	@Override
	public void setVRState(boolean isInVR){}

	/**
	 * The token is created only when the intent was sent.
	 */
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

	/**
	 * Off the main thread, the send is posted to the UI thread and false is returned at once, even
	 * if the send later succeeds.
	 */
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
		// Each sensor event with a live handle goes to native code, then to registered listeners,
		// and stamps sensorCallbackTime for the preDraw watchdog. Positions are scaled in place by
		// trackPositionScale before storing. The 6DOF listener is unregistered after the sensor
		// starts.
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
		// -1 keeps the preDraw watchdog quiet until the next sensor event.
		sensorCallbackTime = -1;
	}

	@Override
	public void stopTracker() {}

	/**
	 * Runs on the UI thread through the activity, or is posted to the VR view when there is no
	 * activity.
	 */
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
	
	/**
	 * The ChoreographerVSync is created once and reused; its callback ignores frames once
	 * stopVsyncCore has cleared mVSync, and forwards frame times only with a live handle.
	 */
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
		
		setNVRParamI(NVR_SCREEN_SHOT_ENABLE, 1);
	}

	public void unregisterHelperCallback() {
		mHelperCallback = null;
		if (mVRManager != null) {
			mVRManager.setEnableHelper(false);
		}
	}

	// CALLBACK
	public void updateEyeFrustum(int channel, float[] frustum) {
		// Frustums are cached per channel, even null ones, so setNVREyeInfoListener can replay
		// them; a listener already set gets them now.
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

	/**
	 * Skipped under EnvChecker.skipVerify, on the OS variant, without an activity, or for launcher
	 * packages. Unless the launch intent sets brisato_sign_verify to false, isBrisatoApp must
	 * pass; then a string extra must name the initiator, and the native token check must accept
	 * it. Each failure throws a RuntimeException.
	 */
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
	
	/**
	 * Position tracking is downgraded to rotation when 6DOF is unsupported; the mode value goes to
	 * raw key 48.
	 */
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
		setNVRParamI(NVR_TRANSLUCENT_ENABLE, enable ? 1:0);
	}

	@Override
	public void setTranslucentAlpha(float alpha) {
		float[] val = new float[]{alpha};
		setNVRParamFloatArray(NVR_TRANSLUCENT_VALUE, val);
	}

	@Override
	public void startVideoMode() {
		setNVRParamI(NVR_RENDER_MODE, 0);
	}

	@Override
	public void stopVideoMode() {
		setNVRParamI(NVR_RENDER_MODE, 1);
	}

	/**
	 * Gaze is requested regardless; the return value is only the support flag set in init.
	 */
	@Override
	public boolean showGaze() {
		setNVRParamI(NVR_ENABLE_GAZE, 1);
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

	/**
	 * Only sent with an OS manager, as [frame time ms, fps] in the reused fps array.
	 */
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
		setNVRParamFloatArray(NVR_3rd_POSE_DATA, data);
	}

	public String toFolderPathFormat(String path){
		// A null or empty path gives "/".
		if(path == null || path.length() == 0) return "/";
        if(path.charAt(path.length() - 1) != '/'){
        	path = path + "";
        }
        return path;
	}
	
	@Override
	public void updateReticleImageTexture(int textureId) {
		setIntKeyValue(NVR_RETICLE_TEXTURE, textureId);
	}
	
	/**
	 * The path is sent as a string under NVR_RETICLE_MODE, the key whose int value
	 * changeReticleStyle writes.
	 */
	@Override
	public void updateReticleAnimationPath(String path) {
		setStringKeyValue(NVR_RETICLE_MODE, path);
	}
	
	@Override
	public void startAsyncHeadPoseCallback(){		
        setIntKeyValue(NVR_HEAD_POSE_CALLBACK, 1);
	}
	
	@Override
	public void stopAsyncHeadPoseCallback(){
		setIntKeyValue(NVR_HEAD_POSE_CALLBACK, 0);
	}
}
