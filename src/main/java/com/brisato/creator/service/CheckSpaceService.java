/*
 * A started, non-bindable service that prepares a stat directory when created. For each start
 * command it runs a cache directory space check with the TOKEN extra, then stops itself.
 */
package com.brisato.creator.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brisato.creator.utils.FileUtils;

public class CheckSpaceService extends Service {
    public CheckSpaceService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FileUtils.creatorStatDir();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //检查空间
        if (intent == null) {
            // A null intent skips the check and only stops the service.
            stopSelf();
            return START_NOT_STICKY;
        }
        String token = intent.getStringExtra("TOKEN");
        FileUtils.checkCacheDirSpace(token);
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
