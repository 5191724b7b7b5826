package com.torbedor.iReader.account;

import android.content.Context;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.thirdAuthor.ThirdAuthListener;

/**
 * Sign-in and authorization through a third-party platform. No platform SDK is part of this
 * program, so each attempt answers cancelled.
 */
public class ThirdLogin
{
	/** type given to ThirdAuthListener when the user cancelled */
	public static final int AUTH_CANCEL = 2;

	private final BindOptions mOptions;
	private ThirdAuthListener mAuthListener;
	private int               mFrom;

	public ThirdLogin(BindOptions options)
	{
		mOptions = options;
	}

	public void setFrom(int from)
	{
		mFrom = from;
	}

	public void setAuthListener(ThirdAuthListener listener)
	{
		mAuthListener = listener;
	}

	public void login(Context context, String platform)
	{
		if (mOptions == null || mOptions.mBundCallback == null)
		{
			return;
		}
		final BundCallback callback = mOptions.mBundCallback;
		IreaderApplication.getInstance().post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onBundCancel();
			}
		});
	}

	public void authorize(Context context, String authorInfo, final String platform)
	{
		if (mAuthListener == null)
		{
			return;
		}
		final ThirdAuthListener listener = mAuthListener;
		IreaderApplication.getInstance().post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAuthResult(platform, AUTH_CANCEL, null, "cancelled");
			}
		});
	}
}
