/*
 * A singleton that tracks plugin access. initEngineSDKType reads the declared ids from manifest
 * meta-data. After a verify, parsePluginIds keeps only the reported ids that are also declared,
 * stores them in supportedIds and notifies the listeners. Queries then check both lists. The lists
 * are replaced rather than changed in place, and listeners are copied before notification, so a
 * listener may register or unregister while it is being called.
 */
package com.brisato.lib.vr.verify;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRServiceGL;
import com.brisato.lib.vr.listener.NVRVerifyListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Which paid plugins the app declares (comma list of ids in its manifest meta-data), whether the
 * signing keystore is a pro one, and the outcome of the SDK verify, which is handed to the
 * registered NVRVerifyListeners. A plugin is supported only when declared and granted by a verify
 * that did not fail.
 */
public class BrisatoPluginManager {
    public static final String TAG = "ccc";
    public static final String META_DATA_PLUGIN_IDS = "BRISATO_PLUGIN_IDS";

    public static final int PLUGIN_ID_BASIS = 1;
    public static final int PLUGIN_ID_VOICE = 2;
    public static final int PLUGIN_ID_GESTURE = 3;
    public static final int PLUGIN_ID_RECORD = 4;
    public static final int PLUGIN_ID_VALSATRA = 5;
    public static final int PLUGIN_ID_MARKER = 6;
    public static final int PLUGIN_ID_SLAM = 7;

    /**
     * Created lazily under the class lock in getInstance.
     */
    public static BrisatoPluginManager instance;

    public Context mContext;
    public String declaredPluginIds = "";
    public List<Integer> declaredIds = new ArrayList<Integer>();
    public List<Integer> supportedIds = new ArrayList<Integer>();
    public List<NVRVerifyListener> verifyListeners = new ArrayList<NVRVerifyListener>();
    public boolean sdkVerifyMode = false;
    /**
     * Boxed so that null can mean unknown. isProKeyStore fills it on first use, and
     * refreshKeyStoreStatus overwrites it from the service's keystore.
     */
    public Boolean proKeyStore;

    public static synchronized BrisatoPluginManager getInstance() {
        if (instance == null) {
            instance = new BrisatoPluginManager();
        }
        return instance;
    }

    public void initEngineSDKType(Context context, Activity activity) {
        initEngineSDKType(context, activity, false);
    }

    /** Reads the declared plugin ids once; reload reads them again. */
    public void initEngineSDKType(Context context, Activity activity, boolean reload) {
        // A null context is ignored. Once a context is stored, later calls do nothing unless
        // reload is true.
        if (context == null || (mContext != null && !reload)) {
            return;
        }
        // Keeps the application context when there is one, so the singleton holds no activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String ids = BrisatoVR.getMetaData(context, META_DATA_PLUGIN_IDS);
        // A missing meta-data entry becomes an empty string, which parseIds turns into an empty
        // list.
        declaredPluginIds = ids == null ? "" : ids;
        declaredIds = parseIds(declaredPluginIds);
        BrisatoVR.logDebug("declared plugin ids [" + declaredPluginIds + "] " + (activity != null ? activity.getClass().getName() : ""));
    }

    public void enableSdkVerifyMode() {
        sdkVerifyMode = true;
    }

    public void refreshKeyStoreStatus(BrisatoVRServiceGL service) {
        proKeyStore = service.getBrisatoKeyStore().isProKeyStore();
    }

    /**
     * After a verify: a status of 1 to 10 is a failure, handed to every listener, and no plugin is
     * supported; any other status grants the declared ids the verify reported.
     */
    public void parsePluginIds(BrisatoVRServiceGL service) {
        int status = service.getVerifyStatus();
        // A copy, so listeners that register or unregister during a callback do not disturb this
        // loop.
        List<NVRVerifyListener> listeners = new ArrayList<NVRVerifyListener>(verifyListeners);
        // Only 1 to 10 counts as failure: status 3 fails, while 0, -1 or 11 all take the success
        // path.
        if (status > 0 && status <= 10) {
            // Drops any grants from an earlier successful verify.
            supportedIds = new ArrayList<Integer>();
            Log.e(TAG, "verify failed, status " + status);
            for (NVRVerifyListener listener : listeners) {
                listener.onVerifyFailed(status);
            }
            return;
        }
        List<Integer> granted = new ArrayList<Integer>();
        // For example, declared 1,2,4 and reported 2,3,4 give granted [2, 4]; 3 is dropped because
        // the app did not declare it.
        for (Integer id : parseIds(service.getPluginIds())) {
            if (declaredIds.contains(id)) {
                granted.add(id);
            }
        }
        supportedIds = granted;
        for (NVRVerifyListener listener : listeners) {
            listener.onVerifySuccess();
        }
    }

    public void registerVerifyListener(NVRVerifyListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per verify.
        if (listener != null && !verifyListeners.contains(listener)) {
            verifyListeners.add(listener);
        }
    }

    public void unregisterVerifyListener(NVRVerifyListener listener) {
        verifyListeners.remove(listener);
    }

    /** Whether the app is signed with a pro keystore; read from the keystore on first use. */
    public boolean isProKeyStore() {
        if (proKeyStore == null) {
            // Without a stored context the answer is false, and that false is cached; it changes
            // only when refreshKeyStoreStatus runs.
            proKeyStore = mContext != null && new BrisatoKeyStore(mContext).isProKeyStore();
        }
        return proKeyStore;
    }

    public String getDeclaredPluginIds() {
        return declaredPluginIds;
    }

    public boolean isDeclaredPluginId(int pluginId) {
        return declaredIds.contains(pluginId);
    }

    public boolean isSupportedPluginId(int pluginId) {
        // Granted ids are already declared ones, but declaredIds can be replaced by a reload, so
        // both lists are checked.
        return isDeclaredPluginId(pluginId) && supportedIds.contains(pluginId);
    }

    public int getBasisPluginId() {
        return PLUGIN_ID_BASIS;
    }

    public int getGesturePluginId() {
        return PLUGIN_ID_GESTURE;
    }

    public int getRecordPluginId() {
        return PLUGIN_ID_RECORD;
    }

    public int getVoicePluginId() {
        return PLUGIN_ID_VOICE;
    }

    public int getValsaTraPluginId() {
        return PLUGIN_ID_VALSATRA;
    }

    public int getMarkerPluginId() {
        return PLUGIN_ID_MARKER;
    }

    public int getSLAMPluginId() {
        return PLUGIN_ID_SLAM;
    }

    public static List<Integer> parseIds(String ids) {
        List<Integer> list = new ArrayList<Integer>();
        // Null or empty input gives an empty list.
        if (TextUtils.isEmpty(ids)) {
            return list;
        }
        // Each part is trimmed and parsed, and parts that are not integers are logged and skipped.
        // For example, " 1, x,4" gives [1, 4]. Duplicates are kept.
        for (String id : ids.split(",")) {
            try {
                list.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                Log.w(TAG, "invalid plugin id " + id);
            }
        }
        return list;
    }
}
