package fendevia.download;

/**
 * The listener form of DownloadObserver that downloaders take.
 */
public interface DownloadListener extends DownloadObserver
{
}
