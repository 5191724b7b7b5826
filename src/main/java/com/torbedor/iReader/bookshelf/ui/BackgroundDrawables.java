package com.torbedor.iReader.bookshelf.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Plain backgrounds built in code.
 */
public class BackgroundDrawables
{
	/** A rectangle of the colour with rounded corners (radius in px). */
	public static Drawable createRoundBackground(int radius, int color)
	{
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}
}
