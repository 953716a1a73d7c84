/*
 * Wraps a gesture service obtained from Gesture and relays its callbacks to listeners. readyToInit
 * creates and starts the service once, and readyToExit stops it and drops it. While no service
 * exists, the queries return fallback values and the control calls do nothing. Gesture and hover
 * events go first to a single priority listener, picked out by its class name. If that listener
 * returns true the event stops there; otherwise it is passed to every listener in the registered
 * list. Connection status from the service is written into inherited fields and forwarded to the
 * error listeners under TYPE.GESTURE.
 */
package com.brisato.service;

import android.content.Context;

import com.brisato.lib.vr.verify.BrisatoPluginManager;

import java.util.ArrayList;
import java.util.List;

import ralvaren.gesture.sdk.Gesture;
import ralvaren.gesture.sdk.GestureEvent2;
import ralvaren.gesture.sdk.GestureService;
import ralvaren.gesture.sdk.HoverEvent;

public class BrisatoGestureProService extends BrisatoGestureService implements GestureService.OnGestureListener {
    /**
     * A listener whose runtime class name equals this exact string is held in
     * gestureManagerListener rather than in the list. Only one is kept, so a later registration of
     * that class replaces the earlier one.
     */
    public static final String XENGINE_NAME = "x.core.manager.ControlManager";

    /**
     * Stays null until the first ordinary listener registers, which is why both dispatch methods
     * check for null before looping.
     */
    public List<IBrisatoGestureListener> mBrisatoGestureListeners;
    public IBrisatoGestureListener gestureManagerListener;

    public GestureService mGestureService;

    public BrisatoGestureProService(Context context) {
        super(context);
        // The returned instance is not kept.
        BrisatoPayService.getInstance();
    }

    @Override
    public int getVerifyPluginId() {
        return BrisatoPluginManager.getInstance().getGesturePluginId();
    }

    @Override
    public int getVersion() {
        if (mGestureService != null) {
            return mGestureService.getVersion();
        }
        // -1 means no service exists yet, either before readyToInit or after readyToExit.
        return -1;
    }

    @Override
    public boolean isCameraGesture() {
        if (mGestureService != null) {
            return mGestureService.isCameraGesture();
        }
        return false;
    }

    @Override
    public boolean isEnable() {
        if (mGestureService != null) {
            return mGestureService.isServiceEnable();
        }
        return false;
    }

    // Gesture service event call back.
    @Override
    public void onGestureEvent(GestureEvent2 evt) {
        // The priority listener can consume the event: when its onGestureEvent returns true, none
        // of the listeners in the list receive it. When it returns false, or when it is absent,
        // the event falls through to the whole list.
        if (this.gestureManagerListener != null
                && this.gestureManagerListener.onGestureEvent(evt)) {
            return;
        }

        if (this.mBrisatoGestureListeners != null) {
            for (IBrisatoGestureListener listener : mBrisatoGestureListeners) {
                listener.onGestureEvent(evt);
            }
        }
    }

    @Override
    public void onHoverEvent(HoverEvent evt) {
        // This uses the same consume-or-fall-through rule as gesture events, applied here to hover
        // events.
        if (this.gestureManagerListener != null
                && this.gestureManagerListener.onHoverEvent(evt)) {
            return;
        }

        if (this.mBrisatoGestureListeners != null) {
            for (IBrisatoGestureListener listener : mBrisatoGestureListeners) {
                listener.onHoverEvent(evt);
            }
        }
    }

    @Override
    public void onPause() {
        if (null != mGestureService) {
            mGestureService.onPause();
        }
    }

    @Override
    public void onResume() {
        if (null != mGestureService) {
            mGestureService.onResume();
        }
    }

    @Override
    public void onServiceReady(boolean isReady) {
        this.serviceConnected = isReady;
        // Keeps an int copy of the flag, 1 for ready and 0 for not ready, next to the boolean.
        onServiceReady = isReady ? 1 : 0;
        if (mServiceErrorListener != null) {
            for (int i = 0; i < mServiceErrorListener.size(); i++) {
                mServiceErrorListener.get(i).onServiceReady(
                        BrisatoService.TYPE.GESTURE, isReady);
            }
        }
    }

    @Override
    public void readyToExit() {
        if (mGestureService != null) {
            mGestureService.onStop();
            // Nulling the field lets a later readyToInit build and start a fresh service instead
            // of reusing the stopped one.
            mGestureService = null;
        }
    }

    @Override
    public boolean readyToInit() {
        // Repeated calls keep the existing service, so the method can be called again safely, and
        // it always reports true. The listener is attached before onStart, so this object is
        // already the receiver when the service starts.
        if (mGestureService == null) {
            mGestureService = Gesture.getGestureService(getContext());
            mGestureService.setGestureListener(this);
            mGestureService.onStart();
        }
        return true;
    }

    @Override
    public void registerBrisatoGestureListener(
            IBrisatoGestureListener brisatoGestureListener) {
        // The argument must not be null, since getClass would throw a NullPointerException.
        if (brisatoGestureListener.getClass().getName().equals(XENGINE_NAME)) {
            this.gestureManagerListener = brisatoGestureListener;
            return;
        }

        if (mBrisatoGestureListeners == null) {
            mBrisatoGestureListeners = new ArrayList<IBrisatoGestureListener>();
        }
        // contains uses equals, so registering the same listener twice leaves a single entry and
        // it gets each event once.
        if (!mBrisatoGestureListeners.contains(brisatoGestureListener)) {
            mBrisatoGestureListeners.add(brisatoGestureListener);
        }
    }

    @Override
    public void setEnableGesture(boolean isEnable) {
        if (mGestureService != null) {
            // The setting is not stored, so a call made before readyToInit or after readyToExit
            // has no effect.
            mGestureService.enableGesture(isEnable);
        }
    }

    @Override
    public void stopService() {
        super.stopService();
    }

    @Override
    public void unregisterBrisatoGestureListener(
            IBrisatoGestureListener brisatoGestureListener) {
        // A null argument is ignored. For the priority class, the slot is cleared even if the
        // instance passed is not the one that was registered.
        if (brisatoGestureListener != null) {
            if (brisatoGestureListener.getClass().getName()
                    .equals(XENGINE_NAME)) {
                this.gestureManagerListener = null;
                return;
            }
            if (mBrisatoGestureListeners != null) {
                mBrisatoGestureListeners.remove(brisatoGestureListener);
            }
        }
    }
}
