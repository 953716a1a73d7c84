/*
 * Listens for system broadcasts about power, shutdown, reboot, low battery, toasts and generic
 * messages, and turns them into in-engine toasts or SystemInfoDialogUtil dialogs. initReceiver
 * reads the low-battery threshold from the VR manager and registers the system receiver once.
 * registerBatteryReceiver and unregisterBatteryReceiver manage a second receiver that dismisses
 * the low-battery dialog when the charge rises above that threshold. destroyReceiver unregisters
 * both receivers from the application obtained through XEngineSceneUtil.
 */
package x.core.util;

import android.app.IBrisatoVRManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import app.text.StringUtil;

import x.core.ui.XUI;

public class ReceiverUtil {

	public static final String ACTION_POWER = "com.nvr.action.ACTION_POWER";
	public static final String ACTION_SHUTDOWN = "com.nvr.action.ACTION_SHUTDOWN";
	public static final String ACTION_LOWBATTERY = "com.nvr.action.ACTION_LOWBATTERY";
	public static final String ACTION_LOWBATTERY_MAINTAIN = "com.nvr.action.ACTION_LOWBATTERY_MAINTAIN";
	public static final String ACTION_REBOOT = "com.nvr.action.ACTION_REBOOT";
	public static final String ACTION_TOAST = "com.nvr.action.ACTION_TOAST";
	public static final String ACTION_UNIVERSAL_DIALOG_MESSAGE = "com.nvr.action.ACTION_UNIVERSAL_DIALOG_MESSAGE";

	public SystemInfoBroadcastReceiver systemInfoBroadcastReceiver;
	// 剩余电量高于该值时移除低电量提示
	public int BATTERY_LOW_DISMISS = 15;
	public BatteryChangedReceiver mBatteryReceiver;
	public boolean isEnableSystemDialog = true;

	public ReceiverUtil() {
	}

	/**
	 * Must run before the app context goes away, since registration used that same application
	 * object.
	 */
	public void destroyReceiver() {
		if (systemInfoBroadcastReceiver != null) {
			XEngineSceneUtil.getInstance().getApp().unregisterReceiver(systemInfoBroadcastReceiver);
			XLog.logInfo("unregister system receiver");
		}
		unregisterBatteryReceiver();
		systemInfoBroadcastReceiver = null;
	}

	public class SystemInfoBroadcastReceiver extends BroadcastReceiver {

		private SystemInfoBroadcastReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String intent_action = intent.getAction();
			if (!XUI.hasInstance()) {
				return;
			}

			// Broadcasts are dropped while the renderer exists but has no running scene, because
			// there is nowhere to show a toast or dialog.
			if (XUI.getInstance().getInternalRender() != null && XUI.getInstance().getInternalRender().getRunningScene() == null) {
				return;
			}
			XLog.logInfo(StringUtil.buildThree("on Receive system receiver: ", intent_action, " intent: ").append(intent.toString()).toString());
			if (intent_action.equals(ACTION_TOAST)) {
				String text = intent.getStringExtra("text");
				// The "time" extra is read as milliseconds with shortcuts: a missing value gives
				// 2000, 0 gives 1500 and 1 gives 3000. Any other value, for example 5000, is used
				// as-is.
				int duration = intent.getIntExtra("time", 2000);
				if (duration == 0) {
					duration = 1500;
				} else if (duration == 1) {
					duration = 3000;
				}
				ToastUtil.getInstance().showXToast(text, duration);
			} else {
				// Action strings are first mapped to codes and then to dialogs. Shutdown and
				// reboot get codes but show nothing, and any unmatched action stays at -1.
				if (isEnableSystemDialog) {
					int showDialog = -1;
					switch (intent_action) {
					case ACTION_POWER:
						showDialog = 0;
						break;
					case ACTION_SHUTDOWN:
						showDialog = 1;
						break;
					case ACTION_REBOOT:
						showDialog = 2;
						break;
					case ACTION_LOWBATTERY:
						showDialog = 3;
						break;
					case ACTION_LOWBATTERY_MAINTAIN:
						showDialog = 4;
						break;
					case ACTION_UNIVERSAL_DIALOG_MESSAGE:
						showDialog = 5;
						break;
					}
					switch (showDialog) {
					case 0:
						SystemInfoDialogUtil.getInstance().runSystemInfoDialog("longPressPowerDialog");
						break;
					case 1:
					case 2:
						break;
					case 3:
						SystemInfoDialogUtil.getInstance().runSystemInfoDialog("lowBattery");
						break;
					case 4:
						SystemInfoDialogUtil.getInstance().runSystemInfoDialog("lowBattery_maintain");
						break;
					case 5:
						String message = intent.getStringExtra("message");
						// An empty or missing message shows no dialog.
						if (!TextUtils.isEmpty(message)) {
							SystemInfoDialogUtil.getInstance().runSystemInfoDialog("dialog_message", message);
						}
					}
				}
			}
		}
	}

	public void initReceiver() {
		IBrisatoVRManager vrManager = (IBrisatoVRManager) XEngineSceneUtil.getInstance().getApp().getSystemService("nibiruvr");
		if (vrManager != null) {
			String percentString = vrManager.getParameters("lowpower_percent");
			if (percentString != null && !percentString.equals("")) {
				// A non-numeric value makes Integer.parseInt throw NumberFormatException out of
				// initReceiver. Values outside 1 to 99 leave the default unchanged.
				int percent = Integer.parseInt(percentString);
				if (percent > 0 && percent < 100) {
					BATTERY_LOW_DISMISS = percent;
				}
			}
		}
		// The null check makes repeated calls register only once. Integer.MAX_VALUE priority puts
		// this receiver first when a broadcast is delivered in order.
		if (systemInfoBroadcastReceiver == null) {
			systemInfoBroadcastReceiver = new SystemInfoBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_POWER);
			intentFilter.addAction(ACTION_SHUTDOWN);
			intentFilter.addAction(ACTION_REBOOT);
			intentFilter.addAction(ACTION_LOWBATTERY);
			intentFilter.addAction(ACTION_LOWBATTERY_MAINTAIN);
			intentFilter.addAction(ACTION_TOAST);
			intentFilter.addAction(ACTION_UNIVERSAL_DIALOG_MESSAGE);
			intentFilter.setPriority(Integer.MAX_VALUE);
			XEngineSceneUtil.getInstance().getApp().registerReceiver(systemInfoBroadcastReceiver, intentFilter);
			XLog.logInfo("register system receiver");
		}
	}

	public void registerBatteryReceiver() {
		if (mBatteryReceiver == null) {
			XLog.logInfo("register battery change receiver");
			mBatteryReceiver = new BatteryChangedReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			XEngineSceneUtil.getInstance().getApp().registerReceiver(mBatteryReceiver, filter);
		}
	}

	public void setEnableSystemDialog(boolean isEnableSystemDialog) {
		this.isEnableSystemDialog = isEnableSystemDialog;
	}

	public void unregisterBatteryReceiver() {
		if (mBatteryReceiver != null) {
			XLog.logInfo("UNregister battery change receiver");
			XEngineSceneUtil.getInstance().getApp().unregisterReceiver(mBatteryReceiver);
			mBatteryReceiver = null;
		}
	}

	public class BatteryChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

				// Converts to a percentage using doubles before truncating, for example level 42
				// with scale 50 gives 84. This receiver only removes the low-battery dialog and
				// never shows it.
				int percent = (int) (level * 100d / scale);
				XLog.logInfo("battery percent: " + percent);
				if (percent > BATTERY_LOW_DISMISS) {
					SystemInfoDialogUtil.getInstance().removeSystemInfoDialog("lowBattery");
				}
			}
		}
	}

	/**
	 * Evaluated when each ReceiverUtil is constructed, so XEngineSceneUtil must already hold its
	 * app by then.
	 */
	public Context context = XEngineSceneUtil.getInstance().getApp();
}
