/*
 * Turns a 0-to-1 FloatAnimator with a very long linear duration into a tick source that reports
 * the elapsed play time to one TickListener on every animation frame. start cancels and replays
 * from zero. pause also drops the listener. resume and start install the given listener only when
 * none is held, so a listener stays attached until reset or pause clears it. Of the TickListener
 * methods, only onTick is called here.
 */
package fendevia.danmu;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import fendevia.danmuview.FloatAnimator;

class AnimatorTimer {
    /**
     * 动画最大的持续时间 这里设置的事实上大约24天的时间
     */
    private final static long MAX_DURATION = Integer.MAX_VALUE;

    private FloatAnimator animator;

    private TickListener listener;

    /**
     * Shared by every run so it can be removed and re-added, which keeps exactly one registration
     * and one onTick per frame.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (listener != null) {
                listener.onTick(animation.getCurrentPlayTime());
            }
        }
    };

    AnimatorTimer(long startDelay) {
        animator = FloatAnimator.create(0, 1);
        animator.setDuration(MAX_DURATION);
        animator.setStartDelay(startDelay);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(updateListener);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void stopAnimation() {
        animator.cancel();
    }

    public boolean isPaused() {
        return animator.isPaused();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    /**
     * 重置动画
     */
    public void reset() {
        animator.cancel();
        listener = null;
    }

    /**
     * 暂停动画
     */
    public void pause() {
        if (!animator.isPaused()) {
            animator.pause();
            listener = null;
        }
    }

    /**
     * 开始动画
     */
    public void start(TickListener listener) {
        // Cancelling first makes every start replay from play time zero. Zeroing the delay means
        // the constructor's delay only affects a run begun through resume before any start call.
        animator.cancel();
        animator.setStartDelay(0);
        if (this.listener == null) {
            this.listener = listener;
        }
        animator.removeUpdateListener(updateListener);
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    /**
     * 恢复动画
     */
    public void resume(TickListener listener) {
        if (this.listener == null) {
            this.listener = listener;
        }
        // A paused run continues from its paused play time, so onTick values keep growing instead
        // of restarting at zero.
        if (animator.isPaused()) {
            animator.removeUpdateListener(updateListener);
            animator.addUpdateListener(updateListener);
            animator.resume();
        } else if (!animator.isStarted()) {
            animator.removeUpdateListener(updateListener);
            animator.addUpdateListener(updateListener);
            animator.start();
        }
    }

    public interface TickListener {

        void onTick(long currentTime);

        void onStart(float value);

        void onEnd(float value);

    }
}
