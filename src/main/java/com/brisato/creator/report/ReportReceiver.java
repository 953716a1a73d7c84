/*
 * Re-initialises ReportManager when the system reports boot completion and ignores every other
 * broadcast.
 */
package com.brisato.creator.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled by ReportManager while reports are on: after a reboot it sets the upload alarm again.
 */
public class ReportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            ReportManager.getInstance().init(context);
        }
    }
}
