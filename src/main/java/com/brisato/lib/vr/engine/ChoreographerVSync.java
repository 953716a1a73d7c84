/*
 * Runs a self-reposting Choreographer frame callback: start() posts this object, each doFrame
 * passes the vsync timestamp to the listener, stores it with the wall-clock time, and posts itself
 * again while isRun is true; quit() clears the flag and removes any pending callback.
 */
package com.brisato.lib.vr.engine;

import android.view.Choreographer;

public final class ChoreographerVSync implements Choreographer.FrameCallback {

	public final Object lock = new Object();
	public boolean isRun = false;
	public Choreographer choreographer;
	public long lastFrameNanos = 0;
	public long frameCounter = 0;
	public VSyncListener listener;
	public long time = 0;
	
	public long frameTimeNanos = 0;

	public ChoreographerVSync(VSyncListener listener) {
		this.listener = listener;
		// Choreographer.getInstance() binds to the calling thread's Looper, so construct this on a
		// looper thread; frames arrive on that thread.
		choreographer = Choreographer.getInstance();
	}

	public final void start() {
		this.isRun = true;
		// Removing before posting keeps a repeated start() from queuing this callback twice.
		choreographer.removeFrameCallback(this);
		choreographer.postFrameCallback(this);
	}
	
	public final void quit() {
		this.isRun = false;
		choreographer.removeFrameCallback(this);
	}

	@Override
	public final void doFrame(long frameTimeNanos) {
		if (listener != null) {
			listener.onVSync(frameTimeNanos);
		}
		
		
		this.frameTimeNanos = frameTimeNanos;
		
		this.time = System.currentTimeMillis();
		if (!isRun) {
			return;
		}
		choreographer.removeFrameCallback(this);
		choreographer.postFrameCallback(this);
	}
}
