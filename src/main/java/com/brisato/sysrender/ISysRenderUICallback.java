/*
 * One-method callback that a client passes to ISysRender.setSysUIListener. onAction reports which
 * action was taken on which dialog, with optional int parameters. Stub attaches itself under
 * DESCRIPTOR so that it is found through queryLocalInterface.
 */
package com.brisato.sysrender;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Action callback of a system-UI dialog shown by the system render service. Its wire contract
 * belongs to that service and is not part of this app, so asInterface reaches a callback living in
 * this process only and gives null for any other binder.
 */
public interface ISysRenderUICallback extends IInterface {

    void onAction(int dialogId, int actionId, int[] optParams) throws RemoteException;

    public static abstract class Stub extends Binder implements ISysRenderUICallback {
        public static final String DESCRIPTOR = "com.brisato.sysrender.ISysRenderUICallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null unless the binder is non-null and its local interface under DESCRIPTOR is
         * an ISysRenderUICallback.
         */
        public static ISysRenderUICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISysRenderUICallback ? (ISysRenderUICallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
