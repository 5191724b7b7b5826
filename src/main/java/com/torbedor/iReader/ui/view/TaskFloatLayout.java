/*
 * Shows a floating task card that pairs a progress pill with an icon and a close button, and hides
 * itself again. show() and hide() only flip the state field and post either showRunnable or
 * hideRunnable, so the enter and exit animations always run from the view's message queue. Once
 * the enter animation ends, the progress pill starts a countdown of displayDuration. When that
 * countdown finishes, or the close button is tapped, hide() runs. The optional OnHidedListener is
 * told only when the exit animation ends while the state is still hidden.
 */
package com.torbedor.iReader.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.glide.Glide;
import com.torbedor.iReader.cache.glide.Priority;
import com.torbedor.iReader.cache.glide.load.engine.DiskCacheStrategy;
import com.torbedor.iReader.cache.glide.signature.StringSignature;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.tools.Util;

import fendevia.animation.AnimationBuilder;
import fendevia.animation.ExitAnimator;
import fendevia.animation.EnterAnimator;

/**
 * Floating task layout with a progress bar, an icon and a close button.
 */
public class TaskFloatLayout extends FrameLayout {
    
    /**
     * Translucent black tint. With SRC_ATOP it darkens only the opaque pixels of the icon and the
     * close button. TaskFloatProgressLayout erases its highlight bitmap with the same value, so
     * all three parts dim alike.
     */
    public static final int OVERLAY_COLOR = 0xBF000000;
    
    public static final int ANIM_DURATION = 500;
    
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_VISIBLE = 1;
    
    private TaskFloatProgressLayout progressLayout;
    private OnHidedListener onHidedListener;
    private ImageView icon;
    private ImageView closeButton;
    
    /**
     * Changed at once inside show()/hide(), before any animation runs. A second show() while
     * visible, or a second hide() while hidden, is therefore ignored.
     */
    private int state = STATE_HIDDEN;
    
    
    /**
     * Milliseconds the progress stroke takes to run. It starts only after the 500 ms enter
     * animation, so by default the card stays fully shown about 5000 ms before the exit animation
     * begins.
     */
    private long displayDuration = 5000;
    
    public interface OnHidedListener {
        void onHided();
    }
    
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
            View parent = TaskFloatLayout.this;
            // A zero measured width means the view has not been laid out yet. Measuring it here
            // keeps the pivots below from being computed as 0.
            if (parent.getMeasuredWidth() == 0) {
                parent.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            }
            // Clears the stroke and stops any progress left over from the previous showing, so
            // each showing starts from an empty track.
            progressLayout.resetProgress();
            // The pivot is the bottom-center of the card, so both animators transform around that
            // point.
            parent.setPivotX(parent.getMeasuredWidth() / 2f);
            parent.setPivotY(parent.getMeasuredHeight());
            //开启入场动画
            AnimationBuilder animator = new EnterAnimator();
            animator.target(parent);
            animator.duration(ANIM_DURATION);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    //控件显示结束，启动进度条
                    progressLayout.startProgress(displayDuration);
                }
            });
            animator.start();
        }
    };
    
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            View parent = TaskFloatLayout.this;
            parent.setPivotX(parent.getMeasuredWidth() / 2f);
            parent.setPivotY(parent.getMeasuredHeight());
            AnimationBuilder animator = new ExitAnimator();
            animator.target(parent);
            animator.duration(ANIM_DURATION);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // If show() was called again while the exit animation ran, state is VISIBLE
                    // again and the listener must not hear that the card was hidden.
                    if (state == STATE_HIDDEN && onHidedListener != null) {
                        onHidedListener.onHided();
                    }
                }
            });
            animator.start();
        }
    };
    
    public TaskFloatLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }
    
    private void initViews(Context context) {
        int iconCloseButtonMarginBottom = Util.dipToPixel(context, 7f);
        int closeButtonSize = Util.dipToPixel(context, 14f);
        int progressMarginRight = Util.dipToPixel(context, 28f);
        int progressHeight = Util.dipToPixel(context, 48f);
        int iconSize = Util.dipToPixel(context, 57f);
        
        // Starts invisible. Only showRunnable makes it visible.
        setVisibility(View.INVISIBLE);
        
        TaskFloatProgressLayout progressLayout = new TaskFloatProgressLayout(context);
        // The pill is anchored bottom-left with a 28dp right margin. The 57dp icon is anchored
        // bottom-right, so it overlaps the right end of the pill.
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, progressHeight);
        progressParams.rightMargin = progressMarginRight;
        progressParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        addView(progressLayout, progressParams);
        this.progressLayout = progressLayout;
        // 注册进度结束监听
        progressLayout.setOnFinishedListener(new TaskFloatProgressLayout.OnFinishedListener() {
            @Override
            public void onFinished() {
                // Fires when the progress stroke completes. This is the automatic hide path.
                hide();
            }
        });
        
        ImageView icon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        // The 7dp top margin makes the frame taller than the icon. This leaves room for the 14dp
        // close button pinned to the top-right corner.
        iconParams.topMargin = iconCloseButtonMarginBottom;
        iconParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(icon, iconParams);
        this.icon = icon;
        
        ImageView closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.ic_close_float2);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams closeParams = new LayoutParams(closeButtonSize, closeButtonSize);
        closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(closeButton, closeParams);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                //点击关闭按钮，隐藏浮层
                hide();
                // The click is still recorded for tracking after hide() has been requested.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        this.closeButton = closeButton;
    }
    
    /**
     * Does nothing unless the card is hidden. Removing a queued hideRunnable stops a fast
     * hide-then-show from playing the exit animation after the enter animation.
     */
    public synchronized void show() {
        if (state != STATE_HIDDEN) {
            return;
        }
        state = STATE_VISIBLE;
        removeCallbacks(hideRunnable);
        post(showRunnable);
    }
    
    public void bindData(ReadTaskManager.TaskInfo data) {
        // Empty or null title or count lines are hidden inside the pill instead of showing blank
        // text.
        progressLayout.setTexts(data.title, data.count);
        String url = data.imageUrl;
        // The check is case-sensitive and is skipped for a null url. Only a url ending exactly in
        // ".gif" is loaded as an animated image through Glide, keyed by the url string, with
        // source caching and high priority. Every other url, null included, goes to
        // PluginRely.loadImage with the square placeholder.
        if (url != null && url.endsWith(".gif")) {
            //gif
            Glide.with(APP.getAppContext())
                    .load(Uri.parse(data.imageUrl))
                    .asGif()
                    .signature(new StringSignature(data.imageUrl))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .priority(Priority.HIGH)
                    .crossFade()
                    .into(icon);
        } else {
            PluginRely.loadImage(icon, data.imageUrl, 0, 0, R.drawable.ic_place_holder_square,
                    getResources().getDrawable(R.drawable.ic_place_holder_square), Bitmap.Config.ARGB_8888);
        }
    }
    
    public void setDisplayDuration(long displayDuration) {
        // This only takes effect on the next show(), because the value is read when the enter
        // animation ends.
        this.displayDuration = displayDuration;
    }
    
    public void setHighlighted(boolean highlight) {
        if (highlight) {
            // A single filter instance is shared by both image views. Clearing it with null
            // restores their original pixels.
            PorterDuffColorFilter filter = new PorterDuffColorFilter(OVERLAY_COLOR, PorterDuff.Mode.SRC_ATOP);
            icon.setColorFilter(filter);
            closeButton.setColorFilter(filter);
        } else {
            icon.setColorFilter(null);
            closeButton.setColorFilter(null);
        }
        progressLayout.setHighlighted(highlight);
    }
    
    public synchronized void hide() {
        // Does nothing unless the card is visible. Removing a queued showRunnable means a show
        // immediately followed by a hide never plays the enter animation.
        if (state != STATE_VISIBLE) {
            return;
        }
        state = STATE_HIDDEN;
        removeCallbacks(showRunnable);
        post(hideRunnable);
    }
    
    public void setOnHidedListener(OnHidedListener listener) {
        this.onHidedListener = listener;
    }
}
