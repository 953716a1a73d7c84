/*
 * Declares the service calls: version, the current event bundle, rotation and connection state,
 * reset, and registering or removing IValsaTraListener callbacks. Stub attaches itself under
 * DESCRIPTOR, and asInterface maps a binder back to the object attached that way.
 */
package ralvaren.valsatra.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the 6DoF service ("ralvaren.valsatra.service"), a device service. Its wire
 * contract belongs to that service and is not part of this app, so asInterface reaches a service
 * living in this process only and gives null for any other binder.
 */
public interface IValsaTraService extends IInterface {

  int getVersion() throws RemoteException;

  Bundle getValsaTraEvent() throws RemoteException;

  boolean isRotationEnable() throws RemoteException;

  boolean isValsaTraConn() throws RemoteException;

  void reset() throws RemoteException;

  /**
   * Takes the same listener type that unregisterListener later removes.
   */
  void registerListener(IValsaTraListener listener) throws RemoteException;

  void unregisterListener(IValsaTraListener listener) throws RemoteException;

  public static abstract class Stub extends Binder implements IValsaTraService {
    public static final String DESCRIPTOR = "ralvaren.valsatra.sdk.IValsaTraService";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IValsaTraService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      // Gives the object attached to this binder under DESCRIPTOR, if there is one.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A local object of another type gives null rather than a ClassCastException, and so does a
      // binder with no local interface.
      return iin instanceof IValsaTraService ? (IValsaTraService) iin : null;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
