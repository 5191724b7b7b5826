package fendevia.task;

/**
 * A task of the reader's order queue (chapter fee, chapter and pack downloads).
 */
public abstract class ReadTask extends Task {
}
