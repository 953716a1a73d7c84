/*
 * Reports whether an active network is connected, by delegating to Utils.
 */
package com.brisato.creator.utils;

import android.content.Context;

public class NetworkUtil {

    public static boolean isConnected(Context context) {
        return Utils.isNetworkConnected(context);
    }
}
