package com.torbedor.iReader.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Floats a view vertically: its drawing moves from the offset fr to the offset to (pixels).
 */
public class FloatAnimation extends Animation
{
	private final View  mView;
	private final float mFrom;
	private final float mTo;

	public FloatAnimation(View view, float fr, float to)
	{
		mView = view;
		mFrom = fr;
		mTo = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		t.getMatrix().setTranslate(0, mFrom + (mTo - mFrom) * interpolatedTime);
	}
}
