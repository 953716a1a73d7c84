/*
 * Receives updates of the frustum, projection and view, each as a float array tagged by channel.
 */
package com.brisato.lib.vr.listener;

public interface NVREyeInfoListener {
    void onFurstumUpdate(int channel, float[] frustum);

    void onProjectionUpdate(int channel, float[] projection);

    void onViewUpdate(int channel, float[] view);
}
