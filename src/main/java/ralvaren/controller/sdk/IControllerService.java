/*
 * Declares what an app can ask of the controller service: connecting and disconnecting Bluetooth
 * devices, polling per-device event snapshots as Bundles and key states as int arrays, listing
 * devices and ids, reading and writing parameters and hand mode, and registering an
 * IControllerListener to receive pushed events. Stub attaches itself under DESCRIPTOR, and
 * asInterface returns a usable object only for a binder created in this process.
 */
package ralvaren.controller.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the controller service ("ralvaren.controller.service"), a device service.
 * Its wire contract belongs to that service and is not part of this app, so asInterface reaches a
 * service living in this process only and gives null for any other binder.
 */
public interface IControllerService extends IInterface {

	int checkAutoConn(String address) throws RemoteException;

	void connect(BluetoothDevice device) throws RemoteException;

	void disconnect(BluetoothDevice device) throws RemoteException;

	/**
	 * Each getter returns a snapshot Bundle for one deviceId, in the same key layout that the
	 * event classes unpack.
	 */
	Bundle getCBikeEvent(int deviceId) throws RemoteException;

	Bundle getCBlinkEvent(int deviceId) throws RemoteException;

	Bundle getCBrainEvent(int deviceId) throws RemoteException;

	Bundle getCFiveDTechEvent(int deviceId) throws RemoteException;

	Bundle getCGestureEvent(int deviceId) throws RemoteException;

	Bundle getCMotionEvent(int deviceId) throws RemoteException;

	Bundle getCQuatEvent(int deviceId) throws RemoteException;

	Bundle getCTouchEvent(int deviceId) throws RemoteException;

	Bundle getCTouchEvent2(int deviceId, int type) throws RemoteException;

	Bundle getCPoseEvent(int deviceId, int angleType) throws RemoteException;

	Bundle getCSensorEvent(int deviceId, int sensorType) throws RemoteException;

	int[] getCKeyState(int deviceId) throws RemoteException;

	int[] getCKeyState2(int deviceId, int upOrDown) throws RemoteException;

	Bundle[] getDevices() throws RemoteException;

	String[] getSupportDevices() throws RemoteException;

	int[] getDeviceIds() throws RemoteException;

	String getParameters(String key) throws RemoteException;

	void setParameters(String params) throws RemoteException;

	int getDeviceMode(String address) throws RemoteException;

	int getHandMode() throws RemoteException;

	void setHandMode(int mode) throws RemoteException;

	int getVersion() throws RemoteException;

	boolean isNoloConnected(int deviceId) throws RemoteException;

	/**
	 * Pair every registration with unregisterListener, passing the same listener object.
	 */
	void registerListener(IControllerListener listener) throws RemoteException;

	void unregisterListener(IControllerListener listener) throws RemoteException;

	void enableToast(boolean enable) throws RemoteException;

	public static abstract class Stub extends Binder implements IControllerService {
		public static final String DESCRIPTOR = "ralvaren.controller.sdk.IControllerService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. queryLocalInterface returns the attached interface only for a
		 * binder living in this process, while a proxy to a remote binder gives null, and so does
		 * an object that is not an IControllerService, so callers must check the result for null.
		 */
		public static IControllerService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IControllerService ? (IControllerService) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
