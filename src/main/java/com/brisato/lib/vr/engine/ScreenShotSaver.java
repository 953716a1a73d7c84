/*
 * Lets a screenshot read the config and whether timewarp, distortion and the point were on.
 */
package com.brisato.lib.vr.engine;

import com.brisato.vrconfig.NVRConfig;

/**
 * What a screenshot of the engine's output needs to know about how the frame was drawn.
 */
public interface ScreenShotSaver {
    NVRConfig getConfig();

    boolean isUseTimewarp();

    boolean isEnableDistort();

    boolean isEnablePoint();
}
