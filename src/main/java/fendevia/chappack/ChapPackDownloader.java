package fendevia.chappack;

import android.text.TextUtils;

import com.torbedor.iReader.core.serializedEpub.SerializedEpubChecker;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;

import java.util.ArrayList;
import java.util.HashMap;

import fendevia.download.DownloadObserver;
import fendevia.download.DownloadTask;
import fendevia.epub.PackFeeManager;

/**
 * Downloads a pack of a serial EPUB book's chapters: the pack is accepted with the server first
 * (PackFeeManager; the stand-in answers unpaid unless the pack was ordered), then downloaded.
 */
public class ChapPackDownloader {
    private static final ChapPackDownloader sInstance = new ChapPackDownloader();

    private final HashMap<String, ArrayList<ChapPackProgress.ProgressListener>> mListeners = new HashMap<>();

    public static ChapPackDownloader getInstance() {
        return sInstance;
    }

    public void addProgressListener(String bookId, ChapPackProgress.ProgressListener listener) {
        ArrayList<ChapPackProgress.ProgressListener> list = mListeners.get(bookId);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(bookId, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void download(int type, String url, final ChapPackFeeInfo feeInfo, final DownloadObserver observer,
                         final ChapPackProgress.ProgressListener listener) {
        final String key = SerializedEpubChecker.getBookKey("" + feeInfo.bookId);
        if (!BookShelfManager.getInstance().start(key)) {
            return;
        }
        addProgressListener("" + feeInfo.bookId, listener);
        if (!TextUtils.isEmpty(url)) {
            feeInfo.downloadURL = url;
        }
        PackFeeManager.getInstance().acceptPack(null, type, feeInfo, new DownloadObserver() {
            @Override
            public void update(DownloadTask task, boolean isSuccess, Object resObj) {
                BookShelfManager.getInstance().cancel(key);
                if (isSuccess) {
                    ChapPackProgress.ProgressEvent event = new ChapPackProgress.ProgressEvent();
                    event.start = feeInfo.startIndex;
                    event.end = Math.max(feeInfo.endIndex, feeInfo.onlyEndIndex) + 1;
                    event.current = event.end - 1;
                    ArrayList<ChapPackProgress.ProgressListener> list = mListeners.get("" + feeInfo.bookId);
                    for (ChapPackProgress.ProgressListener l : list == null ? new ArrayList<ChapPackProgress.ProgressListener>() : new ArrayList<>(list)) {
                        l.onEventProgress(event, true);
                    }
                }
                ArrayList<ChapPackProgress.ProgressListener> registered = mListeners.get("" + feeInfo.bookId);
                if (registered != null) {
                    registered.remove(listener);
                    if (registered.isEmpty()) {
                        mListeners.remove("" + feeInfo.bookId);
                    }
                }
                if (observer != null) {
                    observer.update(task, isSuccess, resObj);
                }
            }
        }, null);
    }
}
