/*
 * Raises the media volume, stream type 3, when the event listener posts it for an "e_vp" event.
 */
package com.brisato.lib.vr;

import android.media.AudioManager;

public final class BrisatoVRActivity$2 implements Runnable {
    public BrisatoVRActivity activity;

    public BrisatoVRActivity$2(BrisatoVRActivity brisatoVRActivity) {
        this.activity = brisatoVRActivity;
    }

    @Override
    public final void run() {
        AudioManager audioManager = (AudioManager) this.activity.getSystemService("audio");
        int streamVolume = audioManager.getStreamVolume(3);
        // Below 9 it adds 3, otherwise 2, then caps at 15: 8 gives 11, and 14 gives 16, which
        // becomes 15.
        streamVolume = streamVolume < 9 ? streamVolume + 3 : streamVolume + 2;
        if (streamVolume > 15) {
            streamVolume = 15;
        }
        audioManager.setStreamVolume(3, streamVolume, 0);
    }
}
