package device;

/**
 * Build-time switches and the shared texts and times that requests and models use.
 */
public class AppConfig {

    /** Rewrites server addresses to the test hosts (see ApiUrls) and lets HttpClient use box.server. */
    public static boolean useTestServer = false;

    /** Debug build: debug cookie on requests, redacted cookies in logs, test purchase flag. */
    public static boolean debug = false;
    public static boolean DEBUG = debug;
    public static boolean debugMode = debug;

    /** Channel switches read through MediaUtil (TV-store build, feature build). */
    public static boolean tvMode = false;
    public static boolean featureEnabled = false;

    /** VIP purchase: create the order when a price is pressed instead of on page load. */
    public static boolean orderOnClick = false;
    /** Renew-QR page: keep the renewal button when its QR code fails to load. */
    public static boolean allowRenewQrcodeLoadFailure = false;

    public static final String NETWORK_ERROR_MESSAGE = "Network error, please check the connection";
    public static final String networkErrorMessage = NETWORK_ERROR_MESSAGE;
    public static final String defaultErrorMessage = "Something went wrong, please try again";
    public static final String DEFAULT_ERROR_MSG = defaultErrorMessage;
    public static final String errorMessage = defaultErrorMessage;
    public static final String errorGeneric = defaultErrorMessage;
    public static final String parseErrorMessage = "Bad data from the server";
    public static final String jsonErrorMessage = parseErrorMessage;
    public static final String JSON_ERROR = parseErrorMessage;
    public static final String errorParse = parseErrorMessage;
    public static final String requestErrorMessage = "Request failed, please try again";
    public static final String IO_ERROR = requestErrorMessage;

    public static final long DAY_ONE_MILLISECOND = 24L * 60 * 60 * 1000;
    /** File and photo addresses from the server stay valid this long after they arrive. */
    public static final long URL_EXPIRE_TIME = 2L * 60 * 60 * 1000;
    public static final long URL_VALID_DURATION = URL_EXPIRE_TIME;
}
