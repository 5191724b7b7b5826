package fendevia.report;

import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the errors the app's jobs meet: each is logged and the last ones are kept.
 */
public class ErrorReporter
{
	private static final int MAX_KEPT = 50;
	private static final ErrorReporter sInstance = new ErrorReporter();

	private final List<String> mReports = Collections.synchronizedList(new ArrayList<String>());

	public static ErrorReporter getInstance()
	{
		return sInstance;
	}

	public void report(String where, Throwable error, int level)
	{
		String text = where + " [" + level + "] " + error;
		LOG.E("ErrorReporter", text, error);
		synchronized (mReports)
		{
			if (mReports.size() >= MAX_KEPT) mReports.remove(0);
			mReports.add(text);
		}
	}

	/** The kept reports, oldest first. */
	public List<String> getReports()
	{
		synchronized (mReports)
		{
			return new ArrayList<>(mReports);
		}
	}
}
