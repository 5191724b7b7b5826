package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A scroll view on a reading page (e.g. the book end's list).
 */
public class ReadPageScrollView extends ScrollView
{
	public ReadPageScrollView(Context context)
	{
		super(context);
	}
}
