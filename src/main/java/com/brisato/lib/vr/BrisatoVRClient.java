/*
 * Client callbacks: it gives its package name and is told of FPS display, low-power mode,
 * head-tracker reset and a loaded config.
 */
package com.brisato.lib.vr;

import com.brisato.vrconfig.NVRConfig;

public interface BrisatoVRClient {
    String getClientPackageName();

    void onFPSEnable(boolean fpsEnable);

    void onLowPowerMode(boolean isLowPower);

    void onResetHeadTracker();

    void onVRConfigLoaded(NVRConfig config);
}
