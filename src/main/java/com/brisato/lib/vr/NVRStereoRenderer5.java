/*
 * Adds a hook for drawing overlay UI.
 */
package com.brisato.lib.vr;

public interface NVRStereoRenderer5 extends NVRStereoRenderer {
    void onDrawOverlayUI();
}
