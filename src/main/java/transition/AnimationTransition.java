/*
 * Plays a newly built view animation on the target's view and ignores the loaded resource; the
 * builder supplies a fresh Animation for each call.
 */
package transition;

import android.view.View;
import android.view.animation.Animation;

public class AnimationTransition<R> implements Transition<R> {
    private final AnimationBuilder builder;

    interface AnimationBuilder {
        Animation build();
    }

    AnimationTransition(AnimationBuilder builder) {
        this.builder = builder;
    }

    @Override
    public boolean transition(R model, TransitionTarget target) {
        View view = target.getView();
        if (view != null) {
            // Clearing first cancels an animation still running from an earlier load; false is
            // returned because the resource is not placed on the target here.
            view.clearAnimation();
            view.startAnimation(builder.build());
        }
        return false;
    }
}
