/*
 * Binder interface through which a service calls back a client with a command made of text, an
 * action, a byte array and a long. Stub is the receiving side: it unmarshals incoming transactions
 * and calls onCommand. Proxy, returned by asInterface when the binder belongs to another process,
 * marshals the same four values into a Parcel and sends them. Both sides must agree on the
 * descriptor, the transaction code and the order of the values.
 */
package com.brisato.creator.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICommandListener extends IInterface
{
    void onCommand( String text, String action, byte[] data, long client)
            throws RemoteException;

    public static abstract class Stub extends Binder implements
            ICommandListener
    {
        public static final String DESCRIPTOR = "com.brisato.creator.sync.ICommandListener";
        public static final int TRANSACTION_onCommand = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub()
        {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // finds it and asInterface skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when one is attached. Any other
         * binder, such as one from another process, is wrapped in a new Proxy on every call.
         */
        public static ICommandListener asInterface(IBinder iBinder)
        {
            if (iBinder == null)
            {
                return null;
            }
            IInterface queryLocalInterface = iBinder
                    .queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface 
                    instanceof ICommandListener))
            {
                return new Proxy(iBinder);
            }
            return ((ICommandListener) queryLocalInterface);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
            case TRANSACTION_onCommand:
                data.enforceInterface(DESCRIPTOR);
                // Values are read in the same order that Proxy.onCommand writes them; reordering
                // either side garbles the arguments.
                onCommand(data.readString(), data.readString(),
                        data.createByteArray(), data.readLong());
                reply.writeNoException();
                return true;

            // Answers the framework's query for which interface this binder implements.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements ICommandListener
        {
            public IBinder mRemote;

            public Proxy(IBinder iBinder)
            {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void onCommand(String text, String action, byte[] data, long client) throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(text);
                    obtain.writeString(action);
                    obtain.writeByteArray(data);
                    obtain.writeLong(client);
                    // Flags 0 makes the call synchronous, so it blocks until the reply arrives.
                    // readException then rethrows any exception the receiving side reported.
                    mRemote.transact(TRANSACTION_onCommand, obtain, obtain2, 0);
                    obtain2.readException();
                    return;
                }
                finally
                {
                    // Both parcels come from a shared pool and are given back even when transact
                    // throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

}
