package fendevia.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the iciba dictionary SDK's data updater (third party): holds what DictUpdateTask
 * reads and writes (local data version, last check time in SharedPreferences) and runs the task.
 */
public class DictUpdater
{
	static long CHECK_INTERVAL = 24L * 60 * 60 * 1000;

	Context context;
	int localVersion;
	DictDownloader downloader;

	public DictUpdater(Context context, int localVersion)
	{
		this.context = context;
		this.localVersion = localVersion;
	}

	public void check()
	{
		new Thread(new DictUpdateTask(this)).start();
	}

	long getLong(String key, long def)
	{
		return prefs().getLong(key, def);
	}

	void saveLong(String key, long value)
	{
		prefs().edit().putLong(key, value).commit();
	}

	/** The downloaded data file is there and not empty. */
	boolean isAvailable()
	{
		return downloader != null && downloader.file != null && downloader.file.length() > 0;
	}

	private SharedPreferences prefs()
	{
		return context.getSharedPreferences("iciba_dict", Context.MODE_PRIVATE);
	}
}
