/*
 * Logger built from a Settings object whose fields default to a method count of 2, offset 0,
 * thread info shown and tag PRETTY_LOGGER, with formatStrategy left null until a caller sets it.
 */
package app.logger;

public class PrettyLogger implements Logger {
    public PrettyLogger(PrettyLogger.Settings settings, Config config) {
        // The settings are read but not kept
        int methodCount = settings.methodCount;
        int methodOffset = settings.methodOffset;
        boolean showThreadInfo = settings.showThreadInfo;
        FormatStrategy formatStrategy = settings.formatStrategy;
        String tag = settings.tag;
    }


    public static class Settings {
        public int methodCount = 2;
        public int methodOffset = 0;
        public boolean showThreadInfo = true;
        public String tag = "PRETTY_LOGGER";
        public FormatStrategy formatStrategy;

        public Settings(Config config) {
        }
    }
}
