/*
 * Record service variant in which nearly every operation does nothing. readyToInit returns false,
 * verification results are ignored, and every capture, stop and screenshot overload returns at
 * once without touching any listener passed in. Only getVerifyPluginId does work, returning the
 * record plugin id from BrisatoPluginManager.
 */
package com.brisato.service;

import android.content.Context;

import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.lib.vr.listener.NVRVideoCaptureListener;
import com.brisato.lib.vr.verify.BrisatoPluginManager;

public class BrisatoRecordFreeService extends BrisatoRecordService {

	public BrisatoRecordFreeService(Context ctx) {
		super(ctx);
	}

	/**
	 * Always reports not ready.
	 */
	@Override
	public boolean readyToInit() {
		return false;
	}

	@Override
	public void readyToExit() {

	}

	@Override
	public void verifyResult(int result) {

	}

	@Override
	public int getVerifyPluginId() {
		return BrisatoPluginManager.getInstance().getRecordPluginId();
	}

	@Override
	public void startCapture(String videoPath, int videoDuration, int videoQuality, boolean androidAudioRecord) {

	}

	/**
	 * The listener is never called, so a caller waiting on it gets no completion or error.
	 */
	@Override
	public void startCapture(NVRVideoCaptureListener listener, String videoPath, int videoDuration, int videoQuality, boolean androidAudioRecord) {

	}

	@Override
	public void startCapture(String videoPath) {

	}

	@Override
	public void startCapture(String videoPath, boolean androidAudioRecord) {

	}

	@Override
	public void startCapture(String videoPath, int videoDuration) {

	}

	@Override
	public void startCapture(NVRVideoCaptureListener listener, String videoPath, int videoDuration) {

	}

	@Override
	public void startCapture(String recordPath, int recordDuration, boolean androidAudioRecord) {

	}

	@Override
	public void startCapture(NVRVideoCaptureListener listener, String recordPath, int recordDuration, boolean androidAudioRecord) {

	}

	@Override
	public void startCapture(String recordPath, int recordDuration, int bitRate) {

	}

	@Override
	public void startCapture(NVRVideoCaptureListener listener, String recordPath, int recordDuration, int bitRate) {

	}

	@Override
	public void stopCapture() {

	}

	@Override
	public void startScreenShot(String photoPath) {

	}

	/**
	 * As with capture, the screenshot listener is never called.
	 */
	@Override
	public void startScreenShot(String photoPath, NVRScreenShotListener listener) {

	}

	@Override
	public void startScreenShot(String path, NVRScreenShotListener listener, boolean needCutEye) {

	}
}
