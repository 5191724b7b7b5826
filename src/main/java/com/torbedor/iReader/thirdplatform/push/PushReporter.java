package com.torbedor.iReader.thirdplatform.push;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server which push channel and token reach this user.
 */
public class PushReporter
{
	public static final String URL_PUSH_REPORT = URL.URL_BASE_PHP + "/api/push/report";

	private static final PushReporter sInstance = new PushReporter();

	public static PushReporter getInstance()
	{
		return sInstance;
	}

	/**
	 * An agent has registered: it binds the user to its token (setAlias), which reports it.
	 */
	public void onPushRegistered()
	{
		BasePushAgent agent = PushStatusManager.getInstance().getCurrentAgent();
		if (agent != null)
		{
			agent.setAlias(APP.getAppContext(), PushStatusManager.getInstance().getAlias());
		}
	}

	/**
	 * POSTs the token; the answer's code 0 is success.
	 */
	public void reportToken(String apiKey, String token, String channel, final ActionCallback<Object> callback)
	{
		Map<String, String> params = new HashMap<>();
		params.put("apiKey", apiKey == null ? "" : apiKey);
		params.put("token", token == null ? "" : token);
		params.put("channel", channel);
		new HttpChannel(new OnHttpEventListener()
		{
			@Override
			public void onHttpEvent(int eventType, Object param)
			{
				if (eventType == HttpEvent.EVENT_ON_RESPONSE)
				{
					try
					{
						JSONObject json = new JSONObject(String.valueOf(param));
						if (json.optInt("code", -1) == 0)
						{
							callback.onActionSuccess(json.opt("body"));
							return;
						}
						callback.onActionFailed(json.optString("msg"));
					}
					catch (Exception e)
					{
						callback.onActionFailed(e);
					}
				}
				else if (eventType == HttpEvent.EVENT_ON_ERROR)
				{
					callback.onActionFailed(param);
				}
			}
		}).request(URL.appendURLParam(URL_PUSH_REPORT), params);
	}
}
