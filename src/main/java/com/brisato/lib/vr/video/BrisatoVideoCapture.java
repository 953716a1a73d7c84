/*
 * Records the rendered VR scene to an MP4 file, or takes a screenshot, through one shared instance
 * that the render loop drives. startCapture checks the services, storage and SDK, picks the output
 * file and arms the frame counters. On the next onBeginDrawFrame calls it first sets up the screen
 * rectangle's GL state, then starts the recorder's encoder. onFinishDrawFrame then hands every
 * second rendered frame to the recorder until the counted frames reach the limit.
 * setBrisatoVRService must run before startCapture, and also before onSurfaceChanged, because that
 * is when the camera flag is read.
 */
package com.brisato.lib.vr.video;

import android.opengl.GLES20;
import android.os.Environment;
import android.util.Log;

import app.text.StringUtil;

import com.brisato.lib.vr.NVRUtils;
import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRService;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.lib.vr.listener.NVRVideoCaptureListener;
import com.brisato.service.BrisatoGestureService;
import com.brisato.service.BrisatoRecordService;
import com.brisato.service.BrisatoService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;

public class BrisatoVideoCapture {
	public static final int BIT_RATE = 4000000;
	/**
	 * Number of frames counted per requested second; frames only get counted on even render
	 * frames, in onFinishDrawFrame.
	 */
	public static int CAMERA_ID;

	public BrisatoGLRecorder brisatoGLRecoder;
	public boolean startCaptured = false;
	/**
	 * Frames passed to the recorder so far; capture stops once this reaches endCaptureFrameCount.
	 */
	public int startCaptureFrameCount = 0;
	public int endCaptureFrameCount = 0;
	public EGLConfig mConfig;
	/**
	 * Surface size from onSurfaceChanged, stays -1 until then; passed to the recorder's init.
	 */
	public int mWidth = -1;
	public int mHeight = -1;

	public boolean initGLRecorder = false;

	public static final int FRAMES_PER_SECONDS = 33;

	// 存储位置相关
	public static final String DIR_NAME = "BrisatoCapture";
	public static final String FILE_NAME = "VIDEO_%s.mp4";

	/**
	 * Output video for the current capture; a screenshot capture deletes it on stop.
	 */
	public File mp4File;

	public static volatile BrisatoVideoCapture instance;

	public boolean hasCamera = false;
	public boolean isDirectRender = false;// 是否直接渲染

	public BrisatoScreenRectangle screenRectangle;

	public NVRVideoCaptureListener videoCaptureListener;		// 视频录制监听
	public NVRScreenShotListener screenShotListener;			// 拍照监听
	public boolean isScreenShot = false;						//是否为截屏
	public boolean isScreenShotUseCameraBg = false;			//截屏是否含有摄像头背景
	public String screenShotFilePath;

	public int engineType = -1;
	public boolean isSupportUnityDTR = false;

	public BrisatoVRService mBrisatoVRService;

	public int bitRate = BIT_RATE;

	/**
	 * Stops any running capture and drops the shared instance, so the next getInstance builds a
	 * fresh one.
	 */
	public static void clear(){
		if(instance != null)
		{
			instance.destroy();
			instance = null;
		}
	}
	
	/**
	 * The timestamp format yyyyMMdd_HHmmss is put into FILE_NAME, giving names of the form
	 * VIDEO_yyyyMMdd_HHmmss.mp4 in the default folder.
	 */
	private String generateFileName() {
		Date today = Calendar.getInstance().getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String dateString = formatter.format(today);
		return String.format(Locale.CHINESE, FILE_NAME, dateString);
	}

	public static BrisatoVideoCapture getInstance() {
		// Double-checked locking; the volatile field makes sure other threads see a fully built
		// instance.
		if (instance == null) {
			synchronized (BrisatoVideoCapture.class) {
				if (instance == null) {
					instance = new BrisatoVideoCapture();
				}
			}
		}
		return instance;
	}

	public int videoSize = BrisatoRecordService.VIDEO_SIZE_720P;
	/**
	 * Defaults that onBeginDrawFrame replaces with the live GL viewport size once capture starts.
	 */
	public int mFboWidth = 1280;
	public int mFboHeigth = 720;

	/**
	 * 设置视频录制质量类型
	 * @param videoSize 1:标清　2:高清　3:超清
	 */
	public void setVideoSize(int videoSize) {
		this.videoSize = videoSize;
	}

	public int getVideoSize()
	{
		return videoSize;
	}
	
	public int getFboWidth() {
		return mFboWidth;
	}

	public int getFboHeigth() {
		return mFboHeigth;
	}
	
	public BrisatoVRService getBrisatoVRService() {
		return mBrisatoVRService;
	}
	
	public void startCapture(NVRVideoCaptureListener nvrVideoCapture,
			BrisatoRecordService brisatoRecordService) {
		startCapture(nvrVideoCapture, brisatoRecordService, null, BIT_RATE, -1);
	}

	public void startCapture(NVRVideoCaptureListener nvrVideoCapture,
			BrisatoRecordService brisatoRecordService, int second) {
		startCapture(nvrVideoCapture, brisatoRecordService, null, BIT_RATE, second);
	}

	public void startCapture(NVRVideoCaptureListener nvrVideoCapture,
			BrisatoRecordService brisatoRecordService, int bitRate, int second) {
		startCapture(nvrVideoCapture, brisatoRecordService, null, bitRate, second);
	}

	/**
	 * Maps the shared instance's videoSize to pixels: 720P is 1280x720, 1080P is 1920x1080, 480P
	 * is 720x480; any other value gives {0, 0}.
	 */
	public int[] getVideoWidthHeight() {
		BrisatoVideoCapture brisatoVideoCapture = BrisatoVideoCapture.getInstance();
		int width = 0;
		int height = 0;

		switch (brisatoVideoCapture.getVideoSize()) {
		
			case BrisatoRecordService.VIDEO_SIZE_720P:
				width = 1280;
				height = 720;
				break;
				
			case BrisatoRecordService.VIDEO_SIZE_1080P:
				width = 1920;
				height = 1080;
				break;

			case BrisatoRecordService.VIDEO_SIZE_480P:
				width = 720;
				height = 480;
				break;

		}

		return new int[] { width, height };
	}
	
	public void startCapture(NVRVideoCaptureListener nvrVideoCapture,
			BrisatoRecordService brisatoRecordService, String filePath, int bitRate, int second) {
		startCapture(nvrVideoCapture,brisatoRecordService,filePath,bitRate,second, true);
	}
	/**
	 * 录制视频
	 * 
	 * @param second
	 *            :录制秒数 -1为24小时
	 * @param filePath
	 *            ： 文件保存路径
	 */
	public void startCapture(NVRVideoCaptureListener nvrVideoCapture,
			BrisatoRecordService brisatoRecordService, String filePath, int bitRate, int second,boolean isWithLocalmedia) {
		this.videoCaptureListener = nvrVideoCapture;
		// The same flag serves as the screenshot camera-background setting, so plain recordings
		// also set it.
		isScreenShotUseCameraBg = isWithLocalmedia;

		this.bitRate = bitRate;

		BrisatoGestureService brisatoGestureService = (BrisatoGestureService) BrisatoService
				.getBrisatoService(BrisatoService.TYPE.GESTURE,
						brisatoRecordService.getContext());
		// Gestures stay off once disabled here; nothing in this class turns them back on.
		if (brisatoGestureService.isEnable()) {
			/*
			 * 录像过程中 需要关闭 手势功能，并等待120ms
			 * */

			brisatoGestureService.setEnableGesture(false);
			try {
				Thread.sleep(120);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Each failed check calls onFailed when a listener is given and leaves every capture state
		// unchanged.
		if (!brisatoRecordService.isServiceConnected()
				|| !BrisatoVR.isPluginRecordSupported()) {
			Log.e("ccc", "startCapture failed , because brisatoRecordService is null or not connected " +  BrisatoVR.isPluginRecordSupported());
			if (nvrVideoCapture != null) {
				nvrVideoCapture.onFailed();
			}
			return;
		}

		int sdkVersion = BrisatoVR.getSdkVersion();
		if(sdkVersion < 223 )
		{
			Log.e("ccc", "startCapture failed , because sdk version is lower than 223, current is " +  sdkVersion + ", please update libnvr_v2.so ! ");
			if (nvrVideoCapture != null) {
				nvrVideoCapture.onFailed();
			}
			return;
		}

		if (mBrisatoVRService == null) {
			Log.w("ccc", "mBrisatoVRService == null");
			if (nvrVideoCapture != null) {
				nvrVideoCapture.onFailed();
			}
			return;
		}

		Log.d("ccc", String.format("sdk status : isDirectRender[%b],distortion[%b]",isDirectRender, mBrisatoVRService.isDistortionEnabled()));

		String mSDCardState = Environment.getExternalStorageState();
		if (!mSDCardState.equals(Environment.MEDIA_MOUNTED)) {
			Log.e("ccc",
					"SDCard not mounted, so capture failed !!!!" + mSDCardState);
			if (nvrVideoCapture != null) {
				nvrVideoCapture.onFailed();
			}
			return;
		}
		String appFileDir = StringUtil.appendStrings(StringUtil.newStringBuilder(Environment
				.getExternalStorageDirectory().getAbsolutePath()), File.separator, DIR_NAME);
		// A caller path gets its parent folders created; otherwise one folder under external
		// storage is created and given a timestamped name.
		if (filePath != null) {
			mp4File = new File(filePath);
			new File(mp4File.getParent()).mkdirs();
		} else {
			new File(appFileDir).mkdir();
			mp4File = new File(StringUtil.newStringBuilder(appFileDir)
					.append(File.separator).append(generateFileName()).toString());
		}

		// The recorder is made only once and keeps the screenRectangle of that time, which is null
		// if onSurfaceChanged has not run yet.
		if (brisatoGLRecoder == null) {
			brisatoGLRecoder = new BrisatoGLRecorder(screenRectangle);
		}

		startCaptured = true;
		startCaptureFrameCount = 0;

		// Limit in counted frames: second 10 gives 330, and -1 gives 86400 * 33 = 2,851,200, which
		// is a full day.
		endCaptureFrameCount = (second == -1 ? (24 * 60 * 60)
				: second)
				* FRAMES_PER_SECONDS;
		// Tells the VR service that capture is on; stopCaptureCore sets it back to 0.
		mBrisatoVRService.setIntKeyValue(BrisatoVRService.NVR_VIDEO_CAPTURE, 1);
		Log.d("ccc",">>>>>> startCapture");
	}

	/**
	 * 停止录制并重置录制状态
	 */
	private void stopCaptureCore() {
		// Does nothing unless a capture is running, so repeated stops and destroy are harmless.
		if (!startCaptured) {
			return;
		}

		//截屏的时候结束后要删除录过的视频
		if (isScreenShot) {
			if (mp4File != null)
				mp4File.delete();
		}

		startCaptured = false;
		initGLRecorder = false;
		endCaptureFrameCount = 0;
		startCaptureFrameCount = 0;
		screenShotFilePath = null;
		isScreenShot = false;
		mBrisatoVRService.setIntKeyValue(BrisatoVRService.NVR_VIDEO_CAPTURE, 0);

		if (brisatoGLRecoder != null) {
			brisatoGLRecoder.stopEncoder(videoCaptureListener);//在此处回调录像完成
		}
		Log.d("ccc",">>>>>> stopCapture");
	}

	/**
	 * 主动关闭，在下一次捕获帧时结束
	 */
	public void stopCapture() {
		// Only moves the counter to the limit; the stop itself happens in the next even-frame
		// onFinishDrawFrame, and only after the encoder has started.
		startCaptureFrameCount = endCaptureFrameCount;
	}

	public int frameBufferId, colorBufferId;

	public void setBufferId(int frameBufferId, int colorBufferId) {
		this.frameBufferId = frameBufferId;
		this.colorBufferId = colorBufferId;
	}

	public int getFrameBufferId() {
		return frameBufferId;
	}

	public int getColorBufferId() {
		return colorBufferId;
	}

	/**
	 * GLSurfaceView 尺寸变化
	 * 
	 * @param config
	 * @param width
	 * @param height
	 */
	public void onSurfaceChanged(EGLConfig config, int width, int height) {
		mWidth = width;
		mHeight = height;
		this.mConfig = config;
		Log.d("ccc","VideoCapture.onSurfaceChanged = " + mWidth + "," + mHeight
				+ ", >>>>>> isDirectRender = " + isDirectRender);

		// Rebuilt on every size change, using the hasCamera value as it stands now.
		screenRectangle = new BrisatoScreenRectangle(hasCamera, width, height);
	}

	public int[] fboviewport = new int[4];

	/**
	 * 渲染前
	 */
	public void onBeginDrawFrame() {
		if (!startCaptured) {
			return;
		}

		// First frame after start: set up the rectangle's GL state and read the current viewport
		// as the FBO size, then skip this frame. Unity (engineType 3) always uses the non-direct
		// path here.
		if (screenRectangle != null && !screenRectangle.isInitedGLInfo()) {
			screenRectangle.initGLInfo(engineType==3? false : isDirectRender);
			GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, fboviewport, 0);
			mFboWidth = fboviewport[2];
			mFboHeigth = fboviewport[3];

			return;
		}

		// Second frame: start the encoder. If init fails, the listener is told, the capture is
		// reset, and the finally block leaves initGLRecorder false.
		if (!initGLRecorder) {
			try {
				brisatoGLRecoder.init(mWidth, mHeight, mConfig,isScreenShot);
				brisatoGLRecoder.startEncoder(mp4File, bitRate);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("ccc","startEncoder failed >>>>> " + e.getLocalizedMessage());
				if (videoCaptureListener != null) {
					videoCaptureListener.onFailed();
				}
				videoCaptureListener = null;
				stopCaptureCore();
			} finally {
				// Set while the capture is still active, so initialisation is attempted once per
				// capture.
				initGLRecorder = startCaptured;
			}

			return;
		}

		// Later frames: in direct render mode, drawing goes into the rectangle's off-screen
		// texture so it can be recorded.
		if (isDirectRender) {
			screenRectangle.beginOffScreenTextureDraw();
		}
	}

	/**
	 * 渲染后
	 */
	public void onFinishDrawFrame(long frameCount) {
		// Nothing runs until the encoder is up, which keeps begin and end off-screen draws paired.
		if (!startCaptured || !initGLRecorder) {
			return;
		}
		if (isDirectRender) {
			screenRectangle.endOffScreenTextureDraw();
		}

		// Only even frameCount values are counted, so half the rendered frames reach the recorder.
		if ((frameCount % 2) != 0) {
			return;
		}

		if (startCaptureFrameCount >= endCaptureFrameCount) {
			stopCaptureCore();
			return;
		}

		startCaptureFrameCount++;
		// Screenshots skip the first 11 counted frames, so the first frame passed on is the 12th.
		if (isScreenShot && startCaptureFrameCount < 12) {
			return;
		}
		if (brisatoGLRecoder != null) {
			brisatoGLRecoder.onDrawCaptureFrame(isDirectRender, engineType == 3 ? true : false, isSupportUnityDTR);
		}
	}

	/**
	 * Must run on the GL thread if the rectangle's GL resources are to be released correctly.
	 */
	public void destroy() {
		stopCaptureCore();
		isScreenShot = false;
		brisatoGLRecoder = null;
		if (screenRectangle != null) {
			screenRectangle.clearInGLThread();
			screenRectangle = null;
		}
		screenShotListener = null;
		videoCaptureListener = null;
		Log.d("ccc","BrisatoVideoCapture->destroy");
	}

	public boolean isStartCaptured() {
		return startCaptured;
	}

	public void setBrisatoVRService(BrisatoVRService brisatoVRService) {
		this.mBrisatoVRService = brisatoVRService;
		// Reads platform, engine and camera details once; later capture calls use these cached
		// values.
		isSupportUnityDTR = brisatoVRService.getPlatform().isSupportUnityDTR();
		engineType = brisatoVRService.getEngineType();
		hasCamera = NVRUtils.hasCamera(mBrisatoVRService.getContext());
		
		boolean enableDirectRender = brisatoVRService.isEnableDirectRender();
		// Real engine type 3 in off-axis and marker mode forces direct render even when the
		// service turns it off.
		if(brisatoVRService.getRealEngineType() == 3 && BrisatoVR.isOffAxisAndMarkerForUnity()){
			enableDirectRender = true;
			BrisatoVR.logDebug("Unity Platform Set isDirectRender is true In Offaxis&Marker Mode !");
		}
		isDirectRender = enableDirectRender ;		
	}

	public NVRScreenShotListener getScreenShotListener() {
		return screenShotListener;
	}

	/**
	 * A screenshot reports the image path it was given, a recording reports its video file, and it
	 * is null before any file is picked.
	 */
	public String getFilePath() {
		if (isScreenShot) {
			return screenShotFilePath;
		} else {
			return (mp4File == null ? null : mp4File.getAbsolutePath());
		}
	}

	public boolean isScreenShot() {
		return isScreenShot;
	}
	public boolean isScreenShotWithCameraBg() {
		return isScreenShotUseCameraBg;
	}

	/**
	 * A screenshot is a day-long recording with no video listener; the screenshot flag makes
	 * frames get skipped and the video get deleted when it stops.
	 */
	public void startScreenShot(BrisatoRecordService brisatoRecordService,
			String screenShotFile, NVRScreenShotListener screenShotListener,boolean isScreenShotUseCameraBg) {
		this.screenShotFilePath = screenShotFile;
		this.screenShotListener = screenShotListener;
		this.isScreenShot = true;
		this.isScreenShotUseCameraBg = isScreenShotUseCameraBg;
		startCapture(null, brisatoRecordService, null, BIT_RATE, -1, isScreenShotUseCameraBg);
	}

	public boolean isUnity(){
		return (engineType == 3);
	}
}
