/*
 * Drives zxing barcode capture into a SurfaceTexture instead of an activity's own view. onCreate
 * builds the BeepManager. onResume builds a CameraManager from the stored preview size and camera
 * id, opens the camera and creates the CaptureActivityHandler. Decoded results come back through
 * handleDecode, which beeps and forwards them to the DecodeSuccessListener. onPause stops the
 * handler and releases both managers. So setPreviewSize must come before onResume, and onCreate
 * and onResume must both run before onPause.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public class CaptureScene implements CaptureInterface {

	public static final String TAG = CaptureScene.class.getSimpleName();

	public CaptureActivityHandler handler;
	public Result savedResultToShow;
	public BeepManager beepManager;
	public CameraManager cameraManager;

	public Collection<BarcodeFormat> decodeFormats;
	public Map<DecodeHintType,?> decodeHints;
	public String characterSet;

	public SurfaceTexture mSurfaceTexture;
	public DecodeSuccessListener listener;

	public Context mActivity;
	/**
	 * Default passed unchanged to setManualCameraId in onResume when the two-argument constructor
	 * is used.
	 */
	public int cameraId = -1;
	/**
	 * The preview size is read only when onResume builds the CameraManager.
	 */
	public int previewsize_width = 800;
	public int previewsize_height = 600;

	@Override
	public void setPreviewSize(int previewWidth, int previewHeight){
		this.previewsize_width = previewWidth;
		this.previewsize_height = previewHeight;
	}

	public CaptureScene(SurfaceTexture SurfaceTexture,Context activity)
	{
		this.mSurfaceTexture = SurfaceTexture;
		this.mActivity = activity;
	}

	public CaptureScene(SurfaceTexture SurfaceTexture,Context activity,int cameraId)
	{
		this.mSurfaceTexture = SurfaceTexture;
		this.mActivity = activity;
		this.cameraId = cameraId;
	}

	/**
	 * Without a handler the given result is just stored; once a handler exists, a non-null result
	 * replaces the stored one, any pending result is sent as decode_succeeded, and the slot is
	 * cleared.
	 */
	private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
    if(handler == null)
    {
		savedResultToShow = result;
    }
      if (handler != null) {
        if (result != null) {
          savedResultToShow = result;
        }
        if (savedResultToShow != null) {
          Message message = Message.obtain(handler, R.id.decode_succeeded, savedResultToShow);
          handler.sendMessage(message);
        }
        savedResultToShow = null;
      }
    }

    private void displayFrameworkBugMessageAndExit() {

    	if(listener != null){

			listener.onMessage();
		}
    }
    
    private void initCamera(SurfaceTexture SurfaceTexture) {
        if (SurfaceTexture== null) {
          throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Returning early keeps the camera driver from being opened twice.
        if (cameraManager.isOpen()) {
          Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
          return;
        }
        try {
          cameraManager.openDriver(SurfaceTexture);
			if (handler == null) {
				// runOnUiThread runs at once when already on the UI thread; otherwise it is queued
				// and handler stays null until it runs.
				if (mActivity instanceof Activity) {
					// Create the handler on the UI thread
					((Activity)mActivity).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handler = new CaptureActivityHandler(CaptureScene.this, decodeFormats, decodeHints, characterSet, cameraManager);
						}
					});
				} else {
					handler = new CaptureActivityHandler(CaptureScene.this, decodeFormats, decodeHints, characterSet, cameraManager);
				}
			}


			// With a null result this sends any stored result if the handler exists; if the
			// handler is still null it clears savedResultToShow instead.
			decodeOrStoreSavedBitmap(null, null);
			} catch (IOException ioe) {
          Log.w(TAG, ioe);
          // Both failure paths end in the listener's onMessage rather than rethrowing; with no
          // listener the error is only logged.
          displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
          Log.w(TAG, "Unexpected error initializing camera", e);
          displayFrameworkBugMessageAndExit();
        }
      }


	public void onCreate() {

		beepManager = new BeepManager(mActivity);
		beepManager.updatePrefs();

	}

	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void handleDecode(final Result rawResult, Bitmap barcode, float scaleFactor)  {
		// Beep and callback happen only with a listener set, but rawResult.getText() is logged
		// either way, so rawResult must be non-null.
		if(listener != null){

			beepManager.playBeepSoundAndVibrate();
			listener.onDecodeSuccess(rawResult);

		}
		Log.d(TAG,"decode raw result = "+rawResult.getText());
	}


	/**
	 * Only detaches the listener; the camera and handler are released in onPause.
	 */
	public void onDestroy() {
		listener = null;
	}

	public void onPause() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}

		// beepManager comes from onCreate and cameraManager from onResume.
		beepManager.close();
		cameraManager.closeDriver();
	}


	public  void onResume() {

		// A new CameraManager on each resume picks up any size set through setPreviewSize since
		// the last one.
		cameraManager = new CameraManager(mActivity , previewsize_width , previewsize_height);
		cameraManager.setManualCameraId(this.cameraId);
		handler = null;

		PreferenceManager.getDefaultSharedPreferences(mActivity);

		// decodeFormats and characterSet are reset to null here, while decodeHints keeps its
		// value.
		decodeFormats = null;
		characterSet = null;

		initCamera(mSurfaceTexture);
	}

	public void setDecodeSuccessListener(DecodeSuccessListener feedback){

		this.listener = feedback;
	}

	public interface DecodeSuccessListener {

		public void onDecodeSuccess(Result result);
		public void onMessage();
	}




}
