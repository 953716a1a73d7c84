/*
 * Renderer lifecycle: surface creation and resize, the head pose before each frame, the end of the
 * frame, and shutdown.
 */
package com.brisato.lib.vr;

import com.brisato.lib.vr.tracker.HeadInfo;

import javax.microedition.khronos.egl.EGLConfig;

public interface NVRRenderer {
    void onSurfaceCreated(EGLConfig config);

    void onSurfaceChanged(int width, int height);

    void onPreFrame(HeadInfo headInfo);

    void onFinFrame();

    void onRendererShutdown();
}
