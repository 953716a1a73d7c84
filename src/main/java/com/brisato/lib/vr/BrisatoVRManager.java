/*
 * Manages a binder connection to a remote VR configuration service and passes settings and
 * callbacks across it. onStart resolves the service action to the first matching component and
 * binds with the application context. ServiceConnector then loads the config for the client,
 * resends the cached platform and helper flag, and registers one ServiceListener. The service
 * calls back through that listener to change static logging and debug state or to notify the
 * client. onStop unregisters and unbinds, after which onStart can bind again.
 */
package com.brisato.lib.vr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.brisato.vrconfig.INVRListener;
import com.brisato.vrconfig.INVRService;
import com.brisato.vrconfig.NVRConfig;

import java.util.List;

/**
 * Binds to the service resolved from the "com.brisato.vr.sdk.service" action and forwards settings
 * to it. platform and helperEnabled are cached so that values set before the connection are
 * replayed once it is up.
 */
public class BrisatoVRManager {

    /**
     * Set on every onStart call. Callbacks and the config hand-off skip it when it is null.
     */
    public BrisatoVRClient mClient;
    /**
     * Null until onServiceConnected and again after a disconnect. Every setter and getter checks
     * it and does nothing when it is null.
     */
    public INVRService mService = null;
    public ServiceListener listener = null;
    /**
     * Non-null means a bind was requested and succeeded. onStart uses this to avoid binding twice,
     * and onStop uses it to decide whether to unbind.
     */
    public ServiceConnector connection = null;
    /**
     * Sent again on every connect even if it was never set, so a fresh connection passes -1 to the
     * service.
     */
    public int platform = -1;
    public boolean helperEnabled = false;
    public NVRConfig mConfig = null;

    public final class ServiceConnector implements ServiceConnection {

        public ServiceConnector() {
        }

        @Override
        public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
            // Gives null for a null binder, which is handled by the else branch below.
            mService = INVRService.Stub.asInterface(paramIBinder);
            if (mService != null) {
                try {
                    if (mClient != null) {
                        // The config is fetched and delivered before the cached settings are
                        // resent.
                        mConfig = getNVRConfig();
                        mClient.onVRConfigLoaded(mConfig);
                    } else {
                        Log.e(NVRLog.LOG_TAG, "mClient is null !!!");
                    }
                    // Both setters write the same value back into their cached field and then
                    // forward it, because mService is now set.
                    setPlatform(platform);
                    setEnableHelper(helperEnabled);
                    // onServiceDisconnected clears listener, so a reconnect registers a new one,
                    // while a repeated connect with a live listener does not register it twice.
                    if (listener == null) {
                        listener = new ServiceListener();
                        mService.registerListener(listener);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                NVRLog.v("service is connected");
            } else {
                Log.e(NVRLog.LOG_TAG,"service is null !!!");
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName paramComponentName) {
            // The binding stays in place and reconnects, so the listener is registered again then.
            mService = null;
            listener = null;
            NVRLog.v("service is not connected");
        }
    }

    public NVRConfig getCurrentConfig() {
        return mConfig;
    }

    /**
     * The remote service calls these methods over the binder. They change process-wide static
     * state such as NVRConfig.DISTORTION and the NVRLog levels, or they forward to the current
     * client.
     */
    public final class ServiceListener extends INVRListener.Stub {
        public ServiceListener() {
        }

        @Override
        public final int getSdkVersion() {
            // Reports the static field from BrisatoVRApi, which starts at -1 unless something
            // assigns it.
            return BrisatoVRApi.NVR_SDK_VERSION;
        }

        @Override
        public final String getPackageName() {
            if (mClient != null) {
                return mClient.getClientPackageName();
            }
            return null;
        }

        @Override
        public final void setDistortionStat(int status) {
            NVRConfig.DISTORTION = status;
        }

        @Override
        public final void setFPS(boolean show) {
            NVRLog.v("REV SET FPS: " + show);
            if (mClient != null) {
                mClient.onFPSEnable(show);
            }
        }

        @Override
        public final void setLogLev(int level) {
            NVRLog.setLogLev(level);
        }

        @Override
        public final void setDebug(boolean debug) {
            // The chained assignment gives NVRLog and NVRUtils the same debug flag.
            NVRLog.DEBUG = NVRUtils.DEBUG = debug;
            Log.i(NVRLog.LOG_TAG, "debug: " + NVRUtils.DEBUG + ", " + NVRLog.DEBUG);
        }

        @Override
        public final void resetTracker() {

        }

        @Override
        public final void setLowPowerMode(boolean enable){
            if (mClient != null) {
                mClient.onLowPowerMode(enable);
            }
        }
    }

    /**
     * Turns an implicit intent into an explicit one by taking the first resolved activity or
     * service. For example, if two services match, the one listed first by PackageManager is used.
     * Returns null when nothing matches. bindService needs an explicit intent on newer Android
     * versions.
     */
    public static Intent createExplicitFromImplicitIntent(Context paramContext, Intent paramIntent,
                                                           boolean isActivity) {
        PackageManager localPackageManager = paramContext.getPackageManager();
        List<ResolveInfo> localList;
        ComponentName localComponentName;
        if (isActivity) {
            localList = localPackageManager.queryIntentActivities(paramIntent, 0);
            if (localList == null || localList.size() == 0) {
                return null;
            }
            ResolveInfo localResolveInfo = localList.get(0);
            localComponentName = new ComponentName(localResolveInfo.activityInfo.packageName, localResolveInfo.activityInfo.name);
        } else {
            localList = localPackageManager.queryIntentServices(paramIntent, 0);
            if (localList == null || localList.size() == 0) {
                return null;
            }
            ResolveInfo localResolveInfo = localList.get(0);
            localComponentName = new ComponentName(localResolveInfo.serviceInfo.packageName, localResolveInfo.serviceInfo.name);
        }
        if (localList.size() == 0) {
            return null;
        }
        // Copies the intent so the caller's intent keeps no component.
        Intent localIntent = new Intent(paramIntent);
        localIntent.setComponent(localComponentName);
        return localIntent;
    }

    /**
     * Returns an empty string when not connected or when the remote call fails.
     */
    public String getChannel() {
        if (mService != null) {
            try {
                return mService.getChannel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Also overwrites mConfig. If getChannel throws, mConfig keeps the new config without a
     * channel while the method returns null. If the first call throws, the previous mConfig stays.
     */
    public NVRConfig getNVRConfig() {
        if (mService != null) {
            try {
                mConfig = mService.getNVRConfig();
                if (mConfig != null) {
                    mConfig.setChannel(mService.getChannel());
                } else {
                    Log.e(NVRLog.LOG_TAG, "mService getNVRConfig failed");
                }
                return mConfig;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Log.e(NVRLog.LOG_TAG, "load nvr config failed");
        return null;
    }

    public void onStart(Context paramContext, BrisatoVRClient paramBrisatoVRClient) {
        if (paramContext == null) {
            return;
        }
        mClient = paramBrisatoVRClient;
        // Binds with the application context so the binding does not depend on the context that
        // was passed in.
        Context localContext = paramContext.getApplicationContext();
        boolean success = false;
        if (connection == null) {
            connection = new ServiceConnector();
            Intent localIntent = createExplicitFromImplicitIntent(localContext, new Intent("com.brisato.vr.sdk.service"), false);
            if (localIntent != null) {
                success = localContext.bindService(localIntent, connection, Context.BIND_AUTO_CREATE);
            }
            NVRLog.v("bind service res: " + success);
            // Clearing connection after a failed or impossible bind lets the next onStart try
            // again.
            if (!success) {
                connection = null;
            }
        }
    }

    public void onStop(Context context, BrisatoVRClient client) {
        if (context == null) {
            return;
        }
        Context localContext = context.getApplicationContext();
        if (connection == null) {
            return;
        }
        // Unregisters only when a connection and a registered listener both exist. listener is
        // cleared on success and on failure.
        if ((mService != null) && (listener != null)) {
            try {
                mService.unregisterListener(listener);
                listener = null;
            } catch (RemoteException e) {
                e.printStackTrace();
                listener = null;
            } finally {
                listener = null;
            }
        }

        // Uses the application context, the same one that bound in onStart.
        localContext.unbindService(connection);
        connection = null;
    }

    /**
     * Not cached, unlike platform and helper, so a value set while disconnected is lost and not
     * resent on connect.
     */
    public void setCPUPerformanceLevel(int cpuPerformanceLevel) {
        if (mService != null) {
            try {
                NVRLog.v("performance CPU LEVEL: " + cpuPerformanceLevel);
                mService.setCPUPerformanceLevel(cpuPerformanceLevel);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setDTRLevel(int dtrLevel){
        if (mService != null) {
            try {
                NVRLog.v("set DTR level" + dtrLevel);
                mService.setDTRLevel(dtrLevel);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cached before the remote call so that onServiceConnected can resend it if the service is not
     * yet bound.
     */
    public void setEnableHelper(boolean enable) {
        helperEnabled = enable;
        if (mService != null) {
            try {
                mService.setEnableHelper(mClient.getClientPackageName(), enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setGPUPerformanceLevel(int performanceLevel) {
        if (mService != null) {
            try {
                NVRLog.v("performance GPU LEVEL: " + performanceLevel);
                mService.setGPUPerformanceLevel(performanceLevel);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cached in platform first, so a value set before the connection is forwarded once
     * onServiceConnected runs.
     */
    public void setPlatform(int type) {
        platform = type;
        if (mService != null) {
            try {
                NVRLog.v("set platform: " + type);
                mService.setPlatform(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
