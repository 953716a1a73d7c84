package app.logger;

import android.util.Log;

/**
 * Writes each line to logcat.
 */
public class LogcatStrategy extends LogStrategy {
    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
