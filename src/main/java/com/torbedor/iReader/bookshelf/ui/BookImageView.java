package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A book cover on the shelf; all covers share one height, kept in mImageViewHeight once laid out.
 */
public class BookImageView extends ImageView
{
	public static int mImageViewHeight;

	public BookImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > 0) mImageViewHeight = h;
	}
}
