package com.torbedor.iReader.thirdplatform.push;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The message red points: the unread count of each message type (module or group), kept in the
 * preferences and refreshed from the message server's hasNew answer.
 */
public class PushManager
{
	/** sent to the current screen when the red points changed */
	public static final int MSG_RED_POINT_CHANGED = 910031;

	private static final String KEY_COUNT      = "push_red_point_";
	private static final String KEY_GROUP_READ = "push_group_read_";
	private static final String KEY_TYPES      = "push_red_point_types";
	private static final String KEY_MSG_COUNT  = "push_message_count";

	private static final PushManager sInstance = new PushManager();

	public static PushManager getInstance()
	{
		return sInstance;
	}

	public int getRedPointCount(String type)
	{
		return SPHelper.getInstance().getInt(KEY_COUNT + type, 0);
	}

	public void setRedPointCount(int count, String type)
	{
		SPHelper.getInstance().setInt(KEY_COUNT + type, count);
		String types = SPHelper.getInstance().getString(KEY_TYPES, "");
		if (!("," + types + ",").contains("," + type + ","))
		{
			SPHelper.getInstance().setString(KEY_TYPES, types.isEmpty() ? type : types + "," + type);
		}
	}

	/**
	 * A group was read up to the message published at time: its red point goes.
	 */
	public void recordGroupRead(long time, String type)
	{
		SPHelper.getInstance().setLong(KEY_GROUP_READ + type, time);
		setRedPointCount(0, type);
	}

	public void setMessageCount(int count)
	{
		SPHelper.getInstance().setInt(KEY_MSG_COUNT, count);
	}

	public boolean hasRedPoint()
	{
		if (SPHelper.getInstance().getInt(KEY_MSG_COUNT, 0) > 0)
		{
			return true;
		}
		for (String type : SPHelper.getInstance().getString(KEY_TYPES, "").split(","))
		{
			if (!type.isEmpty() && getRedPointCount(type) > 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks the message server for the unread counts, stores them and tells the current screen.
	 */
	public void refreshRedPoint()
	{
		new HttpChannel(new OnHttpEventListener()
		{
			@Override
			public void onHttpEvent(int eventType, Object param)
			{
				if (eventType == HttpEvent.EVENT_ON_RESPONSE)
				{
					try
					{
						JSONObject json = new JSONObject(String.valueOf(param));
						if (json.optInt("code", -1) == 0)
						{
							setInitBody(json.optString("body"));
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}).getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/zybk/api/message/hasNew"));
	}

	/**
	 * Takes the unread counts of the body {"<type>":{"num":n},...}.
	 */
	public void setInitBody(String bodyJson)
	{
		try
		{
			JSONObject body = new JSONObject(bodyJson);
			int total = 0;
			for (Iterator<String> it = body.keys(); it.hasNext(); )
			{
				String type = it.next();
				JSONObject item = body.optJSONObject(type);
				int num = item == null ? 0 : item.optInt("num");
				setRedPointCount(num, type);
				total += num;
			}
			setMessageCount(total);
			APP.sendEmptyMessage(MSG_RED_POINT_CHANGED);
		}
		catch (Exception e)
		{
		}
	}
}
