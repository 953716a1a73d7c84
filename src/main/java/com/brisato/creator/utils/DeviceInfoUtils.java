/*
 * Builds a device-status JSON string with msgType 22 and a data object holding the MAC address,
 * battery percentage and storage byte counts. Battery comes from the sticky battery broadcast.
 * Available space comes from StatFs on the external storage root, and total space from a
 * reflective StorageManager call. A null context yields "{}". A JSON failure is printed, and
 * whatever had been added to jsonMsg by then is still returned.
 */
package com.brisato.creator.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

import ralvaren.udp.core.utils.NetworkManager;

public class DeviceInfoUtils {

    public static String getDeviceInfo(Context context) {
        JSONObject jsonMsg = new JSONObject();
        if (context != null) {
            float btry = 0.0f;
            // Registering a null receiver only returns the current sticky battery intent; nothing
            // stays registered.
            Intent batteryService = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryService != null) {
                int curLevel = batteryService.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int total = batteryService.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // The cast happens before the division, so this is float division. For example,
                // level 45 of scale 50 gives 90.0. A missing extra reads as -1.
                btry = (float) (curLevel * 100) / total;
            }

            String mac = NetworkManager.getMac(context);

            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSizeLong();
            long availCount = sf.getAvailableBlocksLong();
            // Free bytes are free blocks times block size. For example, 1000 blocks of 4096 bytes
            // give 4,096,000.
            long avail = availCount * blockSize;
            long total = 0;

            StorageManager mStorageManager = (StorageManager) context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
            try {
                jsonMsg.put("msgType", 22);
                JSONObject devObject = new JSONObject();
                devObject.put("mac", mac);
                devObject.put("battery", btry);
                JSONObject storageObj = new JSONObject();
                storageObj.put("available", avail);
                // With no StorageManager, the whole "storage" object is left out, including
                // "available".
                if (mStorageManager != null) {
                    // The reflective call can fail. The total is then left out and the
                    // rest of the message is still returned.
                    try {
                        Method method = mStorageManager.getClass().getMethod("getPrimaryStorageSize");
                        method.setAccessible(true);
                        total = (long) method.invoke(mStorageManager);
                        storageObj.put("total", total);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    devObject.put("storage", storageObj);
                }
                jsonMsg.put("data", devObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonMsg.toString();
    }

}
