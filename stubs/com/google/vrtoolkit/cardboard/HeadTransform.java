package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

/**
 * Stand-in for the Cardboard SDK's head transform (the SDK is not served): the 4x4 head view
 * matrix of one frame.
 */
public class HeadTransform {
    public final float[] headView = new float[16];

    public HeadTransform() {
        Matrix.setIdentityM(headView, 0);
    }

    /**
     * Short arrays throw IndexOutOfBoundsException, not the SDK's IllegalArgumentException.
     */
    public void getHeadView(float[] out, int offset) {
        System.arraycopy(headView, 0, out, offset, 16);
    }
}
