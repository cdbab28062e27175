/*
 * Represents an outcome as a plain Object: a success is the value itself, and a failure is a
 * Failure wrapping a Throwable. The static helpers tell the two apart only by checking for
 * Failure.
 */
package app.result;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

public final class Result<T> implements Serializable {

    public static final Companion Companion = new Companion(null);

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality and hash code follow the wrapped exception, so two Failure objects holding
            // the same Throwable compare equal.
            return obj instanceof Result.Failure && Intrinsics.areEqual(this.exception, ((Result.Failure) obj).exception);
        }

        @Override
        public int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the private one so
         * the Companion field can be built.
         */
        public Companion(
            DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Returns the value unchanged, with no wrapper made, so null also counts as a success.
     */
    public static <T> Object success(Object vo) {
        return vo;
    }

    public static final boolean isSuccess(Object vo) {
        return !(vo instanceof Result.Failure);
    }

    public static final boolean isFailure(Object vo) {
        return vo instanceof Result.Failure;
    }

    /**
     * Yields the wrapped exception for a failure and null for any other value, null included.
     */
    public static final Throwable exceptionOrNull(Object vo) {
        return vo instanceof Result.Failure ? ((Result.Failure) vo).exception : null;
    }

}
