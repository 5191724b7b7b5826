package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import fendevia.html.RichTextParser;

/**
 * Shows comment text as the editor writes it: the app's rich-text tags (emoji, styles) as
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

	@Override
	public void setText(CharSequence text, BufferType type)
	{
		if (text instanceof String && (((String) text).indexOf('<') >= 0 || ((String) text).indexOf('&') >= 0))
		{
			// the parser takes over from the first tag Html does not know, whose own start it
			// never sees: a neutral tag comes first, so that a leading emoji keeps its span
			text = Html.fromHtml("<zytext>" + text + "</zytext>", null, new RichTextParser());
		}
		super.setText(text, type);
	}
}
