/*
 * Fallback voice service that getBrisatoService builds when the optional voice class is
 * unavailable. It reports the voice plugin id, returns false from readyToInit, and ignores exit
 * and verify results.
 */
package com.brisato.service;

import android.content.Context;

import com.brisato.lib.vr.verify.BrisatoPluginManager;

public class BrisatoVoiceFreeService extends BrisatoVoiceService {
    public BrisatoVoiceFreeService(Context context) {
        super(context);
    }

    @Override
    public int getVerifyPluginId() {
        return BrisatoPluginManager.getInstance().getVoicePluginId();
    }

    @Override
    public void readyToExit() {
        
    }

    @Override
    public boolean readyToInit() {
        return false;
    }

    @Override
    public void verifyResult(int result) {
        
    }
}
