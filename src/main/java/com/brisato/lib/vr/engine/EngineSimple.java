/*
 * Runs a VR render loop on one Java thread that drives two GLDistortionTimer objects sharing one
 * GLDistortionRenderer. start and onResume launch the thread through createRender. onPause and
 * quit stop and join it through destoryRender, so each pause tears the thread down and each resume
 * builds a new one.
 */
package com.brisato.lib.vr.engine;

import android.view.Surface;

public class EngineSimple extends VrRenderEngine {
    public SimpleRenderThread renderThread;

    public GLDistortionTimer eyeRendererOne;

    public GLDistortionTimer eyeRendererTwo;

    public EngineSimple(SurfaceRenderer surfaceRenderer) {
        super(surfaceRenderer);
    }

    @Override
    public void setDTRMode(int dtrMode) {

    }

    @Override
    public void start(Surface surface) {
        super.start(surface);
        createRender();
    }

    @Override
    public int[] getColorBufList() {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        destoryRender();
    }

    @Override
    public void onResume() {
        super.onResume();
        createRender();
    }

    @Override
    public void quit() {
        destoryRender();
        super.quit();
    }

    public void createRender() {
        if (mSurface == null)
            return;
        isRun = true;
        if (renderThread == null || !renderThread.isAlive()) {
            renderThread = new SimpleRenderThread();
            renderThread.start();
        }
    }

    /**
     * Returns early when not running. Because the render thread's wait also checks isRun, clearing
     * isRun and notifying releases it even while paused is still set.
     */
    public void destoryRender() {
        if (!isRun) return;
        isRun = false;
        onVSync(0);
        onHalfVSync(0);
        onVideoFrameReady();
        synchronized (resumeLock) {
            resumeLock.notifyAll();
        }
        if (renderThread != null && renderThread.isAlive()) {
            try {
                renderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        renderThread = null;
    }

    public final class SimpleRenderThread extends Thread {

        public EngineSimple engine = EngineSimple.this;

        public SimpleRenderThread() {
            super("thread-render-simple");
        }

        /**
         * The distorter and both timers are rebuilt each time the thread starts. Timer one gets
         * setParam(0, 0, 60). Timer two gets setParam(1, 0, 60) plus an extra lock render time of
         * 1. Both are reset before the loop.
         */
        @Override
        public final void run() {
            engine.initEye();
            engine.distorter = new GLDistortionRenderer(engine);
            engine.eyeRendererOne = new GLDistortionTimer();
            engine.eyeRendererTwo = new GLDistortionTimer();

            engine.eyeRendererOne.setDistortRenderer(engine.distorter);
            engine.eyeRendererTwo.setDistortRenderer(engine.distorter);
            engine.eyeRendererOne.setParam(0, 0, 60);
            engine.eyeRendererTwo.setExtraLockRenderTime(1);
            engine.eyeRendererTwo.setParam(1, 0, 60);

            engine.eyeRendererOne.reset();
            engine.eyeRendererTwo.reset();

            while (engine.isRun) {
                synchronized (engine.resumeLock) {
                    while (engine.paused && engine.isRun) {
                        try {
                            engine.resumeLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // isRun is checked again before each timer, so a shutdown between them skips the
                // second one.
                if (engine.eyeRendererOne != null && engine.isRun) {
                    engine.eyeRendererOne.doJobs();
                }
                if (engine.eyeRendererTwo != null && engine.isRun) {
                    engine.eyeRendererTwo.doJobs();
                }
            }
        }
    }
}
