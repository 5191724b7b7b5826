// Stand-in for the Xiaomi push SDK's command result (register, set-alias, ...).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable
{
	private final String mCommand;
	private final long mResultCode;
	private final List<String> mArguments;

	public MiPushCommandMessage(String command, long resultCode, List<String> arguments)
	{
		mCommand = command;
		mResultCode = resultCode;
		mArguments = arguments;
	}

	public String getCommand()
	{
		return mCommand;
	}

	public long getResultCode()
	{
		return mResultCode;
	}

	public List<String> getCommandArguments()
	{
		return mArguments;
	}
}
