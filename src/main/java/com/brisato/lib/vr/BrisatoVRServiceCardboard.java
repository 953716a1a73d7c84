/*
 * Wraps the Cardboard view library so that a client NVRStereoRenderer can draw a stereo VR frame,
 * and forwards runtime data from the tracker, sensors and system service to it. The constructor
 * loads a native library, reads settings and lens configuration from an optional system VR
 * manager, picks a head-tracking source, and may install an MSAA EGL config chooser. For each
 * frame the Cardboard view calls onNewFrame, then onDrawEye once per eye, then onFinishFrame;
 * these build a HeadInfo and an NVREye from the chosen tracker, apply lock and verify overrides,
 * pass them to the renderer, and draw the gaze reticle and overlay UI on top. onPause and onResume
 * stop and start the sensors, the broadcast receiver and the Cardboard API, and carry
 * field-of-view edits across a pause. Many interface methods that this Cardboard path does not use
 * return fixed values or do nothing.
 */
package com.brisato.lib.vr;

import android.app.Activity;
import android.app.IBrisatoVRManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.google.vrtoolkit.cardboard.CardboardDeviceParams;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.CardboardViewApi;
import com.google.vrtoolkit.cardboard.CardboardViewNativeImpl;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.FieldOfView;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;
import com.brisato.api.ControllerConfig;
import com.brisato.lib.vr.composer.BrisatoXRComposer;
import com.brisato.lib.vr.listener.NVRDeviceStatusListener;
import com.brisato.lib.vr.listener.NVREyeInfoListener;
import com.brisato.lib.vr.listener.NVRHeadRotationListener;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.lib.vr.listener.NVRSyncFrameCoordListener;
import com.brisato.lib.vr.listener.NVRTrackerListener;
import com.brisato.lib.vr.listener.NVRVerifyListener;
import com.brisato.lib.vr.model.BrisatoColorRect;
import com.brisato.lib.vr.model.BrisatoMatrixState;
import com.brisato.lib.vr.model.BrisatoPoint;
import com.brisato.lib.vr.model.BrisatoTexture2DUI;
import com.brisato.lib.vr.model.BrisatoTextureRect;
import com.brisato.lib.vr.sensor.NVRSensor;
import com.brisato.lib.vr.sensor.NVRSensorListener;
import com.brisato.lib.vr.sensor.ValsaTraConfig;
import com.brisato.lib.vr.tracker.HeadInfo;
import com.brisato.lib.vr.tracker.TrackerNative;
import com.brisato.lib.vr.verify.BrisatoRequestUtil;
import com.brisato.lib.vr.video.BrisatoVideoCapture;
import com.brisato.vrconfig.NVRConfig;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * 这个类是SDK中封装Google Cardboard框架的包装类，
 * 并把运行时数据传递给合适的实现类。
 */
public class BrisatoVRServiceCardboard  implements BrisatoVRService, BrisatoVRClient,CardboardView.StereoRenderer
{
	//---------静态系统参数定义---------
	public static String SYSTEM_PARAMETER_KEY_ENGINE_CFG = "get_engine_config";
	/**
	 * Key passed to the system manager's getParametersFloatArray when the full engine config array
	 * is wanted instead of the short one.
	 */
	public static String SYSTEM_PARAMETER_KEY_ENGINE_CFG_FULL = "get_engine_config_full";
	/**
	 * System parameter read in the constructor; the value "1" turns on the texture-based reticle,
	 * and any other non-null value turns it off.
	 */
	public static String SYSTEM_PARAMETER_KEY_POINT_TEXTURE_MODE = "nvr.point.mode";
	//---------静态系统参数定义---------

	public Context mContext;
	/**
	 * May be set from the constructor when the Context is an Activity, or later through
	 * setActivity.
	 */
	public Activity mActivity;
	public BrisatoXRComposer mComposer = null;
	/**
	 * Client renderer that receives every frame callback; it stays null until setRenderer runs,
	 * and until then the frame callbacks draw nothing for the client.
	 */
	public NVRStereoRenderer mRenderer;
	/**
	 * Non-null only when the Android sensor source is used with the NVR tracker and its native API
	 * started; otherwise head pose comes from the Cardboard HeadTransform or the external sensor.
	 */
	public TrackerNative trackerNative;
	public NVRSensor nvrSensor;
	public HeadInfo headInfo;
	public NVRViewPort viewPort;
	/**
	 * Eye objects that are reused and refreshed each frame by transEye; both share mPara, so
	 * setFov updates the two together.
	 */
	public NVREye leftEye;
	public NVREye rightEye;
	public ProjectionParams mPara;
	public TrackerMode trackerMode;
	public NVRTrackerListener trackerListener;

	//广播接受:用来监听控制指令
	public NVRActionReceiver mReceiver;

	//OS方式提供的服务
	public IBrisatoVRManager mBrisatoVROSManger = null;

	//Gazeu Utilities
	public BrisatoPoint pointUI;
	//Gaze
	public BrisatoTextureRect gazeTextureRect;

	public Platform mPlatform;

	/**
	 * When true the reticle is a textured quad (gazeTextureRect with gazeTexureId); when false it
	 * is drawn as a BrisatoPoint.
	 */
	public boolean useTexturePoint = false;
	/**
	 * Style number stored by changeReticleStyle; style 0 also switches the reticle back to the
	 * point form.
	 */
	public int reticleStyle = 0;
	/**
	 * When true, a reset broadcast does not reset the tracker, but the tracker listener is still
	 * told that the reset was intercepted.
	 */
	public boolean interceptTrackerReset = false;
	public boolean isUseVREngine = false;

	/**
	 * Identity until the external sensor sends its first rotation; the sensor callback replaces
	 * the array reference rather than copying into it.
	 */
	public float[]mExtSensorHeadView;//用来存储NVRSensor的方位矩阵
	/**
	 * Stays null until the external sensor sends a position; readers must check for null.
	 */
	public float[]mExtSensorPosition;//用来存储NVRSensor的位置信息
	/**
	 * Read from the system manager; only the value "1" counts as sleep mode in checkMachineStatus.
	 */
	public String sensorSleepType;

	public CardboardViewApi mCardboardApi = null;//BrisatoAPI封装的底层对象

	//渲染
	public BrisatoVRView brisatoVRView;
	public BrisatoVRManager mVRManager = null;
	public NVRGLStateListener mGLStateListener = null;

	public boolean hasDistortionCorrection;
	/**
	 * Guards every updateCardboardDeviceParams call, so when the system reports false, FOV and
	 * device changes reach only the eyes' projection and not the Cardboard library.
	 */
	public boolean canWriteCardboardParams = true;
	public boolean isVideoCapturing;
	/**
	 * Set by onResume and cleared by onPause; onNewFrame uses it with frameId to blank the first
	 * frames after a resume.
	 */
	public boolean resumed = false;
	/**
	 * Frame counter starting at 999, a value onResume checks to tell the first resume apart from
	 * later ones.
	 */
	public long frameId;
	/**
	 * Holds the last submitted pair in the order gpu, fps, as sent by submitFPS to the system
	 * manager.
	 */
	public float[] fps = new float[2];
	public boolean isLauncherApp =false;

	/**
	 * Monitor that getNVRConfigFullStr waits on and that onVRConfigLoaded notifies once a config
	 * has been applied.
	 */
	public final Object mConfigLock = new Object();

	/**
	 * Full stereo surface size; onSurfaceChanged stores double the reported width here, and
	 * onNewFrame refuses to draw while width is below height.
	 */
	public int mWidth = 1920;
	public int mHeight = 1080;
	public EGLConfig mConfig;

	//优化
	public boolean needClearColor;

	/**
	 * Scratch matrix reused in onDrawEye for eye view times camera, so the draw loop allocates
	 * nothing for it.
	 */
	public float[] cameraView = new float[16];
	/**
	 * Identity matrix used as the head view when tracking is locked to the front or the verify
	 * status is 4.
	 */
	public float[] unitMatrix = new float[16];
	/**
	 * Copy of the most recent tracked head view, taken before lock overrides; lockTracker freezes
	 * it and checkMachineStatus reads angles from it.
	 */
	public float[] lastHeadMatrix = new float[16];
	/**
	 * Head view captured by lockTracker, replayed each frame while the lock state is LOCK_CURRENT.
	 */
	public float[] savedLockMatrix = new float[16];
	public boolean isLockTracker = false;
	public TRACKER_LOCK_STATE mTrackerLockState = TRACKER_LOCK_STATE.LOCK_NONE;
	/**
	 * Reticle base sizes indexed by the Gaze size value 0 to 4; any size above 4 falls back to
	 * index 0.
	 */
	public float[] gazeTextureRectSize = new float[]{0.042f, 0.066f, 0.048f, 0.02f, 0.008f};

	public int gazeTexureId;

	/**
	 * Euler angles from the previous stillness check; null until the first check runs.
	 */
	public float[] lastCheckEulerAngles;
	public long lastCheckEulerAnglesTime;
	public FpsMonitor collection;// fps


	//cardboard
	public float[] pausedFov;
	/**
	 * Left-eye FOV saved by the first changeFov call in the order left, right, bottom, top;
	 * resetFov restores it and a non-null value tells onPause to save the current FOV.
	 */
	public float[] fovCache = null;
	/**
	 * Prevents a second mCardboardApi.onPause when both stopTracker and onPause run before a
	 * resume.
	 */
	public boolean cardboardApiPaused = false;

	//工具类
	public void checkMachineStatus(HeadInfo mHeadInfo) {

		boolean sleepMode =  (sensorSleepType != null) && "1".equals(sensorSleepType);

		// Runs at most once per 50 ms of wall-clock time; the first call only sets the timestamp,
		// because the elapsed time is then zero.
		final long currentTimeMillis = System.currentTimeMillis();
		if(lastCheckEulerAnglesTime == 0) lastCheckEulerAnglesTime = System.currentTimeMillis();
		if(currentTimeMillis - lastCheckEulerAnglesTime > 50)
		{
			float[]currentEulerAngles = new float[3];
			// Angles come from lastHeadMatrix, the tracked head view before any lock override, not
			// from the HeadInfo argument itself.
			mHeadInfo.getEulerAnglesFromMatrix(currentEulerAngles,lastHeadMatrix);

			// On the first check the baseline equals the current angles, so the comparison sees no
			// change and the device is reported as static.
			if(lastCheckEulerAngles == null)
			{
				lastCheckEulerAngles = currentEulerAngles;
			}

			// True means the angles moved between checks; the result is reported to the system
			// manager as "1" when moving and "0" when still.
			boolean machineStatus =   NVRUtils.checkDataChanged(lastCheckEulerAngles,currentEulerAngles);

			if(mBrisatoVROSManger != null && !machineStatus)//用户不动，就判断为稳定
			{
				mBrisatoVROSManger.setParameters("machine_static_status", "0");
			}
			else if(mBrisatoVROSManger != null && machineStatus)//用户动了，就设置为不稳定
			{
				mBrisatoVROSManger.setParameters("machine_static_status", "1");
			}


			// The baseline always moves forward, so each check compares against the angles from
			// about 50 ms earlier rather than against a fixed start pose.
			lastCheckEulerAnglesTime = currentTimeMillis;
			lastCheckEulerAngles = currentEulerAngles;

		}
	}

	@Override
	public Context getContext(){
		return mContext;
	}
	@Override
	public void setActivity(Activity activity) {
		mActivity = activity;
		// A null activity passes this check, so setActivity(null) clears the field without
		// throwing.
		if(!isValidCategory(mActivity))
		{
			throw new IllegalArgumentException("\n"+"NVR CATEGORY CHECK FAILED: " + " com.brisato.intent.category.NVR"+
					" is not declared as category in activity tag."
					+" Do you forget to register it in AndroidManifest.xml?\n");
		}
		// The environment checker is given the activity only after the category check has passed.
		if(mActivity != null) EnvChecker.attachActivity(mActivity);
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	private boolean isValidCategory(Activity mActivity) {
		// Activities of the named engine class are accepted without the manifest category; all
		// others must declare the category that EnvChecker looks for.
		if(mActivity == null) return true;
		//Unreal Engine 4 build
		boolean isUE4 = mActivity.getClass().getName().equals("com.epicgames.ue4.GameActivity");

		if(isUE4 == true) return true;


		boolean result = EnvChecker.hasNvrCategory(mActivity);
		return result;
	}

	@Override
	public GLSurfaceView.Renderer setRenderer(NVRRenderer mRenderer)
	{
		// Returns null, leaving the renderer unset, when the Cardboard API or the renderer is
		// missing; the argument must be an NVRStereoRenderer or the cast throws
		// ClassCastException.
		if(mCardboardApi == null) return null;

		if(mRenderer == null) return null;
		this.mRenderer = (NVRStereoRenderer)mRenderer;
		// The Cardboard API is given this service, not the client renderer, so every frame passes
		// through onNewFrame, onDrawEye and onFinishFrame here before reaching mRenderer.
		return mCardboardApi.setRenderer(this);//ViewAPI需要的是NibiruVRService
	}

	@Override
	public void setColorSpaceType(BrisatoVRService.ColorSpaceType mType) {

	}


	@Override
	public NVRTrackerListener getNVRTrackerListener() {
		return trackerListener;
	}

	@Override
	public void setTrackingMode(TrackerMode mode) {
		trackerMode = mode;
	}
	@Override
	public int setNVRParamI_RTN(int key, int value) {
		return 0;
	}

	@Override
	public void setNVRParamI(int key, int value) {

	}

	@Override
	public void setNVRParamFloatArray(int key, float[] mArray) {

	}

	@Override
	public int setNVRParamStr(int key, String[] values) {
		return -1;
	}

	@Override
	public int setNVRParamIntArray(int key, int[] mArray) {
		return 0;
	}

	@Override
	public String getNVRParamString(int key) {
		return null;
	}

	@Override
	public int getNVRParamI(int key) {
		return 0;
	}

	@Override
	public int getNVRParamIA(int key, int[] param, int[] result) {
		return 0;
	}

	@Override
	public String getResultStr() {
		return null;
	}

	@Override
	public int getReticleStyle() {
		return reticleStyle;
	}

	@Override
	public int[] getRenderLayerParameters() {
		return null;
	}

	@Override
	public int getParameterIFromJni(int para) {
		return 0;
	}

	@Override
	public NVREye[] getRenderEyes() {
		return null;
	}

	@Override
	public int getRenderMode() {
		return 0;
	}

	@Override
	public int getNativeReleseDate() {
		// Returns -1 unless the SDK version reported by the native side is above 227 and the
		// native service has been created.
		if(BrisatoVRApi.NVR_SDK_VERSION > 227 && brisatoVRServiceGL != null && mNativeService != 0)
		{
			return brisatoVRServiceGL.getReleaseDate();
		}
		return -1;
	}

	@Override
	public int getNativeRevisionVersion()
	{
		if(BrisatoVRApi.NVR_SDK_VERSION > 227 && brisatoVRServiceGL != null && mNativeService != 0)
		{
			return brisatoVRServiceGL.getRevisionVersion();
		}
		return -1;
	}

	@Override
	public boolean getOriginalRotationMatrix(float[] outMatrix) {
		// Rejects a missing output or one with fewer than 16 floats, since a full 4x4 matrix is
		// copied into it.
		if(outMatrix == null || outMatrix.length < 16) return false;
		return  headInfo != null ? headInfo.getOriginalHeadView(outMatrix) : false;
	}

	@Override
	public int getNVRTest() {
		return 0;
	}

	@Override
	public void hideGaze() {
		showSDKGaze = false;
	}

	@Override
	public boolean isGazeShow() {
		return showSDKGaze;
	}

	@Override
	public int getDTRLevel() {
		return 0;
	}

	@Override
	public float getTrackPositionScale() {
		return 1;
	}

	@Override
	public int getEngineType() {
		return -1;
	}

	@Override
	public int getAPILevel() {
		return 1;
	}

	@Override
	public void updateReticleImageTexture(int textureid)
	{
		// Only the texture id changes here; the caller owns that texture, and the quad is created
		// on first use.
		if(gazeTextureRect == null)
		{
			gazeTextureRect = new BrisatoTextureRect(1f,1f);
		}
		gazeTexureId = textureid;

		// Turns on the texture reticle so onDrawEye draws gazeTextureRect instead of pointUI.
		useTexturePoint = true;
	}

	@Override
	public void updateReticleAnimationPath(String mFileFullPath) {

		// A file that cannot be decoded makes the call return without changing the current
		// reticle.
		Bitmap bmp = BitmapFactory.decodeFile(mFileFullPath);
		if(bmp == null) return;

		if(gazeTextureRect == null)
		{
			gazeTextureRect = new BrisatoTextureRect(1f,1f);
		}
		//生成纹理
		if(gazeTexureId > 0) GLES20.glDeleteTextures(1,new int[]{gazeTexureId},0);
		// Must run on the GL thread, since it creates a GL texture from the bitmap; any previous
		// texture was deleted just before.
		gazeTexureId = NVRUtils.initTexture(bmp,true);

		useTexturePoint = true;

	}

	@Override
	public boolean exportTexture(int srcTextureId,int x,int y,int width, int height, String destFilePath) {
		return false;
	}

	/**
	 * Creates and destroys the EGL context for the GLSurfaceView and tells mGLStateListener about
	 * each event.
	 */
	public final class ContextFactory implements GLSurfaceView.EGLContextFactory
	{
		public BrisatoVRServiceCardboard service = BrisatoVRServiceCardboard.this;

		/**
		 * EGL attribute key for the client API version; it pairs with contextVersion in the
		 * attribute list.
		 */
		public int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		public int contextVersion = 2;

		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
			int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, contextVersion,
					EGL10.EGL_NONE };
			// With contextVersion 0 no attribute list is passed and EGL picks the default client
			// version; otherwise the context requests version 2.
			EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, contextVersion != 0 ? attrib_list : null);
			// The listener is told after creation even when eglCreateContext failed and returned
			// EGL_NO_CONTEXT.
			if(service.mGLStateListener != null) service.mGLStateListener.onContextCreate();
			return context;
		}
		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display,	EGLContext context) {
			if(service.mGLStateListener != null) service.mGLStateListener.onContextDestory();
			// A failed destroy is only logged; the listener has already been told before the
			// attempt.
			if (!egl.eglDestroyContext(display, context)) {
				Log.e("NVRDefaultCtxFactory", "display:" + display + " context: " + context);
			}
		}
	}

	/**
	 * Creates and destroys the window surface and tells mGLStateListener about each step.
	 */
	public final class WindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory
	{
		public BrisatoVRServiceCardboard service = BrisatoVRServiceCardboard.this;

		@Override
		public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,EGLConfig config, Object nativeWindow) {
			EGLSurface result = null;
			// eglCreateWindowSurface can throw IllegalArgumentException for an unusable native
			// window; that case returns null after logging, and the listener is still told.
			try {
				result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
			} catch (IllegalArgumentException e) {
				Log.e(WindowSurfaceFactory.class.getSimpleName(), "eglCreateWindowSurface", e);
			}
			if(service.mGLStateListener != null) service.mGLStateListener.onSurfaceCreate();
			return result;
		}

		@Override
		public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
			if(service.mGLStateListener != null) service.mGLStateListener.onSurfaceDestory();
			egl.eglDestroySurface(display, surface);
		}
	}

	@Override
	public void setSurfaceView(GLSurfaceView view)
	{
		// Must be called before the GLSurfaceView starts its GL thread, because the view accepts
		// these factories only before rendering begins.
		view.setEGLContextFactory(new ContextFactory());
		view.setEGLWindowSurfaceFactory(new WindowSurfaceFactory());
	}

	@Override
	public NVRSensor getNVRSensor() {
		return nvrSensor;
	}

	@Override
	public void setNVRGLStateListener(NVRGLStateListener mListener) {
		mGLStateListener = mListener;
	}

	@Override
	public void setVRView(BrisatoVRView mVRAPI) {
		brisatoVRView = mVRAPI;
		// The 2D overlay drawer is tied to this view, and the view's Gaze gets this service so
		// reticle settings can reach it.
		brisatoTexture2DUI = new BrisatoTexture2DUI(brisatoVRView);
		brisatoVRView.getGaze().attachService(this);

	}

	@Override
	public BrisatoVRView getVRView(){
		return brisatoVRView;
	}

	@Override
	public void requestRender() {

	}

	@Override
	public void postDraw() {

	}

	@Override
	public void postDrawEye(int eye) {

	}

	@Override
	public HeadInfo preDraw() {
		return null;
	}

	@Override
	public int preDrawEye(int eye) {
		return 0;
	}

	@Override
	public boolean isBrisatoOSServiceExist() {
		return mBrisatoVROSManger != null ? true : false;
	}

	@Override
	public String getLocalRotPosData() {
		return null;
	}

	@Override
	public void setGazeColor(float r,float g,float b) {
		if(brisatoVRServiceGL != null) brisatoVRServiceGL.setGazeColor(r,g,b);
	}

	@Override
	public void setGazeSize(int size) {
		if(brisatoVRServiceGL != null) brisatoVRServiceGL.setGazeSize(size);
	}

	@Override
	public void setGazeScale(float scale) {
		// Sent as a string through the native key-value channel; the call does nothing when the
		// native library did not load.
		setStringKeyValue(NVR_GAZE_SCALE,String.valueOf(scale));
	}

	@Override
	public void setGazeDistance(float distance) {
		if(brisatoVRServiceGL != null) brisatoVRServiceGL.setGazeDistance(distance);
	}

	@Override
	public void setQCOMFoveationLevel(int level) {

	}

	@Override
	public float[] getNVRConfigArray() {
		return getNVREngineConfigArray(true);
	}

	@Override
	public float[] getNVREngineConfigArray(boolean full) {


		// Without a system manager or platform info the result is an empty array, never null.
		if(mBrisatoVROSManger == null || mPlatform == null) return new float[0];
		float[] cfg = null;

		//如果不加载引擎，直接返回
		if(!isLoadEngineConfig(full))
		{
			// When the engine config is not usable, the raw system config is returned instead;
			// full chooses the long or the short form.
			cfg = mBrisatoVROSManger != null ? (full ? mBrisatoVROSManger.getNVRConfigFull() : mBrisatoVROSManger.getNVRConfig()) : new float[0];
			return cfg;
		}

		// OS service codes below 2 give an empty array even when the engine config looked usable.
		if(mPlatform.getOSServiceCode() < 2)
		{
			cfg = new float[0];
			return cfg;
		}

		// This query is the same one isLoadEngineConfig already checked, so the array returned
		// passed that check.
		return mBrisatoVROSManger.getParametersFloatArray(full?
				SYSTEM_PARAMETER_KEY_ENGINE_CFG_FULL : SYSTEM_PARAMETER_KEY_ENGINE_CFG);
	}

	private boolean isLoadEngineConfig(boolean full)
	{
		// The engine config is used only when the system returns a non-empty array whose last four
		// values are not all zero and the VR engine is enabled.
		if(mBrisatoVROSManger == null) return false;

		float[] cfg = mBrisatoVROSManger.getParametersFloatArray(full ?
				SYSTEM_PARAMETER_KEY_ENGINE_CFG_FULL : SYSTEM_PARAMETER_KEY_ENGINE_CFG);
		// Null or empty means the system has no engine config for this key.
		if(cfg == null || cfg.length == 0) return false;

		//末尾四个值全为0时视为无效配置
		if(cfg.length >= 4 && cfg[cfg.length - 1] == 0f && cfg[cfg.length - 2] == 0f
				&& cfg[cfg.length - 3] == 0f && cfg[cfg.length - 4] == 0f)
		{
			return false;
		}
		// The array looks valid, so the result depends on the isUseVREngine flag alone.
		return isUseVREngine();
	}

	public float[] getNVRConfigFull()
	{
		if(mBrisatoVROSManger == null || mPlatform == null) return new float[0];
		// OS service code 2 or higher is needed before any full engine config is read.
		if(mPlatform.getOSServiceCode() >= 2)
		{
			return getNVREngineConfigArray(true);
		}
		return new float[0];
	}

	@Override
	public String getNVRConfigFullStr() {
		//用来判断数据是否为空
		float[] tmpCfg = getNVRConfigFull();
		// An empty result means no system config was found, so the config held by the in-process
		// BrisatoVRManager is used instead.
		if(tmpCfg.length == 0)
		{
			// Without a system manager or an in-process manager there is no config source, and an
			// empty string is returned.
			if(mVRManager == null)
			{
				Log.e(NVRLog.LOG_TAG,"BrisatoVRManager is null from brisatoVRServiceGL !!!");
				return "";
			}
			synchronized (mConfigLock)
			{
				try
				{
					// Blocks up to 500 ms for onVRConfigLoaded to notify; on timeout the code goes
					// on and reads whatever config the manager has.
					mConfigLock.wait(500);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}//等待同步结果

			// A null config is replaced by a default NVRConfig, so the caller always gets that
			// object's full string form.
			NVRConfig mTmpConfig = mVRManager.getNVRConfig();
			if(mTmpConfig == null)
			{
				Log.e(NVRLog.LOG_TAG,"NVRConfig is null from BrisatoVRManager !!!");
				mTmpConfig = new NVRConfig();
			}
			return mTmpConfig.toFullString();
		}


		// Each value is followed by an underscore, so [0.06, 0.035] gives "0.06_0.035_" with a
		// trailing separator.
		String nvrConfigStr = "";
		for(float temp : tmpCfg)
		{
			nvrConfigStr += temp+"_";
		}
		return nvrConfigStr;
	}

	public NVRConfig getCardboardConfig()
	{
		// Service version strings are parsed as floats, so "2" and "2.0" both pass; anything below
		// 2.0 gives null.
		if(mBrisatoVROSManger == null || Float.valueOf(mBrisatoVROSManger.getServiceVersion()) < 2.0f) return null;

		float[] nvrConfigFull = getNVRConfigFull();
		// At least 12 values are needed because indexes 0 to 11 are mapped below; extra values are
		// ignored.
		if(nvrConfigFull == null || nvrConfigFull.length < 12) return null;

		// Maps the array by fixed position: lens spacing and offsets, four left-eye FOV angles,
		// two distortion coefficients, screen width and height in pixels, and border size in
		// meters.
		NVRConfig mNVRConfig = new NVRConfig();
		mNVRConfig.setChannel(mBrisatoVROSManger.getChannelCode());
		mNVRConfig.setInter_lens_distance(nvrConfigFull[0]);
		mNVRConfig.setVertical_distance_to_lens_center(nvrConfigFull[1]);
		mNVRConfig.setScreen_to_lens_distance(nvrConfigFull[2]);
		mNVRConfig.setLeft_eye_fov_left(nvrConfigFull[3]);
		mNVRConfig.setLeft_eye_fov_right(nvrConfigFull[4]);
		mNVRConfig.setLeft_eye_fov_bottom(nvrConfigFull[5]);
		mNVRConfig.setLeft_eye_fov_top(nvrConfigFull[6]);
		mNVRConfig.setDistortion_coef_x(nvrConfigFull[7]);
		mNVRConfig.setDistortion_coef_y(nvrConfigFull[8]);
		mNVRConfig.setScreen_width((int)nvrConfigFull[9]);
		mNVRConfig.setScreen_height((int)nvrConfigFull[10]);
		mNVRConfig.setBorder_size_meters(nvrConfigFull[11]);

		return mNVRConfig;
	}

	@Override
	public void onVRConfigLoaded(NVRConfig config) {

		// A config from the system engine takes the place of the loaded one whenever it can be
		// built.
		if(mBrisatoVROSManger != null)
		{
			NVRConfig engineConfig =  getCardboardConfig();
			if(engineConfig != null)
			{
				config = engineConfig;
			}
		}
		// setNVRConfig ignores a null config, yet the waiter below is still woken so
		// getNVRConfigFullStr does not wait the full timeout.
		setNVRConfig(config);

		// notify wakes one thread blocked in getNVRConfigFullStr; with no waiter it has no effect.
		synchronized (mConfigLock)
		{
			mConfigLock.notify();
		}


	}

	@Override
	public void setNVRConfig(NVRConfig mNvrConfig) {

		Log.d("ccc","[ Cardboard setNVRConfig ]LOAD VR CONFIG: "+(mNvrConfig != null ? mNvrConfig.toFullString() : "config is null"));

		// Does nothing before the Cardboard API exists or without a config, so an early call from
		// the constructor with a null config is harmless.
		if(mCardboardApi == null || mNvrConfig == null) return ;

		//设置fov
		setFov(mNvrConfig.getLeft_eye_fov_left(),
				mNvrConfig.getLeft_eye_fov_right(),
				mNvrConfig.getLeft_eye_fov_top(),
				mNvrConfig.getLeft_eye_fov_bottom());

		//加载cardboard 配置
		CardboardDeviceParams mconfig =mNvrConfig.getCardboardParam(mNvrConfig.getChannel());
		// A channel that gives no device params leaves the Cardboard device settings unchanged,
		// but the FOV and near plane are still applied.
		if(mconfig != null && canWriteCardboardParams)
		{
			mCardboardApi.updateCardboardDeviceParams(mconfig);
		}
		//设置视角
		leftEye.setPerspectiveZ(mNvrConfig.getScreen_to_lens_distance(),1000);
		// The screen-to-lens distance is used as the near plane for both eyes with a far plane of
		// 1000; a later setProjectionNearFar call replaces both values.
		rightEye.setPerspectiveZ(mNvrConfig.getScreen_to_lens_distance(), 1000);
	}

	@Override
	public ColorSpaceType getColorSpaceType() {
		return BrisatoVRService.ColorSpaceType.GAMMA;
	}

	@Override
	public void setProjectionNearFar(float nearZ, float farZ) {
		setPerspective(nearZ, farZ);
	}


	public void setPerspective(float nearZ, float farZ)
	{
		if(leftEye != null)
		{
			leftEye.setPerspectiveZ(nearZ,farZ);
		}
		if(rightEye != null)
		{
			rightEye.setPerspectiveZ(nearZ,farZ);
		}

	}

	@Override
	public void setDisplayQuality(int quality) {

	}

	@Override
	public void setGPUPerformanceLevel(int gpuLevel) {

	}

	@Override
	public void setCPUPerformanceLevel(int cpuLevel) {

	}

	@Override
	public void setHeadPoseCallbackPredictTime(float poseTime) {

	}

	@Override
	public boolean setEnableDisplayOut(boolean enable) {
		return false;
	}

	@Override
	public boolean isForceFBOLow() {
		Log.w("ccc","Cardboard Mode not support this method ! Please Check......");
		return false;
	}

	@Override
	public void forceFBOLow(boolean value) {
		Log.w("ccc","Cardboard Mode not support this method ! Please Check......");
	}


	public void setFov(float left, float right,float top, float bottom) {
		// Both eyes hold mPara, so the new angles are saved there first and then pushed to each
		// eye's projection.
		if(mPara != null)
		{
			mPara.setLeft(left);
			mPara.setRight(right);
			mPara.setTop(top);
			mPara.setBottom(bottom);
		}
		if(leftEye != null)
		{leftEye.updateViewParam(mPara);}
		if(rightEye != null)
		{rightEye.updateViewParam(mPara);}

	}


	/**
	 * Handles the reset and command broadcasts; registered in onResume and removed in onPause, so
	 * it only receives while the service is resumed.
	 */
	public class NVRActionReceiver extends BroadcastReceiver
	{
		public BrisatoVRServiceCardboard service = BrisatoVRServiceCardboard.this;

		@Override
		public void onReceive(Context mContext,Intent data) {
			Log.v("test","Cardboard REV HEAD RESET BROADCAST , intercept = "+service.interceptTrackerReset);


			// This action is matched but does nothing, and onResume does not add it to the filter.
			if("com.brisato.vr.sdk.action.helper".equals(data.getAction()))
			{

			}
			else if("com.brisato.vr.sdk.action.reset".equals(data.getAction()))
			{
				// When intercepted, the tracker is not reset, but the listener below still hears
				// about the trigger with intercept set to true.
				if(!service.interceptTrackerReset)
				{
					service.resetHeadTracker();
				}
				if(service.trackerListener != null)
				{
					service.trackerListener.onResetTrigger(service.interceptTrackerReset);
				}
			} else if("com.brisato.adb.cmd".equals(data.getAction()))
			{
				if(data.getExtras() == null)
				{
					Log.w("ccc","intent.getExtras() == null");
					return;
				}
				// CMD_KEY may be of any type; its toString() is used as the command name.
				Object cmdKeyObj = data.getExtras().get("CMD_KEY");
				if(cmdKeyObj == null)
				{
					Log.w("ccc","CMD_KEY == null");
					return;
				}
				String cmdKey = cmdKeyObj.toString();
				Object cmdValue =  data.getExtras().get("CMD_VALUE");
				String sCmdValue = null;
				// Integer.MIN_VALUE marks the integer slot as unused; an integer value fills only
				// iCmdValue and a string fills only sCmdValue.
				int iCmdValue = Integer.MIN_VALUE;
				// A CMD_VALUE of another type, or a missing one, leaves both slots at their unused
				// values.
				if(cmdValue instanceof Integer)
				{
					iCmdValue = data.getIntExtra("CMD_VALUE",Integer.MIN_VALUE);
				}
				else if(cmdValue instanceof String)
				{
					sCmdValue = data.getStringExtra("CMD_VALUE");
				}
				// The service itself is passed along, so the command can change this instance.
				BrisatoVRApi.parseAdbCMD(service, cmdKey,iCmdValue, sCmdValue);
			}

		}
	}


	public BrisatoVRServiceCardboard(Context context, GLSurfaceView surfaceView)
	{
		//加载库
		mContext = context;
		// A Context that is an Activity doubles as the activity, so setActivity is not needed in
		// that case.
		if(mActivity == null && mContext instanceof Activity) mActivity = (Activity)mContext;

		// Library name chosen for this context; the 6 matches the Cardboard mode passed to
		// initNativeApi below.
		String lib = BrisatoVRApi.getNVRLib(mContext, false, -1, 6);
		boolean mLoadSucc = false;
		try
		{
			// Any Throwable, including UnsatisfiedLinkError, is caught, and the service goes on in
			// Java-only mode with an empty Platform and no native service.
			System.loadLibrary(lib);
			mLoadSucc = true;
			Log.d("ccc","cardboard load lib succ ,"+lib);
		} catch (Throwable e)
		{
			Log.e("ccc","cardboard can not link core lib"+e.getLocalizedMessage());
		}

		// The native service, SDK version, platform info and network flag are set up only when the
		// library loaded; otherwise brisatoVRServiceGL stays null and every method guarded by it
		// is skipped.
		if(mLoadSucc)
		{
			brisatoVRServiceGL = new BrisatoVRServiceGL(mContext);
			// mNativeService is a native handle; zero means no native service, and many methods
			// check for that before making native calls.
			mNativeService = brisatoVRServiceGL.initNativeApi(surfaceView, getActivity(),6/*Cardboard*/);
			brisatoVRServiceGL.setNativeService(mNativeService);

			// The version reported by the native side becomes the global SDK version that later
			// version checks compare against.
			BrisatoVRApi.NVR_SDK_VERSION = brisatoVRServiceGL.getNVRParamI(mNativeService, NVR_GET_SDK_VERSION);

			// Runs after the native service exists, since this instance is handed to the config
			// singleton.
			ValsaTraConfig.getInstance().init(this,mContext.getApplicationContext());

			boolean networkAvailable = BrisatoRequestUtil.isNetworkAvailable(mContext);

			// The native side is told 1 or 0 for whether the network is available at the time of
			// construction.
			brisatoVRServiceGL.setNVRParamI(mNativeService, NVR_NETWORK_AVAILABLE,
					networkAvailable ? 1 : 0);

			//获取平台信息
			mPlatform = new Platform(brisatoVRServiceGL.getPlatformInfo(mNativeService));

		}else{

			// The default Platform has no native info; later getOSServiceCode checks read from it.
			mPlatform = new Platform();
		}

		// Sentinel value: onResume turns 999 into 20 so the first resume skips the warm-up
		// blanking in onNewFrame.
		frameId = 999;
		nvrSensor = BrisatoVR.getBrisatoSensor(mContext);
		nvrSensor.setBrisatoVRService(this);

		// Starts as identity so frames drawn before the first external sensor reading have a valid
		// head view.
		mExtSensorHeadView = new float[16];
		Matrix.setIdentityM(mExtSensorHeadView,0);

		isLauncherApp = (TextUtils.equals("com.android.brisato.settings.vr",mContext.getPackageName())) ||
				TextUtils.equals("com.brisato.launcher3d",mContext.getPackageName());

		// The true set here is overwritten by EnvChecker.useVREngine once the identity matrices
		// are set.
		isUseVREngine = true;
		Matrix.setIdentityM(unitMatrix,0);
		Matrix.setIdentityM(lastHeadMatrix,0);
		Matrix.setIdentityM(savedLockMatrix,0);

		isUseVREngine = EnvChecker.useVREngine;

		//初始化特定的参数
		mCardboardApi = new CardboardViewNativeImpl(context,surfaceView);
		headInfo = new HeadInfo();
		mPara = new ProjectionParams();
		viewPort = new NVRViewPort();
		// Eye type 0 and 1 are passed here, while transEye tells eyes apart by Cardboard types 1
		// and 2.
		leftEye = new NVREye(0,mPara);
		rightEye = new NVREye(1,mPara);

		// Level 0 holds until the system manager supplies a value below.
		mPlatform.performanceLevel = 0;

		//获取接口支持信息
		mBrisatoVROSManger = (IBrisatoVRManager) context.getSystemService("nibiruvr");
		// Settings below come from the system VR service when present; otherwise defaults stay and
		// an in-process BrisatoVRManager is started further down.
		if(mBrisatoVROSManger != null)
		{
			String booleanVal = mBrisatoVROSManger.getParameters("can_write_cardboard_params");
			// A missing value leaves writing allowed; any string other than "true", ignoring case,
			// gives false.
			canWriteCardboardParams = booleanVal != null ? Boolean.valueOf(booleanVal) : true;
			sensorSleepType = mBrisatoVROSManger.getParameters("sleep_sensor_type");

			mBrisatoVROSManger.reportApplicationInVR(mContext.getPackageName(),true);
			mBrisatoVROSManger.setParameters("ThreadId",String.valueOf(android.os.Process.myTid()));
			mBrisatoVROSManger.setParameters("ProcessId",String.valueOf(android.os.Process.myPid()));

			NVRLog.LOG_LEVEL = mBrisatoVROSManger.getLogLevel();
			NVRUtils.DEBUG = mBrisatoVROSManger.isDebug();
			// Global distortion flag read from the system; the Cardboard API follows it here and
			// again on the first onDrawEye.
			NVRConfig.DISTORTION = mBrisatoVROSManger.isEnableDistortion() ? 1 : 0;
			// Integer.valueOf throws NumberFormatException if the service version is not a plain
			// integer.
			mPlatform.setOSServiceVersion(Integer.valueOf(mBrisatoVROSManger.getServiceVersion()));
			String systemValue = mBrisatoVROSManger.getParameters(SYSTEM_PARAMETER_KEY_POINT_TEXTURE_MODE);
			// A missing value keeps the default false; "1" turns on the texture reticle.
			if(systemValue != null) useTexturePoint = TextUtils.equals(systemValue,"1");
			enableFPS(mBrisatoVROSManger.isEnableFPS());

			// Distortion must be set before setNVRConfig pushes device params, so both match the
			// system setting.
			mCardboardApi.setDistortionCorrectionEnabled(NVRConfig.DISTORTION == 1);
			// Applies the engine config at once; a null result from getCardboardConfig is ignored
			// by setNVRConfig.
			setNVRConfig(getCardboardConfig());

			String  performanceLevel = mBrisatoVROSManger.getParameters("nvr.performance.level");
			if(performanceLevel == null)
			{
				Log.e("ccc","can not read performanceLevel parameter from system !!!");
			}else{
				// Integer.valueOf throws if the parameter is not a plain integer.
				mPlatform.performanceLevel =  Integer.valueOf(performanceLevel);
			}

		}

		String platform = BrisatoVR.getSystemPlatform();
		if(platform != null && platform.equals("rk3399"))//线程绑定在大核
		{
			try
			{
				// The exception is caught and logged, which also covers the case where no system
				// manager exists.
				mBrisatoVROSManger.setParameters("bind_thread_to_bigcore", String.valueOf(android.os.Process.myPid()));
			}catch (Exception e)
			{
				Log.e("ccc","setParameters failed ! key is <bind_thread_to_bigcore> : "+e.getLocalizedMessage());
			}
		}


		mPlatform.printPlatformInfo(mContext);

		// Without the system service, an in-process manager loads the config and later calls
		// onVRConfigLoaded on this service.
		if(mBrisatoVROSManger == null)
		{
			mVRManager = new BrisatoVRManager();
			mVRManager.onStart(context,this);
		}

		// Turns off the Cardboard alignment marker and settings button, and has the library
		// restore GL state after it runs.
		mCardboardApi.setAlignmentMarkerEnabled(false);
		mCardboardApi.setSettingsButtonEnabled(false);
		mCardboardApi.setRestoreGLStateEnabled(true);

		// setOptMode turns off the Cardboard extras: display stabilisation, gyro bias estimation,
		// low latency, neck model and chromatic aberration correction.
		setOptMode(true);//opt mode for cardboard
		String msaaMETADATA = null;


		// Android sensors with the NVR tracker try the native tracker; if it cannot start, the
		// global tracker falls back to ORIGIN, which uses the Cardboard head transform.
		if(nvrSensor.getSensorDataSource() == BrisatoVR.SensorType.ANDROID
				&& EnvChecker.tracker == TRACKER.NVR)
		{
			trackerNative = new TrackerNative(context,0);
			// A failed initAPI drops trackerNative so later code never calls an uninitialised
			// tracker.
			if(trackerNative.initAPI())
			{
				Log.d("ccc","TrackerNative init succ !");
			}else{
				trackerNative = null;
				EnvChecker.tracker = TRACKER.ORIGIN;
			}
		}else if(nvrSensor.getSensorDataSource() == BrisatoVR.SensorType.ALDERO)
		{
			// ALDERO sensor data skips both native and Cardboard tracking; the head view then
			// comes from nvrSensor's rotation mode.
			trackerNative = null;
			EnvChecker.tracker = TRACKER.ALDERO;
		}
		else if(nvrSensor.getSensorDataSource() == BrisatoVR.SensorType.ANDROID
				&& EnvChecker.tracker != TRACKER.NVR)
		{
			trackerNative = null;
		}


		// Sample count read from app metadata; a missing or non-integer value leaves 0, which
		// keeps the default EGL config.
		msaaMETADATA = BrisatoVR.getMetaData(mContext,"BRISATO_MSAA_SAMPLES");
		int mMSAASamples = 0;
		if(msaaMETADATA != null)
		{
			try
			{
				mMSAASamples = Integer.parseInt(msaaMETADATA);
			}catch (Exception e)
			{
				Log.e("ccc","Integer.parseInt(msaaMetaData) failed , "+e.getLocalizedMessage());
			}
		}
		Log.d("ccc","NVR MSAS SAMPLES VALUE: "+mMSAASamples);
		// Only a positive count installs the custom chooser; it must be set before the surface
		// view starts rendering.
		if(mMSAASamples > 0)
		{
			final int finalSamples = mMSAASamples;
			surfaceView.setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser(){
				@Override
				public EGLConfig chooseConfig(EGL10 gl, EGLDisplay display) {
					// Requests a window surface for ES2 with RGB888, an 8-bit depth buffer, no
					// stencil, and one sample buffer holding finalSamples samples.
					int[] attrs = {
							EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
							EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
							EGL10.EGL_RED_SIZE, 8,
							EGL10.EGL_GREEN_SIZE, 8,
							EGL10.EGL_BLUE_SIZE, 8,
							EGL10.EGL_DEPTH_SIZE, 8,
							EGL10.EGL_SAMPLE_BUFFERS, 1,
							EGL10.EGL_SAMPLES, finalSamples,
							EGL10.EGL_STENCIL_SIZE, 0,
							EGL10.EGL_NONE
					};

					EGLConfig[] configs = new EGLConfig[1];
					int[] configCounts = new int[1];
					// Only one config is asked for; configCounts[0] tells whether any matched.
					gl.eglChooseConfig(display, attrs, configs, 1, configCounts);
					if(configCounts[0] <= 0)
					{
						Log.w("ccc","no EGL config for MSAA samples "+finalSamples+", using no MSAA");
						// Indexes 13 and 15 hold the values of EGL_SAMPLE_BUFFERS and EGL_SAMPLES,
						// so setting both to 0 asks again with multisampling off.
						attrs[13] = 0;
						attrs[15] = 0;
						gl.eglChooseConfig(display, attrs, configs, 1, configCounts);
					}
					// If the second query also matches nothing, configs[0] stays null and that
					// null is returned.
					EGLConfig config = configs[0];
					return config;
				}

			});
		}

	}


	public BrisatoVRServiceGL brisatoVRServiceGL;

	public SensorManager mSensorManager;

	public long mNativeService;

	private SensorManager getDefaultSensorManager() {
		// The sensor manager is created lazily on first use and cached in mSensorManager.
		if(mSensorManager == null) mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		return mSensorManager;
	}

	private void initPointInfo()
	{

		// Builds reticle resources for the current mode on the GL thread; it is called from
		// onSurfaceCreated and again from onDrawEye when the needed object is missing.
		if(useTexturePoint)
		{
			// Any earlier reticle texture is freed first, since a new one is created each time.
			if(gazeTexureId > 0) GLES20.glDeleteTextures(1,new int[]{gazeTexureId},0);

			gazeTextureRect = new BrisatoTextureRect(1,1);
			// Default reticle texture is a bitmap built with all three colour parts at 1.0.
			gazeTexureId = NVRUtils.initTexture(NVRUtils.getGazeBmp(1.0f,1.0f,1.0f),true);
		}else{
			if(!useTexturePoint)
			{
				pointUI = new BrisatoPoint();
			}

		}
	}



	@Override
	public void enableRenderLayer(boolean enable)
	{
		//默认不支持Render Layer
	}

	public BrisatoColorRect brisatoColorRect;


	@Override
	public void onSurfaceCreated() {

	}

	@Override
	public void onSurfaceCreated(EGLConfig config) {
		// The EGL config is kept so onSurfaceChanged can pass it to the video capture.
		mConfig = config;
		// With no renderer set, surface creation prepares no matrices, reticle or colour rect.
		if(mRenderer != null)
		{
			mRenderer.onSurfaceCreated(config);
			// Sets the shared matrix stack and a camera at the origin looking down -Z with +Y up;
			// onDrawEye multiplies each eye view by this camera.
			BrisatoMatrixState.setInitStack();
			BrisatoMatrixState.setCamera(0f,0f,0f,
					0f,0f,-1f,
					0f,1f, 0f);
			// Reticle GL objects need a current context, so they are made here after the
			// renderer's own setup.
			initPointInfo();

			brisatoColorRect = new BrisatoColorRect(mContext);

		}

	}

	@Override
	public void onSurfaceChanged(int width, int height) {

		if(mRenderer != null)
		{
			Log.d("ccc","onSurfaceChanged : "+width+","+height);
			// The reported width is doubled before use, so 960x1080 becomes 1920x1080 for the
			// renderer, the landscape check and the video capture.
			mWidth = width << 1 ;
			mHeight = height;
			mRenderer.onSurfaceChanged(mWidth, mHeight);

			//这里重置VideoCapture
			BrisatoVideoCapture.getInstance().onSurfaceChanged(mConfig,mWidth,mHeight);
		}


	}

	@Override
	public void onNewFrame(HeadTransform head) {
		// While video capture is on, the frame starts cleared to fully transparent black.
		if(isVideoCapturing)
		{
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		}
		// Counts every frame, blanked ones included, which is what ends the warm-up window below.
		frameId++;

		// A paused view resets tracking, clears to opaque black, sleeps 16 ms and returns;
		// needClearColor makes onDrawEye skip drawing.
		if(brisatoVRView.paused)
		{
			resetHeadTracker();//模拟onPause
			Log.d("ccc","onNewFrame-->brisatoVRView.hasPause.not need draw frame");
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			needClearColor = true;
			try
			{
				// The sleep keeps the paused loop from spinning; an interrupt is logged and the
				// frame still returns.
				Thread.sleep(16);
				return;
			} catch (InterruptedException e)
			{
				Log.d("ccc",e.getLocalizedMessage());
				return;
			}
		}

		// After a resume other than the first, onResume sets frameId to 0 and this runs for frames
		// 1 to 19, so 19 frames are blank; the first resume sets it to 20, so the next frame is 21
		// and draws.
		if(frameId < 20 && resumed)
		{
			needClearColor = true;
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			return;
		}

		if (mRenderer != null) {

			//不支持竖屏
			//==========
			if(mWidth < mHeight)
			{
				Log.e("ccc","Make sure your app is landscape . ! "+mWidth+","+mHeight);
				needClearColor =true;
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				return;//不支持竖屏
			}

			//==========

			BrisatoVideoCapture.getInstance().onBeginDrawFrame();
			// From here the eyes draw normally, since every earlier return left needClearColor
			// true.
			needClearColor = false;
			// The HeadInfo is the shared field instance, rebuilt in place each frame from the
			// active tracker.
			HeadInfo headInfo = transHeadInfo(head);

			// Stillness is checked every frame but rate-limited inside to once per 50 ms.
			checkMachineStatus(headInfo);

			// Verify status 4 replaces the head view with identity, so the scene no longer follows
			// the head; transEye does the same for each eye.
			final int verifyStatus = getVerifyStatus();
			if(verifyStatus >= 0)
			{
				if(verifyStatus == 4)
				{
					headInfo.updateHeadView(unitMatrix);
				}
			}


			// Listeners see the head pose after lock and verify overrides, just before the
			// renderer does.
			if(brisatoVRView != null && brisatoVRView.getHeadRotationListener() != null)
			{
				brisatoVRView.getHeadRotationListener().onHeadRotation(headInfo);
			}

			mRenderer.onPreFrame(headInfo);
		}

	}
	@Override
	public void onDrawEye(Eye eye)
	{
		if(mRenderer != null)
		{
			// On the first drawn eye the distortion, marker and low-latency settings are pushed
			// again once, in case the library reset them.
			if(!hasDistortionCorrection)
			{
				hasDistortionCorrection = true;
				mCardboardApi.setDistortionCorrectionEnabled(NVRConfig.DISTORTION == 1);
				mCardboardApi.setAlignmentMarkerEnabled(false);
				mCardboardApi.setLowLatencyModeEnabled(false);

			}

			// Frames that onNewFrame blanked are not drawn here.
			if(needClearColor == true) return;
			// Each eye clears colour and depth before the renderer draws it.
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			// Returns the shared left or right NVREye with its view updated; it is null for any
			// eye type other than 1 or 2.
			NVREye brisatoEye = transEye(eye);

			mRenderer.onDrawEye(brisatoEye);



			// The reticle is drawn only after showGaze, and on top of the renderer's output for
			// this eye.
			if(showSDKGaze)
			{

				// Builds the missing reticle object lazily, for example after the reticle mode
				// changed since surface creation.
				if((useTexturePoint && gazeTextureRect == null) || (!useTexturePoint && pointUI == null))
				{
					initPointInfo();
				}
				final Gaze mGaze = brisatoVRView.getGaze();

				// A colour change remakes the reticle texture and tints the point, then clears the
				// flag so this work happens once per change.
				if(mGaze.colorChanged)
				{
					reCreateGazeTextureId();
					if(pointUI != null)pointUI.setColor(mGaze.colorR,mGaze.colorG,mGaze.colorB);
					mGaze.colorChanged = false;
				}


				// The reticle uses this eye's projection and view times the shared camera, pushed
				// so the transforms below stay local.
				BrisatoMatrixState.setProjectFrustum(brisatoEye.getPerspectiveMatrix());
				Matrix.multiplyMM(cameraView,0,brisatoEye.getView(),0,BrisatoMatrixState.getCamera(),0);
				BrisatoMatrixState.copyMVMatrix(cameraView);
				BrisatoMatrixState.pushMatrix();

				// Half the lens spacing moves the reticle sideways for each eye: +ipd/2 for type 1
				// and -ipd/2 otherwise.
				float easy_ipd = mCardboardApi.getCardboardDeviceParams().getInterLensDistance();
				// Size is the table entry times the Gaze scale; for example size 2 with scale 1.5
				// gives 0.048 × 1.5 = 0.072, and size 7 uses entry 0, giving 0.042 × scale.
				final float mGazeSize = gazeTextureRectSize[mGaze.size > 4 ? 0 : mGaze.size] * mGaze.scale;

				// Depth is the Gaze distance, but values beyond -8 are clamped, so -12 becomes -8
				// while -3 stays -3.
				BrisatoMatrixState.translate(eye.getType() == 1 ? easy_ipd / 2 : -easy_ipd / 2, 0, mGaze.getDistance() < -8f ? -8f : mGaze.getDistance());
				BrisatoMatrixState.scale(mGazeSize, mGazeSize, 1f);
				// The texture reticle is alpha-blended and blending is turned off afterwards so
				// later drawing is not affected.
				if(useTexturePoint && gazeTextureRect != null)
				{
					GLES20.glEnable(GLES20.GL_BLEND);
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
					gazeTextureRect.drawSelf(gazeTexureId,false,true);
					GLES20.glDisable(GLES20.GL_BLEND);
				}else{
					if(pointUI != null) pointUI.draw(mGazeSize);
				}
				// Pops the reticle transforms so the shared matrix stack is balanced for the next
				// eye.
				BrisatoMatrixState.popMatrix();
			}
		}
	}

	@Override
	public void onFinishFrame(Viewport viewport) {
		// The renderer finishes first, then the FPS monitor counts the frame, then the video
		// capture sees it.
		if(mRenderer != null) mRenderer.onFinFrame();
		if (collection != null) collection.onFboFrame();

		//video capture
		BrisatoVideoCapture.getInstance().onFinishDrawFrame(frameId);

		//处理顺序:立体渲染-> OverlayUI -> 普通渲染
		if(brisatoVRView != null && brisatoVRView.getOverlayUI() != null
				&& brisatoVRView.getOverlayUI().isEnabled() && brisatoVRView.getOverlayUI().isUseFBOMode()
				)
		{

			// Binds the overlay's framebuffer, clears it to transparent and sizes the viewport to
			// it so the renderer can draw the overlay UI off-screen.
			int[] oldFBO = new int[1];
			GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING,oldFBO,0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,brisatoVRView.getOverlayUI().getFrameBufferId());
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			GLES20.glViewport(0, 0, brisatoVRView.getOverlayUI().getFBOWidth(), brisatoVRView.getOverlayUI().getFBOHeight());


			// Only NVRStereoRenderer5 renderers can draw the overlay; for others the FBO is left
			// cleared.
			if(mRenderer != null && mRenderer instanceof NVRStereoRenderer5)
			{
				((NVRStereoRenderer5)mRenderer).onDrawOverlayUI();
			}

			// Rebinds the framebuffer that was bound before and restores opaque black as the clear
			// colour.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,oldFBO[0]);
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		}

		//OverlayUI
		if(brisatoVRView != null && brisatoVRView.getOverlayUI() != null && brisatoVRView.getOverlayUI().isEnabled())
		{

			// The overlay texture is drawn into the left and right halves of the viewport, with
			// lens spacing so each eye gets its own offset.
			float ipd = mCardboardApi.getCardboardDeviceParams().getInterLensDistance();

			GLES20.glViewport(0, 0, viewport.width/2, viewport.height);
			brisatoTexture2DUI.drawOverlayUI(0,ipd,brisatoVRView.getOverlayUI().getTextureId());
			GLES20.glViewport(viewport.width/2, 0, viewport.width/2, viewport.height);
			brisatoTexture2DUI.drawOverlayUI(1,ipd,brisatoVRView.getOverlayUI().getTextureId());

		}

	}

	@Override
	public void onRendererShutdown() {
		if(mRenderer != null) mRenderer.onRendererShutdown();
	}

	@Override
	public void onPause() {

		Log.d("ccc","BrisatoVRServiceC onPause");
		// Before the Cardboard API exists, pause does nothing at all, including the sensor stop
		// and receiver removal.
		if(mCardboardApi == null) return;
		resumed = false;
		// Skips a second Cardboard pause when stopTracker already paused it.
		if(!cardboardApiPaused)
		{
			mCardboardApi.onPause();
			cardboardApiPaused = true;
		}



		if(trackerNative != null) trackerNative.onPause();
		if (nvrSensor != null) nvrSensor.stop();

		// The receiver is dropped after unregistering so onResume will register a fresh one.
		if(mContext != null && mReceiver != null)
		{
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		// When the FOV was changed by changeFov, the current left-eye FOV is saved so onResume can
		// apply it again.
		if(fovCache != null)
		{
			CardboardDeviceParams params = mCardboardApi.getCardboardDeviceParams();
			FieldOfView  fieldOfView= params.getLeftEyeMaxFov();
			pausedFov = new float[]{fieldOfView.getLeft(),fieldOfView.getRight(),fieldOfView.getBottom(),fieldOfView.getTop()};
		}
	}

	@Override
	public void onResume() {
		Log.d("ccc","BrisatoVRServiceC onResume");
		if(mCardboardApi == null) return;
		resumed = true;
		cardboardApiPaused = false;
		// 999 marks the first resume after construction: it becomes 20 and skips warm-up blanking;
		// later resumes start at 0 and blank the first frames.
		frameId = frameId == 999 ? 20 : 0;
		mCardboardApi.onResume();
		if(trackerNative != null) trackerNative.onResume();
		if (nvrSensor != null)
		{
			// Sensor callbacks only store the latest rotation and position; the frame methods read
			// them from these fields.
			nvrSensor.start(mContext, 1, new NVRSensorListener() {


				@Override
				public void onSensorChanged(SensorEvent sensorEvent) {
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int i) {

				}

				@Override
				public void onHeadRotation(float[] headView) {
					// The array reference is replaced, not copied, so the sensor's array is used
					// directly by later frames.
					mExtSensorHeadView = headView;//refresh
				}

				@Override
				public void onHeadPosition(float[]headPosition) {
					mExtSensorPosition = headPosition;
				}
			});
		}

		// Registers for reset and command broadcasts; the helper action handled by the receiver is
		// not in this filter.
		if(mReceiver == null && mContext != null)
		{
			mReceiver = new NVRActionReceiver();
			IntentFilter mfilter = new IntentFilter();
			mfilter.addAction("com.brisato.vr.sdk.action.reset");
			mfilter.addAction("com.brisato.adb.cmd");//for adb command
			mContext.registerReceiver(mReceiver,mfilter);
		}

		// Reapplies the FOV saved at pause to the Cardboard params and to both eyes, since the
		// Cardboard params may have been reloaded on resume.
		if(pausedFov != null)
		{
			CardboardDeviceParams params = mCardboardApi.getCardboardDeviceParams();
			FieldOfView  fieldOfView= params.getLeftEyeMaxFov();
			fieldOfView.setAngles(pausedFov[0],pausedFov[1],pausedFov[2],pausedFov[3]);
			if(canWriteCardboardParams) mCardboardApi.updateCardboardDeviceParams(params);
			setFov(fieldOfView.getLeft(),fieldOfView.getRight(),fieldOfView.getTop(),fieldOfView.getBottom());
		}

	}

	@Override
	public void setTranslucentEnable(boolean isEnable) {

	}

	@Override
	public void setTranslucentAlpha(float alpha) {

	}



	@Override
	public void setGameMode(boolean isEnable) {
		//cardboard don't support
	}

	@Override
	public void setIpd(float value) {
		//cardboard don't support
	}

	@Override
	public void resetHeadTracker() {
		if(mCardboardApi == null) return;
		NVRLog.v("reset head tracker");
		// Resets every source that exists; the Cardboard tracker is reset only when it is the
		// active ORIGIN tracker.
		if(trackerNative != null) trackerNative.reset();
		if(nvrSensor != null) nvrSensor.reset();
		if(EnvChecker.tracker == TRACKER.ORIGIN)
		{
			mCardboardApi.resetHeadTracker();
		}

	}

	@Override
	public void resetFov()
	{
		// Does nothing unless changeFov saved a baseline; the cache is kept, so later resets go
		// back to the same baseline.
		if(fovCache != null)
		{
			CardboardDeviceParams params = mCardboardApi.getCardboardDeviceParams();
			FieldOfView  fieldOfView= params.getLeftEyeMaxFov();
			fieldOfView.setAngles(fovCache[0],fovCache[1],fovCache[2],fovCache[3]);
			if(canWriteCardboardParams) mCardboardApi.updateCardboardDeviceParams(params);
			setFov(fieldOfView.getLeft(),fieldOfView.getRight(),fieldOfView.getTop(),fieldOfView.getBottom());
		}
	}

	@Override
	public void changeFov(float delta) {
		CardboardDeviceParams params = mCardboardApi.getCardboardDeviceParams();
		FieldOfView  fieldOfView= params.getLeftEyeMaxFov();
		// The FOV before the first change is saved once, so resetFov returns to the original
		// rather than to the last step.
		if(fovCache == null)
		{
			fovCache = new float[]{fieldOfView.getLeft(),fieldOfView.getRight(),fieldOfView.getBottom(),fieldOfView.getTop()};
		}
		// Adds delta to all four angles, so with delta 5 a FOV of left 40, right 40, bottom 40,
		// top 40 becomes 45 on every side.
		fieldOfView.setAngles(fieldOfView.getLeft() + delta,fieldOfView.getRight() + delta,fieldOfView.getBottom() + delta,fieldOfView.getTop() + delta);
		if(canWriteCardboardParams) mCardboardApi.updateCardboardDeviceParams(params);
		setFov(fieldOfView.getLeft(),fieldOfView.getRight(),fieldOfView.getTop(),fieldOfView.getBottom());
	}



	@Override
	public void onResetHeadTracker() {
		resetHeadTracker();
	}

	@Override
	public HeadInfo getHeadInfo() {
		return headInfo;
	}

	@Override
	public void regHandleNKey(int mode) {
		if(mBrisatoVROSManger != null)
		{
			// Service version 13 or higher also passes this package name; older services get only
			// the on/off flag.
			if(Integer.valueOf(mBrisatoVROSManger.getServiceVersion()) >= 13)
			{
				mBrisatoVROSManger.setNKeyHandlerWithName(mode == 1,getClientPackageName());
			}
			else
			{
				mBrisatoVROSManger.setNKeyHandler(mode == 1);
			}
		}else if(mContext != null)
		{
			// Without the system service, the mode is sent as a broadcast carrying a boolean.
			Intent mData = new Intent("com.brisato.mode.self.action");
			mData.putExtra("brisato_mode", mode == 1);
			mContext.sendBroadcast(mData);
		}
	}

	@Override
	public int getInputKey(int keycode) {
		// Maps controller keys to the keys apps expect: A acts as DPAD_CENTER, B acts as BACK, and
		// BACK, MODE and the D-pad keys map to themselves.
		switch (keycode)
		{
			case KeyEvent.KEYCODE_BACK:
				return KeyEvent.KEYCODE_BACK;
			case KeyEvent.KEYCODE_BUTTON_MODE:
				return KeyEvent.KEYCODE_BUTTON_MODE;
			case KeyEvent.KEYCODE_BUTTON_A:
				return KeyEvent.KEYCODE_DPAD_CENTER;
			case KeyEvent.KEYCODE_BUTTON_B:
				return KeyEvent.KEYCODE_BACK;
			case KeyEvent.KEYCODE_DPAD_UP:
				return KeyEvent.KEYCODE_DPAD_UP;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return KeyEvent.KEYCODE_DPAD_DOWN;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return KeyEvent.KEYCODE_DPAD_LEFT;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return KeyEvent.KEYCODE_DPAD_RIGHT;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				return KeyEvent.KEYCODE_DPAD_CENTER;
		}

		// Any other key code gives -1.
		return -1;
	}

	@Override
	public void startScreenShot(String savePath,int x,int y,int bmpWidth,int bmpHeight,NVRScreenShotListener mListener) {

	}

	@Override
	public void enableSingleDisplayDftSensor(boolean enable) {

	}

	@Override
	public void checkWifiDisplayState() {

	}

	@Override
	public void setEnableWifiDisplay(boolean enable) {

	}

	@Override
	public void interceptTrackerResetRev() {
		this.interceptTrackerReset = true;
	}

	@Override
	public void resumeTrackerResetRev() {
		this.interceptTrackerReset = false;
	}

	@Override
	public boolean isInterceptTrackerReset() {
		return interceptTrackerReset;
	}

	@Override
	public void lockTrackerToFront() {
		// A second lock call while already locked is ignored, so the first lock mode stays until
		// unlockTracker.
		if(isLockTracker)
		{
			return;
		}

		// Locking to the front first resets tracking and then uses identity head views.
		resetHeadTracker();

		if(leftEye != null) leftEye.lock(1);
		if(rightEye != null) rightEye.lock(1);

		isLockTracker = true;
		mTrackerLockState = TRACKER_LOCK_STATE.LOCK_FRONT;
	}


	@Override
	public void lockTracker() {
		if(isLockTracker)
		{
			return;
		}
		NVRLog.v("lock to current");
		if(leftEye != null) leftEye.lock(0);
		if(rightEye != null) rightEye.lock(0);


		// Freezes the last tracked head view; transHeadInfo then replays it every frame in
		// LOCK_CURRENT.
		System.arraycopy(lastHeadMatrix,0,savedLockMatrix,0,lastHeadMatrix.length);

		isLockTracker = true;
		mTrackerLockState = TRACKER_LOCK_STATE.LOCK_CURRENT;
	}

	@Override
	public void unlockTracker() {
		// Unlocking when not locked does nothing.
		if(!isLockTracker) return;

		if(leftEye != null) leftEye.unlock();
		if(rightEye != null) rightEye.unlock();

		isLockTracker = false;
		mTrackerLockState = TRACKER_LOCK_STATE.LOCK_NONE;
	}

	@Override
	public TRACKER_LOCK_STATE getTrackerLockState() {
		return mTrackerLockState;
	}

	@Override
	public int getTrackerZRotation() {
		return 0;
	}


	@Override
	public int getSDKKeyVerifyStatus() {
		return -1;
	}

	@Override
	public long getServicePtr() {
		return mNativeService;
	}

	public float[] getEyeViewByExtSensor(int eye)
	{
		float[] mEyeView = new float[16];
		Matrix.setIdentityM(mEyeView,0);
		// Eye type 1 moves the view +0.0305 on x and type 2 moves it -0.0305; any other type keeps
		// only the head rotation.
		if(eye == 1)
		{
			Matrix.translateM(mEyeView,0,0.0305f,0.0f,0.0f);
		}else if(eye == 2)
		{
			Matrix.translateM(mEyeView,0,-0.0305f,0.0f,0.0f);
		}

		// The eye view is the external head view times the eye offset, written back into mEyeView.
		Matrix.multiplyMM(mEyeView,0,mExtSensorHeadView,0,mEyeView,0);

		return mEyeView;
	}

	public NVREye transEye(Eye eye) {
		// Picks the eye view by priority: Cardboard's view, replaced by the NVR tracker's, then by
		// the external sensor's in rotation mode, and finally identity when verify status is 4.
		float[] tmpEyeView = eye.getEyeView();

		//更新Eye矩阵
		if(EnvChecker.tracker == TRACKER.NVR)
		{
			// Without a native tracker the Cardboard eye view is kept even when the NVR tracker is
			// selected.
			tmpEyeView = trackerNative != null ? trackerNative.getEyeView(eye.getType()) : tmpEyeView;
		}

		//NVR 传感器处理方式
		if(nvrSensor != null
				&& nvrSensor.hasRotationMode())
		{
			tmpEyeView = getEyeViewByExtSensor(eye.getType());
		}

		//invalid
		if(getVerifyStatus() == 4)
		{
			// The identity matrix field itself is passed to updateView, not a copy.
			tmpEyeView = unitMatrix;
		}

		//更新视图矩阵
		if(eye.getType() == 1)
		{
			// Cardboard type 1 feeds the left eye and type 2 the right eye; other types return
			// null.
			leftEye.updateView(tmpEyeView);
			return leftEye;
		}else if(eye.getType() == 2)
		{
			rightEye.updateView(tmpEyeView);
			return rightEye;
		}
		return null;
	}
	public NVRViewPort transViewPort(Viewport viewport) {
		// Copies the Cardboard viewport into the one shared NVRViewPort, which every call reuses.
		viewPort.x = viewport.x;
		viewPort.y = viewport.y;

		viewPort.width = viewport.width;
		viewPort.height = viewport.height;

		return viewPort;
	}
	public HeadInfo transHeadInfo(HeadTransform head)
	{
		// The NVR tracker gives a predicted head view when it exists; otherwise Cardboard writes
		// straight into the HeadInfo's internal matrix.
		if(EnvChecker.tracker == TRACKER.NVR && trackerNative != null)
		{
			headInfo.updateHeadView(trackerNative.getHeadInfo(40000000L).getHeadView());
		}else{
			head.getHeadView(headInfo.getHeadViewInternal(),0);
		}


		if(nvrSensor != null
				&& nvrSensor.hasRotationMode()
				) headInfo.updateHeadView(mExtSensorHeadView);

		// Saves the tracked view before lock overrides; lockTracker and checkMachineStatus depend
		// on this copy.
		System.arraycopy(headInfo.getHeadView(),0,lastHeadMatrix,0,headInfo.getHeadView().length);

		// When the original rotation is enabled, it keeps the tracked view before locks, for
		// getOriginalRotationMatrix.
		if(headInfo.isEnableOriginRotMatrix)
		{
			System.arraycopy(headInfo.getHeadView(),0,headInfo.getOriginalHeadViewInternal(),0,headInfo.getHeadView().length);
		}


		///////////////
		if(isLockTracker)
		{
			// LOCK_CURRENT replays the saved view; LOCK_FRONT uses identity so the scene stays in
			// front.
			if(mTrackerLockState == TRACKER_LOCK_STATE.LOCK_CURRENT)
			{
				headInfo.updateHeadView(savedLockMatrix);
			}else {
				headInfo.updateHeadView(unitMatrix);
			}

		}
		//////////////

		if(trackerMode == TrackerMode.POSITION && mExtSensorPosition != null)
		{
			// Position is applied only in POSITION tracking mode and after the external sensor has
			// reported one.
			headInfo.setPosition(mExtSensorPosition[0],mExtSensorPosition[1],mExtSensorPosition[2]);

		}
		return headInfo;
	}

	@Override
	public void setRenderMode(int mode) {

	}

	@Override
	public void startVideoMode() {

	}

	@Override
	public void stopVideoMode() {

	}

	@Override
	public void notifyVideoFrameUpdate() {

	}

	@Override
	public boolean isVideoMode() {
		return false;
	}

	@Override
	public void setSystemVRMode(int mode) {

		// Without the system service, the mode is sent as a broadcast whose boolean is true for
		// any mode other than 0.
		if(mBrisatoVROSManger != null)
		{
			mBrisatoVROSManger.setSystemVRMode(mode);
		}else if(mContext != null)
		{
			Intent mData = new Intent("com.brisato.vr.sdk.action.switchvr");
			mData.putExtra("vr_mode", mode != 0);
			mContext.sendBroadcast(mData);
		}
	}


	@Override
	public int getSystemVRMode(int mode) {
		// Needs service version 4 or higher; otherwise it returns -1.
		if(mBrisatoVROSManger != null && Integer.valueOf(mBrisatoVROSManger.getServiceVersion()) >= 4)
		{
			return this.mBrisatoVROSManger.getSystemVRMode(mode);
		}
		return -1;
	}

	@Override
	public void switchSystemVRMode() {
		if(mBrisatoVROSManger != null)
		{
			// Mode 1000 is passed to the system service as is; without the service nothing
			// happens.
			mBrisatoVROSManger.setSystemVRMode(1000);
		}
	}


	private void reCreateGazeTextureId()
	{

		// Only the texture reticle needs rebuilding for a new colour; the point form is tinted in
		// onDrawEye.
		if(useTexturePoint)
		{
			//删除之前的纹理
			GLES20.glDeleteTextures(1, new int[]{gazeTexureId}, 0);
			// The texture is rebuilt from a bitmap in the Gaze's current colour and must run on
			// the GL thread.
			float[] color = brisatoVRView.getGaze().getColor();
			gazeTexureId = NVRUtils.initTexture(NVRUtils.getGazeBmp(color[0],color[1],color[2]),true);
		}
	}


	@Override
	public void setEnableMSAA(boolean enableMSAA) {

	}


	@Override
	public void setDrawUnitMode(int tag, int mode) {
		//cardboard don't support
	}

	@Override
	public void setDrawUnitFixFrameRate(int tag, int fps) {
		//cardboard don't support
	}

	@Override
	public void requestDrawUnitRender(int tag) {

	}

	@Override
	public boolean getDrawUnitState(int[] params) {
		//cardboard don't support
		return false;
	}

	@Override
	public void startAsyncHeadPoseCallback() {
		//cardboard don't support
	}

	@Override
	public void stopAsyncHeadPoseCallback() {
		//cardboard don't support
	}

	@Override
	public void setIntKeyValue(int key, int value)
	{
		// The fade animation keys are accepted and ignored; unknown keys are ignored too.
		switch (key)
		{
			case NVR_FADE_ANIM_ENABLE:
			case NVR_FADE_ANIM_SELF_CONTROLL:
			case NVR_FADE_ANIM_FADE_FACTOR:
				break;
			// Activity lifecycle values are passed to the native service when it loaded.
			case NVR_ACTIVITY_LIFE:
				if(brisatoVRServiceGL != null)
				{
					brisatoVRServiceGL.setIntKeyValue(key,value);
				}
				break;
			case NVR_VIDEO_CAPTURE:
				// Only the value 1 turns capture on; it makes onNewFrame clear to transparent each
				// frame.
				isVideoCapturing = value == 1;
				break;
		}
	}

	@Override
	public boolean startIntent(Intent intent)
	{
		// Checks mContext for null but launches through mActivity.
		return (mContext == null || intent == null) ? false : BrisatoVRApi.sendIntent(mActivity,intent);
	}

	@Override
	public boolean startIntent(String pkgName)
	{
		// Needs an activity to resolve the package's launch intent.
		if(mActivity == null || pkgName == null)
		{
			Log.e("ccc","startIntent failed , mActivity is null !");
			return false;
		}

		return BrisatoVRApi.sendIntent(mActivity,BrisatoVRApi.getLaunchIntentForPackage(mActivity,pkgName));
	}
	@Override
	public void unRegisterSensorEventListener(SensorEventListener sensorEventListener) {
		// Without the native tracker the listener is removed from the Android SensorManager;
		// otherwise the tracker removes it.
		if(trackerNative == null)
		{
			getDefaultSensorManager().unregisterListener(sensorEventListener);
		}else if(trackerNative != null)
		{
			trackerNative.unRegisterSensorEventListener(sensorEventListener);
		}else if(nvrSensor != null)
		{
			throw new RuntimeException ("not support the function is ALDERO Sensor Mode !");
		}
	}



	@Override
	public void registerSensorEventListener(SensorEventListener sensorEventListener) {

		// Registration follows the same split as removal: Android gyroscope without the native
		// tracker, otherwise the tracker.
		if(trackerNative == null)
		{
			//陀螺仪，采样周期2500微秒
			getDefaultSensorManager().registerListener(sensorEventListener,getDefaultSensorManager().getDefaultSensor(Sensor.TYPE_GYROSCOPE),2500);
		}else if(trackerNative != null)
		{
			trackerNative.registerSensorEventListener(sensorEventListener);
		}
		else if(nvrSensor != null)
		{
			throw new RuntimeException ("not support the function is ALDERO Sensor Mode !");
		}
	}

	@Override
	public void unregisterHeadPoseListener(NVRHeadRotationListener mListener)
	{

	}

	@Override
	public void registerHeadPoseListener(NVRHeadRotationListener mListener, int frequence) {

	}

	@Override
	public void onDetachWindow() {

		Log.d("ccc","onDetachWindow");
		// Frees the native service once and sets the handle to 0 so native-guarded methods stop
		// calling into it.
		if(mNativeService != 0 && brisatoVRServiceGL != null)
		{
			brisatoVRServiceGL.destoryNativeApi(mNativeService);
			mNativeService = 0;
		}

		// The global service is torn down even when no native service existed.
		BrisatoVR.destroyBrisatoVRService();
	}

	@Override
	public void onDetached() {
		if(mCardboardApi == null) return;
		mCardboardApi.onDetachedFromWindow();
	}

	@Override
	public void onLowPowerMode(boolean mode)
	{

	}

	@Override
	public void enableFPS(boolean enable)
	{

		// Creating the monitor only when none exists keeps repeated enable calls from starting a
		// second collector.
		if(enable && collection == null)
		{
			collection = new FpsMonitor(this);
			collection.startCollection();

		}else if(!enable)
		{
			// Stopping keeps the monitor object, so isEnableFPS stays true and a later enable does
			// not start it again.
			if(collection != null)
				collection.stopCollection();
		}

	}

	@Override
	public void setEnableFPS(boolean enable) {
		enableFPS(enable);
	}

	@Override
	public void onFPSEnable(boolean enable) {
		enableFPS(enable);
	}

	@Override
	public boolean isEnableFPS() {
		return collection != null;
	}

	@Override
	public float[] getFPS() {
		return fps;
	}

	@Override
	public void submitFPS(float fps, float gpu) {
		if(mBrisatoVROSManger != null)
		{
			// The shared array is filled in the order gpu, fps, and values are kept only when the
			// system service exists.
			this.fps[0] = gpu;
			this.fps[1] = fps;
			mBrisatoVROSManger.setParametersFloatArray("submit_fps",this.fps);
			Log.d("ccc","Cardboard submitFPS :"+fps+","+gpu);
		}
	}

	@Override
	public void setEnableSysUIChecker(boolean isEnable) {

	}

	@Override
	public void setEnableBlackBoarder(boolean enable) {

	}

	@Override
	public void setLowPowerMode(boolean mode) {

	}

	@Override
	public String getClientPackageName() {
		// Returns an empty string when there is no context.
		return mContext == null ? "" : mContext.getPackageName();
	}

	@Override
	public void setOptMode(boolean isOpt) {
		// Turns off these Cardboard features whatever the argument is.
		mCardboardApi.setElectronicDisplayStabilizationEnabled(false);
		mCardboardApi.setGyroBiasEstimationEnabled(false);
		mCardboardApi.setLowLatencyModeEnabled(false);
		mCardboardApi.setNeckModelEnabled(false);
		mCardboardApi.setChromaticAberrationCorrectionEnabled(false);
	}


	@Override
	public void setEnableDTRPolicy(boolean isEnable) {
		//cardboard don't support
	}

	@Override
	public void setDTRFrameFloorLevel(int level) {
		//cardboard don't support
	}

	@Override
	public void setAllowDtrThreadSleep(boolean isEnable) {
		//cardboard don't support
	}

	@Override
	public void setDTRMode(boolean enable) {

	}

	@Override
	public boolean isSupportDTR() {
		return false;
	}

	@Override
	public void setDTRLevel(int level)
	{

	}

	@Override
	public boolean isDTRMode()
	{
		return false;
	}

	@Override
	public boolean isEnableDTRPolicy() {
		return false;
	}

	@Override
	public boolean isEnablePredictionPose() {
		return false;
	}

	@Override
	public void setEnableSyncFrame(boolean isEnable) {
		// Sync frame calls reach native code only while the native service handle is non-zero.
		if(brisatoVRServiceGL != null && mNativeService != 0)
		{
			brisatoVRServiceGL.setEnableSyncFrame(isEnable);
		}
	}

	@Override
	public boolean isSyncFrameEnabled() {
		if(brisatoVRServiceGL != null && mNativeService != 0) return brisatoVRServiceGL.isSyncFrameEnabled();
		return false;
	}

	@Override
	public boolean isSyncFrameSupported() {
		return false;
	}

	@Override
	public void setSyncFrameCoordListener(NVRSyncFrameCoordListener mListener) {
		//not support
	}

	@Override
	public String getSyncFrameUrl()
	{
		if(brisatoVRServiceGL != null && mNativeService != 0) return brisatoVRServiceGL.getSyncFrameUrl();
		return null;
	}

	@Override
	public String getPluginIds() {
		return brisatoVRServiceGL == null ? "" : brisatoVRServiceGL.getPluginIds();
	}

	@Override
	public void setTrackPositionScale(float scale) {
		//do nothing if use cardboard
	}

	@Override
	public void setEnableOriginalRotationMatrix(boolean isEnableOriginRotMatrix) {

		if(headInfo != null)
		{
			headInfo.isEnableOriginRotMatrix = isEnableOriginRotMatrix;
		}
	}

	@Override
	public boolean setDisplayContentSecure(boolean isSecure) {
		return false;
	}

	@Override
	public void onAttachWindow() {

	}

	@Override
	public void destory() {

	}




	public boolean showSDKGaze = false;


	// FBO Render Mode
	public BrisatoTexture2DUI brisatoTexture2DUI;




	@Override
	public boolean showGaze() {
		showSDKGaze = true;
		return true;
	}




	@Override
	public int getIntValue(int key)
	{
		switch (key)
		{
			case NVR_FADE_ANIM_FADE_FACTOR:
				return 0;
			case NVR_FADE_ANIM_STATUS:
				return 0;
			case NVR_FADE_ANIM_ENABLE:
				return 1;
			case NVR_PROJECTION_NEAR:
				// The left eye's near plane in thousandths, cast down; a near value of 0.0325
				// gives 32.
				return (int) (leftEye.getPerspectiveZ()[0] * 1000);
		}

		return -1;
	}

	@Override
	public int getVerifyStatus() {
		// -1 when the native library did not load; a status of 4 makes the frame methods use
		// identity head views.
		return brisatoVRServiceGL == null ? -1 : brisatoVRServiceGL.getVerifyStatus();

	}

	@Override
	public int getNVRParamFA(int key, float[] param, float[] gazeArray) {
		return 0;
	}

	@Override
	public void setNVREyeInfoListener(NVREyeInfoListener listener) {

	}

	@Override
	public void setNVRTrackerListener(NVRTrackerListener mListener) {
		this.trackerListener = mListener;
	}

	@Override
	public float[] getHeadPositionFromExtSensor() {
		// Returns the origin until the external sensor has sent a position.
		return mExtSensorPosition == null ? new float[]{0,0,0} : mExtSensorPosition;
	}

	@Override
	public float[] getHeadQuaternionFromExtSensor() {
		return null;
	}

	@Override
	public void setDeviceStatusListener(NVRDeviceStatusListener mSensorDeviceStatusListener)
	{
		BrisatoVR.logError("Api setDeviceStatusListener is not support in cardboard sdk !");
	}

	@Override
	public void setCheckDeviceStatus(boolean need, float headbCenter, float headDRange) {
		BrisatoVR.logError("Api setCheckDeviceStatus is not support in cardboard sdk !");
	}

	@Override
	public synchronized BrisatoXRComposer getComposer()
	{
		// Synchronized so concurrent first calls create only one composer.
		if(mComposer == null) mComposer = new BrisatoXRComposer(BrisatoVRServiceCardboard.this);
		return mComposer;
	}

	@Override
	public long getPredictionTimeMS(int postion) {
		return 0;
	}

	@Override
	public void bindThreadCpusetGroup(int v) {
		if(mBrisatoVROSManger != null)
		{
			mBrisatoVROSManger.setParameters("bindThreadCpusetGroup",String.valueOf(v));
		}
	}

	@Override
	public int getRealEngineType() {
		return 0;
	}

	@Override
	public float getRenderFovScale() {
		return 1.0f;
	}

	@Override
	public boolean isRenderLayerEnabled() {
		return false;
	}

	@Override
	public boolean isRenderLayerUsing() {
		return false;
	}

	@Override
	public float getIPD() {
		return 0.064f;
	}

	@Override
	public float getConfigNear() {
		// Uses the native config near value when the service is live, otherwise 0.032.
		return brisatoVRServiceGL != null && mNativeService != 0 ? brisatoVRServiceGL.getConfigNear() : 0.032f;
	}

	@Override
	public float dispathHeadPoseData(float[] headPose) {
		return 0;
	}

	@Override
	public boolean isSptLocalRotPos() {
		return false;
	}

	@Override
	public boolean isSupportControllerModel() {
		return false;
	}

	@Override
	public ControllerConfig getControllerModelConfig(int id) {
		return null;
	}

	@Override
	public String getChannel()
	{
		// Prefers the system service's channel, then the in-process manager's, then an empty
		// string.
		return mBrisatoVROSManger != null ? mBrisatoVROSManger.getChannelCode() :
				(mVRManager != null ? mVRManager.getChannel() : "");
	}

	@Override
	public void setStringKeyValue(int key, String value) {

		if(brisatoVRServiceGL != null)
		{
			brisatoVRServiceGL.setStringKeyValue(key,value);
		}
	}

	@Override
	public float[] getHeadInfoFromExtSensor() {
		return mExtSensorHeadView;
	}

	@Override
	public void setIntArrayKeyValue(int key, int[] param) {
		if(brisatoVRServiceGL != null && mNativeService != 0)
		{
			brisatoVRServiceGL.setIntArrayKeyValue(key,param);

		}
	}

	@Override
	public void update3rdPoseData(float[] matrix) {

	}

	@Override
	public void setEnableDirectRender(boolean enable) {

	}

	@Override
	public boolean isSupportDirectRender() {
		return true;
	}

	@Override
	public boolean isEnableDirectRender() {
		return true;
	}

	@Override
	public void setEnableMultiView(boolean enable) {

	}

	@Override
	public boolean isSupportMultiView() {
		return false;
	}

	@Override
	public boolean isSupportMultiView2() {
		return false;
	}

	@Override
	public boolean isEnableMultiView() {
		return false;
	}

	@Override
	public boolean isRenderPortraitDual() {
		return false;
	}

	@Override
	public boolean isRenderOffAxis() {
		return false;
	}

	@Override
	public boolean isRenderOffAxisRot() {
		return false;
	}

	@Override
	public void changeReticleStyle(int newStyle) {
		this.reticleStyle = newStyle;
		// Style 0 switches back to the point reticle; other styles leave the reticle mode as it
		// is.
		if(this.reticleStyle == 0) useTexturePoint = false;
	}

	@Override
	public boolean isSupportOverlayUI() {
		// Needs the SDK version to be at least SDK_VERSION_OVERLAY_UI and getIntValue to give 1
		// for that key; getIntValue here returns -1 for it.
		return (BrisatoVRApi.NVR_SDK_VERSION >= SDK_VERSION_OVERLAY_UI && getIntValue(NVR_SUPPORT_OVERLAY_UI) == 1);
	}

	@Override
	public boolean isSupportReticleStyle() {
		return true;
	}

	@Override
	public boolean isDistortionEnabled() {
		// Reports true before the Cardboard API exists.
		if(this.mCardboardApi == null) return true;
		return mCardboardApi.getDistortionCorrectionEnabled();
	}

	@Override
	public void setDistortionEnable(boolean value) {
		if(this.mCardboardApi == null) return;
		this.mCardboardApi.setDistortionCorrectionEnabled(value);
	}

	@Override
	public void setUseVREngine(boolean enable) {
		// Sets the flag to true whatever the argument is, then reapplies the engine config.
		isUseVREngine = true;
		if(isUseVREngine)
		{
			setNVRConfig(getCardboardConfig());
		}
	}

	@Override
	public boolean isUseVREngine() {
		return  isUseVREngine;
	}

	@Override
	public boolean isSupport6Dof() {
		return true;
	}

	@Override
	public boolean isVerifySDKKeyMode() {
		return false;
	}

	@Override
	public boolean isDFTMode() {
		return false;
	}

	@Override
	public boolean isCardboardMode() {
		return true;
	}

	@Override
	public Platform getPlatform() {
		return mPlatform;
	}

	@Override
	public void setPerformanceLevel(int l) {

	}

	@Override
	public IBrisatoVRManager getBrisatoVRManager() {
		return mBrisatoVROSManger;
	}

	@Override
	public BrisatoVRManager getOldBrisatoVRManager() {
		return mVRManager;
	}

	@Override
	public void setOverlayUISize(float w, float h) {

	}

	@Override
	public void setOverlayUIPosition(float x, float y) {

	}

	@Override
	public void UpdateFBOHeadView(float[] headView) {

	}

	@Override
	public void UpdateFBOHeadView2(long begin, long end, float[] headView) {

	}

	@Override
	public void UpdateFBOQuaternion(float[] quaternion) {

	}

	@Override
	public void doConvertYUV420SPToARGB8888(byte[] yuv, int[] argb, int width, int height, boolean flag) {
		if(brisatoVRServiceGL != null && mNativeService != 0)
		{
			brisatoVRServiceGL.doConvertYUV420SPToARGB8888(yuv,argb,width,height,flag);
			return;
		}
		Log.e("ccc","doConvertYUV420SPToARGB8888 failed, because mNativeService is 0 !!!");
	}

	@Override
	public void doSaveSensorStatus() {

	}

	@Override
	public float[] getNativeFBOHeadView() {
		return null;
	}

	@Override
	public float[] getNativeFBOHeadView(float time) {
		return null;
	}

	@Override
	public float[] getNativeFBOHeadView(int index, float time) {
		return null;
	}

	@Override
	public float[] getNativeFBOQuaternion(int index, float time) {
		return new float[4];
	}

	@Override
	public boolean getVRState() {
		return mCardboardApi.getVRMode();
	}

	@Override
	public void setVRState(boolean enable) {
		if(mCardboardApi == null) return;
		mCardboardApi.setVRModeEnabled(enable);
	}

	@Override
	public boolean isAlignLine() {
		if(mCardboardApi == null) return false;
		return mCardboardApi.getAlignmentMarkerEnabled();
	}

	@Override
	public void setAlignLine(boolean enable) {
		if(mCardboardApi == null) return;
		mCardboardApi.setAlignmentMarkerEnabled(enable);
	}

	@Override
	public boolean isInteractionSDKEnabled() {
		return false;
	}

	@Override
	public boolean isTimeWarpEnabled() {
		return false;
	}

	@Override
	public void setTimeWarpEnable(boolean enable) {

	}

	@Override
	public void runOnUiThread(Runnable runnable) {
		// Uses the activity's UI thread when there is one, otherwise posts to the context's main
		// looper.
		if(mActivity != null)
		{
			mActivity.runOnUiThread(runnable);
			return;
		}
		new Handler(mContext.getMainLooper()).post(runnable);
	}

	@Override
	public void stopTracker() {
		if(mCardboardApi != null)
		{
			// Pauses the Cardboard API and marks it, so a later onPause does not pause it again;
			// onResume clears the mark.
			mCardboardApi.onPause();
			cardboardApiPaused = true;
		}
	}

	public void setVerifyListener(NVRVerifyListener listener) {

	}


}
