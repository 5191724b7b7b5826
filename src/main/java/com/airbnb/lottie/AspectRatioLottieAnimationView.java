package com.airbnb.lottie;

import android.content.Context;

/**
 * A Lottie animation view whose height follows its width by a set aspect ratio (width / height).
 */
public class AspectRatioLottieAnimationView extends LottieAnimationView
{
	private float mAspectRatio;

	public AspectRatioLottieAnimationView(Context context)
	{
		super(context);
	}

	public void setAspectRatio(float aspectRatio)
	{
		mAspectRatio = aspectRatio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mAspectRatio > 0)
		{
			int width = getMeasuredWidth();
			setMeasuredDimension(width, (int) (width / mAspectRatio));
		}
	}
}
