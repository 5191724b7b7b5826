package com.torbedor.iReader.core.download.logic;

import android.util.Base64;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.base.VoiceActionCallback;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.fee.ClubFeeRequest;
import com.torbedor.iReader.voice.fee.FeeResponse;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The running batch downloads (whole books, albums). Each download registers a stopper while it
 * runs; stopAllDownloads stops them all, as when the user logs out.
 * Audio chapters download one at a time into {@link #getAlbumDir(int)} (the chapter's audio as
 * chapterId.mp3 beside chapterId.json, the album's name and type in album.json); a chapter that
 * is not free downloads only after the server's fee check says it is paid.
 */
public class BatchDownloaderManager
{
	private static final BatchDownloaderManager sInstance = new BatchDownloaderManager();

	/** Told of each status change of a task, on the main thread. */
	public interface TaskListener
	{
		void onTaskStatus(ChapterBean task);
	}

	private final List<Runnable> mStoppers = new ArrayList<>();
	private final List<ChapterBean> mTasks = new ArrayList<>();
	private final List<TaskListener> mListeners = new CopyOnWriteArrayList<>();
	private Thread mWorker;

	public static BatchDownloaderManager instance()
	{
		return sInstance;
	}

	public static File getAlbumDir(int albumId)
	{
		return new File(PATH.getBookDir(), "voice/" + albumId);
	}

	public void addTaskListener(TaskListener listener)
	{
		mListeners.add(listener);
	}

	public void removeTaskListener(TaskListener listener)
	{
		mListeners.remove(listener);
	}

	public synchronized void stopAllDownloads()
	{
		for (Runnable stopper : new ArrayList<>(mStoppers))
		{
			stopper.run();
		}
		mStoppers.clear();
		for (ChapterBean task : getTasks())
		{
			stop(task);
		}
	}

	/** Queues the album's chapters that are neither queued nor downloaded. */
	public void addTasks(String albumName, List<ChapterBean> chapters)
	{
		for (ChapterBean chapter : chapters)
		{
			if (isTaskExist(chapter.mBookId, chapter.mChapterId, chapter.mType))
			{
				continue;
			}
			chapter.mBookName = albumName;
			chapter.downloadStatus = 3;
			synchronized (this)
			{
				mTasks.add(chapter);
			}
			notifyStatus(chapter);
		}
		schedule();
	}

	/** True when the chapter is queued or already downloaded. */
	public synchronized boolean isTaskExist(int bookId, int chapterId, int type)
	{
		for (ChapterBean task : mTasks)
		{
			if (task.mBookId == bookId && task.mChapterId == chapterId && task.mType == type)
			{
				return true;
			}
		}
		return new File(getAlbumDir(bookId), chapterId + ".mp3").exists();
	}

	public synchronized int getNoneFinishTaskCount()
	{
		return mTasks.size();
	}

	public synchronized List<ChapterBean> getTasks()
	{
		return new ArrayList<>(mTasks);
	}

	public synchronized boolean hasRunningTask()
	{
		for (ChapterBean task : mTasks)
		{
			if (task.downloadStatus == 1 || task.downloadStatus == 3 || task.downloadStatus == -2)
			{
				return true;
			}
		}
		return false;
	}

	public void stop(ChapterBean task)
	{
		if (task.downloadStatus != 8)
		{
			setStatus(task, 2);
		}
	}

	public void restart(ChapterBean task)
	{
		setStatus(task, 3);
		schedule();
	}

	public void remove(ChapterBean task)
	{
		synchronized (this)
		{
			mTasks.remove(task);
		}
		task.downloadStatus = 0;
		new File(getAlbumDir(task.mBookId), task.mChapterId + ".tmp").delete();
		notifyStatus(task);
	}

	/** Asks the server again whether the chapter is paid; paid chapters are queued again. */
	public void checkFee(final ChapterBean task)
	{
		ArrayList<Integer> ids = new ArrayList<>();
		ids.add(task.mChapterId);
		VoicePlayer.getInstance().requestFee(new ClubFeeRequest(task.mType, false, task.mBookId, ids, ClubFeeRequest.FROM_DOWN_PAGE,
				ClubFeeRequest.ACTION_DOWN, new VoiceActionCallback<FeeResponse>()
				{
					@Override
					public void onActionSuccess(FeeResponse result)
					{
						if (result.paid)
						{
							task.mIsFree = true;
							restart(task);
						}
						else
						{
							setStatus(task, 8);
							APP.showToast(R.string.voice_need_fee);
						}
					}

					@Override
					public void onActionFailed(int code, String msg)
					{
						setStatus(task, -1);
					}
				}));
	}

	private void setStatus(ChapterBean task, int status)
	{
		task.downloadStatus = status;
		notifyStatus(task);
	}

	private void notifyStatus(final ChapterBean task)
	{
		PluginRely.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				for (TaskListener listener : mListeners)
				{
					listener.onTaskStatus(task);
				}
			}
		});
	}

	private synchronized ChapterBean nextTask()
	{
		for (ChapterBean task : mTasks)
		{
			if (task.downloadStatus == 3)
			{
				return task;
			}
		}
		mWorker = null;
		return null;
	}

	private synchronized void schedule()
	{
		if (mWorker != null)
		{
			return;
		}
		mWorker = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ChapterBean task;
				while ((task = nextTask()) != null)
				{
					if (!task.mIsFree)
					{
						task.downloadStatus = -2;
						checkFee(task);
						continue;
					}
					setStatus(task, 1);
					boolean done = download(task);
					synchronized (BatchDownloaderManager.this)
					{
						if (done)
						{
							mTasks.remove(task);
						}
					}
					if (task.downloadStatus == 1)
					{
						setStatus(task, done ? 4 : -1);
					}
				}
			}
		}, "VoiceDownload");
		mWorker.setDaemon(true);
		mWorker.start();
	}

	private static boolean download(ChapterBean task)
	{
		try
		{
			JSONObject body = new JSONObject(HttpChannel.fetch(URL.appendURLParam(URL.URL_VOICE_AUDIO + "albumId=" + task.mBookId + "&chapterId="
					+ task.mChapterId), null)).getJSONObject("body");
			byte[] audio = Base64.decode(body.getString("audio"), Base64.DEFAULT);
			File dir = getAlbumDir(task.mBookId);
			dir.mkdirs();
			write(new File(dir, "album.json"), new JSONObject().put("albumName", task.mBookName).put("type", task.mType).toString().getBytes("UTF-8"));
			write(new File(dir, task.mChapterId + ".json"), new JSONObject().put("name", task.mChapterName).put("duration", task.mDuration)
					.toString().getBytes("UTF-8"));
			File tmp = new File(dir, task.mChapterId + ".tmp");
			write(tmp, audio);
			return task.downloadStatus == 1 && tmp.renameTo(new File(dir, task.mChapterId + ".mp3"));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static void write(File file, byte[] data) throws Exception
	{
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			out.write(data);
		}
		finally
		{
			out.close();
		}
	}
}
