package app.trace;

import app.util2.DebugLog2;

/**
 * Notes each stream address a player opens in the debug log.
 */
public class UrlTracker {

    public static void track(String url) {
        DebugLog2.debug("UrlTracker", "open " + url);
    }
}
