/*
 * Contract a client subclasses through Stub and registers with INVRService.registerListener.
 * Through it the client reports its SDK version and package name. The service uses it to set
 * distortion status, FPS display, log level, debug mode and low-power mode, and to reset the
 * tracker. Stub attaches itself under DESCRIPTOR.
 */
package com.brisato.vrconfig;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks the VR config service sends to a registered client. Its wire contract belongs to that
 * service and is not part of this app, so asInterface reaches a listener living in this process
 * only and gives null for any other binder.
 */
public interface INVRListener extends IInterface {

    int getSdkVersion() throws RemoteException;

    String getPackageName() throws RemoteException;

    void setDistortionStat(int status) throws RemoteException;

    void setFPS(boolean show) throws RemoteException;

    void setLogLev(int level) throws RemoteException;

    void setDebug(boolean debug) throws RemoteException;

    void resetTracker() throws RemoteException;

    void setLowPowerMode(boolean enable) throws RemoteException;

    public static abstract class Stub extends Binder implements INVRListener {
        public static final String DESCRIPTOR = "com.brisato.vrconfig.INVRListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder or for any binder that lacks a local INVRListener under
         * DESCRIPTOR.
         */
        public static INVRListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof INVRListener ? (INVRListener) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
