// Stand-in for the third-party sign-in SDKs (Weibo, QQ, WeChat, Alipay). None of these platforms
// can be reached here, so every sign-in answers cancelled: Alipay's through the Alipay service
// stand-in (AlixPayStandIn answers status 6001), the others at once.
package com.torbedor.iReader.thirdAuthor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.android.app.AlixPayStandIn;

public class ThirdPlatformSdk
{
	public static final int STATUS_FAIL   = 1;
	public static final int STATUS_CANCEL = 2;

	public interface Callback
	{
		/** uid and token are those of a signed-in user; null when none signed in. */
		void onResult(String platform, int status, String uid, String token, String msg);
	}

	public static void signIn(Context context, final String platform, String authInfo, final Callback callback)
	{
		String result = "cancelled";
		if ("alipay".equalsIgnoreCase(platform))
		{
			try
			{
				result = new AlixPayStandIn().Pay(authInfo);
			}
			catch (Exception e)
			{
				result = String.valueOf(e.getMessage());
			}
		}
		final String msg = result;
		final int status = "cancelled".equals(result) || result.contains("resultStatus={6001}") ? STATUS_CANCEL : STATUS_FAIL;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onResult(platform, status, null, null, msg);
			}
		});
	}
}
