/*
 * One callback reports every connection change, carrying the new state, the hand type and the
 * device name.
 */
package com.brisato.interaction.listener;

import com.brisato.interaction.NVRAction;

/**
 * Told when a controller, head set or base station connects or disconnects.
 */
public interface NVRCDeviceListener {
    void onDeviceConnectState(NVRAction.NACTION_CONNECT_STATE state, NVRAction.NACTION_HAND_TYPE handType, String name);
}
