package com.torbedor.iReader.thirdplatform.push.service;

import android.content.Context;

import com.torbedor.iReader.thirdplatform.push.PushStatusManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * The Xiaomi channel's receiver (in the manifest): passes register and alias results to the
 * listeners MIPushAgent sets, and messages to the app.
 */
public class SubMIMessageReceiver extends PushMessageReceiver
{
	public interface OnRegisterListener
	{
		void onRegister(long resultCode, String regId);
	}

	public interface OnSetAliasListener
	{
		void onSetAlias(long resultCode, String alias);
	}

	private static OnRegisterListener sRegisterListener;
	private static OnSetAliasListener sSetAliasListener;

	public static void setOnRegisterListener(OnRegisterListener listener)
	{
		sRegisterListener = listener;
	}

	public static void setOnSetAliasListener(OnSetAliasListener listener)
	{
		sSetAliasListener = listener;
	}

	private static String firstArgument(MiPushCommandMessage message)
	{
		List<String> args = message.getCommandArguments();
		return args == null || args.isEmpty() ? null : args.get(0);
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message)
	{
		if (sRegisterListener != null)
		{
			sRegisterListener.onRegister(message.getResultCode(), firstArgument(message));
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message)
	{
		if (MiPushClient.COMMAND_SET_ALIAS.equals(message.getCommand()) && sSetAliasListener != null)
		{
			sSetAliasListener.onSetAlias(message.getResultCode(), firstArgument(message));
		}
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message)
	{
		PushStatusManager.getInstance().onMessage(context, message.getTitle(), message.getDescription(), message.getContent());
	}
}
