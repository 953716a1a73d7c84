/*
 * Follows the path from the waiting scene's QR code button to the scan scene on a device that
 * reports a camera. The camera feature and one camera info are set on Robolectric's shadows, so a
 * missing camera is not what stops the scan. The scene's basis service is not available here, so
 * scanning must stay off and the tip must show the unavailable text. tearDown clears the camera
 * info, which the shadow keeps across tests.
 */
package com.brisato.creator.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.brisato.creator.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import x.core.ui.XLabel;

@RunWith(RobolectricTestRunner.class)
public class CreatorScanQRSceneTest {

	private final CreatorSceneHost host = new CreatorSceneHost();

	@After
	public void tearDown() {
		host.stop();
		ShadowCamera.clearCameraInfo();
	}

	@Test
	public void qrButtonOpensScanThatTheUnverifiedBasisServiceRefuses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		host.start(new Intent(Intent.ACTION_MAIN));
		// startScene on the running scene opens the waiting scene, the same way a move inside the
		// app does.
		host.runningScene().startScene(new Intent(app, CreatorWaitingScene.class));
		CreatorWaitingScene waiting = host.await(CreatorWaitingScene.class);
		assertNotNull(waiting.code);

		// Triggering the code actor must switch the running scene to CreatorScanQRScene.
		waiting.onGazeTrigger(waiting.code);
		CreatorScanQRScene scan = host.await(CreatorScanQRScene.class);
		assertFalse(scan.basisService.isServiceAvailable());
		assertFalse(scan.scanning);
		assertTrue(scan.isTipVisible);
		assertEquals(app.getString(R.string.scan_qr_unavailable), ((XLabel) scan.imgLabel.getChild("label")).getTextContent());
	}
}
