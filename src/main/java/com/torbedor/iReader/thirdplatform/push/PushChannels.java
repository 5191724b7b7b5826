package com.torbedor.iReader.thirdplatform.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;

/**
 * The app's notification channels by type; a channel is created the first time its id is asked
 * for (4: the daily reading reminder).
 */
public class PushChannels {
    private static final int[] NAMES = {R.string.push_channel_name, R.string.push_channel_name,
            R.string.push_channel_name, R.string.push_channel_name, R.string.channel_read_remind};

    public static String getChannelId(int type) {
        String id = "ireader_channel_" + type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && APP.getAppContext() != null) {
            NotificationManager manager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(id) == null) {
                int name = type >= 0 && type < NAMES.length ? NAMES[type] : R.string.push_channel_name;
                manager.createNotificationChannel(new NotificationChannel(id, APP.getString(name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return id;
    }
}
