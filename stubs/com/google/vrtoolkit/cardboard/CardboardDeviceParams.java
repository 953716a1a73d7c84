package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard SDK's viewer parameters (the SDK is not served): a plain holder of
 * the values the project sets and reads.
 */
public class CardboardDeviceParams {
    public enum VerticalAlignmentType {
        BOTTOM, CENTER, TOP
    }

    public String vendor;
    public String model;
    public float interLensDistance = 0.06f;
    public VerticalAlignmentType verticalAlignment = VerticalAlignmentType.BOTTOM;
    public float verticalDistanceToLensCenter = 0.035f;
    public float screenToLensDistance = 0.042f;
    public boolean hasMagnet;
    public Distortion distortion = new Distortion();
    public FieldOfView leftEyeMaxFov = new FieldOfView();

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setInterLensDistance(float interLensDistance) {
        this.interLensDistance = interLensDistance;
    }

    public float getInterLensDistance() {
        return interLensDistance;
    }

    public void setVerticalAlignment(VerticalAlignmentType verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public void setVerticalDistanceToLensCenter(float verticalDistanceToLensCenter) {
        this.verticalDistanceToLensCenter = verticalDistanceToLensCenter;
    }

    public void setScreenToLensDistance(float screenToLensDistance) {
        this.screenToLensDistance = screenToLensDistance;
    }

    public void setHasMagnet(boolean hasMagnet) {
        this.hasMagnet = hasMagnet;
    }

    public Distortion getDistortion() {
        return distortion;
    }

    public FieldOfView getLeftEyeMaxFov() {
        return leftEyeMaxFov;
    }
}
