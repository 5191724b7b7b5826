package fendevia.animation;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Takes the view out: it shrinks to half its size, fading out.
 */
public class ExitAnimator extends AnimationBuilder
{
    @Override protected void attach(View target)
    {
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "scaleX", 1, 0.5f),
                ObjectAnimator.ofFloat(target, "scaleY", 1, 0.5f), ObjectAnimator.ofFloat(target, "alpha", 1, 0));
    }
}
