package fendevia.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Short view animations of the reader.
 */
public class AnimationUtil
{
	/**
	 * Moves the view's translationY from fromY to toY in duration ms; the listener hears the start
	 * and the end.
	 */
	public static void startTranslateY(View view, float fromY, float toY, int duration, boolean fillAfter,
			final Animation.AnimationListener listener)
	{
		final Animation animation = new TranslateAnimation(0, 0, fromY, toY);
		animation.setDuration(duration);
		animation.setFillAfter(fillAfter);
		view.setTranslationY(fromY);
		view.animate().translationY(toY).setDuration(duration).setListener(listener == null ? null : new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{
				listener.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				listener.onAnimationEnd(animation);
			}
		});
	}
}
