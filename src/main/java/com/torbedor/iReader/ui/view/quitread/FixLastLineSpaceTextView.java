package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.text.Layout;
import android.widget.TextView;

/**
 * A text view without the line spacing under its last line, so texts with extra spacing line up
 * at their bottom.
 */
public class FixLastLineSpaceTextView extends TextView
{
	public FixLastLineSpaceTextView(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Layout layout = getLayout();
		if (layout == null || layout.getLineCount() == 0 || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
		{
			return;
		}
		int last = layout.getLineCount() - 1;
		int extra = layout.getLineBottom(last) - layout.getLineBaseline(last) - getPaint().getFontMetricsInt().descent;
		if (extra > 0)
		{
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - extra);
		}
	}
}
