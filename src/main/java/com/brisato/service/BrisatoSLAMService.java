/*
 * Base for SLAM implementations. It defines the mode, run-state and parameter enums, the listener
 * interface and the abstract control and query methods, and keeps camera settings in public fields
 * written by plain setters. Verification uses the SLAM plugin id. BrisatoSLAMProService sends
 * SLAM_MODE and SLAM_PARAM ordinals to native code and maps native state ints back by ordinal, so
 * the order of the constants carries meaning.
 */
package com.brisato.service;

import android.content.Context;

import com.brisato.lib.vr.verify.BrisatoPluginManager;

public abstract class BrisatoSLAMService extends BrisatoBaseVerifyService
{
    /**
     * Ordinals are sent to native code, so reordering these constants changes the mode that is
     * requested.
     */
    public enum SLAM_MODE
    {
        NONE,
        MARKER,
        SIX_DOF,
        GLOBAL_SLAM,
    }

    /**
     * BrisatoSLAMProService reads a native int as an index into these values, so the order must
     * match the native states.
     */
    public enum SLAM_RUN_STATE
    {
        NONE,
        CREATE,
        RESUME,
        PAUSE,
        DESTROY,
    }

    /**
     * Ordinals serve as native parameter keys.
     */
    public enum SLAM_PARAM
    {
        NONE,
        STATE_RUNNING,
        CMD_RESET,
        CMD_CHANGE_MODE,
        STATE_LOSS,
    }

    /**
     * -1 until setCameraId stores a value; no value is checked.
     */
    public int manualSetCameraId = -1;
    public int BEST_PREVIEW_WIDTH = 640;
    public int BEST_PREVIEW_HEIGHT = 480;

    public int cameraZoom = -1;
    public int cameraFrameRate = -1;

    /**
     * BrisatoSLAMProService calls onStartSuccess or onFailedLibError after trying to load, and
     * onFailedCameraBusy on a camera close or error.
     */
    public interface IBrisatoSLAMListener
    {
        void onFailedCameraBusy(BrisatoCamera2Device.CAMERA_ID id);

        void onFailedLibError(BrisatoCamera2Device.CAMERA_ID id);

        void onStartSuccess(BrisatoCamera2Device.CAMERA_ID id);
    }

    public BrisatoSLAMService(Context context)
    {
        super(context);
    }

    public abstract void start();

    public abstract void stop();

    public abstract SLAM_MODE getSLAMode();

    public abstract void setSLAMode(SLAM_MODE slam_mode);

    public abstract SLAM_RUN_STATE getRunningState();

    public abstract boolean isRunning();

    public abstract float[] getProjection(int eye);

    public abstract void setBrisatoSLAMListener(IBrisatoSLAMListener iBrisatoSLAMListener);

    public abstract void getRotAndPosMatrix(float[] rotation, float[] position, float[] rotationQ, float[] rotationM);

    public abstract float[] getProjection();

    public abstract void setParameters(String k, String v);

    public abstract String getParameters(String key);

    public abstract void reset();

    public abstract void setParameterInt(int k, int v);

    public abstract int getParameterInt(int key);

    public abstract boolean hasLoss();
    
    /**
     * null unless a subclass overrides it.
     */
    public BrisatoCameraDevice getBrisatoCameraDevice() {
    	return null;
    }

    public void setCameraId(int cameraId) {
        this.manualSetCameraId = cameraId;
    }

    public void setPreviewSize(int width, int height) {
        this.BEST_PREVIEW_WIDTH = width;
        this.BEST_PREVIEW_HEIGHT = height;
    }

    public void setCameraZoom(int cameraImageZoom) {
        this.cameraZoom = cameraImageZoom;
    }

    public void setCameraFrameRate(int cameraFrameRate) {
        this.cameraFrameRate = cameraFrameRate;
    }

    @Override
    public int getVerifyPluginId() {
        return BrisatoPluginManager.getInstance().getSLAMPluginId();
    }
}
