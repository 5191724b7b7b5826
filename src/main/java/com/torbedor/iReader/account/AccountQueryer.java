package com.torbedor.iReader.account;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the signed-in user's info and merges it into Account.
 */
public class AccountQueryer
{
	private IAccountQueryCallback mCallback;

	public void setCallback(IAccountQueryCallback callback)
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
		AccountRequest.post(AccountRequest.PATH_INFO, params, new AccountRequest.Listener()
		{
			@Override
			public void onSuccess(JSONObject body)
			{
				Account.getInstance().updateAccountInfo(body.toString(), false);
				if (mCallback != null)
				{
					mCallback.onComplete(true, new Bundle());
				}
			}

			@Override
			public void onFail(int code, String msg)
			{
				if (mCallback != null)
				{
					Bundle data = new Bundle();
					data.putString("errmsg", msg);
					mCallback.onComplete(false, data);
				}
			}
		});
	}
}
