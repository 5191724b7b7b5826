package com.torbedor.iReader.voice.media;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Base64;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.base.VoiceActionCallback;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.fee.ClubFeeRequest;
import com.torbedor.iReader.voice.fee.FeeResponse;
import com.torbedor.iReader.voice.util.FileCache;
import com.torbedor.net.HttpChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONObject;

import fendevia.proxy.ProxyRequestHandler;
import fendevia.proxy.ProxyRequestListener;
import fendevia.proxy.ProxyServer;

/**
 * Plays an audio book's chapters with Android's MediaPlayer. A chapter that is not free is
 * played only after the server's fee check says it is paid (fee checks wait in one queue, in
 * ClubFeeRequest order). The audio comes through the local proxy, which keeps each chapter's
 * file in the voice cache and serves it with byte ranges.
 */
public class VoicePlayer implements ProxyRequestListener
{
	public static final int STATE_IDLE    = 0;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED  = 4;

	private static final int MAX_CACHED_FILES = 20;
	private static final int TRIM_COUNT       = 5;

	private static VoicePlayer sInstance;

	public ChapterBean playingChapter;
	public String      playingTitle;

	private MediaPlayer mPlayer;
	private int         mPlayState = STATE_IDLE;
	private final Map<Integer, ChapterBean>               mCached   = new HashMap<>();
	private final PriorityBlockingQueue<ClubFeeRequest> mFeeQueue = new PriorityBlockingQueue<>();
	private Thread mFeeWorker;

	public static synchronized VoicePlayer getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new VoicePlayer();
		}
		return sInstance;
	}

	public ChapterBean getCurrentChapter()
	{
		return playingChapter;
	}

	public ChapterBean getCachedChapter(int bookId)
	{
		return mCached.get(bookId);
	}

	public int getPlayState()
	{
		return mPlayState;
	}

	public static File getCacheDir()
	{
		return new File(PATH.getCacheDir(), "voice");
	}

	/**
	 * Plays the chapter: at once when free, else after the fee check.
	 */
	public void play(final ChapterBean chapter)
	{
		stopPlayer();
		playingChapter = chapter;
		playingTitle = chapter.mChapterName;
		mCached.put(chapter.mBookId, chapter);
		VoiceMediaManager.getInstance().setChapter(chapter);
		if (chapter.mIsFree)
		{
			start(chapter);
			return;
		}
		ArrayList<Integer> ids = new ArrayList<>();
		ids.add(chapter.mChapterId);
		requestFee(new ClubFeeRequest(chapter.mType, false, chapter.mBookId, ids, ClubFeeRequest.FROM_PLAY_PAGE,
				ClubFeeRequest.ACTION_PLAY, new VoiceActionCallback<FeeResponse>()
				{
					@Override
					public void onActionSuccess(FeeResponse result)
					{
						if (chapter != playingChapter)
						{
							return;
						}
						if (result.paid)
						{
							start(chapter);
						}
						else
						{
							APP.showToast(R.string.voice_need_fee);
							setPlayState(STATE_IDLE, true);
						}
					}

					@Override
					public void onActionFailed(int code, String msg)
					{
						APP.showToast(R.string.tip_internet_error);
						if (chapter == playingChapter)
						{
							setPlayState(STATE_IDLE, true);
						}
					}
				}));
	}

	/**
	 * Queues a fee check; the worker runs the queue's first request (buy, then play, ...) next.
	 */
	public synchronized void requestFee(ClubFeeRequest request)
	{
		mFeeQueue.add(request);
		if (mFeeWorker == null)
		{
			mFeeWorker = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					while (true)
					{
						try
						{
							runFee(mFeeQueue.take());
						}
						catch (InterruptedException e)
						{
							return;
						}
					}
				}
			}, "ClubFee");
			mFeeWorker.setDaemon(true);
			mFeeWorker.start();
		}
	}

	private void runFee(final ClubFeeRequest request)
	{
		if (request.isCanceled)
		{
			return;
		}
		request.mStatus = ClubFeeRequest.STATUS_RUNN;
		final FeeResponse response = new FeeResponse();
		response.bookId = request.bookId;
		response.chapterId = request.getFirstChapterId();
		String error = null;
		try
		{
			JSONObject body = new JSONObject(HttpChannel.fetch(URL.appendURLParam(URL.URL_VOICE_FEE + "albumId=" + request.bookId
					+ "&chapterId=" + response.chapterId + "&action=" + request.action), null)).getJSONObject("body");
			response.paid = body.optBoolean("paid");
			response.price = body.optInt("price");
			response.msg = body.optString("msg");
		}
		catch (Exception e)
		{
			error = e.toString();
		}
		final String failure = error;
		PluginRely.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (request.callback == null || request.isCanceled)
				{
					return;
				}
				if (failure == null)
				{
					request.callback.onActionSuccess(response);
				}
				else
				{
					request.callback.onActionFailed(-1, failure);
				}
			}
		});
	}

	private void start(final ChapterBean chapter)
	{
		try
		{
			if (!ProxyServer.getInstance().isRunning())
			{
				ProxyServer.getInstance().start(this, 0);
			}
			mPlayer = new MediaPlayer();
			mPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
			mPlayer.setDataSource(ProxyServer.getInstance().getBaseUrl() + "/" + chapter.mBookId + "/" + chapter.mChapterId + ".mp3");
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					mp.start();
					setPlayState(STATE_PLAYING, false);
					PluginRely.play(chapter.mBookId, chapter.mBookName, chapter.mChapterId, chapter.mChapterName, chapter.mType);
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					setPlayState(STATE_IDLE, true);
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					APP.showToast(R.string.str_tts_play_failed);
					setPlayState(STATE_IDLE, true);
					return true;
				}
			});
			mPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			LOG.e(e);
			setPlayState(STATE_IDLE, true);
		}
	}

	public void pause()
	{
		if (mPlayer != null && mPlayState == STATE_PLAYING)
		{
			mPlayer.pause();
			setPlayState(STATE_PAUSED, true);
		}
	}

	public void resume()
	{
		if (mPlayer != null && mPlayState == STATE_PAUSED)
		{
			mPlayer.start();
			setPlayState(STATE_PLAYING, true);
		}
	}

	public void stop()
	{
		stopPlayer();
		setPlayState(STATE_IDLE, true);
	}

	private void stopPlayer()
	{
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * notify: tell the play-state listeners (as PluginRely's player state: 3 playing, 4 paused,
	 * 0 stopped).
	 */
	public void setPlayState(int state, boolean notify)
	{
		mPlayState = state;
		if (notify)
		{
			PluginRely.notifyPlayerState(state);
		}
	}

	// ---- local proxy

	@Override
	public boolean supportsRange()
	{
		return true;
	}

	/**
	 * uri "/bookId/chapterId.mp3": the cached file, fetched from the server first when missing.
	 */
	@Override
	public void handleRequest(OutputStream out, String uri, int first, int last) throws Exception
	{
		String[] parts = uri == null ? new String[0] : uri.split("/");
		if (parts.length < 3)
		{
			ProxyRequestHandler.send404(out, uri);
			return;
		}
		int bookId = Integer.parseInt(parts[1]);
		int chapterId = Integer.parseInt(parts[2].replace(".mp3", ""));
		File file = new File(getCacheDir(), bookId + "_" + chapterId + ".mp3");
		if (!file.exists())
		{
			JSONObject body = new JSONObject(HttpChannel.fetch(URL.appendURLParam(URL.URL_VOICE_AUDIO + "albumId=" + bookId + "&chapterId=" + chapterId), null))
					.optJSONObject("body");
			if (body == null)
			{
				ProxyRequestHandler.send404(out, uri);
				return;
			}
			new FileCache(getCacheDir(), ".mp3", MAX_CACHED_FILES, TRIM_COUNT).trimOldFiles();
			getCacheDir().mkdirs();
			byte[] audio = Base64.decode(body.getString("audio"), Base64.DEFAULT);
			FileOutputStream fos = new FileOutputStream(file);
			try
			{
				fos.write(audio);
				fos.close();
			}
			catch (Exception e)
			{
				fos.close();
				file.delete();
				throw e;
			}
		}
		int total = (int) file.length();
		int from = first < 0 ? 0 : first;
		int to = last < 0 || last >= total ? total - 1 : last;
		if (from > to)
		{
			ProxyRequestHandler.send500(out);
			return;
		}
		if (first < 0)
		{
			ProxyRequestHandler.sendHeader(out, total, ProxyRequestHandler.getMimeType(file.getName()));
		}
		else
		{
			ProxyRequestHandler.sendPartialHeader(out, to - from + 1, ProxyRequestHandler.getMimeType(file.getName()), from, to, total);
		}
		byte[] data = new byte[to - from + 1];
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		raf.seek(from);
		raf.readFully(data);
		raf.close();
		ProxyRequestHandler.writeBytes(out, data);
	}
}
