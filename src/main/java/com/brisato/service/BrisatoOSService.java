/*
 * Wraps a system VR manager (mBrisatoManager, from the base class) and two bound services into one
 * facade for apps. It reads and writes system parameters such as brightness, volume, display mode
 * and system render settings, and turns BrisatoTask objects into Intents that it launches. It
 * installs and uninstalls APKs and relays broadcast and service events to registered listeners.
 * mServiceCode is parsed once in the constructor and gates several features by version threshold.
 * serverApi and sysSleepApi are null until the ServiceConnections fill them, and the
 * add*ReadyListener methods are what trigger binding. stopService unbinds, and the stoped flag
 * keeps that from running twice.
 */
package com.brisato.service;

import android.app.Activity;
import android.app.IBrisatoVRManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.brisato.api.ServerApi;
import com.brisato.api.SysSleepApi;
import com.brisato.api.ThemeApiData;
import com.brisato.event.BrisatoEvent;
import com.brisato.event.BrisatoEventManager;
import com.brisato.lib.vr.NVRLog;
import com.brisato.lib.vr.NVRUtils;
import com.brisato.lib.vr.BrisatoVR;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 内部服务
 * 
 */
public final class BrisatoOSService extends BrisatoService {
    /**
     * 显示模式
     */
    public enum DISPLAY_MODE {
        /**
         * Ordinal order matters because setDisplayMode(int) indexes values(): 0 maps to MODE_2D
         * and 1 maps to MODE_3D, so reordering the constants changes that mapping.
         */
        MODE_2D,
        MODE_3D
    }

    /**
     * Holds the numeric service version parsed in the constructor. It stays 0 when the manager is
     * missing or the version string is not an integer, which turns off every feature gated on 4,
     * 11 or 14. For example, "12" passes the brightness checks (11) but not the volume checks
     * (14).
     */
    public int mServiceCode = 0;
    /**
     * 屏幕亮度变化监听器
     * 
     */
    public static interface IBrisatoBrightnessChangeListener {
        /**
         * Called from checkBrightness with the newly read value, and only when that value differs
         * from the last one delivered.
         */
        public void onBrightnessChanged(int brightness);
    }

    /**
     * 电池电量变化监听器
     * 
     */
    public static interface IBrisatoPowerChangeListener {
        /**
         * powerPercent is the fraction level/scale in 0.0 to 1.0, not a percentage: a level of 45
         * on a scale of 100 arrives as 0.45.
         */
        public void onPowerChanged(double powerPercent);
    }

    /**
     * Duplicates are refused on registration, and checkBrightness iterates over a copy of this
     * list.
     */
    public List<IBrisatoBrightnessChangeListener> mBrightnessChangeListener = new ArrayList<BrisatoOSService.IBrisatoBrightnessChangeListener>();
    /**
     * Last value delivered to brightness listeners. Starting at -1 means the first successful
     * read, which is never negative, always fires a notification; a failed read of -1 matches it
     * and fires nothing.
     */
    public int mBrightnessValue = -1;
    /**
     * Stamped the first time getBrightnessValue runs, and compared against the 100 ms window that
     * decides whether the cached value is returned.
     */
    public long lastGetBrightnessTime = 0;
    /**
     * Last successfully parsed brightness; a negative value means nothing is cached yet.
     */
    public int cacheBrightnessValue = -1;
    /**
     * Timestamp used by the throttled setBrightnessValue(int, float); 0 means no throttled set has
     * happened yet, so the first call always passes.
     */
    public long lastSetBrightnessTime = 0;
    public List<IBrisatoPowerChangeListener> mPowerChangeListener = new ArrayList<BrisatoOSService.IBrisatoPowerChangeListener>();
    /**
     * Created and registered with the first power listener, then unregistered and nulled when the
     * last one leaves, so non-null means it is currently registered.
     */
    public BatteryChangedReceiver batteryChangedReceiver;

    /**
     * Created lazily by the register and unregister methods; every query method returns false
     * while it is null.
     */
    public BrisatoVirtualMouseManager virtualMouseManager;

    /**
     * Keyed by task action code, which startBrisatoTask also passes as the request code to
     * startActivityForResult, so notifyActivityResult can find the task. SparseArray.append
     * replaces an existing key, so only one pending task per action code is kept.
     */
    public SparseArray<BrisatoTask> mActivityResultTaskArray = new SparseArray<BrisatoTask>();
    /**
     * 服务api准备就绪监听器
     * 
     */
    public static interface IServerApiReadyListener {
        /**
         * In the shown code this is always called with true, either at once if serverApi is
         * already bound or from serviceConnection.onServiceConnected.
         */
        public void onServerApiReady(boolean ready);
    }
    /**
     * 休眠服务api准备就绪监听器
     */
    public static interface ISysSleepApiReadyListener{
        /**
         * Called with true, either at once if sysSleepApi is already bound or from
         * sysSleepServiceConnection.onServiceConnected.
         */
        public void onSysSleepApiReady(boolean ready);
    }

    public List<IServerApiReadyListener> mServerApiReadyListeners = new ArrayList<IServerApiReadyListener>();
    public List<ISysSleepApiReadyListener> mSysSleepApiReadyListeners=new ArrayList<ISysSleepApiReadyListener>();

    /**
     * Set on connect and cleared on disconnect or in stopService; while it is null, the getters
     * that use it fall back to "Unknown" or an empty list.
     */
    public ServerApi serverApi;

    /**
     * While null, getSysSleepTime returns 0.
     */
    public SysSleepApi sysSleepApi;
    /**
     * Makes stopService run its teardown only once.
     */
    public boolean stoped = false;

    /**
     * Callbacks arrive from the broadcast receivers registered in the constructor. Only a single
     * listener is held, in mIBrisatoApkInstallListener, and each installApk or uninstallApk call
     * replaces it.
     */
    public interface IBrisatoApkInstallListener{
        public void onInstallSuccess(String fromLocalFullPath, String packageName);
        public void onInstallFailed(String fromLocalFullPath, String packageName);
        public void onUninstallSuccess(String packageName);
        public void onUninstallFailed(String packageName);
    }
    public IBrisatoApkInstallListener mIBrisatoApkInstallListener;
    public BrisatoOSService(Context context) {
        super(context);
        // Without a manager, or with a version that fails to parse, mServiceCode keeps its default
        // of 0.
        if (mBrisatoManager != null) {
            String serviceVersion = mBrisatoManager.getServiceVersion();
            if (serviceVersion != null) {
                try {
                    mServiceCode = Integer.parseInt(serviceVersion);
                } catch (Exception e) {
                    NVRLog.e("get os service code failed: "+serviceVersion);
                }
            }
        }

        stoped = false;
        // Only install success, install failure and uninstall failure come through these custom
        // actions; uninstall success comes from the separate package-removed receiver below.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brisato.action.INSTALL_SUCCESS");
        filter.addAction("com.brisato.action.INSTALL_FAILED");
        filter.addAction("com.brisato.action.UNINSTALL_FAILED");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A missing "file_path" or "packageName" extra is passed to the listener as "", so
                // the listener never receives null.
                String path = intent.getStringExtra("file_path");
                String packageName = intent.getStringExtra("packageName");
                if ("com.brisato.action.INSTALL_SUCCESS".equals(action)) {
                    if (mIBrisatoApkInstallListener != null) {
                        mIBrisatoApkInstallListener.onInstallSuccess(path == null ? "" : path, packageName == null ? "" : packageName);
                    }
                } else if ("com.brisato.action.INSTALL_FAILED".equals(action)) {
                    if (mIBrisatoApkInstallListener != null) {
                        mIBrisatoApkInstallListener.onInstallFailed(path == null ? "" : path, packageName == null ? "" : packageName);
                    }
                } else if ("com.brisato.action.UNINSTALL_FAILED".equals(action)) {
                    if (mIBrisatoApkInstallListener != null) {
                        mIBrisatoApkInstallListener.onUninstallFailed(packageName == null ? "" : packageName);
                    }
                }
            }
        }, filter);

        // The data scheme "package" is required because package broadcasts carry a data URI, and a
        // filter with no data scheme does not match an intent that has data.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // For a URI such as "package:com.example.app", getSchemeSpecificPart yields
                // "com.example.app". This fires for any removed package, not only ones passed to
                // uninstallApk.
                String packageName = intent.getData().getSchemeSpecificPart();
                BrisatoVR.logDebug("onReceive:" + action + "," + packageName);
                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    if (mIBrisatoApkInstallListener != null) {
                        mIBrisatoApkInstallListener.onUninstallSuccess(packageName == null ? "" : packageName);
                    }
                }
            }
        }, intentFilter);
    }

    /**
     * 绑定server api service
     */
    private void bindServerApiService() {
        // Resolves the action to the services that handle it, keeps the first one that belongs to
        // a system app, and binds to it explicitly via setPackage. When no such service exists it
        // returns silently, and waiting listeners get no callback.
        Intent intent = new Intent("com.brisato.action.apiservice");
        List<ResolveInfo> info = mContext.getPackageManager().queryIntentServices(intent, 0);
        String servicePackage = findSystemServicePackage(info);
        if (servicePackage == null)
            return;
        intent.setPackage(servicePackage);
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * 绑定sys sleep server api service
     */
    private void bindSysSleepServerApiService(){
        Intent intent = new Intent("com.brisato.action.sleepservice");
        List<ResolveInfo> info = mContext.getPackageManager().queryIntentServices(intent, 0);
        String servicePackage = findSystemServicePackage(info);
        if (servicePackage == null)
            return;
        intent.setPackage(servicePackage);
        mContext.bindService(intent, sysSleepServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns the first system-app package in list order; returns null for a null list or when no
     * entry is a system app.
     */
    private String findSystemServicePackage(List<ResolveInfo> info) {
        if (info == null)
            return null;
        for (ResolveInfo ri : info) {
            if (ri.serviceInfo != null && isSystemApp(ri.serviceInfo.packageName))
                return ri.serviceInfo.packageName;
        }
        return null;
    }

    /**
     * Writes the reset flag (1 or 0) under SYS_RENDER_KEY_RESET. Every system render setter calls
     * this with false after writing its value, and resetSysRenderConfig calls it with true.
     */
    private void updateSysRenderConfig(boolean reset) {
        if (mBrisatoManager!=null) {
            mBrisatoManager.setSysRenderParamI(SYS_RENDER_KEY_RESET, new int[] { reset ? 1 : 0 }, 1);
        }
    }

    /**
     * 添加api服务准备就绪监听器
     * 
     * @param listener
     */
    public final void addServerApiReadyListener(IServerApiReadyListener listener) {
        // Duplicate listeners are ignored. When already bound the callback fires synchronously;
        // otherwise each add requests a bind, and the callback comes from serviceConnection.
        if (mServerApiReadyListeners.contains(listener)) {
            return;
        }
        mServerApiReadyListeners.add(listener);
        if (serverApi != null) {
            listener.onServerApiReady(true);
        } else {
            bindServerApiService();
        }
    }
    /**
     * 添加api服务准备就绪监听器
     *
     * @param listener
     */
    public final void addSysSleepApiReadyListener(ISysSleepApiReadyListener listener) {
        // Same flow as addServerApiReadyListener, but for the sleep service and
        // sysSleepServiceConnection.
        if (mSysSleepApiReadyListeners.contains(listener)) {
            return;
        }
        mSysSleepApiReadyListeners.add(listener);
        if (sysSleepApi != null) {
            listener.onSysSleepApiReady(true);
        } else {
            bindSysSleepServerApiService();
        }
    }

    public final void checkBrightness() {
        // Skips the system read entirely while nobody listens.
        if (mBrightnessChangeListener.size() == 0)
            return;
        int value = getBrightnessValue();
        if (value != mBrightnessValue) {
            mBrightnessValue = value;
            // Iterating over a copy lets a listener unregister itself inside the callback without
            // a ConcurrentModificationException.
            ArrayList<IBrisatoBrightnessChangeListener> tmp = new ArrayList<IBrisatoBrightnessChangeListener>(mBrightnessChangeListener);
            for (IBrisatoBrightnessChangeListener l : tmp) {
                l.onBrightnessChanged(mBrightnessValue);
            }
        }
    }

    @Override
    public final void checkRunningState() {
        // registerBrightnessChangeListener adds and unregisterBrightnessChangeListener removes the
        // running-state task that drives this brightness polling.
        checkBrightness();
    }
    /**
     * 关闭应用程序
     * 
     * @param packageName
     */
    public final void closeApp(String packageName) {
        if (getBrisatoManager() != null) {
            getBrisatoManager().forceKillApp(packageName);
        } else
            BrisatoVR.logError("closeApp failed, " + packageName);
    }

    public final void destroy() {
        stopService();
    }

    /**
     * 获得蓝牙地址
     * 
     * @return
     */
    public final String getBluetoothMacAddress() {
        // An empty parameter value is treated as absent, so the method returns null rather than
        // "".
        IBrisatoVRManager manager = (IBrisatoVRManager) getContext().getSystemService("nibiruvr");
        if (manager != null) {
            String address = manager.getParameters("brisato_bluetooth_mac");
            if (!TextUtils.isEmpty(address)) {
                return address;
            }
        }
        return null;
    }

    /**
     * 获得亮度调节范围
     * @return
     */
    public final int[] getBrightnessRange() {
        // Needs service code 11 or higher. It reads two floats and truncates each, so [0.0, 8.9]
        // becomes [0, 8]; {0, 0} signals no support or no data.
        if (mBrisatoManager != null && mServiceCode >= 11) {
            float[] values = mBrisatoManager.getParametersFloatArray("brightness_range");
            if (values != null)
                return new int[] { (int) values[0], (int) values[1] };
        }
        return new int[] { 0, 0 };
    }

    /**
     * 获得系统当前亮度值
     * 
     * @return -1为获取失败
     */
    public final int getBrightnessValue() {
        // Returns 0 (not -1) when there is no manager.
        if(mBrisatoManager == null)
            return 0;
        if (lastGetBrightnessTime==0) {
            lastGetBrightnessTime = System.currentTimeMillis();
        }
        // Example: with 5 cached and the stamp at time t, any call before t + 100 ms returns 5
        // without querying the manager.
        if (cacheBrightnessValue >= 0 && System.currentTimeMillis() - lastGetBrightnessTime < 100) {
            return cacheBrightnessValue;
        }
        String s = mBrisatoManager.getParameters("brightness");
        if (s != null)
            try {
                cacheBrightnessValue = Integer.parseInt(s);
                return cacheBrightnessValue;
            } catch (Exception e) {
                e.printStackTrace();
                BrisatoVR.logError("getBrightnessValue:" + e.getLocalizedMessage());
            }
        // Reached when the parameter is null or not numeric.
        return -1;
    }

    /**
     * 获取渠道代码
     * 
     * @return
     */
    public final String getChannelCode() {
        if (mBrisatoManager == null)
            return "Unknown";
        return mBrisatoManager.getChannelCode();
    }

    /**
     * 获取当前语言
     * 
     * @return
     */
    public final String getCurrentLanguage() {
        // RemoteException is printed and swallowed, so callers only ever see the "Unknown"
        // fallback.
        if (serverApi != null) {
            try {
                return serverApi.getCurrentLang();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "Unknown";
    }

    /**
     * 获取当前主题
     * @return 当前主题
     */
    public final ThemeApiData getCurrentTheme() {
        if (serverApi != null) {
            try {
                return serverApi.getCurrentTheme();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return new ThemeApiData("Unknown", "Unknown", "Unknown");
    }

    /**
     * 获取当前时区
     * 
     * @return
     */
    public final String getCurrentTimezone() {
        if (serverApi != null) {
            try {
                return serverApi.getCurrentTimezone();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "Unknown";
    }

    /**
     * The launch intent is null when the driver package is not installed, and startBrisatoTask
     * then returns false. The start method is set either way.
     */
    public final Intent getDeviceDriverTaskIntent(BrisatoTask task) {
        if (mContext == null)
            return null;
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.brisato.vrdriver");
        task.setStartMethod(BrisatoTask.START_METHOD.ACTIVITY);
        return intent;
    }

    /**
     * 获得设备ID
     * 
     * @return
     */
    public final String getDeviceId() {
        return BrisatoVR.getDeviceId(getContext().getApplicationContext());
    }

    /**
     * 获取设备名称
     * 
     * @return
     */
    public final String getDeviceName() {
        if (serverApi != null) {
            try {
                return serverApi.getDeviceName();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "Unknown";
    }

    /**
     * 获取当前显示模式
     * 
     * @return
     */
    public final DISPLAY_MODE getDisplayMode() {
        // Legacy path for service code below 4 with a channel starting "MR": stereo_mode "1" means
        // 3D and anything else 2D. getChannelCode returns "Unknown" without a manager, so this
        // branch then falls through.
        if (mServiceCode < 4 && getChannelCode().startsWith("MR")) {
            if (mBrisatoManager != null) {
                if ("1".equals(mBrisatoManager.getParameters("stereo_mode"))) {
                    return DISPLAY_MODE.MODE_3D;
                }
                return DISPLAY_MODE.MODE_2D;
            }
        }

        // Reaching this point with code below 4 means the legacy path did not apply; the exception
        // carries the same threshold, 4.
        if (mServiceCode < 4) {
            throw new UnsupportBrisatoServiceException(4);
        }

        if (mBrisatoManager == null) {
            throw new UnsupportBrisatoServiceException(4);
        }

        // 0 means 2D, and any other mode value means 3D.
        if (mBrisatoManager.getSystemVRMode(0) == 0) {
            return DISPLAY_MODE.MODE_2D;
        }
        return DISPLAY_MODE.MODE_3D;
    }

    public final Intent getExplorerTaskIntent(BrisatoTask task) {
        Map<String, String> inputMap = task.getParameters();
        // The "url" parameter becomes the VIEW data URI.
        Uri uri = Uri.parse(inputMap.get("url"));
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(uri);
        if (inputMap.get("hideActionBar") != null) {
            // Boolean.parseBoolean is true only for "true" in any case; any other string gives
            // false.
            intent.putExtra("hideActionBar", Boolean.parseBoolean(inputMap.get("hideActionBar")));
        }
        task.setStartMethod(BrisatoTask.START_METHOD.ACTIVITY);
        return intent;
    }

    public final Intent getFileSelectionTaskIntent(BrisatoTask task) {
        Map<String, String> inputMap = task.getParameters();
        String intentUri = null;

        // Only action 1001 produces an intent; any other action returns null.
        if (task.getAction() == 1001) {
            intentUri = "com.brisato.vrfilemanager.action.VEFILEMANAGER";
        }
        if (intentUri == null)
            return null;

        Intent intent = new Intent(intentUri);

        if (inputMap.get("path") != null) {
            intent.putExtra("path", inputMap.get("path"));
        }
        if (inputMap.get("fileType") != null) {
            // fileType goes in as an int here; a non-numeric value throws NumberFormatException,
            // which startBrisatoTask catches and turns into false.
            intent.putExtra("fileType", Integer.parseInt(inputMap.get("fileType")));
        }
        intent.putExtra("isOpen", false);
        // ACTIVITY_RESULT makes startBrisatoTask register the task and wait for
        // notifyActivityResult.
        task.setStartMethod(BrisatoTask.START_METHOD.ACTIVITY_RESULT);
        return intent;
    }

    /**
     * 获得可用语言
     * 
     * @return
     */
    public final ArrayList<String> getLanguageList() {
        if (serverApi != null) {
            try {
                // The remote list is cast to ArrayList; without a binding or on a remote error the
                // result is an empty list.
                return (ArrayList<String>) serverApi.getLang();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<String>();
    }

    public final String getMacAddress() {
        IBrisatoVRManager manager = (IBrisatoVRManager) getContext().getSystemService("nibiruvr");
        if (manager != null) {
            // The system parameter takes priority; when it is empty or missing, the hardware
            // address helper is used, and a fixed placeholder string is returned if that is null
            // too.
            String address = manager.getParameters("brisato_wifi_mac");
            if (!TextUtils.isEmpty(address)) {
                return address;
            }
        }
        BrisatoVR.logDebug("===== Android >= N");
        String mac = BrisatoVR.getMachineHardwareAddress();
        return mac==null?"02:00:00:00:00:00":mac;
    }

    /**
     * 获取设备型号
     * 
     * @return
     */
    public final String getModel() {
        if (mBrisatoManager == null)
            return "Unknown";
        // Can return null when the manager has no value for this key.
        return mBrisatoManager.getParameters("brisato_model");
    }

    /**
     * 按系统配置转换按键码，无配置时返回原按键码
     * 
     * @param keycode
     * @return
     */
    public final int getBrisatoKeyEvent(int keycode) {
        if (mBrisatoManager == null)
            return keycode;
        // Keycode 23 looks up "brisato_keycode_23". A value of "66" maps the key to 66, while "0",
        // negative, empty, null or non-numeric values keep 23.
        String v = mBrisatoManager.getParameters("brisato_keycode_" + keycode);
        try {
            if (v != null && !v.isEmpty()) {
                int val = Integer.parseInt(v);
                return val>0?val:keycode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keycode;
    }

    public final Intent getBrisatoTaskIntent(BrisatoTask task) {
        // Each task action selects one builder, and each builder also sets the task's start
        // method. Unknown actions return null, so startBrisatoTask returns false.
        if (task.getAction() == BrisatoTask.TASK_ACTION_VIDEO_PLAY) {
            return getPlayTaskIntent(task);
        } else if (task.getAction() == 1001) {
            return getFileSelectionTaskIntent(task);
        } else if (task.getAction() == BrisatoTask.TASK_ACTION_OPEN_FILE) {
            return getOpenFileTaskIntent(task);
        } else if (task.getAction() == BrisatoTask.TASK_ACTION_SHOW_IMAGE) {
            return getShowImageTaskIntent(task);
        } else if (task.getAction() == BrisatoTask.TASK_ACTION_SETTINGS) {
            return getSettingsTaskIntent(task);
        } else if (task.getAction() == BrisatoTask.TASK_ACTION_EXPLORER) {
            return getExplorerTaskIntent(task);
        } else if (task.getAction() == BrisatoTask.TASK_ACTION_DEVICE_DRIVER) {
            return getDeviceDriverTaskIntent(task);
        }
        return null;
    }

    /**
     * 获得操作系统版本
     * 
     * @return
     */
    public final String getOSVersion() {
        if (mBrisatoManager == null)
            return "Unknown";
        return mBrisatoManager.getNVROSVersion();
    }

    /**
     * 获得操作系统版本编号
     *
     * @return
     */
    public final int getOSVersionCode() {
        if (mBrisatoManager == null)
            return -1;
        return mBrisatoManager.getNVROSVersionCode();
    }

    public final Intent getOpenFileTaskIntent(BrisatoTask task) {
        Map<String, String> inputMap = task.getParameters();
        String intentUri = null;
        if (task.getAction() == BrisatoTask.TASK_ACTION_OPEN_FILE) {
            // Same target action as file selection, but started as a plain activity with no result
            // expected.
            intentUri = "com.brisato.vrfilemanager.action.VEFILEMANAGER";
        }
        if (intentUri == null)
            return null;
        Intent intent = new Intent(intentUri);
        if (inputMap.get("path") != null) {
            intent.putExtra("path", inputMap.get("path"));
        }
        if (inputMap.get("fileType") != null) {
            // fileType is passed as a String extra here, while getFileSelectionTaskIntent passes
            // an int.
            intent.putExtra("fileType", inputMap.get("fileType"));
        }
        if (inputMap.get("isOpen") != null) {
            intent.putExtra("isOpen", Boolean.parseBoolean(inputMap.get("isOpen")));
        }
        task.setStartMethod(BrisatoTask.START_METHOD.ACTIVITY);
        return intent;
    }

    public final Intent getPlayTaskIntent(BrisatoTask task) {
        Map<String, String> inputMap = task.getParameters();
        // The "video_play_control" parameter becomes the intent action, and which extras are
        // copied depends on it.
        String playAction = inputMap.get("video_play_control");
        Intent intent = new Intent(playAction);
        if ("com.brisato.videostart".equals(playAction)) {
            if (inputMap.get("PATH") != null) {
                intent.putExtra("PATH", inputMap.get("PATH"));
            }
            if (inputMap.get("Loop") != null) {
                // Numeric parameters are parsed with parseInt/parseLong, and a non-numeric value
                // throws out of this method.
                intent.putExtra("Loop", Integer.parseInt(inputMap.get("Loop")));
            }
            if (inputMap.get("TYPE_2DOR3D") != null) {
                intent.putExtra("TYPE_2DOR3D", Integer.parseInt(inputMap.get("TYPE_2DOR3D")));
            }
            if (inputMap.get("TYPE_MODEL") != null) {
                intent.putExtra("TYPE_MODEL", Integer.parseInt(inputMap.get("TYPE_MODEL")));
            }
            if (inputMap.get("TYPE_DECODE") != null) {
                intent.putExtra("TYPE_DECODE", Integer.parseInt(inputMap.get("TYPE_DECODE")));
            }
        } else if ("com.brisato.video.seekto".equals(playAction)) {
            if (inputMap.get("time") != null) {
                intent.putExtra("time", Long.parseLong(inputMap.get("time")));
            }
        } else if ("com.brisato.video.hidecontroller".equals(playAction)) {
            if (inputMap.get("hideController") != null) {
                intent.putExtra("hideController", Boolean.parseBoolean(inputMap.get("hideController")));
            }
        }
        // Only the start action opens an activity; seek, hide-controller and any other action go
        // out as broadcasts.
        if ("com.brisato.videostart".equals(playAction)) {
            task.setStartMethod(BrisatoTask.START_METHOD.ACTIVITY);
        } else {
            task.setStartMethod(BrisatoTask.START_METHOD.BROADCAST);
        }
        return intent;
    }

    /**
     * 获得服务版本号
     * 
     * @return
     */
    public final String getServiceVersionCode() {
        if (mBrisatoManager == null)
            return "Unknown";
        return mBrisatoManager.getServiceVersion();
    }

    public final Intent getSettingsTaskIntent(BrisatoTask task) {
        Map<String, String> inputMap = task.getParameters();
        // The "settings_type" parameter is used directly as the intent action, and no extras are
        // added.
        String intentUri = inputMap.get("settings_type");
        Intent intent = new Intent(intentUri);

        task.setStartMethod(BrisatoTask.START_METHOD.ACTIVITY);
        return intent;
    }

    public final Intent getShowImageTaskIntent(BrisatoTask task) {
        Map<String, String> inputMap = task.getParameters();
        String intentUri = null;
        if (task.getAction() == BrisatoTask.TASK_ACTION_SHOW_IMAGE) {
            intentUri = "com.brisato.action.IMAGE_SHOW";
        }
        if (intentUri == null)
            return null;
        Intent intent = new Intent(intentUri);

        if (inputMap.get("path") != null) {
            intent.putExtra("path", inputMap.get("path"));
        }
        if (inputMap.get("type") != null) {
            // A non-numeric "type" throws NumberFormatException out of this method.
            intent.putExtra("type", Integer.parseInt(inputMap.get("type")));
        }
        task.setStartMethod(BrisatoTask.START_METHOD.ACTIVITY);
        return intent;
    }

    
    /**
     * Keys for the system render parameter calls. The touch position uses the separate literal key
     * 1000.
     */
    public static final int SYS_RENDER_KEY_SKYBOX_ON = 1;
    public static final int SYS_RENDER_KEY_SKYBOX_OFF = 2;
    public static final int SYS_RENDER_KEY_SIZE = 3;
    public static final int SYS_RENDER_KEY_LOCATION = 4;
    public static final int SYS_RENDER_KEY_RESET = 5;

    public final float[] getSysRenderTouchPosition() {
        // Reads back the float pair written under key 1000 by setSysRenderTouchPosition; returns
        // null without a manager.
        if (mBrisatoManager != null)
            return mBrisatoManager.getSysRenderParamF(1000);
        return null;
    }
    /**
     * 获取系统设置的休眠时间
     * @return 休眠时间
     */
    public final int getSysSleepTime(){
        // Returns 0 when unbound or when the remote call fails.
        int sleepTime=0;
        if(sysSleepApi!=null){
            try {
                sleepTime=sysSleepApi.getSysSleepTime();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return sleepTime;
    }
    /**
     * 获得主题列表
     * @return
     */
    public final ArrayList<ThemeApiData> getThemeList() {
        if (serverApi != null) {
            try {
                // Falls back to an empty list when unbound or on a remote error.
                return (ArrayList<ThemeApiData>) serverApi.getTheme();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<ThemeApiData>();
    }

    /**
     * 获得VR版本
     * @return
     */
    public final String getVRVersion() {
        if(serverApi != null) {
            try {
                return serverApi.getVRVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "Unknown";
    }

    /**
     * 获得设备厂商软件版本，获取通路代码：getChannelCode()
     * @see #getChannelCode()
     * @return
     */
    public final String getVendorSWVersion() {
        if (mBrisatoManager == null)
            return "Unknown";
        // Can return null when the manager has no value for this key.
        return mBrisatoManager.getParameters("brisato_vendor_sw_version");
    }

    public final BrisatoVirtualMouseManager getVirtualMouseManager() {
        // Returns a fresh instance on every call, not the virtualMouseManager field that the
        // register, query and reset methods use.
        return new BrisatoVirtualMouseManager();
    }

    /**
     * 获取音量调节范围
     * @return
     */
    public final int[] getVolumeRange() {
        // Needs service code 14 or higher; the floats are truncated as in getBrightnessRange.
        if (mBrisatoManager != null && mServiceCode >= 14) {
            float[] values = mBrisatoManager.getParametersFloatArray("volume_range");
            if (values != null)
                return new int[] { (int) values[0], (int) values[1] };
        }
        return new int[] { 0, 0 };
    }

    /**
     * 获取系统当前音量值
     * @return
     */
    public final int getVolumeValue() {
        // Returns 0 for a code below 14, a missing manager, or a null or non-numeric value; unlike
        // brightness, -1 is never returned.
        String s = "";
        if (mBrisatoManager != null) {
            if (mServiceCode < 14) {
                return 0;
            }
            s = mBrisatoManager.getParameters("volume");
        }
        if(mBrisatoManager == null)
            return 0;
            
        if (s != null)
            try {
                return Integer.parseInt(s);
            } catch (Exception e) {
                e.printStackTrace();
                BrisatoVR.logError("getVolumeValue:" + e.getLocalizedMessage());
            }
        return 0;
    }

    public final void handleFileSelectionTaskResult(BrisatoSelectionTask task, int resultCode, Intent data) {
        if (task.getAction() == 1001) {
            // RESULT_OK (-1) or 100 maps to OK and RESULT_CANCELED (0) maps to CANCEL; any other
            // code leaves mResult unchanged.
            if (resultCode == Activity.RESULT_OK || resultCode == 0x64) {
                task.mResult = BrisatoSelectionTask.SELECTION_RESULT.OK;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                task.mResult = BrisatoSelectionTask.SELECTION_RESULT.CANCEL;
            }
            if(data != null){
                // The "Path" extra is copied whenever data exists, whatever the result code.
                task.mResultValue.put("Path", data.getStringExtra("Path"));
            }
            if (task.mCallback != null) {
                task.mCallback.onSelectionResult(task);
            }
            // Removed after the callback, so a later result for the same request code finds no
            // task.
            mActivityResultTaskArray.remove(task.getAction());
        }
    }
    /**
     * 安装并启动apk程序
     *
     * @param fromLocalFullPath
     */
    public final void installAndStartApk(final String fromLocalFullPath) {
        // An empty path or a missing file only logs and returns, with no callback.
        if(TextUtils.isEmpty(fromLocalFullPath)){
            Log.d("ccc","installAndStartApk failed, file empty !!!");
            return;
        }
        final File file = new File(fromLocalFullPath);
        if (!file.exists()) {
            Log.d("ccc","installAndStartApk failed, file not exist !!!");
            return;
        }
        // On the VR OS, a no-display install broadcast carries the file path under "packagename",
        // with "start" set to true. Elsewhere, the platform installer activity is opened with a
        // file URI.
        if (NVRUtils.isBrisatoOS(getContext())){
            Intent intent = new Intent();
            intent.setAction("com.brisato.action.INSTALL_NODIPLAY");
            intent.putExtra("packagename", fromLocalFullPath);
            intent.putExtra("start", true);
            getContext().sendBroadcast(intent);
            return;
        }

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * 安装apk程序
     * @param fromLocalFullPath 本地文件路径
     */
    public final void installApk(final String fromLocalFullPath, IBrisatoApkInstallListener listener) {
        if (TextUtils.isEmpty(fromLocalFullPath))
            return;
        // The listener is stored before the file check, so a missing file is reported through it
        // as onInstallFailed with an empty package name.
        mIBrisatoApkInstallListener = listener;
        final File file = new File(fromLocalFullPath);
        if (!file.exists()) {
            mIBrisatoApkInstallListener.onInstallFailed(fromLocalFullPath == null ? "" : fromLocalFullPath, "");
            return;
        }

        // On the broadcast path, the outcome reaches the listener through the INSTALL_SUCCESS or
        // INSTALL_FAILED receiver registered in the constructor.
        if (NVRUtils.isBrisatoOS(getContext())){
            Intent intent = new Intent();
            intent.setAction("com.brisato.action.INSTALL_NODIPLAY");
            intent.putExtra("packagename", fromLocalFullPath);
            getContext().sendBroadcast(intent);
            return;
        }

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * 蓝牙是否开启
     * 
     * @return
     */
    public final boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter.isEnabled();
    }
    /**
     * 是否是系统应用
     */
    public final boolean isSystemApp(String packageName){
        // A null context, a null name or an unknown package (NameNotFoundException) all give
        // false; otherwise the method tests the FLAG_SYSTEM bit of the package's flags.
        if(getContext()==null)
            return false;
        PackageManager pm=getContext().getPackageManager();
        if(packageName!=null){
            ApplicationInfo info=null;
            try {
                PackageInfo packageInfo=pm.getPackageInfo(packageName,0);
                if(packageInfo!=null)
                    info=packageInfo.applicationInfo;
            } catch (PackageManager.NameNotFoundException e) {

            }
            if(info!=null&&(info.flags&ApplicationInfo.FLAG_SYSTEM)!=0)
                return true;
        }
        return false;
    }

    public final boolean isVirtualMouseManagerServiceAvailabled() {
        if (virtualMouseManager == null)
            return false;
        return virtualMouseManager.isServiceEnable();
    }

    /**
     * WiFi是否开启
     * 
     * @return
     */
    public final boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * 通过包名启动应用
     * 
     * @param packageName 包名
     * @return
     */
    public final boolean launchAppByPkgName(String packageName) {
        // Delegates to the running VR GL service when one is in use; otherwise returns false.
        if (BrisatoVR.getUsingBrisatoVRServiceGL() != null)
            return BrisatoVR.getUsingBrisatoVRServiceGL().startIntent(packageName);
        return false;
    }

    public final void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be forwarded from the host Activity's onActivityResult. Only request code 1001 with
        // a BrisatoSelectionTask is handled; every other result is ignored.
        BrisatoTask task = mActivityResultTaskArray.get(requestCode);
        if (task != null && requestCode == 1001 && task instanceof BrisatoSelectionTask) {
            handleFileSelectionTaskResult((BrisatoSelectionTask) task, resultCode, data);
        }
    }

    public final boolean onBrightnessDown() {
        if (mBrisatoManager != null) {
            // Returns false when the service code is below 11; otherwise it sends a "down" step
            // request.
            if (mServiceCode < 11) {
                return false;
            }
            mBrisatoManager.setParameters("brightness", "down");
        }
        return true;
    }

    public final boolean onBrightnessUp() {
        if (mBrisatoManager != null) {
            // Returns false when the service code is below 11; otherwise it sends an "up" step
            // request.
            if (mServiceCode < 11) {
                return false;
            }
            mBrisatoManager.setParameters("brightness", "up");
        }
        return true;
    }

    /**
     * 打开WPS办公系统
     */
    public final void openWps() {
        // A one-way call on serverApi; it does nothing while unbound, and remote errors are only
        // printed.
        if (serverApi != null) {
            try {
                 serverApi.openWps();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public final void registerActivityResultTask(BrisatoTask task) {
        // The action code doubles as the activity request code, which is how notifyActivityResult
        // matches the result back to this task.
        mActivityResultTaskArray.append(task.getAction(), task);
    }

    /**
     * 注册亮度变化监听器
     * 
     * @param listener
     */
    public final void registerBrightnessChangeListener(IBrisatoBrightnessChangeListener listener) {
        // Each newly added listener schedules the running-state task that polls checkBrightness.
        if (!mBrightnessChangeListener.contains(listener)) {
            mBrightnessChangeListener.add(listener);
            addCheckRunningStateTask();
        }
    }

    /**
     * 注册电池电量变化监听器
     * 
     * @param listener
     */
    public final void registerPowerChangeListener(IBrisatoPowerChangeListener listener) {
        if (!mPowerChangeListener.contains(listener)) {
            mPowerChangeListener.add(listener);
        }

        // The receiver is registered only once. ACTION_BATTERY_CHANGED is sticky, so registration
        // delivers the current battery state right away.
        if (batteryChangedReceiver == null) {
            batteryChangedReceiver = new BatteryChangedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            mContext.registerReceiver(batteryChangedReceiver, filter);
        }
    }

    public final void registerVirtualMouseManagerService(BrisatoVirtualMouseManager.VirtualMouseServiceListener listener) {
        if (virtualMouseManager == null)
            virtualMouseManager = new BrisatoVirtualMouseManager();
        // Later query and reset calls act on this same field instance.
        virtualMouseManager.registerService(mContext, listener);
    }

    /**
     * 移除server api准备就绪监听器
     * 
     * @param listener
     */
    public final void removeServerApiReadyListener(IServerApiReadyListener listener) {
        if (mServerApiReadyListeners.contains(listener)) {
            mServerApiReadyListeners.remove(listener);
        }
    }
    /**
     * 移除sys sleep api准备就绪监听器
     *
     * @param listener
     */
    public final void removeSysSleepApiReadyListener(ISysSleepApiReadyListener listener) {
        if (mSysSleepApiReadyListeners.contains(listener)) {
            mSysSleepApiReadyListeners.remove(listener);
        }
    }

    public final void requestPermission(String[] permissions) {
        // When the "nvr.permission.autogrant" property is "1", the warning is skipped. Otherwise a
        // warning is logged with the OS SDK and the target SDK, which stays -1 if the lookup
        // fails.
        boolean permissionComplete = "1".equals(BrisatoVR.getSystemProperty("nvr.permission.autogrant", "0"));
        if (!permissionComplete) {
            int targetSdkVersion = -1;
            if (mContext != null) {
                try {
                    targetSdkVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.targetSdkVersion;
                } catch (Exception e) {
                    BrisatoVR.logError("requestPermission: "+e.getLocalizedMessage());
                }
            }
            String str = "*******[RequestPermission Warnning]*******\n"+ 
                         " *******System Currently Not Support, Please Take Care !!!*******\n" +
                         " *******OS SDK VERSION ["+Build.VERSION.SDK_INT+"]*******\n" +
                         "*******APP TARGET SDK VERSION ["+targetSdkVersion+"]*******\n" +
                         "*******[RequestPermission Warnning]*******\n ";
            BrisatoVR.logError(str);
            
        }
        
        ArrayList<String> permissionList = new ArrayList<String>();

        if (mContext != null) {
            int len = permissions.length;
            PackageManager pkManager = getContext().getPackageManager();
            String pkgName = getContext().getPackageName();
            for (int i = 0; i < len; i++) {
                // Keeps only the permissions not yet granted to this package.
                if (pkManager.checkPermission(permissions[i], pkgName) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permissions[i]);
                }
            }
        }
        
        if (permissionList.size()==0) {
            BrisatoVR.logDebug("-----PermissionList is 0-----");
        }

        // The "e_rps" event is dispatched even when the list is empty. The event handlers act on
        // it; this method never calls the platform permission API.
        String[] list = new String[permissionList.size()];
        permissionList.toArray(list);
        BrisatoEvent ev = BrisatoEvent.newInstance("e_rps");
        ev.setObjData("names", list);
        BrisatoEventManager.getInstance().dispatchEvent(ev);
        BrisatoVR.logDebug("-----requestPermission-----" + ev.getEventType());
    }

    public final void resetSysRenderConfig() {
        updateSysRenderConfig(true);
    }

    public final boolean resetVirtualMousePos() {
        // Returns false until a virtual mouse service has been registered or unregistered.
        if (virtualMouseManager == null)
            return false;
        return virtualMouseManager.resetMousePos();
    }

    /**
     * 设置蓝牙是否开启
     * 
     * @param enabled
     */
    public final void setBluetoothEnable(boolean enabled) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (enabled) {
            mBluetoothAdapter.enable();
        } else {
            mBluetoothAdapter.disable();
        }
    }

    /**
     * 设置系统当前亮度值
     * 
     * @param value 亮度值 0-8
     */
    public final void setBrightnessValue(int value) {
        // Accepts 0 through 8 inclusive; anything else, such as 9, is silently ignored.
        if (value >= 0 && value <= 8) {
            if (mBrisatoManager != null)
                mBrisatoManager.setParameters("brightness", "" + value);
        }
    }

    /**
     * 设置系统当前亮度值
     * 
     * @param value 亮度值 0-8
     * @param interval 最小间隔时间(毫秒)
     */
    public final void setBrightnessValue(int value, float interval) {
        // Example: with interval 200 and the last set at t = 1000, a call at 1150 is dropped (150
        // < 200) and a call at 1200 passes. The timestamp is updated even when the value is later
        // rejected as out of range.
        if (lastSetBrightnessTime>0 && System.currentTimeMillis() - lastSetBrightnessTime < interval) {
            return;
        }
        lastSetBrightnessTime = System.currentTimeMillis();
        setBrightnessValue(value);
    }

    /**
     * 设置当前的显示模式
     * 
     * @param mode
     */
    public final void setDisplayMode(int mode) {
        // values()[mode] throws ArrayIndexOutOfBoundsException for anything but 0 or 1, and it is
        // evaluated before the manager check.
        DISPLAY_MODE dmode = DISPLAY_MODE.values()[mode];
        if (mBrisatoManager != null)
            mBrisatoManager.setSystemVRMode(dmode == DISPLAY_MODE.MODE_2D ? 0 : 1);
    }

    /**
     * 设置当前的显示模式
     * 
     * @param mode
     */
    public final void setDisplayMode(DISPLAY_MODE mode) {
        if (mBrisatoManager != null)
            mBrisatoManager.setSystemVRMode(mode == DISPLAY_MODE.MODE_2D ? 0 : 1);
    }

    /**
     * 是否启用触控光标
     * 
     * @param enable
     */
    public final void setEnableTouchCursor(boolean enable) {
        // The flag is sent as the string "true" or "false".
        if (mBrisatoManager != null)
            mBrisatoManager.setParameters("enable_touchpad", enable ? "true" : "false");
    }

    public final boolean setEnableVirtualMouse(boolean enable) {
        // Returns false until a virtual mouse service has been registered or unregistered.
        if (virtualMouseManager == null)
            return false;
        return virtualMouseManager.setEnableMouse(enable);
    }

    /**
     * 设置系统态触控位置
     * 
     * @param x
     * @param y
     */
    public final void setSysRenderTouchPosition(float x, float y) {
        if (mBrisatoManager != null) {
            // Writes two floats under key 1000, then pushes a reset flag of 0 so the system
            // applies the change without resetting.
            mBrisatoManager.setSysRenderParamF(1000, new float[] { x, y }, 2);
            updateSysRenderConfig(false);
        }
    }

    /**
     * 设置系统参数
     * 
     * @param key 参数名称
     * @param value 参数值
     * @return
     */
    public final boolean setSystemParameters(String key, String value) {
        // true only means a manager existed to receive the value; the manager's result is not
        // checked.
        if (getBrisatoManager() != null) {
            getBrisatoManager().setParameters(key, value);
            return true;
        }
        return false;
    }

    /**
     * 设置系统态渲染的位置
     * 
     * @param x
     * @param y
     * @param z
     */
    public final void setSysRenderLocation(float x, float y, float z) {
        if (mBrisatoManager != null) {
            // Writes three floats (x, y, z); the count argument must match the array length.
            mBrisatoManager.setSysRenderParamF(SYS_RENDER_KEY_LOCATION, new float[] { x, y, z }, 3);
            updateSysRenderConfig(false);
        }
    }

    /**
     * 设置系统态渲染的尺寸
     * 
     * @param x
     * @param y
     */
    public final void setSysRenderSize(float x, float y) {
        if (mBrisatoManager != null) {
            mBrisatoManager.setSysRenderParamF(SYS_RENDER_KEY_SIZE, new float[] { x, y }, 2);
            updateSysRenderConfig(false);
        }
    }

    public final void setSysRenderSkyBoxLightOff(String[] path) {
        if (mBrisatoManager != null) {
            // The array length is passed as the item count, so all given paths are sent.
            mBrisatoManager.setSysRenderParamStr(SYS_RENDER_KEY_SKYBOX_OFF, path, path.length);
            updateSysRenderConfig(false);
        }
    }

    public final void setSysRenderSkyBoxLightOn(String[] path) {
        if (mBrisatoManager != null) {
            mBrisatoManager.setSysRenderParamStr(SYS_RENDER_KEY_SKYBOX_ON, path, path.length);
            updateSysRenderConfig(false);
        }
    }

    /**
     * 设置WiFi是否开启
     * 
     * @param enabled
     */
    public final void setWifiEnable(boolean enabled) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enabled);
    }

    /**
     * 通过ACTION启动一个APP
     * 
     * @param action
     * @return
     */
    public final boolean startAppWithAction(String action) {
        try {
            // Any exception, such as no matching activity, is printed and turned into false.
            Intent intent = new Intent(action);
            getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通过包名和类名启动一个APP，并且携带额外信息
     * 
     * @param sPkgName 包名
     * @param sClassName 类名
     * @param keys key数组
     * @param values value数组
     * @return
     */
    public final boolean startAppWithExtra(String sPkgName, String sClassName, String[] keys, String[] values) {
        Intent intent = new Intent();
        intent.setClassName(sPkgName, sClassName);
        // keys and values are paired by index, and every value is put as a String extra.
        int l = keys.length;
        for (int i = 0; i < l; i++) {
            intent.putExtra(keys[i], values[i]);
        }
        try {
            getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 启动系统任务
     * 
     * @param task
     * @return
     */
    public final boolean startBrisatoTask(BrisatoTask task) {
        if (mContext == null)
            return false;
        try {
            Intent intent = getBrisatoTaskIntent(task);
            if (intent != null) {
                if (task.getStartMethod() == BrisatoTask.START_METHOD.ACTIVITY) {
                    // setFlags replaces any flags already on the intent with
                    // FLAG_ACTIVITY_NEW_TASK alone.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return true;
                }
                if (task.getStartMethod() == BrisatoTask.START_METHOD.BROADCAST) {
                    mContext.sendBroadcast(intent);
                    return true;
                }
                if (task.getStartMethod() == BrisatoTask.START_METHOD.ACTIVITY_RESULT) {
                    if (mContext instanceof Activity) {
                        // The task is registered before launching so that its result can be
                        // matched to it in notifyActivityResult.
                        registerActivityResultTask(task);
                        ((Activity) mContext).startActivityForResult(intent, task.mAction);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public final void stopService() {
        // Teardown clears brightness listeners and pending result tasks. It unbinds only
        // connections whose API is currently set, then nulls both APIs.
        if (stoped) {
            return;
        }
        mBrightnessChangeListener.clear();
        mActivityResultTaskArray.clear();
        if (serverApi != null)
            mContext.unbindService(serviceConnection);
        if(sysSleepApi!=null)
            mContext.unbindService(sysSleepServiceConnection);
        serverApi = null;
        sysSleepApi=null;
        stoped = true;
        BrisatoVR.logDebug("BrisatoOSService.stopService");
    }

    public final void unRegisterVirtaulMouseManagerService() {
        // Creates the manager if it is missing so that unregisterService always has a target.
        if (virtualMouseManager == null)
            virtualMouseManager = new BrisatoVirtualMouseManager();
        virtualMouseManager.unregisterService();
    }

    /**
     * 卸载apk程序
     * @param packageName 包名
     * @param listener
     */
    public final void uninstallApk(final String packageName, IBrisatoApkInstallListener listener) {
        mIBrisatoApkInstallListener = listener;
        // On the VR OS, a no-display uninstall broadcast is sent, and a failure comes back through
        // the UNINSTALL_FAILED receiver. Elsewhere, the platform delete activity is opened with a
        // "package:" URI. Success is reported on either path by the package-removed receiver.
        if (NVRUtils.isBrisatoOS(getContext())){
            Intent intent = new Intent();
            intent.setAction("com.brisato.action.UNINSTALL_NODIPLAY");
            intent.putExtra("packagename", packageName);
            getContext().sendBroadcast(intent);
            return;
        }

        try{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + packageName));
            getContext().startActivity(intent);
        }catch(ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * 解注册亮度变化监听器
     * 
     * @param listener
     */
    public final void unregisterBrightnessChangeListener(IBrisatoBrightnessChangeListener listener) {
        mBrightnessChangeListener.remove(listener);
        // Removing the last listener stops the running-state polling task.
        if (mBrightnessChangeListener.size() == 0) {
            removeCheckRunningStateTask();
        }
    }

    /**
     * 解注册电池电量变化监听器
     * 
     * @param listener
     */
    public final void unregisterPowerChangeListener(IBrisatoPowerChangeListener listener) {
        mPowerChangeListener.remove(listener);
        if (mPowerChangeListener.size() == 0) {
            // When the last listener leaves, the battery receiver is unregistered and nulled, so a
            // later registration creates a new one.
            if (batteryChangedReceiver != null) {
                mContext.unregisterReceiver(batteryChangedReceiver);
                batteryChangedReceiver = null;
            }
        }
    }

    /**
     * 降低音量
     * @return 是否支持此操作
     */
    public final boolean volumeDown() {
        if (mBrisatoManager != null) {
            if (mServiceCode < 14) {
                return false;
            }
            // Returns false when the service code is below 14; after sending the step it
            // dispatches the "e_vd" event.
            mBrisatoManager.setParameters("volume", "down");
            BrisatoEvent ev = BrisatoEvent.newInstance("e_vd");
            BrisatoEventManager.getInstance().dispatchEvent(ev);
        }

        return true;
    }

    /**
     * 提高音量
     * @return 是否支持此操作
     */
    public final boolean volumeUp() {
        if (mBrisatoManager != null) {
            if (mServiceCode < 14) {
                return false;
            }
            // Returns false when the service code is below 14; after sending the step it
            // dispatches the "e_vp" event.
            mBrisatoManager.setParameters("volume", "up");
            BrisatoEvent ev = BrisatoEvent.newInstance("e_vp");
            BrisatoEventManager.getInstance().dispatchEvent(ev);
        }
        return true;
    }

    public class BatteryChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int maxLevel = intent.getIntExtra("scale", 100);
                int curPower = intent.getIntExtra("level", 0);
                // Missing extras fall back to level 0 and scale 100, giving 0.0. Level 80 on scale
                // 200 gives 0.4, and because this is double division, a scale of 0 yields Infinity
                // or NaN rather than an exception.
                double value = (double) curPower / maxLevel;
                if (mPowerChangeListener != null && mPowerChangeListener.size() > 0) {
                    for (int i = 0; i < mPowerChangeListener.size(); i++) {
                        mPowerChangeListener.get(i).onPowerChanged(value);
                    }
                }
            }
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears serverApi; no listener is notified, so the getters silently return to
            // their fallbacks.
            serverApi = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Listeners are notified in registration order, right after serverApi is set.
            serverApi = ServerApi.Stub.asInterface(binder);
            for (int i = 0; i < mServerApiReadyListeners.size(); i++) {
                mServerApiReadyListeners.get(i).onServerApiReady(true);
            }
        }
    };
    public ServiceConnection sysSleepServiceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Listeners are notified in registration order, right after sysSleepApi is set.
            sysSleepApi=SysSleepApi.Stub.asInterface(binder);
            for(int i=0;i<mSysSleepApiReadyListeners.size();i++)
            {
                mSysSleepApiReadyListeners.get(i).onSysSleepApiReady(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears sysSleepApi; no listener is notified, so getSysSleepTime goes back to
            // returning 0.
            sysSleepApi = null;
        }
    };
}
