/*
 * Tracks two final states, done and cancelled; once either is set, the other can no longer be set.
 * An optional cancel token links this object to another one: cancel() also cancels the token, and
 * isCancelled() also reports true when the token is cancelled. State changes happen under the
 * object's own lock, and the hooks run afterwards: onCancelRequested or onCompleted, then
 * onFinished.
 */
package app.future;

public class CancellableBase implements ChainableCancellable {
    /**
     * This shared instance cancels itself in its initializer, so it is already cancelled when
     * first used.
     */
    public static final Cancellable CANCELLED = new CancellableBase() {
        {
            cancel();
        }

        @Override
        public ChainableCancellable setCancelToken(Cancellable node) {
            return super.attachCancelToken(node);
        }
    };
    private Cancellable cancelToken;
    boolean cancelled;
    boolean done;

    @Override
    public boolean cancel() {
        Cancellable node;
        synchronized (this) {
            if (this.done) {
                return false;
            }
            if (this.cancelled) {
                return true;
            }
            this.cancelled = true;
            node = this.cancelToken;
            this.cancelToken = null;
        }
        // The token is cancelled after the lock is released, so this object's monitor is not held
        // while another object's cancel runs.
        if (node != null) {
            node.cancel();
        }
        onCancelRequested();
        onFinished();
        return true;
    }

    public CancellableBase attachCancelToken(Cancellable node) {
        synchronized (this) {
            // A token attached after completion is ignored, because a finished object has nothing
            // left to propagate.
            if (!isDone()) {
                this.cancelToken = node;
            }
        }
        return this;
    }

    @Override
    public boolean isCancelled() {
        boolean result;
        synchronized (this) {
            if (this.cancelled) {
                result = true;
            } else {
                result = this.cancelToken == null ? false : this.cancelToken.isCancelled();
            }
        }
        return result;
    }

    protected void onFinished() {
    }

    public boolean isDone() {
        return this.done;
    }

    /**
     * This returns false once cancelled and true again if already done; the first completion drops
     * the token, since cancellation no longer applies.
     */
    public boolean complete() {
        synchronized (this) {
            if (this.cancelled) {
                return false;
            }
            if (this.done) {
                return true;
            }
            this.done = true;
            this.cancelToken = null;
        }
        onCompleted();
        onFinished();
        return true;
    }

    protected void onCompleted() {
    }

    protected void onCancelRequested() {
    }

    @Override
    public ChainableCancellable setCancelToken(Cancellable node) {
        return attachCancelToken(node);
    }
}
