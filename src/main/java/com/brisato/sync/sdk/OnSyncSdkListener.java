/*
 * Callbacks an app implements to hear from the phone-sync client. They cover readiness of the
 * service, connection and data state, device info, the pairing code, and the input, payment, user,
 * account and other messages sent from the phone.
 */
package com.brisato.sync.sdk;

import java.util.Map;

public interface OnSyncSdkListener {

	void onSyncServiceReady(boolean isReady);

	void onSyncConnState(int state, String code);

	void onSyncDataState(int state, int type, String msg);

	void onSyncInput(int index, String input);

	void onSyncPay(String orderId, String productId, String productName, double price, Map<String, String> dev);

	void onSyncPayResult(int state, String orderId, double price);

	void onSyncUser(boolean hard, String userName, String md5);

	void onSyncAccount(long userId, String userName, double coins, int sex, String birthday, long score);

	void onSyncOther(int type, String msg);

	void onDeviceInfo(int state, String deviceName, String version);

	void onCode(String code);
}
