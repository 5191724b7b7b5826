package fendevia.util;

import com.torbedor.iReader.tools.LOG;

/**
 * The app's log, under the tag "fendevia".
 */
public class Logger2
{
	private static final String TAG = "fendevia";

	public static void logThrowable(Throwable e)
	{
		LOG.E(TAG, String.valueOf(e), e);
	}

	public static void logInfo(String msg)
	{
		LOG.I(TAG, msg);
	}

	public static void logError(String msg)
	{
		LOG.E(TAG, msg);
	}
}
