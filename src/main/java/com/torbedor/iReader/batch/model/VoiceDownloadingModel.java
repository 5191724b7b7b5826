package com.torbedor.iReader.batch.model;

import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * The audio chapters being downloaded, over {@link BatchDownloaderManager}.
 */
public class VoiceDownloadingModel extends DownloadingModel<ChapterBean> implements BatchDownloaderManager.TaskListener {
    private final BatchDownloaderManager mManager = BatchDownloaderManager.instance();

    public VoiceDownloadingModel(IDownloadingListener listener) {
        super(listener);
    }

    @Override
    public void onResume() {
        mManager.addTaskListener(this);
    }

    @Override
    public void onPause() {
        mManager.removeTaskListener(this);
    }

    @Override
    public void onDestroy() {
        mManager.removeTaskListener(this);
    }

    @Override
    public void onTaskStatus(ChapterBean task) {
        mListener.updateItem(task.mBookId, task.mChapterId, task.downloadStatus);
    }

    @Override
    public void loadDownloadingList() {
        mListener.onLoadDownloadingList(mManager.getTasks(), 0);
    }

    @Override
    public void onPauseAllTasks() {
        for (ChapterBean task : mManager.getTasks()) {
            mManager.stop(task);
        }
    }

    @Override
    public void onStartAllTasks() {
        for (ChapterBean task : mManager.getTasks()) {
            if (task.downloadStatus != 8) {
                mManager.restart(task);
            }
        }
    }

    @Override
    public void clearAllRunningTasks() {
        for (ChapterBean task : mManager.getTasks()) {
            mManager.remove(task);
        }
    }

    @Override
    public void onClearDownload(DownloadData book) {
        mManager.remove((ChapterBean) book);
    }

    @Override
    public void stopDownload(DownloadData book) {
        mManager.stop((ChapterBean) book);
    }

    @Override
    public void restartDownload(DownloadData book) {
        mManager.restart((ChapterBean) book);
    }

    @Override
    public void loadFee(DownloadData book) {
        mManager.checkFee((ChapterBean) book);
    }

    @Override
    public boolean isNoRunningTasks() {
        return !mManager.hasRunningTask();
    }

    @Override
    public int getNoneFinishTaskCount() {
        return mManager.getNoneFinishTaskCount();
    }
}
