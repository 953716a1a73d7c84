/*
 * Defines the callback contract through which a recognizer reports speech-recognition progress,
 * and the Binder code that carries those callbacks between processes. A sender wraps a listener's
 * IBinder with VoiceListenerStub.asInterface, which yields either the same-process object or a
 * VoiceListenerProxy. Each proxy method writes the interface token and its arguments into a Parcel
 * and sends a fixed transaction code. On the receiving side VoiceListenerStub.onTransact matches
 * that code, checks the token, reads the arguments in the same order and calls the matching
 * abstract method. A default implementation shared through a static field gets a call only when
 * the remote side does not handle it.
 */
package com.brisato.voicedriver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface VoiceListener extends IInterface
{
  public abstract void onAsrBegin()
    throws RemoteException;

  public abstract void onAsrCancel()
    throws RemoteException;

  public abstract void onAsrEnd()
    throws RemoteException;

  public abstract void onAsrFinalResult(String result)
    throws RemoteException;

  public abstract void onAsrFinishError(int errorCode, String errorMessage)
    throws RemoteException;

  public abstract void onAsrVolume(int volume)
    throws RemoteException;

  /**
   * Receiving-side base: a concrete subclass supplies the six callbacks, and this binder routes
   * incoming transactions to them.
   */
  public static abstract class VoiceListenerStub extends Binder
    implements VoiceListener
  {
    /**
     * The same string is written inline at every token write and enforceInterface check, and all
     * copies must stay equal or the receiving side rejects the call.
     */
    public static final String DESCRIPTOR = "com.brisato.voicedriver.IVoiceListener";
    /**
     * Codes are not in declaration order: begin 1, final result 2, end 3, error 4, volume 5,
     * cancel 6. The proxy and the stub switch use these numbers as literals, so both sides must
     * agree on them.
     */
    public static final int TRANSACTION_onAsrBegin = 1;
    public static final int TRANSACTION_onAsrCancel = 6;
    public static final int TRANSACTION_onAsrEnd = 3;
    public static final int TRANSACTION_onAsrFinalResult = 2;
    public static final int TRANSACTION_onAsrFinishError = 4;
    public static final int TRANSACTION_onAsrVolume = 5;

    public VoiceListenerStub()
    {
      // Registering this object under the descriptor lets queryLocalInterface return it in the
      // same process, so asInterface hands back the object itself instead of a proxy.
      attachInterface(this, "com.brisato.voicedriver.IVoiceListener");
    }

    public static VoiceListener getDefaultImpl()
    {
      return VoiceListenerStub.VoiceListenerProxy.sDefaultImpl;
    }

    /**
     * Only the first non-null listener is stored. Once one is set, later calls return false and
     * leave it unchanged, and a null argument also returns false.
     */
    public static boolean setDefaultImpl(VoiceListener listener)
    {
      if ((VoiceListenerStub.VoiceListenerProxy.sDefaultImpl == null) && (listener != null))
      {
        VoiceListenerStub.VoiceListenerProxy.sDefaultImpl = listener;
        return true;
      }
      return false;
    }

    /**
     * Returns null for a null binder, and the object itself when the binder lives in this process
     * and implements VoiceListener. Otherwise it returns a new proxy that marshals each call.
     */
    public static VoiceListener asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.brisato.voicedriver.IVoiceListener");
      if ((localInterface != null) && ((localInterface instanceof VoiceListener)))
        return (VoiceListener)localInterface;
      return new VoiceListenerProxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Each handled code checks the interface token, reads the arguments in the order the proxy
     * wrote them, and calls the callback. It then writes a no-exception header so the proxy's
     * readException returns normally. Unknown codes go to Binder's own handling.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // interface descriptor query
      case 1598968902:
        reply.writeString("com.brisato.voicedriver.IVoiceListener");
        return true;
      case 6:
        data.enforceInterface("com.brisato.voicedriver.IVoiceListener");
        onAsrCancel();
        reply.writeNoException();
        return true;
      case 5:
        data.enforceInterface("com.brisato.voicedriver.IVoiceListener");
        onAsrVolume(data.readInt());
        reply.writeNoException();
        return true;
      case 4:
        data.enforceInterface("com.brisato.voicedriver.IVoiceListener");
        // errorCode is read before errorMessage, matching the proxy's writeInt followed by
        // writeString.
        onAsrFinishError(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case 3:
        data.enforceInterface("com.brisato.voicedriver.IVoiceListener");
        onAsrEnd();
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.brisato.voicedriver.IVoiceListener");
        onAsrFinalResult(data.readString());
        reply.writeNoException();
        return true;
      // Case 1 has no body, so control leaves the switch and the statements after it deliver
      // onAsrBegin.
      case 1:
      }
      data.enforceInterface("com.brisato.voicedriver.IVoiceListener");
      onAsrBegin();
      reply.writeNoException();
      return true;
    }

    /**
     * Sending-side wrapper that keeps no state except the binder. Each call passes flags 0, so it
     * blocks until the remote onTransact returns.
     */
    public static final class VoiceListenerProxy
      implements VoiceListener
    {
      /**
       * Shared by every proxy and meant to be set through setDefaultImpl. It receives a call only
       * when transact returns false.
       */
      public static VoiceListener sDefaultImpl;
      public IBinder mRemote;

      public VoiceListenerProxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public final IBinder asBinder()
      {
        return this.mRemote;
      }

      public final void onAsrBegin()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceListener");
          // transact returns false when the remote does not handle the code. Only then, and only
          // if a default implementation is set, is the call sent to it locally. Otherwise
          // readException rethrows any exception the remote recorded in the reply.
          if ((this.mRemote.transact(1, data, reply, 0)) || (VoiceListenerStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          VoiceListenerStub.getDefaultImpl().onAsrBegin();
          return;
        }
        finally
        {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      public final void onAsrCancel()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceListener");
          if ((this.mRemote.transact(6, data, reply, 0)) || (VoiceListenerStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          VoiceListenerStub.getDefaultImpl().onAsrCancel();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final void onAsrEnd()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceListener");
          if ((this.mRemote.transact(3, data, reply, 0)) || (VoiceListenerStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          VoiceListenerStub.getDefaultImpl().onAsrEnd();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final void onAsrFinalResult(String result)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceListener");
          // A null result is written as a null string, which the stub's readString returns as
          // null.
          data.writeString(result);
          if ((this.mRemote.transact(2, data, reply, 0)) || (VoiceListenerStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          VoiceListenerStub.getDefaultImpl().onAsrFinalResult(result);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final void onAsrFinishError(int errorCode, String errorMessage)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceListener");
          data.writeInt(errorCode);
          data.writeString(errorMessage);
          if ((this.mRemote.transact(4, data, reply, 0)) || (VoiceListenerStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          VoiceListenerStub.getDefaultImpl().onAsrFinishError(errorCode, errorMessage);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final void onAsrVolume(int volume)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceListener");
          // For example, volume 7 is sent as the int 7 under code 5 and arrives at the stub as
          // onAsrVolume(7).
          data.writeInt(volume);
          if ((this.mRemote.transact(5, data, reply, 0)) || (VoiceListenerStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          VoiceListenerStub.getDefaultImpl().onAsrVolume(volume);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
