package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

/**
 * Stand-in for the Cardboard SDK's eye (the SDK is not served): its type and its view matrix.
 */
public class Eye {
    public static class Type {
        public static final int MONOCULAR = 0;
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
    }

    public final int type;
    public final float[] eyeView = new float[16];

    public Eye(int type) {
        this.type = type;
        // Stays identity, unlike the SDK, where it follows the head.
        Matrix.setIdentityM(eyeView, 0);
    }

    public int getType() {
        return type;
    }

    public float[] getEyeView() {
        return eyeView;
    }
}
