/*
 * Methods a client calls on the phone-sync service. It can set or read the pairing code, list
 * connected devices as Bundles, push account, user, payment and other sync messages, and register
 * ISyncListener callbacks. Stub attaches itself under DESCRIPTOR, and asInterface looks only for
 * that local interface.
 */
package com.brisato.sync.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of the phone-sync service ("ralvaren.sync.service"), a system service. Its wire
 * contract belongs to that service and is not part of this app, so asInterface reaches a service
 * living in this process only and gives null for any other binder.
 */
public interface ISyncService extends IInterface {

	void setCode(String code) throws RemoteException;

	void disconnect() throws RemoteException;

	String getCode() throws RemoteException;

	Bundle[] getConnDevices() throws RemoteException;

	boolean isEnable() throws RemoteException;

	void syncCheck() throws RemoteException;

	void syncAccount(long userId, String userName, double coins, int sex, String birthday, long score) throws RemoteException;

	void syncOther(int msgType, String msg) throws RemoteException;

	void syncPay(String orderId, String productId, String productName, double price, Map dev) throws RemoteException;

	void syncPayResult(int state, String orderId, double price) throws RemoteException;

	void syncUser(boolean hard, String userName, String md5) throws RemoteException;

	/**
	 * The listener must subclass ISyncListener.Stub so that it has a binder the service can hold
	 * and call back through.
	 */
	void registerListener(ISyncListener listener) throws RemoteException;

	void unregisterListener(ISyncListener listener) throws RemoteException;

	public static abstract class Stub extends Binder implements ISyncService {
		public static final String DESCRIPTOR = "com.brisato.sync.sdk.ISyncService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder and for any binder whose queryLocalInterface does not
		 * yield an ISyncService under DESCRIPTOR, so callers must check the result before making
		 * any call.
		 */
		public static ISyncService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof ISyncService ? (ISyncService) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
