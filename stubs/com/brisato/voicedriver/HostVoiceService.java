package com.brisato.voicedriver;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the headset OS's voice driver service (action "ralvaren.voice.service"). No speech
 * recognizer is here: it keeps its listeners and settings, starting/stopping/cancelling a
 * recording tells the listeners, and recognized(text) hands them the text a recognizer would
 * return (volume levels through volume(level), failures through failed(code, message)).
 */
public class HostVoiceService extends VoiceService.VoiceServiceStub {
    public final List<VoiceListener> listeners = new ArrayList<>();
    public boolean enableVoice = true;
    public boolean recording;
    public int pid;
    public int prop;

    @Override public IBinder asBinder() { return this; }

    @Override public synchronized void registerListener(VoiceListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    @Override public synchronized void unregisterListener(VoiceListener listener) { listeners.remove(listener); }
    @Override public boolean getEnableVoice() { return enableVoice; }
    @Override public void setEnableVoice(boolean enable) { enableVoice = enable; }
    @Override public boolean isMicrophoneVoice() { return true; }
    @Override public void setPID(int pid) { this.pid = pid; }
    @Override public void setPROP(int prop) { this.prop = prop; }

    private synchronized List<VoiceListener> snapshot() { return new ArrayList<>(listeners); }

    @Override public void startRecording() throws RemoteException {
        if (!enableVoice) return;
        recording = true;
        for (VoiceListener l : snapshot()) l.onAsrBegin();
    }

    @Override public void stopRecording() throws RemoteException {
        if (!recording) return;
        recording = false;
        for (VoiceListener l : snapshot()) l.onAsrEnd();
    }

    @Override public void cancelRecognizer() throws RemoteException {
        recording = false;
        for (VoiceListener l : snapshot()) l.onAsrCancel();
    }

    public void volume(int level) throws RemoteException {
        for (VoiceListener l : snapshot()) l.onAsrVolume(level);
    }

    public void recognized(String text) throws RemoteException {
        for (VoiceListener l : snapshot()) l.onAsrFinalResult(text);
    }

    public void failed(int errorCode, String message) throws RemoteException {
        for (VoiceListener l : snapshot()) l.onAsrFinishError(errorCode, message);
    }
}
