package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

/**
 * What a decoding host supplies: the camera, the message handler and the callback for a successful
 * decode.
 */
public interface CaptureInterface {

	/**
	 * @return The {@link CameraManager} used to open / close the camera hardware.
	 */
	CameraManager getCameraManager();

	/**
	 * @return The {@link Handler} responsible for queueing up messages for displaying and decoding.
	 */
	Handler getHandler();


	/**
	 * A valid barcode has been found, so give an indication of success and show the results.
	 *
	 * @param rawResult   The contents of the barcode.
	 * @param barcode     A greyscale bitmap of the camera data which was decoded.
	 * @param scaleFactor amount by which thumbnail was scaled
	 */
	void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

	/**
	 * CaptureScene reads this size only when onResume builds a new CameraManager, so call it
	 * before onResume.
	 */
	void setPreviewSize(int previewWidth, int previewHeight);
}
