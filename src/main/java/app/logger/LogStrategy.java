package app.logger;

/**
 * Where formatted lines go. This base strategy writes nowhere.
 */
public class LogStrategy {
    public void log(int priority, String tag, String message) {
    }
}
