package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "back to shelf" mark under the page when it is pulled up: a ring that closes as the rate
 * goes from 0 to 1.
 */
public class ReadCloseAnimView extends View
{
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float mRate;

	public ReadCloseAnimView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		mPaint.setColor(0xFF8A8A8A);
	}

	public void setRate(float rate)
	{
		mRate = Math.max(0, Math.min(1, rate));
		invalidate();
	}

	public float getRate()
	{
		return mRate;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float inset = mPaint.getStrokeWidth();
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mOval, -90, 360 * mRate, false, mPaint);
	}
}
