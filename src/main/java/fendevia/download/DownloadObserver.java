package fendevia.download;

/**
 * Told once when a download task ends: whether it succeeded, and its result or error.
 */
public interface DownloadObserver
{
	void update(DownloadTask task, boolean isSuccess, Object resObj);
}
