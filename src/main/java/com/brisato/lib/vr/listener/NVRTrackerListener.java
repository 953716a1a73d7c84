/*
 * Told that a tracker reset was triggered, and whether a button triggered it.
 */
package com.brisato.lib.vr.listener;

public interface NVRTrackerListener {
    void onResetTrigger(boolean isButtonTrigger);
}
