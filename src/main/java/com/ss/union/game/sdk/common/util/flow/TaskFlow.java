package com.ss.union.game.sdk.common.util.flow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs tasks one after another. A task ends by calling next() (the next task runs) or
 * fail(code, message) (the flow stops); it may do so later, from another thread. Tasks hand
 * values on through put/get.
 */
public class TaskFlow {

    public abstract static class Task {
        protected abstract void run(TaskFlow flow);
    }

    public interface Listener {
        void onFinish(TaskFlow flow);

        void onFail(TaskFlow flow, int code, String message);
    }

    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, Object> values = new HashMap<>();
    private Listener listener;
    private int index = -1;
    private boolean ended;

    public TaskFlow addTask(Task task) {
        tasks.add(task);
        return this;
    }

    public TaskFlow setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        index = -1;
        ended = false;
        next();
    }

    public void next() {
        Task task;
        synchronized (this) {
            if (ended) {
                return;
            }
            index++;
            if (index >= tasks.size()) {
                ended = true;
                task = null;
            } else {
                task = tasks.get(index);
            }
        }
        if (task == null) {
            if (listener != null) {
                listener.onFinish(this);
            }
        } else {
            task.run(this);
        }
    }

    public void fail(int code, String message) {
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
        }
        if (listener != null) {
            listener.onFail(this, code, message);
        }
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        return (T) values.get(key);
    }
}
