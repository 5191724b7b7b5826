package com.torbedor.iReader.discover;

import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover feed's answer: {"code":0,"msg":"","body":[line, ...]}.
 */
public class DiscoverData
{
	public final List<LineItemData> lineItems = new ArrayList<>();

	public DiscoverData(String response) throws JSONException, JSONCodeException
	{
		JSONObject json = new JSONObject(response);
		int code = json.optInt("code", -1);
		if (code != 0)
		{
			throw new JSONCodeException(code, json.optString("msg"));
		}
		JSONArray body = json.optJSONArray("body");
		for (int i = 0; body != null && i < body.length(); i++)
		{
			JSONObject line = body.optJSONObject(i);
			lineItems.add(line == null ? null : new LineItemData(line));
		}
	}
}
