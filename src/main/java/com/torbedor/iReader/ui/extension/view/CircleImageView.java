package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.ui.view.MultiShapeView;

/**
 * An image drawn as a circle (avatars).
 */
public class CircleImageView extends MultiShapeView
{
	private static final int SHAPE_CIRCLE = 2;

	public CircleImageView(Context context)
	{
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setShape(SHAPE_CIRCLE);
	}
}
