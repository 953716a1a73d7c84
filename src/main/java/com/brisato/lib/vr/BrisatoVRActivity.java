/*
 * Hosts a VR view and its render service, and passes Android lifecycle events on to them. onCreate
 * sets the environment flags, registers the event listener and the Application-wide lifecycle
 * callbacks, and usually gets the activity's own service. A view set later through setNVRView
 * takes priority, so most setters and queries go to the view first, then to the activity's
 * service, then to a fixed default. The task type decides whether teardown (old-log cleanup,
 * render destroy, view pause, listener removal, VR mode off) runs in onPause or in onStop.
 * Subclasses can override the boolean hooks isMobileEnv, isEnableSensorInSingleDftMode and
 * isKillProcessWhenDestroyed, which return false here.
 */
package com.brisato.lib.vr;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IBrisatoVRManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.brisato.event.BrisatoEvent;
import com.brisato.event.BrisatoEventListener;
import com.brisato.event.BrisatoEventManager;
import com.brisato.lib.vr.listener.NVRTrackerListener;
import com.brisato.lib.vr.sensor.ValsaTraConfig;
import com.brisato.lib.vr.verify.BrisatoPluginManager;
import com.brisato.service.BrisatoOSService;
import com.brisato.service.BrisatoService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class BrisatoVRActivity extends Activity {

    /**
     * Counts onCreate calls across all instances for the debug log; in this class only onCreate
     * changes it.
     */
    public static int instanceCount = 0;

    /**
     * Request code used by the permission runnable; onRequestPermissionsResult matches it before
     * dispatching "cc_prst".
     */
    public static int permissionRequestCode = 100;
    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, 32 characters long. A
     * null input gives null, and "-1" comes back if the MD5 algorithm is unavailable.
     */
    public static String md5(String string) {
        if (string == null) {
            return null;
        }
        String md5 = "";
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");

            digest.update(string.getBytes());
            byte[] bs = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < bs.length; i++) {
                String hex = Integer.toHexString(0xFF & bs[i]);
                // Pads single-digit hex so that each byte yields two characters; for example, byte
                // 0x0a gives "a", which becomes "0a".
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            NVRLog.e(e.toString());
            e.printStackTrace();
            md5 = "-1";
        }
        return md5;
    }
    /**
     * Parses the bytes as an X.509 certificate and pulls the modulus text out of the public key's
     * toString form. It returns null for null input or when the certificate cannot be parsed. If
     * the text has no "modulus" marker, the full key string comes back unchanged.
     */
    public static String getPublicKeyModulus(byte[] signature) {
        if (signature == null) {
            return null;
        }
        ByteArrayInputStream inputStream = null;
        String retVal = null;
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = null;
            inputStream = new ByteArrayInputStream(signature);
            cert = (X509Certificate) certFactory.generateCertificate(inputStream);
            retVal = cert.getPublicKey().toString();
            String[] strArray = retVal.split("modulus");

            if (strArray.length > 1) {
                // Takes the text after "modulus", drops its first character and removes literal
                // backslash-n pairs. It then keeps only what comes before "public" and strips the
                // commas.
                retVal = strArray[1].replace("\\n" , "").substring(1).trim();
                strArray = retVal.split("public");
                retVal = strArray[0].replace("\\n" , "").replace("," , "").trim();
            }

        } catch (CertificateException e) {
            e.printStackTrace();
            NVRLog.e(e.toString());
        } finally {
            // Closing in finally releases the stream whether or not parsing succeeded; a failure
            // to close is only printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return retVal;
    }
    /**
     * Set through setNVRView; when it is non-null, it takes priority over brisatoVRService in most
     * delegating methods.
     */
    public BrisatoVRView brisatoVRView;
    public BrisatoVRService brisatoVRService;
    /**
     * Starts as BrisatoService.isBrisatoOS(this) and is forced to true when the brand contains
     * "oculus". When true, onCreate enables VR settings and onResume skips the tracker mode
     * update.
     */
    public boolean brisatoOs = false;
    /**
     * Set in finish(); onPause and onStop treat it like isFinishing() and destroy the renderer.
     */
    public boolean finishing;
    /**
     * Set from a system property in onCreate; when true, StrictMode thread and VM policies are
     * installed.
     */
    public boolean strictMode = false;
    /**
     * Chooses where teardown runs: PAUSE_TYPE, the default, runs it in onPause, and STOP_TYPE runs
     * it in onStop. It holds the value 1 or 2, not an index.
     */
    public int taskType = TaskType.PAUSE_TYPE;
    public static final String TAG = "ccc";
    /**
     * Sends a lifecycle code to the view's service; the callbacks below pass 1 for created through
     * 7 for destroyed. With no view, or a view without a service, it only logs a warning and does
     * not use the activity's own service.
     */
    public static void notifyJniActivityLife(BrisatoVRActivity activity, int type) {
        if (activity.brisatoVRView != null && activity.brisatoVRView.getBrisatoVRService() != null) {
            activity.brisatoVRView.getBrisatoVRService().setIntKeyValue(BrisatoVRService.NVR_ACTIVITY_LIFE, type);
            return;
        }
        Log.w(TAG, "notifyJniActivityLife failed, view or service is null !" + type);
    }
    /**
     * Fingerprints the app's signing key by passing the first signature's certificate through
     * getPublicKeyModulus and then md5. Any exception, such as an empty signature array, gives
     * null, and so does a null context.
     */
    public String getChecker(Context pContext) {
        if (pContext == null) {
            return null;
        }
        String pkgName = pContext.getPackageName();
        try {
            PackageInfo packageInfo = pContext.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            Signature sig = packageInfo.signatures[0];
            String pubKey = getPublicKeyModulus(sig.toByteArray());
            return md5(pubKey);
        } catch (Exception e) {
            NVRLog.e(e.toString());
            return null;
        }
    }

    /**
     * Registered on the Application, so these callbacks fire for every activity in the process,
     * yet each report is sent for this activity. The seven main callbacks map to codes 1 through
     * 7; the pre and post variants only log.
     */
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            notifyJniActivityLife(BrisatoVRActivity.this, 1);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            notifyJniActivityLife(BrisatoVRActivity.this, 2);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            notifyJniActivityLife(BrisatoVRActivity.this, 3);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            notifyJniActivityLife(BrisatoVRActivity.this, 4);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            notifyJniActivityLife(BrisatoVRActivity.this, 5);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            notifyJniActivityLife(BrisatoVRActivity.this, 6);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            notifyJniActivityLife(BrisatoVRActivity.this, 7);
        }

        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            BrisatoVR.logDebug("onActivityPreCreated");
        }

        @Override
        public void onActivityPreStarted(Activity activity) {
            BrisatoVR.logDebug("onActivityPreStarted");
        }

        @Override
        public void onActivityPreResumed(Activity activity) {
            BrisatoVR.logDebug("onActivityPreResumed");
        }

        @Override
        public void onActivityPrePaused(Activity activity) {
            BrisatoVR.logDebug("onActivityPrePaused");
        }

        @Override
        public void onActivityPreStopped(Activity activity) {
            BrisatoVR.logDebug("onActivityPreStopped");
        }

        @Override
        public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {
            BrisatoVR.logDebug("onActivityPreSaveInstanceState");
        }

        @Override
        public void onActivityPreDestroyed(Activity activity) {
            BrisatoVR.logDebug("onActivityPreDestroyed");
        }

        @Override
        public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
            BrisatoVR.logDebug("onActivityPostCreated");
        }

        @Override
        public void onActivityPostStarted(Activity activity) {
            BrisatoVR.logDebug("onActivityPostStarted");
        }

        @Override
        public void onActivityPostResumed(Activity activity) {
            BrisatoVR.logDebug("onActivityPostResumed");
        }

        @Override
        public void onActivityPostPaused(Activity activity) {
            BrisatoVR.logDebug("onActivityPostPaused");
        }

        @Override
        public void onActivityPostStopped(Activity activity) {
            BrisatoVR.logDebug("onActivityPostStopped");
        }

        @Override
        public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {
            BrisatoVR.logDebug("onActivityPostSaveInstanceState");
        }

        @Override
        public void onActivityPostDestroyed(Activity activity) {
            BrisatoVR.logDebug("onActivityPostDestroyed");
        }
    };

    /**
     * Kept as one instance so that the same object can be registered and unregistered across
     * lifecycle calls.
     */
    public BrisatoEventListener eventListener = new BrisatoVRActivity$4(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before any content is added to the window; setNVRView adds it later with
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instanceCount++;
        BrisatoVR.logDebug("BrisatoActivityInstanceRef=" + instanceCount + ",TaskId=" + this.getTaskId() + ",Pid=" + Process.myPid() + ", " + this.toString());
        BrisatoVR.clearBeforeInit();
        // The env flag needs both a mobile env (false unless overridden) and a "brisato_pkg" extra
        // containing one of the two tokens. The brand check below can still force it on.
        String pkgName = getIntent() == null ? null : getIntent().getStringExtra("brisato_pkg");
        EnvChecker.brisatoEnv = isMobileEnv() && pkgName != null && (pkgName.contains("brisato") || pkgName.contains("rchztech"));
        super.onCreate(savedInstanceState);
        BrisatoEventManager.getInstance().registerEventListener(eventListener);
        brisatoOs = BrisatoService.isBrisatoOS(this);

        String brandStr = Build.BRAND;
        // A null brand becomes empty, so the contains check below simply fails.
        brandStr = brandStr == null ? "" : brandStr;
        BrisatoVR.logDebug("brandStr=" + brandStr + ",model=" + (Build.MODEL != null ? Build.MODEL : ""));
        // The match is case-sensitive. An "oculus" brand forces brisatoEnv and brisatoOs on,
        // whatever the intent extra says, and stores "1" under the "oculus" key; other brands
        // store "0".
        if (!TextUtils.isEmpty(brandStr) && brandStr.contains("oculus")) {
            BrisatoVRApi.isOculusOsEnv = true;
            EnvChecker.brisatoEnv = true;
            brisatoOs = true;

            BrisatoVR.savaDataForKey("oculus", "1");

            BrisatoVR.logDebug("\n\n" + "****** BRISATO XR SDK IS RUNNING IN OCULUS SYSTEM ******" + "\n\n");

            int sdkVer = Build.VERSION.SDK_INT;

            BrisatoVR.logDebug("oculus auto requestPermission->READ_EXTERNAL_STORAGE & WRITE_EXTERNAL_STORAGE");
            BrisatoOSService brisatoOsService = (BrisatoOSService) BrisatoService.getBrisatoService(BrisatoService.TYPE.OS, this);
            // On this platform, the OS service asks up front for network state, Wi-Fi state and
            // external storage permissions.
            brisatoOsService.requestPermission(new String[]{
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, });

        } else {
            BrisatoVR.savaDataForKey("oculus", "0");
        }
        BrisatoPluginManager.getInstance().initEngineSDKType(this, this);
        // Paired with the unregister call in onDestroy; without that call, the callbacks would
        // stay on the Application after this activity is gone.
        getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        // When skipVRServiceInit is set, brisatoVRService stays null and every accessor relies on
        // the view's service instead.
        if (!EnvChecker.skipVRServiceInit) {
            brisatoVRService = BrisatoVR.getBrisatoVRService(this);
            brisatoVRService.setActivity(this);
            brisatoVRService.setIntKeyValue(BrisatoVRService.NVR_STATE_CHANGED, 4);
            brisatoVRService.enableSingleDisplayDftSensor(isEnableSensorInSingleDftMode());
        }

        if (brisatoOs) {
            BrisatoVR.enableVrSetting(this);
        }
        BrisatoVR.logDebug("BrisatoVRActivity.onCreate." + getTaskId());

        String strictFlag = BrisatoVR.getSystemProperty("nxr.test.strickmode", "0");
        // Strict mode turns on only when the property reads exactly "1"; the default "0" or any
        // other value leaves it off.
        strictMode = !TextUtils.isEmpty(strictFlag) && "1".equals(strictFlag);

        if (strictMode) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectCustomSlowCalls()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .detectAll()
                    .penaltyLog()
                    .build());

            // An instance limit of 1 makes StrictMode log a violation whenever more than one
            // instance of this activity class is alive.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .detectActivityLeaks()
                    .detectLeakedSqlLiteObjects()
                    .setClassInstanceLimit(getClass(), 1)
                    .penaltyLog()
                    .build());
        }
    }

    @Override
    public void finish() {
        // Recorded before super.finish(), so a pause or stop that follows sees the activity as
        // finishing.
        finishing = true;
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on API 29 and up. The guard tests the activity's own service, but the value
        // goes through getBrisatoVRService(), which prefers the view's service; hasFocus is sent
        // as 1 or 0.
        if (Build.VERSION.SDK_INT >= 29 && brisatoVRService != null) {
            getBrisatoVRService().setNVRParamI(BrisatoVRService.NVR_WINDOWFOCUS_CHANGE, hasFocus ? 1 : 0);
        }

        BrisatoVR.logDebug("onWindowFocusChanged." + hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        BrisatoVR.logDebug("onRequestPermissionsResult:" + requestCode + "," + Arrays.toString(permissions) + "," + Arrays.toString(grantResults));
        // Only results for permissionRequestCode raise "cc_prst". The event carries no grant data,
        // so a listener has to check permissions again to learn the outcome.
        if (requestCode == permissionRequestCode) {
            BrisatoEventManager.getInstance().dispatchEvent(new BrisatoEvent("cc_prst"));
        }
        int sdkVer = Build.VERSION.SDK_INT;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BrisatoVR.logDebug("onLowMemory");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the OS service when one is available, whatever its request
        // code.
        BrisatoOSService brisatoOsService = (BrisatoOSService) BrisatoService.getBrisatoService(BrisatoService.TYPE.OS, this);
        if (brisatoOsService != null) {
            brisatoOsService.notifyActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BrisatoVR.logDebug("BrisatoVRActivity.onStart." + getTaskId());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_COMPLETE is also logged as an error; every level is logged at debug.
        if (android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE == level) {
            BrisatoVR.logError("the process is nearing the end of the background LRU list, and if more memory isn't found soon it will be killed.");
        }
        BrisatoVR.logDebug("onTrimMemory:" + level);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the view, registers the listener that onPause or onStop removed, and turns VR
        // mode on.
        if (brisatoVRView != null) {
            brisatoVRView.onResume();
        }
        BrisatoEventManager.getInstance().registerEventListener(eventListener);
        BrisatoVR.setVrMode(this, true);
        if (!brisatoOs) {
            // The tracker mode update is skipped when brisatoOs is true.
            ValsaTraConfig.getInstance().updateValsaTraMode(false);
        }
        BrisatoVR.logDebug("BrisatoVRActivity.onResume." + getTaskId());
    }

    public void onRequestKillProcess(boolean bKill) {
        if (brisatoVRView != null) {
            brisatoVRView.onRequestKillProcess(bKill);
        }
    }

    @Override
    public void onPause() {
        // Teardown runs here only for PAUSE_TYPE; with STOP_TYPE, onStop does the same work
        // instead.
        if (taskType == TaskType.PAUSE_TYPE) {

            try {
                // Log files are kept in BrisatoSDK.Log under external storage. Any exception here
                // is logged, and the rest of the teardown still runs.
                File logsDir = new File(Environment.getExternalStorageDirectory().getPath() + "/BrisatoSDK.Log");
                if (logsDir.exists()) {
                    File[] logs = logsDir.listFiles();
                    if (logs != null) {
                        // listFiles returns null when the path is not a readable directory, hence
                        // the check.
                        for (File log : logs) {

                            // The cut-off is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, so a file
                            // last modified 8 days ago is deleted and one from 6 days ago is kept.
                            final long lastModTime = log.lastModified();

                            // delete logs older than seven days
                            if (System.currentTimeMillis() - lastModTime > 7L * 24 * 60 * 60 * 1000) {
                                log.delete();
                            }

                        }
                    }
                }
            } catch (Exception e) {
                BrisatoVR.logError("Clear BrisatoSDK.Log failed, " + e.getLocalizedMessage());
            }

            // The renderer is destroyed before the view is paused, and only when the activity is
            // going away.
            if (finishing || isFinishing()) {
                if (brisatoVRView != null) {
                    brisatoVRView.renderDestroy();
                }
            }

            if (brisatoVRView != null) {
                brisatoVRView.onPause();
            }

            // Removing the listener stops volume and permission events while paused; onResume adds
            // it back.
            BrisatoEventManager.getInstance().unregisterEventListener(eventListener);
        }

        super.onPause();

        // VR mode goes off only after super.onPause() has run, and only for PAUSE_TYPE.
        if (taskType == TaskType.PAUSE_TYPE) {
            BrisatoVR.setVrMode(this, false);
        }

        BrisatoVR.logDebug("BrisatoVRActivity.onPause." + getTaskId());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        BrisatoVR.logDebug("BrisatoVRActivity.onRestart." + getTaskId());
    }

    @Override
    public void onStop() {
        // Same teardown as in onPause, but only for STOP_TYPE; with the default PAUSE_TYPE, this
        // block is skipped.
        if (taskType == TaskType.STOP_TYPE) {

            try {
                File logsDir = new File(Environment.getExternalStorageDirectory().getPath() + "/BrisatoSDK.Log");
                if (logsDir.exists()) {
                    File[] logs = logsDir.listFiles();
                    if (logs != null) {
                        for (File log : logs) {

                            final long lastModTime = log.lastModified();

                            // delete logs older than seven days
                            if (System.currentTimeMillis() - lastModTime > 7L * 24 * 60 * 60 * 1000) {
                                log.delete();
                            }

                        }
                    }
                }
            } catch (Exception e) {
                BrisatoVR.logError("Clear BrisatoSDK.Log failed, " + e.getLocalizedMessage());
            }

            if (finishing || isFinishing()) {
                if (brisatoVRView != null) {
                    brisatoVRView.renderDestroy();
                }
            }

            if (brisatoVRView != null) {
                brisatoVRView.onPause();
            }

            BrisatoEventManager.getInstance().unregisterEventListener(eventListener);
        }

        super.onStop();

        // VR mode goes off after super.onStop() has run, only for STOP_TYPE.
        if (taskType == TaskType.STOP_TYPE) {
            BrisatoVR.setVrMode(this, false);
        }
        BrisatoVR.logDebug("BrisatoVRActivity.onStop." + getTaskId());
    }

    @Override
    public void onDestroy() {
        BrisatoVR.logDebug("onDestroy start");
        super.onDestroy();
        // Removes the Application-wide callbacks that onCreate registered.
        this.getApplication().unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);

        BrisatoVR.logDebug("BrisatoVRActivity.onDestroy." + getTaskId());
        // isKillProcessWhenDestroyed returns false here, so onDestroy asks the view to kill the
        // process only when a subclass overrides it.
        if (isKillProcessWhenDestroyed() && brisatoVRView != null) {
            brisatoVRView.onRequestKillProcess(true);
        }
    }

    /**
     * Like most setters below, it goes to the view first, then to the activity's service, and
     * otherwise the call is dropped.
     */
    public void setEnableFPS(boolean enable) {
        if (brisatoVRView != null) {
            brisatoVRView.setEnableFPS(enable);
        } else if (brisatoVRService != null) {
            brisatoVRService.setEnableFPS(enable);
        }
    }

    /**
     * Returns false and does nothing when no manager can be reached; otherwise it sends the policy
     * as a decimal string and returns true.
     */
    public boolean setHwcComposePolicy(int policy) {
        if (getNVRManagerService() == null) return false;
        getNVRManagerService().setParameters("current_nvr_hwccompose_policy",String.valueOf(policy));
        return true;
    }

    public void setNVRTrackerListener(NVRTrackerListener listener) {
        if (brisatoVRView != null) {
            brisatoVRView.setNVRTrackerListener(listener);
        } else if (brisatoVRService != null) {
            brisatoVRService.setNVRTrackerListener(listener);
        }
    }

    /**
     * Works only through the view; without a view, it does nothing.
     */
    public void setDisplayQuality(int quality) {
        if (brisatoVRView != null) {
            brisatoVRView.setDisplayQuality(quality);
        }
    }

    public void setEnableDirectRender(boolean enableDirectRender) {
        if (brisatoVRView != null) {
            brisatoVRView.setEnableDirectRender(enableDirectRender);
        } else if (brisatoVRService != null) {
            brisatoVRService.setEnableDirectRender(enableDirectRender);
        }
    }

    /**
     * Returns false when there is neither a view nor a service.
     */
    public boolean startIntent(final String intentUri) {

        if (brisatoVRView != null) {
            return brisatoVRView.startIntent(intentUri);
        } else if (brisatoVRService != null) {
            return brisatoVRService.startIntent(intentUri);
        }

        return false;
    }

    public boolean startIntent(final Intent intent) {
        if (brisatoVRView != null) {
            return brisatoVRView.startIntent(intent);
        } else if (brisatoVRService != null) {
            return brisatoVRService.startIntent(intent);
        }

        return false;
    }

    public boolean showGaze() {
        if (brisatoVRView != null) {
            return brisatoVRView.showGaze();
        }
        return false;
    }

    public void hideGaze() {
        if (brisatoVRView != null) {
            brisatoVRView.hideGaze();
        }
    }

    public Gaze getGaze() {
        if (brisatoVRView != null) {
            return brisatoVRView.getGaze();
        }
        return null;
    }

    /**
     * Returns -1 when no view is set.
     */
    public int getInputKey(int keyType) {
        if (brisatoVRView != null) {
            return brisatoVRView.getInputKey(keyType);
        }
        return -1;
    }

    /**
     * Reports level 1 when no view is set.
     */
    public int getAPILevel() {
        if (brisatoVRView == null) {
            return 1;
        } else {
            return brisatoVRView.getAPILevel();
        }
    }

    public void lockTrackerToFront() {
        if (brisatoVRView != null) {
            brisatoVRView.lockTrackerToFront();
        }
    }

    /**
     * Without a view, true calls interceptTrackerResetRev and false calls resumeTrackerResetRev on
     * the activity's service.
     */
    public void interceptTrackerReset(boolean bIntercept) {
        if (brisatoVRView != null) {
            brisatoVRView.interceptTrackerReset(bIntercept);
        } else if (brisatoVRService != null) {
            if (bIntercept) {
                brisatoVRService.interceptTrackerResetRev();
            } else {
                brisatoVRService.resumeTrackerResetRev();
            }
        }
    }

    /**
     * Takes a zero-based index into TaskType.values(): 0 selects PAUSE_TYPE (1) and 1 selects
     * STOP_TYPE (2). Any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setTaskType(int type) {
        this.taskType = TaskType.values()[type];
    }

    /**
     * Converts back to the zero-based index, so setTaskType(1) followed by getTaskType() returns
     * 1.
     */
    public int getTaskType() {
        return taskType - 1;
    }

    public boolean isKillProcessWhenDestroyed() {
        return false;
    }

    /**
     * When a view is set, the view's service is returned even if it is null. getNVRManagerService,
     * by contrast, falls back to the activity's service in that case.
     */
    public BrisatoVRService getBrisatoVRService() {
        return brisatoVRView != null ? brisatoVRView.getBrisatoVRService() : brisatoVRService;
    }


    public void setIsKeepScreenOn(boolean isKeepScreenOn) {
        if (isKeepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Replaces the whole content view, and binds the activity's own service to this activity again
     * if that service exists.
     */
    public void setNVRView(BrisatoVRView brisatoVRView) {
        this.brisatoVRView = brisatoVRView;
        if (brisatoVRService != null) {
            brisatoVRService.setActivity(this);
        }
        setContentView(brisatoVRView);
    }

    /**
     * With neither a view nor a service, the choice is kept in EnvChecker.useVREngine only when
     * skipVRServiceInit is set; otherwise it is not stored.
     */
    public void setUseVREngine(boolean enable) {
        if (brisatoVRView != null) {
            brisatoVRView.setUseVREngine(enable);
        } else if (brisatoVRService != null) {
            brisatoVRService.setUseVREngine(enable);
        } else {
            if (EnvChecker.skipVRServiceInit) {
                EnvChecker.useVREngine = enable;
            }
        }
    }
    public BrisatoVRView getBrisatoVRView() {
        return brisatoVRView;
    }

    public void setSystemVRMode(int vr_mode) {
        if (brisatoVRView != null) {
            brisatoVRView.setSystemVRMode(vr_mode);
        }
    }

    public void switchSystemVRMode() {
        if (brisatoVRView != null) {
            brisatoVRView.switchSystemVRMode();
        }
    }

    /**
     * Returns an empty array when no view is set.
     */
    public float[] getNVRConfigArray() {
        if (brisatoVRView != null) {
            return brisatoVRView.getNVRConfigArray();
        }
        return new float[0];
    }

    /**
     * getChannelCode, getStoreChannel and isStoreOversea return null or false when no manager can
     * be reached.
     */
    public String getChannelCode() {
        if (getNVRManagerService() == null)
            return null;
        return getNVRManagerService().getChannelCode();
    }

    public String getStoreChannel() {
        if (getNVRManagerService() == null)
            return null;
        return getNVRManagerService().getParameters("current_nvr_store_channel");
    }

    public boolean isStoreOversea() {
        if (getNVRManagerService() == null)
            return false;
        // Boolean.valueOf gives true only for "true", in any letter case; null or any other value
        // gives false.
        return Boolean.valueOf(getNVRManagerService().getParameters("current_nvr_store_oversea"));
    }

    /**
     * Falls back to the activity's service when the view exists but has no service, and returns
     * null when neither is available.
     */
    public IBrisatoVRManager getNVRManagerService() {
        if (brisatoVRView != null && brisatoVRView.getBrisatoVRService() != null) {
            return brisatoVRView.getBrisatoVRService().getBrisatoVRManager();
        } else if (brisatoVRService != null) {
            return brisatoVRService.getBrisatoVRManager();
        }
        return null;
    }

    /**
     * Hook for subclasses; returning false keeps brisatoEnv off in onCreate unless the brand check
     * turns it on.
     */
    public boolean isMobileEnv() {
        return false;
    }

    public boolean isDistortionEnable() {
        if (getNVRManagerService() == null)
            return false;
        return getNVRManagerService().isEnableDistortion();
    }

    /**
     * The isSupport* queries and isEnableDirectRender use the same view-then-service order and
     * return false when neither exists.
     */
    public boolean isSupportDirectRender() {
        if (brisatoVRView != null) {
            return brisatoVRView.isSupportDirectRender();
        } else if (brisatoVRService != null) {
            return brisatoVRService.isSupportDirectRender();
        }
        return false;
    }

    public boolean isSupportMultiView() {
        if (brisatoVRView != null) {
            return brisatoVRView.isSupportMultiView();
        } else if (brisatoVRService != null) {
            return brisatoVRService.isSupportMultiView();
        }
        return false;
    }

    public boolean isSupportMultiView2() {
        if (brisatoVRView != null) {
            return brisatoVRView.isSupportMultiView2();
        } else if (brisatoVRService != null) {
            return brisatoVRService.isSupportMultiView2();
        }
        return false;
    }

    public boolean isSupportDTR() {
        if (brisatoVRView != null) {
            return brisatoVRView.isSupportDTR();
        } else if (brisatoVRService != null) {
            return brisatoVRService.isSupportDTR();
        }
        return false;
    }

    public boolean isEnableDirectRender() {
        if (brisatoVRView != null) {
            return brisatoVRView.isEnableDirectRender();
        } else if (brisatoVRService != null) {
            return brisatoVRService.isEnableDirectRender();
        }
        return false;
    }

    /**
     * Without a view, the registration is only logged as an error; the activity's service is not
     * tried.
     */
    public void regHandleNKey(int keyType) {
        if (brisatoVRView != null) {
            brisatoVRView.regHandleNKey(keyType);
        } else {
            Log.e(TAG, "regHandleNKey failed, mView is null ," + keyType);
        }
    }

    /**
     * Hook read in onCreate to set the single-display sensor option on the activity's own service.
     */
    public boolean isEnableSensorInSingleDftMode() {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if (getBrisatoVRService() != null) {
            // Packs the action and the key code into one int as action × 1000 + keyCode; for
            // example, ACTION_UP (1) with KEYCODE_BACK (4) gives 1004. The event then goes on to
            // normal dispatch.
            getBrisatoVRService().setIntKeyValue(BrisatoVRService.NVR_KEYEVENT_DISPATCH, action * 1000 + keyCode);
        }
        return super.dispatchKeyEvent(event);
    }

    public TRACKER getCardboardTrackerType() {
        return EnvChecker.cardboardTrackerType;
    }

    /**
     * Holds the task type values as int constants. values() returns a copy, so callers cannot
     * change the shared array, and the array's order sets the indexes that setTaskType uses.
     */
    public static final class TaskType {
        public static final int PAUSE_TYPE = 1;
        public static final int STOP_TYPE = 2;

        public static final int[] types = new int[]{PAUSE_TYPE, STOP_TYPE};


        public static int[] values() {
            return types.clone();
        }
    }
}
