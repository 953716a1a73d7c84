/*
 * Abstract base for a stereo VR render engine. It holds the current NVRConfig, per-eye objects,
 * frame buffers and feature flags, and forwards frame-timing events to an FpsMonitor. start()
 * stores the target surface and falls back to a default config before config() checks it.
 * setNVRConfig swaps the config under mConfigLock, pushes it to each eye and to the distorter,
 * then wakes threads waiting on that lock. Pause and resume toggle a flag and wake waiters on
 * resumeLock, while quit wakes video-frame waiters and drops the surface and config.
 */
package com.brisato.lib.vr.engine;

import android.opengl.GLES20;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import com.brisato.lib.vr.FpsMonitor;
import com.brisato.lib.vr.NVREye;
import com.brisato.lib.vr.NVRLog;
import com.brisato.lib.vr.NVRViewPort;
import com.brisato.vrconfig.NVRConfig;

public abstract class VrRenderEngine implements ScreenShotSaver {
	public NVRConfig mConfig;
    public Surface mSurface;
	public DistortionRenderer distorter;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the engine must be
	 * created on a thread that has one.
	 */
	public Handler handler = new Handler();
	public NVREye[] eyes;
	public boolean timewarp;
	public boolean enableDistort;

	public FrameBuffer[] frameBuffers;
	/* Timing */
	public long frameIntervalNanos;

	public boolean isRun;

	public SurfaceRenderer listener;

	public Object frameLock;
	public Object drawLock;
    /**
     * Guards config replacement in setNVRConfig and is notified after each swap, so threads can
     * wait on it for a new config.
     */
    public Object mConfigLock = new Object();
    public boolean videoFrameReady;

    public FpsMonitor monitor;
    public boolean fpsEnabled;
    /**
     * The base version has no colour buffers and returns null, so callers must handle null.
     */
    public int[] getColorBufList() {
        return null;
    }
    /**
     * Notified by onVideoFrameReady and by quit to wake every thread waiting for a video frame.
     */
    public Object videoFrameLock = new Object();

    /**
     * Waiters on this lock are woken by onResume; the paused field itself is written without a
     * lock.
     */
    public final Object resumeLock = new Object();
    public boolean paused;

    public boolean enablePoint;

    public boolean screenRender;

	public VrRenderEngine(SurfaceRenderer listener) {
        timewarp = false;
        enableDistort = true;

        // 8333333 ns is about 8.33 ms between frames, roughly 120 frames per second.
        frameIntervalNanos =8333333;
        isRun = false;
		
		frameLock = new Object();
		drawLock = new Object();
        videoFrameReady =false;

        fpsEnabled =false;

        paused = false;
        enablePoint = false;
        screenRender = true;
        viewPort = new NVRViewPort();

		this.listener = listener;
        monitor = new FpsMonitor(null);
	}

	public void config() {
		// A null config skips the check; start() replaces null with a default before calling this.
		if (mConfig != null) {
            if (mConfig.version <= 0) {
                new DisplayMetrics();
                throw null;
            }
		}
	}

	public void setGPUPerformanceLevel(int level) {
	}

	public void setCPUPerformanceLevel(int level) {
	}

    public void setDTRLevel(int dtr) {
    }
    
    public void setDTRMode(int mode) {
    }

	@Override
	public NVRConfig getConfig(){
        return mConfig;
    }

	/**
	 * Starts or stops collection first, then records the flag; onResume reads the flag to decide
	 * whether to restart collection.
	 */
	public void enableFPS(boolean enable) {
        if (enable) {
            monitor.startCollection();
        } else {
            monitor.stopCollection();
        }
        fpsEnabled = enable;
    }

    /**
	 * 初始化
	 */
	public void start(Surface surface) {
		mSurface =surface;
		// Falls back to a default NVRConfig so that config() and later setters work on a non-null
		// config.
		if (mConfig == null) {
			Log.v("nvr","============== No Found NVR Config, Adopt Default");
			mConfig = new NVRConfig();
		} else{
			Log.v("nvr","============= Found NVR Config 1"  );
		}
		config();

        NVRLog.v("Load NVR Config: " + mConfig);
	}
	
	public void initEye() {
		eyes = new NVREye[2];
		frameBuffers = new FrameBuffer[2];
		throw null;
	}

	/**
	 * Deletes each eye's framebuffer, slot textures and render buffers. It must run on the thread
	 * that owns the GL context. It loops over eyes.length, so frameBuffers needs at least that
	 * many non-null entries.
	 */
	public final void releaseFrameBuffers() {
		final int eyeCount = eyes.length;
		for (int i = 0; i < eyeCount; ++i) {
			final FrameBuffer frameBuffer = frameBuffers[i];
			// Id 0 is GL's default framebuffer, so only positive ids are deleted.
			if (frameBuffer.fboId > 0) {
				final int[] framebufferToDelete = new int[] { frameBuffer.fboId };
				GLES20.glDeleteFramebuffers(1, framebufferToDelete, 0);
			}
			// Collects every slot's texture id so that all of them are deleted in one call.
			int[] texList = new int[frameBuffer.frameSlots.length];
			for(int t=0;t<frameBuffer.frameSlots.length;t++){
				texList[t] = frameBuffer.frameSlots[t].textureId;
			}
			GLES20.glDeleteTextures(frameBuffer.frameSlots.length, texList , 0);
			if (frameBuffer.renderBufferIds != null) {
				// Deletes exactly three ids, so renderBufferIds must hold at least three entries.
				GLES20.glDeleteRenderbuffers(3,
						frameBuffer.renderBufferIds, 0);
			}
		}
	}

    public void onPause() {
        // Only sets the flag and stops FPS collection; nothing is woken here.
        paused = true;
        NVRLog.v("draw thread on pause");
        if (monitor != null) {
            monitor.stopCollection();
        }
    }

    public void onResume() {
        paused = false;
        NVRLog.v("draw thread on resume");
        // notifyAll needs the monitor held, and it wakes every thread waiting on resumeLock.
        synchronized (resumeLock) {
            resumeLock.notifyAll();
        }
        // Collection restarts only if it was enabled through enableFPS, so resuming never turns it
        // on by itself.
        if (monitor != null && fpsEnabled) {
            monitor.startCollection();
        }
    }

    public void onSurfaceChanged(int width, int height) {
        if (mSurface != null) {
            float viewResX = mConfig.view_res_x;
            float viewResY = mConfig.view_res_y;
            throw null;
        }
    }


	public void setNVRConfig(NVRConfig config) {
		synchronized (mConfigLock) {
			// The incoming config takes point_z from the current one and is changed in place. For
			// example, after setPointZ(2f), a new config also gets point_z 2f.
			if (mConfig != null) {
				config.point_z = mConfig.point_z;
			}
			mConfig = config;
			// A null eyes array, null eye entries and a null distorter are skipped.
			if (eyes != null) {
				for (NVREye eye : eyes) {
					if (eye != null) {
						eye.setConfig(config);
					}
				}
			}
            if (this.distorter != null) {
                distorter.setConfig(mConfig);
            }
            NVRLog.d("NVR Config init comp: " + config);
            try {
                // Wakes every thread waiting on mConfigLock for a config; this must stay inside
                // the synchronized block.
                mConfigLock.notifyAll();
            } catch (Exception e) {
            }
        }
	}

	public void setEnableDistortion(boolean enable) {
		enableDistort = enable;
	}

	public void setEnablePoint(boolean enable) {
		enablePoint = enable;
	}
	
	public void setPointZ(float z) {
		// Writes both the stored config and the distorter, so the value carries over when
		// setNVRConfig copies point_z.
		if (mConfig != null) {
			mConfig.point_z = z;
		}
        if (distorter != null) {
            distorter.setPointZ(z);
        }
	}
	
	public void setEnableTimewarp(boolean enable) {
		timewarp = enable;
	}
	
	public void setPerspective(float near, float far) {
		// Applies only to eyes that already exist; near and far are not stored for eyes created
		// later.
		if (eyes != null) {
			for (NVREye eye : eyes) {
				if (eye != null) {
					eye.setPerspectiveZ(near, far);
				}
			}
		}
	}
	
	public void setFov(float left, float right, float top, float bottom) {
		if (eyes != null) {
			for (NVREye eye : eyes) {
				if (eye != null) {
					eye.setFov(left, right, top, bottom);
				}
			}
		}
	}

    public boolean isVideoMode() {
        return false;
    }

    public boolean isFlushMode() {
        return false;
    }

    public void startVideoMode(){
    }

    public void stopVideoMode(){

    }

	@Override
	public boolean isUseTimewarp(){
		return timewarp;
	}
	
	public void setLowPowerMode(boolean lowPower) {
	}

    public void setEnableScreenRender(boolean enable){
        screenRender = enable;
    }

    public NVRViewPort viewPort;

    public void onFrameState(int state) {
    }

	public NVREye[] getEyes() {
		return eyes;
	}

    public void notifyVideoFrameReady() {
    }

    public void onVideoFrameReady() {
        synchronized (videoFrameLock) {
            videoFrameLock.notifyAll();
        }
    }

    /**
     * After quit, mConfig is null, so a later start() adopts a default config unless setNVRConfig
     * runs first.
     */
    public void quit() {
        synchronized (videoFrameLock) {
            videoFrameLock.notifyAll();
        }
        if (monitor != null) {
            monitor.stopCollection();
        }
        mSurface = null;
        mConfig = null;
    }

    public boolean isRun(){
        return isRun;
    }

    public boolean isEnableTimewarp(){
        return timewarp;
    }

    @Override
    public boolean isEnableDistort() {
        return enableDistort;
    }

    /**
     * Reads the monitor's state rather than fpsEnabled; the two can differ after onPause stops
     * collection.
     */
    public boolean isEnableFPS() {
        return monitor.isCollecting();
    }

    @Override
    public boolean isEnablePoint() {
        return enablePoint;
    }
    
    /**
     * Each timing hook forwards to the monitor only when one exists.
     */
    public void onHalfVSync(long timeNano){
        if(null != monitor){
            monitor.onEyeFrame();
        }
    }

    public void onVSync(long timeNanos){
        if(null != monitor){
            monitor.onFrameTimestamp(timeNanos);
        }
    }

    public void onFinishFrame(NVRViewPort vp){
        if(null != monitor){
            monitor.onFboFrame();
        }
    }

    /**
     * A state of 0 calls onEyeBegin, 1 calls onEyeSubmitted with the status, and any other value
     * is ignored.
     */
    public void onFrameState(int state, int eye, int status){
        if(null != monitor){
            if(state ==0){
                monitor.onEyeBegin(eye);
            }else if(state==1){
                monitor.onEyeSubmitted(eye,status);
            }
        }
    }

    /**
     * A state of 0 calls onDrawStart, 1 calls onDrawEnd, and any other value does nothing.
     */
    public void onBufferAdoptionn(int state){
        if(null != monitor){
            if(state ==0){
                monitor.onDrawStart();

            }else if(state==1){
                monitor.onDrawEnd();
            }
        }
    }
    
}
