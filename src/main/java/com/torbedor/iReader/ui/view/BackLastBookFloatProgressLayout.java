/*
 * Draws a horizontal pill of an icon and a one-line title over a background rounded on the left
 * only, with a thin border and a stroke that slowly traces the outline. onLayout sizes the paths
 * and measures the top edge, the left half-circle and the bottom edge. startProgress animates a
 * pixel distance from 0 to their sum. updateProgress extends progressPath right-to-left along the
 * top, counter-clockwise around the left end, then left-to-right along the bottom. dispatchDraw
 * layers background, children, border, progress and the night mask, and the animator's end reports
 * completion through OnFinishedListener.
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
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

public class BackLastBookFloatProgressLayout extends LinearLayout {
    private Paint progressPaint;
    private Paint imagePaint;
    private Paint backgroundPaint;
    private Paint borderPaint;
    /**
     * 1.3dp turned into whole pixels; it is both the stroke width and the inset used to keep
     * strokes inside the view.
     */
    private int strokeWidth;

    private RectF bgRect = new RectF();
    private RectF progressRect = new RectF();
    private RectF arcRect = new RectF();
    private RectF fullRect = new RectF();

    private final Path backgroundPath = new Path();
    private final Path borderPath = new Path();
    private final Path progressPath = new Path();
    private final Path maskPath = new Path();
    /**
     * Each array holds x/y radius pairs for top-left, top-right, bottom-right and bottom-left.
     * onLayout sets only indices 0, 1, 6 and 7, so only the left corners are rounded.
     */
    private float[] bgRadii = new float[8];
    private float[] borderRadii = new float[8];
    private float[] maskRadii = new float[8];

    public static final int MASK_COLOR = 0xBF000000;  // 暗色模式下的遮罩，75%黑

    private boolean nightMode;
    private TextView titleView;

    /**
     * Pixel lengths along the outline, all set in onLayout; before a changed layout they are 0.
     */
    private float totalLength;
    private float straightLength;
    private float arcLength;
    private float bottomLength;
    /**
     * Each flag records that the moveTo opening its segment was already added to progressPath.
     */
    private boolean topStarted;
    private boolean arcStarted;
    private boolean bottomStarted;
    /**
     * Once set, dispatchDraw draws the whole outline until reset() clears it.
     */
    private boolean finished = false;

    private ValueAnimator progressAnimator;
    private OnFinishedListener finishListener;

    public BackLastBookFloatProgressLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        int subPadding = Util.dipToPixel(context, 2f);
        int contentPadding = Util.dipToPixel(context, 8f);
        int iconWidth = Util.dipToPixel(context, 12f);
        int titleHeight = Util.dipToPixel(context, 18f);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        setPadding(0, 0, 0, 0);
        setAlpha(0.9f);

        strokeWidth = Util.dipToPixel(context, 1.3f);

        // icon
        ImageView iconImageView = new ImageView(context);
        iconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.backlastbookicon));
        LayoutParams iconIVLp = new LayoutParams(iconWidth, iconWidth);
        // The left margin equals the icon width, 12dp.
        iconIVLp.leftMargin = iconWidth;

        addView(iconImageView, iconIVLp);

        // text
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(0xFFFFFCE1);
        textView.setText("返回上一本书");
        textView.setIncludeFontPadding(false);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams tvLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight);
        tvLp.leftMargin = subPadding;
        tvLp.rightMargin = contentPadding;
        addView(textView, tvLp);
        titleView = textView;

        // bg paint
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xFF333333);
        // border paint
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(0xFF5C5C5C);
        // progrss paint
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(0xFFFFFBD2);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // mask paint
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * The path is never cleared here, so each frame appends to it. With progressRect 100 px wide
     * and 32 px high, straightLength is 84 and arcLength is about 50.27. At progress 42 the top
     * line reaches left + 15.75 + 84 - 42 = left + 57.75, where 15.75 is half of arcRect's 31.5 px
     * width. At about 109.13 the arc sweeps -90 degrees and ends at the middle of the left end.
     */
    private void updateProgress(float progress) {
        if (progress < straightLength) {
            if (!topStarted) {
                topStarted = true;
                progressPath.moveTo(progressRect.right, progressRect.top);
            }
            progressPath.lineTo(progressRect.left + arcRect.width() / 2 + straightLength - progress, progressRect.top);
        } else if (progress < (straightLength + arcLength)) {
            // Past the top stage the whole top line is appended again on every frame.
            progressPath.moveTo(progressRect.right, progressRect.top);
            progressPath.lineTo(progressRect.left + arcRect.width() / 2, progressRect.top);
            if (!arcStarted) {
                arcStarted = true;
                progressPath.moveTo(progressRect.left + arcRect.width() / 2, progressRect.top);
            }
            // The sweep starts at 270 (top) and is negative, so it runs counter-clockwise toward
            // 90 (bottom); forceMoveTo true starts it as a new contour.
            progressPath.arcTo(arcRect, 270, -(progress - straightLength) / arcLength * 180, true);
        } else {
            progressPath.moveTo(progressRect.right, progressRect.top);
            progressPath.lineTo(progressRect.left + arcRect.width() / 2, progressRect.top);
            progressPath.moveTo(progressRect.left + arcRect.width() / 2, progressRect.top);
            progressPath.arcTo(arcRect, 270, -180, true);

            if (!bottomStarted) {
                bottomStarted = true;
                progressPath.moveTo(progressRect.left + arcRect.width() / 2, progressRect.bottom);
            }
            // At progress == totalLength this reaches left + half arc width + straightLength, back
            // near the right end.
            progressPath.lineTo(progressRect.left + arcRect.width() / 2 + progress - straightLength - arcLength, progressRect.bottom);
        }
        invalidate();
    }

    /**
     * Draws the full outline. It appends each segment to progressPath and draws after each one,
     * and bottomLength equals straightLength, so the bottom line runs full length.
     */
    private void drawFinishedProgress(Canvas canvasProgress) {
        progressPath.moveTo(progressRect.right, progressRect.top);
        progressPath.lineTo(progressRect.left + arcRect.width() / 2, progressRect.top);
        canvasProgress.drawPath(progressPath, progressPaint);
        progressPath.moveTo(progressRect.left + arcRect.width() / 2, progressRect.top);
        progressPath.arcTo(arcRect, 270, -180, true);
        canvasProgress.drawPath(progressPath, progressPaint);

        progressPath.moveTo(progressRect.left + arcRect.width() / 2, progressRect.bottom);
        progressPath.lineTo(progressRect.left + arcRect.width() / 2 + bottomLength, progressRect.bottom);
        canvasProgress.drawPath(progressPath, progressPaint);
    }

    public void startProgress(long duration) {
        // Cancelling first strips the old animator's listeners, so its end callback cannot mark
        // this run finished.
        cancelProgress();
        // The range comes from the latest changed layout; if no layout has happened, totalLength
        // is 0 and the animation traces nothing.
        ValueAnimator animator = ObjectAnimator.ofFloat(0f, totalLength);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateProgress((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The title is cleared only when a listener is set, just before that listener is
                // called.
                finished = true;
                invalidate();
                if (finishListener != null) {
                    titleView.setText("");
                    finishListener.onFinished();
                }
            }
        });
        animator.setDuration(duration);
        animator.start();
        progressAnimator = animator;
    }

    public void cancelProgress() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // Listeners are removed before cancel(), because cancel() would otherwise run
            // onAnimationEnd and set finished and call the finish listener.
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
            progressAnimator = null;
            invalidate();
        }
    }

    public void setNightMode(boolean enabled) {
        this.nightMode = enabled;
        invalidate();
    }

    public void reset() {
        // Called before each show, so the path and the segment flags start empty.
        progressPath.reset();
        topStarted = false;
        arcStarted = false;
        bottomStarted = false;
        finished = false;
        cancelProgress();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // bg
        canvas.drawPath(backgroundPath, backgroundPaint);
        super.dispatchDraw(canvas);
        // border & progress only on Lollipop and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawPath(borderPath, borderPaint);
            // The partial progress is drawn only while the animator runs; afterwards the finished
            // branch draws the full outline.
            if (progressAnimator != null && progressAnimator.isRunning()) {
                canvas.drawPath(progressPath, progressPaint);
            }
        }
        // This branch has no API-level check, unlike the border and progress drawing above.
        if (finished) {
            drawFinishedProgress(canvas);
        }
        // mask
        if (nightMode) {
            // day & night mode mask
            canvas.drawPath(maskPath, imagePaint);
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            final int currentWidth = getMeasuredWidth();
            final int currentHeight = getMeasuredHeight();
            // The background is inset by strokeWidth - 1 on the left, top and bottom and is flush
            // on the right. With a 36 px height and strokeWidth 3, that gives top 2, bottom 34 and
            // a radius of 16, a full half-circle.
            bgRect.set(strokeWidth - 1, strokeWidth - 1, currentWidth, currentHeight - strokeWidth + 1);
            float cornerRadius = bgRect.height() * 0.5f;
            bgRadii[0] = cornerRadius;
            bgRadii[1] = cornerRadius;
            bgRadii[6] = cornerRadius;
            bgRadii[7] = cornerRadius;
            backgroundPath.reset();
            backgroundPath.addRoundRect(bgRect, bgRadii, Path.Direction.CW);

            float sWidth = strokeWidth / 2f;
            // The half-stroke plus 0.5 inset keeps the centred stroke inside the view edges.
            progressRect.set(sWidth + 0.5f, sWidth + 0.5f, currentWidth, currentHeight - sWidth - 0.5f);
            cornerRadius = progressRect.height() * 0.5f;
            borderRadii[0] = cornerRadius;
            borderRadii[1] = cornerRadius;
            borderRadii[6] = cornerRadius;
            borderRadii[7] = cornerRadius;
            borderPath.reset();
            borderPath.addRoundRect(progressRect, borderRadii, Path.Direction.CW);

            // A square about progressRect's height at the left end, whose right half is the arc
            // that updateProgress follows.
            arcRect.set(sWidth + 0.5f, sWidth + 0.5f, progressRect.height() + sWidth, sWidth + progressRect.height());

            // init progress path
            straightLength = progressRect.width() - cornerRadius;
            bottomLength = straightLength;
            arcLength = (float) (cornerRadius * Math.PI);
            totalLength = arcLength + straightLength + straightLength;

            // linear gradient background, using clamp
            Shader bgShader = new LinearGradient(bgRect.left, bgRect.top, 0, bgRect.bottom, 0xE6333333, 0xE6333333,
                    Shader.TileMode.CLAMP);
            backgroundPaint.setShader(bgShader);

            // mask covers the whole view
            fullRect.set(0, 0, currentWidth, currentHeight);
            cornerRadius = progressRect.height() * 0.5f;
            maskPath.reset();
            maskRadii[0] = cornerRadius;
            maskRadii[1] = cornerRadius;
            maskRadii[6] = cornerRadius;
            maskRadii[7] = cornerRadius;
            maskPath.addRoundRect(fullRect, maskRadii, Path.Direction.CW);
            // init mask
            Bitmap bitmap = Bitmap.createBitmap(currentWidth, currentHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(MASK_COLOR);
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            imagePaint.setShader(bitmapShader);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int currentWidth = getMeasuredWidth();
        final int currentHeight = getMeasuredHeight();
        // Width is forced up to at least the height, so the rounded left end always fits.
        if (currentWidth < currentHeight) {
            setMeasuredDimension(currentHeight, currentHeight);
        }
    }

    public void setOnFinishedListener(OnFinishedListener finishedListener) {
        this.finishListener = finishedListener;
    }

    public void setText(String text) {
        // Null or empty text leaves the current title unchanged.
        if (!TextUtils.isEmpty(text)) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(text);
        }
    }

    public interface OnFinishedListener {
        void onFinished();
    }
}
