/*
 * Checks the static matrix state used for drawing: a model stack with push and pop, and how the
 * eye view and head tracker matrix combine into the final matrix. setUp resets the stack, sets a
 * camera at the origin looking down −z with y up, and sets an identity projection. The final
 * matrix then carries only the model and eye transforms under test. Each check multiplies a
 * homogeneous point by the resulting matrix.
 */
package com.brisato.lib.vr.model;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.opengl.Matrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrisatoMatrixStateTest {
    public static final float[] POINT = {1f, 1f, 1f, 1f};
    public final float[] identity = new float[16];

    @Before
    public void setUp() {
        Matrix.setIdentityM(identity, 0);
        BrisatoMatrixState.setInitStack();
        // An eye at the origin facing −z with y up gives an identity view, so the camera adds
        // nothing to the results.
        BrisatoMatrixState.setCamera(0, 0, 0, 0, 0, -1, 0, 1, 0);
        BrisatoMatrixState.setProjectFrustum(identity);
    }

    /**
     * Returns m times p as a new homogeneous point, with p treated as a column vector as
     * Matrix.multiplyMV expects.
     */
    public static float[] apply(float[] m, float[] p) {
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, m, 0, p, 0);
        return out;
    }

    @Test
    public void modelTransformsStackAndPopBack() {
        BrisatoMatrixState.pushMatrix();
        BrisatoMatrixState.translate(1, 2, 3);
        BrisatoMatrixState.scale(2, 2, 2);
        // Scale applies to the point before translation: (1,1,1) scales to (2,2,2), then moves by
        // (1,2,3) to (3,4,5).
        assertArrayEquals(new float[]{3, 4, 5, 1}, apply(BrisatoMatrixState.getFinalMatrix(false), POINT), 1e-5f);
        BrisatoMatrixState.popMatrix();
        // Pop restores the matrix saved by push, so the point comes back unchanged.
        assertArrayEquals(POINT, apply(BrisatoMatrixState.getFinalMatrix(false), POINT), 1e-5f);
    }

    @Test
    public void followingTheHeadCancelsTheEyeRotation() {
        float[] eyeView = new float[16];
        Matrix.setRotateM(eyeView, 0, 90f, 0f, 1f, 0f);
        float[] inverse = new float[16];
        Matrix.invertM(inverse, 0, eyeView, 0);
        BrisatoMatrixState.copyMVMatrix(eyeView);
        // The head tracker gets the exact inverse of the eye view, so following the head should
        // cancel it.
        BrisatoMatrixState.setHeadTrackerMatrix(inverse);

        // Without following the head, the final matrix moves the point exactly as the eye view
        // alone does.
        assertArrayEquals(apply(eyeView, POINT), apply(BrisatoMatrixState.getFinalMatrix(false), POINT), 1e-5f);
        // With true, the eye view and its inverse cancel, and the point is unchanged.
        assertArrayEquals(POINT, apply(BrisatoMatrixState.getFinalMatrix(true), POINT), 1e-5f);
        // the origin form leaves the eye's view out
        assertArrayEquals(POINT, apply(BrisatoMatrixState.getFinalMatrixOrigin(), POINT), 1e-5f);
    }
}
