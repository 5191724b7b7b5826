package fendevia.task;

import java.util.ArrayList;

/**
 * A job of the read-order queue: idle, running, paused or cancelled. Its work starts in
 * {@link #execute()}; the result is told once to the listener set last and to every added one. A
 * result that arrives while the task is paused waits for resume; a cancelled task tells nobody.
 */
public abstract class Task {
    public static final int IDLE = 0;
    public static final int RUNNING = 1;
    public static final int PAUSED = 2;
    public static final int CANCELED = 3;

    protected int status = IDLE;
    private boolean executed;
    private boolean finished;
    private Object[] pendingResult;
    private TaskListener listener;
    private final ArrayList<TaskListener> listeners = new ArrayList<>();

    protected abstract void execute();

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void addListener(TaskListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public int getStatus() {
        return status;
    }

    public void start() {
        if (status == CANCELED || executed) {
            return;
        }
        status = RUNNING;
        executed = true;
        execute();
    }

    public void pause() {
        if (status == RUNNING || status == IDLE) {
            status = PAUSED;
        }
    }

    public void resume() {
        if (status != PAUSED) {
            return;
        }
        if (!executed) {
            start();
            return;
        }
        status = RUNNING;
        if (pendingResult != null) {
            Object[] result = pendingResult;
            pendingResult = null;
            notifyResult((Boolean) result[0], result[1]);
        }
    }

    public void cancel() {
        status = CANCELED;
    }

    protected void notifyResult(boolean success, Object data) {
        if (status == CANCELED || finished) {
            return;
        }
        if (status == PAUSED) {
            pendingResult = new Object[]{success, data};
            return;
        }
        finished = true;
        if (listener != null) {
            listener.update(this, success, data);
        }
        for (TaskListener l : new ArrayList<>(listeners)) {
            l.update(this, success, data);
        }
    }
}
