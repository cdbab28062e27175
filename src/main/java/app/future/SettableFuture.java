/*
 * A future that is finished from outside by setResult, setValue or setException, or ended by
 * cancel. Threads calling get block on a WaitSignal, which completion or cancellation releases. A
 * single callback slot receives (exception, value) once, outside the lock. If the future has
 * already finished, setCallback calls the callback at once. forwardTo routes another future's
 * outcome into this one and links cancellation back to it.
 */
package app.future;

import app.io.WaitSignal;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SettableFuture<T> extends CancellableBase implements ListenableFuture<T> {
    /**
     * The waiter is created only when a get call must block, and it is released and cleared when
     * the future finishes.
     */
    WaitSignal waiter;
    /**
     * Only one callback is kept; a later setCallback replaces one that has not been called yet.
     */
    FutureCallback<T> callback;
    Exception exception;
    T value;
    boolean mayInterrupt;

    @Override
    public SettableFuture<T> setCancelToken(Cancellable cancellable) {
        super.attachCancelToken(cancellable);
        return this;
    }

    /**
     * The slot is cleared as it is read, under the lock, so a callback is called at most once.
     */
    private FutureCallback<T> takeCallback() {
        FutureCallback<T> futureCallback = this.callback;
        this.callback = null;
        return futureCallback;
    }

    /**
     * After cancel, the stored CancellationException makes get throw an ExecutionException with
     * that exception as its cause.
     */
    private T reportResult() throws ExecutionException {
        if (this.exception != null) {
            throw new ExecutionException(this.exception);
        }
        return this.value;
    }

    /**
     * The callback is called without the lock held; it is skipped when null or when mayInterrupt
     * is set.
     */
    private void notifyListener(FutureCallback<T> callback) {
        if (callback != null && !this.mayInterrupt) {
            callback.onResult(this.exception, this.value);
        }
    }

    @Override
    public final FutureCallback addListener(FutureCallback futureCallback) {
        if (futureCallback instanceof ChainableCancellable) {
            ((ChainableCancellable) futureCallback).setCancelToken(this);
        }
        setCallback(futureCallback);
        return futureCallback;
    }

    public FutureCallback<T> createCallback() {
        return new FutureCallback<T>() {
            @Override
            public void onResult(Exception exception, T t) {
                SettableFuture.this.setResult(exception, t);
            }
        };
    }

    void releaseWaiter() {
        WaitSignal latch = this.waiter;
        if (latch != null) {
            latch.release();
            this.waiter = null;
        }
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        WaitSignal latch;
        synchronized (this) {
            // The waiter is created under the same lock that setResult holds, so a result can
            // never be delivered between this check and the waiter's creation.
            if (isCancelled() || isDone()) {
                return reportResult();
            }
            latch = getWaiter();
        }
        // The wait happens outside the lock, so setResult can take the monitor and release this
        // signal.
        latch.await();
        return reportResult();
    }

    @Override
    public SettableFuture<T> setCallback(FutureCallback<T> futureCallback) {
        FutureCallback<T> callbackToNotify = null;
        synchronized (this) {
            this.callback = futureCallback;
            // A callback registered after the future has finished is taken back out of the slot
            // and called immediately.
            if (isDone() || isCancelled()) {
                callbackToNotify = takeCallback();
            }
        }
        notifyListener(callbackToNotify);
        return this;
    }

    /**
     * For example, after a.forwardTo(b), b's completion sets a's result, and cancelling a also
     * cancels b through the token.
     */
    public SettableFuture<T> forwardTo(ListenableFuture<T> listenableFuture) {
        listenableFuture.setCallback(createCallback());
        setCancelToken(listenableFuture);
        return this;
    }

    WaitSignal getWaiter() {
        if (this.waiter == null) {
            this.waiter = new WaitSignal();
        }
        return this.waiter;
    }

    public boolean setResult(Exception exception, T value) {
        FutureCallback<T> callbackToNotify;
        synchronized (this) {
            // A cancelled future rejects the result, and the caller gets false.
            if (!super.complete()) {
                return false;
            }
            // The value and exception are stored before the waiter is released, so a woken get
            // sees them.
            this.value = value;
            this.exception = exception;
            releaseWaiter();
            callbackToNotify = takeCallback();
        }
        notifyListener(callbackToNotify);
        return true;
    }

    public boolean setException(Exception exception) {
        return setResult(exception, null);
    }

    public boolean setValue(T t) {
        return setResult(null, t);
    }

    @Override
    public boolean cancel() {
        return cancelInternal(this.mayInterrupt);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // This delegates to cancel(), so both overloads take the same path.
        return cancel();
    }

    private boolean cancelInternal(boolean mayInterrupt) {
        FutureCallback<T> callbackToNotify = null;
        synchronized (this) {
            // This fails when the future has already completed, leaving its result in place.
            if (!super.cancel()) {
                return false;
            }
            this.exception = new CancellationException();
            releaseWaiter();
            callbackToNotify = takeCallback();
            this.mayInterrupt = mayInterrupt;
        }
        notifyListener(callbackToNotify);
        return true;
    }

    @Override
    public T get(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        WaitSignal latch;
        synchronized (this) {
            if (isCancelled() || isDone()) {
                return reportResult();
            }
            latch = getWaiter();
        }
        // A timed wait throws TimeoutException if the signal is not released within the given
        // time.
        if (latch.await(timeout, timeUnit)) {
            return reportResult();
        }
        throw new TimeoutException();
    }
}
