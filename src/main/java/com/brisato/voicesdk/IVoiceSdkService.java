/*
 * setPROP and setPID take plain ints whose meaning belongs to the voice service. A recognition
 * pass is driven with startRecording, stopRecording and cancelRecognizer.
 */
package com.brisato.voicesdk;

/**
 * Client side of the voice driver service: start/stop the binding, recording and the voice
 * settings. Results come back through OnVoiceServiceListener.
 */
public interface IVoiceSdkService {
    void onStart();

    void onStop();

    void setPROP(int prop);

    void setPID(int pid);

    void setOnVoiceServiceListener(OnVoiceServiceListener l);

    void startRecording();

    void stopRecording();

    boolean getEnableVoice();

    boolean isMicrophoneVoice();

    void cancelRecognizer();

    void setEnableVoice(boolean enable);
}
