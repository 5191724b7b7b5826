package com.torbedor.iReader.cache.glide.request.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An ImageView that image loaders hand a bitmap together with its url; override to use it elsewhere.
 */
public class ZyImageTargetView extends ImageView
{
	public ZyImageTargetView(Context context)
	{
		super(context);
	}

	public void setImageBitmap(Bitmap bitmap, String url, boolean isIcon)
	{
		setImageBitmap(bitmap);
	}
}
