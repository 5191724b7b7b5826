package com.torbedor.iReader.read.task;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.HttpJsonChannel;
import com.torbedor.iReader.idea.HttpJsonListener;
import com.torbedor.iReader.idea.HttpJsonResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The reading gold tasks of the day by their place in the reader (e.g. "pos_bookend"), loaded
 * from the server when first used and on refreshTask; books offered for a task are reported.
 */
public class ReadTaskManager
{
	private static ReadTaskManager instance;

	private final HashMap<String, ReadGoldTask> mTasks = new HashMap<String, ReadGoldTask>();
	private final HashMap<String, TaskInfo> mTaskInfos = new HashMap<String, TaskInfo>();

	/** What the reader's task float shows of a task: its title, its progress text and its icon. */
	public static class TaskInfo
	{
		public String title;
		public String count;
		public String imageUrl;
	}

	public static synchronized ReadTaskManager getInstance()
	{
		if (instance == null)
		{
			instance = new ReadTaskManager();
			instance.refreshTask();
		}
		return instance;
	}

	public synchronized ReadGoldTask findTaskByPosition(String position)
	{
		return mTasks.get(position);
	}

	/** The task at the position as the task float shows it, or null when it has no title. */
	public synchronized TaskInfo findTaskInfoByPosition(String position)
	{
		return mTaskInfos.get(position);
	}

	public void refreshTask()
	{
		HttpJsonChannel<JSONArray> channel = new HttpJsonChannel<JSONArray>()
		{
			@Override
			protected JSONArray parseBody(String body) throws org.json.JSONException
			{
				return new JSONObject(body).getJSONArray("list");
			}
		};
		channel.setOnHttpJsonEventListener(new HttpJsonListener<JSONArray>()
		{
			@Override
			public void onSuccess(HttpJsonResponse<JSONArray> response)
			{
				synchronized (ReadTaskManager.this)
				{
					mTasks.clear();
					mTaskInfos.clear();
					for (int i = 0; i < response.body.length(); i++)
					{
						JSONObject o = response.body.optJSONObject(i);
						mTasks.put(o.optString("position"), new ReadGoldTask(o.optInt("incrId"), o.optInt("type"), o.optInt("oneBookCoin")));
						if (o.has("title"))
						{
							TaskInfo info = new TaskInfo();
							info.title = o.optString("title");
							info.count = o.optString("count");
							info.imageUrl = o.optString("imageUrl", null);
							mTaskInfos.put(o.optString("position"), info);
						}
					}
				}
			}

			@Override
			public void onFail(int code, String message)
			{
			}
		});
		channel.getUrlString(URL.appendURLParam(URL.URL_READ_TASKS));
	}

	/** Tells the server which books (ids "1,2,3") were offered for the task at the position. */
	public void addBookList(String position, String incrId, int type, String bookIds)
	{
		java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
		params.put("position", position);
		params.put("incrId", incrId);
		params.put("type", String.valueOf(type));
		params.put("bookIds", bookIds);
		new com.torbedor.net.HttpChannel().request(URL.appendURLParam(URL.URL_READ_TASK_BOOKS), params);
	}
}
