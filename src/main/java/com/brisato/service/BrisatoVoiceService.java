/*
 * Supplies no-op listener registration, so in this base a voice listener is never stored or
 * called. Subclasses override both methods to keep and notify listeners.
 */
package com.brisato.service;

import android.content.Context;

/**
 * Voice plugin service handed out for TYPE.VOICE. The Pro variant bridges the voice driver to the
 * registered listeners; this base does nothing, so the Free variant has no voice input.
 */
public abstract class BrisatoVoiceService extends BrisatoBaseVerifyService {

    public BrisatoVoiceService(Context context) {
        super(context);
    }

    public void registerBrisatoVoiceListener(IBrisatoVoiceListener listener) {
    }

    public void unregisterBrisatoVoiceListener(IBrisatoVoiceListener listener) {
    }

    /**
     * A true return from onVoiceFinishResult consumes the result.
     */
    public interface IBrisatoVoiceListener {
        void onVoiceBegin();

        void onVoiceVolume(int volume);

        void onVoiceFinishError(int errorCode, String msg);

        /**
         * Returning false lets the result go on to the next listener.
         */
        boolean onVoiceFinishResult(String result);

        void onVoiceEnd();

        void onVoiceCancel();
    }
}
