package app.logger;

/**
 * One output of LoggerHolder.printer.
 */
public interface LogPrinter {
    void log(int priority, String tag, String message);
}
