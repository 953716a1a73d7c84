/*
 * Runs SLAM from a pair of cameras. readyToInit reads the camera ids and preview size from a
 * config file. start turns off gestures and opens both cameras through BrisatoCamera2Service, and
 * the open callback loads the native SLAM library with the preview size, NV21 format and current
 * mode. Each incoming frame is converted from YUV_420_888 to NV21 and pushed with index 0 for the
 * left camera and 1 for the other. While SLAM is not loaded, the query and parameter methods
 * return defaults. stop sets paused, shuts the camera service and clears slamInitSucc.
 */
package com.brisato.service;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRService;
import com.brisato.lib.vr.sensor.BrisatoSLAMInterface;
import com.brisato.lib.vr.tracker.SensorDataManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * SLAM driven by two cameras through BrisatoCamera2Service. slamInitSucc gates every call into
 * BrisatoSLAMInterface. It is set when the library loads and cleared on stop, camera close or
 * camera error.
 */
public class BrisatoSLAMProService extends BrisatoSLAMService
{
	/**
	 * Its ordinal goes to the native library at load time and on each mode change.
	 */
	public SLAM_MODE mSLAMode = SLAM_MODE.SIX_DOF;

	public boolean slamInitSucc;
	/**
	 * While true, incoming frames are dropped; start clears it and stop sets it.
	 */
	public boolean paused;
	public BrisatoCamera2Service cameraService;

	public HashMap<String, String> cameraConfigMap = null;
	/**
	 * Default ids and preview size, replaced by loadCameraConfig when readyToInit runs.
	 */
	public  String leftCameraId  = "2";
	public  String rightCameraId = "1";
	public  int previewWidth = 640;
	public  int previewHeight = 480;

	public IBrisatoSLAMListener brisatoSLAMListener;

	public BrisatoSLAMProService(Context context)
	{
		super(context);
	}

	@Override
	public void start()
	{
		BrisatoGestureService gestureService = (BrisatoGestureService) BrisatoService.getBrisatoService(BrisatoService.TYPE.GESTURE, getContext());
		// When gestures are on, they are turned off and the thread waits 120 ms before the cameras
		// are opened; an interrupted sleep is only printed, and start goes on.
		if (gestureService.isEnable())
		{
			gestureService.setEnableGesture(false);
			try
			{
				Thread.sleep(120);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Cleared before the cameras open, so the first frames are not dropped.
		paused = false;
		initSlamApi();
	}

	private void initSlamApi()
	{
		cameraService = (BrisatoCamera2Service) BrisatoService.getBrisatoService(BrisatoService.TYPE.CAMERA2, mContext);
		cameraService.openDualCamera2(leftCameraId, rightCameraId, new BrisatoCamera2Device.StateCallback()
		{
			@Override
			public void onCameraOpened(BrisatoCamera2Device device)
			{

				BrisatoVR.logDebug("DualCameraService->onCameraOpened." + device.getCameraId());
				// The preview is requested as YUV_420_888 while the library is told NV21 (below),
				// because each frame is converted before it is pushed.
				device.startPreview(null, previewWidth, previewHeight, ImageFormat.YUV_420_888, true);
				// Layout is {width, height, format, mode ordinal}; with the defaults this is {640,
				// 480, ImageFormat.NV21, 2}, since SIX_DOF has ordinal 2.
				int[] planePair = new int[4];
				planePair[0] = previewWidth;
				planePair[1] = previewHeight;
				planePair[2] = ImageFormat.NV21;
				planePair[3] = mSLAMode.ordinal();
				slamInitSucc = BrisatoSLAMInterface.loadSlamWithParams(BrisatoSLAMProService.this.getContext(), planePair);
				// Without a listener, the load result shows only in slamInitSucc.
				if (null != brisatoSLAMListener)
				{
					if (slamInitSucc)
					{
						brisatoSLAMListener.onStartSuccess(device.getCameraId());
					}
					else
					{
						brisatoSLAMListener.onFailedLibError(device.getCameraId());
					}
				}
				BrisatoVRService brisatoVRService = BrisatoVR.getUsingBrisatoVRServiceGL();
				// tracking type 101: register the sensor listeners 201, 200 and 202
				if (slamInitSucc
						&&brisatoVRService.getNVRSensor()!=null
						&&brisatoVRService.getNVRSensor().getTrackingType() == 101)
				{
					SensorDataManager sensorDataManager = brisatoVRService.getNVRSensor().getSensorDataManager();
					if (sensorDataManager != null)
					{
						sensorDataManager.registerListener(201);
						sensorDataManager.registerListener(200);
						sensorDataManager.registerListener(202);
					}
					else
					{
						// Fallback when the sensor has no SensorDataManager.
						brisatoVRService.getNVRSensor().autoRegisterAGMListener();
					}
				}
				// Resumes the native side only after the sensor listeners are registered.
				if (slamInitSucc) BrisatoSLAMInterface.resume();
			}

			@Override
			public void onCameraClosed(BrisatoCamera2Device device)
			{
				BrisatoVR.logDebug("DualCameraService->onCameraClosed." + device.getCameraId());
				// Closing a camera turns off every later call into BrisatoSLAMInterface until SLAM
				// loads again.
				slamInitSucc = false;
				if (null != brisatoSLAMListener)
				{
					brisatoSLAMListener.onFailedCameraBusy(device.getCameraId());
				}
			}

			@Override
			public void onCameraFrameRev(BrisatoCamera2Device device, ImageReader imageReader)
			{
				if (paused) return;
				if (!slamInitSucc) return;

				// acquireLatestImage skips any older queued frames and gives null when none is
				// ready.
				Image image = imageReader.acquireLatestImage();
				if(image != null) {
					byte[] vNV21Data = BrisatoVR.YUV420toNV21(image);
					// 0 for the DUAL_LEFT camera, 1 for any other.
					BrisatoSLAMInterface.pushDualCameraFrame(device.getCameraId() == BrisatoCamera2Device.CAMERA_ID.DUAL_LEFT ? 0 : 1, vNV21Data);
					// Closing the image returns its buffer to the reader; the pushed bytes are the
					// separate NV21 array.
					image.close();
				}

			}

			@Override
			public void onCameraError(BrisatoCamera2Device device, int i)
			{
				// A camera error is handled the same way as a close: SLAM calls are turned off and
				// the listener hears camera busy.
				slamInitSucc = false;
				BrisatoVR.logDebug("DualCameraService->onCameraError." + device.getCameraId());
				if (null != brisatoSLAMListener)
				{
					brisatoSLAMListener.onFailedCameraBusy(device.getCameraId());
				}
			}
		});
	}

	/**
	 * Returns at once; the JPEG (quality 90) is written on a new thread, which reads data, so the
	 * caller must not change the array afterwards. Failures throw RuntimeException on that thread,
	 * not to the caller.
	 */
	public static void dumpFile(final String fileName, final byte[] data,
								final int width, final int height) {
		new Thread(new Runnable() {
			public void run() {
				FileOutputStream outStream;
				try {
					outStream = new FileOutputStream(fileName);
				} catch (IOException ioe) {
					throw new RuntimeException("Unable to create output file " + fileName, ioe);
				}
				try {
					YuvImage vImage = new YuvImage(data, ImageFormat.NV21,width, height, null);
					OutputStream outputStream = outStream;
					vImage.compressToJpeg(new Rect(0, 0, width, height), 90, outputStream);

					outStream.close();
				} catch (IOException ioe) {
					throw new RuntimeException("failed writing data to file " + fileName, ioe);
				}
			}
		}).start();
	}

	@Override
	public void stop()
	{
		// Set first, so frames that still arrive during shutdown are dropped.
		paused = true;
		if (cameraService != null)
		{
			cameraService.stopService();
			cameraService = null;
		}
		// Pauses the native side only if it was loaded.
		if (slamInitSucc) BrisatoSLAMInterface.pause();
		slamInitSucc = false;
		Log.d("ccc", "stopBrisatoSLAM");
	}

	@Override
	public boolean readyToInit()
	{
		// Runs on every readyToInit, but the file is read only once because the map is cached.
		loadCameraConfig();
		return true;
	}

	@Override
	public void readyToExit()
	{
		stop();
	}

	@Override
	public SLAM_MODE getSLAMode()
	{
		return mSLAMode;
	}

	@Override
	public void setSLAMode(SLAM_MODE slam_mode)
	{
		// When the mode is unchanged, nothing is sent; otherwise the new mode's ordinal is sent as
		// the value of CMD_CHANGE_MODE.
		if (slam_mode != mSLAMode)
		{
			this.mSLAMode = slam_mode;
			BrisatoSLAMInterface.setParameterI(SLAM_PARAM.CMD_CHANGE_MODE.ordinal(), slam_mode.ordinal());
		}
	}

	@Override
	public SLAM_RUN_STATE getRunningState()
	{
		int nParamI = BrisatoSLAMInterface.getParameterI(SLAM_PARAM.STATE_RUNNING.ordinal());
		// Native ints map to SLAM_RUN_STATE by ordinal, so 2 gives RESUME; any value out of range
		// gives NONE.
		if (nParamI >= 0 && nParamI < SLAM_RUN_STATE.values().length)
		{
			return SLAM_RUN_STATE.values()[nParamI];
		}
		return SLAM_RUN_STATE.NONE;
	}

	@Override
	public boolean isRunning()
	{
		// True only when SLAM is loaded and the native state is RESUME.
		return slamInitSucc
				&& getRunningState() == SLAM_RUN_STATE.RESUME;
	}

	@Override
	public float[] getProjection(int eye)
	{
		return slamInitSucc ? BrisatoSLAMInterface.getProjectionMatrixForEye(eye): null;
	}

	@Override
	public void setBrisatoSLAMListener(IBrisatoSLAMListener iBrisatoSLAMListener)
	{
		this.brisatoSLAMListener = iBrisatoSLAMListener;
	}

	@Override
	public void getRotAndPosMatrix(float[] rotation, float[] position, float[] rotationQ, float[] rotationM)
	{
		if (slamInitSucc) BrisatoSLAMInterface.getRotationAndPosition2(rotation, position, rotationQ, rotationM);
	}

	@Override
	public float[] getProjection()
	{
		// null either when SLAM is not loaded or when the native side returns no matrix.
		return slamInitSucc && BrisatoSLAMInterface.getSLAMProjectionMatrix() != null ? BrisatoSLAMInterface.getSLAMProjectionMatrix() : null;
	}

	@Override
	public void setParameters(String k, String v)
	{
		if (slamInitSucc) BrisatoSLAMInterface.setParameters(k, v);
	}

	@Override
	public String getParameters(String key)
	{
		return slamInitSucc ? BrisatoSLAMInterface.getParameters(key):null;
	}

	@Override
	public void reset()
	{
		// A value of 1 on CMD_RESET asks the native side to reset.
		if (slamInitSucc) BrisatoSLAMInterface.setParameterI(SLAM_PARAM.CMD_RESET.ordinal(), 1);
	}

	@Override
	public void setParameterInt(int k, int v)
	{
		if (slamInitSucc) BrisatoSLAMInterface.setParameterI(k, v);
	}

	@Override
	public int getParameterInt(int key)
	{
		// -255 is the value returned when SLAM is not loaded.
		return slamInitSucc ? BrisatoSLAMInterface.getParameterI(key):-255;
	}

	@Override
	public boolean hasLoss()
	{
		// Loss means the STATE_LOSS parameter reads exactly 1.
		return slamInitSucc && BrisatoSLAMInterface.getParameterI(SLAM_PARAM.STATE_LOSS.ordinal()) == 1;
	}

	/**
	 * Returns true if every element of arr is zero.
	 */
	public boolean isAllZero(float[] arr)

	{
		// An empty array gives true. -0.0f counts as zero because -0.0f != 0 is false, while NaN
		// is not zero.
		boolean flag = true;
		for (float i : arr)
		{
			if (i != 0)
			{
				flag = false;
				break;
			}
		}
		return flag;
	}

	private void loadCameraConfig()
	{
		if (cameraConfigMap == null)
		{
			cameraConfigMap = BrisatoVR.readConfigData("system/etc/BrisatoCameraConfig.txt");
		}

		// Missing keys fall back to the same defaults as the field initialisers. Integer.valueOf
		// throws NumberFormatException if the width or height text is not a number.
		leftCameraId = cameraConfigMap.containsKey("slam_left_camera_id")?cameraConfigMap.get("slam_left_camera_id"):"2";
		rightCameraId = cameraConfigMap.containsKey("slam_right_camera_id")?cameraConfigMap.get("slam_right_camera_id"):"1";
		previewWidth =  cameraConfigMap.containsKey("slam_dual_camera_preview_width") ? Integer.valueOf(cameraConfigMap.get("slam_dual_camera_preview_width")):640;
		previewHeight = cameraConfigMap.containsKey("slam_dual_camera_preview_height") ? Integer.valueOf(cameraConfigMap.get("slam_dual_camera_preview_height")):480;
		// Only the left camera key decides whether the warning is logged.
		if (!cameraConfigMap.containsKey("slam_left_camera_id"))
		{
			BrisatoVR.logError("Please check the slam dual camera's config in BrisatoCameraConfig.txt !!!");
		}
	}

	@Override
	public void verifyResult(int sourceResult)
	{
		super.verifyResult(sourceResult);
		if (available)
		{
			//verification result callback
			serviceConnected = true;
			onServiceReady = 0;
			// Each listener is told SLAM is ready, with onServiceReady set to 0 (the record
			// service sets 1).
			if (mServiceErrorListener!=null)
			{
				for (int i = 0; i < mServiceErrorListener.size(); i++)
				{
					mServiceErrorListener.get(i).onServiceReady(TYPE.SLAM, true);
				}
			}
		}
	}

	private void notifyServiceStatus()
	{
		// Mirrors slamInitSucc into serviceConnected and onServiceReady (1 when loaded, 0 when
		// not), then reports it to each listener.
		serviceConnected = slamInitSucc;
		onServiceReady = serviceConnected?1:0;
		if (mServiceErrorListener!=null)
		{
			for (int i = 0; i < mServiceErrorListener.size(); i++)
			{
				mServiceErrorListener.get(i).onServiceReady(TYPE.SLAM, serviceConnected);
			}
		}
	}

}
