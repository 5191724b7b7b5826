// Stand-in for the Umeng push SDK's message handler base: the app's subclass gets each delivered
// message in handleMessage.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler
{
	public void handleMessage(Context context, UMessage message)
	{
	}
}
