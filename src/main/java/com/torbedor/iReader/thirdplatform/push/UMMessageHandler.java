package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * Hands the Umeng channel's messages to the app.
 */
public class UMMessageHandler extends UmengMessageHandler
{
	private static final UMMessageHandler sInstance = new UMMessageHandler();

	public static UMMessageHandler getInstance()
	{
		return sInstance;
	}

	@Override
	public void handleMessage(Context context, UMessage message)
	{
		PushStatusManager.getInstance().onMessage(context, message.title, message.text, message.custom);
	}
}
