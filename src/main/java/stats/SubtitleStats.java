package stats;

import app.util2.DebugLog2;

/**
 * Notes subtitle setting changes in the debug log.
 */
public class SubtitleStats {

    /**
     * @param autoAdjust the new auto-sync setting: 1 on, -1 off
     */
    public static void report(int autoAdjust) {
        DebugLog2.debug("SubtitleStats", "srt auto adjust " + (autoAdjust == 1 ? "on" : "off"));
    }
}
