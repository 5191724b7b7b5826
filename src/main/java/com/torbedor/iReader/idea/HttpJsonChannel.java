package com.torbedor.iReader.idea;

import com.torbedor.net.HttpChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel for answers of the form {"code":0,"msg":"","body":...}. The body (as text) goes to
 * parseBody on the request thread; a code other than 0, a parse error or a network error ends in
 * onFail.
 */
public abstract class HttpJsonChannel<T> extends HttpChannel
{
	public static final int CODE_NET_ERROR = -1;
	public static final int CODE_PARSE_ERROR = -2;

	private IHttpJsonEventListener<T> mJsonListener;

	protected abstract T parseBody(String body) throws JSONException;

	public void setOnHttpJsonEventListener(IHttpJsonEventListener<T> listener)
	{
		mJsonListener = listener;
		setOnHttpEventListener(listener);
	}

	@Override
	protected void onResult(int eventType, Object param)
	{
		super.onResult(eventType, param);
		final IHttpJsonEventListener<T> listener = mJsonListener;
		if (listener == null || isCanceled())
		{
			return;
		}
		if (eventType == EVENT_ON_ERROR)
		{
			postFail(listener, CODE_NET_ERROR, param == null ? null : String.valueOf(param));
			return;
		}
		if (eventType != EVENT_ON_RESPONSE)
		{
			return;
		}
		HttpJsonResponse<T> response;
		try
		{
			JSONObject root = new JSONObject((String) param);
			int code = root.optInt("code", CODE_PARSE_ERROR);
			String msg = root.optString("msg");
			if (code != 0)
			{
				postFail(listener, code, msg);
				return;
			}
			Object body = root.opt("body");
			T value = parseBody(body == null || body == JSONObject.NULL ? null : body.toString());
			response = listener.onSuccessOnThread(new HttpJsonResponse<T>(code, msg, value));
		} catch (Exception e)
		{
			postFail(listener, CODE_PARSE_ERROR, e.toString());
			return;
		}
		final HttpJsonResponse<T> result = response;
		postToMain(new Runnable()
		{
			@Override
			public void run()
			{
				if (!isCanceled())
				{
					listener.onSuccess(result);
				}
			}
		});
	}

	private void postFail(final IHttpJsonEventListener<T> listener, final int code, final String msg)
	{
		postToMain(new Runnable()
		{
			@Override
			public void run()
			{
				if (!isCanceled())
				{
					listener.onFail(code, msg);
				}
			}
		});
	}
}
