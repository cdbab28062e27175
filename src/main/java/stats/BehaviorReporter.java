package stats;

import java.util.HashMap;

import app.log.AppLog;

/**
 * Usage events (model, behavior, values). The statistics service is not part of this build, so
 * the events go to the log.
 */
public class BehaviorReporter {

    public static void report(String model, String behavior, HashMap<String, String> values) {
        AppLog.d("BehaviorReporter", model + "/" + behavior + " " + values);
    }
}
