/*
 * Static logging calls that take a tag, a message and, for errors, an exception; every method body
 * is empty, so calls produce no output.
 */
package app.util2;

public class DebugLog2 {
    public DebugLog2() {
    }

    public static void verbose(String tag, String msg) {
    }

    public static void debug(String tag, String msg) {
    }

    public static void info(String tag) {
    }

    public static void warn(String tag, String msg) {
    }

    public static void notice(String tag, String msg) {
    }

    public static void error(String tag, String msg, Exception e) {
    }
}
