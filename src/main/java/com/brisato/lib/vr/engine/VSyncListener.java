/*
 * Receives a vsync notification carrying the frame time in nanoseconds.
 */
package com.brisato.lib.vr.engine;

public interface VSyncListener {
    void onVSync(long frameTimeNanos);
}
