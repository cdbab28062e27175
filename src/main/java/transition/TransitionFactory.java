package transition;

/**
 * Builds the transition to use for one load, given where the resource came from.
 *
 * @param <R> The type of the loaded resource.
 */
public interface TransitionFactory<R> {
    Transition<R> build(boolean isFromMemoryCache, boolean isFirstResource);
}
