/*
 * Plain mutable state: the setters overwrite fields directly and nothing validates eye, mode or
 * fps. frames grows by one with each doJobs call and goes back to 0 only through reset.
 */
package com.brisato.lib.vr.engine;

/**
 * Per-eye timing of the Java engine's distortion pass, which nothing starts (the native engine
 * distorts): which eye, its frame rate and the extra lock time it is given. doJobs counts the
 * frames it was asked to distort; the pass itself is not here.
 */
public class GLDistortionTimer {
    public DistortionRenderer distortRenderer;
    public int eye;
    public int mode;
    public int fps;
    public int extraLockRenderTime;
    /**
     * setParam does not touch this field, so changing parameters keeps the count.
     */
    public long frames;

    public void setDistortRenderer(DistortionRenderer renderer) {
        distortRenderer = renderer;
    }

    public void setParam(int eye, int mode, int fps) {
        this.eye = eye;
        this.mode = mode;
        this.fps = fps;
    }

    public void setExtraLockRenderTime(int time) {
        extraLockRenderTime = time;
    }

    public void reset() {
        frames = 0;
    }

    public void doJobs() {
        frames++;
    }
}
