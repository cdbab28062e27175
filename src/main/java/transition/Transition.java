package transition;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Applies a transition to a target when a resource is set on it.
 *
 * @param <R> The type of the newly loaded resource.
 */
public interface Transition<R> {
    interface TransitionTarget {
        Drawable getPlaceholder();

        View getView();

        void setDrawable(Drawable drawable);
    }

    /**
     * Returns true only when the implementation set the drawable on the target itself.
     */
    boolean transition(R model, TransitionTarget target);
}
