/*
 * Holds one shared helper that launches apps, in-app activities, "scenes" and Brisato tasks,
 * checking first that a context and the OS-type Brisato service are both available. getInstance
 * creates the single instance or rebinds it to the latest context, and destroy clears it so the
 * next call builds a new one. Each launch method prefers mGlobalApplication when
 * setGlobalApplication has supplied one, and otherwise falls back to the stored application
 * context or Activity. Scene intents are ordinary launch intents carrying the scene name under the
 * "ns_start_scene" extra.
 */
package x.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.text.StringUtil;

import com.brisato.service.BrisatoOSService;
import com.brisato.service.BrisatoService;
import com.brisato.service.BrisatoTask;

import x.core.GlobalApplication;

public class BrisatoStudioUtils {
	public static enum SLAM_MODE {
		NONE,
		IAR
	}
	
	public Context mContext;
	public static BrisatoStudioUtils mInstance;
	public GlobalApplication mGlobalApplication = null;
	public Activity mActivity = null;
	
	/**
	 * Synchronized so that concurrent first calls cannot build two instances; later calls only
	 * rebind the context, which also replaces mActivity when the new context is an Activity.
	 */
	public static synchronized BrisatoStudioUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BrisatoStudioUtils(context);
		} else {
			mInstance.setContext(context);
		}
		return mInstance;
	}
	
	public BrisatoStudioUtils(Context context) {
		setContext(context);
	}
	
	/**
	 * Always keeps the application context, so a passed Activity is not held through mContext.
	 * mActivity is replaced only when the argument is an Activity, so an earlier Activity stays
	 * after a non-Activity call. A null context throws a NullPointerException.
	 */
	public void setContext(Context context) {
		this.mContext = context.getApplicationContext();
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
	}
	
	public void setGlobalApplication(GlobalApplication application) {
		this.mGlobalApplication = application;
	}
	
	/**
	 * Every launch path below, except the two-class getSceneIntentInternal, returns null or false
	 * when this fails.
	 */
	public boolean checkValid() {
		return mContext != null && BrisatoService.getBrisatoService(BrisatoService.TYPE.OS, mContext) != null;
	}
	
	/**
	 * Clearing the static mInstance makes the next getInstance construct a fresh object instead of
	 * reusing this one.
	 */
	public void destroy() {
		mGlobalApplication = null;
		mActivity = null;
		mContext = null;
		mInstance = null;
	}
	
	public BrisatoOSService getBrisatoOService() {
		return (BrisatoOSService) BrisatoService.getBrisatoService(BrisatoService.TYPE.OS, mContext);
	}
	
	public void startBrisatoTask(BrisatoTask task) {
		if (!checkValid()) {
			return;
		}
		if (mGlobalApplication != null) {
			mGlobalApplication.startBrisatoTask(task);
		} else {
			getBrisatoOService().startBrisatoTask(task);
		}
	}
	
	public Intent getAppIntent(String packageName) {
		if (!checkValid()) {
			return null;
		}
		return XUtils.getAppIntent(mContext, packageName);
	}
	
	public Intent getInternalActivityIntent(Class<?> activity) {
		if (!checkValid()) {
			return null;
		}
		return new Intent(mContext, activity);
	}
	
	public boolean startApp(Intent intent) {
		if (checkValid() && intent != null) {
			if (mGlobalApplication != null) {
				mGlobalApplication.startAppActivity(intent, false);
			} else {
				mContext.startActivity(intent);
			}
			return true;
		}
		return false;
	}
	
	public boolean startInternalActivity(Intent intent) {
		if (checkValid() && intent != null) {
			if (mGlobalApplication != null) {
				XLog.logInfo("start internal activity from GA");
				mGlobalApplication.startInternalActivity(intent, false);
			} else {
				// mContext holds an application context here, and Android requires
				// FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
				// setFlags replaces any flags the intent already had.
				if (mContext != null) {
					XLog.logInfo("start internal activity from context");
					intent.putExtra("start_effect", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					XLog.logErrorInfo("GA and context is null, cannot start activity internal");
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	public boolean startApp(String packageName) {
		if (!checkValid()) {
			return false;
		}
		return startApp(getAppIntent(packageName));
	}
	
	public Intent getSceneIntent(String packageName, String sceneName) {
		if (!checkValid()) {
			return null;
		}
		Intent intent = getAppIntent(packageName);
		if (intent == null) {
			return null;
		}
		if (sceneName != null) {
			intent.putExtra("ns_start_scene", sceneName);
		}
		return intent;
	}
	
	public Intent getSceneIntentInternal(Class<?> scene) {
		if (!checkValid()) {
			return null;
		}
		Intent intent = getAppIntent(mContext.getPackageName());
		// The returned intent is logged as-is, so a null result shows as "null" here.
		Log.d("NS", StringUtil.newStringBuilder("getSceneIntentInternal: ").append(mContext.getPackageName()).append(", Intent: ").append(intent).toString());
		if (scene != null) {
			intent.putExtra("ns_start_scene", scene.getName());
		}
		return intent;
	}
	
	/**
	 * Builds an explicit intent without calling checkValid, so it works as long as mContext is
	 * set.
	 */
	public Intent getSceneIntentInternal(Class<?> activity, Class<?> scene) {
		Intent intent = new Intent(mContext, activity);
		if (scene != null) {
			intent.putExtra("ns_start_scene", scene.getName());
		}
		return intent;
	}
	
	public Intent getDefaultSceneIntentInternal(Class<?> activity) {
		return getSceneIntentInternal(activity, null);
	}
	
	public Intent getDefaultSceneIntentInternal() {
		return getSceneIntentInternal(null);
	}
	
	public Intent getDefaultSceneIntent(String packageName) {
		return getSceneIntent(packageName, null);
	}
	
	/**
	 * internal chooses startInternalActivity, otherwise startApp; both repeat the validity and
	 * null checks.
	 */
	public boolean startScene(Intent intent, boolean internal) {
		if (checkValid() && intent != null) {
			if (internal) {
				return startInternalActivity(intent);
			} else {
				return startApp(intent);
			}
		}
		return false;
	}
	
	public boolean startActivityForResult(Intent intent, int requestCode) {
		if (checkValid() && intent != null) {
			if (mGlobalApplication != null) {
				mGlobalApplication.startInternalActivityForResult(intent, requestCode);
			} else {
				// Results can only be delivered to an Activity, so without mGlobalApplication this
				// needs the Activity last passed to setContext.
				if (mActivity != null) {
					XLog.logInfo("Start Activity For Result: " + requestCode);
					mActivity.startActivityForResult(intent, requestCode);
				} else {
					XLog.logErrorInfo("GA is null, cannot start activity internal");
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	public boolean startSceneForResult(Intent intent, int requestCode) {
		if (checkValid() && intent != null) {
			// Marks the intent so the started scene can tell it was opened for a result, then
			// delegates to startActivityForResult.
			intent.putExtra("ns_start_scene_result", true);
			return startActivityForResult(intent, requestCode);
		}
		return false;
	}

}
