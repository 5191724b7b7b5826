package com.torbedor.iReader.account;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server which phone the signed-in user has bound. The answer's bundle holds "bindPhone",
 * or "errmsg" on failure.
 */
public class BindPhoneQuery
{
	private AccountRequestCallback mCallback;

	public void setCallback(AccountRequestCallback callback)
	{
		mCallback = callback;
	}

	public void query()
	{
		if (mCallback != null)
		{
			mCallback.onStart();
		}
		Map<String, String> params = new HashMap<>();
		AccountUtil.addSignParams(params);
		AccountRequest.post(AccountRequest.PATH_PHONE, params, new AccountRequest.Listener()
		{
			@Override
			public void onSuccess(JSONObject body)
			{
				Bundle data = new Bundle();
				data.putString("bindPhone", body.optString("phone"));
				if (mCallback != null)
				{
					mCallback.onComplete(true, data);
				}
			}

			@Override
			public void onFail(int code, String msg)
			{
				Bundle data = new Bundle();
				data.putString("errmsg", msg);
				if (mCallback != null)
				{
					mCallback.onComplete(false, data);
				}
			}
		});
	}
}
