package com.torbedor.iReader.bookLibrary.model;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookLibrary.dao.ChannelDao;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.HttpEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The bookstore's channels for the current user: kept in SQLite (ChannelDao), fetched from the
 * server (URL_BOOKSTORE_CHANNELS) when the user has none stored.
 */
public class BookLibraryModel
{
	public static final String KEY_CHANNEL_MY = "channel_my";

	public interface OnLoadListener
	{
		void onLoaded(boolean success);
	}

	private static final BookLibraryModel sInstance = new BookLibraryModel();

	private final HashMap<String, Object> mChannelMap = new HashMap<String, Object>();
	private ChannelModel mChannelInfo;

	public static BookLibraryModel getInstance()
	{
		return sInstance;
	}

	public HashMap<String, Object> getChannelMap()
	{
		return mChannelMap;
	}

	public ChannelModel getChannelInfo()
	{
		return mChannelInfo;
	}

	public synchronized void clearData()
	{
		mChannelMap.clear();
		mChannelInfo = null;
	}

	public void loadData(final OnLoadListener listener)
	{
		ChannelModel stored = ChannelDao.getInstance().queryALL();
		if (stored != null && stored.myChannel != null)
		{
			setChannels(stored);
			if (listener != null) listener.onLoaded(true);
			return;
		}
		PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BOOKSTORE_CHANNELS), new PluginRely.IPluginHttpListener()
		{
			@Override
			public void onHttpEvent(int event, Object data, Object... tag)
			{
				if (event != HttpEvent.EVENT_ON_RESPONSE && event != HttpEvent.EVENT_ON_ERROR) return;
				boolean success = false;
				try
				{
					JSONObject body = event == HttpEvent.EVENT_ON_RESPONSE ? new JSONObject(String.valueOf(data)).optJSONObject("body") : null;
					if (body != null)
					{
						ChannelModel model = new ChannelModel();
						model.myChannel = body.optJSONArray("myChannel").toString();
						JSONArray more = body.optJSONArray("moreChannel");
						model.moreChannel = more == null ? null : more.toString();
						model.timestamp = System.currentTimeMillis();
						if (ChannelDao.getInstance().update(model) == 0)
						{
							ChannelDao.getInstance().insert(model);
						}
						setChannels(model);
						success = true;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (listener != null) listener.onLoaded(success);
			}
		}, null);
	}

	private synchronized void setChannels(ChannelModel model)
	{
		mChannelInfo = model;
		ArrayList<String> mine = new ArrayList<String>();
		try
		{
			JSONArray array = new JSONArray(model.myChannel);
			for (int i = 0; i < array.length(); i++)
			{
				mine.add(array.optString(i));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mChannelMap.put(KEY_CHANNEL_MY, mine);
	}
}
