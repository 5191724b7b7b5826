package fendevia.danmuview;

import android.animation.ValueAnimator;

/**
 * A ValueAnimator over two floats.
 */
public class FloatAnimator extends ValueAnimator {

    public static FloatAnimator create(float from, float to) {
        FloatAnimator animator = new FloatAnimator();
        animator.setFloatValues(from, to);
        return animator;
    }
}
