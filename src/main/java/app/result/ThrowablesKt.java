/*
 * Records one throwable as suppressed by another through the Kotlin platform implementation, after
 * null checks on both.
 */
package app.result;

import kotlin.jvm.internal.Intrinsics;

import kotlin.internal.PlatformImplementationsKt;

class ThrowablesKt {
    public static void addSuppressed(Throwable e, Throwable exception) {
        Intrinsics.checkNotNullParameter(e, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // Skipping the same-object case avoids suppressing an exception into itself, which
        // Throwable.addSuppressed rejects.
        if (e != exception) {
            PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(e, exception);
        }
    }
}
