/*
 * Record of one texture: its GL id, a matrix, the frame id it holds, and state flags.
 */
package com.brisato.lib.vr.engine;

public final class TextureInfo {
	public float[] matrix;
    public boolean valid;
    public long frameId;
	public int textureId;
	public boolean dirty;

}
