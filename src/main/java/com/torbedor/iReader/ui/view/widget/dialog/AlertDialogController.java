package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

/**
 * Shows one alert dialog at a time and reports its result to the listener set by
 * setListenerResult: 11 for the confirm button, 12 for the cancel button, 13 for a third button,
 * 1 when it is closed without a button. Button arrays list the confirm text first, then the
 * cancel text, then an optional third.
 */
public class AlertDialogController
{
	private static final int EVENT_CLOSE   = 1;
	private static final int EVENT_CONFIRM = 11;
	private static final int EVENT_CANCEL  = 12;
	private static final int EVENT_NEUTRAL = 13;

	private AlertDialog            mDialog;
	private IDefaultFooterListener mListener;
	private IDismissListener       mDismissListener;
	private boolean                mAnswered;

	public void setListenerResult(IDefaultFooterListener listener)
	{
		mListener = listener;
	}

	public void setDismissListener(IDismissListener listener)
	{
		mDismissListener = listener;
	}

	public boolean isShowing()
	{
		return mDialog != null && mDialog.isShowing();
	}

	public void showDialog(Context context, String msg, String title, int btnArrayRes)
	{
		showDialog(context, msg, title, btnArrayRes, true);
	}

	public void showDialog(Context context, String msg, String title, int btnArrayRes, boolean cancelable)
	{
		String[] buttons = context.getResources().getStringArray(btnArrayRes);
		show(new AlertDialog.Builder(context).setMessage(msg), title, buttons, cancelable, cancelable);
	}

	public void showDefaultDialog(Activity activity, String title, String msg, int btnArrayRes, boolean cancelable)
	{
		showDialog(activity, msg, title, btnArrayRes, cancelable);
	}

	/**
	 * A dialog with a custom body; centerText confirms and rightText cancels.
	 */
	public void showDialog(Context context, View content, String title, String rightText, String centerText,
			boolean cancelable, boolean canceledOnTouchOutside)
	{
		show(new AlertDialog.Builder(context).setView(content), title, new String[] {centerText, rightText},
				cancelable, canceledOnTouchOutside);
	}

	/**
	 * A text dialog without title; rightText confirms and leftText cancels, unless hideLeftButton.
	 */
	public void showBaseContentTxtAndBtnDialog(Context context, String msg, String leftText, String rightText,
			boolean cancelable, boolean canceledOnTouchOutside, boolean hideLeftButton)
	{
		show(new AlertDialog.Builder(context).setMessage(msg), null,
				new String[] {rightText, hideLeftButton ? null : leftText}, cancelable, canceledOnTouchOutside);
	}

	private void show(AlertDialog.Builder builder, String title, String[] buttons, boolean cancelable,
			boolean canceledOnTouchOutside)
	{
		if (mDialog != null)
		{
			// The replaced dialog reports nothing.
			mDialog.setOnDismissListener(null);
			mDialog.dismiss();
		}
		if (!TextUtils.isEmpty(title))
		{
			builder.setTitle(title);
		}
		int[] events = {EVENT_CONFIRM, EVENT_CANCEL, EVENT_NEUTRAL};
		for (int i = 0; i < buttons.length && i < events.length; i++)
		{
			if (TextUtils.isEmpty(buttons[i]))
			{
				continue;
			}
			final int event = events[i];
			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					mAnswered = true;
					notifyEvent(event);
				}
			};
			if (event == EVENT_CONFIRM)
			{
				builder.setPositiveButton(buttons[i], click);
			}
			else if (event == EVENT_CANCEL)
			{
				builder.setNegativeButton(buttons[i], click);
			}
			else
			{
				builder.setNeutralButton(buttons[i], click);
			}
		}
		builder.setCancelable(cancelable);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface di)
			{
				if (mDialog == dialog)
				{
					mDialog = null;
				}
				if (!mAnswered)
				{
					notifyEvent(EVENT_CLOSE);
				}
				if (mDismissListener != null)
				{
					mDismissListener.onDismiss(di, null);
				}
			}
		});
		mAnswered = false;
		mDialog = dialog;
		dialog.show();
	}

	private void notifyEvent(int event)
	{
		if (mListener != null)
		{
			mListener.onEvent(event, null);
		}
	}
}
