package fendevia.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * 动画基类
 * 默认动画时长为 1000 ms<br>
 */
public abstract class AnimationBuilder
{
    public static final long DEFAULT_DURATION = 1000;
    private long duration = DEFAULT_DURATION;
    private int repeatCount = 0;
    private int repeatMode = ValueAnimator.RESTART;

    /**
     * Replaced by startClone, so a reference taken from getAnimatorSet before that call no longer
     * controls what start, cancel or isRunning act on.
     */
    private AnimatorSet animatorSet = new AnimatorSet();

    /**
     * 获取 {@link AnimatorSet}
     *
     * @return {@link AnimatorSet}
     */
    public AnimatorSet getAnimatorSet()
    {
        return animatorSet;
    }

    /**
     * 获取动画开始前延迟启动的毫秒数
     *
     * @return 动画开始前延迟启动的毫秒数
     */
    public long getStartDelay()
    {
        return animatorSet.getStartDelay();
    }

    /**
     * 获取动画持续时间
     *
     * @return 动画持续时间
     */
    public long getDuration()
    {
        return duration;
    }

    /**
     * 判断动画是否处于播放状态
     *
     * @return true 动画处于播放状态, 否则 false
     */
    public boolean isRunning()
    {
        return animatorSet.isRunning();
    }

    /**
     * 判断动画是否已经开始播放
     *
     * @return true 动画已经开始播放, 否则 false
     */
    public boolean isStarted()
    {
        return animatorSet.isStarted();
    }

    /**
     * 移除所有监听
     */
    public void removeAllListeners()
    {
        animatorSet.removeAllListeners();
    }

    /**
     * 移除指定监听
     */
    public void removeListener(Animator.AnimatorListener listener)
    {
        animatorSet.removeListener(listener);
    }

    /**
     * 重置View
     *
     * @param target {@link View}
     */
    public void resetView(View target)
    {
        ViewCompat.setAlpha(target, 1);
        ViewCompat.setScaleX(target, 1);
        ViewCompat.setScaleY(target, 1);
        ViewCompat.setTranslationX(target, 0);
        ViewCompat.setTranslationY(target, 0);
        ViewCompat.setRotation(target, 0);
        ViewCompat.setRotationY(target, 0);
        ViewCompat.setRotationX(target, 0);
    }

    /**
     * 设置动画的持续时间，默认<code>DEFAULT_DURATION</code>ms
     *
     * @param duration 持续时间
     */
    public AnimationBuilder duration(long duration)
    {
        this.duration = duration;
        return this;
    }

    /**
     * 设置动画开始前延迟启动的毫秒数
     *
     * @param delay 延迟毫秒数
     *
     * @return {@link AnimationBuilder}
     */
    public AnimationBuilder startDelay(long delay)
    {
        // Unlike duration, the delay goes straight onto the set, so startClone keeps it and start
        // does not apply it again.
        getAnimatorSet().setStartDelay(delay);
        return this;
    }

    /**
     * 添加动画监听
     *
     * @param listener {@link Animator.AnimatorListener}
     */
    public AnimationBuilder addListener(Animator.AnimatorListener listener)
    {
        animatorSet.addListener(listener);
        return this;
    }

    /**
     * 开始动画
     */
    public void start()
    {
        startInternal();
    }

    /**
     * 应用循环设置与持续时间后启动动画
     */
    public void startInternal()
    {
        // 设置循环次数、循环模式
        for (Animator animator : animatorSet.getChildAnimations()) {
            // The set has no repeat settings of its own, so count and mode are copied onto each
            // direct ValueAnimator child at every start; a nested set among the children gets
            // none.
            if (animator instanceof ValueAnimator) {
                ValueAnimator valueAnimator = (ValueAnimator) animator;
                valueAnimator.setRepeatCount(repeatCount);
                valueAnimator.setRepeatMode(repeatMode);
            }
        }

        // 设置动画持续时间
        animatorSet.setDuration(duration);
        // Duration and repeat values are applied only here, just before starting, so builder calls
        // made after target() still take effect, and the set's duration overrides whatever the
        // children carried.
        animatorSet.start();
    }

    /**
     * 取消动画
     */
    public void cancel()
    {
        animatorSet.cancel();
    }

    /**
     * 设置动画的目标动画对象
     *
     * @param target {@link View}
     *
     * @return {@link AnimationBuilder}
     */
    public AnimationBuilder target(View target)
    {
        // Properties are reset before attach so the animation starts from an unscaled, unrotated,
        // opaque view. A view without a parent gets no animators, and start then plays an empty
        // set.
        resetView(target);
        if (target.getParent() != null) {
            attach(target);
        }
        return this;
    }

    protected abstract void attach(View target);

    /**
     * 设置动画插值器
     *
     * @param interpolator {@link Interpolator}
     *
     * @return {@link AnimationBuilder}
     */
    public AnimationBuilder interpolator(Interpolator interpolator)
    {
        animatorSet.setInterpolator(interpolator);
        return this;
    }

    /**
     * 设置动画重复模式，{@link ValueAnimator#RESTART}：重新开始，{@link ValueAnimator#REVERSE}：逆序开始
     * 默认{@link ValueAnimator#RESTART}
     *
     * @param repeatMode 重复模式
     *
     * @return {@link AnimationBuilder}
     */
    public AnimationBuilder repeatMode(int repeatMode)
    {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * 设置动画重复次数,小于0是无限重复
     *
     * @param repeatCount 重复次数
     *
     * @return {@link AnimationBuilder}
     */
    public AnimationBuilder repeatCount(int repeatCount)
    {
        this.repeatCount = repeatCount;
        return this;
    }

    /**
     * 克隆一个新动画并启动
     */
    public void startClone()
    {
        // The new set becomes the one all other methods act on; the previous one keeps running and
        // can no longer be cancelled through this builder.
        animatorSet = animatorSet.clone();
        startInternal();
    }
}
