package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Cardboard SDK's native view implementation (the SDK and its native library are
 * not served, and there is no head tracker or lens distortion here). The GL renderer it hands out
 * drives the stereo renderer the way the SDK does: one frame = onNewFrame with the head transform,
 * onDrawEye for the left and the right half of the surface, then onFinishFrame with the whole
 * viewport. The head stays still (identity) and no distortion pass is drawn.
 */
public class CardboardViewNativeImpl implements CardboardViewApi {
    public Context mContext;
    public GLSurfaceView mGLSurfaceView;
    public CardboardDeviceParams mDeviceParams = new CardboardDeviceParams();
    public boolean vrMode = true;
    public boolean distortionCorrectionEnabled = true;
    /**
     * Nothing draws an alignment marker whatever this holds; the SDK draws a line between the eyes
     * in VR mode.
     */
    public boolean alignmentMarkerEnabled = true;
    public boolean paused;

    public final HeadTransform headTransform = new HeadTransform();
    public final Eye leftEye = new Eye(Eye.Type.LEFT);
    public final Eye rightEye = new Eye(Eye.Type.RIGHT);
    public final Viewport viewport = new Viewport();

    public CardboardViewNativeImpl(Context context, GLSurfaceView glSurfaceView) {
        mContext = context;
        mGLSurfaceView = glSurfaceView;
    }

    @Override
    public GLSurfaceView.Renderer setRenderer(final CardboardView.StereoRenderer renderer) {
        return new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                viewport.width = width;
                viewport.height = height;
                renderer.onSurfaceChanged(vrMode ? width / 2 : width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                if (paused) {
                    return;
                }
                renderer.onNewFrame(headTransform);
                int eyeWidth = vrMode ? viewport.width / 2 : viewport.width;
                GLES20.glViewport(0, 0, eyeWidth, viewport.height);
                // With VR mode off this still passes the LEFT eye, while the SDK passes an eye of
                // type MONOCULAR.
                renderer.onDrawEye(leftEye);
                if (vrMode) {
                    GLES20.glViewport(eyeWidth, 0, eyeWidth, viewport.height);
                    renderer.onDrawEye(rightEye);
                }
                GLES20.glViewport(0, 0, viewport.width, viewport.height);
                renderer.onFinishFrame(viewport);
            }
        };
    }

    @Override
    public CardboardDeviceParams getCardboardDeviceParams() {
        return mDeviceParams;
    }

    @Override
    public boolean updateCardboardDeviceParams(CardboardDeviceParams params) {
        if (params == null) {
            return false;
        }
        mDeviceParams = params;
        return true;
    }

    @Override
    public void setVRModeEnabled(boolean enabled) {
        vrMode = enabled;
    }

    @Override
    public boolean getVRMode() {
        return vrMode;
    }

    @Override
    public void setDistortionCorrectionEnabled(boolean enabled) {
        distortionCorrectionEnabled = enabled;
    }

    @Override
    public boolean getDistortionCorrectionEnabled() {
        return distortionCorrectionEnabled;
    }

    @Override
    public void setAlignmentMarkerEnabled(boolean enabled) {
        alignmentMarkerEnabled = enabled;
    }

    @Override
    public boolean getAlignmentMarkerEnabled() {
        return alignmentMarkerEnabled;
    }

    /** No settings button, GL state, latency, stabilisation, gyro, neck model or chromatic pass here. */
    @Override
    public void setSettingsButtonEnabled(boolean enabled) {
    }

    @Override
    public void setRestoreGLStateEnabled(boolean enabled) {
    }

    @Override
    public void setLowLatencyModeEnabled(boolean enabled) {
    }

    @Override
    public void setElectronicDisplayStabilizationEnabled(boolean enabled) {
    }

    @Override
    public void setGyroBiasEstimationEnabled(boolean enabled) {
    }

    @Override
    public void setNeckModelEnabled(boolean enabled) {
    }

    @Override
    public void setChromaticAberrationCorrectionEnabled(boolean enabled) {
    }

    /** The head never turns here, so it is already at its reset pose. */
    @Override
    public void resetHeadTracker() {
    }

    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onResume() {
        paused = false;
    }

    /**
     * Only pauses frames; onRendererShutdown is never called here, while the SDK calls it as its
     * renderer shuts down.
     */
    @Override
    public void onDetachedFromWindow() {
        paused = true;
    }
}
