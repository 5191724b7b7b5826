package com.torbedor.iReader.thirdplatform.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import fendevia.pushdata.PushDialogData;

/**
 * Runs the push chain: started at launch with its head agent, it moves to the next agent while one
 * fails to register, reads the user's push switch, keeps the alias results, and shows the messages
 * the agents deliver.
 */
public class PushStatusManager
{
	public static final String KEY_PUSH_ENABLED = "push_enabled";
	public static final String KEY_ALIAS_RESULT = "push_alias_result_";
	public static final String EXTRA_PUSH_URL = "push_url";
	private static final String CHANNEL = "push_message";
	private static final String TAG = "push_PushStatusManager";

	private static final PushStatusManager sInstance = new PushStatusManager();

	private Context mContext;
	private volatile BasePushAgent mCurrentAgent;
	private volatile boolean mRegistered;
	private int mNotificationId = 7002000;

	public static PushStatusManager getInstance()
	{
		return sInstance;
	}

	/**
	 * Starts the chain at its head, OPPO; later calls do nothing.
	 */
	public synchronized void start(Context context)
	{
		if (mContext != null) return;
		mContext = context.getApplicationContext();
		startAgent(new OPPOPushAgent());
	}

	private void startAgent(BasePushAgent agent)
	{
		mCurrentAgent = agent;
		mRegistered = false;
		LOG.I(TAG, "start " + agent.getName());
		agent.configureChannel(mContext);
		agent.onAppStart(mContext);
		// queued by the agent until it has registered
		if (isPushEnabled())
		{
			agent.enablePush(mContext);
		}
		else
		{
			agent.disablePush(mContext);
		}
		agent.init(mContext);
	}

	void onRegisterFailed(BasePushAgent agent)
	{
		if (agent != mCurrentAgent) return;
		BasePushAgent next = agent.nextAgent();
		LOG.I(TAG, agent.getName() + " failed, next " + (next == null ? "none" : next.getName()));
		if (next != null)
		{
			startAgent(next);
		}
		else
		{
			mCurrentAgent = null;
		}
	}

	public void onAgentRegistered()
	{
		mRegistered = true;
	}

	public boolean isRegistered()
	{
		return mRegistered;
	}

	public BasePushAgent getCurrentAgent()
	{
		return mCurrentAgent;
	}

	public void onAliasResult(BasePushAgent agent, boolean success)
	{
		SPHelper.getInstance().setBoolean(KEY_ALIAS_RESULT + agent.getName(), success);
	}

	public boolean getAliasResult(String agentName)
	{
		return SPHelper.getInstance().getBoolean(KEY_ALIAS_RESULT + agentName, false);
	}

	/** The user's name, or the device id before a login. */
	public String getAlias()
	{
		String user = Account.getInstance().getUserName();
		return TextUtils.isEmpty(user) ? DeviceInfor.getDeviceId() : user;
	}

	public boolean isPushEnabled()
	{
		return SPHelper.getInstance().getBoolean(KEY_PUSH_ENABLED, true);
	}

	/**
	 * A delivered message: its payload, when it is JSON, is the PushDialogData; a notification shows
	 * it and opens the app with its link (extra).
	 */
	public void onMessage(Context context, String title, String text, String payload)
	{
		PushDialogData data = null;
		if (!TextUtils.isEmpty(payload) && payload.trim().startsWith("{"))
		{
			try
			{
				data = JSON.parseObject(payload, PushDialogData.class);
			}
			catch (Exception e)
			{
				LOG.e(e);
			}
		}
		if (data == null)
		{
			data = new PushDialogData();
			data.enabled = true;
		}
		if (TextUtils.isEmpty(data.title)) data.title = title;
		if (TextUtils.isEmpty(data.content)) data.content = text;
		if (!data.enabled || (TextUtils.isEmpty(data.title) && TextUtils.isEmpty(data.content))) return;

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent = new Intent(context, ActivityBookShelf.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_PUSH_URL, data.extra);
		int id = mNotificationId++;
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
		builder.setSmallIcon(Util.getNotificationIconId())
				.setContentTitle(data.title)
				.setContentText(data.content)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, intent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		manager.notify(id, builder.build());
	}
}
