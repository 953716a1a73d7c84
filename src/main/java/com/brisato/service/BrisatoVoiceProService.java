/*
 * Starts a VoiceServiceImpl lazily in readyToInit, registers itself as that driver's listener, and
 * stops the driver in readyToExit. Each speech-recognition callback from the driver is forwarded
 * to every registered voice listener in registration order. Readiness is recorded in inherited
 * fields and reported to the inherited error listeners under TYPE.VOICE.
 */
package com.brisato.service;

import android.content.Context;

import com.brisato.lib.vr.verify.BrisatoPluginManager;
import com.brisato.voicesdk.IVoiceSdkService;
import com.brisato.voicesdk.OnVoiceServiceListener;
import com.brisato.voicesdk.VoiceServiceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges the voice driver (VoiceServiceImpl) callbacks to the registered voice listeners. A
 * listener whose onVoiceFinishResult returns true consumes the result.
 */
public class BrisatoVoiceProService extends BrisatoVoiceService implements OnVoiceServiceListener {

    /**
     * Ordered and free of duplicates. The callbacks iterate this list directly, so listeners must
     * not register or unregister from inside a callback.
     */
    public List<IBrisatoVoiceListener> mBrisatoVoiceListeners = new ArrayList<IBrisatoVoiceListener>();

    public IVoiceSdkService mVoiceService;

    public BrisatoVoiceProService(Context context) {
        super(context);
    }

    @Override
    public int getVerifyPluginId() {
        return BrisatoPluginManager.getInstance().getVoicePluginId();
    }

    @Override
    public boolean readyToInit() {
        // Created once: repeated readyToInit calls reuse the running driver and still return true.
        if (mVoiceService == null) {
            mVoiceService = new VoiceServiceImpl(getContext());
            mVoiceService.setOnVoiceServiceListener(this);
            mVoiceService.onStart();
        }
        return true;
    }

    @Override
    public void readyToExit() {
        if (mVoiceService != null) {
            mVoiceService.onStop();
            // Cleared so that a later readyToInit builds and starts a new driver.
            mVoiceService = null;
        }
    }

    @Override
    public void registerBrisatoVoiceListener(IBrisatoVoiceListener listener) {
        if (listener != null && !mBrisatoVoiceListeners.contains(listener)) {
            mBrisatoVoiceListeners.add(listener);
        }
    }

    @Override
    public void unregisterBrisatoVoiceListener(IBrisatoVoiceListener listener) {
        mBrisatoVoiceListeners.remove(listener);
    }

    @Override
    public void onServiceReady(boolean isReady) {
        // Both fields are inherited, and onServiceReady stores 1 for ready and 0 otherwise.
        this.serviceConnected = isReady;
        onServiceReady = isReady ? 1 : 0;
        // Each error listener is told TYPE.VOICE and the ready flag.
        if (mServiceErrorListener != null) {
            for (int i = 0; i < mServiceErrorListener.size(); i++) {
                mServiceErrorListener.get(i).onServiceReady(BrisatoService.TYPE.VOICE, isReady);
            }
        }
    }

    @Override
    public void onAsrBegin() {
        for (IBrisatoVoiceListener listener : mBrisatoVoiceListeners) {
            listener.onVoiceBegin();
        }
    }

    @Override
    public void onAsrEnd() {
        for (IBrisatoVoiceListener listener : mBrisatoVoiceListeners) {
            listener.onVoiceEnd();
        }
    }

    @Override
    public void onAsrCancel() {
        for (IBrisatoVoiceListener listener : mBrisatoVoiceListeners) {
            listener.onVoiceCancel();
        }
    }

    @Override
    public void onAsrVolume(int volume) {
        for (IBrisatoVoiceListener listener : mBrisatoVoiceListeners) {
            listener.onVoiceVolume(volume);
        }
    }

    @Override
    public void onAsrFinalResult(String result) {
        for (IBrisatoVoiceListener listener : mBrisatoVoiceListeners) {
            // The first listener that returns true stops delivery. For example, with A then B
            // registered and A returning true, B never sees the result.
            if (listener.onVoiceFinishResult(result)) {
                return;
            }
        }
    }

    @Override
    public void onAsrFinishError(int errorCode, String errorMessage) {
        // Errors are not consumed, so every listener receives them.
        for (IBrisatoVoiceListener listener : mBrisatoVoiceListeners) {
            listener.onVoiceFinishError(errorCode, errorMessage);
        }
    }
}
