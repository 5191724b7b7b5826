package fendevia.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.torbedor.iReader.ui.animation.FloatAnimation;

/**
 * 动画辅助类
 */
public class AnimationHelper
{

    /**
     * 根据起始透明度和终止透明度播放渐变动画
     *
     * @param alpha_start   起始透明度
     * @param alpha_end     结束透明度
     * @param duration      动画时长
     * @param fillafter     是否保留动画结束状态
     * @param animationlis  动画监听
     */
    public static void alphaAnimation(View view, float alpha_start, float alpha_end,
            long duration, Boolean fillafter, Animation.AnimationListener animationlis)
    {
        // View animations change only how the view is drawn; its real alpha and bounds stay as
        // they were, and with fillAfter false it shows its original state again when done. A null
        // fillafter throws on unboxing.
        AlphaAnimation alpha = new AlphaAnimation(alpha_start, alpha_end);
        alpha.setDuration(duration);
        alpha.setFillAfter(fillafter);
        alpha.setAnimationListener(animationlis);
        view.startAnimation(alpha);
    }

    /**
     * 缩放动画
     *
     * @param fromX  x轴方向起始缩放因子
     * @param toX    x轴方向终点缩放因子
     * @param fromY  y轴方向起始缩放因子
     * @param toY    y轴方向终点缩放因子
     * @param duraion 动画时长
     * @param fillafter 是否保留动画结束状态
     * @param animation 动画监听
     */
    public static void scaleAnimation(View view, float fromX, float toX,
            float fromY, float toY, long duraion, Boolean fillafter, Animation.AnimationListener animation)
    {
        // Both pivots are 0.5 relative to the view itself, so it scales around its centre.
        ScaleAnimation scale = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(duraion);
        scale.setFillAfter(fillafter);
        scale.setAnimationListener(animation);
        view.startAnimation(scale);

    }

    /**
     * 构建透明动画和移动动画集合
     *
     * @param view             目标对象
     * @param alpha_start      起始透明度
     * @param alpha_end        结束透明度
     * @param translationY_start y方向上起始位置
     * @param translationY_end   y方向上结束位置
     * @param duration          动画时长
     */
    public static AnimatorSet playAlphaAndTranslationY(View view, float alpha_start,
            float alpha_end, float translationY_start, float translationY_end, long duration,
            Animator.AnimatorListener listener)
    {
        // Property names resolve to setAlpha and setTranslationY on the view; unlike the view
        // animations above, these change the real values, which stay at the end values after the
        // set finishes.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", alpha_start, alpha_end);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", translationY_start, translationY_end);
        AnimatorSet set = new AnimatorSet();

        set.playTogether(alpha, translationY);
        set.setDuration(duration);
        if(listener != null)
        {
            set.addListener(listener);
        }
        // Started before returning; the returned set is only for cancelling or inspecting it.
        set.start();

        return set;
    }

    /**
     * 构建移动动画集合
     * @param view      目标对象
     * @param TX_start  x轴方向上起始位置
     * @param TX_end    x轴方向上结束位置
     * @param TY_start  y轴方向上起始位置
     * @param TY_end    y轴方向上结束位置
     * @param fillafter 是否保留动画结束状态
     * @return 移动动画集合
     */
    public static AnimatorSet createTranslationSet(View view, float TX_start,
            float TX_end, float TY_start, float TY_end, Boolean fillafter)
    {
        ObjectAnimator TX = ObjectAnimator.ofFloat(view, "translationX", TX_start, TX_end);
        ObjectAnimator TY = ObjectAnimator.ofFloat(view, "translationY", TY_start, TY_end);
        AnimatorSet set = new AnimatorSet();

        // Returned unstarted and with no duration set; the caller sets both.
        set.playTogether(TX, TY);

        return set;
    }

    /**
     * 位移动画
     */
    public static void translateAnimation(View view, int fromXType, float fromXValue,
            int toXType, float toXValue, int fromYType, float fromYValue, int toYType,
            float toYValue, long duraion, Animation.AnimationListener l)
    {
        // Each type (Animation.ABSOLUTE, RELATIVE_TO_SELF or RELATIVE_TO_PARENT) decides how the
        // value after it is read. No fillAfter is set, so the view draws at its original place
        // when done.
        TranslateAnimation animation = new TranslateAnimation(fromXType, fromXValue,
                toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        animation.setDuration(duraion);
        animation.setAnimationListener(l);
        view.startAnimation(animation);
    }

    /**
     * 从起始 X,Y坐标移动到终止X,Y坐标
     * @param view 目标对象
     * @param fromXValue 起始X
     * @param toXValue 终止X
     * @param fromYValue 起始Y
     * @param toYValue 终止Y
     */
    public static void translateAnimation(View view, float fromXValue,
            float toXValue, float fromYValue, float toYValue, long duraion,
            Boolean fillafter, Animation.AnimationListener l)
    {
        // These four values are absolute pixel offsets from the view's laid-out position.
        TranslateAnimation animation = new TranslateAnimation(fromXValue, toXValue, fromYValue, toYValue);
        animation.setDuration(duraion);
        animation.setFillAfter(fillafter);
        animation.setAnimationListener(l);
        view.startAnimation(animation);
    }

    public static void floatAnimation(View v, float fr, float to, long duration, Boolean fillafter, Animation.AnimationListener l)
    {
        FloatAnimation animation = new FloatAnimation(v,fr,to);
        animation.setDuration(duration);
        animation.setFillAfter(fillafter);
        animation.setAnimationListener(l);
        v.startAnimation(animation);
    }
}
