/*
 * Calls a client makes on the VR config service. They read the NVRConfig and the channel, and
 * register INVRListener callbacks. They also set CPU, GPU and DTR levels, turn the helper on or
 * off for a package, and set the platform type. Stub attaches itself under DESCRIPTOR, and
 * asInterface looks only for that local interface.
 */
package com.brisato.vrconfig;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * VR config service bound by action com.brisato.vr.sdk.service: config, channel, listeners and
 * performance levels. Its wire contract belongs to that service and is not part of this app, so
 * asInterface reaches a service living in this process only and gives null for any other binder.
 */
public interface INVRService extends IInterface {

    NVRConfig getNVRConfig() throws RemoteException;

    String getChannel() throws RemoteException;

    void registerListener(INVRListener listener) throws RemoteException;

    void unregisterListener(INVRListener listener) throws RemoteException;

    void setCPUPerformanceLevel(int level) throws RemoteException;

    void setGPUPerformanceLevel(int level) throws RemoteException;

    void setDTRLevel(int level) throws RemoteException;

    void setEnableHelper(String packageName, boolean enable) throws RemoteException;

    void setPlatform(int type) throws RemoteException;

    public static abstract class Stub extends Binder implements INVRService {
        public static final String DESCRIPTOR = "com.brisato.vrconfig.INVRService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, or for one whose queryLocalInterface under DESCRIPTOR is
         * not an INVRService. The result must be checked before calling getNVRConfig or
         * registerListener.
         */
        public static INVRService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof INVRService ? (INVRService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
