/*
 * Runs marker tracking on the SLAM native interface: it feeds SLAM camera preview frames and
 * answers pose, projection and parameter queries from it. startMarkerRecognize calls initSlamApi.
 * That method either loads SLAM at once for an external camera source named in a config file, or
 * registers for the camera-open event and opens the camera through the camera service. That event
 * runs slamCore, which sets preview size, zoom and frame rate, starts the preview with this object
 * as frame callback, then calls onCameraStarted. onCameraStarted loads SLAM, stores the outcome in
 * slamInitSucc, replays held-back settings and resumes SLAM. slamInitSucc and paused are the
 * shared gates: queries give empty arrays, -1 or null until SLAM loads.
 */
package com.brisato.service;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import app.text.StringUtil;

import com.brisato.event.BrisatoEvent;
import com.brisato.event.BrisatoEventListener;
import com.brisato.event.BrisatoEventManager;
import com.brisato.lib.vr.NVRUtils;
import com.brisato.lib.vr.BrisatoUnityHelper;
import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRService;
import com.brisato.lib.vr.listener.NVRCameraStatusListener;
import com.brisato.lib.vr.sensor.BrisatoSLAMInterface;
import com.brisato.lib.vr.tracker.SensorDataManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Marker tracking backed by BrisatoSLAMInterface. Camera preview frames are pushed into SLAM, and
 * every SLAM query is gated on slamInitSucc.
 */
public class BrisatoMarkerProService extends BrisatoMarkerService implements Camera.PreviewCallback {

	public static final String TAG = "BrisatoMarkerProService";
	/**************************************    Slam相关    ***************************************/
	public BrisatoCameraService cameraService;
	/**
	 * Camera index opened for SLAM; 0 by default, replaced by the BRISATO_SLAM_CAMERA_ID meta-data
	 * in readyToInit and by a non-negative manualSetCameraId in initSlamApi.
	 */
	public int slamCameraId = 0;
	/**
	 * Becomes false when the config names a positive CAMERA_SOURCE; then no camera is opened here
	 * and onPreviewFrame drops every frame.
	 */
	public boolean mUseCameraService = true;

	/**
	 * Assigned from the camera service when the camera-open event arrives; null until then, and
	 * used for focus and preview start.
	 */
	public BrisatoCameraDevice cameraDevice;

	//slam未初始化成功时暂存的自动对焦请求
	public int mReqAutoFocus = -1;

	/**
	 * Set by stopMarkerRecognize and cleared by startMarkerRecognize; slamCore and onPreviewFrame
	 * return early while it is true.
	 */
	public boolean paused;
	/**
	 * Result of loadSlam in onCameraStarted; every SLAM call in this class checks it first, and
	 * stopMarkerRecognize resets it.
	 */
	public boolean slamInitSucc;

	/**************************************    Tracker相关    ***************************************/
	public IBrisatoMarkerListener brisatoMarkerListener;

	public BrisatoMarkerProService(Context context) {
		super(context);
	}

	/**
	 * Copies marker data on the main thread, posting to the main looper when called from another
	 * thread, so the copy can still be pending when this returns true.
	 */
	@Override
	public boolean readyToInit() {
		if(!NVRUtils.isMainThread()){
			Log.w(TAG, "Not run in UIThread, so use handler to post runnable !!!");
			new Handler(getContext().getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					copyMarkerData();
				}
			});
		}else{
			copyMarkerData();
		}

		String slamCameraID = BrisatoVR.getMetaData(mContext, "BRISATO_SLAM_CAMERA_ID");
		if (null != slamCameraID)
			slamCameraId = Integer.valueOf(slamCameraID);

		return true;
	}

	/**
	 * Copies assets/MarkerData to slam/<package>/Data on external storage unless markers.dat there
	 * was modified less than a day ago.
	 */
	private void copyMarkerData() {
		String destFoldername = Environment.getExternalStorageDirectory().getAbsolutePath()
				+"/slam/"+getContext().getPackageName()+"/Data";
		String path = StringUtil.joinStrings(destFoldername, "/markers.dat");
		File cFile = new File(path);
		boolean cf = true;
		//一天内已拷贝过则跳过
		if(cFile.exists()){
			long lastModified = cFile.lastModified();
			// 24 * 60 * 60 * 1000 = 86,400,000 ms; a file touched 23 hours ago gives cf false and
			// the copy is skipped.
			cf = (System.currentTimeMillis() - lastModified) > 24 * 60 * 60 * 1000;
			// The timestamp is refreshed whenever the file exists, so the one-day window counts
			// from the last check rather than the last copy.
			cFile.setLastModified(System.currentTimeMillis());
		}
		if(cf){
			boolean copyResult = NVRUtils.copyAssetsToSDCard(getContext(), "MarkerData", destFoldername);
			if (copyResult) {
				Log.d(TAG, "copyMarkerData: SUCCESS: " + destFoldername);
			} else {
				Log.e(TAG, "copyMarkerData: FAILED: from assets/MarkerData to " + destFoldername);
			}
		}else{
			Log.d(TAG, "copyMarkerData: SKIP NO FOUND UPDATE!: "+cFile);
		}

	}

	@Override
	public boolean isSlamInited() {
		return slamInitSucc;
	}

	@Override
	public float[] getProjection() {
		// Gives an empty array rather than null when SLAM is not loaded or has no projection
		// matrix.
		return slamInitSucc && BrisatoSLAMInterface.getSLAMProjectionMatrix() != null ?
				BrisatoSLAMInterface.getSLAMProjectionMatrix() : new float[0];
	}

	@Override
	public float[] getProjection(int eye) {
		return slamInitSucc ? BrisatoSLAMInterface.getProjectionMatrixForEye(eye) : new float[0];
	}

	@Override
	public float[] getMarkerViewMatrix() {
		return getMarkerViewMatrix(-1);
	}

	/**
	 * Shared 16-element output buffer: each call overwrites it and hands back this same array, so
	 * a reference kept by a caller changes on the next query.
	 */
	public float[] viewMatrix = new float[16];

	@Override
	public float[] getMarkerViewMatrix(int handType) {
		if (slamInitSucc) {
			BrisatoSLAMInterface.getMarkerModelMatrixById(handType, viewMatrix);
			return viewMatrix;
		} else {
			return new float[0];
		}
	}

	@Override
	public void getRotAndPosMatrix(float[] rotMatrix, float[] posVect) {
		if (slamInitSucc) {
			BrisatoSLAMInterface.getRotationAndPosition(rotMatrix, posVect);
		}
	}

	@Override
	public int getMarkerViewMatrix(float[] arr) {
		// -1 when SLAM is not loaded; otherwise whatever the native call returns after filling
		// arr.
		return slamInitSucc ? BrisatoSLAMInterface.getMarkerModelMatrix(arr) : -1;
	}

	/**
	 * Focuses the physical camera at once, then either sends AUTO_FOCUS=1 to SLAM or, before SLAM
	 * loads, stores 1 in mReqAutoFocus for onCameraStarted to replay.
	 */
	@Override
	public void doAutoFocus() {
		if (cameraDevice != null) {
			cameraDevice.doAutoFocus();
		}
		if (!slamInitSucc) {
			mReqAutoFocus = 1;
		} else {
			setParameters("AUTO_FOCUS", "1");
		}

	}

	/**
	 * Mirror of doAutoFocus: stops camera focus and sends or stores 0.
	 */
	@Override
	public void stopAutoFocus() {
		if (cameraDevice != null) {
			cameraDevice.stopAutoFocus();
		}
		if (!slamInitSucc) {
			mReqAutoFocus = 0;
		} else {
			setParameters("AUTO_FOCUS", "0");
		}
	}

	@Override
	public void verifyResult(int result) {
		// After base verification, an available result marks the service connected, resets
		// onServiceReady to 0 and reports ready to each registered error listener.
		super.verifyResult(result);
		if(available) {
			serviceConnected = true;
			onServiceReady = 0;
			if(mServiceErrorListener != null){
				for(int i = 0; i < mServiceErrorListener.size(); i++){
					mServiceErrorListener.get(i).onServiceReady(BrisatoService.TYPE.MARKER, true);
				}
			}
		}
	}

	/**
	 * Copies slamInitSucc into serviceConnected and onServiceReady (1 or 0) and tells each
	 * listener the same status.
	 */
	private void notifyServiceStatus() {
		serviceConnected = slamInitSucc;
		onServiceReady = serviceConnected ? 1 : 0;
		if(mServiceErrorListener != null){
			for(int i = 0; i < mServiceErrorListener.size(); i++){
				mServiceErrorListener.get(i).onServiceReady(BrisatoService.TYPE.MARKER, serviceConnected);
			}
		}
	}

	@Override
	public void startMarkerRecognize() {
		// If gesture recognition is on, it is turned off and the calling thread sleeps 180 ms
		// before SLAM setup begins.
		BrisatoGestureService brisatoService = (BrisatoGestureService) BrisatoService.getBrisatoService(BrisatoService.TYPE.GESTURE, getContext());
		if(brisatoService.isEnable()){
			brisatoService.setEnableGesture(false);
			try {
				Thread.sleep(180);
			} catch (Exception err){
				err.printStackTrace();
			}
		}
		// paused is cleared before initSlamApi so that slamCore, reached later through the
		// camera-open event, does not abort.
		paused = false;
		initSlamApi();
	}

	@Override
	public void stopMarkerRecognize() {
		// paused is set first so frames arriving during teardown are dropped by onPreviewFrame.
		paused = true;
		if(cameraService != null){
			cameraService.stopService();
			cameraService = null;
		}
		if(slamInitSucc){
			// SLAM is paused only if it loaded; the flag is cleared afterwards so later queries
			// return empty values.
			BrisatoSLAMInterface.pause();
		}
		slamInitSucc = false;

		if(brisatoEventListener != null) {
			// Unregistering stops later camera-open events from reaching slamCore after a stop.
			BrisatoEventManager.getInstance().unregisterEventListener(brisatoEventListener);
		}
		Log.d("ccc", "stopMarkerRecognize");
	}

	@Override
	public void readyToExit() {
		stopMarkerRecognize();
	}

	@Override
	public void setParameters(String s, String s1) {
		// Calls made before SLAM loads are dropped, not queued; only focus requests are kept,
		// through mReqAutoFocus.
		if (slamInitSucc) {
			BrisatoSLAMInterface.setParameters(s, s1);
		}
	}

	@Override
	public String getParameters(String s) {
		return slamInitSucc ? BrisatoSLAMInterface.getParameters(s) : null;
	}

	@Override
	public void setBrisatoMarkerListener(IBrisatoMarkerListener listener) {
		brisatoMarkerListener = listener;
	}

	/**
	 * 初始化Slam库：按相机配置选择外部相机数据源或相机服务
	 */
	private void initSlamApi() {
		// The config file is read once and the map reused by slamCore.
		if (cameraConfigMap == null)
			cameraConfigMap = BrisatoVR.readConfigData("system/etc/BrisatoCameraConfig.txt");
		String s = cameraConfigMap.get("CAMERA_SOURCE");
		int source = 0;
		try{
			// A missing or non-numeric CAMERA_SOURCE leaves source at 0 and keeps the
			// camera-service path; a value such as 2 switches to the external source.
			source = Integer.parseInt(s);
		}catch (Exception e){}
		if (null != s && source > 0){
			mUseCameraService = false;
			Log.e(TAG, "FOUND EXT CAMERA CONFIG from system/etc/BrisatoCameraConfig.txt"
					+", NO USE CAMERA SERVICE, SOURCE: "+source);
		}

		if (!mUseCameraService) {
			StringUtil.appendAndLog(new StringBuilder("BrisatoMarkerProService MARKER SERVICE NO START CAMERA : ")
					.append(manualSetCameraId).append(","), slamCameraId, TAG);
			if (cameraConfigMap != null){
				// Defaults apply to each absent key; a non-numeric value ends parsing at that key,
				// so it and the keys after it keep their defaults.
				int width = 1280, height = 720, format = 14;
				try{
					String s1 = cameraConfigMap.get("WIDTH");
					if (s1 != null) width = Integer.parseInt(s1);
					String s2 = cameraConfigMap.get("HEIGHT");
					if (s2 != null) height = Integer.parseInt(s2);
					String s3 = cameraConfigMap.get("CAMERA_FORMAT");
					if (s3 != null) format = Integer.parseInt(s3);
				}catch (Exception e){}
				// SLAM is loaded directly with the configured size and format, and frames from
				// this class's preview callback are ignored on this path.
				onCameraStarted(width, height, format);
			}
		} else {
			// Registered before the camera is opened so the asynchronous open result, delivered as
			// an e_co event, reaches brisatoEventListener.
			BrisatoEventManager.getInstance().registerEventListener(brisatoEventListener);

			StringUtil.appendAndLog(new StringBuilder("slam camera id : ").append(manualSetCameraId).append(","),
					slamCameraId, TAG);
			if (manualSetCameraId >= 0) slamCameraId = manualSetCameraId;
			cameraService = (BrisatoCameraService) BrisatoService.getBrisatoService(BrisatoService.TYPE.CAMERA, mContext);
			// A busy camera fails at once through onFailedCameraBusy; an idle one is opened
			// asynchronously and its result arrives as the e_co event.
			cameraService.getCameraStatus(slamCameraId, new NVRCameraStatusListener() {
				@Override
				public void cameraBusy() {
					Log.e(TAG, "\n\n" +
							"BrisatoSlam failed, because camera is busy !!!\n\n");
					slamInitSucc = false;
					if (brisatoMarkerListener != null) {
						brisatoMarkerListener.onFailedCameraBusy();
					}
				}

				@Override
				public void cameraIdle() {
					// cameraService is null if stopMarkerRecognize ran before this callback, in
					// which case nothing is opened.
					if (null != cameraService)
						cameraService.openCameraAsync(slamCameraId);
				}
			});
		}
	}

	/**
	 * Loads SLAM for the given frame size and pixel format and reports the result to the marker
	 * listener. On success it sends the frame size, any held focus request, frame rate and zoom,
	 * registers sensors and resumes SLAM.
	 */
	public void onCameraStarted(int w, int h, int pixel) {
		String soName = markerSoName;
		if (null != soName) {
			BrisatoVR.logDebug("marker service load -> " + soName);
			// The native call is used directly because setParameters is gated on slamInitSucc,
			// which is not yet set before loadSlam.
			BrisatoSLAMInterface.setParameters("marker_so_name", soName);
		}
		slamInitSucc = BrisatoSLAMInterface.loadSlam(mContext, w, h, pixel);

		Log.d(TAG, "onCameraStarted: USE CAM: "+mUseCameraService+", MARKER LIB: "+soName+", w: "+w+", h: "+h+", pixel: "+pixel+", init succ: "+slamInitSucc+", sdk version: "+ BrisatoVR.getSdkVersion());

		BrisatoVRService usinVRService = BrisatoVR.getUsingBrisatoVRServiceGL();
		IBrisatoMarkerListener lst = brisatoMarkerListener;

		if (null != lst) {
			if (slamInitSucc) {
				lst.onStartSuccess();
			} else
				lst.onFailedLibError();
		}
		if (slamInitSucc) {
			// On the camera-service path slamCore has already set BEST_PREVIEW_* to the chosen
			// preview size.
			setParameters("FRAME_SIZE", BEST_PREVIEW_WIDTH + "," + BEST_PREVIEW_HEIGHT);
			// -1 means no focus call came before SLAM loaded; otherwise the last stored 0 or 1 is
			// sent.
			if (mReqAutoFocus >= 0) {
				setParameters("CAM_AUTO_FOCUS", String.valueOf(mReqAutoFocus));
			}
			setParameters("FRAME_RATE", String.valueOf(cameraFrameRate));
			setParameters("CAM_ZOOM", String.valueOf(cameraZoom));
		}
		// Sensor listeners are registered only for tracking type 101; without a SensorDataManager
		// the sensor's own auto registration is used instead.
		if (slamInitSucc && usinVRService.getNVRSensor() != null &&
				usinVRService.getNVRSensor().getTrackingType() == 101) {
			SensorDataManager manager = usinVRService.getNVRSensor().getSensorDataManager();
			if(manager != null){
				manager.registerListener(201);
				manager.registerListener(200);
				manager.registerListener(202);
			}else {
				usinVRService.getNVRSensor().autoRegisterAGMListener();
			}
		}
		if(slamInitSucc){
			// Resumed last, after parameters and sensors are in place.
			BrisatoSLAMInterface.resume();
		}
	}

	public HashMap<String, String> cameraConfigMap = null;//对象持久化，不用每次创建
	/**
	 * Prefers an exact BEST_PREVIEW_WIDTH x BEST_PREVIEW_HEIGHT size, then the first size matching
	 * either dimension, else null. For example, wanting 640x480 from [1280x720, 640x360], the
	 * first pass finds nothing and the second returns 640x360.
	 */
	public int[] getBestPreViewSize(List<Camera.Size> sizeList) {
		int[] size = null;
		for (Camera.Size r : sizeList) {
			if (r.width == BEST_PREVIEW_WIDTH
					&& r.height == BEST_PREVIEW_HEIGHT) {
				size = new int[]{r.width, r.height};
				break;
			}
		}
		if (size == null) {
			for (Camera.Size r : sizeList) {
				if (r.width == BEST_PREVIEW_WIDTH
						|| r.height == BEST_PREVIEW_HEIGHT) {
					size = new int[]{r.width, r.height};
					break;
				}
			}
		}
		return size;
	}

	/**
	 * Handles only e_co events. A non-negative tag is passed to getCameraDevice and slamCore runs;
	 * a negative tag is reported as camera busy.
	 */
	public BrisatoEventListener brisatoEventListener = new BrisatoEventListener() {
		@Override
		public void handleEvent(BrisatoEvent event) {
			if(event.isTargetEvent("e_co")) {
				if (event.getTag() >= 0) {
					cameraDevice = cameraService.getCameraDevice(event.getTag());
					slamCore();
				} else {
					BrisatoVR.logError("camera open failed !!!");
					if (brisatoMarkerListener != null) {
						brisatoMarkerListener.onFailedCameraBusy();
					}
				}
				if (cameraDevice == null) {
					BrisatoVR.logError("cameraDevice is null !!!");
				}
				if(cameraDevice != null && cameraDevice.getCamera() == null){
					BrisatoVR.logError("cameraDevice.getCamera is null !!!");
				}

			}
		}

		@Override
		public String[] receivedEventTypes() {
			return new String[]{"e_co"};
		}
	};

	/**
	 * Sets up and starts the camera preview, then loads SLAM at the chosen size with the camera's
	 * preview format.
	 */
	private void slamCore() {
		// A stopped service or a missing camera ends setup here, reported to the listener as
		// camera busy.
		if(paused || cameraDevice == null ||
				cameraDevice.getCamera() == null){
			BrisatoVR.logError("slamCore failed, because cameraDevice is null or has paused !!! paused="+paused);
			if(brisatoMarkerListener != null){
				brisatoMarkerListener.onFailedCameraBusy();
			}
			return;
		}

		BrisatoVRService usingBrisatoVRServiceGL = BrisatoVR.getUsingBrisatoVRServiceGL();
		SurfaceTexture captureSurfaceTexture = null;

		//共通的代码获取真实的具体的 camera
		Camera camera = cameraDevice.getCamera();
		//获取相机的配置项
		Camera.Parameters mCameraParameters = camera.getParameters();
		//相机最初的状态，原始 format
		int mPreviewFormat = mCameraParameters.getPreviewFormat();
		//检查得到最合适的尺寸
		int[] bestPreviewSize = getBestPreViewSize(mCameraParameters.getSupportedPreviewSizes());
		// When no supported size matches either preferred dimension, the camera's current preview
		// size is kept.
		if (bestPreviewSize == null) {
			Camera.Size currentSize = mCameraParameters.getPreviewSize();
			bestPreviewSize = new int[]{currentSize.width, currentSize.height};
		}
		//设置尺寸
		mCameraParameters.setPreviewSize(bestPreviewSize[0], bestPreviewSize[1]);
		//读取相机配置文件
		if (cameraConfigMap == null)
			cameraConfigMap = BrisatoVR.readConfigData("system/etc/BrisatoCameraConfig.txt");

		if (null != cameraConfigMap) {
			//参数设置
			String cameraZoomStr = cameraConfigMap
					.get("camera_zoom");
			if (cameraZoomStr != null) {
				// A camera_zoom entry in the config overrides the value from setCameraZoom.
				cameraZoom = Integer.valueOf(cameraZoomStr);
				StringUtil.appendAndLog(new StringBuilder("load camera zoom from config, value is "), cameraZoom, "ccc");
			}
		}

		// A negative zoom leaves the camera zoom unchanged; a value above getMaxZoom is set to
		// getMaxZoom() - 1, so a request of 40 with max 30 sets 29.
		if (-1 < cameraZoom)
			mCameraParameters.setZoom(
					cameraZoom > mCameraParameters.getMaxZoom() ?
							mCameraParameters.getMaxZoom() - 1
							: cameraZoom);

		if(0 < cameraFrameRate){
			// Supported rates are walked in order: an exact match keeps the request, the first
			// rate within 10 replaces it, and with neither the request is set unchanged. For
			// example, 25 with [15, 30] skips 15 (difference 10) and picks 30; cameraFrameRate
			// then holds 30 for onCameraStarted.
			for(Integer f : mCameraParameters.getSupportedPreviewFrameRates()){
				if(f == cameraFrameRate){
					//匹配成功！
					break;
				}
				if(Math.abs(f-cameraFrameRate) < 10){//相差在10以内，就直接更新
					cameraFrameRate = f;
					break;
				}
			}
			mCameraParameters.setPreviewFrameRate(cameraFrameRate);
		}

		//最终的size尺寸
		BEST_PREVIEW_WIDTH = bestPreviewSize[0];
		BEST_PREVIEW_HEIGHT = bestPreviewSize[1];

		Log.d(TAG, "preview.w."+ BEST_PREVIEW_WIDTH +
				".h."+ BEST_PREVIEW_HEIGHT +".zoom."+
				mCameraParameters.getZoom() +".max."+
				mCameraParameters.getMaxZoom() +
				",fps."+Arrays.toString(mCameraParameters.getSupportedPreviewFrameRates().toArray()));
		// The preview texture comes from the VR view at the chosen size; may stay null when there
		// is no view.
		if(usingBrisatoVRServiceGL.getVRView() != null){
			captureSurfaceTexture = usingBrisatoVRServiceGL.getVRView().getCameraPreViewSurfaceTexture(BEST_PREVIEW_WIDTH, BEST_PREVIEW_HEIGHT);
		}
		if(captureSurfaceTexture == null){
			Log.w(TAG, "\n\n\nBe carefull why surfaceTexture is null, BrisatoVRView is null ? "+(usingBrisatoVRServiceGL.getVRView() ==null));
		}

		// When the Unity helper exists, its texture replaces the one from the VR view.
		if (BrisatoUnityHelper.getInstance() != null) {
			captureSurfaceTexture = BrisatoUnityHelper.getInstance().getSurfaceTexture();
		}

		//开始预览！preview
		cameraDevice.startPreview(captureSurfaceTexture, mCameraParameters, this);

		// Preview has started with this object as callback; frames are dropped by onPreviewFrame
		// until onCameraStarted sets slamInitSucc.
		BrisatoEventManager.getInstance().dispatchEvent(BrisatoEvent.newInstance("e_cspm"));
		onCameraStarted(bestPreviewSize[0], bestPreviewSize[1], mPreviewFormat);
	}

	@Override
	public void onPreviewFrame(byte[] bytes, Camera camera) {
		// Frames are pushed only while running, after SLAM loads and on the camera-service path.
		if((paused)
				|| !slamInitSucc || !mUseCameraService){
			return;
		}
		BrisatoSLAMInterface.pushCameraFrame(bytes);
		// The buffer is handed back to the camera's callback queue after pushCameraFrame returns.
		camera.addCallbackBuffer(bytes);
	}

	/**
	 * True for an empty array, and -0.0f counts as zero because -0.0f != 0 is false.
	 */
	public boolean isAllZero(float[] arr){
		for(float f : arr){
			if(f != 0){
				return false;
			}
		}
		return true;
	}

	/**
	 * Null until the camera-open event has supplied a device.
	 */
	@Override
	public BrisatoCameraDevice getBrisatoCameraDevice() {
		return cameraDevice;
	}
}
