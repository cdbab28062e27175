package app.future;

import app.io.WaitSignal;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SettableFuture<T> extends CancellableBase implements ListenableFuture<T> {
    WaitSignal waiter;
    FutureCallback<T> callback;
    Exception exception;
    T value;
    boolean mayInterrupt;

    @Override
    public SettableFuture<T> setCancelToken(Cancellable cancellable) {
        super.attachCancelToken(cancellable);
        return this;
    }

    private FutureCallback<T> takeCallback() {
        FutureCallback<T> futureCallback = this.callback;
        this.callback = null;
        return futureCallback;
    }

    private T reportResult() throws ExecutionException {
        if (this.exception != null) {
            throw new ExecutionException(this.exception);
        }
        return this.value;
    }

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
            if (isCancelled() || isDone()) {
                return reportResult();
            }
            latch = getWaiter();
        }
        latch.await();
        return reportResult();
    }

    @Override
    public SettableFuture<T> setCallback(FutureCallback<T> futureCallback) {
        FutureCallback<T> callback2 = null;
        synchronized (this) {
            this.callback = futureCallback;
            if (isDone() || isCancelled()) {
                callback2 = takeCallback();
            }
        }
        notifyListener(callback2);
        return this;
    }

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

    public boolean setResult(Exception exception2, T t) {
        FutureCallback<T> callback2;
        synchronized (this) {
            if (!super.complete()) {
                return false;
            }
            this.value = t;
            this.exception = exception2;
            releaseWaiter();
            callback2 = takeCallback();
        }
        notifyListener(callback2);
        return true;
    }

    public boolean setException(Exception exception2) {
        return setResult(exception2, null);
    }

    public boolean setValue(T t) {
        return setResult(null, t);
    }

    @Override
    public boolean cancel() {
        return cancelInternal(this.mayInterrupt);
    }

    @Override
    public boolean cancel(boolean z) {
        return cancel();
    }

    private boolean cancelInternal(boolean z) {
        FutureCallback<T> callback2 = null;
        if (!super.cancel()) {
            return false;
        }
        synchronized (this) {
            this.exception = new CancellationException();
            releaseWaiter();
            callback2 = takeCallback();
            this.mayInterrupt = z;
        }
        notifyListener(callback2);
        return true;
    }

    @Override
    public T get(long j, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        WaitSignal latch;
        synchronized (this) {
            if (isCancelled() || isDone()) {
                return reportResult();
            }
            latch = getWaiter();
        }
        if (latch.await(j, timeUnit)) {
            return reportResult();
        }
        throw new TimeoutException();
    }
}
