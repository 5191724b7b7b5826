package com.torbedor.iReader.ui.view.widget.base;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow over a given content view; the subclass binds that view in initView.
 */
public abstract class BasePopup extends PopupWindow implements View.OnClickListener
{
	public BasePopup(View contentView)
	{
		super(contentView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public BasePopup(View contentView, int width, int height)
	{
		super(contentView, width, height);
	}

	public BasePopup(View contentView, int width, int height, boolean focusable)
	{
		super(contentView, width, height, focusable);
	}

	public abstract void initView(View contentView);

	public abstract void showAt(View anchor, MotionEvent event);

	public abstract void dismissPopup();
}
