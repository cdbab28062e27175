/*
 * Builds a failure outcome by wrapping a non-null Throwable in Result.Failure.
 */
package app.result;

import kotlin.jvm.internal.Intrinsics;

public final class ResultKt {
    public static final Object failure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }
}
