/*
 * Per-frame timing record; create() hands out sequential frame ids from one static counter shared
 * by all instances.
 */
package com.brisato.lib.vr.engine;

public final class FrameTimer {
	public static long id = 0;
	public long frameId;
	public boolean firstFlags[] = {false,false};
	public boolean secondFlags[] = {false,false};
	public float[] values;
	public long startNanos = 0;
	public long endNanos = 0;
	public long lastNanos = 0;
	public long lastVsyncNanos = 0;
	
	public FrameTimer(long frameId) {
		this.frameId = frameId;
	}
	
	public static FrameTimer create() {
		final FrameTimer frame = new FrameTimer(id);
		// Incremented after construction, so the first frame gets id 0 and the next gets 1.
		id++;
		return frame;
	}
}
