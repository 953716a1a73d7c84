/*
 * Notified as the GL context and surface are created and destroyed.
 */
package com.brisato.lib.vr;

public interface NVRGLStateListener {
    void onContextCreate();

    void onContextDestory();

    void onSurfaceCreate();

    void onSurfaceDestory();
}
