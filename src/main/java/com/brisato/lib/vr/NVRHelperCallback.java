/*
 * Notified when the helper is shown and when it is hidden.
 */
package com.brisato.lib.vr;

public interface NVRHelperCallback {
    void onHelperShow();

    void onHelperHide();
}
