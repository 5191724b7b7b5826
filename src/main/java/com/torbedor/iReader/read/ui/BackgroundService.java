package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.Util;

/**
 * The "continue reading" notification shown while the app is in the background: mode 0 names the
 * book open in the reader, mode 2 the last book opened at a cold start, mode 1 no book.
 */
public class BackgroundService
{
	public static final int NOTIFICATION_ID = 7001002;
	private static final String CHANNEL = "read_continue";

	public static void show(Activity activity, int mode, int bookId, String title, String chapter, String coverUrl)
	{
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					activity.getString(R.string.notification_continue_read_channel), NotificationManager.IMPORTANCE_LOW));
		}
		Intent intent = new Intent(activity, ActivityBookShelf.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("coverUrl", coverUrl);
		String text = mode == 1 || TextUtils.isEmpty(title)
				? activity.getString(R.string.notification_continue_read_none)
				: activity.getString(R.string.notification_continue_read_book, title);
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(activity, CHANNEL) : new Notification.Builder(activity);
		builder.setSmallIcon(Util.getNotificationIconId())
				.setContentTitle(text)
				.setContentText(mode == 1 ? null : chapter)
				.setContentIntent(PendingIntent.getActivity(activity, 0, intent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public static void hide(Activity activity)
	{
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null)
		{
			manager.cancel(NOTIFICATION_ID);
		}
	}
}
