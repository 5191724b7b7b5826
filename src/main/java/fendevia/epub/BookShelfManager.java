package fendevia.epub;

import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

/**
 * Shelf-side access to the serial EPUB downloads.
 */
public class BookShelfManager {
    private static final BookShelfManager sInstance = new BookShelfManager();
    private final Downloader mDownloader = new Downloader();

    public static BookShelfManager getInstance() {
        return sInstance;
    }

    public Downloader getDownloader() {
        return mDownloader;
    }

    public static class Downloader {
        public boolean isDownloading(String path) {
            DOWNLOAD_INFO info = DownloadManager.getInstance().getDownloadInfo(path);
            return info != null && info.downloadStatus != 4;
        }

        public void resume(String path) {
            DownloadManager.getInstance().resumeTask(path);
        }
    }
}
