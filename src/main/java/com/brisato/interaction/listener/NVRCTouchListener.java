/*
 * Touch input arrives through one callback with no separate down or up method.
 */
package com.brisato.interaction.listener;

import com.brisato.interaction.NVRCTouchEvent;

/**
 * Touch pad events of a controller.
 */
public interface NVRCTouchListener {
    void onCTouchEvent(NVRCTouchEvent event);
}
