/*
 * Four corner positions of a quad, each null until assigned.
 */
package com.brisato.lib.vr.engine;

public final class QuadPoints {
	public Vec22 topLeft;
	public Vec22 topRight;
	public Vec22 bottomLeft;
	public Vec22 bottomRight;
}
