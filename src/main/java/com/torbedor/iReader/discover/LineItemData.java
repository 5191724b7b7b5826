package com.torbedor.iReader.discover;

import org.json.JSONObject;

/**
 * One line of the discover feed: its title, link and highlighted entry.
 */
public class LineItemData
{
	public String title;
	public String url;
	public Focus focus;

	public static class Focus
	{
		public String desc;
		public int version;
	}

	public LineItemData(JSONObject json)
	{
		title = json.optString("title");
		url = json.optString("url");
		JSONObject f = json.optJSONObject("focus");
		if (f != null)
		{
			focus = new Focus();
			focus.desc = f.optString("desc");
			focus.version = f.optInt("version");
		}
	}
}
