package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.tools.Util;

/**
 * Five stars: the first rating ones filled. Unless it is an indicator, a tap sets the rating to
 * the star under the finger and tells the listener.
 */
public class RatingBar2 extends View
{
	public interface OnRatingChangeListener
	{
		void onRatingChange(int rating);
	}

	private static final int STARS = 5;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mIndicator = true;
	private int mRating;
	private OnRatingChangeListener mListener;

	public RatingBar2(Context context)
	{
		super(context);
	}

	public RatingBar2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setIndicator(boolean indicator)
	{
		mIndicator = indicator;
	}

	public void setRating(int rating)
	{
		mRating = Math.max(0, Math.min(STARS, rating));
		invalidate();
	}

	public void setOnRatingChangeListener(OnRatingChangeListener listener)
	{
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mIndicator || getWidth() <= 0)
			return false;
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			setRating((int) (event.getX() * STARS / getWidth()) + 1);
			if (mListener != null)
				mListener.onRatingChange(mRating);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int size = Util.dipToPixel2(24);
		setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cell = getWidth() / (float) STARS;
		float r = Math.min(cell, getHeight()) * 0.4f;
		for (int i = 0; i < STARS; i++)
		{
			mPaint.setColor(i < mRating ? 0xFFFFB300 : 0xFFCCCCCC);
			canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, r, mPaint);
		}
	}
}
