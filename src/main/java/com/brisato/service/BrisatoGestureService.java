/*
 * Supplies the gesture service's default behaviour: version -1, no camera gesture, never enabled,
 * and every lifecycle and listener call ignored. Code written against this type therefore runs
 * without any gesture support. The listener interface lets a handler consume gesture and hover
 * events.
 */
package com.brisato.service;

import android.content.Context;

import ralvaren.gesture.sdk.GestureEvent2;
import ralvaren.gesture.sdk.HoverEvent;

/**
 * Gesture plugin service handed out for TYPE.GESTURE. The Pro variant bridges the gesture service
 * to the registered listeners; this base does nothing, so the Free variant has no gestures.
 */
public abstract class BrisatoGestureService extends BrisatoBaseVerifyService {

    public BrisatoGestureService(Context context) {
        super(context);
    }

    public int getVersion() {
        // -1 stands for no gesture engine in this base.
        return -1;
    }

    public boolean isCameraGesture() {
        return false;
    }

    public boolean isEnable() {
        return false;
    }

    /**
     * Ignored here, so isEnable stays false whatever is passed.
     */
    public void setEnableGesture(boolean isEnable) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onServiceReady(boolean isReady) {
    }

    public void registerBrisatoGestureListener(IBrisatoGestureListener listener) {
    }

    public void unregisterBrisatoGestureListener(IBrisatoGestureListener listener) {
    }

    /**
     * A true return consumes the event.
     */
    public interface IBrisatoGestureListener {
        boolean onGestureEvent(GestureEvent2 event);

        boolean onHoverEvent(HoverEvent event);
    }
}
