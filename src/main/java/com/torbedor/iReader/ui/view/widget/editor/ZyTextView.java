package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows comment text as the editor writes it: the app's rich-text tags (emoji, images) as
 * spans.
 */
public class ZyTextView extends TextView
{
	public ZyTextView(Context context)
	{
		this(context, null);
	}

	public ZyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
