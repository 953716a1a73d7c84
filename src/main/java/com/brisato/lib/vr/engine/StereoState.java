/*
 * Pairs a left and a right EyeState, both created eagerly.
 */
package com.brisato.lib.vr.engine;

public final class StereoState {
	public EyeState left = new EyeState();
	public EyeState right = new EyeState();
}
