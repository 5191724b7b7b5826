package com.torbedor.iReader.read.task;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The "+N coins" tag on a recommended book's cover.
 */
public class CoinTagLayout extends FrameLayout
{
	private final TextView         mText;
	private final GradientDrawable mBg = new GradientDrawable();

	public CoinTagLayout(Context context)
	{
		super(context);
		mText = new TextView(context);
		mText.setGravity(Gravity.CENTER);
		mText.setTextColor(0xFFFFFFFF);
		mBg.setColor(0xFFFF8A00);
		mText.setBackground(mBg);
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTagBounds(int width, int height, int radius)
	{
		mText.setLayoutParams(new LayoutParams(width, height));
		mBg.setCornerRadius(radius);
	}

	public void setTagSize(int width, int height, int radius)
	{
		setTagBounds(width, height, radius);
	}

	/** The text size in sp; the icon size is the tag's height here. */
	public void setIconAndTextSize(int iconSize, int textSize)
	{
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	public void setCoinCount(int count)
	{
		mText.setText("+" + count);
	}

	public void setColorModel(boolean night)
	{
		mBg.setColor(night ? 0xFF7F4500 : 0xFFFF8A00);
	}
}
