package com.torbedor.net;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logging and error details of okhttp requests.
 */
public class HttpUtils
{
	public static void logRequest(String requestId, boolean done, String message)
	{
		LOG.I("http", requestId + (done ? " done: " : ": ") + message);
	}

	/** Puts the failure's class name ("error_name") and message ("error_detail") into the JSON. */
	public static void fillErrorInfo(Throwable e, JSONObject into)
	{
		try
		{
			into.put("error_name", e.getClass().getName());
			into.put("error_detail", String.valueOf(e.getMessage()));
		} catch (JSONException ignored)
		{
		}
	}
}
