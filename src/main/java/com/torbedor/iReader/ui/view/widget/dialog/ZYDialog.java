package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A plain Dialog whose window (theme, pixel format, animation, gravity, background, dim, width)
 * is set up through the builder returned by newDialog.
 */
public class ZYDialog extends Dialog
{
	private ZYDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static Builder newDialog(Context context)
	{
		return new Builder(context);
	}

	public static class Builder
	{
		private final Context mContext;
		private int           mTheme;
		private int           mWindowFormat;
		private boolean       mHasWindowFormat;
		private int           mAnimationId;
		private int           mGravity     = Gravity.CENTER;
		private boolean       mTransparent;
		private float         mDimAmount   = -1;
		private int           mWindowWidth = WindowManager.LayoutParams.WRAP_CONTENT;

		Builder(Context context)
		{
			mContext = context;
		}

		public Builder setTheme(int theme)
		{
			mTheme = theme;
			return this;
		}

		public Builder setWindowFormat(int format)
		{
			mWindowFormat = format;
			mHasWindowFormat = true;
			return this;
		}

		public Builder setAnimationId(int animationId)
		{
			mAnimationId = animationId;
			return this;
		}

		public Builder setGravity(int gravity)
		{
			mGravity = gravity;
			return this;
		}

		public Builder setTransparent(boolean transparent)
		{
			mTransparent = transparent;
			return this;
		}

		public Builder setDimAmount(float dimAmount)
		{
			mDimAmount = dimAmount;
			return this;
		}

		public Builder setWindowWidth(int width)
		{
			mWindowWidth = width;
			return this;
		}

		public ZYDialog create()
		{
			ZYDialog dialog = new ZYDialog(mContext, mTheme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = dialog.getWindow();
			if (window != null)
			{
				if (mHasWindowFormat)
				{
					window.setFormat(mWindowFormat);
				}
				if (mAnimationId != 0)
				{
					window.setWindowAnimations(mAnimationId);
				}
				if (mTransparent)
				{
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				}
				if (mDimAmount >= 0)
				{
					window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					window.setDimAmount(mDimAmount);
				}
				window.setGravity(mGravity);
				window.setLayout(mWindowWidth, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			return dialog;
		}
	}
}
