/*
 * Stores the engine reference given at construction and whatever config and gaze depth are set
 * later; the setters overwrite without checks, so a null config is simply kept.
 */
package com.brisato.lib.vr.engine;

import com.brisato.vrconfig.NVRConfig;

/**
 * The GL distortion pass of the Java engine, which nothing starts (the native engine distorts).
 * It keeps the configuration and gaze depth the engine hands it; the pass itself is not here.
 */
public class GLDistortionRenderer implements DistortionRenderer {
    public VrRenderEngine engine;
    public NVRConfig config;
    /**
     * Zero until setPointZ is called.
     */
    public float pointZ;

    public GLDistortionRenderer(VrRenderEngine engine) {
        this.engine = engine;
    }

    @Override
    public void setConfig(NVRConfig config) {
        this.config = config;
    }

    @Override
    public void setPointZ(float z) {
        pointZ = z;
    }
}
