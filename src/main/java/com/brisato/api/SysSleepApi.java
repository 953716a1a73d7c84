/*
 * Binder interface in the form an AIDL compile gives (interface, Stub and Proxy where used).
 */
package com.brisato.api;

/**
 * System sleep service bound by action com.brisato.action.sleepservice.
 */
public interface SysSleepApi extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.brisato.api.SysSleepApi
  {
    private static final java.lang.String DESCRIPTOR = "com.brisato.api.SysSleepApi";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.brisato.api.SysSleepApi interface,
     * generating a proxy if needed.
     */
    public static com.brisato.api.SysSleepApi asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.brisato.api.SysSleepApi))) {
        return ((com.brisato.api.SysSleepApi)iin);
      }
      return new com.brisato.api.SysSleepApi.Stub.Proxy(obj);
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
        case TRANSACTION_getSysSleepTime:
        {
          data.enforceInterface(descriptor);
          int _result = this.getSysSleepTime();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.brisato.api.SysSleepApi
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
      @Override public int getSysSleepTime() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getSysSleepTime, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    static final int TRANSACTION_getSysSleepTime = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public int getSysSleepTime() throws android.os.RemoteException;
}
