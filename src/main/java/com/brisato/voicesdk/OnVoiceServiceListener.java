/*
 * Apart from service readiness, it covers a recognition pass: begin, end, cancel, volume level,
 * final text, and an error code with its message.
 */
package com.brisato.voicesdk;

/**
 * Voice recognition callbacks of IVoiceSdkService.
 */
public interface OnVoiceServiceListener {
    void onServiceReady(boolean isReady);

    void onAsrBegin();

    void onAsrEnd();

    void onAsrCancel();

    void onAsrVolume(int volume);

    void onAsrFinalResult(String result);

    void onAsrFinishError(int errorCode, String errorMessage);
}
