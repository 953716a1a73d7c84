/*
 * Serves as the GL renderer, the SurfaceHolder callback and a vsync listener. The GL and vsync
 * callbacks only log or do nothing. The holder callbacks track a surfaceLost flag and keep the
 * latest Surface. When the surface changes to a landscape size, a background thread is started
 * that blocks on mConfigLock until whoever holds it releases it.
 */
package com.brisato.lib.vr.engine;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.brisato.lib.vr.NVRLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class SurfaceRenderer implements GLSurfaceView.Renderer, SurfaceHolder.Callback, VSyncListener {
	public Surface mSurface;
	public boolean surfaceLost;
	public Object mConfigLock;

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
	}
	
	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.e("test", "######################## on surface changed: " + width + ", " + height);
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		return;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		surfaceLost = false;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Changes are ignored while surfaceLost is true; surfaceCreated resets it to false.
		if (surfaceLost) {
			return;
		}
		Log.e("test", "===================== on surface changed: " + width + ", " + height);
		
		surfaceLost = false;
		
		this.mSurface = holder.getSurface();

		// Only landscape sizes start the thread: for example, 1920x1080 does, while 1080x1920 and
		// a square size do not.
		if (width > height) {
			new Thread() {
				public void run() {
					// only waits until the config lock is free
					synchronized (mConfigLock) {
					}
				}
			}.start();
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		NVRLog.i("quit surface: " + null);
		throw null;
	}
	
	@Override
	public final void onVSync(long timeNanos) {
	}
}
