package fendevia.epub;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;

import fendevia.download.DownloadObserver;
import fendevia.download.DownloadTask;
import fendevia.task.Task;
import fendevia.task.TaskListener;

/**
 * The pack fee flow of serial EPUB books under the name the cloud shelf calls: hands the pack to
 * OrderDispatcher, whose ChapPackTask asks the server whether the user owns the pack; only an
 * owned pack is downloaded. The observer hears success or failure on the main thread.
 */
public class PackFeeManager {
    private static final PackFeeManager sInstance = new PackFeeManager();

    public static PackFeeManager getInstance() {
        return sInstance;
    }

    public void acceptPack(BookCatalog catalog, int from, final ChapPackFeeInfo feeInfo, final DownloadObserver observer, Object extra) {
        final String path = PATH.getSerializedEpubBookDir(feeInfo.bookId) + feeInfo.bookName;
        final DownloadTask task = new DownloadTask() {
            @Override
            public String getTaskKey() {
                return path;
            }
        };
        OrderDispatcher.getInstance().dispatchChapPackWithCallback(catalog, from, feeInfo, new TaskListener() {
            @Override
            public void update(Task t, boolean success, Object data) {
                if (observer != null) {
                    observer.update(task, success, feeInfo);
                }
            }
        }, null);
    }
}
