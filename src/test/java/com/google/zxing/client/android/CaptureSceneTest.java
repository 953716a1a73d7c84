/*
 * Runs the zxing CaptureScene on a SurfaceTexture with Robolectric's shadow camera, feeding
 * preview frames by hand. start() creates the scene, attaches a listener that records decoded text
 * and counts onMessage failures, and then resumes it, which opens a camera if one is registered.
 * One test checks that a QR frame decodes after a blank one and that the camera is released on
 * pause; the other checks that resuming with no camera reports one failure.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureSceneTest {

	private final List<String> decoded = new ArrayList<>();
	private int failures;
	private CaptureScene scene;

	private CaptureScene start() {
		Context context = RuntimeEnvironment.getApplication();
		scene = new CaptureScene(new SurfaceTexture(0), context);
		scene.onCreate();
		scene.setDecodeSuccessListener(new CaptureScene.DecodeSuccessListener() {
			@Override
			public void onDecodeSuccess(Result result) {
				decoded.add(result.getText());
			}

			@Override
			public void onMessage() {
				failures++;
			}
		});
		scene.onResume();
		return scene;
	}

	@After
	public void tearDown() {
		// Camera info registered through ShadowCamera is static, so it is cleared to keep later
		// tests, such as the no-camera one, from seeing the back camera.
		ShadowCamera.clearCameraInfo();
	}

	@Test
	public void decodesQrCodeFromPreviewFrameAfterAFrameWithout() throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		start();
		// The Camera is read by reflection from the camera manager's private field camera, so the
		// test can drive its shadow and read the preview size.
		Camera camera = ReflectionHelpers.getField(scene.getCameraManager(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;

		// Frames are sized for YUV 4:2:0: a w*h luminance plane followed by half as many chroma
		// bytes, w*h*3/2 in all. All-255 luminance is a plain white frame with nothing to decode.
		byte[] blank = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(blank, (byte) 255);
		shadowOf(camera).invokePreviewCallback(blank);

		// The code is drawn square at the smaller preview side and written into the luminance
		// plane only, with each dark module at index y*w + x. For example, with a 640x480 preview
		// the matrix is 480x480 and fills the left part of each row.
		BitMatrix matrix = new QRCodeWriter().encode("127.0.0.1", BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
		byte[] frame = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				if (matrix.get(x, y)) {
					frame[y * w + x] = 0;
				}
			}
		}
		// A frame that comes before the decoder asked for the next one is dropped: offer it again.
		for (int i = 0; i < 500 && decoded.isEmpty(); i++) {
			// Decoding runs off the main thread; the sleep lets it finish, and idling the main
			// looper delivers its result or its request for the next frame. This allows at most
			// 500 tries of 10 ms each, about five seconds.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(camera).invokePreviewCallback(frame);
		}

		assertEquals(1, decoded.size());
		assertEquals("127.0.0.1", decoded.get(0));
		scene.onPause();
		// onPause releases the camera it opened.
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void reportsFailureWithoutCamera() {
		// With no camera info registered, opening fails during onResume and the listener's
		// onMessage runs exactly once.
		start();
		assertEquals(1, failures);
		assertTrue(decoded.isEmpty());
	}

}
