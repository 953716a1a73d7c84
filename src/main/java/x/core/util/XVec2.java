/*
 * Holds a mutable pair of float coordinates in public fields, with no operations.
 */
package x.core.util;

/**
 * A 2D vector of floats.
 */
public class XVec2 {
    public float m_X;
    public float m_Y;

    public XVec2() {
    }

    public XVec2(float x, float y) {
        m_X = x;
        m_Y = y;
    }
}
