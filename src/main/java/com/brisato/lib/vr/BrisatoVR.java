/*
 * Holds process-wide static state that other library classes read: the context and assets set by
 * initSdk, the VR services, the head sensor and a map of saved strings. Service and sensor getters
 * are synchronized and lazily build one instance each, and every service getter records its result
 * as the service in use, which getSystemParameters and getChannelCode then query. The destroy
 * methods only drop references, so the next getter builds a new instance. The other helpers read
 * system properties by reflection, parse key=value files and assets, ask the plugin manager about
 * declarations, and convert matrices and camera frames.
 */
package com.brisato.lib.vr;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IBrisatoVRManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.media.Image;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.brisato.lib.vr.sensor.AlderoSensor;
import com.brisato.lib.vr.sensor.ExtAndroidSensor;
import com.brisato.lib.vr.sensor.NVRSensor;
import com.brisato.lib.vr.verify.BrisatoPluginManager;
import com.brisato.lib.vr.verify.BrisatoRequestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Static entry of the VR library: logging, the shared VR service and sensor, system properties and
 * parameters, manifest meta-data, the SDK's licence facts (read from the plugin manager) and a few
 * maths helpers.
 */
public class BrisatoVR {
    public static final String TAG = NVRLog.LOG_TAG;

    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    /**
     * Starts as BrisatoVRApi's release number as a string.
     */
    public static String JID = String.valueOf(BrisatoVRApi.NVR_JAR_RELEASE_SVN);
    public static boolean DEBUG_CAMERA_PREVIEW = false;
    public static boolean DEBUG_CAMERA_PREVIEW_VIEWPORT_ADAPTIVED = false;

    /** The optional SDK config on the external storage (key=value lines, read by BrisatoConfig). */
    public static final String SDK_CONFIG_FILE = "BrisatoSDKConfig.txt";
    public static final String SDK_KEY_ASSET = "BrisatoSDKKey.txt";
    public static final String ENCRYPTION_ASSET = "apkpass.txt";
    /**
     * Only whether this class can be loaded matters, checked by getSDKPayMode.
     */
    public static final String PAY_SERVICE_CLASS = "com.brisato.service.BrisatoPayService";
    /**
     * Intent action whose resolvable service makes getBrisatoSensor choose the provider sensor
     * over the Android sensors.
     */
    public static final String ALDERO_SERVICE_ACTION = "com.aldero.dataprovider.IService";

    /**
     * Passed to the sensor constructors to record which source getBrisatoSensor picked.
     */
    public enum SensorType {
        ANDROID, ALDERO
    }

    /**
     * Prefers the application context over the passed one, so the static reference need not pin an
     * activity.
     */
    public static Context sAppContext;
    public static AssetManager sAssetManager;
    public static BrisatoVRServiceGL brisatoVRServiceGL;
    public static BrisatoVRServiceCardboard brisatoVRServiceCardboard;
    public static BrisatoVRService usingBrisatoVRService;
    public static NVRSensor nvrSensor;
    /**
     * Written by savaDataForKey, read by the environment check further down and emptied by
     * clearBeforeInit.
     */
    public static HashMap<String, String> savedData = new HashMap<String, String>();

    public static void logDebug(String msg) {
        NVRLog.d(msg);
    }

    public static void logError(String msg) {
        NVRLog.e(msg);
    }

    public static void logVerbose(String msg) {
        NVRLog.v(msg);
    }

    /**
     * Keeps the application context and its assets for the static helpers, and installs the crash
     * handler (once) that logs crashes under BrisatoSDK.Log before the previous handler runs.
     */
    public static void initSdk(Context context) {
        // A null context leaves the earlier state untouched.
        if (context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            sAssetManager = context.getAssets();
            // The instanceof test keeps repeated calls from wrapping one CrashHandler inside
            // another.
            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(sAppContext));
            }
        }
    }

    /** Forgets what an earlier activity saved, before a new one starts. */
    public static void clearBeforeInit() {
        savedData.clear();
    }

    public static AssetManager getAssetManager() {
        return sAssetManager;
    }

    /** The native engine's SDK version, known once the GL service has been initialised (else -1). */
    public static int getSdkVersion() {
        return BrisatoVRApi.NVR_SDK_VERSION;
    }

    // ---------------------------------------------------------------- services and sensor

    /** The GL service shared by the activity and its view; made on first use. */
    public static synchronized BrisatoVRServiceGL getBrisatoVRService(Context context) {
        // initSdk runs on every call, so the static context is refreshed even when the service
        // already exists.
        initSdk(context);
        // Only the first call's context builds the service; contexts passed later are not given to
        // it.
        if (brisatoVRServiceGL == null) {
            brisatoVRServiceGL = new BrisatoVRServiceGL(context);
        }
        // The service returned last, from either getter, is what getSystemParameters and
        // getChannelCode query.
        usingBrisatoVRService = brisatoVRServiceGL;
        return brisatoVRServiceGL;
    }

    /**
     * Same lazy pattern as the GL getter; the view is used only when the instance is first made,
     * so later calls keep the first view.
     */
    public static synchronized BrisatoVRServiceCardboard getBrisatoVRServiceForCardboard(Context context, GLSurfaceView view) {
        initSdk(context);
        if (brisatoVRServiceCardboard == null) {
            brisatoVRServiceCardboard = new BrisatoVRServiceCardboard(context, view);
        }
        usingBrisatoVRService = brisatoVRServiceCardboard;
        return brisatoVRServiceCardboard;
    }

    /** The service in use (GL or Cardboard), null when none is. */
    public static BrisatoVRService getUsingBrisatoVRServiceGL() {
        return usingBrisatoVRService;
    }

    /**
     * Drops all three references without calling any method on the services.
     */
    public static synchronized void destroyBrisatoVRService() {
        brisatoVRServiceGL = null;
        brisatoVRServiceCardboard = null;
        usingBrisatoVRService = null;
    }

    /**
     * True from the first call of either service getter until destroyBrisatoVRService.
     */
    public static boolean isVRSericeInited() {
        return usingBrisatoVRService != null;
    }

    /** The head sensor: the Aldero provider when its service is installed, else the Android sensors. */
    public static synchronized NVRSensor getBrisatoSensor(Context context) {
        // The choice is made once; a provider service installed or removed later changes nothing
        // until destroyNVRSensor.
        if (nvrSensor == null) {
            Intent intent = new Intent(ALDERO_SERVICE_ACTION);
            // An empty result, or null, selects the Android sensors.
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
            if (services != null && !services.isEmpty()) {
                nvrSensor = new AlderoSensor(SensorType.ALDERO);
            } else {
                nvrSensor = new ExtAndroidSensor(context, SensorType.ANDROID);
            }
        }
        return nvrSensor;
    }

    public static boolean isNVRSensorInited() {
        return nvrSensor != null;
    }

    /**
     * Only forgets the reference; the next getBrisatoSensor repeats the service lookup.
     */
    public static synchronized void destroyNVRSensor() {
        nvrSensor = null;
    }

    // ---------------------------------------------------------------- system

    public static String getSystemProperty(String key, String defaultValue) {
        // SystemProperties is a hidden platform class, so it is reached by reflection; any failure
        // logs a warning and returns defaultValue.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            Log.w(TAG, "getSystemProperty " + key + " failed: " + e);
            return defaultValue;
        }
    }

    /**
     * Failures are only logged, so the caller cannot tell whether the value was set.
     */
    public static void setSystemProperty(String key, String value) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            set.invoke(null, key, value);
        } catch (Exception e) {
            Log.w(TAG, "setSystemProperty " + key + " failed: " + e);
        }
    }

    /** A parameter of the OS's VR manager, null when there is no manager. */
    public static String getSystemParameters(String key) {
        // Null both without a service in use and when the service has no manager.
        IBrisatoVRManager manager = usingBrisatoVRService != null ? usingBrisatoVRService.getBrisatoVRManager() : null;
        return manager != null ? manager.getParameters(key) : null;
    }

    public static String getSystemPlatform() {
        // Build.HARDWARE is returned when the property is unset or cannot be read.
        return getSystemProperty("ro.board.platform", Build.HARDWARE);
    }

    /** The application meta-data value under key as a string, null when absent. */
    public static String getMetaData(Context context, String key) {
        // metaData.get returns any type and String.valueOf turns it into text, so an integer
        // meta-data 3 comes back as "3".
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData != null ? metaData.get(key) : null;
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Overwrites any earlier value for the key; entries last until clearBeforeInit.
     */
    public static void savaDataForKey(String key, String value) {
        savedData.put(key, value);
    }

    /** Asks Android for VR mode through the app's own VR listener service, when it declares one. */
    public static void setVrMode(Activity activity, boolean enabled) {
        // setVrModeEnabled exists from API level 24 (N), so older releases return without doing
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        Intent intent = new Intent("android.service.vr.VrListenerService").setPackage(activity.getPackageName());
        List<ResolveInfo> list = activity.getPackageManager().queryIntentServices(intent, 0);
        // Without a VrListenerService declared in this package there is no component to name, so
        // VR mode is not requested.
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            // The first matching service is used when several are declared; the
            // NameNotFoundException that setVrModeEnabled declares is logged rather than thrown.
            activity.setVrModeEnabled(enabled, new ComponentName(activity.getPackageName(), list.get(0).serviceInfo.name));
        } catch (PackageManager.NameNotFoundException e) {
            logError("setVrMode failed: " + e.getLocalizedMessage());
        }
    }

    /** Keeps the screen on and asks for sustained performance while VR runs. */
    public static void enableVrSetting(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setSustainedPerformanceMode needs API level 24, unlike the keep-screen-on flag.
            activity.getWindow().setSustainedPerformanceMode(true);
        }
    }

    /** Tells Android which thread renders VR; it is refused outside VR mode. */
    public static void setVrThread(int tid) {
        // Same API level check as setVrMode; Throwable is caught so that a refused call only logs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        try {
            ActivityManager.setVrThread(tid);
        } catch (Throwable e) {
            logError("setVrThread failed: " + e.getLocalizedMessage());
        }
    }

    public static boolean isMainThread() {
        // A thread without a Looper gets null from myLooper and so counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getDeviceId(Context context) {
        // Settings.Secure.getString returns null when the setting is missing.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The MAC address of wlan0 as aa:bb:..., null when there is none. */
    public static String getMachineHardwareAddress() {
        try {
            // Only the interface named wlan0, in any case, counts; the first one found ends the
            // search even when it has no address.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x prints each byte as two lowercase hex digits, treating negative bytes
                    // as unsigned, so bytes 0x0A and -1 give "0a:ff".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            logError("getMachineHardwareAddress failed: " + e.getLocalizedMessage());
        }
        // Reached when no interface is named wlan0 or listing the interfaces failed.
        return null;
    }

    /** The channel code the OS's VR manager reports, null without one. */
    public static String getChannelCode() {
        IBrisatoVRManager manager = usingBrisatoVRService != null ? usingBrisatoVRService.getBrisatoVRManager() : null;
        return manager != null ? manager.getChannelCode() : null;
    }

    public static float getRefreshRate(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRefreshRate();
    }

    // ---------------------------------------------------------------- licence

    /** The SDK key file the app ships in its assets, null without one. */
    public static String getBrisatoSDKKeyContent(Context context) {
        // readAsset turns a missing or unreadable asset into null.
        return readAsset(context, SDK_KEY_ASSET);
    }

    public static String getEncryptionContent(Context context) {
        return readAsset(context, ENCRYPTION_ASSET);
    }

    /** 1 when the SDK carries its pay service (the paid SDK), else 0 (free). */
    public static int getSDKPayMode() {
        // The answer depends only on whether the pay service class is packaged with the app.
        return isClassExist(PAY_SERVICE_CLASS) ? 1 : 0;
    }

    public static boolean isInternalChannel(Context context) {
        // No internal channel is known here.
        return false;
    }

    /**
     * The five '*'-separated fields of the keystore data, as they stand (the data is not decoded
     * here); missing fields are empty.
     */
    public static String[] parseBrisatoData(String data) {
        String[] fields = {"", "", "", "", ""};
        // The limit 5 keeps any further '*' inside the fifth field: "a*b" gives a, b and three
        // empty fields, while "a*b*c*d*e*f" leaves "e*f" last.
        String[] parts = data.split("\\*", 5);
        System.arraycopy(parts, 0, fields, 0, Math.min(parts.length, fields.length));
        return fields;
    }

    /**
     * Delegates to the plugin manager singleton; declared does not require the plugin to pass
     * verification.
     */
    public static boolean isPluginDeclared(int pluginId) {
        return BrisatoPluginManager.getInstance().isDeclaredPluginId(pluginId);
    }

    /** Declared, and not refused by the last verify. */
    public static boolean isPluginSupported(int pluginId) {
        return BrisatoPluginManager.getInstance().isSupportedPluginId(pluginId);
    }

    public static boolean isPlugin6DOFDeclared() {
        return isPluginDeclared(BrisatoPluginManager.getInstance().getValsaTraPluginId());
    }

    public static boolean isPluginMarkerDeclared() {
        return isPluginDeclared(BrisatoPluginManager.getInstance().getMarkerPluginId());
    }

    public static boolean isPluginRecordSupported() {
        // Unlike the two checks above, this one needs the plugin supported, not only declared.
        return isPluginSupported(BrisatoPluginManager.getInstance().getRecordPluginId());
    }

    // ---------------------------------------------------------------- config

    public static File getSDKConfigFile() {
        // The file sits directly in the primary external storage root.
        return new File(Environment.getExternalStorageDirectory(), SDK_CONFIG_FILE);
    }

    public static boolean isSDKConfigExists() {
        // isFile is false for a missing path and for a directory of that name.
        return getSDKConfigFile().isFile();
    }

    public static String getSDKConfig() {
        try {
            // Any failure, including a missing file, logs and returns null.
            return BrisatoRequestUtil.read2String(new FileInputStream(getSDKConfigFile()));
        } catch (Exception e) {
            logError("getSDKConfig failed: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * The key=value lines of a file under the root (e.g. "system/etc/x.txt"); '#' starts a comment.
     * Empty, never null, when the file cannot be read.
     */
    public static HashMap<String, String> readConfigData(String path) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The path is resolved against the root directory, so "system/etc/x.txt" reads
        // /system/etc/x.txt.
        File file = new File("/", path);
        if (!file.isFile()) {
            return map;
        }
        try {
            String content = BrisatoRequestUtil.read2String(new FileInputStream(file));
            // trim below also strips the \r left by CRLF line ends.
            for (String line : content.split("\n")) {
                line = line.trim();
                int index = line.indexOf('=');
                // Lines without '=' or starting with it (an empty key) are skipped, as are comment
                // lines: "a = b" stores a → b, while "=b" and "# a=b" are dropped.
                if (line.startsWith("#") || index <= 0) {
                    continue;
                }
                // Only the first '=' splits, so "k=a=b" keeps "a=b" as the value; a later
                // duplicate key overwrites the earlier one.
                map.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
            }
        } catch (Exception e) {
            logError("readConfigData " + path + " failed: " + e.getLocalizedMessage());
        }
        return map;
    }

    public static boolean isOculusEnv() {
        // A missing key counts as false.
        return "1".equals(savedData.get("oculus"));
    }

    /** Unity with the off-axis distortion of the AR (marker) mode. */
    public static boolean isOffAxisAndMarkerForUnity() {
        // Needs both the system property, read as "0" when unset, and the marker plugin
        // declaration.
        return "1".equals(getSystemProperty("nvr.ar.offaxis.distortion", "0")) && isPluginMarkerDeclared();
    }

    /**
     * Throwable is caught so linkage errors while loading also count as absent; a class that is
     * found also gets initialised by Class.forName.
     */
    public static boolean isClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- maths and pixels

    /** The 3x3 matrix in the upper left of a 4x4 one, same element order, with 1 at [15]. */
    public static float[] mat3X3ToMat4X4(float[] m3) {
        // Each run of three values moves to the start of a run of four, e.g. m3[3..5] to m4[4..6];
        // the fourth slot of the first three runs stays 0, so the last run is 0, 0, 0, 1 whatever
        // the element order.
        float[] m4 = new float[16];
        for (int col = 0; col < 3; col++) {
            System.arraycopy(m3, col * 3, m4, col * 4, 3);
        }
        m4[15] = 1.0f;
        return m4;
    }

    /** NV21 (YUV 4:2:0, interleaved VU) to ARGB_8888 ints. */
    public static void convertYUV420SPToARGB8888(byte[] yuv, int width, int height, int[] argb) {
        // frameSize is the length of the Y plane; the interleaved V,U plane follows it with one
        // pair per 2x2 pixel block.
        int frameSize = width * height;
        for (int j = 0, yp = 0; j < height; j++) {
            // Rows share chroma in pairs: j >> 1 makes rows 0 and 1 start at frameSize and rows 2
            // and 3 at frameSize + width.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                // Luma below 16 is clamped to 0.
                int y = Math.max(0, (0xff & yuv[yp]) - 16);
                // A V,U pair is read on even columns and reused for the following odd column; NV21
                // stores V before U.
                if ((i & 1) == 0) {
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                // Each channel is clamped to 0..262143 (18 bits) so the shifts below never spill
                // into a neighbouring byte.
                int r = Math.min(262143, Math.max(0, y1192 + 1634 * v));
                int g = Math.min(262143, Math.max(0, y1192 - 833 * v - 400 * u));
                int b = Math.min(262143, Math.max(0, y1192 + 2066 * u));
                // r << 6, g >> 2 and b >> 10 keep the top 8 of 18 bits in bytes 2, 1 and 0 under
                // opaque alpha; e.g. y = 235 with u = v = 0 gives 1192 * 219 = 261048, and 261048
                // >> 10 = 254 in each channel.
                argb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    /** The Y, U and V planes of a YUV_420_888 image as one NV21 array. */
    public static byte[] YUV420toNV21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // The size fits a full luma plane plus width/2 by height/2 V,U pairs, which assumes even
        // dimensions.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        // Luma is written contiguously (output stride 1) from offset 0.
        copyPlane(planes[0], width, height, nv21, 0, 1);
        int chromaOffset = width * height;
        // V comes from planes[2] into the even chroma slots and U from planes[1] into the odd
        // ones, giving NV21's V-first order.
        copyPlane(planes[2], width / 2, height / 2, nv21, chromaOffset, 2);
        copyPlane(planes[1], width / 2, height / 2, nv21, chromaOffset + 1, 2);
        return nv21;
    }

    /**
     * Reads by absolute index row * rowStride + col * pixelStride, which skips row padding and
     * interleaved samples and leaves the buffer position unchanged; e.g. pixelStride 2 and
     * rowStride 1024 read index 1030 for row 1, column 3. outStride spaces the writes, 2 for the
     * chroma planes.
     */
    public static void copyPlane(Image.Plane plane, int width, int height, byte[] out, int offset, int outStride) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        int pos = offset;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                out[pos] = buffer.get(row * rowStride + col * pixelStride);
                pos += outStride;
            }
        }
    }

    // ---------------------------------------------------------------- files

    public static String readAsset(Context context, String name) {
        // Any exception, such as a missing asset, yields null.
        try {
            return BrisatoRequestUtil.read2String(context.getAssets().open(name));
        } catch (Exception e) {
            return null;
        }
    }
}
