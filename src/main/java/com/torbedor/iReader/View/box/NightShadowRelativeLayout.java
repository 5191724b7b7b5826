package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * A RelativeLayout whose content is clipped to rounded corners and, in night mode, drawn under a
 * dark shadow. The corner mask picks the rounded corners: 1 top-left, 2 top-right, 4 bottom-left,
 * 8 bottom-right (15 = all, 3 = the top two).
 */
public class NightShadowRelativeLayout extends RelativeLayout
{
	private static final int NIGHT_SHADOW_COLOR = 0x66000000;

	private final Path  mClipPath = new Path();
	private final RectF mRect     = new RectF();
	private int         mRadius;
	private int         mCornerMask;

	public NightShadowRelativeLayout(Context context)
	{
		super(context);
	}

	public NightShadowRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NightShadowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void setCorners(int radius, int cornerMask)
	{
		mRadius = radius;
		mCornerMask = cornerMask;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas)
	{
		boolean clip = mRadius > 0 && mCornerMask != 0;
		int save = canvas.save();
		if (clip)
		{
			mRect.set(0, 0, getWidth(), getHeight());
			mClipPath.reset();
			mClipPath.addRoundRect(mRect, NightShadowLinearLayout.radii(mRadius, mCornerMask), Path.Direction.CW);
			canvas.clipPath(mClipPath);
		}
		super.draw(canvas);
		if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight)
		{
			canvas.drawColor(NIGHT_SHADOW_COLOR);
		}
		canvas.restoreToCount(save);
	}
}
