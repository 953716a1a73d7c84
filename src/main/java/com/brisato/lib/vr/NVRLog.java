package com.brisato.lib.vr;

import android.util.Log;

/**
 * Wraps android Log with one tag and a per-level gate; each method logs only when DEBUG is on and
 * its slot in levelEnabled (0 error to 4 verbose) is true.
 */
public class NVRLog {

	public static boolean DEBUG = true;

	public static String LOG_TAG = "ccc";
	public static int LOG_LEVEL = -1;

	public static boolean[] levelEnabled = { true /* error */, true /* warn */, false /* info */, false /* debug */,
			false /* verbose */ };

	/**
	 * Level n enables slots 0..n, e.g. 2 enables error, warn and info. A negative level disables
	 * all slots and turns DEBUG off, which nothing here turns back on; levels above 4 leave the
	 * slots unchanged.
	 */
	public static void setLogLev(int level) {
		Log.i(LOG_TAG, "log level: " + level);
		LOG_LEVEL = level;
		if (level < 0) {
			DEBUG = false;
		}
		if (level > levelEnabled.length - 1) {
			Log.w(LOG_TAG, "INVALID LOG LEVEL: " + level);
			return;
		}
		for (int i = 0; i < levelEnabled.length; i++) {
			if (i <= level) {
				levelEnabled[i] = true;
			} else {
				levelEnabled[i] = false;
			}
		}
	}

	public static void e(String message) {
		if (DEBUG && levelEnabled[0]) {
			Log.e(LOG_TAG, message);
		}
	}

	public static void w(String message) {
		if (DEBUG && levelEnabled[1]) {
			Log.w(LOG_TAG, message);
		}
	}

	public static void i(String message) {
		if (DEBUG && levelEnabled[2]) {
			Log.i(LOG_TAG, message);
		}
	}

	public static void d(String message) {
		if (DEBUG && levelEnabled[3]) {
			Log.d(LOG_TAG, message);
		}
	}

	public static void v(String message) {
		if (DEBUG && levelEnabled[4]) {
			Log.v(LOG_TAG, message);
		}
	}

}
