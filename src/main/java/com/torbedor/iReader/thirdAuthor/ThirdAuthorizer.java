package com.torbedor.iReader.thirdAuthor;

import android.content.Context;

import com.torbedor.iReader.tools.LOG;

/**
 * Starts authorization with a third-party platform through its SDK (ThirdPlatformSdk); the outcome
 * is logged.
 */
public class ThirdAuthorizer
{
	private static final String TAG = "ThirdAuthorizer";

	public static void authorize(Context context, String platform)
	{
		ThirdPlatformSdk.signIn(context, platform, null, new ThirdPlatformSdk.Callback()
		{
			@Override
			public void onResult(String platform, int status, String uid, String token, String msg)
			{
				LOG.D(TAG, "authorize " + platform + ": " + status + " " + msg);
			}
		});
	}
}
