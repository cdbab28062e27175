package app.util2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for lists, players and file names.
 */
public class TimeUtils {

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A past moment given in seconds since the epoch: "just now", "5 min ago", "3 h ago",
     * "yesterday 18:20", or the date for anything older.
     */
    public static String formatRelativeTime(long seconds) {
        long millis = seconds * 1000;
        long diff = System.currentTimeMillis() - millis;
        if (diff < 0) {
            return format("yyyy-MM-dd HH:mm", millis);
        }
        if (diff < 60_000L) {
            return "just now";
        }
        if (diff < 3_600_000L) {
            return diff / 60_000L + " min ago";
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (millis >= today.getTimeInMillis()) {
            return diff / 3_600_000L + " h ago";
        }
        if (millis >= today.getTimeInMillis() - 24L * 3_600_000L) {
            return "yesterday " + format("HH:mm", millis);
        }
        return format("yyyy-MM-dd", millis);
    }

    /**
     * A length in seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * A length in seconds in words: "1 h 5 min 3 s", "5 min 3 s", "3 s".
     */
    public static String formatDurationLocalized(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = Math.max(seconds % 60, 0);
        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            sb.append(h).append(" h ");
        }
        if (h > 0 || m > 0) {
            sb.append(m).append(" min ");
        }
        return sb.append(s).append(" s").toString();
    }

    /** Now, for file names: "20240131_235959". */
    public static String getFileTimestamp() {
        return format("yyyyMMdd_HHmmss", System.currentTimeMillis());
    }

    public static String formatDateTime(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    public static String formatDate(long millis) {
        return format("yyyy-MM-dd", millis);
    }
}
