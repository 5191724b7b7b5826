package fendevia.epub;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;

import fendevia.download.DownloadListener;
import fendevia.drm.DrmTokenTask;

/**
 * Downloads one chapter of a serialized EPUB (the chapter file, then its DRM token unless the
 * order skips DRM) through DrmTokenTask. Its key is the chapter file; getPath is the book file.
 */
public class DownloadTask extends ReadOrderTask {
    private final BookCatalog catalog;
    private final DownloadInfo downloadInfo;
    private boolean onlineReader;
    private DrmTokenTask drmTask;

    public DownloadTask(BookCatalog catalog, DownloadInfo downloadInfo) {
        super(PATH.getSerializedEpubChapPathName(downloadInfo.bookId, downloadInfo.chapterId), TYPE_CHAPTER);
        this.catalog = catalog;
        this.downloadInfo = downloadInfo;
    }

    public String getPath() {
        int bookId = catalog != null && catalog.bookId > 0 ? catalog.bookId : downloadInfo.bookId;
        return PATH.getSerializedEpubBookDir(bookId) + PATH.getRealSerializedepubBookName(downloadInfo.bookName);
    }

    public void setOnlineReader(boolean onlineReader) {
        this.onlineReader = onlineReader;
    }

    @Override
    protected void execute() {
        drmTask = new DrmTokenTask(downloadInfo, onlineReader);
        drmTask.setObserver(new DownloadListener() {
            @Override
            public void update(fendevia.download.DownloadTask task, boolean isSuccess, Object resObj) {
                notifyResult(isSuccess, resObj);
            }
        });
        drmTask.start();
    }

    @Override
    public void cancel() {
        super.cancel();
        if (drmTask != null) {
            drmTask.cancel();
        }
    }
}
