package com.torbedor.iReader.online;

import android.os.Bundle;

import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * Runs a command the server sends: {"Action":"readBook","Data":{"bookId":n}} opens the book in
 * the reader, {"Action":"url","Data":{"url":"..."}} opens the page.
 */
public class JavascriptAction
{
	public void do_command(String command)
	{
		try
		{
			JSONObject json = new JSONObject(command);
			JSONObject data = json.optJSONObject("Data");
			String action = json.optString("Action");
			if ("readBook".equals(action) && data != null)
			{
				BookReaderEntrance.openBook(data.getInt("bookId"), new Bundle());
			}
			else if ("url".equals(action) && data != null)
			{
				DynamicPluginLauncher.launch(APP.getCurrActivity(), data.getString("url"), null);
			}
		}
		catch (Exception e)
		{
			LOG.e(e);
		}
	}
}
