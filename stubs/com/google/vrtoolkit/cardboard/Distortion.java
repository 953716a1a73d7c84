package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard SDK's lens distortion (the SDK is not served): the radial
 * coefficients only; the stand-in draws no distortion.
 */
public class Distortion {
    public float[] coefficients = new float[]{0.0f, 0.0f};

    public void setCoefficients(float[] coefficients) {
        this.coefficients = coefficients != null ? coefficients.clone() : new float[0];
    }
}
