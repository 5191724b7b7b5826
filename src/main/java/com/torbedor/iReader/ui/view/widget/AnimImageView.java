package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The fading image view (ui.view.AnimImageView) as covers use it: its height follows its width by
 * a ratio, its corners are rounded, and an empty cover shows a grey rect unless that is turned off.
 */
public class AnimImageView extends com.torbedor.iReader.ui.view.AnimImageView
{
	private float   mHWRatio;
	private boolean mDrawBgRect = true;
	private int     mTopRadius;
	private int     mBottomRadius;
	private final Path  mClip = new Path();
	private final RectF mRect = new RectF();

	public AnimImageView(Context context)
	{
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/** height = width * ratio; 0 leaves the height to the layout */
	public void setHWRatio(float ratio)
	{
		mHWRatio = ratio;
		requestLayout();
	}

	public void setIsDrawBgRect(boolean draw)
	{
		mDrawBgRect = draw;
		invalidate();
	}

	public void setRadius(int radius)
	{
		mTopRadius = mBottomRadius = radius;
		invalidate();
	}

	/** the radius of the top and of the bottom corners */
	public void setRoundedCorners(int top, int bottom)
	{
		mTopRadius = top;
		mBottomRadius = bottom;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHWRatio > 0)
		{
			setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * mHWRatio));
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mTopRadius > 0 || mBottomRadius > 0)
		{
			mRect.set(0, 0, getWidth(), getHeight());
			mClip.reset();
			mClip.addRoundRect(mRect, new float[] {mTopRadius, mTopRadius, mTopRadius, mTopRadius,
					mBottomRadius, mBottomRadius, mBottomRadius, mBottomRadius}, Path.Direction.CW);
			canvas.clipPath(mClip);
		}
		if (mDrawBgRect && getDrawable() == null)
		{
			canvas.drawColor(0xFFE8E8E8);
		}
		super.onDraw(canvas);
	}
}
