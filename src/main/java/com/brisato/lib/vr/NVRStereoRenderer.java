/*
 * A renderer that also draws the scene for a given eye.
 */
package com.brisato.lib.vr;

public interface NVRStereoRenderer extends NVRRenderer {
    void onDrawEye(NVREye eye);
}
