/*
 * Receives the VR configuration and the depth of the gaze point.
 */
package com.brisato.lib.vr.engine;

import com.brisato.vrconfig.NVRConfig;

/**
 * The lens-distortion pass of the Java engine.
 */
public interface DistortionRenderer {
    void setConfig(NVRConfig config);

    void setPointZ(float z);
}
