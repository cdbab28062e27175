package app.result;

import qa.d_2;

public final class ResultKt {
    /**
     * Wrapping the exception lets Result.isFailure tell the returned object from a success.
     */
    public static final Object failure(Throwable exception) {
        d_2.e(exception, "exception");
        return new Result.Failure(exception);
    }
}
