/*
 * Builds a horizontal slide for the target view: translationX is animated from 0 to 72 dp, which
 * is converted to pixels with the app context.
 */
package fendevia.animation;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class SlideAnimator extends AnimationBuilder
{
    @Override protected void attach(View target)
    {
        ViewGroup parent = (ViewGroup) target.getParent();
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "translationX", 0, Util.dipToPixel(APP.getAppContext(), 72)));
    }
}
