package stats;

/**
 * Names of the usage events that screens report through BehaviorReporter.
 */
public class StatConst {

    public static class Model {
        public static final String MODEL_ACTIVE = "active";
        public static final String MODEL_CHANNEL = "channel";
    }

    public static class Behavior {
        public static final String BEHAVIOR_LOGIN = "login";
        public static final String BEHAVIOR_CHANNEL_DOWNLOAD = "channel_download";
    }
}
