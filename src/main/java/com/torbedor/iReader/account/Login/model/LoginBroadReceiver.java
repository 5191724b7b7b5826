package com.torbedor.iReader.account.Login.model;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.idea.ActionObservable;

/**
 * Closes a login page when the login or a password change is done (ordered broadcasts
 * MSG_NOTIFIY_LOGIN_FINISH and MSG_NOTIFIY_CHANGE_PWD_SUCCESSS).
 */
public class LoginBroadReceiver extends ActionObservable.ActionReceiver
{
	public interface FinishListener
	{
		void onFinish(boolean loginSuccess);

		void onFinishWithoutAnimation(boolean loginSuccess);
	}

	private final FinishListener mListener;

	public LoginBroadReceiver(FinishListener listener)
	{
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"MSG_NOTIFIY_LOGIN_FINISH".equals(action) && !"MSG_NOTIFIY_CHANGE_PWD_SUCCESSS".equals(action))
		{
			return;
		}
		boolean loginSuccess = intent.getBooleanExtra("loginSuccess", false);
		if (intent.getBooleanExtra("needFinishAnimation", true))
		{
			mListener.onFinish(loginSuccess);
		}
		else
		{
			mListener.onFinishWithoutAnimation(loginSuccess);
		}
	}
}
