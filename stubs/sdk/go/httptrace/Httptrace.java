package go.httptrace;

/**
 * stubs/sdk: stands in for the gomobile "httptrace" library (go.httptrace.Httptrace), which the app
 * downloads per ABI as a native library (go/LoadHelper) and which no registry serves. Only the member
 * the app calls. As the real binding does when its native library is not loaded, the call fails.
 */
public abstract class Httptrace {

    /** traces the comma-separated domains and returns the report text */
    public static String doMuilt(String domains) {
        throw new UnsatisfiedLinkError("gojni: the httptrace native library is not available here");
    }
}
