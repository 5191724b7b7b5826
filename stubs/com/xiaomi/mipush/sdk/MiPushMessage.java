// Stand-in for the Xiaomi push SDK's delivered message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable
{
	private final String mTitle;
	private final String mDescription;
	private final String mContent;

	public MiPushMessage(String title, String description, String content)
	{
		mTitle = title;
		mDescription = description;
		mContent = content;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public String getContent()
	{
		return mContent;
	}
}
