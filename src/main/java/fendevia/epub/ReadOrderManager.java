/*
 * Schedules one front read task against a set of keyed background read tasks, through a single
 * process-wide instance. Most public methods check their arguments and then defer the real work
 * through IreaderApplication.post to the matching Internal method, so changes to task state happen
 * when the posted work runs, not at call time. Starting the front task pauses every running
 * background task; when the front task reports back through its listener, it is dropped and every
 * background task is resumed or started. backgroundTasks holds each registered background task by
 * key, and executingBackgroundTasks holds those started through startBackgroundTask; a background
 * task that reports back removes itself from both.
 */
package fendevia.epub;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.serializedEpub.EpubData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;

import fendevia.task.ReadTask;
import fendevia.task.Task;
import fendevia.task.TaskListener;

/**
 * 前台任务与后台任务的调度
 * 前台任务开始执行时暂停后台任务，前台任务结束后恢复后台任务
 */
public final class ReadOrderManager {

    private static final String TAG = "SERIALIZEDEPUB";

    /**
     * Created on the first getEpubData call and reused after that; nothing else here reads it.
     */
    private EpubData epubData;
    /**
     * Upper bound that setMaxBackgroundTasks clamps to.
     */
    private static final int DEFAULT_MAX_BACKGROUND_TASKS = 5;

    // 最大并发数，不能多于{@link #DEFAULT_MAX_BACKGROUND_TASKS}
    private int maxBackgroundTasks = 1;
    // 保存后台任务
    private ArrayMap<String, ReadOrderTask> backgroundTasks = new ArrayMap<>();

    // 保存已开始执行的后台任务
    private ArrayMap<String, ReadOrderTask> executingBackgroundTasks = new ArrayMap<>();


    // 前台任务
    private ReadOrderTask frontTask;

    /**
     * Private so that the only instance is the one held by SingletonHolder.
     */
    private ReadOrderManager() {
    }

    /**
     * Runs from the post made by addBackgroundTask. A task whose key matches the current front
     * task takes over that key: the old front task is dropped and the incoming task is registered
     * as a background task in its place. A key already in either map is ignored, and the task
     * already registered under it is kept.
     */
    private void addBackgroundTaskInternal(ReadOrderTask task) {

        if (task == null || task.getKey() == null) {
            return;
        }
        String key = task.getKey();
        // 避免同一任务多次添加
        if (frontTask != null && frontTask.getKey().equals(key)) {
            LOG.E(TAG, "addBackgroundTaskInternal equals frontReadOrderTask");
            task.pause();
            ReadOrderTask oldFront = frontTask;
            // frontTask is cleared before cancel so that the listener added in setFrontTaskInner,
            // which checks frontTask == t, does nothing if it fires for the old task.
            frontTask = null;
            oldFront.cancel();
            oldFront.release();
            // Resume is posted, so it runs after this method has put the new task into
            // backgroundTasks below.
            resumeAllBackgroundTasks();
        }

        if (backgroundTasks.containsKey(key)) {
            return;
        }
        if (executingBackgroundTasks.containsKey(key)) {
            return;
        }
        LOG.D(TAG, "addBackgroundTaskInternal");
        // 将后台执行任务存入列表
        backgroundTasks.put(key, task);
    }

    /**
     * Does nothing when there is no front task or it is already canceled. The front task is not
     * cleared here. Its key gets "cancel" appended, so later lookups by the old key no longer
     * match it in getTask, hasTask, isFrontTask or cancelTaskInternal.
     */
    private void cancelFrontTaskInternal() {
        if (frontTask == null || frontTask.getStatus() == Status.CANCELED) {
            LOG.E(TAG, "cancelFrontTaskInternal  fail");
            return;
        }
        LOG.D(TAG, "cancelFrontTaskInternal");
        frontTask.release();
        if (frontTask != null) {
            frontTask.onCancel();
            frontTask.setKey(frontTask.getKey() + "cancel");
        }
        APP.sendEmptyMessage(920004);
    }

    /**
     * A front-task match goes through cancelFrontTask, which posts again, so that cancel runs one
     * post later than this call. A background task is canceled, released and removed from both
     * maps only if it is found in backgroundTasks and is not already canceled.
     */
    private void cancelTaskInternal(String key) {
        if (StringUtil.isEmpty(key))
            return;
        // 取消前台任务
        if (frontTask != null && frontTask.getKey().equals(key)) {
            LOG.D(TAG, "cancelTaskInternal cancelFrontTask");
            cancelFrontTask();
            return;
        }
        // 取消后台任务
        if (backgroundTasks != null && backgroundTasks.containsKey(key)) {
            ReadOrderTask readOrderTask = backgroundTasks.get(key);
            if (readOrderTask == null || readOrderTask.getStatus() == Status.CANCELED) {
                return;
            }
            LOG.D(TAG, "cancelTaskInternal cancelBackgroundTask");
            readOrderTask.cancel();
            readOrderTask.release();
            backgroundTasks.remove(key);
            executingBackgroundTasks.remove(key);
        }
    }

    /**
     * The holder class is initialized on first access, so the instance is created lazily, and the
     * JVM's class initialization guarantees there is only one.
     */
    public static ReadOrderManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * the backgroundTask has been added
     */
    private boolean isBackgroundTask(ReadOrderTask task) {
        // Throws on a null task or key, where the public methods return instead; addBackgroundTask
        // checks both before calling this.
        if (task == null || task.getKey() == null) {
            throw new RuntimeException("ReadOrderTask or key can not be null");
        }
        String key = task.getKey();
        return backgroundTasks.containsKey(key);
    }

    /**
     * the frontTask has been added
     */
    private boolean isFrontTask(ReadOrderTask task) {
        if (task == null || task.getKey() == null) {
            throw new RuntimeException("ReadOrderTask or key can not be null");
        }
        String key = task.getKey();
        if (frontTask != null && key.equals(frontTask.getKey())) {
            return true;
        }
        return false;
    }

    /**
     * Posts the pause, so a caller that starts the front task right after this may run it before
     * the background tasks are paused.
     */
    private void pauseAllBackgroundTasks() {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                pauseAllBackgroundTaskInternal();
            }
        });

    }

    private void pauseAllBackgroundTaskInternal() {
        if (backgroundTasks == null) {
            return;
        }
        LOG.D(TAG, "pauseAllBackgroundTaskInternal");
        // Running tasks are collected first and paused afterwards, so backgroundTasks is not
        // iterated while pause runs. Idle and paused tasks are left as they are.
        ArrayList<ReadOrderTask> list = null;
        for (ReadTask bt : backgroundTasks.values()) {
            if (bt != null && bt.getStatus() == Status.RUNNING) {
                if (list == null) {
                    list = new ArrayList<ReadOrderTask>();
                }
                list.add((ReadOrderTask) bt);
            }
        }
        if (list != null) {
            for (ReadOrderTask task : list) {
                task.pause();
            }
        }
    }

    /**
     * Runs from the post made by setFrontTask. The task leaves both background maps, so it cannot
     * also run as a background task. Any existing front task is canceled, released and replaced.
     * The new task is not started here; startFrontTaskInternal does that.
     */
    private void setFrontTaskInner(ReadOrderTask task) {
        // 若该任务已加入后台执行，立马移除
        if (executingBackgroundTasks.containsKey(task.getKey())) {
            LOG.E(TAG, "setFrontTaskInner mHasExcuteBackgroundReadOrderTasks containsKey::" + task.getKey());

            executingBackgroundTasks.remove(task.getKey());
            backgroundTasks.remove(task.getKey());
        } else if (backgroundTasks.containsKey(task.getKey())) {
            LOG.E(TAG, "setFrontTaskInner mBackgroundReadOrderTasks containsKey::" + task.getKey());
            backgroundTasks.remove(task.getKey());
        }
        // 有已经存在的前台任务，取消
        if (frontTask != null) {
            LOG.E(TAG, "setFrontTaskInner mfrontReadOrderTask != null ");
            frontTask.cancel();
            frontTask.release();
            frontTask = null;
        }
        frontTask = (ReadOrderTask) task;
        frontTask.addListener(new TaskListener() {

            @Override
            public void update(Task t, boolean success, Object params) {
                // The identity check keeps a listener left on a replaced front task from clearing
                // the newer one, whatever success or params it reports.
                if (frontTask != null && frontTask == t) {
                    frontTask.cancel();
                    frontTask = null;
                    resumeAllBackgroundTasks();
                }
            }

        });
    }

    private void resumeAllBackgroundTasks() {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                resumeAllBackgroundTaskInternal();
            }
        });
    }

    /**
     * Handles each registered task by status. Paused tasks are resumed and idle tasks started,
     * each from a post to the main looper, with a listener that cancels the task and removes it
     * from both maps when it reports. Canceled tasks are removed at once. Running tasks are left
     * alone.
     */
    private void resumeAllBackgroundTaskInternal() {
        ArrayList<ReadOrderTask> list = null;
        for (final ReadOrderTask task : backgroundTasks.values()) {
            LOG.D(TAG, "resumeAllBackgroundTaskInternal");
            if (task == null)
                continue;

            switch (task.getStatus()) {

                case Status.PAUSED:
                    LOG.E(TAG, "resumeAllBackgroundTaskInternal PAUSED::" + task.getKey());
                    // Handler on Looper.getMainLooper runs the listener setup and resume on the
                    // Android main thread, after this loop has finished.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            task.addListener(new TaskListener() {

                                @Override
                                public void update(Task t, boolean success, Object params) {
                                    ReadOrderTask rt = (ReadOrderTask) t;
                                    rt.cancel();
                                    executingBackgroundTasks.remove(rt.getKey());
                                    backgroundTasks.remove(rt.getKey());
                                }
                            });
                            task.resume();
                        }
                    });

                    break;
                case Status.IDLE:
                    LOG.D(TAG, "resumeAllBackgroundTaskInternal IDLE::" + task.getKey());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            task.addListener(new TaskListener() {
                                @Override
                                public void update(Task t, boolean success, Object params) {
                                    ReadOrderTask rt = (ReadOrderTask) t;
                                    rt.cancel();
                                    executingBackgroundTasks.remove(rt.getKey());
                                    backgroundTasks.remove(rt.getKey());
                                }
                            });
                            task.start();
                        }
                    });

                    break;
                case Status.CANCELED:
                    if (list == null)
                        list = new ArrayList<ReadOrderTask>();
                    list.add(task);
                    break;
            }
        }
        // Canceled tasks are removed after the loop, not while the map's values are being
        // iterated.
        if (list != null) {
            for (ReadOrderTask t : list) {
                LOG.E(TAG, "resumeAllBackgroundTaskInternal CANCELED::" + t.getKey());
                t.cancel();
                executingBackgroundTasks.remove(t.getKey());
                backgroundTasks.remove(t.getKey());
            }
        }
    }

    private void startBackgroundTask(final String key) {
        if (StringUtil.isEmpty(key))
            return;
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                startBackgroundTaskInternal(key);
            }
        });
    }


    /**
     * Refuses to start while the front task is running, when the key is already executing, or when
     * no task is registered under the key. In addAndStartBackgroundTask, if the posted add has not
     * run yet, bTask is null and nothing starts.
     */
    private void startBackgroundTaskInternal(final String key) {
        if ((frontTask != null && frontTask.getStatus() == Status.RUNNING) || StringUtil.isEmpty(key)) {
            LOG.E(TAG, "startBackgroundTaskInternal fail");
            return;
        } else if (executingBackgroundTasks.containsKey(key)) {
            return;
        }

        final ReadOrderTask bTask = backgroundTasks.get(key);

        if (bTask == null || bTask.getStatus() == Status.RUNNING) {
            LOG.E(TAG, "startBackgroundTaskInternal fail");
            return;
        }
        // Marked as executing before start, so a second start request for the same key returns at
        // the check above.
        executingBackgroundTasks.put(key, bTask);
        bTask.addListener(new TaskListener() {

            @Override
            public void update(Task t, boolean success, Object params) {
                if (bTask != null && bTask == t) {
                    bTask.cancel();
                    executingBackgroundTasks.remove(key);
                    backgroundTasks.remove(key);
                }
            }

        });
        LOG.D(TAG, "startBackgroundTaskInternal");
        bTask.start();
    }

    /**
     * Acts on the current front task by status. A paused task is resumed and an idle one started,
     * each after posting a pause of the background tasks. A canceled task hides the progress
     * dialog and is cleared. A running task is only logged. With no front task set, nothing
     * happens.
     */
    private void startFrontTaskInternal(TaskListener listener) {
        if (frontTask != null) {

            // Because pauseAllBackgroundTasks posts, the front task is resumed or started before
            // the background tasks are actually paused.
            if (frontTask.getStatus() == Status.PAUSED) {
                LOG.E(TAG, "startFrontTaskInternal PAUSED ");
                pauseAllBackgroundTasks();
                if (listener != null)
                    frontTask.setListener(listener);
                frontTask.resume();
            } else if (frontTask.getStatus() == Status.IDLE) {
                LOG.D(TAG, "startFrontTaskInternal IDLE ");
                pauseAllBackgroundTasks();
                if (listener != null)
                    frontTask.setListener(listener);
                frontTask.start();
            } else if (frontTask.getStatus() == Status.CANCELED) {
                LOG.E(TAG, "startFrontTaskInternal CANCELED ");
                APP.hideProgressDialog();
                frontTask.cancel();
                frontTask = null;
            } else if (frontTask.getStatus() == Status.RUNNING) {
                LOG.E(TAG, "startFrontTaskInternal RUNNING:: " + frontTask.getKey());
            }
        } else {
            LOG.E(TAG, "startFrontTaskInternal mfrontReadOrderTask == null ");
        }
    }

    /**
     * 将后台任务添加到任务列表
     */
    public void addBackgroundTask(final ReadOrderTask task) {
        if ((task == null) || StringUtil.isEmpty(task.getKey())) {
            return;
        }
        // This check uses the maps at call time; addBackgroundTaskInternal checks again when it
        // runs, since the maps may change in between.
        if (isBackgroundTask(task)) {
            return;
        }
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                addBackgroundTaskInternal(task);
            }
        });
    }

    /**
     * 取消所有的后台任务
     */
    public void cancelAllBackgroundTasks(final int type) {
        // Cancels, releases and removes every background task whose getType equals type, running
        // or not. The front task is never touched. With no registered tasks, it returns at once.
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (backgroundTasks == null || backgroundTasks.size() <= 0) {
                    return;
                }
                ArrayList<ReadOrderTask> list = null;
                // Matches are collected first so that removals happen after the values have been
                // iterated.
                for (final ReadOrderTask task : backgroundTasks.values()) {
                    if (task.getType() == type) {
                        if (list == null)
                            list = new ArrayList<ReadOrderTask>();
                        list.add(task);
                    }
                }
                if (list != null) {
                    for (ReadOrderTask task : list) {
                        LOG.D(TAG, "cancelAllBackgroundTask CANCELED::" + task.getKey());
                        task.cancel();
                        task.release();
                        executingBackgroundTasks.remove(task.getKey());
                        backgroundTasks.remove(task.getKey());
                    }
                }
            }
        });
    }

    /**
     * 取消前台任务
     */
    public void cancelFrontTask() {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                cancelFrontTaskInternal();
            }
        });
    }

    /**
     * 取消任务（包括前后台任务）
     */
    public void cancelTask(final String key) {
        if (StringUtil.isEmpty(key))
            return;
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                cancelTaskInternal(key);
            }
        });
    }

    /**
     * Runs at call time, not posted, so changes still waiting in posts are not visible yet. The
     * front task is checked before the background map.
     */
    public ReadOrderTask getTask(String key) {
        if (StringUtil.isEmpty(key)) {
            return null;
        }
        if ((frontTask != null) && frontTask.getKey().equals(key)) {
            return frontTask;
        }
        if (backgroundTasks != null) {
            return backgroundTasks.get(key);
        }
        return null;
    }

    public int getMaxBackgroundTasks() {
        return maxBackgroundTasks;
    }

    public EpubData getEpubData() {
        if (epubData == null) {
            epubData = new EpubData();
        }
        return epubData;
    }

    // 获取读单任务状态
    public int getTaskStatus(String key) {
        // Returns -1 for an empty key or a key with no task; otherwise returns one of the Status
        // values.
        ReadTask readTask = getTask(key);
        if (readTask != null) {
            return readTask.getStatus();
        }
        return -1;
    }

    /**
     * 判断是否存在这个任务
     */
    public boolean hasTask(String key) {
        // Checks the front task and backgroundTasks at call time; executing tasks are found
        // through backgroundTasks, since they are also registered there.
        if (StringUtil.isEmpty(key)) {
            return false;
        }
        if (frontTask != null && frontTask.getKey().equals(key)) {
            return true;
        }
        if (backgroundTasks != null && backgroundTasks.containsKey(key)) {
            return true;
        }
        return false;
    }

    /**
     * Runs immediately rather than through a post, and only touches the background maps, even when
     * the task is the front task.
     */
    public void removeTask(ReadOrderTask task) {
        if ((task == null) || StringUtil.isEmpty(task.getKey())) {
            return;
        }
        task.cancel();

        executingBackgroundTasks.remove(task.getKey());
        backgroundTasks.remove(task.getKey());
    }

    /**
     * 开始异步执行前台任务 前台任务可以设置listener
     */

    public void startFrontTask(final TaskListener listener) {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                startFrontTaskInternal(listener);
            }
        });
    }

    /**
     * 设置前台任务
     */
    public void setFrontTask(final ReadOrderTask task) {
        // The same-key check uses frontTask as it is at call time; a front task still waiting in a
        // post is not seen.
        if ((task == null) || StringUtil.isEmpty(task.getKey())) {
            return;
        }
        // 相同的任务，不用加入
        if (isFrontTask(task)) {
            LOG.D(TAG, "setFrontTask  hasFrontTask::" + task.getKey());
            return;
        }
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setFrontTaskInner(task);
            }
        });
    }

    /**
     * 最大并发数，不能多于{@link #DEFAULT_MAX_BACKGROUND_TASKS}
     */
    protected void setMaxBackgroundTasks(int maxBackgroundTasks) {
        // Zero or negative values are ignored. Larger values are clamped: 8 becomes 5, while 3
        // stays 3.
        if (maxBackgroundTasks <= 0) {
            return;
        }
        this.maxBackgroundTasks = maxBackgroundTasks;
        if (maxBackgroundTasks > DEFAULT_MAX_BACKGROUND_TASKS) {
            this.maxBackgroundTasks = DEFAULT_MAX_BACKGROUND_TASKS;
        }
    }

    /**
     * 设置阅读任务为前台任务，并开始执行
     */
    public void setAndStartFrontTask(final ReadOrderTask task) {
        if ((task == null) || StringUtil.isEmpty(task.getKey())) {
            return;
        }
        // Both calls post, and the start is posted second, so it acts on whatever front task the
        // set leaves. If the set returned early because the key matched, the existing front task
        // is started instead.
        setFrontTask(task);
        startFrontTask(null);
    }

    /**
     * 设置前台任务并监听
     */
    public void setAndStartFrontTaskWithListener(final ReadOrderTask task, final TaskListener listener) {
        if ((task == null) || StringUtil.isEmpty(task.getKey())) {
            return;
        }
        // Same order as setAndStartFrontTask, with the listener handed to startFrontTaskInternal,
        // which passes it to setListener only when the front task is idle or paused.
        setFrontTask(task);
        startFrontTask(listener);
    }

    /**
     * 添加并执行后台任务
     */
    public void addAndStartBackgroundTask(final ReadOrderTask task) {
        if ((task == null) || StringUtil.isEmpty(task.getKey())) {
            return;
        }
        // The add and the start are posted one after the other; the start only finds the task if
        // the add has run by then.
        addBackgroundTask(task);
        startBackgroundTask(task.getKey());
    }

    // 任务状态
    private static final class Status {
        /**
         * Compared against the int returned by getStatus, so these values must match the ones the
         * tasks report.
         */
        static final int IDLE = 0;
        static final int RUNNING = 1;
        static final int PAUSED = 2;
        static final int CANCELED = 3;
    }

    /**
     * Holds the single instance that getInstance returns.
     */
    private static class SingletonHolder {
        private static final ReadOrderManager INSTANCE = new ReadOrderManager();
    }

}
