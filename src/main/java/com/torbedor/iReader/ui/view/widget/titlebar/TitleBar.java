package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/**
 * The title bar of the app's pages: a back button and a title.
 */
public class TitleBar extends Toolbar
{
	public TitleBar(Context context)
	{
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * When the page draws under the status bar, the bar moves its content below it.
	 */
	public void setImmersive(boolean immersive)
	{
		int top = 0;
		if (immersive)
		{
			int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
			top = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
		}
		setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
	}

	public void setNavigationIconDefault()
	{
		setNavigationIcon(AppCompatResources.getDrawable(getContext(), android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material));
	}
}
