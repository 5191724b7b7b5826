package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot in the colour of an upload's status: 1 sending, 4 failed, 5 sent, else waiting.
 */
public class UploadStatusView extends View
{
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mStatus;

	public UploadStatusView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setStatus(0);
	}

	public int getStatus()
	{
		return mStatus;
	}

	public void setStatus(int status)
	{
		mStatus = status;
		switch (status)
		{
			case 1:
				mPaint.setColor(0xFF2F80ED);
				break;
			case 4:
				mPaint.setColor(0xFFE53935);
				break;
			case 5:
				mPaint.setColor(0xFF43A047);
				break;
			default:
				mPaint.setColor(0xFF9E9E9E);
				break;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
	}
}
