/*
 * Holds one eye's four edge angles, each 45 degrees by default, and turns them into an asymmetric
 * GL frustum.
 */
package com.brisato.lib.vr;

import android.opengl.Matrix;

/**
 * Field of view of one eye, as angles in degrees from the view axis to each edge.
 */
public class EyeParams {
    public float fovLeft = 45.0f;
    public float fovRight = 45.0f;
    public float fovTop = 45.0f;
    public float fovBottom = 45.0f;

    public void setFovLeft(float degrees) {
        fovLeft = degrees;
    }

    public void setFovRight(float degrees) {
        fovRight = degrees;
    }

    public void setFovTop(float degrees) {
        fovTop = degrees;
    }

    public void setFovBottom(float degrees) {
        fovBottom = degrees;
    }

    /** Writes the off-axis perspective matrix of these angles into perspective at offset. */
    public void toPerspective(float near, float far, float[] perspective, int offset) {
        // Each edge sits at tan(angle) times near on the near plane, with left and bottom negated.
        // Example: 45 degrees and near 0.1 give left -0.1 and right 0.1, so the defaults yield a
        // symmetric 90-degree view.
        float left = (float) -Math.tan(Math.toRadians(fovLeft)) * near;
        float right = (float) Math.tan(Math.toRadians(fovRight)) * near;
        float bottom = (float) -Math.tan(Math.toRadians(fovBottom)) * near;
        float top = (float) Math.tan(Math.toRadians(fovTop)) * near;
        Matrix.frustumM(perspective, offset, left, right, bottom, top, near, far);
    }
}
