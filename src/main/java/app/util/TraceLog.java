/*
 * Logs messages under a fixed tag, prefixed with the calling file and method.
 */
package app.util;

import app.log.AppLog;

public class TraceLog {
    public static String formatMessage(String message){
        StackTraceElement[] stackEles = Thread.currentThread().getStackTrace();
        // Index 4 points past the stack query, formatMessage and logMessage frames to logMessage's
        // caller; calling formatMessage directly yields the frame one level higher.
        StackTraceElement targetEle = stackEles[4];

        return new StringBuilder()
                .append("[")
                .append(targetEle.getFileName().replace(".java", ""))
                .append("::")
                .append(targetEle.getMethodName())
                .append("]")
                .append(message)
                .toString();
    }


    public static void logMessage(String message){
        AppLog.log("PermTrace", formatMessage(message));
    }

}
