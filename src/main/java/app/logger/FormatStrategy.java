package app.logger;

/**
 * Prefixes each line of a message with the thread that logged it and hands it to its LogStrategy
 * under its tag.
 */
public class FormatStrategy implements Logger {
    private final String tag;
    private final LogStrategy logStrategy;

    public FormatStrategy(FormatStrategy.Builder builder, Config config) {
        tag = builder.tag;
        logStrategy = builder.logStrategy;
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        String logTag = onceOnlyTag == null || onceOnlyTag.isEmpty() || onceOnlyTag.equals(tag)
                ? tag : tag + "-" + onceOnlyTag;
        String thread = Thread.currentThread().getName();
        for (String line : String.valueOf(message).split("\n")) {
            logStrategy.log(priority, logTag, "│ " + thread + " │ " + line);
        }
    }

    public static class Builder {
        public String tag = "PRETTY_LOGGER";
        public LogStrategy logStrategy;

        public Builder(Config config) {
        }
    }
}
