/*
 * Binder interface in the form an AIDL compile gives (interface, Stub and Proxy where used).
 */
package com.brisato.sysrender;

import com.brisato.sysrender.pub.SysProtectedBoundary;

/**
 * State callbacks the system render service sends to one client (apps, views, windows, keys, dialogs, boundary, events and data).
 */
public interface ISysRenderStateListener extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.brisato.sysrender.ISysRenderStateListener
  {
    private static final java.lang.String DESCRIPTOR = "com.brisato.sysrender.ISysRenderStateListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.brisato.sysrender.ISysRenderStateListener interface,
     * generating a proxy if needed.
     */
    public static com.brisato.sysrender.ISysRenderStateListener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.brisato.sysrender.ISysRenderStateListener))) {
        return ((com.brisato.sysrender.ISysRenderStateListener)iin);
      }
      return new com.brisato.sysrender.ISysRenderStateListener.Stub.Proxy(obj);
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
        case TRANSACTION_onAppStateChanged:
        {
          data.enforceInterface(descriptor);
          com.brisato.sysrender.AppInfo _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.brisato.sysrender.AppInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onAppStateChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onViewStateChanged:
        {
          data.enforceInterface(descriptor);
          com.brisato.sysrender.AppInfo _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.brisato.sysrender.AppInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onViewStateChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onWindowChanged:
        {
          data.enforceInterface(descriptor);
          com.brisato.sysrender.WindowInfo _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.brisato.sysrender.WindowInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onWindowChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onAppKeyEvent:
        {
          data.enforceInterface(descriptor);
          android.view.KeyEvent _arg0;
          if ((0!=data.readInt())) {
            _arg0 = android.view.KeyEvent.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onAppKeyEvent(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSysUIDialogChanged:
        {
          data.enforceInterface(descriptor);
          com.brisato.sysrender.NSRDialogInfo _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.brisato.sysrender.NSRDialogInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onSysUIDialogChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onProtectedBoundaryChanged:
        {
          data.enforceInterface(descriptor);
          SysProtectedBoundary _arg0;
          if ((0!=data.readInt())) {
            _arg0 = SysProtectedBoundary.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onProtectedBoundaryChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onRevEvent:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int[] _arg2;
          _arg2 = data.createIntArray();
          this.onRevEvent(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onRevData:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          android.os.Bundle _arg2;
          if ((0!=data.readInt())) {
            _arg2 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg2 = null;
          }
          this.onRevData(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onStartOnWindow:
        {
          data.enforceInterface(descriptor);
          String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _result = this.onStartOnWindow(_arg0, _arg1, _arg2);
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
    private static class Proxy implements com.brisato.sysrender.ISysRenderStateListener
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
      @Override public void onAppStateChanged(com.brisato.sysrender.AppInfo info) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((info!=null)) {
            _data.writeInt(1);
            info.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onAppStateChanged, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onViewStateChanged(com.brisato.sysrender.AppInfo info) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((info!=null)) {
            _data.writeInt(1);
            info.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onViewStateChanged, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onWindowChanged(com.brisato.sysrender.WindowInfo info) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((info!=null)) {
            _data.writeInt(1);
            info.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onWindowChanged, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onAppKeyEvent(android.view.KeyEvent event) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((event!=null)) {
            _data.writeInt(1);
            event.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onAppKeyEvent, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSysUIDialogChanged(com.brisato.sysrender.NSRDialogInfo info) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((info!=null)) {
            _data.writeInt(1);
            info.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSysUIDialogChanged, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onProtectedBoundaryChanged(SysProtectedBoundary boundary) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((boundary!=null)) {
            _data.writeInt(1);
            boundary.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onProtectedBoundaryChanged, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onRevEvent(int eventId, int sourceId, int[] data) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(eventId);
          _data.writeInt(sourceId);
          _data.writeIntArray(data);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onRevEvent, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onRevData(int eventId, int sourceId, android.os.Bundle data) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(eventId);
          _data.writeInt(sourceId);
          if ((data!=null)) {
            _data.writeInt(1);
            data.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onRevData, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public int onStartOnWindow(String packageName, int windowId, int mode) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          _data.writeInt(windowId);
          _data.writeInt(mode);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onStartOnWindow, _data, _reply, 0);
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
    static final int TRANSACTION_onAppStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onViewStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onWindowChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onAppKeyEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onSysUIDialogChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_onProtectedBoundaryChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_onRevEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_onRevData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_onStartOnWindow = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
  }
  public void onAppStateChanged(com.brisato.sysrender.AppInfo info) throws android.os.RemoteException;
  public void onViewStateChanged(com.brisato.sysrender.AppInfo info) throws android.os.RemoteException;
  public void onWindowChanged(com.brisato.sysrender.WindowInfo info) throws android.os.RemoteException;
  public void onAppKeyEvent(android.view.KeyEvent event) throws android.os.RemoteException;
  public void onSysUIDialogChanged(com.brisato.sysrender.NSRDialogInfo info) throws android.os.RemoteException;
  public void onProtectedBoundaryChanged(SysProtectedBoundary boundary) throws android.os.RemoteException;
  public void onRevEvent(int eventId, int sourceId, int[] data) throws android.os.RemoteException;
  public void onRevData(int eventId, int sourceId, android.os.Bundle data) throws android.os.RemoteException;
  public int onStartOnWindow(String packageName, int windowId, int mode) throws android.os.RemoteException;
}
