package com.torbedor.iReader.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.account.Login.ui.LoginActivity;

import java.util.Map;

/**
 * Opens the login page and runs what waits for its result.
 */
public class AccountHelper
{
	/** ms the login pages stay after a successful login before they close */
	private static final int LOGIN_FINISH_DELAY = 500;

	private static Runnable sOnSuccess;
	private static Runnable sOnCancel;

	public static void prepare()
	{
		Account.getInstance();
	}

	public static void appendParams(Map<String, String> params)
	{
		AccountUtil.addSignParams(params);
	}

	public static int getLoginFinishDelay(boolean loginSuccess)
	{
		return loginSuccess ? LOGIN_FINISH_DELAY : 0;
	}

	public static void startLogin(Activity activity)
	{
		login(activity, null, null, null);
	}

	public static void login(Activity activity, Runnable onSuccess)
	{
		login(activity, null, onSuccess, null);
	}

	public static void loginThenRun(Activity activity, Runnable onSuccess)
	{
		login(activity, null, onSuccess, null);
	}

	/**
	 * Opens LoginActivity with extras. onSuccess runs after a login, onCancel when the page closes
	 * without one; a later call replaces both.
	 */
	public static void login(Activity activity, Bundle extras, Runnable onSuccess, Runnable onCancel)
	{
		if (activity == null)
		{
			return;
		}
		sOnSuccess = onSuccess;
		sOnCancel = onCancel;
		Intent intent = new Intent(activity, LoginActivity.class);
		if (extras != null)
		{
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}

	/**
	 * Runs the waiting runnable for the result and forgets both.
	 */
	public static void onLoginResult(boolean success)
	{
		Runnable r = success ? sOnSuccess : sOnCancel;
		sOnSuccess = null;
		sOnCancel = null;
		if (r != null)
		{
			r.run();
		}
	}
}
