/*
 * Cross-fades from the target's placeholder to the new drawable, or falls back to a delegate when
 * the target has no placeholder.
 */
package transition;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class CrossFadeTransition<T extends Drawable> implements Transition<T> {
    private final int duration;

    private final Transition<T> delegate;

    public CrossFadeTransition(Transition<T> delegate, int duration) {
        this.delegate = delegate;
        this.duration = duration;
    }

    @Override
    public boolean transition(T model, TransitionTarget target) {
        Drawable previous = target.getPlaceholder();
        if (previous != null) {
            // In crossfade mode the placeholder fades out while the model fades in over duration
            // ms; returning true tells the caller the drawable is already on the target.
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                    previous, model
            });
            transitionDrawable.setCrossFadeEnabled(true);
            transitionDrawable.startTransition(duration);
            target.setDrawable(transitionDrawable);
            return true;
        }
        // The delegate's result is ignored, so this path returns false.
        delegate.transition(model, target);
        return false;
    }
}
