package com.brisato.lib.vr;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.qualcomm.svrapi.SvrApi;

/**
 * Static helpers for intents, activity finishing, display metrics and native library naming.
 * Process-wide state lives in public static fields.
 */
public class BrisatoVRApi {

	// Intent commands
	public static final String INTENT_NVR_CMD = "nvr_intent_cmd";
	public static final String INTENT_NVR_PKG = "nvr_intent_pkg";

	public static final String TAG = NVRLog.LOG_TAG;
	/**
	 * When true, getNVRLib returns the Oculus library name before any other rule is checked.
	 */
	public static boolean isOculusOsEnv = false;
	/**
	 * Stays -1 unless assigned elsewhere; ServiceListener.getSdkVersion reports this value to the
	 * service.
	 */
	public static int NVR_SDK_VERSION = -1;
	public static int NVR_JAR_VERSION = 362;
	public static int NVR_JAR_RELEASE_DATE = 20220105;
	public static int NVR_UNITY_JAR_VERSION = 220105;
	public static int NVR_JAR_RELEASE_SVN = 36576;
	public static int AUTO_INCREASE_NUMBER = 109;

	/**
	 * Sends an implicit broadcast unless both toPackage and toClass are non-empty, in which case
	 * the component is set explicitly. uri must be non-null; an empty string leaves the data
	 * unset.
	 */
	public static void broadcastIntent(Activity act, String intentName, String toPackage, String toClass, String command, String uri) {
		Log.d(TAG, "broadcastIntent: action: '" + intentName + "' toPackage: '" + toPackage + "/" + toClass + "' command: '" + command + "' uri: '" + uri + "'");

		Intent intent = new Intent(intentName);

		//explicitly set the package if available
		if (toPackage != null && !toPackage.isEmpty() && toClass != null && !toClass.isEmpty()) {
			ComponentName componentName = new ComponentName(toPackage, toClass);
			intent.setComponent(componentName);
			Log.d(TAG, "Sending explicit broadcast: " + componentName.flattenToString());
		}

		//set the data URI if present
		if (uri.length() > 0) {
			intent.setData(Uri.parse(uri));
		}

		//add command extra
		intent.putExtra(INTENT_NVR_CMD, command);

		//add broadcasting package extra
		String pkgName = act.getApplicationContext().getPackageName();
		// Receivers read the sender's package from INTENT_NVR_PKG, which
		// getPackageStringFromIntent reads back.
		intent.putExtra(INTENT_NVR_PKG, pkgName);

		//broadcast the Intent
		act.sendBroadcast(intent);
	}

	/**
	 * Posted to the UI thread so native or render threads can call it. finishAffinity closes this
	 * activity and the ones below it in the same task with the same affinity.
	 */
	public static void finishAffinityOnUiThread(final Activity act) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "finishAffinityOnUiThread calling finish()");

				// overridePendingTransition has to follow the finish call to suppress that
				// finish's transition.
				act.finishAffinity();

				//disable the exit/enter animations upon finish()
				act.overridePendingTransition(0, 0);
			}
		});
	}

	public static void finishOnUiThread(final Activity act) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "finishOnUiThread calling finish()");

				act.finish();

				//disable the exit/enter animations upon finish()
				act.overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * Returns an empty string, never null, when the intent or its command extra is absent.
	 */
	public static String getCommandStringFromIntent(Intent intent) {
		String cmd = "";

		if (intent != null) {
			String commandString = intent.getStringExtra(INTENT_NVR_CMD);
			if (commandString != null) {
				cmd = commandString;
			}
		}

		return cmd;
	}

	public static String currentLanguage = null;

	/**
	 * Caches the default locale's language on first use. A null or empty cached value, including
	 * one set through setCurrentLanguage, triggers a fresh read.
	 */
	public static String getCurrentLanguage() {
		if (currentLanguage == null || currentLanguage.isEmpty()) {
			currentLanguage = java.util.Locale.getDefault().getLanguage();
		}

		return currentLanguage;
	}

	/**
	 * Physical height in meters from pixel count and vertical DPI. For example, 1920 px at 480
	 * ydpi is 4 in, or 0.1016 m.
	 */
	public static float getDisplayHeight(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		final float METERS_PER_INCH = 0.0254f;

		//read the displayHeight in screen pixels and the vertical dots per inch
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int displayHeightInPixels = metrics.heightPixels;
		float verticalDotsPerInch = metrics.ydpi;

		//calculate the height in inches
		float displayHeightInInches = ((float) displayHeightInPixels / verticalDotsPerInch);

		//calculate the height in meters
		float displayHeightInMeters = displayHeightInInches * METERS_PER_INCH;

		//return the calculated height In Meters
		return displayHeightInMeters;
	}

	/**
	 * Same as getDisplayHeight along the horizontal axis. For example, 1080 px at 420 xdpi is
	 * about 2.571 in, or about 0.0653 m.
	 */
	public static float getDisplayWidth(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		final float METERS_PER_INCH = 0.0254f;

		//read the displayWidth in screen pixels and the horizontal dots per inch
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int displayWidthInPixels = metrics.widthPixels;
		float horizontalDotsPerInch = metrics.xdpi;

		//calculate the width in inches
		float displayWidthInInches = ((float) displayWidthInPixels / horizontalDotsPerInch);

		//calculate the width in meters
		float displayWidthInMeters = displayWidthInInches * METERS_PER_INCH;

		//return the calculated width in meters
		return displayWidthInMeters;
	}

	/**
	 * Returns null when the package is not installed or declares no launchable activity.
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start the returned intent.
	 */
	public static Intent getLaunchIntentForPackage(Context c, String packageName)
	{
		try {
			PackageInfo info = c.getPackageManager().getPackageInfo(packageName,0);
			packageName = info.applicationInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ccc","getLaunchIntentForPackage Failed NameNotFoundException, pkg = " + packageName + " , " + e.getMessage());
			return null;
		}

		Intent launchDemo = c.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launchDemo != null) {
			launchDemo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return launchDemo;
	}

	/**
	 * Shorthand with no minimum version and no NDK mode, so only the Oculus, user-name and
	 * configured-version rules apply.
	 */
	public static String getNVRLib(Context context, boolean isFullName) {
		return getNVRLib(context, isFullName, -1, -1);
	}


	public static String userSoName = null;
	/**
	 * A non-null name overrides both version and NDK selection in getNVRLib; pass it without the
	 * lib prefix and .so suffix.
	 */
	public static void setUserSoName(String name) {
		userSoName = name;
	}

	/**
	 *
	 * @param isFullName  (lib*.so)
	 * @param minVersion
	 * 	       used instead of the configured version when greater than 2
	 * @param ndkMode
	 *         1 --> NDK
	 */
	public static String getNVRLib(Context context, boolean isFullName, int minVersion,
			int ndkMode) {
		//Oculus使用Oculus的sdk
		if (isOculusOsEnv) {
			// Checked before any other rule and always returned in short form, whatever isFullName
			// says.
			return "nvr_v2_Oculus";
		}
		// A user-set name wins over the NDK metadata and the configured version.
		if(userSoName != null) {
			BrisatoVR.logDebug("[User] NVR Loader : " + userSoName);
			return isFullName?("lib"+ userSoName + ".so") : userSoName;
		}
		if (ndkMode == 1) {
			String ndksoName = BrisatoVR.getMetaData(context, "BRISATO_NDK_SO_V2");
			if(ndksoName != null) {
				BrisatoVR.logDebug("[NDK Config] NVR Loader : " + ndksoName);
				// The metadata value is expected in lib*.so form. The short form strips three
				// characters from each end, so libfoo.so becomes foo.
				return isFullName?ndksoName : ndksoName.substring(3, ndksoName.length() - 3);
			}
		}

		int targetVersion = getNVRLibVersion(context);
		// -1 means the version could not be read, so fall back to 2.
		if(targetVersion < 0) {
			targetVersion = 2;
		}
		// A minVersion above 2 replaces the configured version even when the configured one is
		// higher. For example, configured 5 with minVersion 3 gives nvr_v3. Values of 2 or less
		// are ignored.
		if(minVersion > 2) {
			targetVersion = minVersion;
		}
		Log.v(NVRLog.LOG_TAG, "NVR Loader Ver: " + targetVersion + ", isFullName=" + isFullName);
		if(isFullName) {
			return "libnvr_v" + targetVersion + ".so";
		} else {
			return "nvr_v" + targetVersion;
		}
	}

	/**
	 * Returns -1 when the metadata bundle is absent or the package lookup fails. Returns 2 when
	 * the bundle exists without a BrisatoVRVersion entry.
	 */
	public static int getNVRLibVersion(Context context) {
		int target = -1;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if(appInfo != null){
				if(appInfo.metaData != null){
					target = appInfo.metaData.getInt("BrisatoVRVersion", 2);
				}else{
					Log.w(NVRLog.LOG_TAG, "cannot load core lib version: no set");
				}
			}else{
				Log.e(NVRLog.LOG_TAG, "cannot load core lib version: error");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return target;
	}

	/**
	 * Set to -2 by parseAdbCMD for id 107 with value 2.
	 */
	public static int gridTextureId = -1;

	/**
	 * Returns an empty string, never null, when the intent or the package extra is absent.
	 */
	public static String getPackageStringFromIntent(Intent intent) {
		String pkg = "";

		if (intent != null) {
			String packageString = intent.getStringExtra(INTENT_NVR_PKG);
			if (packageString != null) {
				pkg = packageString;
			}
		}

		return pkg;
	}

	// Check if activity is in specified package.
	public static boolean isActivityInPackage(Activity act, String packageStr, String activityNameStr) {
		// activityNameStr is compared with ActivityInfo.name, which holds the fully qualified
		// class name, so a short name such as ".Main" does not match.
		Log.d(TAG, "isActivityInPackage( '" + packageStr + "', '" + activityNameStr + "' )");

		//get a PackageManager instance and try to find the activity within the package
		PackageManager pm = act.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = pm.getPackageInfo(packageStr, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException exception) {
			Log.d(TAG, "isActivityInPackage: package " + packageStr + " does NOT exist on device!");
			return false; //if the package isn't installed then obviously it doesn't have the activity
		}
		if (packInfo == null) {
			Log.d(TAG, "Could not get package info for " + packageStr + "!");
			return false;
		}
		ActivityInfo [] activities = packInfo.activities;
		// activities is null rather than empty when the package declares none.
		if (activities == null) {
			Log.d(TAG, "Package " + packageStr + "has no activities!");
			return false;
		}

		//try to find a match in the package's activities
		boolean foundActivity = false;
		for (int i=0; i<packInfo.activities.length; i++) {
			Log.d(TAG, "activity[" + i + "] = " + packInfo.activities[i]);
			if (packInfo.activities[i] != null) {
				if (packInfo.activities[i].name.equals(activityNameStr)) {
					Log.d(TAG, "Found activity " + activityNameStr + " in package " + packageStr + "!");
					foundActivity = true;
					break;
				}
			}
		}

		return foundActivity;
	}

	/**
	 * Judges by display rotation, not by width and height. A device whose natural orientation is
	 * landscape reports false at ROTATION_0.
	 */
	public static boolean isLandscapeApp(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		int displayRotation =  display.getRotation();
		Log.d(TAG, "getRotation():" + displayRotation );

		boolean isLandscapeApp = displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270;
		return isLandscapeApp;
	}

	/**
	 * An unset or empty setting yields false. Any non-empty value other than "12" counts as
	 * 24-hour.
	 */
	public static boolean isTime24HourFormat(Activity act) {

		boolean isTime24HourFormat = false;

		//read the desired time format from the Android settings
		ContentResolver cv = act.getContentResolver();
		String timeFormatStr = android.provider.Settings.System.getString(cv, android.provider.Settings.System.TIME_12_24);
		if (timeFormatStr != null && !timeFormatStr.isEmpty()) { //if the time format is explicitly set then update the internal flag
			isTime24HourFormat = !timeFormatStr.equals("12");
		}

		return isTime24HourFormat;
	}

	/**
	 * Only whether the lookup throws decides the result; the returned info is discarded.
	 */
	public static boolean packageIsInstalled(Activity act, String packageStr) {
		PackageManager pm = act.getPackageManager();
		try {
			pm.getPackageInfo(packageStr, PackageManager.GET_META_DATA);

			Log.d(TAG, "Package " + packageStr + " exists on device");
			return true; //the package is installed
		} catch (PackageManager.NameNotFoundException exception) {
			Log.d(TAG, "Package " + packageStr + " does NOT exist on device");
			return false; //the package is not installed
		}
	}

	/**
	 * Named keys are matched first and return early; any other key is parsed as an integer id. A
	 * key that is neither named nor numeric leaves type at -1, and that -1 still reaches the
	 * service below.
	 */
	public static void parseAdbCMD(BrisatoVRService service, String key, int value, String extraInfo){
		Log.d("ccc", "ACTION_ADB_CMD : key["+key+"],value["+value+"]"+extraInfo) ;
		if("FPS".equals(key)){
			service.setEnableFPS(value == 1);
			return;
		}else if("DISTORTION".equals(key)){
			service.setDistortionEnable(value == 1);
			return;
		}else if("LOG".equals(key)){
			service.setIntKeyValue(BrisatoVRService.NVR_ENABLE_LOG,value);
			return;
		}else if("TRACE".equals(key)){
			service.setIntKeyValue(BrisatoVRService.NVR_ENABLE_TRACE,value);
			return;
		}else if("SCREENSHOT".equals(key)){
			service.startScreenShot(null,0,0,0,0,null);
			return;
		}

		Integer type = -1;
		try {
			type = Integer.valueOf(key);
		}catch (Exception e){
			Log.e("ccc",e.getLocalizedMessage());
		}
		// Id 107 with value 2, and id 113 with any value, are handled here and not forwarded to
		// the service.
		if (type  == 107 && value  == 2) {
			gridTextureId = -2;
			return;
		}

		if(type == 113){
			SvrApi.logVsyncTime = value == 1;
			return;
		}

		// Integer.MIN_VALUE acts as a sentinel. In that case extraInfo is sent as a string under
		// the id (null becomes empty), and the int value is set to 0.
		if(value <= Integer.MIN_VALUE){
			if(extraInfo == null){
				extraInfo = "";
			}
			service.setStringKeyValue(type,extraInfo);
			service.setIntKeyValue(type,0);
		}else {
			service.setIntKeyValue(type,value);
		}
	}

	/**
	 * Adds the caller's package under "brisato_vr_pkg", a different key from INTENT_NVR_PKG.
	 * Returns false for a null intent, when no activity matches, or on any other start failure.
	 */
	public static boolean sendIntent(Activity act, Intent newIntent) {
		if (newIntent == null) {
			return false;
		}
		try {
			newIntent.putExtra("brisato_vr_pkg", act.getPackageName());
			// NO_ANIMATION together with overridePendingTransition(0, 0) below keeps the switch
			// free of transition animation.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			act.startActivity(newIntent);

			//also disable the exit/enter animations
			act.overridePendingTransition(0, 0);
		}
		catch (ActivityNotFoundException exception) {
			Log.e(NVRLog.LOG_TAG, "startActivity " + newIntent + " not found!");
			return false; //didn't find an activity for that intent
		}
		catch (Exception exception) {
			Log.e(NVRLog.LOG_TAG, "sendIntentFromNative threw exception " + exception);
			return false; // some other error occurred
		}

		return true;
	}

	// Sends a new intent to start the specified intent, including the specified command string and optional uri string
	public static boolean sendIntentFromNative(Activity act, String intentName, String toPackage, String toClass, String command, String uri) {
		// Builds the intent the same way broadcastIntent does, but starts an activity through
		// sendIntent. uri must be non-null.
		Log.d(TAG, "SendIntentFromNative: action: '" + intentName + "' toPackage: '" + toPackage + "/" + toClass + "' command: '" + command + "' uri: '" + uri + "'");

		Intent newIntent = new Intent(intentName);

		//explicitly set the package if available
		if (toPackage != null && !toPackage.isEmpty() && toClass != null && !toClass.isEmpty()) {
			ComponentName componentName = new ComponentName(toPackage, toClass);
			newIntent.setComponent(componentName);
			Log.d(TAG, "Sending explicit intent: " + componentName.flattenToString());
		}

		//set the data URI if present
		if (uri.length() > 0) {
			newIntent.setData(Uri.parse(uri));
		}

		//add command extra
		newIntent.putExtra(INTENT_NVR_CMD, command);

		//add launching package extra
		String pkgName = act.getApplicationContext().getPackageName();
		newIntent.putExtra(INTENT_NVR_PKG, pkgName);

		return sendIntent(act, newIntent);
	}

	//! Launch an activity within specified package, including the specified command string and optional uri string
	public static boolean sendLaunchIntent(Activity act, String packageStr, String commandStr, String uriStr) {
		// Returns false when the package has no launchable activity. uriStr must be non-null; an
		// empty string leaves the data unset.
		Log.d(TAG, "sendLaunchIntent: '" + packageStr + "' command: '" + commandStr + "' uri: '" + uriStr + "'");

		Intent launchIntent = act.getPackageManager().getLaunchIntentForPackage(packageStr);
		if (launchIntent == null) {
			Log.d(TAG, "sendLaunchIntent: null destination activity");
			return false;
		}

		//add command extra
		launchIntent.putExtra(INTENT_NVR_CMD, commandStr);

		//add launching package extra
		String pkgName = act.getApplicationContext().getPackageName();
		launchIntent.putExtra(INTENT_NVR_PKG, pkgName);

		//set the data URI if present
		if (uriStr.length() > 0) {
			launchIntent.setData(Uri.parse(uriStr));
		}

		return sendIntent(act, launchIntent);
	}

	/**
	 * Posted to the UI thread so callers on other threads can use it.
	 */
	public static void setActivityWindowFullscreen(final Activity act) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN )");
				act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		});
	}

	// Sets the current language.  (what language is the app running in)
	public static void setCurrentLanguage(String langString) {
		// Setting null or an empty string makes the next getCurrentLanguage call fall back to the
		// default locale.
		currentLanguage = langString;
		Log.d(TAG, "Current language set to '" + currentLanguage + "'.");
	}

}
