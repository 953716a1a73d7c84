/*
 * Defines the control contract for a voice recognizer, and the Binder code that carries those
 * calls between processes. Its operations start, stop and cancel recording, toggle voice, set two
 * integers and register callbacks. A client wraps the service binder with
 * VoiceServiceStub.asInterface and calls a VoiceServiceProxy, which writes the token and
 * arguments, sends one of ten fixed codes and reads the reply. VoiceServiceStub.onTransact decodes
 * the same code and calls the concrete implementation. A registered listener travels as a binder
 * that the service side turns back into a callable VoiceListener, so the service can later invoke
 * callbacks in the client. Booleans travel as ints, with 1 for true and 0 for false.
 */
package com.brisato.voicedriver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface VoiceService extends IInterface
{
  public abstract void cancelRecognizer()
    throws RemoteException;

  public abstract boolean getEnableVoice()
    throws RemoteException;

  public abstract boolean isMicrophoneVoice()
    throws RemoteException;

  public abstract void registerListener(VoiceListener listener)
    throws RemoteException;

  public abstract void setEnableVoice(boolean enable)
    throws RemoteException;

  public abstract void setPID(int pid)
    throws RemoteException;

  public abstract void setPROP(int prop)
    throws RemoteException;

  public abstract void startRecording()
    throws RemoteException;

  public abstract void stopRecording()
    throws RemoteException;

  public abstract void unregisterListener(VoiceListener listener)
    throws RemoteException;

  /**
   * Concrete subclasses supply the ten operations and asBinder, which this abstract class leaves
   * to them.
   */
  public static abstract class VoiceServiceStub extends Binder
    implements VoiceService
  {
    /**
     * Always returns null. In each proxy method the redirect to a default implementation therefore
     * never runs, and a false transact still goes on to readException.
     */
    public static VoiceService getDefaultImpl()
    {
      return null;
    }

    /**
     * Resolves a binder the same way as VoiceListenerStub.asInterface. It returns null for null,
     * the local object when queryLocalInterface finds a VoiceService under this descriptor, and
     * otherwise a new proxy.
     */
    public static VoiceService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.brisato.voicedriver.IVoiceService");
      if ((localInterface != null) && ((localInterface instanceof VoiceService)))
        return (VoiceService)localInterface;
      return new VoiceServiceProxy(binder);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // enable starts false and only code 6 changes it, so every other case leaves it untouched.
      boolean enable = false;
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // interface descriptor query
      case 1598968902:
        reply.writeString("com.brisato.voicedriver.IVoiceService");
        return true;
      case 10:
        data.enforceInterface("com.brisato.voicedriver.IVoiceService");
        cancelRecognizer();
        reply.writeNoException();
        return true;
      case 9:
        data.enforceInterface("com.brisato.voicedriver.IVoiceService");
        stopRecording();
        reply.writeNoException();
        return true;
      case 8:
        data.enforceInterface("com.brisato.voicedriver.IVoiceService");
        startRecording();
        reply.writeNoException();
        return true;
      case 7:
        data.enforceInterface("com.brisato.voicedriver.IVoiceService");
        // The no-exception header is written before the value, so the proxy must call
        // readException before readInt.
        boolean enableVoice = getEnableVoice();
        reply.writeNoException();
        int enableValue = 0;
        if (enableVoice)
          enableValue = 1;
        reply.writeInt(enableValue);
        return true;
      case 6:
        data.enforceInterface("com.brisato.voicedriver.IVoiceService");
        // Any nonzero int counts as true. For example, 2 sets enable to true and 0 leaves it
        // false.
        if (data.readInt() != 0)
          enable = true;
        setEnableVoice(enable);
        reply.writeNoException();
        return true;
      case 5:
        data.enforceInterface("com.brisato.voicedriver.IVoiceService");
        boolean microphoneVoice = isMicrophoneVoice();
        reply.writeNoException();
        int microphoneValue = 0;
        if (microphoneVoice)
          microphoneValue = 1;
        reply.writeInt(microphoneValue);
        return true;
      case 4:
        data.enforceInterface("com.brisato.voicedriver.IVoiceService");
        setPROP(data.readInt());
        reply.writeNoException();
        return true;
      case 3:
        data.enforceInterface("com.brisato.voicedriver.IVoiceService");
        setPID(data.readInt());
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.brisato.voicedriver.IVoiceService");
        // The listener arrives as a binder, and asInterface turns it into the same-process object
        // or a VoiceListenerProxy. A null binder becomes a null listener.
        unregisterListener(VoiceListener.VoiceListenerStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      // Case 1 has no body, so control drops out of the switch to the registerListener handling
      // below it.
      case 1:
      }
      data.enforceInterface("com.brisato.voicedriver.IVoiceService");
      registerListener(VoiceListener.VoiceListenerStub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      return true;
    }

    /**
     * Client-side wrapper that holds only the remote binder. Each call passes flags 0, so it
     * blocks until the service replies, and it recycles both parcels in finally even if transact
     * or readException throws.
     */
    public static final class VoiceServiceProxy
      implements VoiceService
    {
      public IBinder mRemote;

      public VoiceServiceProxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public final IBinder asBinder()
      {
        return this.mRemote;
      }

      public final void registerListener(VoiceListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceService");
          // A null listener is sent as a null binder, so the stub passes null to registerListener.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          // Because getDefaultImpl returns null, this condition is always true and the method
          // always ends in readException. That call rethrows any exception the service wrote into
          // the reply.
          if ((this.mRemote.transact(1, data, reply, 0)) || (VoiceService.VoiceServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          VoiceService.VoiceServiceStub.getDefaultImpl().registerListener(listener);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final void unregisterListener(VoiceListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceService");
          // Unregistering must send the same listener's binder that was registered, so the service
          // side can match it.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          if ((this.mRemote.transact(2, data, reply, 0)) || (VoiceService.VoiceServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          VoiceService.VoiceServiceStub.getDefaultImpl().unregisterListener(listener);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final void cancelRecognizer()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceService");
          if ((this.mRemote.transact(10, data, reply, 0)) || (VoiceService.VoiceServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          VoiceService.VoiceServiceStub.getDefaultImpl().cancelRecognizer();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final boolean getEnableVoice()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceService");
          // Value-returning calls test the reverse way from the void ones. They redirect only when
          // transact is false and a default exists. Otherwise they read the exception header and
          // then the int, where any nonzero value means true.
          if ((!this.mRemote.transact(7, data, reply, 0)) && (VoiceService.VoiceServiceStub.getDefaultImpl() != null))
            return VoiceService.VoiceServiceStub.getDefaultImpl().getEnableVoice();
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final boolean isMicrophoneVoice()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceService");
          if ((!this.mRemote.transact(5, data, reply, 0)) && (VoiceService.VoiceServiceStub.getDefaultImpl() != null))
            return VoiceService.VoiceServiceStub.getDefaultImpl().isMicrophoneVoice();
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final void setEnableVoice(boolean enable)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceService");
          // true is sent as 1 and false as 0, which the stub's nonzero test turns back into the
          // same boolean.
          data.writeInt(enable ? 1 : 0);
          if ((this.mRemote.transact(6, data, reply, 0)) || (VoiceService.VoiceServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          VoiceService.VoiceServiceStub.getDefaultImpl().setEnableVoice(enable);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final void setPID(int pid)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceService");
          // The int is passed unchanged, and onTransact hands the same value to setPID under code
          // 3. setPROP does the same under code 4.
          data.writeInt(pid);
          if ((this.mRemote.transact(3, data, reply, 0)) || (VoiceService.VoiceServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          VoiceService.VoiceServiceStub.getDefaultImpl().setPID(pid);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final void setPROP(int prop)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceService");
          data.writeInt(prop);
          if ((this.mRemote.transact(4, data, reply, 0)) || (VoiceService.VoiceServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          VoiceService.VoiceServiceStub.getDefaultImpl().setPROP(prop);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final void startRecording()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceService");
          // Start, stop and cancel send only the token, under codes 8, 9 and 10, and read back
          // only the exception header.
          if ((this.mRemote.transact(8, data, reply, 0)) || (VoiceService.VoiceServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          VoiceService.VoiceServiceStub.getDefaultImpl().startRecording();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public final void stopRecording()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.brisato.voicedriver.IVoiceService");
          // Code 9 must match the stub's case 9, which calls stopRecording. A mismatch would run a
          // different operation on the service.
          if ((this.mRemote.transact(9, data, reply, 0)) || (VoiceService.VoiceServiceStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          VoiceService.VoiceServiceStub.getDefaultImpl().stopRecording();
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
