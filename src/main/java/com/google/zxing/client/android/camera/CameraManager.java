/*
 * openDriver opens the camera once, picks the supported preview size whose area is closest to the
 * requested one, and binds the SurfaceTexture. startPreview and stopPreview toggle the preview,
 * and requestPreviewFrame arms a one-shot callback. All methods synchronize on the instance. The
 * callback reads and clears previewHandler under the same lock, so each request yields at most one
 * message.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Opens the camera, shows its preview on a SurfaceTexture and hands single preview frames to the
 * decoder. Frames reach the handler as (message, width, height, NV21 bytes).
 */
public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();

	private final Context context;
	private final int requestedWidth;
	private final int requestedHeight;
	private int requestedCameraId = -1;
	private Camera camera;
	private boolean previewing;
	private Point previewSize;
	private Handler previewHandler;
	private int previewMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera theCamera) {
			Handler handler;
			int message;
			Point size;
			synchronized (CameraManager.this) {
				handler = previewHandler;
				message = previewMessage;
				size = previewSize;
				// Clearing the handler limits each request to one frame; a later callback without
				// a new request is only logged.
				previewHandler = null;
			}
			if (handler != null && size != null) {
				handler.obtainMessage(message, size.x, size.y, data).sendToTarget();
			} else {
				Log.d(TAG, "Got preview callback, but no handler or resolution available");
			}
		}
	};

	public CameraManager(Context context, int previewWidth, int previewHeight) {
		this.context = context;
		this.requestedWidth = previewWidth;
		this.requestedHeight = previewHeight;
	}

	/** A negative id picks the first back-facing camera, else camera 0. */
	public synchronized void setManualCameraId(int cameraId) {
		requestedCameraId = cameraId;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void openDriver(SurfaceTexture texture) throws IOException {
		if (camera == null) {
			int count = Camera.getNumberOfCameras();
			// A device with no cameras fails here, before any id is chosen.
			if (count == 0) {
				throw new IOException("No camera on this device");
			}
			int cameraId = requestedCameraId;
			// For example, with camera 0 facing front and camera 1 facing back, the loop picks 1;
			// with only front cameras the id stays 0.
			if (cameraId < 0) {
				cameraId = 0;
				Camera.CameraInfo info = new Camera.CameraInfo();
				for (int i = 0; i < count; i++) {
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						cameraId = i;
						break;
					}
				}
			} else if (cameraId >= count) {
				// An explicit id outside 0..count-1 is rejected instead of being passed to
				// Camera.open.
				throw new IOException("Camera " + cameraId + " does not exist");
			}
			Camera theCamera = Camera.open(cameraId);
			if (theCamera == null) {
				throw new IOException("Camera " + cameraId + " could not be opened");
			}
			camera = theCamera;
		}
		// The preview size and texture are applied on every call, even when the camera was already
		// open.
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size best = null;
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				// Compares pixel counts, not shape. For a 1280x720 request, 1280x720 (difference
				// 0) beats 1024x768 (difference 135168). On a tie, the earlier size is kept.
				if (best == null || Math.abs(size.width * size.height - requestedWidth * requestedHeight)
						< Math.abs(best.width * best.height - requestedWidth * requestedHeight)) {
					best = size;
				}
			}
		}
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
		} else {
			parameters.setPreviewSize(requestedWidth, requestedHeight);
		}
		camera.setParameters(parameters);
		// Reads the size back from the camera, so previewSize holds what was actually applied; the
		// callback sends it as the frame's width and height.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewSize = new Point(size.width, size.height);
		Log.i(TAG, "Preview size " + previewSize + " on " + context.getPackageName());
		camera.setPreviewTexture(texture);
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// Resetting these lets a later openDriver and startPreview begin from a clean state,
			// and drops any pending frame request.
			previewing = false;
			previewHandler = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewHandler = null;
			previewing = false;
		}
	}

	/** Sends the next preview frame to the handler as the given message. */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		// Ignored unless the camera is open and previewing, so a request before startPreview or
		// after stopPreview sends nothing.
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}
}
