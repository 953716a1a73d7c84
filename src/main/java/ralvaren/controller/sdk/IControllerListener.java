/*
 * Declares the calls the controller service makes on the app: queries for SDK state such as
 * version, motion type and mode flags, and callbacks that push battery level, connection state and
 * input events. Each event arrives as a Bundle, which classes such as CMotionEvent and CQuatEvent
 * unpack by key. Stub attaches itself under DESCRIPTOR in its constructor, so a local lookup with
 * that string returns the stub object itself.
 */
package ralvaren.controller.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface through which the controller service calls the app: the SDK state it asks
 * for and the events it reports, each event as a Bundle.
 */
public interface IControllerListener extends IInterface {

	int getVersion() throws RemoteException;

	int getCMotionType() throws RemoteException;

	boolean isForce() throws RemoteException;

	boolean isSdkEnable() throws RemoteException;

	boolean isGoogleMode() throws RemoteException;

	boolean isXVREngine() throws RemoteException;

	boolean isCamreaGesture() throws RemoteException;

	/**
	 * The device is identified by a Bundle rather than a typed object; its keys come from the
	 * service.
	 */
	void onBatteryLevel(int level, Bundle device) throws RemoteException;

	void onDeviceConnectState(int state, Bundle device) throws RemoteException;

	void onEvent(int type, int status, Bundle bun) throws RemoteException;

	void onCKeyDown(Bundle bun) throws RemoteException;

	void onCKeyUp(Bundle bun) throws RemoteException;

	void onCBikeEvent(Bundle bun) throws RemoteException;

	void onCBlinkEvent(Bundle bun) throws RemoteException;

	void onCBrainEvent(Bundle bun) throws RemoteException;

	void onCFiveDTechEvent(Bundle bun) throws RemoteException;

	void onCGestureEvent(Bundle bun) throws RemoteException;

	void onCMotionEvent(Bundle bun) throws RemoteException;

	void onCQuatEvent(Bundle bun) throws RemoteException;

	void onCRotationEvent(Bundle bun) throws RemoteException;

	void onCSensorEvent(Bundle bun) throws RemoteException;

	void onCTouchEvent(Bundle bun) throws RemoteException;

	public static abstract class Stub extends Binder implements IControllerListener {
		/**
		 * Local lookups must use this exact string to find the stub; any change here breaks them.
		 */
		public static final String DESCRIPTOR = "ralvaren.controller.sdk.IControllerListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			// The stub is itself a Binder, so it serves as its own binder object.
			return this;
		}
	}
}
