/*
 * Binder interface in the form an AIDL compile gives (interface, Stub and Proxy where used).
 */
package com.brisato.sysrender;

/**
 * Action callback of a system-UI dialog shown by the system render service.
 */
public interface ISysRenderUICallback extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.brisato.sysrender.ISysRenderUICallback
  {
    private static final java.lang.String DESCRIPTOR = "com.brisato.sysrender.ISysRenderUICallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.brisato.sysrender.ISysRenderUICallback interface,
     * generating a proxy if needed.
     */
    public static com.brisato.sysrender.ISysRenderUICallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.brisato.sysrender.ISysRenderUICallback))) {
        return ((com.brisato.sysrender.ISysRenderUICallback)iin);
      }
      return new com.brisato.sysrender.ISysRenderUICallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      switch (code)
      {
        case TRANSACTION_onAction:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int[] _arg2;
          _arg2 = data.createIntArray();
          this.onAction(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.brisato.sysrender.ISysRenderUICallback
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onAction(int dialogId, int actionId, int[] optParams) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(dialogId);
          _data.writeInt(actionId);
          _data.writeIntArray(optParams);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onAction, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    static final int TRANSACTION_onAction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public void onAction(int dialogId, int actionId, int[] optParams) throws android.os.RemoteException;
}
