/*
 * A callback that receives the outcome of an operation; in SettableFuture, a non-null exception
 * signals failure.
 */
package app.future;

public interface FutureCallback<T> {
    void onResult(Exception exc, T t);
}
