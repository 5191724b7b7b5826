package com.torbedor.iReader.app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * The base of the app's activities: a handler whose messages go to the top cover fragment first,
 * the stack of cover fragments, the alert dialog and the progress dialog.
 */
public class ActivityBase extends AppCompatActivity
{
	private CoverFragmentManager mCoverFragmentManager;
	private AlertDialogController mAlertDialogController;
	private ProgressDialog mProgressDialog;
	private APP.DialogProgressListener mDialogProgressListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			ActivityBase.this.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mCoverFragmentManager = new CoverFragmentManager(this);
		mAlertDialogController = new AlertDialogController();
	}

	public Handler getHandler()
	{
		return mHandler;
	}

	public CoverFragmentManager getCoverFragmentManager()
	{
		return mCoverFragmentManager;
	}

	public AlertDialogController getAlertDialogController()
	{
		return mAlertDialogController;
	}

	public void setDialogEventListener(IDefaultFooterListener listener, Object tag)
	{
		mAlertDialogController.setListenerResult(listener);
	}

	/**
	 * 3103 shows a dialog whose obj holds the title and the message and arg1 the buttons' array;
	 * other messages go on to the top cover fragment's handler.
	 */
	protected void handleMessage(Message msg)
	{
		if (msg.what == 3103 && msg.obj instanceof String[])
		{
			String[] texts = (String[]) msg.obj;
			mAlertDialogController.showDialog(this, texts.length > 1 ? texts[1] : "", texts[0], msg.arg1, true);
			return;
		}
		BaseFragment top = mCoverFragmentManager == null ? null : mCoverFragmentManager.getTopFragment();
		if (top != null)
		{
			Message copy = Message.obtain(msg);
			copy.setTarget(top.getHandler());
			copy.sendToTarget();
		}
	}

	public void showProgressDialog(String text, APP.DialogProgressListener listener, final Object extra)
	{
		if (isFinishing()) return;
		mDialogProgressListener = listener;
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(text);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (mDialogProgressListener != null) mDialogProgressListener.onCancel(extra);
			}
		});
		mProgressDialog.show();
	}

	public void hideProgressDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		mDialogProgressListener = null;
	}

	public boolean isDialogProgressShown()
	{
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	public APP.DialogProgressListener getDialogProgressListener()
	{
		return mDialogProgressListener;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		com.torbedor.iReader.read.TtsNew.floatView.FloatViewManager.getInstance().show();
	}

	@Override
	protected void onDestroy()
	{
		hideProgressDialog();
		mProgressDialog = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		if (!mCoverFragmentManager.onBackPress())
		{
			super.onBackPressed();
		}
	}
}
