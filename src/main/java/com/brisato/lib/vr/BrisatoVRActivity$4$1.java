/*
 * Asks, on the UI thread, for just those permissions from an "e_rps" event that the package does
 * not hold yet. Each name is checked against the package, and the ones not granted go out in one
 * request under the activity's shared request code. The activity turns the result of that request
 * into a "cc_prst" event.
 */
package com.brisato.lib.vr;

import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public final class BrisatoVRActivity$4$1 implements Runnable {
    public BrisatoVRActivity$4 listener;
    public String[] names;

    public BrisatoVRActivity$4$1(BrisatoVRActivity$4 brisatoVRActivity$4, String[] strArr) {
        this.listener = brisatoVRActivity$4;
        this.names = strArr;
    }

    @Override
    public final void run() {
        int sdkVer = Build.VERSION.SDK_INT;
        BrisatoVR.logDebug("requestPermissions.SDK." + Build.VERSION.SDK_INT);
        int length = this.names.length;
        PackageManager packageManager = this.listener.activity.getPackageManager();
        String packageName = this.listener.activity.getPackageName();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < length; i++) {
            if (packageManager.checkPermission(this.names[i], packageName) != 0) {
                arrayList.add(this.names[i]);
                BrisatoVR.logDebug("NEED GRANT " + this.names[i]);
            }
        }
        // When every name is already granted, no request is made, so no "cc_prst" event follows.
        if (arrayList.size() > 0) {
            this.listener.activity.requestPermissions((String[]) arrayList.toArray(new String[arrayList.size()]), BrisatoVRActivity.permissionRequestCode);
        }
    }
}
