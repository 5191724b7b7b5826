/*
 * Tracks whether the app is in the foreground by counting started activities through one set of
 * activity lifecycle callbacks, and runs foreground or background work when that count moves
 * between zero and one. init builds the internal listener that does this work and hands it to
 * registerCallbacks, and that listener fans out to listeners added with addListener through
 * notifyListeners. While the app is in the background, a self-reposting handler task refreshes
 * widgets and a delayed task trims image memory. On entering the background, a notification
 * describing the book open in the reader, or the last cold-opened book, may be shown.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.chaozh.iReader.ui.activity.WelcomeActivity;
import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventLogger;
import com.torbedor.iReader.Platform.msg.channel.MessageChannel;
import com.torbedor.iReader.adThird.AdThirdReporter;
import com.torbedor.iReader.adThird.AdThirdStats;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BackgroundService;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.util.ReadUtil;
import com.torbedor.iReader.threadpool.ThreadPoolHelper;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.widge.widget.ReadAppWidget;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.concurrent.CopyOnWriteArrayList;

import fendevia.alarm.AlarmLooper;
import fendevia.helper.FendeviaHelper;

/**
 * 应用生命周期管理
 */
public class AppLifecycleManager {

    /**
     * Set to true when an ActivityBookShelf is created; this class only ever sets it to true.
     */
    public static boolean bookShelfCreated = false;

    /**
     * Class name of the most recently resumed activity, compared with ReadUtil.readerActivityName
     * on each resume.
     */
    public static String currentActivityName;
    /**
     * Number of activities between onStart and onStop. Going from 0 to 1 means foreground, and
     * dropping to 0 or below means background.
     */
    private int startedActivityCount = 0;
    /**
     * Makes registerCallbacks run at most once per instance; later calls return early and their
     * listener is never used.
     */
    private boolean lifecycleRegistered = false;
    private static AppLifecycleManager instance = null;
    /**
     * Copy-on-write, so a listener can add or remove listeners while notifyListeners is iterating
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Reposts itself after every refresh, so once it is posted it repeats every
     * AUTO_UPDATE_DURATION until it is removed from the handler.
     */
    private Runnable widgetUpdater = new Runnable() {
        @Override
        public void run() {
            ReadAppWidget.refreshAll();
            IreaderApplication.getInstance().getHandler().postDelayed(widgetUpdater, WidgetUtil.AUTO_UPDATE_DURATION);
        }
    };
    /**
     * Posted 8 seconds after the app goes to the background. If the app returns first,
     * onForeground removes it (when APP.isInited()) and no trim happens.
     */
    private Runnable lowMemoryTrimmer = new Runnable() {
        @Override
        public void run() {
            if (VolleyLoader.getInstance().getImageLoader() != null) {
                VolleyLoader.getInstance().getImageLoader().onLowMemory();
            }
        }
    };

    private AppLifecycleManager() {
    }

    /**
     * Creates the single instance on first call and returns it on later calls.
     */
    public static AppLifecycleManager getInstance() {
        if (instance == null) {
            synchronized (AppLifecycleManager.class) {
                instance = new AppLifecycleManager();
            }
        }
        return instance;
    }

    /***
     * 通知监听器
     * @param foreground true前台,false后台
     */
    private void notifyListeners(boolean foreground) {
        if (listeners == null) return;
        for (AppStateListener listener : listeners) {
            // Null entries are skipped; every listener gets the same direction for one transition.
            if (listener != null) {
                if (foreground) {
                    listener.onForeground();
                } else {
                    listener.onBackground();
                }
            }
        }
    }

    /** 初始化监听器 */
    public void init(Application app) {
        // This listener is the one that registerCallbacks drives on each foreground or background
        // transition.
        registerCallbacks(app, new AppStateListener() {
            @Override
            public void onForeground() {
                AdThirdStats.report("task_toufang_foreground", null);
                // Only non-cold starts are reported as hot launches; the report runs on a pool
                // thread instead of the caller's thread.
                if (!IreaderApplication.isColdStart) {
                    //新启暖启
                    ThreadPoolHelper.execute(new Runnable() {
                        @Override
                        public void run() {
                            AdThirdReporter.reportLaunch("hot", "other");
                        }
                    });
                }
                APP.sIsFontground = true;
                // Clears the flag that onBackground sets when a player fragment was on top, so it
                // only describes the current background period.
                if (APP.isInited()) {
                    PluginRely.setSPBoolean("sp_sound_app_background_inplayingpage", false);
                }
                // Stops the periodic widget refresh that onBackground started.
                IreaderApplication.getInstance().getHandler().removeCallbacks(widgetUpdater);
                notifyListeners(true);

                // These services are resumed only when APP.isInited(); before that, only flags,
                // stats and listeners are updated.
                if (APP.isInited()) {
                    IreaderApplication.getInstance().getHandler().removeCallbacks(lowMemoryTrimmer);
                    MessageChannel.getInstance().resume();

                    if (AlarmLooper.isCreated()) {
                        AlarmLooper.getInstance().restart();
                    }

                    FendeviaHelper.onAppForeground();
                    APP.resumeWebViewTimers();

                    EventLogger.log("EventLog", "应用置于前台", LOG.LEVEL.INFO);
                }
            }

            @Override
            public void onBackground() {
                AdThirdStats.report("task_toufang_background", null);
                APP.sIsFontground = false;
                ReadAppWidget.refreshAll();
                WidgetUtil.eventWidgetState();

                // The top cover fragment is matched by its simple class name, ignoring case, so
                // only fragments with those exact names set the flag.
                if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
                    ActivityBase act = (ActivityBase) APP.getCurrActivity();
                    BaseFragment f = act.getCoverFragmentManager().getTopFragment();
                    if (f != null && f.isShowing()) {
                        String s = f.getClass().getSimpleName();
                        if (s.equalsIgnoreCase("TTSPlayerFragment") || s.equalsIgnoreCase("NewPlayerFragment")) {
                            // sharedPreference 保存 APP background
                            PluginRely.setSPBoolean("sp_sound_app_background_inplayingpage", true);
                        }
                    }
                }
                // Removing before posting keeps a single refresh loop even if onBackground runs
                // twice without onForeground in between.
                IreaderApplication.getInstance().getHandler().removeCallbacks(widgetUpdater);
                IreaderApplication.getInstance().getHandler().postDelayed(widgetUpdater, WidgetUtil.AUTO_UPDATE_DURATION);
                notifyListeners(false);

                if (APP.isInited()) {
                    MessageChannel.getInstance().pause();

                    if (AlarmLooper.isCreated()) {
                        AlarmLooper.getInstance().stop();
                    }

                    APP.pauseWebViewTimers();
                    // 8 * 1000 ms delay: the trim runs only if the app stays in the background for
                    // 8 seconds.
                    IreaderApplication.getInstance().getHandler().postDelayed(lowMemoryTrimmer, 8 * 1000);
                    BEvent.onApplicationBackgroud();
                    EventLogger.log("EventLog", "应用置于后台", LOG.LEVEL.INFO);
                }
            }
        });
    }

    /** 添加监听器 */
    public void addListener(AppStateListener listener) {
        // Duplicates are ignored through contains. A null listener can be stored, but
        // notifyListeners skips it.
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /***
     * 添加监听
     * @param app Application
     * @param listener AppStateListener
     */
    public void registerCallbacks(Application app, AppStateListener listener) {
        if (lifecycleRegistered) return;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Time of the last lifecycle event handled here. onActivityResumed uses it to measure
            // how long passed before the resume.
            private long lastEventTime;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // 书架创建了
                if (activity instanceof WelcomeActivity) {
                    // For WelcomeActivity the time is recorded only while its splash is not
                    // finished; a created ActivityBookShelf never updates it.
                    if (!((WelcomeActivity) activity).isSplashFinished()) {
                        lastEventTime = System.currentTimeMillis();
                    }
                } else if (activity instanceof ActivityBookShelf) {
                    bookShelfCreated = true;
                } else {
                    lastEventTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                // Example: activity A is started (count 1, foreground). A opens B, so B starts (2)
                // and then A stops (1), and no background event fires.
                if (startedActivityCount == 1) {
                    listener.onForeground();
                    BackgroundService.hide(activity);
                    String value = APP.getString(R.string.hw_fix_notification_style_channel);
                    // If the string resource contains Device.notificationStyleKey, the
                    // notification is cancelled by id through NotificationManager; otherwise
                    // BackgroundService.hide is used.
                    if (value.contains(Device.notificationStyleKey)) {
                        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(BackgroundService.NOTIFICATION_ID);
                    } else {
                        BackgroundService.hide(activity);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                long currTime = System.currentTimeMillis();
                // Example: paused at t=1000 and resumed at t=61000 gives 60000 ms for
                // onHotLauncher. abs keeps the gap non-negative if the clock moved back.
                long value = Math.abs(currTime - (lastEventTime));
                APP.onHotLauncher(activity, value);
                lastEventTime = System.currentTimeMillis();
                currentActivityName = activity.getClass().getName();
                // Marks whether the reader activity is the one now in front, before
                // ReadUtil.refresh runs.
                ReadUtil.isReaderActivityResumed = TextUtils.equals(ReadUtil.readerActivityName, currentActivityName);
                ReadUtil.refresh();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                lastEventTime = System.currentTimeMillis();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                // Uses <= 0 so that the background work still runs if the count has gone below
                // zero.
                if (startedActivityCount <= 0) {
                    listener.onBackground();
                    // No notification is shown when the last stopped activity is finishing.
                    if (!activity.isFinishing()) {
                        String coverUrl = null, title = null, chapter = null;
                        // mode 1 with null texts and bookId 0 is the fallback when neither source
                        // yields a book; 0 means a book open in the reader; 2 means the cold-open
                        // book read from file.
                        int mode = 1, bookId = 0;
                        if (activity instanceof Activity_BookBrowser_TXT
                                && ((Activity_BookBrowser_TXT) activity).getCoverFragmentManager()
                                .getTopFragment() instanceof BookBrowserFragment) {
                            Activity_BookBrowser_TXT txt = (Activity_BookBrowser_TXT) activity;
                            bookId = txt.getBookId();
                            // A bookId of 0 or less leaves mode 1, so no book details are sent.
                            if (bookId > 0) {
                                mode = 0;
                                title = txt.getBookName();
                                chapter = txt.getChapterName();
                                if (TextUtils.isEmpty(chapter)) {
                                    // Falls back to a chapter label from the index. Example:
                                    // chapter index 4 gives "阅读至 第5章".
                                    chapter = String.format("阅读至 第%s章", txt.getChapterIndex() + 1);
                                }
                                coverUrl = BookshelfManager.getCoverUrl(txt.getFilePath(), bookId);
                            }
                        } else {// 冷启动打开的上一本书
                            // Parse errors are swallowed, which leaves item null; an empty file or
                            // a missing bookName also keeps mode 1.
                            String json = Util.readJson(PATH.getColdOpenBookFilePath());
                            if (!TextUtils.isEmpty(json)) {
                                ColdBook item = null;
                                try {
                                    item = JSON.parseObject(json, ColdBook.class);
                                } catch (Exception e) {
                                }
                                if (item != null && !TextUtils.isEmpty(item.bookName)) {
                                    mode = 2;
                                    bookId = item.bookId;
                                    title = item.bookName;
                                    chapter = item.currentChapName;
                                    if (TextUtils.isEmpty(chapter)) {
                                        // Here currentChapIndex is put into the label as stored,
                                        // without adding 1.
                                        chapter = String.format("阅读至 第%s章", item.currentChapIndex);
                                    }
                                    coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD +
                                            item.bookId);
                                }
                            }
                        }
                        String noRead = ABTestUtil.getTestValue("noReadNoticeBar");
                        // When the A/B value is "old", the notification is shown only for a book
                        // open in the reader (mode 0); any other value shows it for every mode.
                        boolean b2 = "old".equals(noRead) && mode != 0;
                        if (!b2) {
                            BackgroundService.show(activity, mode, bookId, title, chapter, coverUrl);
                        }
                    }
                }
                // Updated on every stop, whether or not the app went to the background.
                lastEventTime = System.currentTimeMillis();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        lifecycleRegistered = true;
    }

    public void removeListener(AppStateListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

}
