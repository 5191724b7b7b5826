package fendevia.download;

/**
 * One file fetched for a reader resource: where from and where to.
 */
public class DownloadTask {
    public final String url;
    public final String path;

    public DownloadTask(String url, String path) {
        this.url = url;
        this.path = path;
    }
}
