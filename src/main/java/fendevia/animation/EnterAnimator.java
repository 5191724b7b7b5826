package fendevia.animation;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Brings the view in: it grows from half its size to full size, fading in.
 */
public class EnterAnimator extends AnimationBuilder
{
    @Override protected void attach(View target)
    {
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "scaleX", 0.5f, 1),
                ObjectAnimator.ofFloat(target, "scaleY", 0.5f, 1), ObjectAnimator.ofFloat(target, "alpha", 0, 1));
    }
}
