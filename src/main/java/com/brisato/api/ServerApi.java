/*
 * Declares a binder interface that reads the system language, theme, timezone, device name and
 * version, lists the available languages and themes, and makes one action call. Stub registers
 * itself under DESCRIPTOR when it is built. asInterface returns that object only when
 * queryLocalInterface yields a ServerApi, and returns null otherwise, including for a null binder.
 * Calls therefore only ever reach an implementation in the same process.
 */
package com.brisato.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * System API service bound by action com.brisato.action.apiservice: language, theme, timezone,
 * device name, versions. Its wire contract belongs to that service and is not part of this app, so
 * asInterface reaches a service living in this process only and gives null for any other binder.
 */
public interface ServerApi extends IInterface {

    String getCurrentLang() throws RemoteException;

    ThemeApiData getCurrentTheme() throws RemoteException;

    String getCurrentTimezone() throws RemoteException;

    String getDeviceName() throws RemoteException;

    List<String> getLang() throws RemoteException;

    List<ThemeApiData> getTheme() throws RemoteException;

    String getVRVersion() throws RemoteException;

    void openWps() throws RemoteException;

    public static abstract class Stub extends Binder implements ServerApi {
        public static final String DESCRIPTOR = "com.brisato.api.ServerApi";

        public Stub() {
            // Attaching here is what lets asInterface find this object through
            // queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        public static ServerApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ServerApi ? (ServerApi) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
