/*
 * Press and release arrive through separate callbacks, each given the key code and the event
 * object.
 */
package com.brisato.interaction.listener;

import com.brisato.interaction.NVRCKeyEvent;

/**
 * Controller key presses: down on action 0, up on action 1.
 */
public interface NVRCKeyListener {
    void onCKeyDown(int keyCode, NVRCKeyEvent event);

    void onCKeyUp(int keyCode, NVRCKeyEvent event);
}
