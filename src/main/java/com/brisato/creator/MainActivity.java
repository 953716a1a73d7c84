/*
 * Main screen activity that turns system broadcasts and media-store changes into static flags on
 * CreatorHelper and into refresh messages for the scene. onCreate requests missing permissions and
 * creates the cache directories. It then registers a media observer and receivers for
 * connectivity, storage mounts, shutdown, screenshot, close-app, USB and volume events, scans the
 * SD devices, builds the background audio player and starts ReportWorkService. onDestroy undoes
 * each registration. Lifecycle callbacks drive the audio player: resume starts it, pause pauses
 * it, destroy releases it. Login details are kept in a private preferences file.
 */
package com.brisato.creator;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import c.f.a.q;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.manager.DeviceManager;
import com.brisato.creator.data.manager.NptManager;
import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.report.ReportManager;
import com.brisato.creator.report.ReportWorkService;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.BackgroundAudioPlayer;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.Log4jUtil;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.SoundPoolUtils;
import com.brisato.creator.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import x.core.GlobalApplication;

public class MainActivity extends BaseActivity {




    /**
     * Each receiver is created and registered in onCreate and unregistered in onDestroy. The null
     * checks there skip receivers that were never created.
     */
    public USBReceiver usbReceiver;
    public BackgroundAudioPlayer allBackgroundAudioPlayer;


    public SharedPreferences mSharedPreferences;

    public TFStateReceiver tfBroadcastReceiver;
    public ShutDownReceiver shutDownReceiver;
    public ScreenShotReceiver screenShotReceiver;
    public CloseAppReceiver closeAppReceiver;

    public NetworkStateReceiver mReceiver;
    /**
     * Keeps only a weak reference to the activity, so a queued message does not keep a finished
     * activity reachable. Built with the no-argument Handler constructor during construction, so
     * it uses the looper of the thread that creates the activity.
     */
    public WeakHandler<Activity> handler = new WeakHandler<>(this);

    public static class WeakHandler<T> extends Handler {
        /**
         * May be cleared once the activity is collected, so readers must null-check get().
         */
        public final WeakReference<T> host;

        public WeakHandler(T host) {
            this.host = new WeakReference<>(host);
        }
    }


    public ContentObserver mContentObserver;

    public NptManager mNptManager;
    public DeviceManager mDeviceManager;


    public static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";
    public static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
    public static final String ACTION_START_SCREEN_SHOT = "com.brisato.nibiruclass.SHOT_SCREEN_START";
    public static final String ACTION_STOP_SCREEN_SHOT = "com.brisato.nibiruclass.SHOT_SCREEN_STOP";
    public static final String ACTION_CLOSE_APP = "com.brisato.nibiruclass.CLOSE_MODEL_APP";

    public static final String KEY = "YOUR_KEY";


   
    /**
     * Only permissions that are not yet granted are requested. For example, if CAMERA is granted
     * and storage is not, the request holds only WRITE_EXTERNAL_STORAGE. Request code 123 is the
     * value that onRequestPermissionsResult and onActivityResult compare against. If everything is
     * already granted, no request is made.
     */
    private void initPermission() {
        int sdkInt = Build.VERSION.SDK_INT;
        // 检查权限
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        };

        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        // Sized to the list so that toArray fills this array instead of allocating a new one.
        String[] permissionsRequired = new String[permissionList.size()];
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(permissionsRequired), 123);
        }
    }

    /**
     * Reads the list that mDeviceManager last built, so callers run getDeviceList first, as
     * onCreate and TFStateReceiver do. Afterwards NptManager holds every mounted path that does
     * not contain "internal_sd", and externalSdCardPath holds the last such path in list order, or
     * null if there is none.
     */
    private void handleTFState() {
        ArrayList<String> deviceList = mDeviceManager.getSdDevicesList();
        if (deviceList != null) {
            int length = deviceList.size();
            if (length > 0) {
                mNptManager.clearDeviceList();
                // Reset before the loop so the path stays null when no device qualifies.
                CreatorHelper.externalSdCardPath = null;
                for (int i = 0; i < length; i++) {
                    String devicePath = deviceList.get(i);
                    File file = new File(devicePath);
                    // Unmounted or removed entries are skipped. Example: with
                    // "/storage/internal_sd" and "/storage/ext" both mounted, only "/storage/ext"
                    // is added and becomes externalSdCardPath.
                    if (Environment.getStorageState(file).equals(Environment.MEDIA_MOUNTED)) {
                        if (!devicePath.contains("internal_sd")) {
                            Log.e("Device", devicePath);
                            mNptManager.addDevicePath(devicePath);
                            CreatorHelper.externalSdCardPath = devicePath;
                        }
                    }
                }
            } else {
                mNptManager.clearDeviceList();
                CreatorHelper.externalSdCardPath = null;
            }
        } else {
            // For a null list only the path is cleared; NptManager keeps its previous entries.
            CreatorHelper.externalSdCardPath = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing unless the local flag is set. For request 123 it re-reads the storage
        // permission and sets the two flags as opposites.
        if (Constants.TAG_ISLOCAL) {
            LogUtil.e("onActivityResult: " + requestCode + ", " + resultCode + ", " + data);
            if (requestCode == 123) {
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    CreatorHelper.permissionGranted = false;
                    CreatorHelper.showPermissionDialog = true;
                } else {
                    CreatorHelper.permissionGranted = true;
                    CreatorHelper.showPermissionDialog = false;
                }
            }
        }
    }


    /**
     * The observer's Handler is created on the calling thread, here the UI thread, so onChange
     * runs there. The observer watches the external object URI and all of its descendants.
     */
    private void registerContentObserver() {
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                LogUtil.e("onChange: " + uri + ", " + CreatorHelper.deleteFromApp);
                // Concatenating with "" turns a null uri into the string "null", so a null uri
                // does not throw. It simply fails the match.
                if (("" + uri).contains("content://media/external")) {
                    // A change the app caused itself by deleting a file does not trigger a
                    // refresh; any other external media change sets isRefresh and sends
                    // MSG_REFRESH to the scene.
                    if (!CreatorHelper.deleteFromApp) {
                        CreatorHelper.isRefresh = true;
                        GlobalApplication globalApplication = getGlobalApplication();
                        if (null != globalApplication) {
                            globalApplication.dispatchSceneMessage(CreatorHelper.MSG_REFRESH, null);
                        }
                    }
                }
                // deleteFromApp works once: it is cleared after the first notification, whatever
                // that notification's URI. So one in-app deletion suppresses exactly one refresh.
                if (CreatorHelper.deleteFromApp) {
                    CreatorHelper.deleteFromApp = false;
                }
            }
        };
        getContentResolver().registerContentObserver(Uri.parse("content://media/external/object"), true, mContentObserver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every product type except basic VR keeps the screen on.
        if (!ProductType.isBasicVr()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Language and country are read once here and are not refreshed if the locale changes
        // later.
        CreatorHelper.language = getResources().getConfiguration().locale.getLanguage();
        CreatorHelper.country = getResources().getConfiguration().locale.getCountry();

        if (Constants.value_isCMCC) {
            int sdkInt = Build.VERSION.SDK_INT;
            // Turns off all thread-policy checks, so disk and network access on the main thread go
            // undetected for CMCC builds.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        q.a(this);
        retrofitHelper = RetrofitHelper.getInstance();

        // This name is the same one PreferenceManager uses for its default preferences, so both
        // APIs share one file.
        mSharedPreferences = getSharedPreferences((getPackageName() + "_preferences"), MODE_PRIVATE);

        initPermission();
        FileUtils.creatorCacheDir();
        FileUtils.creatorStatDir();
        registerContentObserver();


        //网络状态监听
        mReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mReceiver, filter);


        // 设备管理
        mNptManager = NptManager.getInstance(this);
        mDeviceManager = new DeviceManager(this);

        tfBroadcastReceiver = new TFStateReceiver();
        IntentFilter tfStateFilter = new IntentFilter();
        tfStateFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        tfStateFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Mount and unmount intents carry a file: URI as their data. A filter that declares no
        // data scheme would not match them.
        tfStateFilter.addDataScheme("file");
        registerReceiver(tfBroadcastReceiver, tfStateFilter);

        shutDownReceiver = new ShutDownReceiver();
        IntentFilter shutDownFilter = new IntentFilter(ACTION_SHUTDOWN);
        registerReceiver(shutDownReceiver, shutDownFilter);

        screenShotReceiver = new ScreenShotReceiver();
        IntentFilter screenShotFilter = new IntentFilter();
        screenShotFilter.addAction(ACTION_START_SCREEN_SHOT);
        screenShotFilter.addAction(ACTION_STOP_SCREEN_SHOT);
        registerReceiver(screenShotReceiver, screenShotFilter);

        closeAppReceiver = new CloseAppReceiver();
        IntentFilter closeAppFilter = new IntentFilter();
        closeAppFilter.addAction(ACTION_CLOSE_APP);
        registerReceiver(closeAppReceiver, closeAppFilter);


        usbReceiver = new USBReceiver();
        IntentFilter usbFilter = new IntentFilter(ACTION_USB_STATE);
        registerReceiver(usbReceiver, usbFilter);


        // Cards that were mounted before launch send no broadcast, so an initial scan is done
        // here.
        mDeviceManager.getDeviceList();
        handleTFState();

        allBackgroundAudioPlayer = new BackgroundAudioPlayer(this);


        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {

            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeIndex = getVolumeIndex();
            // Stores the volume as a fraction from 0 to 1. Example: index 9 with a maximum of 15
            // gives 0.6.
            CreatorHelper.volume = volumeIndex * 1.0f / maxVolume;
        }

        volumeChangedReceiver = new VolumeChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VOLUME_CHANGED_ACTION);
        registerReceiver(volumeChangedReceiver, intentFilter);

        // ReportWorkService is started here, again whenever a network becomes available, and again
        // in onDestroy.
        ReportManager.getInstance().creatorAppPlayerStart(BuildConfig.VERSION_NAME, Utils.getMac(this));
        Intent intent = new Intent(this, ReportWorkService.class);
        startService(intent);

        BackgroundAudioManager.getInstance().setActivity(this);
    }

    public WeakHandler<Activity> getHandler() {
        return handler;
    }

    //region 音量调节
    public AudioManager audioManager;
    public int volumeIndex;
    public int maxVolume = 15;

    private int getVolumeIndex() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }


    public VolumeChangedReceiver volumeChangedReceiver;
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    /**
     * Recomputes the same fraction that onCreate stores each time the system volume changes.
     */
    public class VolumeChangedReceiver extends BroadcastReceiver {

        private VolumeChangedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (VOLUME_CHANGED_ACTION.equals(intent.getAction())) {
                volumeIndex = getVolumeIndex();
                CreatorHelper.volume = volumeIndex * 1.0f / maxVolume;
            }
        }
    }
    //endregion

    //region 数据保存
    public RetrofitHelper retrofitHelper;


    /**
     * Writes nothing, and keeps any earlier values, unless both the username and the password are
     * non-empty. apply() commits in memory at once and writes to disk in the background.
     */
    public void saveAccountInfo(String username, String passowrd, int userId) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(passowrd)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("account", username);
            editor.putString("password", passowrd);
            editor.putInt("userId", userId);
            editor.apply();
        }
    }

    public void saveAutoLogin(boolean autoLogin) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("autoLogin", autoLogin);
        editor.apply();
    }

    public String getUsername() {
        return mSharedPreferences.getString("account", null);
    }

    public String getPassword() {
        return mSharedPreferences.getString("password", null);
    }

    @Override
    public int getUserId() {
        // Returns 0 if no account was ever saved. getUsername and getPassword return null in that
        // case.
        return mSharedPreferences.getInt("userId", 0);
    }


    public boolean isAutoLogin() {
        return mSharedPreferences.getBoolean("autoLogin", false);
    }
    //endregion

    public boolean isAllBackgroundAudioPlayed() {
        return allBackgroundAudioPlayer != null && allBackgroundAudioPlayer.isAllBackgroundAudioPlayed();
    }

    public void play(String filePath, int rangeFrom, boolean autoPlay, BaseData.FilePositionInfo filePositionInfo) {
        if (allBackgroundAudioPlayer != null) {
            allBackgroundAudioPlayer.playAll(filePath, rangeFrom, autoPlay, filePositionInfo);
        }
    }

    public void start() {
        if (allBackgroundAudioPlayer != null) {
            allBackgroundAudioPlayer.startAll();
        }
    }

    public void pause() {
        if (allBackgroundAudioPlayer != null) {
            allBackgroundAudioPlayer.pauseAll();
        }
    }

    public void release() {
        if (allBackgroundAudioPlayer != null) {
            allBackgroundAudioPlayer.releaseAll();
            // Also resets the played flag, so isAllBackgroundAudioPlayed reports false after a
            // release.
            allBackgroundAudioPlayer.setAllBackgroundAudioPlayed(false);
        }
    }

    public void stop() {
        if (allBackgroundAudioPlayer != null) {
            allBackgroundAudioPlayer.stopAll();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log4jUtil.d("TAG_Creator","LZH_app_creatorOnResume");
        start();

        // For sync VR, key interception is turned on while the activity is in the foreground and
        // reversed in onStop. The two settings must stay paired.
        if (ProductType.isSyncVr()) {
            if (getGlobalApplication() instanceof CreatorGlobalApplication) {
                ((CreatorGlobalApplication) getGlobalApplication()).setInterceptNKey(true);
                ((CreatorGlobalApplication) getGlobalApplication()).setFilerKeys(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }


    @Override
    public void onStop() {
        super.onStop();

        if (ProductType.isSyncVr()) {
            if (getGlobalApplication() instanceof CreatorGlobalApplication) {
                ((CreatorGlobalApplication) getGlobalApplication()).setInterceptNKey(false);
                ((CreatorGlobalApplication) getGlobalApplication()).setFilerKeys(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The end event is reported before super.onDestroy and before anything is unregistered.
        ReportManager.getInstance().creatorAppPlayerEnd();
        super.onDestroy();
           Log4jUtil.d("TAG_Creator","LZH_app_creatorOnDestroy");
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (tfBroadcastReceiver != null) {
            unregisterReceiver(tfBroadcastReceiver);
        }

        if (shutDownReceiver != null) {
            unregisterReceiver(shutDownReceiver);
        }

        if (screenShotReceiver != null) {
            unregisterReceiver(screenShotReceiver);
        }
        if (closeAppReceiver != null) {
            unregisterReceiver(closeAppReceiver);
        }

        if (usbReceiver != null) {
            unregisterReceiver(usbReceiver);
        }

        if (volumeChangedReceiver != null) {
            unregisterReceiver(volumeChangedReceiver);
        }
        if (retrofitHelper != null) {
            retrofitHelper.clear();
        }
        // Deletes a file at a fixed path on primary external storage.
        FileUtils.deleteFile("/storage/emulated/0/action.mp3");


        // 释放声音播放相关资源
        SoundPoolUtils.getInstance().releaseSoundPool();
        release();

        Intent intent = new Intent(this, ReportWorkService.class);
        // Starts the report service once more after the end event has been queued.
        startService(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Constants.TAG_ISLOCAL) {
            LogUtil.e("onRequestPermissionsResult");
            if (requestCode == 123) {
                for (int i = 0, length = permissions.length; i < length; i++) {
                    if ((Manifest.permission.WRITE_EXTERNAL_STORAGE).equals(permissions[i])) {
                        // A value of 0 is PERMISSION_GRANTED. Only the storage entry is checked. A
                        // denial sets showPermissionDialog, but a grant does not clear it here,
                        // unlike in onActivityResult.
                        CreatorHelper.permissionGranted = grantResults[i] == 0;
                        if (!CreatorHelper.permissionGranted) {
                            CreatorHelper.showPermissionDialog = true;
                        }
                    }
                }
            }
        }
    }

    public class TFStateReceiver extends BroadcastReceiver {

        private TFStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Mount and unmount are handled the same way: rescan, rebuild the path state, then
            // send MSG_REFRESH.
            mDeviceManager.getDeviceList();
            handleTFState();
            GlobalApplication globalApplication = getGlobalApplication();
            if (null != globalApplication) {
                globalApplication.dispatchSceneMessage(CreatorHelper.MSG_REFRESH, null);
            }
        }
    }

    public class NetworkStateReceiver extends BroadcastReceiver {

        private NetworkStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectionManager
                        = (ConnectivityManager) context.getSystemService
                        (CONNECTIVITY_SERVICE);
                if (connectionManager != null) {
                    NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

                    // A service start is only triggered when the active network is available;
                    // otherwise the state is just logged.
                    if (networkInfo != null && networkInfo.isAvailable()) {

                        Log.e("Network", "network state: 1");
                        Intent intent1 = new Intent(MainActivity.this, ReportWorkService.class);
                        startService(intent1);
                    } else {

                        Log.e("Network", "network state: 0");
                    }
                }

            }
        }
    }

    public class ShutDownReceiver extends BroadcastReceiver {

        private ShutDownReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SHUTDOWN.equals(action)) {
                // Ends only this activity; the process keeps running.
                finish();
            }
        }
    }

    public class ScreenShotReceiver extends BroadcastReceiver {

        private ScreenShotReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_START_SCREEN_SHOT.equals(action)) {
                // These flags are only ever set to true here, so whatever reads them must reset
                // them.
                CreatorHelper.startScreenShot = true;
            } else if (ACTION_STOP_SCREEN_SHOT.equals(action)) {
                CreatorHelper.stopScreenShot = true;
            }
        }
    }

    public class CloseAppReceiver extends BroadcastReceiver {

        private CloseAppReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CLOSE_APP.equals(action)) {
                finish();
            }
        }
    }

    public class USBReceiver extends BroadcastReceiver {

        private USBReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_STATE.equals(action)) {
                // A missing extra is read as false, so it counts as unplugged.
                boolean isUsbPlugIn = intent.getBooleanExtra("connected", false);
                if (Constants.value_isUSB) {
                    if (!isUsbPlugIn) {
                        // When the USB flag is set, unplugging ends the whole process immediately.
                        // onDestroy does not run, so the receivers are not unregistered and the
                        // end event is not reported.
                        System.exit(0);
                    }
                }
            }
        }
    }
}
