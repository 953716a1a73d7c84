/*
 * Declares what an app can ask of the gesture service: turning gestures on or off, reading the
 * version and camera-gesture support, and registering an IGestureListener to receive events.
 */
package ralvaren.gesture.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the gesture service ("ralvaren.gesture.service"), a device service. Its wire
 * contract belongs to that service and is not part of this app, so asInterface reaches a service
 * living in this process only and gives null for any other binder.
 */
public interface IGestureService extends IInterface {

	void enableGesture(boolean enable) throws RemoteException;

	int getVersion() throws RemoteException;

	boolean isCameraGesture() throws RemoteException;

	void registerListener(IGestureListener listener) throws RemoteException;

	void unregisterListener(IGestureListener listener) throws RemoteException;

	public static abstract class Stub extends Binder implements IGestureService {
		public static final String DESCRIPTOR = "ralvaren.gesture.sdk.IGestureService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null; otherwise only an in-process object attached under DESCRIPTOR
		 * that implements IGestureService is returned, a remote proxy gives null, and callers must
		 * check before use.
		 */
		public static IGestureService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IGestureService ? (IGestureService) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
