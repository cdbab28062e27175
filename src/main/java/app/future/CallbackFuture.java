package app.future;

public abstract class CallbackFuture<T, E> extends SettableFuture<T> implements FutureCallback<E> {
    protected abstract void onSuccess(E e);

    protected void fail(Exception exc) {
        setException(exc);
    }

    @Override
    public void onResult(Exception exception, E e) {
        if (isCancelled()) {
            return;
        }
        if (exception != null) {
            fail(exception);
            return;
        }
        try {
            onSuccess(e);
        } catch (Exception e2) {
            fail(e2);
        }
    }
}
