package app.logger;

/**
 * Formats and writes one log message. A Logger that keeps no strategy drops it.
 */
public interface Logger {
    default void log(int priority, String tag, String message) {
    }
}
