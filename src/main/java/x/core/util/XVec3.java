/*
 * Holds a mutable three-float vector in public fields and converts it to and from float arrays.
 * The array form can carry a homogeneous fourth component of 1, for use with 4x4 transforms. The
 * arithmetic methods return fresh instances.
 */
package x.core.util;

/**
 * A 3D vector of floats. plus, minus, multiply, crossProduct and normalize return a new vector
 * and leave this one as it is.
 */
public class XVec3 {
    public float m_X;
    public float m_Y;
    public float m_Z;

    public XVec3() {
    }

    public XVec3(float x, float y, float z) {
        m_X = x;
        m_Y = y;
        m_Z = z;
    }

    public float[] values() {
        return new float[]{m_X, m_Y, m_Z};
    }

    /**
     * Homogeneous form {x, y, z, 1}.
     */
    public float[] get4Values() {
        return new float[]{m_X, m_Y, m_Z, 1.0f};
    }

    /**
     * Reads the first three values; a fourth is ignored.
     */
    public void setValue(float[] value) {
        // The array must hold at least three entries, or the read throws
        // ArrayIndexOutOfBoundsException.
        m_X = value[0];
        m_Y = value[1];
        m_Z = value[2];
    }

    public XVec3 plus(XVec3 v) {
        return new XVec3(m_X + v.m_X, m_Y + v.m_Y, m_Z + v.m_Z);
    }

    public XVec3 minus(XVec3 v) {
        return new XVec3(m_X - v.m_X, m_Y - v.m_Y, m_Z - v.m_Z);
    }

    public XVec3 multiply(float f) {
        return new XVec3(m_X * f, m_Y * f, m_Z * f);
    }

    public XVec3 crossProduct(XVec3 v) {
        // Example: (1,0,0) × (0,1,0) gives (0·0−0·1, 0·0−1·0, 1·1−0·0) = (0,0,1). Swapping the
        // operands negates the result.
        return new XVec3(m_Y * v.m_Z - m_Z * v.m_Y,
                m_Z * v.m_X - m_X * v.m_Z,
                m_X * v.m_Y - m_Y * v.m_X);
    }

    public float length() {
        return (float) Math.sqrt(m_X * m_X + m_Y * m_Y + m_Z * m_Z);
    }

    /**
     * The unit vector of the same direction; a zero vector stays zero.
     */
    public XVec3 normalize() {
        float len = length();
        // This is an exact comparison, so only a length of exactly zero takes this branch; very
        // short vectors are still divided.
        if (len == 0) {
            // Returns a copy rather than this, so callers may change the result without touching
            // the original.
            return new XVec3(m_X, m_Y, m_Z);
        }
        return new XVec3(m_X / len, m_Y / len, m_Z / len);
    }
}
