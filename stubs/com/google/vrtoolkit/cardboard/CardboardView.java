/*
 * Not a GLSurfaceView here, unlike the SDK's CardboardView.
 */
package com.google.vrtoolkit.cardboard;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Stand-in for the Cardboard SDK's view (the SDK is not served): only its stereo renderer
 * interface, which the project's Cardboard service implements.
 */
public class CardboardView {
    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(Eye eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }
}
