/*
 * Holds per-eye distortion parameters: three coefficient sets created up front, plus center and
 * offset, which stay null until assigned.
 */
package com.brisato.lib.vr.engine;

public final class EyeState {
	public DistortionCoefs matrixA = new DistortionCoefs();
	public DistortionCoefs matrixB = new DistortionCoefs();
	public DistortionCoefs matrixC = new DistortionCoefs();
	public Vec22 center;
	public Vec22 offset;
	public float scale; 
}
