/*
 * Notified when the camera becomes idle and when it becomes busy.
 */
package com.brisato.lib.vr.listener;

public interface NVRCameraStatusListener {
    void cameraIdle();

    void cameraBusy();
}
