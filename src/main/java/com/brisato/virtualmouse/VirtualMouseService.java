/*
 * Client view of the virtual mouse pointer: moveTo places it at integer x, y, and show and hide
 * toggle it. VirtualMouseServiceStub attaches itself under DESCRIPTOR for local lookup.
 */
package com.brisato.virtualmouse;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Virtual mouse pointer service of the headset OS. Its wire contract belongs to that service and is
 * not part of this app, so asInterface reaches a service living in this process only and gives null
 * for any other binder.
 */
public interface VirtualMouseService extends IInterface {

	void moveTo(int x, int y) throws RemoteException;

	boolean isConnected() throws RemoteException;

	void show() throws RemoteException;

	void hide() throws RemoteException;

	public static abstract class VirtualMouseServiceStub extends Binder implements VirtualMouseService {
		public static final String DESCRIPTOR = "com.brisato.virtualmouse.VirtualMouseService";

		public VirtualMouseServiceStub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, or for one without a local VirtualMouseService under
		 * DESCRIPTOR. Callers must check the result before calling moveTo or show.
		 */
		public static VirtualMouseService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof VirtualMouseService ? (VirtualMouseService) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
