/*
 * Client facade over the phone-sync service. The lifecycle calls onStart, onResume, onPause and
 * onStop drive the binding, and connect and disconnect manage pairing by code. The sync methods
 * push account, user, payment, input and other messages to the phone, and connected devices come
 * back as SyncDevice objects.
 */
package com.brisato.sync.sdk;

import android.os.Handler;

import java.util.List;
import java.util.Map;

/**
 * Obtained from SyncSdk.getSyncSdkService. onStart binds the phone-sync service; what it relays
 * reaches the OnSyncSdkListener.
 */
public interface ISyncSdkService {

	void connect(String code);

	void disconnect();

	String getCode();

	List<SyncDevice> getConnDevices();

	boolean isEnable();

	boolean isSyncReady();

	void onPause();

	void onResume();

	void onStart();

	void onStop();

	void setMainHandler(Handler mainHandler);

	void setOnSyncSdkListener(OnSyncSdkListener listener);

	void setType(int type);

	void syncAccount(long userId, String userName, double coins, int sex, String birthday, long score);

	void syncInput(int inputType, String inputTxt);

	void syncOther(int msgType, String msg);

	void syncPay(String orderId, String productId, String productName, double price, Map<String, String> dev);

	void syncPayResult(int state, String orderId, double price);

	void syncUser(boolean hard, String userName, String md5);
}
