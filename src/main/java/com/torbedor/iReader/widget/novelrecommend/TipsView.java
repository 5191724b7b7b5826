package com.torbedor.iReader.widget.novelrecommend;

import android.content.Context;

import fendevia.popup.BasePopup;

/**
 * A tip shown over a page for a while: BasePopup under the names the tips use.
 */
public abstract class TipsView extends BasePopup
{
	public interface VisibilityListener extends BasePopup.VisibilityListener
	{
	}

	public TipsView(Context context, long delayMillis)
	{
		super(context, delayMillis);
	}

	public void addPreShowListener(ViewReadyListener listener)
	{
		addShowListener(listener);
	}

	public void addVisibilityChangedListener(VisibilityListener listener)
	{
		addVisibilityListener(listener);
	}
}
