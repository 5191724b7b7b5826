/*
 * Draws a small right-aligned gold-task badge: a progress ring with a count label beside it, a tip
 * text that can slide in at the same spot, and a dot shown while logged out. On task completion,
 * startCompleteSingleTaskAnim plays a 2.6-second animation. The count container shrinks to the
 * ring's width while the count fades out and the tip slides in; the tip then holds, and everything
 * reverses. While the animator runs, count and progress changes are only stored, and the end
 * listener applies the latest values. Theme colours follow the night flag and are reapplied only
 * when it changes.
 */
package com.torbedor.iReader.task.gold.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.utils.ThreadUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class AnimProgressLayout extends BaseAnimProgressLayout {

    private ValueAnimator animator;
    private View.OnClickListener clickListener;
    private TextView tipText, countText;
    private RingProgressBar progressRing;
    private LinearLayout countContainer;
    private View dot;
    /**
     * progress keeps the last value given to updateProgress so it can be applied when the
     * animation ends; tipCount is the number countText shows when logged in.
     */
    private int progress, tipCount;
    /**
     * Widths captured at animation start: startWidth is the whole count container and targetWidth
     * is the ring alone.
     */
    private int startWidth, targetWidth;
    private boolean nightMode;
    /**
     * Unit for the tip's slide distance; the dot view is sized with the same 6 dp.
     */
    private static final int DOT_SIZE = Util.dipToPixel2(6);
    private static final int ANIM_DURATION = 2600;

    public AnimProgressLayout(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context) {
        // Read before any theme call below, since each of them picks its colours from this flag.
        nightMode = PluginRely.getEnableNight();
        tipText = new TextView(context);
        applyTextTheme(tipText);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tipText.setGravity(Gravity.CENTER_VERTICAL);
        tipText.setIncludeFontPadding(false);
        FrameLayout.LayoutParams tipLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tipLp.rightMargin = Util.dipToPixel2(22);
        tipLp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        tipText.setAlpha(0);
        addView(tipText, tipLp);
        countContainer = new LinearLayout(context);
        countContainer.setOrientation(LinearLayout.HORIZONTAL);
        countContainer.setPadding(0, Util.dipToPixel2(1), 0, Util.dipToPixel2(1));

        FrameLayout.LayoutParams countLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        countLP.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        addView(countContainer, countLP);
        progressRing = new RingProgressBar(context);
        progressRing.setStrokeWidth(Util.dipToPixel2(1.33f));
        applyRingTheme();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                Util.dipToPixel2(16), Util.dipToPixel2(16));
        lp.gravity = Gravity.CENTER_VERTICAL;
        countContainer.addView(progressRing, lp);

        countText = new TextView(context);
        countText.setMinWidth(Util.dipToPixel2(21.33f));
        countText.setGravity(Gravity.CENTER_VERTICAL);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        applyCountTheme();
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(14));
        textParam.gravity = Gravity.CENTER_VERTICAL;
        // The negative margin pulls the count label 4.33 dp back over the ring's right edge.
        textParam.leftMargin = -Util.dipToPixel2(4.33f);
        countContainer.addView(countText, textParam);

        dot = new View(context);
        applyDotTheme();
        FrameLayout.LayoutParams dotLp = new FrameLayout.LayoutParams(Util.dipToPixel2(6), Util.dipToPixel2(6));
        dotLp.gravity = Gravity.RIGHT;
        dot.setLayoutParams(dotLp);
        addView(dot);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                // Clicks during the animation are ignored; otherwise the dot is hidden before
                // forwarding to clickListener, if one is set.
                if (!isAnimating()) {
                    if (dot != null) {
                        dot.setVisibility(View.INVISIBLE);
                    }
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            }
        });
        // Animates linearly from 0 to 2.6 over ANIM_DURATION, so the value equals elapsed seconds.
        // Up to 0.3 is the start phase; between 0.3 and 2.3 the views are left as they are; from
        // 2.3 the end phase reverses the start.
        animator = ValueAnimator.ofFloat(2.6f);
        animator.setDuration(ANIM_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (value <= 0.3) {
                    applyStartPhase(value);
                } else if (value < 2.3) {
                    return;
                } else {
                    applyEndPhase(value);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restores the resting state: wrap-content width, a visible count showing the
                // current tipCount, a hidden tip, and the progress stored while ring updates were
                // held back.
                if (countContainer != null) {
                    ViewGroup.LayoutParams lp = countContainer.getLayoutParams();
                    if (lp != null) {
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        countContainer.setLayoutParams(lp);
                    }
                }
                if (countText != null) {
                    countText.setAlpha(1);
                    countText.setText(String.valueOf(tipCount));
                }
                if (tipText != null) {
                    tipText.setAlpha(0);
                }
                updateProgress(progress);
            }
        });
    }

    /**
     * Up to 0.15 the count fades from alpha 1 to 0. From 0.15 to 0.3 the tip rises into place from
     * one DOT_SIZE plus its own height below while fading in; at 0.225 it is halfway there with
     * alpha 0.5.
     */
    private void applyStartPhase(float value) {
        if (value <= 0.15) {
            if (countText != null) {
                countText.setAlpha(1 + (-20 * value) / 3);
            }
        } else {
            if (tipText != null) {
                tipText.setTranslationY((2 + (-20 * value) / 3) * (DOT_SIZE + tipText.getHeight()));
                tipText.setAlpha(-1 + (20 * value) / 3);
            }
        }
        if (countContainer != null) {
            ViewGroup.LayoutParams lp = countContainer.getLayoutParams();
            if (lp != null) {
                int targetWidth = this.targetWidth;
                // Width moves linearly from startWidth toward targetWidth, covering 95% of the gap
                // by 0.285 and then snapping to targetWidth. With startWidth 60 and targetWidth
                // 16, value 0.15 gives (180 - 66) / 3 = 38.
                if (value < 0.285) {
                    targetWidth = (int)((3 * startWidth + 10 * (targetWidth - startWidth) * value) / 3f);
                }
                lp.width = targetWidth;
            }
            countContainer.setLayoutParams(lp);
        }
    }

    /**
     * From 2.3 to 2.45 the tip fades from alpha 1 to 0 while moving up by one DOT_SIZE; from 2.45
     * to 2.6 the count fades back in from 0 to 1.
     */
    private void applyEndPhase(float value) {
        if (value > 2.3 && value <= 2.45) {
            if (tipText != null) {
                tipText.setTranslationY(DOT_SIZE * (((46 - 20 * value) / 3)));
                tipText.setAlpha((49 - 20 * value) / 3);
            }
        } else {
            if (value <= 2.6) {
                if (countText != null) {
                    countText.setAlpha((20 * value - 49) / 3);
                }
            }
        }
        if (countContainer != null) {
            ViewGroup.LayoutParams lp = countContainer.getLayoutParams();
            if (lp != null) {
                // Mirrors the start phase: targetWidth at 2.3 and startWidth at 2.6. With 60 and
                // 16, value 2.45 gives (416 - 1380 + 1078) / 3 = 38. The cast covers only the
                // numerator, so the division by 3 is integer division.
                lp.width = (int)(26 * targetWidth - 23 * startWidth + 10 * (startWidth - targetWidth) * value) / 3;
            }
            countContainer.setLayoutParams(lp);
        }
    }

    private boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void updateTheme(String currentStyle) {
        // Calls from other threads are dropped after a debug log, because Android views may only
        // be changed on the main thread.
        if (!ThreadUtil.isMainThread()) {
            LOG.D("lyy_gold", "Thread is " + Thread.currentThread().toString());
            return;
        }
        boolean night = PluginRely.getEnableNight();
        if (nightMode != night) {
            nightMode = night;
            applyRingTheme();
            applyDotTheme();
            applyCountTheme();
            applyTextTheme(tipText);
        }
    }

    private void applyRingTheme() {
        if (progressRing != null) {
            progressRing.setColors(nightMode ? R.drawable.ic_gold_bg_night : R.drawable.ic_gold_bg_day,
                    APP.getResources().getColor(nightMode ? R.color.gold_progress_default_color_night : R.color.gold_progress_default_color),
                    APP.getResources().getColor(nightMode ? R.color.gold_progress_color_night : R.color.gold_progress_color));
        }
    }

    private void applyDotTheme() {
        if (dot != null) {
            dot.setBackground(Util.getShapeOvalBg(
                    0, 0,
                    APP.getResources().getColor(nightMode ? R.color.gold_progress_unlogin_night : R.color.gold_progress_unlogin))
            );
        }
    }

    private void applyTextTheme(TextView textView) {
        if (textView != null) {
            textView.setTextColor(APP.getResources().getColor(nightMode ? R.color.gold_progress_tv_color_night : R.color.gold_progress_tv_color));
        }
    }

    private void applyCountTheme() {
        applyTextTheme(countText);
        if (countText != null) {
            countText.setBackgroundResource(nightMode ? R.drawable.ic_gold_right_bg_night : R.drawable.ic_gold_right_bg);
        }
    }

    @Override
    public void startCompleteSingleTaskAnim() {
        // Does nothing while a run is active or after onDestroy. progress is reset to 0, so the
        // ring ends at 0 unless updateProgress is called meanwhile. The run starts only when the
        // container is at least as wide as the ring, so the width change is a shrink.
        if (animator != null && !animator.isRunning()) {
            startWidth = countContainer.getWidth();
            targetWidth = progressRing.getWidth();
            progress = 0;
            if (startWidth >= targetWidth) {
                animator.start();
            }
        }
    }

    @Override
    public int getAnimDuration() {
        return ANIM_DURATION;
    }

    @Override
    public void onDestroy() {
        if (isAnimating()) {
            animator.cancel();
        }
        // Dropping the animator makes isAnimating false and stops startCompleteSingleTaskAnim from
        // starting again.
        animator = null;
    }

    @Override
    public void updateLoginStatus(boolean isLogin) {
        // The dot marks the logged-out state, and the count label is refreshed to match the new
        // login state.
        if (isLogin) {
            if (dot != null) {
                dot.setVisibility(View.INVISIBLE);
            }
        } else {
            if (dot != null) {
                dot.setVisibility(View.VISIBLE);
            }
        }
        updateRightCountTv();
    }

    @Override
    public void setCurTipCount(int curTipCount) {
        // Only a changed count refreshes the label; during the animation the new value is kept and
        // shown by the end listener.
        if (tipCount != curTipCount) {
            tipCount = curTipCount;
            updateRightCountTv();
        }
    }

    @Override
    public void updateRightCountTv() {
        // Skipped while animating because the end listener writes the count; logged-in users see
        // tipCount, others a fixed prompt text.
        if (countText != null && !isAnimating()) {
            if (PluginRely.isLoginSuccess()) {
                countText.setText(String.valueOf(tipCount));
            } else {
                countText.setText("赚金币");
            }
        }
    }

    @Override
    public void updateProgress(int progress) {
        if (progressRing != null) {
            // Stored even during the animation, so the latest value is the one the end listener
            // replays.
            this.progress = progress;
            if (!isAnimating()) {
                progressRing.update(progress);
            }
        }
    }

    @Override
    public void setAnimTipStr(String tip) {
        if (tipText != null) {
            tipText.setText(tip);
        }
    }
}
