/*
 * Shows at most one local reading-recall notification per user per day, once a configured number
 * of minutes has passed since the day's recorded start and the user's reading time is still below
 * a configured amount. scheduleNotice hands off to checkOnAppStart, which records today's start
 * time and then either posts timeCheckTask on the application handler or runs it at once.
 * timeCheckTask saves a snapshot of reading time and, if the push time has not yet come, posts
 * showTask for the remaining time. Both stages end in tryShowNotification, which checks a series
 * of conditions before posting. Shared state is the static pushConfig and isTiming plus SPHelper
 * entries keyed by user name and date.
 */
package fendevia.menu;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.AdThirdStats;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.online.ui.ActivityTeenagers;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReadRecallPushClickActivity;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;
import com.torbedor.iReader.thirdplatform.push.PushChannels;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.media.VoicePlayer;

import org.json.JSONObject;

public class ReadNotificationManager {
    public static final String TAG = "ReadNotificationManager";

    /**
     * Push settings set from outside, with push time and read time in minutes. While it is null,
     * scheduleNotice returns early and timers that fire end without showing anything.
     */
    public static ReadRecallPushConfig pushConfig;

    /**
     * Minimum delay between today's recorded start and the first check. At zero, checkOnAppStart
     * runs the check immediately unless the stored start lies ahead of the clock.
     */
    private static final long zeroTime = 1000L * 60 * 0;
    private static final long ONE_MINUTE_MS = 1000L * 60;
    /**
     * Fixed id, so each post replaces an earlier notification from this class and
     * cancelNotification can remove it.
     */
    private static final int NOTIFY_ID = 1001;
    /**
     * Channel used on API 26 and later, both for posting and for the enabled check.
     */
    private static final String channelId = PushChannels.getChannelId(4);

    private static final ReadNotificationManager instance = new ReadNotificationManager();

    /**
     * Application handler on which both timed Runnables are posted; cancelTimer sets it to null.
     */
    private Handler handler;

    private NotificationManager notificationManager;

    private Notification notification;

    /**
     * Static guard set by startTimer so repeated scheduleNotice calls do not post a second
     * first-stage timer. timeCheckTask clears it before any second-stage wait, and reset and
     * tryShowNotification also clear it.
     */
    private static boolean isTiming = false;

    public static ReadNotificationManager getInstance() {
        return instance;
    }

    /**
     * cancelTimer sets handler to null. checkOnAppStart fetches it again before scheduling.
     */
    public ReadNotificationManager() {
        handler = IreaderApplication.getInstance().getHandler();
    }

    private static void logDebug(String msg) {
        LOG.I(TAG, msg);
    }

    /**
     * The flag only affects a debug log in checkOnAppStart.
     */
    public static void scheduleNotice(boolean isFromOnAppStart) {
        if (pushConfig == null) {
            if (PluginRely.isDebuggable()) {
                logDebug("没有配置");
            }

            return;
        }

        if (isTiming) {
            if (PluginRely.isDebuggable()) {
                logDebug("已经开启倒计时了，不再重复开启");
            }
            return;
        }

        instance.checkOnAppStart(isFromOnAppStart);
    }

    private void startTimer(long gap) {
        if (PluginRely.isDebuggable()) {
            logDebug("开始第一段倒计时，剩余时长：" + gap);
        }
        // Set before posting, so a scheduleNotice that arrives during the wait returns early.
        isTiming = true;
        handler.postDelayed(timeCheckTask, gap);
    }

    /**
     * remainTime is the configured push time minus the time elapsed since today's start. For
     * example, a push time of 30 minutes (1,800,000 ms) and a start 10 minutes ago (600,000 ms)
     * give 1,200,000 ms, so showTask fires in 20 minutes. Zero or less shows the notification
     * right away.
     */
    private final Runnable timeCheckTask = new Runnable() {
        @Override
        public void run() {
            // 更新阅读时长
            checkReadTime();
            isTiming = false;
            if (pushConfig == null) {
                return;
            }
            // 推送配置时长，单位是分钟
            long pushTime = pushConfig.getPushTime() * ONE_MINUTE_MS;
            long todayStartTime = getTodayStartTime();
            long now = System.currentTimeMillis();
            long remainTime = pushTime - (now - todayStartTime);
            if (remainTime <= 0) {
                tryShowNotification();
            } else {
                // After reset or cancelTimer the handler is null, so the second stage is not
                // posted.
                if (handler == null) {
                    return;
                }
                if (PluginRely.isDebuggable()) {
                    logDebug("未到展示时间，继续计时, 剩余时间："
                            + remainTime / 1000L
                            + "s");
                }
                handler.postDelayed(showTask, remainTime);
            }
        }
    };

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            tryShowNotification();
        }
    };

    /**
     * Request code 1000 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every post.
     * FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
     */
    private PendingIntent createPendingIntent() {
        Context ctx = APP.getAppContext();
        Intent intent = new Intent();
        intent.setClass(ctx, ReadRecallPushClickActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(ctx, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Intent createClickIntent() {
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ReadRecallPushClickActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Checks each condition in order and returns at the first that fails: teenager mode, already
     * shown today, reading in progress, no config, notifications disabled, enough reading time,
     * channel disabled. Only when all pass does it post, report the event and record today's date,
     * so a later call on the same day stops at isShownToday.
     */
    private void tryShowNotification() {
        // Cleared first, so every exit, including an early return, lets a later scheduleNotice
        // start again.
        isTiming = false;

        if (ActivityTeenagers.isTeenagerMode()) {
            if (PluginRely.isDebuggable()) {
                logDebug("青少年模式，不显示通知");
            }
            return;
        }

        if (isShownToday()) {
            if (PluginRely.isDebuggable()) {
                logDebug("该用户今日已经显示过了，不再显示通知");
            }
            return;
        }

        if (isReading()) {
            if (PluginRely.isDebuggable()) {
                logDebug("有阅读行为，不显示通知");
            }
            return;
        }

        if (pushConfig == null) {
            if (PluginRely.isDebuggable()) {
                logDebug("没有配置，不显示通知");
            }
            return;
        }

        if (!NotificationRemindManager.isNotificationEnabled(APP.getAppContext())) {
            if (PluginRely.isDebuggable()) {
                logDebug("没有开启通知权限，不显示通知");
            }
            return;
        }

        // The stored value comes from PluginRely.getTodayReadingTime and is logged in seconds, so
        // the configured minutes are multiplied by 60. With a config of 5, configReadTime is 300:
        // a stored 120 goes on to post, while a stored 300 or more returns.
        long readTime = getFirstHourReadTime();
        int configReadTime = pushConfig.getReadTime() * 60;
        if (readTime >= configReadTime) {
            // 阅读时长不满足
            if (PluginRely.isDebuggable()) {
                logDebug("阅读时长不满足，不显示通知  阅读时长："
                        + readTime + "，配置时长：" + configReadTime);
            }
            return;
        } else {
            if (PluginRely.isDebuggable()) {
                logDebug("阅读时长满足， 阅读时长："
                        + readTime + "，配置时长：" + configReadTime);
            }
        }

        // An exception thrown by the channel check is printed, and posting continues.
        try {
            if (!isChannelEnabled(channelId)) {
                if (PluginRely.isDebuggable()) {
                    logDebug("通知权限中对应频道未开启，不显示通知");
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The system service is looked up once and kept for later posts and for
        // cancelNotification.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) APP.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Notification.Builder builder = new Notification.Builder(APP.getAppContext())
                .setSmallIcon(Util.getNotificationIconId())
                .setAutoCancel(true)
                .setContentTitle(pushConfig.getTitle())
                .setContentText(pushConfig.getContent())
                .setContentIntent(createPendingIntent());

        // setChannelId is called only on API 26 and later, where notification channels exist.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(channelId);
        }
        notification = builder.build();

        notificationManager.notify(NOTIFY_ID, notification);
        reportItemEvent();
        saveShowDate();

        if (PluginRely.isDebuggable()) {
            logDebug("开启通知");
        }
    }

    /**
     * Before Android O there are no channels, so it reports enabled. Otherwise a channel set to
     * IMPORTANCE_NONE counts as disabled.
     */
    private static boolean isChannelEnabled(String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        NotificationManager notificationManager = (NotificationManager) APP.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * Sends a get_Item stats event with the push title, content and type. A failure is logged and
     * does not undo the notification.
     */
    private void reportItemEvent() {
        try {
            JSONObject extraObj = new JSONObject();
            extraObj.put("block", "item");
            extraObj.put("position", "系统通知栏");
            extraObj.put("content", "客户端通知栏PUSH");
            if (pushConfig != null) {
                extraObj.put("push_title", pushConfig.getTitle());
                extraObj.put("push_content", pushConfig.getContent());
                extraObj.put("push_type", pushConfig.getPushType());
            }

            AdThirdStats.onEvent("get_Item", extraObj);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 距今日开始计时未满间隔时长则先倒计时，否则立即检查
     */
    private void checkOnAppStart(boolean isFromOnAppStart) {
        // cancelTimer may have cleared the handler, so it is fetched again. Without a handler
        // nothing is scheduled.
        if (handler == null) {
            handler = IreaderApplication.getInstance().getHandler();
        }
        if (handler == null) {
            return;
        }

        if (isTiming) {
            return;
        }

        // Returns the start stored before this call. That is 0 on the first call of the day, even
        // though the current time has just been saved.
        long startTime = initStartTime();
        long now = System.currentTimeMillis();

        long readTime = now - startTime;

        // With zeroTime at 0, gap equals startTime minus now. On a day's first call it is about
        // minus now; otherwise the stored start is in the past. Either way the check runs at once.
        long gap = zeroTime - readTime;

        if (gap > 0) {
            if (isFromOnAppStart) {
                if (PluginRely.isDebuggable()) {
                    logDebug("app启动检查，首次进入阅读页时长不满足，进入阅读页时长："
                            + readTime + "，间隔时长" + zeroTime);
                }
            }

            startTimer(gap);
        } else {
            timeCheckTask.run();
        }
    }

    /**
     * Keys include the user name and today's date, so each account and each day keeps separate
     * values and a new day starts from zero.
     */
    private String firstHourKey() {
        return "URRN_first_hour_read_time2_" + Account.getInstance().getUserName()
                + "_" + todayDate();
    }

    private String todayStartKey() {
        return "URRN_today_read_start_time_" + Account.getInstance().getUserName()
                + "_" + todayDate();
    }

    private static String todayDate() {
        return Util.getTimeFormatStr(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    private long getTodayStartTime() {
        return SPHelper.getInstance().getLong(todayStartKey(), 0);
    }

    private long getFirstHourReadTime() {
        return SPHelper.getInstance().getLong(firstHourKey(), 0);
    }

    private static String showDateKey() {
        return "URRN_show_time_"
                + Account.getInstance().getUserName()
                + "_" + todayDate();
    }

    /**
     * The key already carries today's date, so a value written by saveShowDate today equals
     * todayDate. An empty or missing value means not shown.
     */
    private static boolean isShownToday() {
        String saved = SPHelper.getInstance().getString(showDateKey(), "");
        if (TextUtils.isEmpty(saved)) {
            return false;
        }
        return saved.equals(todayDate());
    }

    private void saveShowDate() {
        SPHelper.getInstance().setString(showDateKey(), todayDate());
    }

    /**
     * Overwrites today's stored reading time with the current total from PluginRely.
     */
    private void saveReadTime() {
        long time = PluginRely.getTodayReadingTime();
        SPHelper.getInstance().setLong(firstHourKey(), time);
        if (PluginRely.isDebuggable()) {
            logDebug("更新客户端push阅读时长：" + time + "s");
        }
    }

    /**
     * 本地没有存储今日开始时间 -> 将现在时间存储
     *
     * @return 存储前的开始时间
     */
    private long initStartTime() {
        long startTime = getTodayStartTime();
        if (startTime <= 0) {
            // 今日首次，记录开始时间
            SPHelper.getInstance().setLong(todayStartKey(), System.currentTimeMillis());
        }

        return startTime;
    }

    /**
     * Counts as reading when the foreground activity is the text reader, cartoon or club player
     * screen, or when the voice player is playing.
     */
    private boolean isReading() {
        Activity activity = APP.getCurrActivity();

        return activity instanceof Activity_BookBrowser_TXT
                || activity instanceof ActivityCartoon
                || activity instanceof ClubPlayerActivity
                || VoicePlayer.getInstance().getPlayState() == VoicePlayer.STATE_PLAYING;
    }

    /**
     * Removes both pending stages and drops the handler; the next checkOnAppStart fetches it
     * again.
     */
    private void cancelTimer() {
        if (handler != null) {
            handler.removeCallbacks(timeCheckTask);
            handler.removeCallbacks(showTask);
            handler = null;
        }
    }

    /**
     * Cancels only a notification this instance has posted since the last cancel.
     */
    private void cancelNotification() {
        if (notification != null && notificationManager != null) {
            notificationManager.cancel(NOTIFY_ID);
            notification = null;
        }
    }

    /**
     * Stops any countdown and saves the reading time, leaving scheduling to the next
     * scheduleNotice.
     */
    public void reset() {
        isTiming = false;
        cancelTimer();
        checkReadTime();
    }

    /**
     * Saves reading time only while no more than the push time has passed since today's start.
     * With a 30-minute push time and a start at 9:00, a call at 9:20 saves and one at 9:40 does
     * not. With no config the window is 0, and with no recorded start the elapsed time is the
     * whole clock value, so in both cases nothing is saved once any time has passed.
     */
    public void checkReadTime() {
        long pushTime = pushConfig != null ? pushConfig.getPushTime() * 60 * 1000 : 0;
        long now = System.currentTimeMillis();
        long todayStart = getTodayStartTime();
        if (now - todayStart <= pushTime) {
            saveReadTime();
        }
    }
}
