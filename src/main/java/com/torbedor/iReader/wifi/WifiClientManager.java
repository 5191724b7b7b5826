package com.torbedor.iReader.wifi;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.local.fileindex.FileIndexItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends local books to a Wi-Fi transfer server (another device on the network, at the address it
 * shows): its book list (GET /books), the types it takes (GET /types) and one upload per book
 * (POST /upload?name=). The send queue is kept here and sent one book at a time; its state is
 * only changed on the main thread, and each change goes out through ActionManager:
 * ACTION_WIFI_SENDING {current, total, error}, ACTION_WIFI_SENDING_DATACHANGED {list: indexes in
 * the local list}, ACTION_WIFI_SENDING_DUMPEPUB {list, dumpList}, and the ordered
 * ACTION_WIFI_SENDING_LAST_FAIL {msg} and ACTION_WIFI_SERVER_EXIT.
 */
public class WifiClientManager
{
	public interface ActionListener<T>
	{
		void onSuccess(T data);

		void onFail(int code, String desc);
	}

	public static final int STATUS_NONE    = 0;
	public static final int STATUS_SENDING = 1;
	public static final int STATUS_WAITING = 2;
	public static final int STATUS_FAIL    = 4;
	public static final int STATUS_DONE    = 5;

	private static final int CHUNK = 16 * 1024;

	private static WifiClientManager sInstance;

	private final Handler         mHandler  = new Handler(Looper.getMainLooper());
	private final ExecutorService mRequests = Executors.newCachedThreadPool();
	private final ExecutorService mSender   = Executors.newSingleThreadExecutor();

	private String                        mServerUrl;
	private final Set<String>             mServerBooks = new HashSet<String>();
	private List<FileIndexItem>           mLocalList   = new ArrayList<FileIndexItem>();
	private final ArrayList<FileIndexItem> mSendList   = new ArrayList<FileIndexItem>();
	private FileIndexItem                 mSending;
	private AtomicBoolean                 mCancel;
	private int                           mTotal;
	private int                           mDone;
	private int                           mError;

	public static synchronized WifiClientManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new WifiClientManager();
		}
		return sInstance;
	}

	public void setServerUrl(String url)
	{
		mServerUrl = url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public void setLocalBooklist(List<FileIndexItem> list)
	{
		mLocalList = list == null ? new ArrayList<FileIndexItem>() : list;
	}

	/** The send queue; the same list all along, changed in place. */
	public List<FileIndexItem> getSendList()
	{
		return mSendList;
	}

	public FileIndexItem getSendingItem()
	{
		return mSending;
	}

	public void loadServerBooklist(ActionListener<Void> listener)
	{
		refreshServerBooklist(listener);
	}

	/** Asks the server which books it holds; local books it holds show as sent. */
	public void refreshServerBooklist(final ActionListener<Void> listener)
	{
		request("/books", new ActionListener<String>()
		{
			@Override
			public void onSuccess(String data)
			{
				try
				{
					JSONArray books = new JSONArray(data);
					mServerBooks.clear();
					for (int i = 0; i < books.length(); i++)
					{
						mServerBooks.add(books.getJSONObject(i).optString("name"));
					}
				}
				catch (Exception e)
				{
					listener.onFail(-2, e.toString());
					return;
				}
				for (FileIndexItem item : mLocalList)
				{
					if (item.mUploadStatus == STATUS_NONE && mServerBooks.contains(item.mFileName))
					{
						item.mUploadStatus = STATUS_DONE;
					}
				}
				listener.onSuccess(null);
			}

			@Override
			public void onFail(int code, String desc)
			{
				listener.onFail(code, desc);
			}
		});
	}

	public void loadSupportTypelist(final ActionListener<List<String>> listener)
	{
		request("/types", new ActionListener<String>()
		{
			@Override
			public void onSuccess(String data)
			{
				try
				{
					JSONArray types = new JSONArray(data);
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < types.length(); i++)
					{
						list.add(types.getString(i).toUpperCase());
					}
					listener.onSuccess(list);
				}
				catch (Exception e)
				{
					listener.onFail(-2, e.toString());
				}
			}

			@Override
			public void onFail(int code, String desc)
			{
				listener.onFail(code, desc);
			}
		});
	}

	/**
	 * Queues the books. Unless confirmed, books the server already holds are not sent: the
	 * DUMPEPUB broadcast asks first.
	 */
	public void sendBooks(ArrayList<FileIndexItem> items, boolean confirmed)
	{
		if (items == null || items.isEmpty())
		{
			return;
		}
		ArrayList<FileIndexItem> dump = new ArrayList<FileIndexItem>();
		for (FileIndexItem item : items)
		{
			if (mServerBooks.contains(item.mFileName))
			{
				dump.add(item);
			}
		}
		if (!confirmed && !dump.isEmpty())
		{
			Intent intent = new Intent("ACTION_WIFI_SENDING_DUMPEPUB");
			intent.putExtra("list", new ArrayList<FileIndexItem>(items));
			intent.putExtra("dumpList", dump);
			ActionManager.sendBroadcast(intent);
			return;
		}
		if (mSending == null && !hasWaiting())
		{
			mTotal = mDone = mError = 0;
		}
		for (FileIndexItem item : items)
		{
			if (item.mUploadStatus == STATUS_SENDING || item.mUploadStatus == STATUS_WAITING)
			{
				continue;
			}
			item.mUploadStatus = STATUS_WAITING;
			item.mUploadSize = 0;
			item.mTotalSize = new File(item.mPath).length();
			if (!mSendList.contains(item))
			{
				mSendList.add(item);
			}
			mTotal++;
		}
		dataChanged(items);
		progress();
		sendNext();
	}

	/** Takes a book off the queue; one being sent is stopped. */
	public void removeSendItem(FileIndexItem item)
	{
		if (item == null || !mSendList.remove(item))
		{
			return;
		}
		if (item.mUploadStatus == STATUS_WAITING || item.mUploadStatus == STATUS_SENDING)
		{
			mTotal--;
		}
		boolean wasSending = item == mSending;
		item.mUploadStatus = mServerBooks.contains(item.mFileName) ? STATUS_DONE : STATUS_NONE;
		item.mUploadSize = 0;
		if (wasSending)
		{
			mCancel.set(true);
			mSending = null;
		}
		dataChanged(java.util.Collections.singletonList(item));
		progress();
		if (wasSending)
		{
			sendNext();
		}
	}

	public void clearSendList()
	{
		while (!mSendList.isEmpty())
		{
			removeSendItem(mSendList.get(mSendList.size() - 1));
		}
	}

	/** Drops the server, the lists and the queue; a book being sent is stopped. */
	public void release()
	{
		if (mCancel != null)
		{
			mCancel.set(true);
		}
		mSending = null;
		for (FileIndexItem item : mSendList)
		{
			item.mUploadStatus = STATUS_NONE;
		}
		mSendList.clear();
		mServerBooks.clear();
		mLocalList = new ArrayList<FileIndexItem>();
		mServerUrl = null;
		mTotal = mDone = mError = 0;
	}

	private boolean hasWaiting()
	{
		for (FileIndexItem item : mSendList)
		{
			if (item.mUploadStatus == STATUS_WAITING)
			{
				return true;
			}
		}
		return false;
	}

	private void sendNext()
	{
		if (mSending != null)
		{
			return;
		}
		FileIndexItem next = null;
		for (FileIndexItem item : mSendList)
		{
			if (item.mUploadStatus == STATUS_WAITING)
			{
				next = item;
				break;
			}
		}
		if (next == null)
		{
			return;
		}
		final FileIndexItem item = next;
		final AtomicBoolean cancel = new AtomicBoolean();
		final String url = mServerUrl;
		mSending = item;
		mCancel = cancel;
		item.mUploadStatus = STATUS_SENDING;
		dataChanged(java.util.Collections.singletonList(item));
		progress();
		mSender.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String error = null;
				boolean serverGone = false;
				HttpURLConnection conn = null;
				try
				{
					File file = new File(item.mPath);
					conn = open(url + "/upload?name=" + URLEncoder.encode(item.mFileName, "UTF-8"));
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(file.length());
					InputStream in = new FileInputStream(file);
					OutputStream out = null;
					try
					{
						out = conn.getOutputStream();
						byte[] buf = new byte[CHUNK];
						long sent = 0;
						int n;
						while ((n = in.read(buf)) > 0 && !cancel.get())
						{
							out.write(buf, 0, n);
							sent += n;
							final long uploaded = sent;
							post(cancel, new Runnable()
							{
								@Override
								public void run()
								{
									item.mUploadSize = uploaded;
									progress();
								}
							});
						}
					}
					finally
					{
						in.close();
					}
					if (cancel.get())
					{
						return;
					}
					out.close();
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK)
					{
						String body = read(conn.getErrorStream());
						error = new JSONObject(body).optString("msg", String.valueOf(code));
					}
				}
				catch (FileNotFoundException e)
				{
					error = e.toString();
				}
				catch (IOException e)
				{
					serverGone = true;
				}
				catch (Exception e)
				{
					error = e.toString();
				}
				finally
				{
					if (conn != null)
					{
						conn.disconnect();
					}
				}
				final String failMsg = error;
				final boolean exit = serverGone;
				post(cancel, new Runnable()
				{
					@Override
					public void run()
					{
						onSent(item, failMsg, exit);
					}
				});
			}
		});
	}

	private void onSent(FileIndexItem item, String error, boolean serverGone)
	{
		mSending = null;
		mDone++;
		List<FileIndexItem> changed = new ArrayList<FileIndexItem>();
		changed.add(item);
		if (!serverGone && error == null)
		{
			item.mUploadStatus = STATUS_DONE;
			item.mUploadSize = item.mTotalSize;
			mServerBooks.add(item.mFileName);
		}
		else
		{
			item.mUploadStatus = STATUS_FAIL;
			mError++;
		}
		if (serverGone)
		{
			// The rest can't go either.
			for (FileIndexItem other : mSendList)
			{
				if (other.mUploadStatus == STATUS_WAITING)
				{
					other.mUploadStatus = STATUS_FAIL;
					mDone++;
					mError++;
					changed.add(other);
				}
			}
		}
		dataChanged(changed);
		progress();
		if (serverGone)
		{
			ActionManager.sendOrderedBroadcast(new Intent("ACTION_WIFI_SERVER_EXIT"));
			return;
		}
		if (error != null)
		{
			Intent intent = new Intent("ACTION_WIFI_SENDING_LAST_FAIL");
			intent.putExtra("msg", APP.getAppContext().getString(R.string.wifi_client_upload_fail_book, item.mFileName, error));
			ActionManager.sendOrderedBroadcast(intent);
		}
		sendNext();
	}

	private void progress()
	{
		Intent intent = new Intent("ACTION_WIFI_SENDING");
		intent.putExtra("current", mDone);
		intent.putExtra("total", mTotal);
		intent.putExtra("error", mError);
		ActionManager.sendBroadcast(intent);
	}

	private void dataChanged(List<FileIndexItem> items)
	{
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		for (FileIndexItem item : items)
		{
			for (int i = 0; i < mLocalList.size(); i++)
			{
				if (mLocalList.get(i) == item)
				{
					indexes.add(i);
				}
			}
		}
		Intent intent = new Intent("ACTION_WIFI_SENDING_DATACHANGED");
		intent.putExtra("list", indexes);
		ActionManager.sendBroadcast(intent);
	}

	/** Runs on the main thread unless the upload it belongs to was stopped meanwhile. */
	private void post(final AtomicBoolean cancel, final Runnable task)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!cancel.get())
				{
					task.run();
				}
			}
		});
	}

	private void request(final String path, final ActionListener<String> listener)
	{
		final String url = mServerUrl;
		mRequests.execute(new Runnable()
		{
			@Override
			public void run()
			{
				int code = -1;
				String body = null;
				String error = null;
				try
				{
					HttpURLConnection conn = open(url + path);
					code = conn.getResponseCode();
					body = read(code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
					conn.disconnect();
				}
				catch (Exception e)
				{
					code = code == HttpURLConnection.HTTP_OK ? -1 : code;
					error = e.toString();
				}
				final int result = code;
				final String data = body;
				final String desc = error != null ? error : data;
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (result == HttpURLConnection.HTTP_OK)
						{
							listener.onSuccess(data);
						}
						else
						{
							listener.onFail(result, desc);
						}
					}
				});
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(15000);
		return conn;
	}

	private static String read(InputStream in) throws IOException
	{
		if (in == null)
		{
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
		{
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
