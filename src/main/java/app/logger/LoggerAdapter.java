package app.logger;

/**
 * A LogPrinter built from a Logger.
 */
public class LoggerAdapter implements LogPrinter {
    private final Logger logger;

    public LoggerAdapter(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void log(int priority, String tag, String message) {
        logger.log(priority, tag, message);
    }
}
