package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * Static helpers about the user: account, login, notifications and event tracking.
 */
public class MineRely
{
	private static final String TAG = "MineRely";

	public interface IRequestListener
	{
		void onLoadComplete();
	}

	public static String getFName()
	{
		return Account.getInstance().getUserName();
	}

	public static void addGlobalAccountChangeCallback(IAccountChangeCallback callback)
	{
		Account.getInstance().addAccountChangeCallback(callback);
	}

	public static void removeGlobalAccountChangeCallback(IAccountChangeCallback callback)
	{
		Account.getInstance().removeAccountChangeCallback(callback);
	}

	/**
	 * Opens the login page with params as extras; onSuccess runs after a login, onCancel (may be
	 * null) when the page closes without one.
	 */
	public static void login(Activity activity, Bundle params, Runnable onSuccess, Runnable onCancel)
	{
		AccountHelper.login(activity, params, onSuccess, onCancel);
	}

	/**
	 * Sends the reading/listening time tasks collected so far.
	 */
	public static void pushTimingTask()
	{
		TaskMgr.getInstance().uploadTasks();
	}

	public static void sensorsTrack(String event, JSONObject properties)
	{
		LOG.D(TAG, "track " + event + " " + properties);
	}

	public static boolean isNotificationEnabled(Context context)
	{
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/**
	 * Opens the system page of this app's notification settings.
	 */
	public static void gotoNotificationSet(Context context)
	{
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		}
		else
		{
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		}
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
