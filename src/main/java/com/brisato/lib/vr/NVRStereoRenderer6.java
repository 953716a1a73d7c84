/*
 * Combines multi-view and overlay drawing, and supplies the pose submitted with a frame.
 */
package com.brisato.lib.vr;

public interface NVRStereoRenderer6 extends NVRStereoRenderer2, NVRStereoRenderer5 {
    float[] onSubmitFramePose();
}
