package app.logger;

/**
 * One output of LoggerHolder.printer.
 */
public interface LogPrinter {
}
