/*
 * Shares one do-nothing transition and one factory that always returns it; transition touches
 * nothing and returns false.
 */
package transition;

public class NoTransition<R> implements Transition<R> {
    private static final NoTransition<?> NO_TRANSITION = new NoTransition<Object>();
    private static final TransitionFactory<?> NO_FACTORY = new NoTransitionFactory<Object>();

    public static <R> Transition<R> noTransition() {
        // The unchecked cast holds for any R because transition never uses its arguments.
        return (Transition<R>) NO_TRANSITION;
    }

    public static <R> TransitionFactory<R> noAnimationFactory() {
        return (TransitionFactory<R>) NO_FACTORY;
    }

    @Override
    public boolean transition(Object model, TransitionTarget target) {
        return false;
    }

    public static class NoTransitionFactory<R> implements TransitionFactory<R> {
        @Override
        public Transition<R> build(boolean isFromMemoryCache, boolean isFirstResource) {
            // Ignores both flags and returns the same shared instance.
            return (Transition<R>) NO_TRANSITION;
        }
    }
}
