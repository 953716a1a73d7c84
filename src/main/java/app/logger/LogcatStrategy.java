package app.logger;

/**
 * Writes lines to logcat.
 */
public class LogcatStrategy extends LogStrategy {
}
