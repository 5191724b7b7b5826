package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A book cover with rounded corners; the background drawable shows until the cover is loaded.
 * With an aspect ratio (width / height) set, its height follows its width.
 */
public class RatioCoverView extends ImageView
{
	private int      mRadius;
	private float    mRatio;
	private Drawable mBgDrawable;
	private final Path  mClip = new Path();
	private final RectF mRect = new RectF();

	public RatioCoverView(Context context)
	{
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public RatioCoverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAspectRatio(float ratio)
	{
		mRatio = ratio;
		requestLayout();
	}

	public void setRoundRadius(int radius)
	{
		mRadius = radius;
		invalidate();
	}

	public void setBgDrawable(Drawable drawable)
	{
		mBgDrawable = drawable;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mRatio > 0)
		{
			setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / mRatio));
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mRadius > 0)
		{
			mRect.set(0, 0, getWidth(), getHeight());
			mClip.reset();
			mClip.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
			canvas.clipPath(mClip);
		}
		if (getDrawable() == null && mBgDrawable != null)
		{
			mBgDrawable.setBounds(0, 0, getWidth(), getHeight());
			mBgDrawable.draw(canvas);
		}
		super.onDraw(canvas);
	}
}
