/*
 * Plain data holder whose constructor sets only the size, so fboId stays 0, renderBufferIds null
 * and frameSlots empty until they are assigned.
 */
package com.brisato.lib.vr.engine;

/**
 * An eye's frame buffer of the Java engine: its size, its GL ids (0 / none until made) and the
 * textures of its frame slots.
 */
public final class FrameBuffer {
    public int width;
    public int height;
    public int fboId;
    public int[] renderBufferIds;
    public TextureInfo[] frameSlots = new TextureInfo[0];

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
