package fendevia.task;

/**
 * Told when a task of the read-order queue ends: whether it succeeded, and its result or error.
 */
public interface TaskListener {
    void update(Task task, boolean success, Object data);
}
