package com.torbedor.iReader.read.ui.bean;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import fendevia.menu.ReadNotificationManager;

/**
 * The daily reading reminder's config from the server: after pushTime minutes of the day, a user
 * who read less than readTime minutes gets the title and content as a notification.
 */
public class ReadRecallPushConfig {
    private int pushTime;
    private int readTime;
    private String title;
    private String content;
    private String pushType;

    public int getPushTime() {
        return pushTime;
    }

    public int getReadTime() {
        return readTime;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPushType() {
        return pushType;
    }

    /**
     * Asks the server for the config at app start; when there is one, the reminder is scheduled.
     */
    public static void load() {
        new HttpChannel(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                if (eventType != HttpEvent.EVENT_ON_RESPONSE) {
                    return;
                }
                try {
                    JSONObject body = new JSONObject((String) data).optJSONObject("body");
                    if (body == null || !body.has("title")) {
                        return;
                    }
                    ReadRecallPushConfig config = new ReadRecallPushConfig();
                    config.pushTime = body.optInt("pushTime");
                    config.readTime = body.optInt("readTime");
                    config.title = body.optString("title");
                    config.content = body.optString("content");
                    config.pushType = body.optString("pushType");
                    ReadNotificationManager.pushConfig = config;
                    ReadNotificationManager.scheduleNotice(true);
                } catch (Exception e) {
                }
            }
        }).getUrlString(URL.appendURLParam(URL.URL_READ_RECALL_PUSH));
    }
}
