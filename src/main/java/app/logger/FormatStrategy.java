/*
 * Gives a Logger whose constructor ignores both of its arguments, and a Builder with public tag
 * and logStrategy fields that callers set directly.
 */
package app.logger;

/**
 * Formats messages under a tag for a LogStrategy.
 */
public class FormatStrategy implements Logger {
    public FormatStrategy(FormatStrategy.Builder builder, Config config) {
    }

    public static class Builder {
        public String tag = "PRETTY_LOGGER";
        public LogStrategy logStrategy;

        public Builder(Config config) {
        }
    }
}
