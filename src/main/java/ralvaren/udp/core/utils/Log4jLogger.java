/*
 * Forwards log messages to android.util.Log under the single tag TAG.
 */
package ralvaren.udp.core.utils;

import android.util.Log;

public class Log4jLogger {

    public final static boolean SWITCH_LOG = true;

    public static final String DEFAULT_LOG_FILE_NAME = "creator_udp.log";

    public static final String DEFAULT_LOG_DIR = "/Brisato/CreatorLog/";

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public static final int MAX_FILE_SIZE = 10 * 1024 * 1024;

    public static final String TAG = "UDP-CORE";

    public static boolean isConfigured;


    public static void d(String message) {
        d(TAG, message);
    }

    /**
     * Logs at debug level through d(TAG, message), not at info level.
     */
    public static void i(String message) {
        d(TAG, message);
    }

    /**
     * The tag argument is not passed on; messages always go out under TAG.
     */
    public static void d(String tag, String message) {
        Log.d(TAG, message);
    }

    /**
     * The throwable is not logged; only the message reaches android.util.Log.
     */
    public static void d(String tag, String message, Throwable throwable) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void i(String tag, String message) {
        Log.i(TAG, message);
    }

    public static void i(String tag, String message, Throwable throwable) {
        Log.i(TAG, message);
    }
}
