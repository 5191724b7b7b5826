/*
 * On each alarm callback, queues a thread-pool task that clears the chapter manager's force-update
 * flag and then runs its update check away from the calling thread.
 */
package fendevia.alarm;

import com.torbedor.iReader.read.chap.ChapterManager;
import com.torbedor.iReader.threadpool.ThreadPool;

/**
 * 定时回调时在线程池中执行章节检查
 */
public class AlarmCacheRefresher implements AlarmLooper.OnAlarmLoopListener {
    @Override
    public void onAlarm() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before checkUpdate, so this periodic check always runs with
                // force-update off.
                ChapterManager.getInstance().setForceUpdate(false);
                ChapterManager.getInstance().checkUpdate();
            }
        });
    }
}
