/*
 * Mutable two-component float vector, set through its constructor.
 */
package com.brisato.lib.vr.engine;

public final class Vec22 {
	public float x;
	public float y;
	
	public Vec22(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
