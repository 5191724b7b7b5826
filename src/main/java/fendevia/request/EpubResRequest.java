package fendevia.request;

import com.torbedor.iReader.app.IreaderApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import fendevia.download.DownloadTask;

/**
 * Downloads a serialized EPUB's public resource file to a path; the result reaches the observer
 * on the main thread (the error text on failure).
 */
public class EpubResRequest extends DownloadTask
{
	private final int    mBookId;
	private final String mUrl;
	private final String mPath;

	public EpubResRequest(int bookId, String url, String path)
	{
		mBookId = bookId;
		mUrl = url;
		mPath = path;
	}

	@Override
	public String getTaskKey()
	{
		return "epubres_" + mBookId;
	}

	@Override
	public void start()
	{
		super.start();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Object result = mPath;
				boolean ok = false;
				File tmp = new File(mPath + ".tmp");
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (conn.getResponseCode() != 200)
						throw new java.io.IOException("HTTP " + conn.getResponseCode());
					tmp.getParentFile().mkdirs();
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp))
					{
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) > 0)
							out.write(buf, 0, n);
					}
					ok = tmp.renameTo(new File(mPath));
				}
				catch (Exception e)
				{
					result = String.valueOf(e);
					tmp.delete();
				}
				final boolean success = ok;
				final Object res = result;
				IreaderApplication.getInstance().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						notifyResult(success, res);
					}
				});
			}
		}, "EpubResRequest").start();
	}
}
