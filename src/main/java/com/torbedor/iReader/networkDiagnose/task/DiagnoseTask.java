package com.torbedor.iReader.networkDiagnose.task;

/**
 * One step of the network check against a target (a host or a URL). The result goes to the task
 * listener; the finished listener hears that the step is over (or cancelled), so the steps can
 * run one after the other.
 */
public abstract class DiagnoseTask<T> {

    public interface OnFinishedListener {
        void onFinished();

        void onCancelled();
    }

    protected TaskListener<T> mTaskListener;
    protected String mTarget;
    protected OnFinishedListener mFinishedListener;

    public DiagnoseTask(TaskListener<T> taskListener, String target) {
        mTaskListener = taskListener;
        mTarget = target;
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        mFinishedListener = listener;
    }

    public abstract void execute();

    public abstract void cancel();
}
