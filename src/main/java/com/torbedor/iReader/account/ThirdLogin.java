package com.torbedor.iReader.account;

import android.content.Context;

import com.torbedor.iReader.thirdAuthor.ThirdAuthData;
import com.torbedor.iReader.thirdAuthor.ThirdAuthListener;
import com.torbedor.iReader.thirdAuthor.ThirdPlatformSdk;

/**
 * Sign-in and authorization through a third-party platform's SDK (ThirdPlatformSdk).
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
		ThirdPlatformSdk.signIn(context, platform, null, new ThirdPlatformSdk.Callback()
		{
			@Override
			public void onResult(String platform, int type, String uid, String token, String msg)
			{
				if (type == AUTH_CANCEL)
				{
					callback.onBundCancel();
				}
				else
				{
					callback.onBundComplete(false, type, msg);
				}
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
		ThirdPlatformSdk.signIn(context, platform, authorInfo, new ThirdPlatformSdk.Callback()
		{
			@Override
			public void onResult(String platform, int type, String uid, String token, String msg)
			{
				ThirdAuthData data = null;
				if (token != null)
				{
					data = new ThirdAuthData();
					data.uid = uid;
					data.token = token;
				}
				listener.onAuthResult(platform, type, data, msg);
			}
		});
	}
}
