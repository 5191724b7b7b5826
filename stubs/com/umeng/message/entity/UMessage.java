// Stand-in for the Umeng push SDK's message: title, text and the custom payload.
package com.umeng.message.entity;

public class UMessage
{
	public String title;
	public String text;
	public String custom;

	public UMessage(String title, String text, String custom)
	{
		this.title = title;
		this.text = text;
		this.custom = custom;
	}
}
