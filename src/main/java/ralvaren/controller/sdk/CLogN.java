/*
 * Holds one global, mutable flag, off by default, that gates the SDK's debug logging.
 */
package ralvaren.controller.sdk;

/**
 * Switch for the SDK's debug logging, set by ControllerService.enableLog.
 */
public class CLogN {
	public static boolean DEBUG = false;
}
