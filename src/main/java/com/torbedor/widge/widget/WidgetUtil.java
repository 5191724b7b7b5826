package com.torbedor.widge.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;

import java.util.HashMap;
import java.util.Map;

public class WidgetUtil
{
	/** How often the widgets are refreshed while the app is in the background. */
	public static final long AUTO_UPDATE_DURATION = 30 * 60 * 1000L;

	public static int[] getWidgetIds(Context context)
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		if (manager == null)
		{
			return new int[0];
		}
		return manager.getAppWidgetIds(new ComponentName(context, ReadAppWidget.class));
	}

	/**
	 * Reports whether the reading widget is on the home screen.
	 */
	public static void eventWidgetState()
	{
		Map<String, String> params = new HashMap<>();
		params.put("count", String.valueOf(getWidgetIds(APP.getAppContext()).length));
		BEvent.event("widget_state", params);
	}
}
