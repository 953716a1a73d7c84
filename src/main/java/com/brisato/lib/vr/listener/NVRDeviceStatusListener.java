/*
 * Notified when the device stops moving and when it starts moving.
 */
package com.brisato.lib.vr.listener;

public interface NVRDeviceStatusListener {
    void deviceStatic();

    void deviceMoving();
}
