package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.HttpEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's price reminders (URL_PRICE_REMIND_LIST), shared by the screens that show them.
 */
public class PriceRemindManager
{
	public interface Listener
	{
		void onSuccess();

		void onError(String msg);
	}

	private static final PriceRemindManager sInstance = new PriceRemindManager();

	private final List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
	private volatile List<PriceRemindBook> mList = new ArrayList<PriceRemindBook>();

	public static PriceRemindManager getInstance()
	{
		return sInstance;
	}

	public void addListener(Listener listener)
	{
		if (!mListeners.contains(listener)) mListeners.add(listener);
	}

	public void removeListener(Listener listener)
	{
		mListeners.remove(listener);
	}

	public List<PriceRemindBook> getList()
	{
		return mList;
	}

	public void refresh()
	{
		PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_PRICE_REMIND_LIST), new PluginRely.IPluginHttpListener()
		{
			@Override
			public void onHttpEvent(int event, Object data, Object... tag)
			{
				if (event == HttpEvent.EVENT_ON_ERROR)
				{
					notifyError(String.valueOf(data));
				}
				else if (event == HttpEvent.EVENT_ON_RESPONSE)
				{
					try
					{
						JSONObject obj = new JSONObject(String.valueOf(data));
						if (obj.optInt("code", -1) != 0)
						{
							notifyError(obj.optString("msg"));
							return;
						}
						JSONArray array = obj.getJSONObject("body").getJSONArray("list");
						List<PriceRemindBook> list = new ArrayList<PriceRemindBook>();
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject o = array.getJSONObject(i);
							PriceRemindBook book = new PriceRemindBook();
							book.bookId = o.optInt("bookId");
							book.bookName = o.optString("bookName");
							book.author = o.optString("author");
							book.price = o.optDouble("price");
							book.originalPrice = o.optDouble("originalPrice");
							list.add(book);
						}
						mList = list;
						for (Listener l : mListeners) l.onSuccess();
					}
					catch (Exception e)
					{
						notifyError(e.toString());
					}
				}
			}
		}, null);
	}

	private void notifyError(String msg)
	{
		for (Listener l : mListeners) l.onError(msg);
	}
}
