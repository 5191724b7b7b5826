package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * An ImageView drawn as a rectangle, a rounded rectangle (the default) or a circle. It shows a
 * default bitmap until a real one is set, and can report itself once as exposed when first drawn
 * with an expose event set.
 */
public class MultiShapeView extends ImageView
{
	private static final int SHAPE_RECT       = 0;
	private static final int SHAPE_ROUND_RECT = 1;
	private static final int SHAPE_CIRCLE     = 2;

	private static final int FADE_IN_DURATION = 300;

	private final Path  mClipPath = new Path();
	private final RectF mRect     = new RectF();
	private int         mShape    = SHAPE_ROUND_RECT;
	private int         mRoundRadius;
	private Bitmap      mDefaultBitmap;
	private Object      mExposeEvent;
	private boolean     mExposed;
	private int         mExposeFixY;
	private int         mListItemWidth;

	public MultiShapeView(Context context)
	{
		super(context);
	}

	public MultiShapeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MultiShapeView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void setShape(int shape)
	{
		mShape = shape;
		invalidate();
	}

	public void setRoundRadius(int radius)
	{
		mRoundRadius = radius;
		invalidate();
	}

	/**
	 * Shown now, and again by resetImage().
	 */
	public void setImageDefault(Bitmap bitmap)
	{
		mDefaultBitmap = bitmap;
		setImageBitmap(bitmap);
	}

	public void setBitmap(Bitmap bitmap, boolean fadeIn)
	{
		setImageBitmap(bitmap);
		if (fadeIn && bitmap != null)
		{
			ValueAnimator animator = ValueAnimator.ofInt(0, 255);
			animator.setDuration(FADE_IN_DURATION);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					setImageAlpha((Integer) animation.getAnimatedValue());
				}
			});
			animator.start();
		}
		else
		{
			setImageAlpha(255);
		}
	}

	public void resetImage()
	{
		setImageAlpha(255);
		setImageBitmap(mDefaultBitmap);
	}

	/**
	 * The object is reported with an "expose" show event the next time the view is drawn.
	 */
	public void setExposeEvent(Object event)
	{
		mExposeEvent = event;
		mExposed = false;
	}

	/** Offset from the top (px) and row width of the list the exposed view sits in. */
	public void setmEventExposeFixY(int fixY)
	{
		mExposeFixY = fixY;
	}

	public void setEventListItemWidth(int width)
	{
		mListItemWidth = width;
	}

	public void setCoverBitmap(Bitmap bitmap, boolean fadeIn)
	{
		setBitmap(bitmap, fadeIn);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int save = canvas.save();
		if (mShape == SHAPE_CIRCLE)
		{
			mClipPath.reset();
			mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
			canvas.clipPath(mClipPath);
		}
		else if (mShape == SHAPE_ROUND_RECT && mRoundRadius > 0)
		{
			mRect.set(0, 0, getWidth(), getHeight());
			mClipPath.reset();
			mClipPath.addRoundRect(mRect, mRoundRadius, mRoundRadius, Path.Direction.CW);
			canvas.clipPath(mClipPath);
		}
		super.onDraw(canvas);
		canvas.restoreToCount(save);

		if (mExposeEvent != null && !mExposed)
		{
			mExposed = true;
			ArrayMap<String, String> map = new ArrayMap<String, String>();
			map.put("cli_res_type", "expose");
			BEvent.showEvent(map, false, mExposeEvent);
		}
	}
}
