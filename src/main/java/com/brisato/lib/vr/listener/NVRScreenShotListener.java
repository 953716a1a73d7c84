/*
 * Told whether a requested screenshot succeeded or failed.
 */
package com.brisato.lib.vr.listener;

public interface NVRScreenShotListener {
    void onSuccess();

    void onFailed();
}
