/*
 * Provides a marker service that does nothing. Every query returns an empty, null or failure
 * value, and the control methods have empty bodies, so callers can use it without any marker
 * tracking taking place.
 */
package com.brisato.service;

import android.content.Context;

public class BrisatoMarkerFreeService extends BrisatoMarkerService {

    public BrisatoMarkerFreeService(Context context) {
        super(context);
    }

    @Override
    public int getMarkerViewMatrix(float[] view) {
        // Returns -1 and leaves the caller's array untouched.
        return -1;
    }

    @Override
    public float[] getMarkerViewMatrix() {
        // Each call returns a new zero-length array rather than null, so reading its length gives
        // 0.
        return new float[]{};
    }

    @Override
    public float[] getMarkerViewMatrix(int type) {
        return new float[]{};
    }

    @Override
    public String getParameters(String key) {
        // Returns null for every key.
        return null;
    }

    @Override
    public float[] getProjection() {
        return new float[]{};
    }

    @Override
    public float[] getProjection(int type) {
        return new float[]{};
    }

    @Override
    public void getRotAndPosMatrix(float[] matrixRot, float[] matrixPose) {

    }

    @Override
    public void readyToExit() {

    }

    @Override
    public boolean readyToInit() {
        // Returns false, reporting that initialization did not take place.
        return false;
    }

    @Override
    public void setBrisatoMarkerListener(IBrisatoMarkerListener markerListener) {

    }

    @Override
    public void setParameters(String key, String value) {

    }

    @Override
    public void startMarkerRecognize() {

    }

    @Override
    public void stopMarkerRecognize() {

    }
}
