/*
 * Declares the calls the gesture service makes on the app: hover and gesture events delivered as
 * Bundles, plus queries for the app's version and whether its SDK is enabled.
 */
package ralvaren.gesture.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface through which the gesture service reports gesture and hover events.
 */
public interface IGestureListener extends IInterface {

	void onHoverEvent(Bundle data) throws RemoteException;

	void onGestureEvent(Bundle data) throws RemoteException;

	int getVersion() throws RemoteException;

	boolean isSdkEnable() throws RemoteException;

	public static abstract class Stub extends Binder implements IGestureListener {
		/**
		 * Attached in the constructor; a local lookup must use this exact string to find the stub.
		 */
		public static final String DESCRIPTOR = "ralvaren.gesture.sdk.IGestureListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
