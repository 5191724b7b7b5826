package fendevia.download;

public interface DownloadObserver {
    void update(DownloadTask task, boolean isSuccess, Object resourceInfo);
}
