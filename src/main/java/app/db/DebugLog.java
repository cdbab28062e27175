package app.db;

public class DebugLog {
    /**
     * Discards every message, so the log calls elsewhere have no effect.
     */
    public static void log(String tag, String msg) {}
}
