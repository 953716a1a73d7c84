/*
 * Runs a VR frame loop whose drawing, locking, timewarp and distortion steps are native methods,
 * while thread lifecycle stays in Java. start initialises the native environment and starts a draw
 * thread. That thread sets up both eyes, optionally starts a max-priority screen thread running
 * handleATW, and then runs the render loop inline. Each loop pass waits on resumeLock while
 * paused, takes the draw lock to get a pose, draws eye 1 then eye 0, releases the lock and starts
 * distortion. destoryRender stops and joins these threads, and quit tears down the native
 * environment only after that.
 */
package com.brisato.lib.vr.engine;

import android.view.Surface;

import com.brisato.lib.vr.NVREye;
import com.brisato.lib.vr.NVRLog;
import com.brisato.lib.vr.NVRUtils;
import com.brisato.lib.vr.tracker.HeadInfo;

public class EngineNative extends VrRenderEngine {

    public RenderLoopThread renderLoop;

    public ScreenThread screenThread;

    public DrawThread drawThread;

    public HeadInfo mHeadInfo;

    public EngineNative(SurfaceRenderer surfaceRenderer) {
        super(surfaceRenderer);
    }

    @Override
    public void setDTRMode(int dtrMode) {

    }

    /**
     * initEnv runs before the draw thread exists, so the native environment is set up before any
     * native draw call.
     */
    @Override
    public void start(Surface surface) {
        super.start(surface);
        initEnv(mSurface, mConfig.getNativeData());
        createRender(true);
    }

    @Override
    public int[] getColorBufList() {
        return null;
    }

    /**
     * Only the screen thread is stopped here: stopATW is called first, and the join then waits for
     * handleATW to return. The draw thread is not joined.
     */
    @Override
    public void onPause() {
        super.onPause();
        NVRLog.e("start pause thread");
        stopATW();
        if (screenThread != null && screenThread.isAlive()) {
            try {
                screenThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        NVRLog.e("render thread stopped");
        screenThread = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onVSync(long timeStampMs) {
        super.onVSync(timeStampMs);
        onVSyncNative(timeStampMs);
    }

    @Override
    public void onHalfVSync(long timeStampMs) {
        super.onHalfVSync(timeStampMs);
    }

    /**
     * Replaces both eyes and their frame buffers on every call; buffer sizes come from mConfig's
     * eye_fb_res values truncated to int.
     */
    public final void initEyes() {
        eyes = new NVREye[2];
        frameBuffers = new FrameBuffer[2];
        for (int i = 0; i < 2; i++) {
            this.eyes[i] = new NVREye(i);
            this.eyes[i].setConfig(mConfig);

            this.frameBuffers[i] = new FrameBuffer((int) mConfig.eye_fb_res_x, (int) mConfig.eye_fb_res_y);
        }
    }

    /**
     * A second call does nothing because isRun is already false. paused is cleared before
     * notifyAll so the render loop's wait, which checks only paused, can end and then see isRun
     * false. The vsync and video-frame callbacks run once with 0 before the joins, and the draw
     * thread is joined before the screen thread.
     */
    public void destoryRender() {
        if (!isRun) return;
        isRun = false;
        paused = false;
        stopATW();
        onVSync(0);
        onHalfVSync(0);
        onVideoFrameReady();
        if (drawThread != null && drawThread.isAlive()) {
            synchronized (resumeLock) {
                resumeLock.notifyAll();
            }
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        drawThread = null;
        if (screenThread != null && screenThread.isAlive()) {
            try {
                screenThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        screenThread = null;

        renderLoop = null;
    }

    public native void initEnv(Surface mSurface, float[] nativeData);

    /**
     * Does nothing without a surface, and starts a draw thread only when none is alive, so
     * repeated calls do not stack threads.
     */
    public void createRender(boolean atwMode) {
        if (mSurface == null)
            return;
        isRun = true;
        if (drawThread == null || !drawThread.isAlive()) {
            drawThread = new DrawThread(atwMode);
            drawThread.start();
        }
    }

    /**
     * renderLoop.run() is called directly, so the loop runs on this thread rather than on its own;
     * drawFlag only decides whether the timewarp screen thread is started first.
     */
    public final class DrawThread extends Thread {

        public EngineNative engine = EngineNative.this;;

        public boolean drawFlag = false;

        public DrawThread(boolean atwMode) {
            super("thread-draw");
            drawFlag = atwMode;
        }

        @Override
        public final void run() {
            if (engine.mSurface == null) {
                return;
            }
            engine.initEyes();
            onDrawThreadStart();
            renderLoop = new RenderLoopThread(engine);
            NVRLog.i("draw thread started");
            if (drawFlag) {
                engine.startRenderThread();
                renderLoop.run();
            } else {
                renderLoop.run();
            }
            onDrawThreadEnd();
            NVRLog.i( "render thread ended");
        }
    }

    public native void onDrawThreadStart();
    public native void onDrawThreadEnd();
    public native void onSimpleThreadStart();
    public native void onSimpleThreadEnd();

    public final void startRenderThread() {
        if (mSurface == null || !isRun) {
            return;
        }
        if (screenThread == null || !screenThread.isAlive()) {
            NVRLog.v("start render thread");
            screenThread = new ScreenThread();
            screenThread.start();
        }
    }

    public final class ScreenThread extends Thread {
        public EngineNative engine = EngineNative.this;

        public ScreenThread() {
            super("thread-screen");
            setPriority(MAX_PRIORITY);
        }

        @Override
        public final void run() {
            NVRLog.v("thread atw start");
            handleATW();
            NVRLog.v("thread atw end");
        }
    }

    /**
     * Constructed and run inline by DrawThread rather than started as a thread.
     */
    public final class RenderLoopThread extends Thread {

        public EngineNative engine;

        RenderLoopThread(EngineNative engineNative) {
            engine = engineNative;
        }

        @Override
        public final void run() {
            engine.initEyes();
            onSimpleThreadStart();
            while (engine.isRun) {
                synchronized (engine.resumeLock) {
                    // destoryRender clears paused before notifying, which is what lets this wait
                    // end on shutdown.
                    while (engine.paused) {
                        try {
                            engine.resumeLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Checked after the wait because shutdown can happen while paused.
                if (!engine.isRun) {
                    NVRLog.v("draw pause run false");
                    break;
                }
                engine.onFrameState(0); // frame start
                // The pose from requestDrawLock updates mHeadInfo, and a separate HeadInfo built
                // from it gives both eyes the same head view for this frame.
                float[] pose = engine.requestDrawLock();
                NVRUtils.checkGLError("request lock");
                if (engine.mHeadInfo == null) {
                    engine.mHeadInfo = new HeadInfo();
                }
                engine.mHeadInfo.updateTrackerInfoM(pose);
                HeadInfo headInfo = new HeadInfo(engine.mHeadInfo);
                NVRUtils.checkGLError("on pre frame");
                // Eye 1 is drawn before eye 0. A shutdown mid-frame skips the remaining eye but
                // still finishes the frame and releases the draw lock.
                for (int i = 1; i >= 0; i--) {
                    if (!engine.isRun) {
                        NVRLog.e("is run false, stop thread");
                        break;
                    }
                    engine.eyes[i].setHeadTransform(headInfo.getHeadView());

                    engine.startDraw(i);
                    NVRUtils.checkGLError("start draw");
                    engine.endDraw(i);
                    NVRUtils.checkGLError("draw " + i);
                }
                engine.onFinishFrame(engine.viewPort);
                engine.releaseDrawLock();
                engine.onFrameState(1); // frame end

                if (!engine.isRun) {
                    NVRLog.e("is run false, stop thread");
                    break;
                }
                engine.startDistortion();
            }

            onSimpleThreadEnd();
            NVRLog.i("draw thread endded");
        }
    }

    public native float[] requestDrawLock();

    public native int handleATW();

    public native void stopATW();

    public native void releaseDrawLock();

    public native void onScreenRenderStart();

    public native void startDistortion();

    public native void endDraw(int eye);

    public native void startDraw(int eye);

    public native void onVSyncNative(long timestamp);

    public native void requestScreenRender(int eye);

    public native void destoryEnv();

    /**
     * Threads are joined first, then the base class quits, and the native environment is destroyed
     * last, once no engine thread is running.
     */
    @Override
    public void quit() {
        destoryRender();
        super.quit();
        destoryEnv();
    }

    /**
     * Unlike distortion and point, a timewarp change goes only to the base class and not to
     * setEnableTimewarpNative.
     */
    @Override
    public void setEnableTimewarp(boolean isEnable) {
        super.setEnableTimewarp(isEnable);
    }

    @Override
    public void setEnableDistortion(boolean isEnable) {
        super.setEnableDistortion(isEnable);
        setEnableDistortionNative(isEnable);
    }

    @Override
    public void setEnablePoint(boolean enable) {
        super.setEnablePoint(enable);
        setEnablePointNative(enable);
    }

    public native void setEnablePointNative(boolean enable);
    public native void setPointOffset(float offSet);

    public native void setEnableTimewarpNative(boolean enable);
    public native void setEnableDistortionNative(boolean enable);
}
