/*
 * Declares a single binder call that returns the system sleep time as an int. Stub attaches itself
 * under DESCRIPTOR when it is built. asInterface hands back only such a local object, and gives
 * null for a null binder or for any binder without a local SysSleepApi.
 */
package com.brisato.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * System sleep service bound by action com.brisato.action.sleepservice. Its wire contract belongs
 * to that service and is not part of this app, so asInterface reaches a service living in this
 * process only and gives null for any other binder.
 */
public interface SysSleepApi extends IInterface {

    int getSysSleepTime() throws RemoteException;

    public static abstract class Stub extends Binder implements SysSleepApi {
        public static final String DESCRIPTOR = "com.brisato.api.SysSleepApi";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SysSleepApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // No proxy is created here, so a binder from another process always maps to null and
            // callers must check for it.
            return iin instanceof SysSleepApi ? (SysSleepApi) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
