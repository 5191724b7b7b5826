package com.torbedor.iReader.task;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the tasks the user completes (features used, e.g. 7 adding a bookmark) and uploads
 * them to the app server. Tasks stay pending until the server has taken them.
 */
public class TaskMgr
{
	private static final String TAG = "TaskMgr";

	private static final String URL_TASK_UPLOAD = URL.URL_BASE_PHP + "/api/task/upload";

	private static TaskMgr sInstance;

	private final List<JSONObject> mPending = new ArrayList<JSONObject>();
	private boolean mUploading;

	public static synchronized TaskMgr getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new TaskMgr();
		}
		return sInstance;
	}

	/**
	 * Records that the user used feature featureId.
	 */
	public synchronized void addFeatureTask(int featureId)
	{
		try
		{
			JSONObject task = new JSONObject();
			task.put("type", "feature");
			task.put("id", featureId);
			task.put("time", System.currentTimeMillis());
			mPending.add(task);
		} catch (JSONException e)
		{
			LOG.e(e);
		}
	}

	/**
	 * Sends the pending tasks in one request; does nothing while one is under way or when none
	 * are pending.
	 */
	public synchronized void uploadTasks()
	{
		if (mUploading || mPending.isEmpty())
		{
			return;
		}
		final List<JSONObject> sent = new ArrayList<JSONObject>(mPending);
		JSONArray array = new JSONArray();
		for (JSONObject task : sent)
		{
			array.put(task);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("tasks", array.toString());
		mUploading = true;
		HttpChannel channel = new HttpChannel(new OnHttpEventListener()
		{
			@Override
			public void onHttpEvent(int eventType, Object param)
			{
				onUploadResult(sent, eventType == HttpEvent.EVENT_ON_RESPONSE && isSuccess(param));
			}
		});
		channel.request(URL.appendURLParam(URL_TASK_UPLOAD), params);
	}

	private synchronized void onUploadResult(List<JSONObject> sent, boolean success)
	{
		mUploading = false;
		if (success)
		{
			mPending.removeAll(sent);
		}
		else
		{
			LOG.D(TAG, "upload failed, " + mPending.size() + " tasks kept");
		}
	}

	private static boolean isSuccess(Object param)
	{
		try
		{
			return new JSONObject(String.valueOf(param)).optInt("code", -1) == 0;
		} catch (JSONException e)
		{
			return false;
		}
	}
}
