package com.ss.union.game.sdk.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows the host's activities: the one in front, and foreground/background changes.
 */
public class ActivityTracker {

    public interface ForegroundListener {
        void onForeground(Activity activity);

        void onBackground();
    }

    private static final List<ForegroundListener> listeners = new ArrayList<>();
    private static WeakReference<Activity> current;
    private static int started;
    private static Application registered;

    public static synchronized void init(Application application) {
        if (registered == application || application == null) {
            return;
        }
        registered = application;
        current = null;
        started = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                current = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                current = new WeakReference<>(activity);
                for (ForegroundListener listener : new ArrayList<>(listeners)) {
                    listener.onForeground(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
                if (started <= 0) {
                    started = 0;
                    for (ForegroundListener listener : new ArrayList<>(listeners)) {
                        listener.onBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (current != null && current.get() == activity) {
                    current = null;
                }
            }
        });
    }

    public static Activity getCurrentActivity() {
        Activity activity = current == null ? null : current.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    public static boolean isForeground() {
        return started > 0;
    }

    public static synchronized void addForegroundListener(ForegroundListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }
}
