/*
 * Tracker control: reset the head tracker, and lock or unlock it.
 */
package com.brisato.lib.vr.engine;

public interface NVRNativeApi {
    void resetTracker();

    void lockTracker();

    void unlockTracker();
}
