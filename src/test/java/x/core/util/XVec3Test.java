/*
 * Checks XVec3 arithmetic, including that each operation returns a new vector, and checks the
 * up-vector correction in XSpaceRect.fixUP, which relies on that arithmetic.
 */
package x.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import x.core.ui.XSpaceRect;

public class XVec3Test {

    private static void assertVec(float x, float y, float z, XVec3 v) {
        // The check compares x, y and z with a tolerance of 1e-5 to absorb float rounding from the
        // square roots.
        assertArrayEquals(new float[]{x, y, z}, v.values(), 1e-5f);
    }

    @Test
    public void fixUpBuildsAnOrthonormalFrameFromFront() {
        // XSpaceRect.fixUP rests on normalize and a right-handed cross product.
        XSpaceRect rect = new XSpaceRect();
        rect.setUp(1, 0, 0);
        rect.setFront(0, 0, 2);
        // With front set to (0,0,2), the up vector (1,0,0) is expected to be corrected to the unit
        // vector (0,1,0), which is perpendicular to front.
        rect.fixUP();
        assertVec(0, 1, 0, new XVec3(rect.getUpX(), rect.getUpY(), rect.getUpZ()));

        rect.setFront(1, 1, 0);
        rect.fixUP();
        float s = (float) Math.sqrt(0.5);
        // The expected up is a unit vector perpendicular to front (1,1,0), because 1·(-s) + 1·s +
        // 0 = 0.
        assertVec(-s, s, 0, new XVec3(rect.getUpX(), rect.getUpY(), rect.getUpZ()));
    }

    @Test
    public void vectorMaths() {
        XVec3 a = new XVec3(3, 0, 4);
        assertEquals(5f, a.length(), 1e-6f);
        assertVec(0.6f, 0, 0.8f, a.normalize());
        assertVec(3, 0, 4, a);                        // results are new vectors
        assertVec(0, 0, 0, new XVec3().normalize());  // a zero vector stays zero
        assertVec(0, 0, 1, new XVec3(1, 0, 0).crossProduct(new XVec3(0, 1, 0)));
        // LensFlare: pos + (sun - pos) * distance
        XVec3 pos = new XVec3(1, 1, 1);
        // (3,5,1) − (1,1,1) = (2,4,0); multiplied by 0.5 this gives (1,2,0); adding (1,1,1) gives
        // (2,3,1).
        assertVec(2, 3, 1, pos.plus(new XVec3(3, 5, 1).minus(pos).multiply(0.5f)));
        // The fourth component, w = 1, is checked with no tolerance.
        assertArrayEquals(new float[]{3, 0, 4, 1}, a.get4Values(), 0f);
        a.setValue(new float[]{7, 8, 9, 1});
        assertVec(7, 8, 9, a);
    }
}
