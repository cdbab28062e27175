/*
 * Picks a transition for a loaded drawable: none for memory-cache hits, otherwise a cross-fade
 * from the placeholder lasting duration ms, 300 by default. Without a placeholder, the first
 * resource fades in through an alpha animation and later ones appear with no animation. This works
 * because each cross-fade wraps a delegate from AnimationTransitionFactory built with the matching
 * first-resource flag. Both cross-fade transitions are built once on first use and reused.
 */
package transition;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeTransitionFactory<T extends Drawable> implements TransitionFactory<T> {
    private final int duration;

    private final AnimationTransitionFactory<T> animationFactory;

    private CrossFadeTransition<T> fadeTransition;
    private CrossFadeTransition<T> instantTransition;

    public FadeTransitionFactory(int duration) {
        this(new AnimationTransitionFactory<T>(new FadeAnimationBuilder(duration)), duration);
    }

    public FadeTransitionFactory() {
        this(300);
    }

    FadeTransitionFactory(AnimationTransitionFactory<T> animationFactory, int duration) {
        this.animationFactory = animationFactory;
        this.duration = duration;
    }

    private Transition<T> getFadeTransition() {
        if (fadeTransition == null) {
            // build(false, true) yields the alpha-animation transition, while build(false, false)
            // in the instant getter yields the no-op one.
            Transition<T> crossFade = animationFactory.build(false, true);
            fadeTransition = new CrossFadeTransition<T>(crossFade, duration);
        }

        return fadeTransition;
    }

    private Transition<T> getInstantFadeTransition() {
        if (instantTransition == null) {
            Transition<T> crossFade = animationFactory.build(false, false);
            instantTransition = new CrossFadeTransition<T>(crossFade, duration);
        }

        return instantTransition;
    }

    @Override
    public Transition<T> build(boolean isFromMemoryCache, boolean isFirstResource) {
        if (isFromMemoryCache) {
            return NoTransition.noTransition();
        } else if (isFirstResource) {
            return getFadeTransition();
        } else {
            return getInstantFadeTransition();
        }
    }

    private static class FadeAnimationBuilder implements AnimationTransition.AnimationBuilder {
        private final int duration;

        FadeAnimationBuilder(int duration) {
            this.duration = duration;
        }

        @Override
        public Animation build() {
            // Alpha 0 to 1 takes the view from transparent to opaque over duration ms.
            Animation fadeAnimation = new AlphaAnimation(0f, 1f);
            fadeAnimation.setDuration(duration);
            return fadeAnimation;
        }
    }
}
