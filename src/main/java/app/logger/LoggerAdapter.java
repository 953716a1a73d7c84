/*
 * Presents a Logger as a LogPrinter; the given Logger is not stored.
 */
package app.logger;

public class LoggerAdapter implements LogPrinter {
    public LoggerAdapter(Logger logger) {
    }
}
