package fendevia.animation;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Pops the view in: it grows from nothing to a little past its size and settles, fading in.
 */
public class PopAnimator extends AnimationBuilder
{
    @Override protected void attach(View target)
    {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 0, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 0, 1);
        scaleX.setInterpolator(new OvershootInterpolator());
        scaleY.setInterpolator(new OvershootInterpolator());
        getAnimatorSet().playTogether(scaleX, scaleY, ObjectAnimator.ofFloat(target, "alpha", 0, 1));
    }
}
