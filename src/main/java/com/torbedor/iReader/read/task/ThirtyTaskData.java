package com.torbedor.iReader.read.task;

import org.json.JSONObject;

/**
 * The 30-day reading task of the user: the red envelope of a new user (amount), the month's
 * amount, the welfare page's url, and whether the envelope was received.
 */
public class ThirtyTaskData
{
	public float  amount;
	public float  monthAmount;
	public String url;
	private boolean newUser;
	private boolean received;

	public static ThirtyTaskData parse(JSONObject json)
	{
		if (json == null)
			return null;
		ThirtyTaskData data = new ThirtyTaskData();
		data.amount = (float) json.optDouble("amount", 0);
		data.monthAmount = (float) json.optDouble("monthAmount", 0);
		data.url = json.optString("url", null);
		data.newUser = json.optBoolean("newUser");
		data.received = json.optBoolean("received");
		return data;
	}

	public boolean isNewUser()
	{
		return newUser;
	}

	public boolean isReceived()
	{
		return received;
	}
}
