/*
 * Keeps one process-wide repeating alarm that broadcasts ALARM_ACTION back to the app and passes
 * each firing on to registered listeners. getInstance builds the singleton. It gets the
 * AlarmManager, an immutable broadcast PendingIntent, and a receiver registered on the application
 * context, but it does not arm the alarm: scheduleAlarm or restart must do that. On API 19 and up
 * each alarm is a one-shot exact alarm, so the receiver re-arms it before notifying listeners.
 * Below 19, setRepeating keeps it firing. stop cancels the alarm and unregisters the receiver, and
 * restart registers and schedules again.
 */
package fendevia.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时循环闹钟
 */
public class AlarmLooper
{
    public static final String ALARM_ACTION = "com.torbedor.iReader.AlarmLooper";

    /**
     * volatile is needed for the double-checked locking below, so a thread that skips the lock
     * still sees a fully set-up instance.
     */
    private static volatile AlarmLooper instance;

    public interface OnAlarmLoopListener
    {
        void onAlarm();
    }

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    private Object lock = new Object();
    private List<OnAlarmLoopListener> listeners = new ArrayList<>();

    /**
     * Default period is 1000 * 60 * 15 = 900,000 ms, which is 15 minutes. It is used as the
     * setExact delay and as the setRepeating period.
     */
    private long interval = 1000 * 60 * 15;

    public static AlarmLooper getInstance()
    {
        //getInstance 要初始化
        if (instance == null)
        {
            synchronized (AlarmLooper.class)
            {
                if (instance == null)
                {
                    AlarmLooper looper = new AlarmLooper();
                    // init runs before the field is assigned, so no other thread can observe an
                    // instance whose alarmManager or pendingIntent is still null.
                    looper.init();
                    instance = looper;
                }
            }
        }
        return instance;
    }


    private AlarmLooper()
    {

    }

    private void init()
    {
        alarmManager = (AlarmManager) APP.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ACTION);
        // Request code 0 with the same action yields the same PendingIntent each time, which is
        // what lets stop cancel the alarm armed by scheduleAlarm.
        pendingIntent = PendingIntent.getBroadcast(APP.getAppContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        registerAlarmReceiver();

    }

    /**
     * Uses the same class monitor as the creation block in getInstance, and reports existence
     * without creating the singleton.
     */
    public static synchronized boolean isCreated()
    {
        if (instance != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    private void registerAlarmReceiver()
    {
        try
        {
            IntentFilter in = new IntentFilter();
            in.addAction(ALARM_ACTION);
            APP.getAppContext().registerReceiver(receiver, in);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void removeListener(OnAlarmLoopListener listener)
    {
        if (listener == null)
        {
            throw new NullPointerException("OnAlarmLoopListener 不能为 null");
        }
        synchronized (lock)
        {
            // addListener rejects duplicates, so at most one matching entry exists and a single
            // remove is enough.
            if (listeners.contains(listener))
                listeners.remove(listener);
        }
    }

    public void addListener(OnAlarmLoopListener listener)
    {
        if (listener == null)
        {
            throw new NullPointerException("OnAlarmLoopListener 不能为 null");
        }
        synchronized (lock)
        {
            // Equality is by equals, so adding the same listener twice keeps one entry and it is
            // notified once per alarm.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void clearListeners()
    {
        synchronized (lock)
        {
            if (listeners != null)
                listeners.clear();
        }

    }

    public void notifyListeners()
    {

        List<OnAlarmLoopListener> copy;
        synchronized (lock)
        {
            // The copy lets listeners add or remove themselves inside onAlarm without a
            // ConcurrentModificationException, and the callbacks run outside the lock.
            copy = new ArrayList<>(listeners);
        }
        if (copy.size() == 0)
        {
            return;
        }

        for (OnAlarmLoopListener listener : copy)
        {
            if (listener != null)
            {
                // Runs on the caller's thread; when called from the receiver, that is the main
                // thread, so onAlarm should not block.
                listener.onAlarm();
            }
        }
    }


    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LOG.I("LOG", "----onReceive-----");

            // setExact is one-shot, so the next alarm is armed before listeners run; a listener
            // that throws therefore does not stop the loop.
            if (Build.VERSION.SDK_INT >= 19)
                scheduleAlarm();
            notifyListeners();
        }
    };

    public synchronized void stop()
    {
        try
        {
            if (alarmManager != null && pendingIntent != null)
            {
                alarmManager.cancel(pendingIntent);
            }
            // Throws IllegalArgumentException when the receiver is not registered, for example on
            // a second stop; the empty catch absorbs it.
            APP.getAppContext().unregisterReceiver(receiver);
        }
        catch (Throwable ex)
        {
        }
    }

    public synchronized void restart()
    {
        // Registering again is required after stop, because stop unregistered the receiver.
        registerAlarmReceiver();
        scheduleAlarm();
    }

    public AlarmLooper setInterval(long millis)
    {
        // Takes effect at the next scheduleAlarm; an alarm already armed keeps its old time.
        interval = millis;
        return instance;
    }

    public void scheduleAlarm()
    {
        if (Build.VERSION.SDK_INT >= 19)
            try
            {
                // ELAPSED_REALTIME counts from boot and does not wake the device. For example, at
                // 10,000 ms elapsed with the default interval, the alarm fires at 910,000 ms.
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, pendingIntent);
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        else
        {
            // First fires 1000 ms from now, then every interval.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, interval, pendingIntent);
        }
    }

    public synchronized void destroy()
    {
        try
        {
            // Unlike stop, this leaves any alarm armed with AlarmManager in place.
            APP.getAppContext().unregisterReceiver(receiver);

        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
        receiver = null;
    }

}
