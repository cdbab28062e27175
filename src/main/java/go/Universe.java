/*
 * Loading the class readies Seq and then runs the native _init; touch() exists only to trigger
 * that loading.
 */
package go;

public abstract class Universe {
    static {
        Seq.touch();
        _init();
    }

    private Universe() {
    }

    // Calling this forces the static initializer to run
    public static void touch() {
    }

    private static native void _init();

    /**
     * Wraps an error held on the Go side through ref; getMessage returns the native error() text.
     */
    private static final class proxyerror extends Exception implements Seq.Proxy, error {
        private final Seq.Ref ref;

        proxyerror(Seq.Ref ref) { this.ref = ref; }

        @Override
        public final int incRefnum() {
            int refnum = ref.refnum;
            Seq.incGoRef(refnum);
            return refnum;
        }

        @Override
        public native String error();
        @Override
        public String getMessage() { return error(); }

    }

}
