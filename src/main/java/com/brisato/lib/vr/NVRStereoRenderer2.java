/*
 * Adds drawing of several eyes in one multi-view call.
 */
package com.brisato.lib.vr;

public interface NVRStereoRenderer2 extends NVRStereoRenderer {
    void onDrawMultiView(NVREye[] eyes);
}
