/*
 * Turns an implicit service action into an explicit intent naming one installed service component,
 * optionally limited to a single package.
 */
package ralvaren.controller.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public class CUtils {

	/**
	 * An explicit intent for the first service answering action (of packageName, when given), or
	 * null when none answers or the context is null.
	 */
	public static Intent getServiceIntent(Context context, String packageName, String action) {
		if (context == null) {
			return null;
		}
		// Flags 0 add no match filters; the loop takes the first usable entry, so when several
		// services answer, the package manager's order decides.
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(action), 0);
		if (services != null) {
			for (ResolveInfo info : services) {
				if (info != null && info.serviceInfo != null && !TextUtils.isEmpty(info.serviceInfo.name)) {
					// A null packageName accepts any package; otherwise entries from other
					// packages are skipped and the search goes on.
					if (packageName != null && !TextUtils.equals(packageName, info.serviceInfo.packageName)) {
						continue;
					}
					Intent serviceIntent = new Intent(action);
					serviceIntent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
					// The chosen package is also put in the packageName extra of the returned
					// intent.
					serviceIntent.putExtra("packageName", info.serviceInfo.packageName);
					return serviceIntent;
				}
			}
		}
		return null;
	}
}
