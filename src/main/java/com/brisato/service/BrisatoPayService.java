/*
 * Lazily created singleton that logs its version string once on construction. It also has static
 * helpers that log messages prefixed with BrisatoPayService-> under a shared log tag.
 */
package com.brisato.service;

import android.util.Log;

public class BrisatoPayService{
	public static final String TAG = "ccc";
	public static final String VERSION = "V1.3.8.20191101";

	public volatile static BrisatoPayService instance;

	/**
	 * Double-checked locking: the volatile field and the second null check inside the lock keep
	 * two racing threads from each creating an instance.
	 */
	public static BrisatoPayService getInstance() {
		if (instance == null) {
			synchronized (BrisatoPayService.class) {
				if (instance == null) {
					instance = new BrisatoPayService();
				}
			}
		}
		return instance;
	}

	public BrisatoPayService() {
		Log.d(TAG, "[BrisatoSDKProService] Version : " + VERSION);
	}


	public static void logD(String message){
		Log.d(TAG, "BrisatoPayService->" + message);
	}

	public static void logW(String message){
		Log.w(TAG, "BrisatoPayService->" + message);
	}

	public static void logE(String message){
		Log.e(TAG, "BrisatoPayService->" + message);
	}
}
