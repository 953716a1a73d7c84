/*
 * Told of verification success, or of failure with a response id.
 */
package com.brisato.lib.vr.listener;

public interface NVRVerifyListener {
    void onVerifyFailed(int respondID);

    void onVerifySuccess();
}
