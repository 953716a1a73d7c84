package app.logger;

/**
 * Holds one shared LogStrategy for the process.
 */
public final class LoggerHolder {
    public static LogStrategy defaultLogger;
    static {
        // Runs once, when the class is first loaded.
        defaultLogger = new LogStrategy();
    }
}
