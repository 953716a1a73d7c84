/*
 * Lives on the main looper and owns a decode HandlerThread. CameraManager delivers one preview
 * frame as a decode message to that thread. decode then posts decode_succeeded or decode_failed
 * back here, and this handler either reports the result or asks for the next frame. state moves
 * from SUCCESS to PREVIEW when a frame is requested, and back to SUCCESS on a hit. After a hit, no
 * frame is requested until restart_preview arrives.
 */
package com.google.zxing.client.android;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the scan: starts the preview, asks the camera for one frame at a time, decodes it with
 * zxing core on a decode thread, and hands a found code to {@link CaptureInterface#handleDecode}.
 * A frame without a code asks for the next one.
 */
public final class CaptureActivityHandler extends Handler {

	private static final String TAG = CaptureActivityHandler.class.getSimpleName();

	private enum State { PREVIEW, SUCCESS, DONE }

	private final CaptureInterface activity;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader multiFormatReader;
	private State state;

	public CaptureActivityHandler(CaptureInterface activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		// Building a new EnumMap copies baseHints, so the caller's map is not changed when the
		// formats, charset and callback are added.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallbackProxy());
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == R.id.quit) {
					// Quitting the decode looper ends the thread, which quitSynchronously then
					// joins.
					Looper.myLooper().quit();
				}
			}
		};

		// Starting in SUCCESS is what lets restartPreviewAndDecode request the first frame. The
		// preview must already be running, or requestPreviewFrame does nothing.
		state = State.SUCCESS;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, null, 1.0f);
		} else if (message.what == R.id.decode_failed) {
			state = State.PREVIEW;
			// A frame without a code goes straight to the next request, so decoding loops until a
			// code is found or the handler quits.
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	/** Stops the preview and the decode thread; no message of this scan is handled afterwards. */
	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		Message.obtain(decodeHandler, R.id.quit).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
		// Drops results the decode thread has already posted, so handleDecode is not called after
		// quitting. The join waits at most 500 ms.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	// Runs on the decode thread.
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		try {
			// Uses the whole frame as the crop (offset 0,0 at full width and height) and does not
			// mirror it horizontally.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no code in this frame
		} catch (IllegalArgumentException e) {
			// Treated like a miss: decode_failed is still posted below, so the loop asks for
			// another frame.
			Log.w(TAG, "Frame does not match the preview size", e);
		} finally {
			// Runs after both a hit and a miss, clearing the state that decodeWithState keeps
			// between frames.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			Message.obtain(this, R.id.decode_succeeded, rawResult).sendToTarget();
		} else {
			Message.obtain(this, R.id.decode_failed).sendToTarget();
		}
	}
}
