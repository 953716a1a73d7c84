/*
 * Process-wide static holder for a default LogStrategy, created when the class loads, and a shared
 * Printer whose list collects LogPrinter adapters.
 */
package app.logger;

import java.util.ArrayList;
import java.util.List;

public final class LoggerHolder {
    public static LogStrategy defaultLogger;
    public static final Printer printer = new Printer();
    static {
        defaultLogger = new LogStrategy();
    }

    /**
     * The adapters added for the process.
     */
    public static final class Printer {
        public final List<LogPrinter> adapters = new ArrayList<>();
    }
}
