package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An image with rounded corners.
 */
public class RoundImageView extends ImageView
{
	private int mCorners;

	public RoundImageView(Context context)
	{
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOutlineProvider(new ViewOutlineProvider()
		{
			@Override
			public void getOutline(View view, Outline outline)
			{
				outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mCorners);
			}
		});
		setClipToOutline(true);
	}

	public void setCorners(int corners)
	{
		mCorners = corners;
		invalidateOutline();
	}
}
