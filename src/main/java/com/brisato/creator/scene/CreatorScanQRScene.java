/*
 * Shows a camera preview plane and hands its surface to the BASIS service for one QR scan. When
 * the service is ready in onCreate, the scan starts at once. Otherwise an error listener waits for
 * onServiceReady, which starts it and resumes the service. The scanning flag gates the
 * onResume/onPause forwarding. onQRCode either binds and finishes or shows a tip; onDestroy drops
 * the QR listener.
 */
package com.brisato.creator.scene;

import com.brisato.creator.R;
import com.brisato.creator.utils.Constants;
import com.brisato.service.BrisatoBaseVerifyService;
import com.brisato.service.BrisatoBasisService;
import com.brisato.service.BrisatoService;

import x.core.ui.surface.XSurfaceArea;
import x.core.ui.surface.XSurfaceConfig;
import x.core.util.XVec3;

/**
 * Scans the controller's QR code: the camera preview shows on a plane in front of the user and the
 * BASIS service decodes it. A code read binds this device to the controller it names and closes the
 * scene; a failed scan shows a tip. The BASIS service is a verified plugin: until it reports itself
 * ready, no scan starts and the scene shows that scanning is unavailable.
 */
public class CreatorScanQRScene extends CreatorBaseScene implements BrisatoBasisService.IQRCodeListener,
		BrisatoBaseVerifyService.IServiceErrorListener {

	public static final float PREVIEW_WIDTH = 8f;
	public static final float PREVIEW_HEIGHT = 6f;
	// No fixed camera: the scanner takes the first back-facing one.
	public static final int DEFAULT_CAMERA = -1;

	public XSurfaceArea previewArea;
	public BrisatoBasisService basisService;
	/**
	 * Set once a scan is requested; keeps onServiceReady from starting a second scan and stops
	 * pause/resume reaching the service before that.
	 */
	public boolean scanning;

	@Override
	public void onCreate() {
		super.onCreate();
		// A fixed 8 x 6 plane at CENTER_Z; setSizeAdaptive(false) keeps those sizes.
		previewArea = new XSurfaceArea.Builder(this, XSurfaceConfig.Mode.MODE_2D, XSurfaceConfig.Format.TYPE_PLANE)
				.setCenter(new XVec3(0, 0, Constants.CENTER_Z))
				.setSizeAdaptive(false)
				.setWidth(PREVIEW_WIDTH)
				.setHeight(PREVIEW_HEIGHT)
				.build();
		basisService = BrisatoService.getBrisatoService(BrisatoService.TYPE.BASIS, this);
		// Registered before the availability check so a result from either start path arrives;
		// unregistered in onDestroy.
		basisService.registerIQRCodeListener(this);
		if (basisService.isServiceAvailable()) {
			startScan();
		} else {
			showTip(getString(R.string.scan_qr_unavailable));
			basisService.setServiceErrorListener(this);
		}
	}

	// The camera opens on the next onResume.
	public void startScan() {
		scanning = true;
		basisService.scanQR(previewArea.getSurfaceTexture(), DEFAULT_CAMERA);
	}

	@Override
	public void onQRCode(int result, String text) {
		if (result == BrisatoBasisService.SUCC) {
			// The decoded text is passed to app.bind as it stands.
			app.bind(text);
			finish();
		} else {
			showTip(getString(R.string.scan_qr_failed));
		}
	}

	@Override
	public void onServiceReady(BrisatoService.TYPE type, boolean ready) {
		if (ready && !scanning) {
			hideLabel();
			startScan();
			// The scene is already resumed here, so the service is resumed directly instead of
			// waiting for onResume.
			basisService.onResume();
		}
	}

	@Override
	public void onKeyStoreException() {
	}

	@Override
	public void onServerVerifyFailed() {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (scanning) {
			basisService.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (scanning) {
			basisService.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		basisService.unregisterIQRCodeListener(this);
	}
}
