package com.torbedor.iReader.thirdAuthor;

import android.content.Context;

import com.torbedor.iReader.account.ThirdLogin;
import com.torbedor.iReader.tools.LOG;

/**
 * Starts authorization with a third-party platform. No platform SDK is part of this program, so
 * every attempt ends at once as cancelled.
 */
public class ThirdAuthorizer
{
	private static final String TAG = "ThirdAuthorizer";

	/**
	 * Returns the outcome type, always ThirdLogin.AUTH_CANCEL.
	 */
	public static int authorize(Context context, String platform)
	{
		LOG.D(TAG, "authorize " + platform + ": cancelled");
		return ThirdLogin.AUTH_CANCEL;
	}
}
