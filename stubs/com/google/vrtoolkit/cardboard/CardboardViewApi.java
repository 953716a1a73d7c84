package com.google.vrtoolkit.cardboard;

import android.opengl.GLSurfaceView;

/**
 * Stand-in for the Cardboard SDK's view API (the SDK is not served): the members the project's
 * Cardboard service calls.
 */
public interface CardboardViewApi {
    GLSurfaceView.Renderer setRenderer(CardboardView.StereoRenderer renderer);

    CardboardDeviceParams getCardboardDeviceParams();

    boolean updateCardboardDeviceParams(CardboardDeviceParams params);

    void setVRModeEnabled(boolean enabled);

    boolean getVRMode();

    void setDistortionCorrectionEnabled(boolean enabled);

    boolean getDistortionCorrectionEnabled();

    void setAlignmentMarkerEnabled(boolean enabled);

    boolean getAlignmentMarkerEnabled();

    void setSettingsButtonEnabled(boolean enabled);

    void setRestoreGLStateEnabled(boolean enabled);

    void setLowLatencyModeEnabled(boolean enabled);

    void setElectronicDisplayStabilizationEnabled(boolean enabled);

    void setGyroBiasEstimationEnabled(boolean enabled);

    void setNeckModelEnabled(boolean enabled);

    void setChromaticAberrationCorrectionEnabled(boolean enabled);

    void resetHeadTracker();

    void onPause();

    void onResume();

    void onDetachedFromWindow();
}
