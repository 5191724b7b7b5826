package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinning progress ring: a faint full circle and a quarter arc that turns while running.
 */
public class MaterialProgressDrawable extends Drawable implements Animatable {
    private static final int TURN_MS = 1000;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private double mCenterRadius;
    private boolean mRunning;
    private long mStartTime;
    private int mAlpha = 255;

    public MaterialProgressDrawable(Context context) {
        mRingPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The ring's colour, drawn faint under the arc. */
    public void setBackgroundColor(int color) {
        mRingPaint.setColor(color);
        mRingPaint.setAlpha(mAlpha / 4);
    }

    /** The arc's colour (the first one). */
    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            mArcPaint.setColor(colors[0]);
            mArcPaint.setAlpha(mAlpha);
        }
    }

    public void setSizeParameters(double width, double height, double centerRadius, double strokeWidth,
            float arrowWidth, float arrowHeight) {
        mCenterRadius = centerRadius;
        mRingPaint.setStrokeWidth((float) strokeWidth);
        mArcPaint.setStrokeWidth((float) strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        float r = (float) mCenterRadius;
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawOval(mOval, mRingPaint);
        float angle = mRunning ? (SystemClock.uptimeMillis() - mStartTime) % TURN_MS * 360f / TURN_MS : 0;
        canvas.drawArc(mOval, angle - 90, 90, false, mArcPaint);
        if (mRunning) {
            invalidateSelf();
        }
    }

    @Override
    public void start() {
        if (!mRunning) {
            mRunning = true;
            mStartTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mRingPaint.setAlpha(alpha / 4);
        mArcPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mRingPaint.setColorFilter(colorFilter);
        mArcPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
