/*
 * Checks MatrixUtil's quaternion conversions against known 90° rotations, built from S = √0.5.
 */
package x.core.util;

import static org.junit.Assert.assertArrayEquals;

import android.opengl.Matrix;

import org.junit.Test;

public class MatrixUtilTest {

    /**
     * sin 45° equals cos 45°, so a quaternion with w = S and one axis component S is a 90° turn
     * about that axis.
     */
    private static final float S = (float) Math.sqrt(0.5);

    @Test
    public void toAngleAxisGivesRadiansAndUnitAxis() {
        // 90 degrees about z, as the model JSON "Rotation" (x, y, z, w) gives it
        assertArrayEquals(new float[]{(float) (Math.PI / 2), 0, 0, 1}, MatrixUtil.toAngleAxis(0, 0, S, S), 1e-5f);
        // the same rotation with the quaternion's sign flipped
        assertArrayEquals(new float[]{(float) (Math.PI / 2), 0, 0, 1}, MatrixUtil.toAngleAxis(0, 0, -S, -S), 1e-5f);
        // no rotation: angle 0, so every axis component times the angle is 0
        assertArrayEquals(new float[]{0, 1, 0, 0}, MatrixUtil.toAngleAxis(0, 0, 0, 1), 1e-6f);
    }

    @Test
    public void quatArrayToMatrixMatchesAndroidRotation() {
        float[] expected = new float[16];
        Matrix.setRotateM(expected, 0, 90, 1, 0, 0);
        // The arguments run (x, y, z, w), so (S, 0, 0, S) must equal Android's 90° turn about x,
        // within 1e-5.
        assertArrayEquals(expected, MatrixUtil.quatArrayToMatrix(S, 0, 0, S), 1e-5f);
        Matrix.setRotateM(expected, 0, 90, 0, 0, 1);
        assertArrayEquals(expected, MatrixUtil.quatArrayToMatrix(0, 0, S, S), 1e-5f);
    }
}
