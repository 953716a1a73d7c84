/*
 * Callback contract that the phone-sync service calls into. It reports connection and data state,
 * device info, the pairing code, and account, user, payment and other messages from the phone. A
 * listener subclasses Stub, which acts as its own binder.
 */
package com.brisato.sync.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface through which the phone-sync service relays what the phone sends.
 */
public interface ISyncListener extends IInterface {

	int getType() throws RemoteException;

	void onCode(String code) throws RemoteException;

	void onDeviceInfo(int state, String deviceName, String version) throws RemoteException;

	void onSyncAccount(long userId, String userName, double coins, int sex, String birthday, long score) throws RemoteException;

	void onSyncConnState(int state, String code) throws RemoteException;

	void onSyncDataState(int state, int type, String msg) throws RemoteException;

	void onSyncOther(int type, String msg) throws RemoteException;

	void onSyncPay(String orderId, String productId, String productName, double price, Map dev) throws RemoteException;

	void onSyncPayResult(int state, String orderId, double price) throws RemoteException;

	void onSyncUser(boolean hard, String userName, String md5) throws RemoteException;

	public static abstract class Stub extends Binder implements ISyncListener {
		public static final String DESCRIPTOR = "com.brisato.sync.sdk.ISyncListener";

		public Stub() {
			// Registering under DESCRIPTOR makes queryLocalInterface on this binder return this
			// same object.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
