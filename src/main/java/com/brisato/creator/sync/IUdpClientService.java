/*
 * Binder interface for a UDP client service: callers bind it to a target IP, send raw bytes or
 * strings through it, and register or unregister ICommandListener callbacks. Stub is the service
 * side, and onTransact turns each incoming transaction code into a call of the matching method.
 * Proxy is the caller side for a binder in another process: it writes the interface token and
 * arguments into a Parcel and makes a blocking transact. Listeners travel as binders and come back
 * through ICommandListener.Stub.asInterface, which links this interface to the callback interface.
 * Both sides must use the same descriptor, codes and argument order.
 */
package com.brisato.creator.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUdpClientService extends IInterface
{
    void bind(String targetIp) throws RemoteException;

    /**
     * The listener crosses processes as its binder, so the service can later call it back through
     * ICommandListener.
     */
    void registerCommandListener(ICommandListener listener) throws RemoteException;

    void sendData(byte[] data) throws RemoteException;

    void sendMessage(String message) throws RemoteException;

    void sendRateMessage(String message) throws RemoteException;

    void unregisterCommandListener(ICommandListener listener) throws RemoteException;

    public static abstract class Stub extends Binder implements
            IUdpClientService
    {
        // Interface_descriptor
        public static final String DESCRIPTOR = "com.brisato.creator.sync.IUdpClientService";
        /**
         * The codes run sendData = FIRST_CALL_TRANSACTION, sendMessage +1, sendRateMessage +2,
         * bind +3, registerCommandListener +4 and unregisterCommandListener +5. Each code must
         * stay unique and identical on both sides, because onTransact picks the method by code
         * alone.
         */
        public static final int TRANSACTION_bind = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_registerCommandListener = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_sendData = IBinder.FIRST_CALL_TRANSACTION;
        // sendMessage
        public static final int TRANSACTION_sendMessage = (TRANSACTION_sendData + 1);
        // sendRateMessage
        public static final int TRANSACTION_sendRateMessage = (TRANSACTION_sendData + 2);
        public static final int TRANSACTION_unregisterCommandListener = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub()
        {
            // Attaching the interface lets asInterface in the same process return this object
            // directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a binder whose local interface is an IUdpClientService is
         * returned as it is. Anything else, including a binder from another process, gets a new
         * Proxy.
         */
        public static IUdpClientService asInterface(IBinder iBinder)
        {
            if (iBinder == null)
            {
                return null;
            }
            IInterface queryLocalInterface = iBinder
                    .queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null
                    || !(queryLocalInterface instanceof IUdpClientService))
            {
                return new Proxy(iBinder);
            }
            return ((IUdpClientService) queryLocalInterface);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * i is the transaction code, parcel holds the arguments and parcel1 receives the reply.
         * Each method case first checks the interface token written by Proxy, then reads the
         * arguments in write order and runs the method. Finally it writes the no-exception header
         * that Proxy's readException consumes. Unlisted codes fall to Binder's default handling.
         */
        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
                throws RemoteException
        {
            switch (i)
            {
                default:
                {
                    return super.onTransact(i, parcel, parcel1, j);
                }
                case INTERFACE_TRANSACTION:
                {
                    // Replies with the descriptor when the framework asks which interface this
                    // binder implements.
                    parcel1.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendData:
                {
                    parcel.enforceInterface(DESCRIPTOR);
                    // A null array sent by the Proxy is rebuilt as null here.
                    sendData(parcel.createByteArray());
                    parcel1.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessage:
                {
                    parcel.enforceInterface(DESCRIPTOR);
                    sendMessage(parcel.readString());
                    parcel1.writeNoException();
                    return true;
                }
                case TRANSACTION_sendRateMessage:
                {
                    parcel.enforceInterface(DESCRIPTOR);
                    sendRateMessage(parcel.readString());
                    parcel1.writeNoException();
                    return true;
                }
                case TRANSACTION_bind:
                {
                    parcel.enforceInterface(DESCRIPTOR);
                    bind(parcel.readString());
                    parcel1.writeNoException();
                    return true;
                }
                // The listener arrives as a binder, and a null binder yields a null listener. For
                // a listener in another process, asInterface builds a new Proxy on each call. The
                // objects handed to registerCommandListener and unregisterCommandListener for the
                // same listener are therefore distinct Proxy instances, and Proxy does not
                // override equals.
                case TRANSACTION_registerCommandListener:
                {
                    parcel.enforceInterface(DESCRIPTOR);
                    registerCommandListener(ICommandListener.Stub
                            .asInterface(parcel.readStrongBinder()));
                    parcel1.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCommandListener:
                {
                    parcel.enforceInterface(DESCRIPTOR);
                    unregisterCommandListener(ICommandListener.Stub
                            .asInterface(parcel.readStrongBinder()));
                    parcel1.writeNoException();
                    return true;
                }
            }
        }

        /**
         * Caller-side implementation used when the service lives in another process. Every method
         * packs its arguments after the interface token and sends them with flags 0, so the call
         * blocks until the service replies. It rethrows any exception the service reported and
         * returns both parcels to the pool in finally.
         */
        public static class Proxy implements IUdpClientService
        {
            /**
             * The binder of the remote service that every call is sent through.
             */
            public IBinder mRemote;

            public Proxy(IBinder iBinder)
            {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * The array is written with its length, so createByteArray on the service side can
             * rebuild it; a null array stays null.
             */
            @Override
            public void sendData(byte[] data) throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    parcel1.writeByteArray(data);
                    mRemote.transact(TRANSACTION_sendData, parcel1, parcel2, 0);
                    parcel2.readException();
                    return;
                }
                finally
                {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            /**
             * The string is the single argument read back in the TRANSACTION_sendMessage case.
             */
            @Override
            public void sendMessage(String ip) throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    parcel1.writeString(ip);
                    mRemote.transact(TRANSACTION_sendMessage, parcel1, parcel2, 0);
                    parcel2.readException();
                    return;
                }
                finally
                {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            /**
             * Same layout as sendMessage, but sent under TRANSACTION_sendRateMessage, so the
             * service calls sendRateMessage instead.
             */
            @Override
            public void sendRateMessage(String protoName) throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    parcel1.writeString(protoName);
                    mRemote.transact(TRANSACTION_sendRateMessage, parcel1,
                            parcel2, 0);
                    parcel2.readException();
                    return;
                }
                finally
                {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            /**
             * Sends targetIp under TRANSACTION_bind, which is FIRST_CALL_TRANSACTION + 3.
             */
            @Override
            public void bind(String targetIp) throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    parcel1.writeString(targetIp);
                    mRemote.transact(TRANSACTION_bind, parcel1,
                            parcel2, 0);
                    parcel2.readException();
                    return;
                }
                finally
                {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            @Override
            public void registerCommandListener(ICommandListener listener) throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is written as a null binder, which the service side turns
                    // back into null.
                    IBinder iBinder = null;
                    if (listener != null)
                    {
                        iBinder = listener
                                .asBinder();
                    }
                    parcel1.writeStrongBinder(iBinder);
                    mRemote.transact(
                            TRANSACTION_registerCommandListener,
                            parcel1, parcel2, 0);
                    // The service's registerCommandListener has finished once this returns without
                    // throwing, because the transact call blocked for the reply.
                    parcel2.readException();
                    return;
                }
                finally
                {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            /**
             * Same marshalling as registerCommandListener but under its own code. The service
             * receives a fresh object for a listener from another process, not the one it stored
             * at registration.
             */
            @Override
            public void unregisterCommandListener(ICommandListener listener) throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    IBinder iBinder = null;
                    if (listener != null)
                    {
                        iBinder = listener
                                .asBinder();
                    }
                    parcel1.writeStrongBinder(iBinder);
                    mRemote.transact(
                            TRANSACTION_unregisterCommandListener,
                            parcel1, parcel2, 0);
                    parcel2.readException();
                    return;
                }
                finally
                {
                    // Recycled in reverse order of obtaining, and only after the reply has been
                    // read.
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }
        }

    }

}
