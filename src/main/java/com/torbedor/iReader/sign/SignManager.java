package com.torbedor.iReader.sign;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.HttpEvent;

import org.json.JSONObject;

import fendevia.sign.SignCallback;
import fendevia.sign.SignData;

/**
 * Keeps the current user's sign-in state and signs in today.
 */
public class SignManager
{
	private static final SignManager sInstance = new SignManager();

	private volatile SignData mSignData;

	public static SignManager getInstance()
	{
		return sInstance;
	}

	public SignData getSignData()
	{
		return mSignData;
	}

	public void setSignData(SignData signData)
	{
		mSignData = signData;
	}

	public void clearSignData()
	{
		mSignData = null;
	}

	/** After an account change the kept state belongs to the old user. */
	public void reset()
	{
		clearSignData();
	}

	/** Signs in today (URL_SIGN_DO); the callback gets the new state, or null on failure. */
	public void sign(final SignCallback callback)
	{
		PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_SIGN_DO), new PluginRely.IPluginHttpListener()
		{
			@Override
			public void onHttpEvent(int event, Object data, Object... tag)
			{
				if (event != HttpEvent.EVENT_ON_RESPONSE && event != HttpEvent.EVENT_ON_ERROR)
				{
					return;
				}
				SignData signData = null;
				try
				{
					JSONObject obj = event == HttpEvent.EVENT_ON_RESPONSE ? new JSONObject(String.valueOf(data)) : null;
					if (obj != null && obj.optInt("code", -1) == 0)
					{
						signData = SignData.parse(obj.optJSONObject("body"));
						mSignData = signData;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				callback.onResult(signData);
			}
		}, null);
	}
}
