/*
 * Reports the 360 audio engine as permanently off: isFBEngineEnabled always returns false.
 */
package com.brisato.audio360;

/**
 * 360 audio engine switch. No 360 audio engine is part of this app, so the head rotation stays
 * with the view's listener.
 */
public class BrisatoAudio360Engine {
    public static boolean isFBEngineEnabled() {
        return false;
    }
}
