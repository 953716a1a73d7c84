/*
 * Told whether a video capture succeeded or failed.
 */
package com.brisato.lib.vr.listener;

public interface NVRVideoCaptureListener {
    void onSuccess();

    void onFailed();
}
