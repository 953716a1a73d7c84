/*
 * Declares a binder interface for reading an orientation quaternion, registering and unregistering
 * callbacks, and requesting data permission. Stub attaches itself under DESCRIPTOR when it is
 * built, so queryLocalInterface on that same binder finds it. asInterface returns that local
 * object, and returns null for a null binder or for one with no local IService, so no proxy is
 * ever built. Callers must check the result for null before making any call.
 */
package com.aldero.dataprovider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the Aldero head-sensor data provider ("com.aldero.dataprovider.IService"),
 * a device service. Its wire contract belongs to that service and is not part of this app, so
 * asInterface reaches a service living in this process only and gives null for any other binder.
 */
public interface IService extends IInterface {

    Quaternion getQuaternion() throws RemoteException;

    void registerCallback(IServiceCallback callback) throws RemoteException;

    void unregisterCallback(IServiceCallback callback) throws RemoteException;

    /**
     * Asks for the sensor data; the answer comes back through IServiceCallback.pushPermission.
     */
    void permissionObtain(String authMd5) throws RemoteException;

    public abstract static class Stub extends Binder implements IService {
        public static final String DESCRIPTOR = "com.aldero.dataprovider.IService";

        public Stub() {
            // Attaching here is what lets asInterface find this object later through
            // queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        public static IService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IService ? (IService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
