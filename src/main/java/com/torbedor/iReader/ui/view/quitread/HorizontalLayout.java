package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of equal columns: setColumnNumber creates one item view a column (createItemView), laid
 * out side by side with the spacing between them and as tall as the tallest. With
 * fixOffsetToPadding the pixels the division leaves over go to the left padding, so the row keeps
 * its right edge.
 */
public abstract class HorizontalLayout extends ViewGroup
{
	private int     mColumnNumber;
	private int     mSpacing;
	private boolean mFixOffsetToPadding;
	private int     mOffset;

	public HorizontalLayout(Context context)
	{
		super(context);
	}

	abstract View createItemView(Context context, int position);

	public void setFixOffsetToPadding(boolean fix)
	{
		mFixOffsetToPadding = fix;
		requestLayout();
	}

	public void setColumnNumber(int columnNumber)
	{
		mColumnNumber = columnNumber;
		removeAllViews();
		for (int i = 0; i < columnNumber; i++)
		{
			addView(createItemView(getContext(), i));
		}
	}

	public int getColumnNumber()
	{
		return mColumnNumber;
	}

	public void setSpacing(int spacing)
	{
		mSpacing = spacing;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int content = width - getPaddingLeft() - getPaddingRight() - mSpacing * Math.max(0, mColumnNumber - 1);
		int column = mColumnNumber == 0 ? 0 : Math.max(0, content) / mColumnNumber;
		mOffset = mFixOffsetToPadding && mColumnNumber > 0 ? Math.max(0, content) - column * mColumnNumber : 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(column, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int left = getPaddingLeft() + mOffset;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + mSpacing;
		}
	}
}
