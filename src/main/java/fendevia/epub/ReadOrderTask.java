package fendevia.epub;

import fendevia.task.ReadTask;

/**
 * A task that ReadOrderManager queues under its key (front or background); the type groups
 * tasks for cancelAllBackgroundTasks.
 */
public abstract class ReadOrderTask extends ReadTask {
    public static final int TYPE_FEE = 1;
    public static final int TYPE_CHAPTER = 2;
    public static final int TYPE_PACK = 3;

    private String key;
    private final int type;

    protected ReadOrderTask(String key, int type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getType() {
        return type;
    }

    /** Frees what the task holds; a released task is not resumed. */
    public void release() {
    }

    /** The front task was cancelled by the user: its work stops. */
    public void onCancel() {
        cancel();
    }
}
