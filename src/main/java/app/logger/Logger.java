package app.logger;

/**
 * Formats and writes log messages.
 */
public interface Logger {
}
