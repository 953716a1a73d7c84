/*
 * getSyncSdkService returns a new, unbound SyncSdkServiceImpl on each call; SERVICE_NAME is the
 * service action it looks up, and CLIENT, SERVER and CURRENCY are setType values.
 */
package com.brisato.sync.sdk;

import android.content.Context;

public class SyncSdk {

	public static final String VERSION_NAME = "1.0.1";
	public static final int VERSION_CODE = 2;
	public static final String SERVICE_NAME = "ralvaren.sync.service";

	public static final int CLIENT=0;
	public static final int SERVER=1;
	public static final int CURRENCY=2;


	public static ISyncSdkService getSyncSdkService(Context context) {
		return new SyncSdkServiceImpl(context);
	}

}
