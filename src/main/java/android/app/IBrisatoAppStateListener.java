/*
 * Carries app-state callbacks across Binder. asInterface gives a caller either the local Stub
 * object or a Proxy, and the Proxy packs each call's arguments into a Parcel under a numbered
 * transaction code. On the receiving side, Stub.onTransact checks the interface token, reads the
 * arguments back in the same order and calls the matching abstract method, then writes a status
 * header and any result into the reply. onAppStateChanged is sent one-way with no reply, while the
 * other three calls wait for one. A process-wide default implementation, set once through
 * setDefaultImpl, takes over a call when transact returns false.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBrisatoAppStateListener extends IInterface {

    void onAppStateChanged(int displayId, int pid, int state, String packageName) throws RemoteException;

    void onAppWindowChanged(int displayId, int wfdDisplayId, int[] windowState) throws RemoteException;

    boolean onAppKeyEvent(int displayId, int event, String keyEvent) throws RemoteException;

    int onAppStartOnDisplay(int displayId, String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IBrisatoAppStateListener {
        /**
         * Interface token: every proxy call writes it first, onTransact checks it with
         * enforceInterface, and attachInterface registers it so queryLocalInterface can find a
         * same-process Stub.
         */
        private static final String DESCRIPTOR = "android.app.IBrisatoAppStateListener";

        public static final class Proxy implements IBrisatoAppStateListener {
            /**
             * Static, so every Proxy in the process shares one fallback, and it is used only when
             * transact returns false.
             */
            public static IBrisatoAppStateListener defaultImpl;
            /**
             * Binder of the remote object; every call is sent through it, and asBinder returns it
             * unchanged.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public final IBinder asBinder() {
                return this.mRemote;
            }

            public final void onAppStateChanged(int displayId, int pid, int state, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(displayId);
                    _data.writeInt(pid);
                    _data.writeInt(state);
                    _data.writeString(packageName);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so transact does not wait and no reply Parcel
                    // is passed. The fallback runs only when transact returns false and a default
                    // implementation exists.
                    if (this.mRemote.transact(1, _data, null, 1) || getDefaultImpl() == null) {
                        return;
                    }
                    getDefaultImpl().onAppStateChanged(displayId, pid, state, packageName);
                } finally {
                    _data.recycle();
                }
            }

            public final void onAppWindowChanged(int displayId, int wfdDisplayId, int[] windowState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(displayId);
                    _data.writeInt(wfdDisplayId);
                    _data.writeIntArray(windowState);
                    if (this.mRemote.transact(2, _data, _reply, 0) || getDefaultImpl() == null) {
                        // Consumes the status header written by writeNoException in onTransact,
                        // and rethrows an exception if the remote side reported one there.
                        _reply.readException();
                        return;
                    }
                    getDefaultImpl().onAppWindowChanged(displayId, wfdDisplayId, windowState);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final boolean onAppKeyEvent(int displayId, int event, String keyEvent) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(displayId);
                    _data.writeInt(event);
                    _data.writeString(keyEvent);
                    if (this.mRemote.transact(3, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                        // The boolean travels as an int, which onTransact writes as 1 or 0, so any
                        // non-zero value counts as true.
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    return getDefaultImpl().onAppKeyEvent(displayId, event, keyEvent);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final int onAppStartOnDisplay(int displayId, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(displayId);
                    _data.writeString(packageName);
                    if (this.mRemote.transact(4, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                        // The result int sits after the status header, so it can be read only once
                        // readException has consumed that header.
                        int _result = _reply.readInt();
                        return _result;
                    }
                    return getDefaultImpl().onAppStartOnDisplay(displayId, packageName);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Only the first non-null implementation sticks; a later call or a null argument leaves
         * the field unchanged and returns false.
         */
        public static boolean setDefaultImpl(IBrisatoAppStateListener impl) {
            if (Proxy.defaultImpl != null || impl == null) {
                return false;
            }
            Proxy.defaultImpl = impl;
            return true;
        }

        public static IBrisatoAppStateListener getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets asInterface return it directly
            // to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when queryLocalInterface finds a
         * matching implementation; otherwise it returns a new Proxy that marshals each call.
         */
        public static IBrisatoAppStateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IBrisatoAppStateListener)) {
                return new Proxy(obj);
            }
            return (IBrisatoAppStateListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            // Codes 1 to 4 must match the codes the Proxy methods pass to transact, and each case
            // must read arguments in the order the proxy wrote them.
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the three readInt calls fill
                    // displayId, pid and state in the order they were written. No reply is written
                    // because the proxy sends this call one-way.
                    onAppStateChanged(data.readInt(), data.readInt(), data.readInt(), data.readString());
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    onAppWindowChanged(data.readInt(), data.readInt(), data.createIntArray());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    _result = onAppKeyEvent(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    int _result2 = onAppStartOnDisplay(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                // This answers descriptor queries without an interface check.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
