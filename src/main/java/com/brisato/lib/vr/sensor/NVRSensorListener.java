/*
 * An Android sensor listener extended with head-rotation and head-position callbacks that take
 * float arrays.
 */
package com.brisato.lib.vr.sensor;

import android.hardware.SensorEventListener;

public interface NVRSensorListener extends SensorEventListener {
    void onHeadRotation(float[] headView);

    void onHeadPosition(float[] headPosition);
}
