package logging;

import android.util.Log;

/**
 * Draws the top or bottom edge of a boxed block in the debug log; the lines between start with "║ ".
 */
public class LogBorder {
    private static final String LINE = "════════════════════════════════════════════════════════════════════════";

    public static void printBorder(String tag, boolean top) {
        Log.d(tag, (top ? "╔" : "╚") + LINE);
    }
}
