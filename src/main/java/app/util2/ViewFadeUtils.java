package app.util2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Fades views in and out and builds the shake shown when a list cannot move further.
 */
public class ViewFadeUtils {

    /**
     * Fades the view to full alpha (in) or to transparent (out), keeping it visible either way.
     */
    public static void fade(View view, boolean in, long duration) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(in ? 1f : 0f).setDuration(duration).start();
    }

    /**
     * Fades a newly built popup content in.
     */
    public static void apply(View root) {
        root.setAlpha(0f);
        fade(root, true, 200);
    }

    public static Animation createShakeAnimation() {
        Animation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(3));
        shake.setDuration(300);
        return shake;
    }
}
