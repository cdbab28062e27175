package app.result;

import qa.d_2;

import na.b_2;

class ThrowablesKt {
    public static void addSuppressed(Throwable e, Throwable exception) {
        d_2.e(e, "<this>");
        d_2.e(exception, "exception");
        // Does nothing when both arguments are the same object.
        if (e != exception) {
            b_2.a.a(e, exception);
        }
    }
}
