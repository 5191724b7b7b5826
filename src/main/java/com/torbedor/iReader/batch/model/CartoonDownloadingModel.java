package com.torbedor.iReader.batch.model;

import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;

import java.util.ArrayList;

/**
 * The comic chapters being downloaded, over {@link CartoonDownloadManager}; their progress comes
 * to the screen as messages 910003 to 910007.
 */
public class CartoonDownloadingModel extends DownloadingModel<CartoonPaint> {
    private final CartoonDownloadManager mManager = CartoonDownloadManager.getInstance();

    public CartoonDownloadingModel(IDownloadingListener listener) {
        super(listener);
    }

    @Override
    public void loadDownloadingList() {
        mListener.onLoadDownloadingList(new ArrayList<>(mManager.getDownloadingList()), 0);
    }

    @Override
    public void onPauseAllTasks() {
        for (CartoonPaint task : mManager.getDownloadingList()) {
            stopDownload(task);
        }
    }

    @Override
    public void onStartAllTasks() {
        for (CartoonPaint task : mManager.getDownloadingList()) {
            restartDownload(task);
        }
    }

    @Override
    public void clearAllRunningTasks() {
        for (CartoonPaint task : mManager.getDownloadingList()) {
            onClearDownload(task);
        }
    }

    @Override
    public void onClearDownload(DownloadData book) {
        mManager.removeTask(book.getBookId(), book.getChapterId());
        mListener.updateItem(Integer.parseInt(book.getBookId()), book.getChapterId(), 0);
    }

    @Override
    public void stopDownload(DownloadData book) {
        if (book.downloadStatus == 3) {
            book.downloadStatus = 2;
            mListener.updateItem(Integer.parseInt(book.getBookId()), book.getChapterId(), 2);
        }
    }

    @Override
    public void restartDownload(DownloadData book) {
        if (book.downloadStatus != 2 && book.downloadStatus != -1) {
            return;
        }
        book.downloadStatus = 3;
        mManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                mManager.startDownloadTasks();
            }
        });
        mListener.updateItem(Integer.parseInt(book.getBookId()), book.getChapterId(), 3);
    }

    @Override
    public void loadFee(DownloadData book) {
    }

    @Override
    public boolean isNoRunningTasks() {
        for (CartoonPaint task : mManager.getDownloadingList()) {
            if (task.downloadStatus == 1 || task.downloadStatus == 3) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getNoneFinishTaskCount() {
        return mManager.getDownloadingList().size();
    }

    /** Nothing is left to download: the task list is emptied. */
    public void saveEmptyTaskListToFile() {
        mManager.getDownloadingList().clear();
    }
}
