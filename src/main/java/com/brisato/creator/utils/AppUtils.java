/*
 * Static helpers that check whether a package has a launchable activity, start another app's first
 * main activity, read or toggle the soft keyboard, and read an XR-view system property. The mode
 * constants and the property key are shared values for the wider program.
 */
package com.brisato.creator.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import java.util.Iterator;
import java.util.List;

import x.core.util.XUtils;

/**
 * 项目内其它常用工具类
 * 
 */

public class AppUtils {

	public static final int BRISATO_MODE_XR = 1;
	public static final int BRISATO_MODE_NORMAL = 2;
	public static final int BRISATO_MODE_PHONE = 3;
        public static final int BRISATO_MODE_TV = 4;

	public static final String TAG = "AppUtils";
	public static final String KEY_SUPPORT_XR_VIEW = "nxr.system.support.xrview";

	/**
	 * 判断当前手机是否安装指定App
	 * 
	 * @param pkgName
	 * @return boolean
	 * */
	public static boolean isAppInstalled(Context context, String pkgName) {

		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		// The query lists every ACTION_MAIN activity without a category filter. Each package is
		// logged, and the method returns true at the first name that matches exactly;
		// TextUtils.equals treats a null pkgName as matching nothing here.
		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mainIntent, 0);
		if (apps.size() > 0) {
			for (ResolveInfo ri : apps) {
				String packageName = ri.activityInfo.packageName;
				LogUtil.d(TAG, "isAppInstalled pkgName = " + packageName);
				if (TextUtils.equals(pkgName, packageName))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns the class name of the activity it started. It returns null if the activity is null,
	 * the package is not found or the package has no ACTION_MAIN activity. allowHoldApk is only
	 * logged.
	 */
	public static String runApp(Activity activity, String packageName,
	    boolean allowHoldApk) {

		String ActivityName = null;
		if (activity != null) {
			LogUtil.d(TAG, "runApp packageName = " + packageName
			    + " isOpenAppList = " + allowHoldApk);
			try {
				PackageInfo packageinfo = activity.getPackageManager()
				    .getPackageInfo(packageName, 0);
				List<ResolveInfo> resolveInfos = null;

				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				resolveIntent.setPackage(packageinfo.packageName);
				resolveInfos = activity.getPackageManager()
				    .queryIntentActivities(resolveIntent, 0);

				Iterator<ResolveInfo> itr = resolveInfos.iterator();
				// Only the first resolved activity is launched, in whatever order PackageManager
				// returns them.
				ResolveInfo resolveinfo = itr.hasNext() ? itr.next() : null;
				if (resolveinfo != null) {
					String resolvepackagename = resolveinfo.activityInfo.packageName;
					String classname = resolveinfo.activityInfo.name;
					ActivityName = resolveinfo.activityInfo.name;
					Intent intent = new Intent(Intent.ACTION_MAIN);
					// The app starts in a new task, and overridePendingTransition(0, 0) turns off
					// the switch animation.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ComponentName cn = new ComponentName(resolvepackagename,
					    classname);
					intent.setComponent(cn);
					activity.startActivity(intent, null);
					activity.overridePendingTransition(0, 0);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return ActivityName;
	}

	/**
	 * 判断当前键盘是否开启
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isInputMethodActive(Context context) {

		if (context != null) {

			InputMethodManager imm = ((InputMethodManager) context
			    .getSystemService(Context.INPUT_METHOD_SERVICE));
			if (imm != null) {
				// Returns false when the context or the manager is null.
				boolean isActive = imm.isActive();
				LogUtil.d(TAG, "isInputMethodActive isActive = " + isActive);
				return isActive;
			}
		}
		return false;
	}

	/**
	 * 切换键盘的显示与隐藏
	 * 
	 * @param context
	 */
	public static void inputHiddenOrShow(Context context) {

		// Unlike isInputMethodActive, this expects a non-null context and manager.
		InputMethodManager imm = (InputMethodManager) context
		    .getSystemService(Context.INPUT_METHOD_SERVICE);

		// With showFlags 0 and HIDE_NOT_ALWAYS, this flips the keyboard between shown and hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	public static boolean isSupportXRView() {
	    // The property defaults to "0", so only an exact "1" returns true.
	    String result = XUtils.getSystemProperty(KEY_SUPPORT_XR_VIEW, "0");
	    if ("1".equals(result)) {
		return true;
	    }
	    return false;
	}
}
