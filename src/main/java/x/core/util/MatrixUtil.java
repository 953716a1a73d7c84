/*
 * Static, stateless conversions that allocate a new array on each call. toAngleAxis normalizes its
 * input first. quatArrayToMatrix uses the components as given, so only a unit quaternion yields a
 * pure rotation.
 */
package x.core.util;

/**
 * Quaternion conversions for model and controller rotations.
 */
public class MatrixUtil {

    /**
     * Quaternion (x, y, z, w) to {angle in radians, axis x, axis y, axis z}. A rotation of no
     * angle gives axis (1, 0, 0).
     */
    public static float[] toAngleAxis(float x, float y, float z, float w) {
        double len = Math.sqrt(x * x + y * y + z * z + w * w);
        // An all-zero quaternion gives angle 0 with axis (1, 0, 0).
        if (len == 0) {
            return new float[]{0, 1, 0, 0};
        }
        double qx = x / len, qy = y / len, qz = z / len, qw = w / len;
        // q and -q are the same rotation, and keeping qw >= 0 keeps the angle between 0 and pi.
        if (qw < 0) {
            qx = -qx;
            qy = -qy;
            qz = -qz;
            qw = -qw;
        }
        // min keeps acos from getting a value above 1 from rounding, which would give NaN.
        double angle = 2 * Math.acos(Math.min(1.0, qw));
        double s = Math.sqrt(1 - qw * qw);
        // s is sin(angle / 2). Near zero the axis is undefined, so (1, 0, 0) is used; (0, 0, 0, 1)
        // gives {0, 1, 0, 0}.
        if (s < 1e-6) {
            return new float[]{(float) angle, 1, 0, 0};
        }
        // (0, 0, 0.7071, 0.7071) gives angle pi/2, s 0.7071 and axis (0, 0, 1).
        return new float[]{(float) angle, (float) (qx / s), (float) (qy / s), (float) (qz / s)};
    }

    /**
     * Quaternion (x, y, z, w) to a 4x4 rotation matrix in column-major order (as android.opengl.Matrix).
     */
    public static float[] quatArrayToMatrix(float x, float y, float z, float w) {
        float[] m = new float[16];
        // Entries 3, 7, 11 and 12 to 14 stay 0 from the new array; (0, 0, 0, 1) yields the
        // identity.
        m[0] = 1 - 2 * (y * y + z * z);
        m[1] = 2 * (x * y + z * w);
        m[2] = 2 * (x * z - y * w);
        m[4] = 2 * (x * y - z * w);
        m[5] = 1 - 2 * (x * x + z * z);
        m[6] = 2 * (y * z + x * w);
        m[8] = 2 * (x * z + y * w);
        m[9] = 2 * (y * z - x * w);
        m[10] = 1 - 2 * (x * x + y * y);
        m[15] = 1;
        return m;
    }
}
