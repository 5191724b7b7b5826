package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

/**
 * One vendor's push channel. The agents form a chain: when one can't register on this device, the
 * next one (nextAgent) is tried.
 */
public abstract class BasePushAgent
{
	/** The agent tried when this one fails to register; null ends the chain. */
	public BasePushAgent nextAgent()
	{
		return null;
	}

	public abstract String getName();

	public abstract int getId();

	public abstract String getApiKey();

	public abstract void init(Context context);

	public abstract void setAlias(Context context, String alias);

	public abstract void enablePush(Context context);

	public abstract void disablePush(Context context);

	public void onAppStart(Context context)
	{
	}

	public void configureChannel(Context context)
	{
	}

	protected void onRegisterFailed()
	{
		PushStatusManager.getInstance().onRegisterFailed(this);
	}
}
