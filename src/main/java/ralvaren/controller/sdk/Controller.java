/*
 * Holds the service name and SDK version constants; getController builds a new
 * ControllerServiceImpl for the given Context on every call.
 */
package ralvaren.controller.sdk;

import android.content.Context;

public class Controller {
	public static final String SERVICE_NAME = "ralvaren.controller.service";
	public static final String SDK_VERSION_NAME = "3.0.10";
	public static final int SDK_VERSION_INT = 10;

	public static ControllerService getController(Context context) {
		return new ControllerServiceImpl(context);
	}

}
