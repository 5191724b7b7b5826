package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The like mark of a comment: a thumb, red once liked; a like made by the user pops it.
 */
public class AgreeView extends TextView
{
	private boolean mAgree;

	public AgreeView(Context context)
	{
		super(context);
		setGravity(Gravity.CENTER);
		setText("\uD83D\uDC4D");
		setAgree(false, false);
	}

	public void setAgree(boolean agree, boolean anim)
	{
		mAgree = agree;
		setSelected(agree);
		setTextColor(agree ? 0xFFE8554D : 0xFF999999);
		setAlpha(agree ? 1f : 0.6f);
		if (anim && agree)
		{
			setScaleX(1.3f);
			setScaleY(1.3f);
			animate().scaleX(1f).scaleY(1f).setDuration(200).start();
		}
	}

	public boolean isAgree()
	{
		return mAgree;
	}
}
