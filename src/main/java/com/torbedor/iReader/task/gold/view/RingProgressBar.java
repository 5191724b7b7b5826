package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A ring over an icon: the track in one colour, the progress (0 to 100) in another, clockwise from
 * the top.
 */
public class RingProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private Drawable mIcon;
    private int mDefaultColor;
    private int mProgressColor;
    private int mProgress;

    public RingProgressBar(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setStrokeWidth(int width) {
        mPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setColors(int iconRes, int defaultColor, int progressColor) {
        mIcon = getResources().getDrawable(iconRes);
        mDefaultColor = defaultColor;
        mProgressColor = progressColor;
        invalidate();
    }

    public void update(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIcon != null) {
            mIcon.setBounds(0, 0, getWidth(), getHeight());
            mIcon.draw(canvas);
        }
        float half = mPaint.getStrokeWidth() / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setColor(mDefaultColor);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(mProgressColor);
        canvas.drawArc(mRect, -90, 360 * mProgress / 100f, false, mPaint);
    }
}
