/*
 * Each pose update arrives as two float arrays, rotation first, then position.
 */
package com.brisato.interaction.listener;

/**
 * Controller pose updates sent by the native engine: rotation and position.
 */
public interface NVRControllerPoseListener {
    void onControllerPoseChanged(float[] rotary, float[] position);
}
