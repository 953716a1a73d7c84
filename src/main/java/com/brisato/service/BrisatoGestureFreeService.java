/*
 * Gesture service subclass whose plugin id comes from BrisatoPluginManager's gesture plugin id.
 * Its verifyResult and readyToExit hooks do nothing, and readyToInit always returns false.
 */
package com.brisato.service;

import android.content.Context;

import com.brisato.lib.vr.verify.BrisatoPluginManager;

//// 免验证
public class BrisatoGestureFreeService extends BrisatoGestureService {
    public BrisatoGestureFreeService(Context context) {
        super(context);
    }

    @Override
    public int getVerifyPluginId() {
        return BrisatoPluginManager.getInstance().getGesturePluginId();
    }
    @Override
    public void verifyResult(int verifyResult) {
        //// do nothing
    }
    @Override
    public void readyToExit() {
        //// do nothing
    }
    @Override
    public boolean readyToInit() {
        return false;
    }
}
