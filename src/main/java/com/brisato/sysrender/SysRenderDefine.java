/*
 * Holds only static definitions and a helper; the class has no state and needs no instance.
 */
package com.brisato.sysrender;

import android.util.DisplayMetrics;

/**
 * Shared definitions of the system render service: picture formats of a screen shot (sent as
 * their ordinal) and the DPI given to a capture of a requested size.
 */
public class SysRenderDefine {
    public enum PICTURE_FORMAT {
        PNG, JPEG
    }

    /**
     * DPI for a capture of w x h pixels, taking the shorter side as 360 dp (a phone-size screen):
     * 1920x1080 gives 480, 1280x720 gives 320.
     */
    public static int getDPIFromScreenSize(int w, int h) {
        // Integer arithmetic multiplies before it divides, so 1000x700 gives 700*160/360 = 311,
        // rounded down.
        return Math.min(w, h) * DisplayMetrics.DENSITY_DEFAULT / 360;
    }
}
