/*
 * Draws a pill-shaped background behind two centred text lines and animates a progress stroke
 * around its border. onMeasure keeps the pill at least as wide as it is tall, and onLayout builds
 * every path and computes the stroke's lengths from the measured size. startProgress animates a
 * distance from 0 to totalLength, and updateProgress turns each distance into a new piece of
 * progressPath, then asks for a redraw. dispatchDraw paints the background, then the texts, then
 * the track, then the progress stroke while it runs, and finally the dimming overlay when
 * highlighted. When the stroke completes, the OnFinishedListener is called. A cancelled stroke
 * does not call it.
 */
package com.torbedor.iReader.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * Text layout with a progress stroke drawn along its rounded border.
 */
public class TaskFloatProgressLayout extends LinearLayout {
    
    /**
     * In order: the gradient fill, the centre line of the track stroke, the square that holds the
     * left semicircle, and the full-size dimming area.
     */
    private RectF backgroundRect = new RectF();
    private RectF trackRect = new RectF();
    private RectF arcRect = new RectF();
    private RectF highlightRect = new RectF();
    
    private Paint backgroundPaint;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint highlightPaint;
    
    private int strokeWidth;
    
    private final Path backgroundPath = new Path();
    private final Path trackPath = new Path();
    private final Path progressPath = new Path();
    private final Path highlightPath = new Path();
    
    /**
     * Distances in pixels along the track. arcStart is the length of the top edge before the left
     * semicircle, arcLength is the semicircle itself, and arcEnd is the bottom edge after it.
     */
    private float arcStart;
    private float arcEnd;
    private float arcLength;
    private float totalLength;
    
    /**
     * Only indices 0,1 (top-left) and 6,7 (bottom-left) are set, so each shape has a round left
     * end and a square right end.
     */
    private float[] backgroundRadii = new float[8];
    private float[] trackRadii = new float[8];
    private float[] highlightRadii = new float[8];
    
    private TextView titleView;
    private TextView countView;
    
    private ValueAnimator progressAnimator;
    private OnFinishedListener onFinishedListener;
    
    /**
     * Each flag marks that its segment has already had its starting moveTo. Later updates then
     * only extend that segment.
     */
    private boolean linePathStarted;
    private boolean arcPathStarted;
    private boolean tailPathStarted;
    private boolean highlighted;
    
    public TaskFloatProgressLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }
    
    private void initViews(Context context) {
        int titleCountMargin = Util.dipToPixel(context, 0.67f);
        int paddingLeft = Util.dipToPixel(context, 18f);
        int paddingRight = Util.dipToPixel(context, 34f);
        
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(paddingLeft, 0, paddingRight, 0);
        
        strokeWidth = Util.dipToPixel(context, 3f);
        
        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        titleView.setTextColor(0xff333333);
        titleView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(titleView, titleParams);
        this.titleView = titleView;
        
        TextView countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        countView.setTextColor(0xFFFF5A00);
        countView.setIncludeFontPadding(false);
        countView.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countParams.topMargin = titleCountMargin;
        addView(countView, countParams);
        this.countView = countView;
        
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xffff0000);
        
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0xfffeebd1);
        
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(0xFFFF9600);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    
    private void setTextOrHide(TextView view, String text) {
        // A GONE line takes no space, so the remaining line is centred alone by the vertical
        // gravity.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
            view.setText(text);
        }
    }
    
    /**
     * Walks counter-clockwise around the track: leftwards along the top edge, round the left
     * semicircle, then rightwards along the bottom edge. For example, with r = 20 and arcStart =
     * 180, progress 100 puts the top-edge point 80 px right of the arc's start.
     */
    private void updateProgress(float progress) {
        if (progress < arcStart) {
            // top horizontal line
            if (!linePathStarted) {
                linePathStarted = true;
                progressPath.moveTo(trackRect.right, trackRect.top);
            }
            // At progress 0 this is about trackRect.right. At progress arcStart it reaches the top
            // of the semicircle.
            float x = trackRect.left + arcRect.width() / 2f + arcStart - progress;
            progressPath.lineTo(x, trackRect.top);
        } else if (progress < arcStart + arcLength) {
            // arc
            if (!arcPathStarted) {
                arcPathStarted = true;
                progressPath.moveTo(trackRect.left + arcRect.width() / 2f, trackRect.top);
            }
            // The sweep grows from 0 to 180 degrees. Starting at 270 (the top) and sweeping
            // negatively ends at the bottom of the semicircle.
            float sweepAngle = (progress - arcStart) / arcLength * 180f;
            // forceMoveTo is true, so each update appends a whole new arc from the top. This
            // overlays the earlier arcs instead of joining them.
            progressPath.arcTo(arcRect, 270, -sweepAngle, true);
            
        } else {
            // tail horizontal line
            if (!tailPathStarted) {
                tailPathStarted = true;
                progressPath.moveTo(trackRect.left + arcRect.width() / 2f, trackRect.bottom);
            }
            // The tail grows rightwards from the bottom of the semicircle. Because arcEnd equals
            // arcStart, it finishes near the right edge.
            float x = trackRect.left + arcRect.width() / 2f + progress - arcStart - arcLength;
            progressPath.lineTo(x, trackRect.bottom);
        }
        invalidate();
    }
    
    public void startProgress(long duration) {
        // Stops any earlier run without letting that run report completion.
        cancelProgress();
        // totalLength is set in onLayout. Before the first layout it is 0, so nothing is drawn,
        // but the end listener still fires after the given duration.
        ValueAnimator animator = ObjectAnimator.ofFloat(0, totalLength);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                updateProgress(value);
            }
        });
        
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Forces one last redraw after the final update.
                invalidate();
                if (onFinishedListener != null) {
                    // In TaskFloatLayout this listener calls hide().
                    onFinishedListener.onFinished();
                }
            }
        });
        
        animator.setDuration(duration);
        animator.start();
        progressAnimator = animator;
    }
    
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidate();
    }
    
    public void cancelProgress() {
        // The listeners are removed before cancel(), because cancel() would otherwise fire
        // onAnimationEnd and report completion. This only applies to a running animator.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
            progressAnimator = null;
            invalidate();
        }
    }
    
    public void resetProgress() {
        // Empties the stroke and clears the start flags, so the next run begins new segments with
        // fresh moveTo calls.
        progressPath.reset();
        linePathStarted = false;
        arcPathStarted = false;
        tailPathStarted = false;
        cancelProgress();
    }
    
    public void setTexts(String title, String count) {
        setTextOrHide(titleView, title);
        setTextOrHide(countView, count);
    }
    
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is drawn before the children, so it sits behind the texts.
        canvas.drawPath(backgroundPath, backgroundPaint);
        super.dispatchDraw(canvas);
        canvas.drawPath(trackPath, trackPaint);
        // The stroke is drawn only while the animator runs, so it disappears after completion or
        // cancel. The track stays.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            canvas.drawPath(progressPath, progressPaint);
        }
        if (highlighted) {
            // Drawn last, over the texts as well, so the whole pill is dimmed.
            canvas.drawPath(highlightPath, highlightPaint);
        }
    }
    
    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int right, int b) {
        super.onLayout(changed, l, t, right, b);
        // Paths and lengths are rebuilt only when the bounds change. A size change while a stroke
        // is running leaves its existing path unchanged.
        if (changed) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // background rect
            backgroundRect.set(strokeWidth - 1, strokeWidth - 1, width - strokeWidth, height - strokeWidth + 1);
            float r = backgroundRect.height() * 0.5f;
            backgroundRadii[0] = r;
            backgroundRadii[1] = r;
            backgroundRadii[6] = r;
            backgroundRadii[7] = r;
            backgroundPath.reset();
            backgroundPath.addRoundRect(backgroundRect, backgroundRadii, Path.Direction.CW);
            // track rect
            float rectInset = strokeWidth / 2f;
            // Half the stroke width is inset so the full stroke width fits inside the view.
            trackRect.set(rectInset + 0.5f, rectInset + 0.5f, width - rectInset, height - rectInset - 0.5f);
            r = trackRect.height() * 0.5f;
            trackRadii[0] = r;
            trackRadii[1] = r;
            trackRadii[6] = r;
            trackRadii[7] = r;
            trackPath.reset();
            trackPath.addRoundRect(trackRect, trackRadii, Path.Direction.CW);
            //arc rect
            arcRect.set(rectInset + 0.5f, rectInset + 0.5f, trackRect.height() + rectInset, trackRect.height() + rectInset);
            // Example: a track 200 wide and 40 tall gives r = 20, arcStart = 180, arcLength ≈ 62.8
            // and totalLength ≈ 422.8.
            arcStart = trackRect.width() - r;
            arcEnd = arcStart;
            arcLength = (float) (r * Math.PI);
            totalLength = arcStart + arcLength + arcEnd;
            // background gradient color
            backgroundPaint.setShader(
                    new LinearGradient(backgroundRect.left, backgroundRect.top, 0, backgroundRect.bottom, 0xfffff8f1, 0xffffefdd,
                            Shader.TileMode.CLAMP));
            // highlight rect
            highlightRect.set(0, 0, width, height);
            r = trackRect.height() * 0.5f;
            highlightPath.reset();
            highlightRadii[0] = r;
            highlightRadii[1] = r;
            highlightRadii[6] = r;
            highlightRadii[7] = r;
            highlightPath.addRoundRect(highlightRect, highlightRadii, Path.Direction.CW);
            // A new bitmap the size of the view is allocated on every changed layout and used as
            // the shader for the dimming path.
            Bitmap overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            overlayBitmap.eraseColor(0xBF000000);
            highlightPaint.setShader(new BitmapShader(overlayBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        
        // Forces the width to at least the height, so the rounded left end always fits and
        // arcStart is not negative.
        if (width < height) {
            setMeasuredDimension(height, height);
        }
    }
    
    public void setOnFinishedListener(OnFinishedListener onFinishedListener) {
        this.onFinishedListener = onFinishedListener;
    }
    
    public interface OnFinishedListener {
        void onFinished();
    }
}
