/*
 * Shows a floating "back to last book" pill at the bottom-right with a small close icon at the
 * top-right, and runs it through a show, countdown and hide cycle. show() and hide() flip a
 * two-value state and post runnables that cancel each other. The show runnable makes the view
 * visible, resets the progress child and plays a pop animation; when that ends, the child traces
 * its outline over displayDuration and then calls back into hide(). Clicks on either child are
 * forwarded to the OnClickEventListener, which must be set before the user can tap.
 */
package com.torbedor.iReader.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;

import fendevia.animation.AnimationBuilder;
import fendevia.animation.PopAnimator;
import fendevia.animation.SlideAnimator;

public class BackLastBookFloatLayout extends FrameLayout {
    private BackLastBookFloatProgressLayout progressLayout;
    private ImageView closeButton;
    /**
     * In milliseconds, used for both the pop-in and the slide-out animation.
     */
    public static final int ANIMATION_DURATION = 500;
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_SHOWING = 1;

    /**
     * Changes at call time, not when an animation ends, so a second show() or hide() in a row is
     * ignored.
     */
    private int state = STATE_HIDDEN;

    /**
     * Default 5000 ms, read only when the pop animation ends, so a change affects the next
     * countdown.
     */
    private long displayDuration = 5 * 1000;
    private OnClickEventListener clickListener;

    public BackLastBookFloatLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // The same 16dp value also sets the size of the square close button.
        int padding = Util.dipToPixel(context, 16f);
        int mHeight = Util.dipToPixel(context, 36f);
        int mWidth = Util.dipToPixel(context, 102f);
        // Stays invisible until showRunnable runs, so the widget takes no visible space before the
        // first show().
        setVisibility(View.INVISIBLE);
        BackLastBookFloatProgressLayout mProgressLayout = new BackLastBookFloatProgressLayout(context);
        LayoutParams layoutParams = new LayoutParams(mWidth, mHeight);
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        addView(mProgressLayout, layoutParams);
        progressLayout = mProgressLayout;
        // A completed countdown hides the float without any user action.
        mProgressLayout.setOnFinishedListener(new BackLastBookFloatProgressLayout.OnFinishedListener() {
            @Override
            public void onFinished() {
                hide();
            }
        });
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Hides first, then opens the book, then reports the click with a fixed label; the
                // auto-track helper is called last with the clicked view.
                clickListener.hideFloat();
                clickListener.openLastBook();
                clickListener.trackClick("返回上一本书");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageView mCloseButton = new ImageView(context);
        mCloseButton.setImageResource(R.drawable.ic_close_float3);
        mCloseButton.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams closeParams = new LayoutParams(padding, padding);
        closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
        addView(mCloseButton, closeParams);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Unlike the pill, the close button only hides and reports; it never calls
                // openLastBook.
                clickListener.hideFloat();
                clickListener.trackClick("关闭");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        closeButton = mCloseButton;
    }

    /**
     * 设置夜间日间模式
     *
     * @param nightMode
     */
    public void setNightMode(boolean nightMode) {
        if (nightMode) {
            closeButton.setImageResource(R.drawable.ic_close_float3_night);
        } else {
            closeButton.setImageResource(R.drawable.ic_close_float3);
        }
        // The progress child draws the night mask itself, so both parts must be switched together.
        progressLayout.setNightMode(nightMode);
    }

    // 消失
    public synchronized void hide() {
        if (state == STATE_SHOWING) {
            state = STATE_HIDDEN;
            // Removing a still-pending showRunnable keeps a quick show-then-hide from popping the
            // view in after it was hidden.
            removeCallbacks(showRunnable);
            post(hideRunnable);
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            BackLastBookFloatLayout target = BackLastBookFloatLayout.this;
            // Runs a SlideAnimator on this whole view for ANIMATION_DURATION ms.
            AnimationBuilder slideAnimator = new SlideAnimator();
            slideAnimator.target(target);
            slideAnimator.duration(ANIMATION_DURATION);
            slideAnimator.start();
        }
    };

    /**
     * 设置动画时间ms，默认时间为5s
     *
     * @param duration 时间，单位毫秒
     */
    public void setDisplayDuration(long duration) {
        this.displayDuration = duration;
    }

    // 显示浮层
    public void show() {
        if (state == STATE_HIDDEN) {
            state = STATE_SHOWING;
            // Mirrors hide(): a pending hideRunnable is dropped so it cannot slide out the view
            // being shown.
            removeCallbacks(hideRunnable);
            post(showRunnable);
        }
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.VISIBLE);
            final View target = BackLastBookFloatLayout.this;
            if (target.getMeasuredWidth() == 0) {
                // A zero spec is UNSPECIFIED, so before the first layout the view still gets its
                // wanted size and the pivot below is not zero.
                target.measure(0, 0);
            }
            progressLayout.reset();
            // The pivot sits at the bottom centre, so the pop grows from the bottom edge.
            target.setPivotX(target.getMeasuredWidth() / 2.0f);
            target.setPivotY(target.getMeasuredHeight());
            AnimationBuilder popAnim = new PopAnimator();
            popAnim.target(target);
            popAnim.duration(ANIMATION_DURATION);
            // The countdown starts only after the pop ends, so the full displayDuration is visible
            // at rest.
            popAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressLayout.startProgress(displayDuration);
                }
            });
            popAnim.start();
        }
    };

    /**
     * Empty or null names are ignored by setText, which keeps the current label.
     */
    public void setBookName(String bookName) {
        if (progressLayout != null) {
            progressLayout.setText(bookName);
        }
    }

    public interface OnClickEventListener {
        void openLastBook();

        void hideFloat();

        void trackClick(String posId);
    }

    public void setOnClickEventListener(OnClickEventListener listener) {
        clickListener = listener;
    }
}
