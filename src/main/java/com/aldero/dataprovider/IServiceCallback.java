/*
 * Defines a one-way Binder callback channel that delivers key, touch, logic-switch, problem,
 * permission and string events across processes. A caller gets an IServiceCallback from
 * Stub.asInterface: inside the same process it receives the Stub subclass itself, otherwise a
 * Proxy that flattens each call into a Parcel tagged with the descriptor and a transaction code.
 * On the receiving side Stub.onTransact checks the descriptor, reads the arguments in the order
 * they were written and calls the matching abstract method. Proxy and Stub must agree on codes and
 * argument order, and Default is an implementation that ignores every event.
 */
package com.aldero.dataprovider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceCallback extends IInterface {
    /**
     * Each push method is sent by Proxy as a one-way call, so it returns nothing and the sender
     * does not wait for it to run.
     */
    void pushKeyEvent(int keyCode, int action) throws RemoteException;

    void pushLogicSwitchEvent(int logicSwitch) throws RemoteException;

    void pushPermission(boolean permission) throws RemoteException;

    void pushProblem(int problem) throws RemoteException;

    void pushString(String string) throws RemoteException;

    void pushTouchEvent(int action, int touchNum, int x, int y) throws RemoteException;

    /**
     * Base for the receiving object: subclass it, implement the push methods and hand the instance
     * out as an IBinder, and incoming transactions become calls on those methods.
     */
    public abstract static class Stub extends Binder implements IServiceCallback {
        public static final String DESCRIPTOR = "com.aldero.dataprovider.IServiceCallback";
        /**
         * Transaction codes are part of the wire format: Proxy sends them and onTransact switches
         * on them, so renumbering one side alone routes events to the wrong method.
         */
        public static final int TRANSACTION_pushKeyEvent = 1;
        public static final int TRANSACTION_pushTouchEvent = 2;
        public static final int TRANSACTION_pushLogicSwitchEvent = 3;
        public static final int TRANSACTION_pushProblem = 4;
        public static final int TRANSACTION_pushPermission = 5;
        public static final int TRANSACTION_pushString = 6;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when the binder lives in the same process, so calls skip parceling.
            this.attachInterface(this, "com.aldero.dataprovider.IServiceCallback");
        }

        public static IServiceCallback asInterface(IBinder binder) {
            // A null binder maps to null rather than to a Proxy around nothing.
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.aldero.dataprovider.IServiceCallback");
                // A local object of this interface is used directly; any other binder is wrapped
                // in a Proxy whose calls carry this descriptor.
                return localInterface != null && localInterface instanceof IServiceCallback ? (IServiceCallback)localInterface : new Proxy(binder);
            }
        }

        public static IServiceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The fallback can be set only once: a second call, or a null argument, leaves the current
         * value in place and returns false.
         */
        public static boolean setDefaultImpl(IServiceCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public IBinder asBinder() {
            // A Stub is its own binder, while Proxy returns the remote one it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_pushKeyEvent:
                    // enforceInterface throws SecurityException when the token written by the
                    // sender names a different interface, so a mismatched caller never reaches the
                    // method.
                    data.enforceInterface("com.aldero.dataprovider.IServiceCallback");
                    // Java evaluates arguments left to right, so the first int read is keyCode and
                    // the second is action, matching the order Proxy writes them.
                    this.pushKeyEvent(data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_pushTouchEvent:
                    data.enforceInterface("com.aldero.dataprovider.IServiceCallback");
                    // Four ints are read as action, touchNum, x, y; changing this order without
                    // changing Proxy.pushTouchEvent would swap fields such as the coordinates.
                    this.pushTouchEvent(data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_pushLogicSwitchEvent:
                    data.enforceInterface("com.aldero.dataprovider.IServiceCallback");
                    this.pushLogicSwitchEvent(data.readInt());
                    return true;
                case TRANSACTION_pushProblem:
                    data.enforceInterface("com.aldero.dataprovider.IServiceCallback");
                    this.pushProblem(data.readInt());
                    return true;
                case TRANSACTION_pushPermission:
                    data.enforceInterface("com.aldero.dataprovider.IServiceCallback");
                    boolean permission;
                    // Booleans travel as ints: Proxy writes 1 or 0, and any non-zero value is
                    // taken as true.
                    if (data.readInt() != 0) {
                        permission = true;
                    } else {
                        permission = false;
                    }

                    this.pushPermission(permission);
                    return true;
                case TRANSACTION_pushString:
                    data.enforceInterface("com.aldero.dataprovider.IServiceCallback");
                    // A string the sender wrote as null is read back as null, so implementations
                    // must accept null here.
                    this.pushString(data.readString());
                    return true;
                case 1598968902:
                    // Interface transaction: reply with the descriptor
                    reply.writeString("com.aldero.dataprovider.IServiceCallback");
                    return true;
                default:
                    // Codes not listed are left to Binder's own handling, which reports unknown
                    // codes as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IServiceCallback {
            /**
             * Process-wide fallback set through Stub.setDefaultImpl and consulted only when
             * transact reports that the code was not handled.
             */
            public static IServiceCallback sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.aldero.dataprovider.IServiceCallback";
            }

            @Override
            public void pushKeyEvent(int keyCode, int action) throws RemoteException {
                // Parcels come from a shared pool, so the finally block recycles each one even
                // when writing or transact throws.
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.aldero.dataprovider.IServiceCallback");
                    data.writeInt(keyCode);
                    data.writeInt(action);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so transact returns without waiting for the
                    // receiver and reply is null. A false result means the code was not handled;
                    // only then, and only if a fallback is set, is the same call repeated on it.
                    if (!this.mRemote.transact(Stub.TRANSACTION_pushKeyEvent, data, null, 1) && IServiceCallback.Stub.getDefaultImpl() != null) {
                        IServiceCallback.Stub.getDefaultImpl().pushKeyEvent(keyCode, action);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void pushLogicSwitchEvent(int logicSwitch) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.aldero.dataprovider.IServiceCallback");
                    data.writeInt(logicSwitch);
                    if (!this.mRemote.transact(Stub.TRANSACTION_pushLogicSwitchEvent, data, null, 1) && IServiceCallback.Stub.getDefaultImpl() != null) {
                        IServiceCallback.Stub.getDefaultImpl().pushLogicSwitchEvent(logicSwitch);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void pushPermission(boolean permission) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.aldero.dataprovider.IServiceCallback");
                    // Encodes true as 1 and false as 0 for the int decoding in onTransact.
                    data.writeInt(permission ? 1 : 0);
                    if (!this.mRemote.transact(Stub.TRANSACTION_pushPermission, data, null, 1) && IServiceCallback.Stub.getDefaultImpl() != null) {
                        IServiceCallback.Stub.getDefaultImpl().pushPermission(permission);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void pushProblem(int problem) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.aldero.dataprovider.IServiceCallback");
                    data.writeInt(problem);
                    if (!this.mRemote.transact(Stub.TRANSACTION_pushProblem, data, null, 1) && IServiceCallback.Stub.getDefaultImpl() != null) {
                        IServiceCallback.Stub.getDefaultImpl().pushProblem(problem);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void pushString(String string) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.aldero.dataprovider.IServiceCallback");
                    // A null string is written as such and arrives as null on the other side.
                    data.writeString(string);
                    if (!this.mRemote.transact(Stub.TRANSACTION_pushString, data, null, 1) && IServiceCallback.Stub.getDefaultImpl() != null) {
                        IServiceCallback.Stub.getDefaultImpl().pushString(string);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void pushTouchEvent(int action, int touchNum, int x, int y) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.aldero.dataprovider.IServiceCallback");
                    // The write order must stay action, touchNum, x, y to match the reads in
                    // onTransact.
                    data.writeInt(action);
                    data.writeInt(touchNum);
                    data.writeInt(x);
                    data.writeInt(y);
                    if (!this.mRemote.transact(Stub.TRANSACTION_pushTouchEvent, data, null, 1) && IServiceCallback.Stub.getDefaultImpl() != null) {
                        IServiceCallback.Stub.getDefaultImpl().pushTouchEvent(action, touchNum, x, y);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Implementation that drops every event and has no binder to hand out, since asBinder returns
     * null; it can be installed as the fallback through Stub.setDefaultImpl.
     */
    class Default implements IServiceCallback {
        @Override
        public void pushKeyEvent(int keyCode, int action) {
        }

        @Override
        public void pushTouchEvent(int action, int touchNum, int x, int y) {
        }

        @Override
        public void pushPermission(boolean permission) {
        }

        @Override
        public void pushProblem(int problem) {
        }

        @Override
        public void pushLogicSwitchEvent(int logicSwitch) {
        }

        @Override
        public void pushString(String string) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
