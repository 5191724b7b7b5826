package fendevia.drm;

import com.torbedor.iReader.app.IreaderApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import fendevia.download.DownloadListener;

/**
 * Downloads one file (a chapter, a resource) to a path on a background thread; the listener hears
 * on the main thread (the path, or the error text).
 */
public class ChapterDownloader extends BaseDownloadTask
{
	private final int    mBookId;
	private final String mUrl;
	private final String mPath;
	private final String mType;
	private volatile boolean mCancelled;

	public ChapterDownloader(int bookId, String url, String path, boolean overwrite, String type)
	{
		mBookId = bookId;
		mUrl = url;
		mPath = path;
		mType = type;
	}

	public void setListener(DownloadListener listener)
	{
		setObserver(listener);
	}

	@Override
	protected int getBookId()
	{
		return mBookId;
	}

	@Override
	public String getTaskKey()
	{
		return mType + "_" + mBookId + "_" + mPath;
	}

	@Override
	public void cancel()
	{
		super.cancel();
		mCancelled = true;
	}

	@Override
	public void start()
	{
		super.start();
		mCancelled = false;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String error = null;
				File tmp = new File(mPath + ".tmp");
				HttpURLConnection conn = null;
				try
				{
					conn = (HttpURLConnection) new URL(mUrl).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (conn.getResponseCode() != 200)
						throw new IOException("HTTP " + conn.getResponseCode());
					tmp.getParentFile().mkdirs();
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp))
					{
						byte[] buf = new byte[8192];
						int n;
						while (!mCancelled && (n = in.read(buf)) > 0)
							out.write(buf, 0, n);
					}
					if (mCancelled || !tmp.renameTo(new File(mPath)))
						throw new IOException(mCancelled ? "cancelled" : "rename failed");
				}
				catch (Exception e)
				{
					error = String.valueOf(e);
					tmp.delete();
				}
				finally
				{
					if (conn != null)
						conn.disconnect();
				}
				final String failure = error;
				IreaderApplication.getInstance().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (failure == null)
						{
							finishTask();
							notifyResult(true, mPath);
						}
						else
						{
							fail(failure);
						}
					}
				});
			}
		}, "ChapterDownloader").start();
	}
}
