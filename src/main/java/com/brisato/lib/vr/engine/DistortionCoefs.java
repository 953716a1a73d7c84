/*
 * The nine floats are public and mutable, and every new instance starts as the identity.
 */
package com.brisato.lib.vr.engine;

/**
 * One set of an eye's distortion coefficients (a 3x3 matrix, identity until set).
 */
public final class DistortionCoefs {
    public float[] values = {1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
}
