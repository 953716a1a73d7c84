/*
 * Lowers the media volume when the event listener posts it for an "e_vd" event.
 */
package com.brisato.lib.vr;

import android.media.AudioManager;

public final class BrisatoVRActivity$3 implements Runnable {
    public BrisatoVRActivity activity;

    public BrisatoVRActivity$3(BrisatoVRActivity brisatoVRActivity) {
        this.activity = brisatoVRActivity;
    }

    @Override
    public final void run() {
        AudioManager audioManager = (AudioManager) this.activity.getSystemService("audio");
        int streamVolume = audioManager.getStreamVolume(3);
        // Above 9 it subtracts 2, otherwise 3, then floors at 0: 10 gives 8, 9 gives 6, and 2
        // gives -1, which becomes 0.
        streamVolume = streamVolume > 9 ? streamVolume - 2 : streamVolume - 3;
        if (streamVolume < 0) {
            streamVolume = 0;
        }
        audioManager.setStreamVolume(3, streamVolume, 0);
    }
}
