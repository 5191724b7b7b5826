package com.torbedor.iReader.task;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server that the share-book task is done; once it is taken, the saved task is
 * cleared.
 */
public class ShareTaskReporter
{
	public static final String URL_SHARE_TASK = URL.URL_BASE_PHP + "/api/task/share";
	static final String KEY_SHARE_BOOK = "key_summer_task_share_book";

	public void report(String actId, String taskId, String taskType)
	{
		Map<String, String> params = new HashMap<>();
		params.put("actId", actId);
		params.put("taskId", taskId);
		params.put("taskType", taskType);
		new HttpChannel(new OnHttpEventListener()
		{
			@Override
			public void onHttpEvent(int eventType, Object param)
			{
				if (eventType != HttpEvent.EVENT_ON_RESPONSE) return;
				try
				{
					if (new JSONObject(String.valueOf(param)).optInt("code", -1) == 0)
					{
						SPHelperTemp.getInstance().setString(KEY_SHARE_BOOK, "");
					}
				}
				catch (Exception e)
				{
				}
			}
		}).request(URL.appendURLParam(URL_SHARE_TASK), params);
	}
}
