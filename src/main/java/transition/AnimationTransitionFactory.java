/*
 * Hands out one cached AnimationTransition for the first resource of a load that missed the memory
 * cache, and the shared no-op transition in every other case.
 */
package transition;

public class AnimationTransitionFactory<R> implements TransitionFactory<R> {
    private final AnimationTransition.AnimationBuilder builder;
    private Transition<R> transition;

    AnimationTransitionFactory(AnimationTransition.AnimationBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Transition<R> build(boolean isFromMemoryCache, boolean isFirstResource) {
        if (isFromMemoryCache || !isFirstResource) {
            return NoTransition.noTransition();
        } else {
            // Created once on first need and reused by every later qualifying build.
            if (transition == null) {
                this.transition = new AnimationTransition<R>(builder);
            }
            return this.transition;
        }
    }
}
