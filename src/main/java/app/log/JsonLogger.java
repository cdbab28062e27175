/*
 * Pretty-prints JSON text with four-space indentation and writes it at debug level, one log call
 * per line, after a header and between two border lines.
 */
package app.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLog;
import logging.LogBorder;

public class JsonLogger {

    public static void logJson(String tag, String json, String header) {
        String message;
        try {
            if (json.startsWith("{")) {
                json = new JSONObject(json).toString(4);
            } else if (json.startsWith("[")) {
                json = new JSONArray(json).toString(4);
            }
        } catch (JSONException e) {
        }
        LogBorder.printBorder(tag, true);
        message = header + AppLog.LINE_SEPARATOR + json;
        String[] lines = message.split(AppLog.LINE_SEPARATOR);
        for (String line : lines) {
            Log.d(tag, "║ " + line);
        }
        LogBorder.printBorder(tag, false);
    }
}
