/*
 * A future that also serves as a callback: a reported error fails the future, otherwise onSuccess
 * runs, and any exception it throws also fails the future. Results that arrive after cancellation
 * are ignored.
 */
package app.future;

public abstract class CallbackFuture<T, E> extends SettableFuture<T> implements FutureCallback<E> {
    protected abstract void onSuccess(E result);

    protected void fail(Exception exc) {
        setException(exc);
    }

    @Override
    public void onResult(Exception exception, E result) {
        if (isCancelled()) {
            return;
        }
        if (exception != null) {
            fail(exception);
            return;
        }
        try {
            onSuccess(result);
        } catch (Exception e) {
            fail(e);
        }
    }
}
