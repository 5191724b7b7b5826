// Stand-in for the Xiaomi push SDK's receiver base: the app declares its subclass in the manifest
// for ACTION; the SDK stand-in (MiPushClient) sends it command results and messages there.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver
{
	public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		Object command = intent.getSerializableExtra("command");
		Object message = intent.getSerializableExtra("message");
		if (command instanceof MiPushCommandMessage)
		{
			MiPushCommandMessage c = (MiPushCommandMessage) command;
			if (MiPushClient.COMMAND_REGISTER.equals(c.getCommand()))
			{
				onReceiveRegisterResult(context, c);
			}
			else
			{
				onCommandResult(context, c);
			}
		}
		else if (message instanceof MiPushMessage)
		{
			onReceivePassThroughMessage(context, (MiPushMessage) message);
		}
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message)
	{
	}

	public void onCommandResult(Context context, MiPushCommandMessage message)
	{
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message)
	{
	}
}
