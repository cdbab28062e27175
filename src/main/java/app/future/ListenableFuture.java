/*
 * A Future that can also be cancelled and that delivers its outcome to a registered callback
 * instead of needing a blocking get.
 */
package app.future;

import java.util.concurrent.Future;

public interface ListenableFuture<T> extends Cancellable, Future<T> {
    <C extends FutureCallback<T>> C addListener(C c);

    ListenableFuture<T> setCallback(FutureCallback<T> futureCallback);
}
