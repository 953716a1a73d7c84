/*
 * Receives an HTTP result string on success, or an error code and message.
 */
package com.brisato.lib.vr.listener;

public interface NVRHttpListener {
    void onSuccess(String result);

    void onFailed(int code, String message);
}
