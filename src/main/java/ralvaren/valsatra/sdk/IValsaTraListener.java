/*
 * Declares the calls a listener registered with IValsaTraService answers. Stub attaches itself
 * under DESCRIPTOR and returns itself as its binder, so in this process queryLocalInterface on
 * that binder gives back the listener object.
 */
package ralvaren.valsatra.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface through which the 6DoF service asks for the SDK's state and reports device
 * state and pose events.
 */
public interface IValsaTraListener extends IInterface {

  int getFeature() throws RemoteException;

  int getVersion() throws RemoteException;

  boolean isSdkEnable() throws RemoteException;

  void onValsaTraDevice(int state, int type) throws RemoteException;

  void onValsaTraEvent(Bundle bundle) throws RemoteException;

  public static abstract class Stub extends Binder implements IValsaTraListener {
    /**
     * The string queryLocalInterface is matched against. A binder attached under another string is
     * not found as this interface.
     */
    public static final String DESCRIPTOR = "ralvaren.valsatra.sdk.IValsaTraListener";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
