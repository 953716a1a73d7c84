/*
 * Base type for marker services. It holds the camera settings that a subclass reads while opening
 * the camera and loading the marker library, declares the tracking queries and start/stop calls
 * each subclass implements, and gives defaults for optional ones. The setters only store values
 * for a subclass to read later.
 */
package com.brisato.service;

import android.content.Context;

import com.brisato.lib.vr.verify.BrisatoPluginManager;

public abstract class BrisatoMarkerService extends BrisatoBaseVerifyService{

	public static final String KEY_DETECT_STATUS = "p_detect_status";

	/**
	 * -1 until setCameraId is called.
	 */
	public int manualSetCameraId = -1;

	/**
	 * Preferred preview size, 640x480 by default; a subclass may overwrite it with the size it
	 * actually picked.
	 */
	public int BEST_PREVIEW_WIDTH = 640;
	public int BEST_PREVIEW_HEIGHT = 480;
	/**
	 * -1 is the unset value for zoom and frame rate.
	 */
	public int cameraZoom = -1;
	public int cameraFrameRate = -1;
	public String markerSoName = null;

	public BrisatoMarkerService(Context ctx) {
		super(ctx);
	}

	public interface IBrisatoMarkerListener {
		void onFailedCameraBusy();
		void onStartSuccess();
		void onFailedLibError();
	}

	/**
	 * Default answer for services without SLAM.
	 */
	public boolean isSlamInited() {
		return false;
	}
	public abstract float[] getProjection();
	public abstract float[] getProjection(int mask);
	public abstract float[] getMarkerViewMatrix();
	public abstract float [] getMarkerViewMatrix(int mask);
	public abstract void   getRotAndPosMatrix(float [] rotM, float [] posV);
	public abstract int    getMarkerViewMatrix(float [] arr);
	public void doAutoFocus() {}
	public void stopAutoFocus() {}
	public abstract void startMarkerRecognize();
	public abstract void stopMarkerRecognize();

	public abstract void setParameters(String key, String value);
	public abstract String getParameters(String key);

	public abstract void setBrisatoMarkerListener(IBrisatoMarkerListener listener);

	public void setPreviewSize(int w, int h){
		BEST_PREVIEW_WIDTH = w;
		BEST_PREVIEW_HEIGHT = h;
	}

	public void setCameraId(int id){
		manualSetCameraId = id;
	}
	public void setCameraFrameRate(int rate){
		cameraFrameRate = rate;
	}
	public void setCameraZoom(int zoom){
		cameraZoom = zoom;
	}

	public void setLoadMarkerSoName(String soName){
		markerSoName = soName;
	}

	/**
	 * Default for services that own no camera device.
	 */
	public BrisatoCameraDevice getBrisatoCameraDevice() {
		return null;
	}

	@Override
	public int getVerifyPluginId() {
		return BrisatoPluginManager.getInstance().getMarkerPluginId();
	}
}
