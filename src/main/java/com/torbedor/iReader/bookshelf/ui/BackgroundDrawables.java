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

	/**
	 * A rectangle of the fill colour with a border (width and colour) and its own radius for each
	 * corner (top-left, top-right, bottom-right, bottom-left, in px).
	 */
	public static Drawable createRoundRectDrawable(int strokeWidth, int strokeColor, int topLeft, int topRight,
			int bottomRight, int bottomLeft, int fillColor)
	{
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		drawable.setStroke(strokeWidth, strokeColor);
		drawable.setCornerRadii(new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight,
				bottomLeft, bottomLeft});
		return drawable;
	}
}
