/*
 * Carries raw accelerometer, gyroscope and magnetic readings as nine float entries in a message
 * with operation code 6. Setters write the three axes of one sensor, and getters rebuild
 * three-element arrays from the same keys.
 */
package com.aldero.protocol;

public class OriginalDataContainer extends JsonDataContainer {
    /**
     * The accessors below spell these key strings out directly, so editing a constant alone does
     * not change the keys they read or write.
     */
    public final String ACCELEROMETER_X = "accelerometer_x";
    public final String ACCELEROMETER_Y = "accelerometer_y";
    public final String ACCELEROMETER_Z = "accelerometer_z";
    public final String GYROSCOPE_X = "gyroscope_x";
    public final String GYROSCOPE_Y = "gyroscope_y";
    public final String GYROSCOPE_Z = "gyroscope_z";
    public final String MAGNETIC_X = "magnetic_x";
    public final String MAGNETIC_Y = "magnetic_y";
    public final String MAGNETIC_Z = "magnetic_z";

    public OriginalDataContainer() {
        super(6);
    }

    public OriginalDataContainer(String jsonString) {
        super(jsonString);
    }

    public float[] getAccelerometerData() {
        // The order is x, y, z, and a missing axis reads as 0, so a message holding only
        // accelerometer_x = 1.5 yields {1.5, 0, 0}.
        return new float[]{this.getFloat("accelerometer_x"), this.getFloat("accelerometer_y"), this.getFloat("accelerometer_z")};
    }

    public float[] getGyroscopeData() {
        return new float[]{this.getFloat("gyroscope_x"), this.getFloat("gyroscope_y"), this.getFloat("gyroscope_z")};
    }

    public float[] getMagneticData() {
        return new float[]{this.getFloat("magnetic_x"), this.getFloat("magnetic_y"), this.getFloat("magnetic_z")};
    }

    public void setAccelerometerData(float x, float y, float z) {
        this.putValue("accelerometer_x", x);
        this.putValue("accelerometer_y", y);
        this.putValue("accelerometer_z", z);
    }

    public void setGyroscopeData(float x, float y, float z) {
        this.putValue("gyroscope_x", x);
        this.putValue("gyroscope_y", y);
        this.putValue("gyroscope_z", z);
    }

    public void setMagneticData(float x, float y, float z) {
        this.putValue("magnetic_x", x);
        this.putValue("magnetic_y", y);
        this.putValue("magnetic_z", z);
    }
}
