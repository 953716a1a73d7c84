/*
 * Receives the x and y coordinates of a motion event and its action code.
 */
package com.brisato.lib.vr.listener;

public interface NVRSyncFrameCoordListener {
    void onMotionEvent(float x, float y, int action);
}
