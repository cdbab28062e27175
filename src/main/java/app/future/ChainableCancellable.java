/*
 * A Cancellable that can be given a linked cancel token and returns itself, so calls can be
 * chained.
 */
package app.future;

public interface ChainableCancellable extends Cancellable {
    ChainableCancellable setCancelToken(Cancellable cancellable);
}
