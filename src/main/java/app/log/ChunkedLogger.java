/*
 * Splits long text into fixed-size pieces and writes each piece to the Android log at a numeric
 * level.
 */
package app.log;

import android.util.Log;

public class ChunkedLogger {

    /**
     * Text is cut at this many chars, so 9000 chars are logged as 4000, 4000, then the remaining
     * 1000.
     */
    private static final int CHUNK_SIZE = 4000;

    /**
     * content must be non-null; text shorter than one piece is logged whole in a single call.
     */
    public static void logLong(int logLevel, String tag, String content) {
        int chunkCount = content.length() / CHUNK_SIZE;
        if (chunkCount > 0) {
            int i;
            for (i = 0; i < chunkCount; i++) {
                int max = (i + 1) * CHUNK_SIZE;
                String sub = content.substring(i * CHUNK_SIZE, max);
                logByLevel(logLevel, tag, sub);
            }
            String sub = content.substring(i * CHUNK_SIZE);
            logByLevel(logLevel, tag, sub);
        } else {
            logByLevel(logLevel, tag, content);
        }
    }

    private static void logByLevel(int priority, String tag, String msg) {
        // Levels 1 to 6 map to verbose through wtf; any other value logs nothing.
        switch (priority) {
            case 1:
                Log.v(tag, msg);
                break;
            case 2:
                Log.d(tag, msg);
                break;
            case 3:
                Log.i(tag, msg);
                break;
            case 4:
                Log.w(tag, msg);
                break;
            case 5:
                Log.e(tag, msg);
                break;
            case 6:
                Log.wtf(tag, msg);
                break;
        }
    }
}
