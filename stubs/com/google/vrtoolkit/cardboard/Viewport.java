package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard SDK's viewport (the SDK is not served).
 */
public class Viewport {
    /**
     * The SDK's setGLViewport and setGLScissor helpers are absent.
     */
    public int x;
    public int y;
    public int width;
    public int height;
}
