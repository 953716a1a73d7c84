/*
 * Keeps the given Bundle reference as is; the field is final, but the Bundle's contents stay
 * mutable.
 */
package com.brisato.sync.sdk;

import android.os.Bundle;

/**
 * A device connected through the sync service, as it reports it; data holds its values.
 */
public class SyncDevice {
	public final Bundle data;

	public SyncDevice(Bundle data) {
		this.data = data;
	}
}
