package fendevia.report;

/**
 * Told the outcome of an ApiUploadTask that did not succeed: 0 no network, 1 upload failed.
 */
public interface StatusCallback
{
	void onStatus(int code);
}
