package com.torbedor.iReader.tools;

import android.graphics.Bitmap;

public class BitmapUtil
{
	/**
	 * Null, recycled or zero-sized.
	 */
	public static boolean isBitmapEmpty(Bitmap bitmap)
	{
		return bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0;
	}

	public static boolean isInvalid(Bitmap bitmap)
	{
		return isBitmapEmpty(bitmap);
	}
}
