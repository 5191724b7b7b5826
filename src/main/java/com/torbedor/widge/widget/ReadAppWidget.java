package com.torbedor.widge.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

/**
 * The home-screen widget: a button that opens the bookshelf.
 */
public class ReadAppWidget extends AppWidgetProvider
{
	public static void refreshAll()
	{
		Context context = APP.getAppContext();
		int[] ids = WidgetUtil.getWidgetIds(context);
		if (ids.length > 0)
		{
			update(context, AppWidgetManager.getInstance(context), ids);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] ids)
	{
		update(context, manager, ids);
	}

	private static void update(Context context, AppWidgetManager manager, int[] ids)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.read_app_widget);
		Intent intent = new Intent(context, ActivityBookShelf.class);
		views.setOnClickPendingIntent(R.id.read_app_widget_open,
				PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		manager.updateAppWidget(ids, views);
	}
}
