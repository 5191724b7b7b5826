package com.torbedor.iReader.batch.model;

import java.util.List;

/**
 * The downloading list: its tasks, paused, started and cleared one or all at once; status
 * changes go to the listener.
 */
public abstract class DownloadingModel<T extends DownloadData> {

    public interface IDownloadingListener<T> {
        void onLoadDownloadingList(List<T> list, int error);

        void onLoadIngListFailed();

        void updateItem(int bookId, int chapterId, int status);

        void onAllFilesDeleted();
    }

    protected final IDownloadingListener<T> mListener;

    protected DownloadingModel(IDownloadingListener<T> listener) {
        mListener = listener;
    }

    public abstract void loadDownloadingList();

    public abstract void onPauseAllTasks();

    public abstract void onStartAllTasks();

    public abstract void clearAllRunningTasks();

    public abstract void onClearDownload(DownloadData book);

    public abstract void stopDownload(DownloadData book);

    public abstract void restartDownload(DownloadData book);

    public abstract void loadFee(DownloadData book);

    public abstract boolean isNoRunningTasks();

    public abstract int getNoneFinishTaskCount();

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
