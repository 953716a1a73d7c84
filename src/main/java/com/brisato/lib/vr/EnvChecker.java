/*
 * Process-wide static state: public flags that any code may flip, choosing the tracker, engine and
 * fallbacks, plus a single attached activity. init and attachActivity store that activity, and
 * getChecker reads it later, so getChecker returns null until one is attached. check passes if
 * brisatoEnv is set or if the OS reports itself as Brisato, while hasNvrCategory asks the package
 * manager instead.
 */
package com.brisato.lib.vr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.security.MessageDigest;
import java.util.List;

/**
 * Flags of the environment the SDK runs in, and checks of the app around it. The skip and disable
 * flags are off unless code sets them.
 */
public class EnvChecker {
    public static boolean brisatoEnv = false;
    public static boolean skipVRServiceInit = false;
    public static boolean useVREngine = true;
    public static boolean useCardboardSDK = false;
    public static boolean useOsFallback = false;
    public static boolean isCheckDisabled = false;
    public static boolean skipVerify = false;
    public static boolean texturePointDisabled = false;
    public static TRACKER tracker = TRACKER.NVR;
    public static TRACKER cardboardTrackerType = TRACKER.NVR;

    /**
     * Static, so it keeps the activity alive until it is replaced; nothing in this class clears
     * it.
     */
    public static Activity attachedActivity;

    public static void init(Activity activity) {
        attachActivity(activity);
    }

    public static void attachActivity(Activity activity) {
        // A null argument is ignored, which keeps any earlier attachment.
        if (activity != null) {
            attachedActivity = activity;
        }
    }

    /**
     * Whether the activity (or, for another context, some activity of its package) declares the
     * NVR intent category in the manifest.
     */
    public static boolean hasNvrCategory(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent().addCategory(BrisatoVRService.INTENT_CATEGORY_VR).setPackage(context.getPackageName());
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list == null) {
            return false;
        }
        for (ResolveInfo info : list) {
            // A non-Activity context accepts any match in its package; an Activity needs its own
            // runtime class name to equal the declared name, so a subclass declared under another
            // name does not count.
            if (!(context instanceof Activity) || info.activityInfo.name.equals(context.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    /** Stereo frames go straight to the screen when the activity is in landscape. */
    public static boolean isDirectRender(Context context) {
        return context instanceof Activity && BrisatoVRApi.isLandscapeApp((Activity) context);
    }

    public static boolean check(Context context) {
        return brisatoEnv || NVRUtils.isBrisatoOS(context);
    }

    /** The MD5 (hex) of the device info, compared with the app's apkpass asset. */
    public static String computeDeviceInfo(String deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        try {
            // Each of the 16 digest bytes becomes two lower-case hex digits through %02x, so the
            // result is 32 characters long and the byte 0x0a prints as "0a".
            byte[] digest = MessageDigest.getInstance("MD5").digest(deviceInfo.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The signing-key fingerprint, as the attached VR activity computes it; null without one. */
    public static String getChecker(Context context) {
        // instanceof is false for null, so with nothing attached the result is null.
        if (attachedActivity instanceof BrisatoVRActivity) {
            return ((BrisatoVRActivity) attachedActivity).getChecker(context);
        }
        return null;
    }
}
