package app.db;

public class DebugLog {
    /**
     * Discards every message, so the log calls elsewhere have no effect.
     */
    public static void log(String tag, String msg) {}

    public static void warn(String tag, String msg) {}

    public static void logMessage(String tag, String msg, Object obj) {}

    public static void logException(String tag, Throwable e) {}

    /**
     * Off, like every method here: callers skip building their debug texts.
     */
    public static boolean isEnabled() {
        return false;
    }
}
