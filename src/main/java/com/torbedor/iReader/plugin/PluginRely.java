package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.AccountUtil;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import fendevia.history.ReadHistoryManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fendevia.devicefraud.DeviceIdReporter;


/**
 * The façade the app's parts use for the host's services: server requests, URL signing, toasts,
 * night mode, login state, resources, images, the shelf, the audio player's state and routing.
 */
public class PluginRely
{
	public static boolean mRefreshBookDetail;

	private static final String SP_LAST_PLAY_TASKER = "plugin_last_play_tasker_";
	private static final String[] MAIN_TABS = { "bookshelf", "bookstore", "welfare", "mine" };
	private static final int MSG_ADD_SHELF_FINISH = 920006;

	private static final CopyOnWriteArrayList<OnPlayStateChangedListener> sPlayStateCallbacks = new CopyOnWriteArrayList<>();
	private static Bundle sCurPlayTasker;
	private static int sPlayStateClub;
	private static List sPlaylist;

	/**
	 * Server answers: event 0 (error, the message) or 5 (response, the body text); extra holds the
	 * request's tag when one was given. Called on the main thread.
	 */
	public interface IPluginHttpListener
	{
		void onHttpEvent(int event, Object data, Object... extra);
	}

	public interface OnChapterLoadListener
	{
		void onError(Exception e);

		void onFinish(int allChapterCount, int currChapterBid, String chapterName, List list);
	}

	/**
	 * The audio player's events. Flags of onPlayerStateChanged: 0 stopped, 3 playing, 4 paused.
	 */
	public interface OnPlayStateChangedListener
	{
		void onMediaParepared(Bundle bundle, int flag);

		void cancel(int reason, int flag);

		void onMediaError(int errorNum, int errorCode, Exception e);

		void onPlayPositionChanged(Bundle bundle, int flag);

		void onBufferingProgressChanged(Bundle bundle, int flag);

		void onPlayerStateChanged(Bundle bundle, int flag);

		void loadPlayTasker(int chapNum, int chapIndex);

		void loadPlayTaskerFinish(Bundle bundle);

		void loadFeeTasker(Bundle bundle);
	}

	// ---- server requests

	/**
	 * A GET; with useCache the last good answer for the url stands in when the network fails.
	 */
	public static void getUrlString(boolean useCache, String url, IPluginHttpListener listener, Object tag)
	{
		getUrlString(useCache ? HttpChannel.CacheMode.NET_THEN_CACHE.getRequstType() : HttpChannel.CacheMode.NET_ONLY.getRequstType(), url, listener, tag);
	}

	/**
	 * As above; with cacheFirst a cached answer comes at once and the network's follows.
	 */
	public static void getUrlString(boolean useCache, boolean cacheFirst, String url, IPluginHttpListener listener, Object tag)
	{
		if (useCache && cacheFirst)
		{
			getUrlString(HttpChannel.CacheMode.CACHE_THEN_NET.getRequstType(), url, listener, tag);
		}
		else
		{
			getUrlString(useCache, url, listener, tag);
		}
	}

	/**
	 * A GET with a {@link HttpChannel.CacheMode} request type.
	 */
	public static void getUrlString(int requestType, String url, IPluginHttpListener listener, Object tag)
	{
		HttpChannel channel = newChannel(listener, tag);
		channel.setRequestMode(requestType);
		channel.getUrlString(url);
	}

	/**
	 * A form POST of body (already encoded as "k=v&..."), never cached.
	 */
	public static void postUrlString(boolean useCache, String url, IPluginHttpListener listener, Object tag, String body) throws UnsupportedEncodingException
	{
		byte[] data = (body == null ? "" : body).getBytes("UTF-8");
		newChannel(listener, tag).getUrlString(url, data);
	}

	private static HttpChannel newChannel(final IPluginHttpListener listener, final Object tag)
	{
		HttpChannel channel = new HttpChannel();
		channel.setOnHttpEventListener(new HttpEventListener()
		{
			@Override
			public void onHttpEvent(AbsHttpChannel ch, int eventType, Object param)
			{
				if (listener == null)
				{
					return;
				}
				if (tag == null)
				{
					listener.onHttpEvent(eventType, param);
				}
				else
				{
					listener.onHttpEvent(eventType, param, tag);
				}
			}
		});
		return channel;
	}

	/**
	 * Adds usr (when missing), timestamp and sign to params.
	 */
	public static void addSignParam(Map<String, String> params)
	{
		AccountUtil.addSignParams(params);
	}

	public static String appendURLParam(String url)
	{
		return URL.appendURLParam(url);
	}

	/**
	 * appendURLParam, with the device's risk-control id ("smboxid") from
	 * fendevia.devicefraud.DeviceIdReporter once it has one.
	 */
	public static String appendURLParamAndBoxId(String url)
	{
		String boxId = DeviceIdReporter.getDeviceId();
		if (!TextUtils.isEmpty(boxId) && url != null && !url.contains("smboxid="))
		{
			url += (url.contains("?") ? "&" : "?") + "smboxid=" + boxId;
		}
		return URL.appendURLParam(url);
	}

	public static String getUserName()
	{
		return Account.getInstance().getUserName();
	}

	public static boolean isLoginSuccess()
	{
		return Account.getInstance().isLoggedIn();
	}

	public static void login(Activity activity)
	{
		AccountHelper.startLogin(activity);
	}

	public static String getChannelId()
	{
		return String.valueOf(Device.CHANNEL_ID);
	}

	public static long getServerTimeOrPhoneTime()
	{
		return Util.getServerTimeOrPhoneTime();
	}

	/**
	 * Today's reading time in seconds.
	 */
	public static long getTodayReadingTime()
	{
		return Util.getTodayReadingTime();
	}

	// ---- app, resources, ui

	public static boolean isDebuggable()
	{
		Context context = APP.getAppContext();
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void logI(String tag, String msg)
	{
		LOG.I(tag, msg);
	}

	public static String getAppName()
	{
		return APP.getString(R.string.app_name);
	}

	public static String getCacheDir()
	{
		return PATH.getCacheDir();
	}

	public static Activity getCurrActivity()
	{
		return APP.getCurrActivity();
	}

	public static boolean getEnableNight()
	{
		return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
	}

	public static boolean getEnableRecommend()
	{
		return ConfigMgr.getInstance().getGeneralConfig().mEnableRecommend;
	}

	public static Drawable getDrawable(int resId)
	{
		return APP.getResources().getDrawable(resId);
	}

	public static int getColor(int resId)
	{
		return APP.getResources().getColor(resId);
	}

	public static int getDimen(int resId)
	{
		return APP.getResources().getDimensionPixelSize(resId);
	}

	public static int getDisplayWidth()
	{
		return APP.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean inQuickClick()
	{
		return Util.inQuickClick();
	}

	public static void showToast(String text)
	{
		APP.showToast(text);
	}

	public static void showToast(int resId)
	{
		APP.showToast(resId);
	}

	public static void zyShowToast(String text)
	{
		APP.showToast(text);
	}

	public static void runOnUiThread(Runnable runnable)
	{
		IreaderApplication.getInstance().runOnUiThread(runnable);
	}

	public static void sendLocalBroadcast(Intent intent)
	{
		LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
	}

	public static void setSPBoolean(String key, boolean value)
	{
		getPreferences().edit().putBoolean(key, value).apply();
	}

	private static SharedPreferences getPreferences()
	{
		return PreferenceManager.getDefaultSharedPreferences(APP.getAppContext());
	}

	public static void hideProgressDialog(Activity activity)
	{
		if (activity instanceof ActivityBase)
		{
			((ActivityBase) activity).hideProgressDialog();
		}
		else
		{
			APP.hideProgressDialog();
		}
	}

	/**
	 * Drops the stored temporary listening time (VIP and gift) when it was stored on another day.
	 */
	public static void clearTempTimeNotToday()
	{
		String[] keys = { "tts_vip_temp_time", "sp_key_give_tts_duration_reamain_temp" };
		for (String key : keys)
		{
			String value = SPHelperTemp.getInstance().getString(key, "");
			if (!TextUtils.isEmpty(value) && !DATE.isSameDate(value.split("_")[0]))
			{
				SPHelperTemp.getInstance().setString(key, "");
			}
		}
	}

	// ---- images

	/**
	 * The image cache key of url.
	 */
	public static String getDownloadFullIconPathHashCode(String url)
	{
		return PATH.getCacheDir() + (url == null ? 0 : url.hashCode());
	}

	public static void loadImage(ImageView view, String url, int width, int height, Bitmap.Config config)
	{
		loadImage(view, url, width, height, 0, null, config);
	}

	/**
	 * Shows placeholder until the image of url arrives; a view rebound to another url meanwhile is
	 * left alone.
	 */
	public static void loadImage(final ImageView view, final String url, int width, int height, int placeholderRes, Drawable placeholder, Bitmap.Config config)
	{
		if (view == null)
		{
			return;
		}
		if (placeholder != null)
		{
			view.setImageDrawable(placeholder);
		}
		else if (placeholderRes != 0)
		{
			view.setImageResource(placeholderRes);
		}
		view.setTag(R.id.plugin_rely_image_url, url);
		if (TextUtils.isEmpty(url))
		{
			return;
		}
		VolleyLoader.getInstance().get(url, getDownloadFullIconPathHashCode(url), new ImageListener()
		{
			@Override
			public void onResponse(ImageContainer container, boolean isImmediate)
			{
				Bitmap bitmap = container.getBitmap();
				if (bitmap == null || bitmap.isRecycled() || !url.equals(view.getTag(R.id.plugin_rely_image_url)))
				{
					return;
				}
				if (view instanceof ZyImageTargetView)
				{
					((ZyImageTargetView) view).setImageBitmap(bitmap, url, isImmediate);
				}
				else
				{
					view.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onErrorResponse(ErrorVolley error)
			{
			}
		}, config == null ? Bitmap.Config.ARGB_8888 : config);
	}

	public static void loadImage(final String url, final ZyImageLoaderListener listener, int width, int height, Bitmap.Config config)
	{
		VolleyLoader.getInstance().get(url, getDownloadFullIconPathHashCode(url), new ImageListener()
		{
			@Override
			public void onResponse(ImageContainer container, boolean isImmediate)
			{
				listener.onResponse(container.getBitmap(), url, isImmediate);
			}

			@Override
			public void onErrorResponse(ErrorVolley error)
			{
				listener.onError(error, url, null);
			}
		}, config == null ? Bitmap.Config.ARGB_8888 : config);
	}

	// ---- routing

	public static boolean startActivityOrFragment(Activity activity, String url, Bundle bundle)
	{
		return DynamicPluginLauncher.startActivityOrFragment(activity, url, bundle);
	}

	/**
	 * Opens the main page at tab index 0 bookshelf, 1 bookstore, 2 welfare or 3 mine.
	 */
	public static void jumpToMainPage(Activity activity, Bundle bundle, int tab)
	{
		if (activity == null || tab < 0 || tab >= MAIN_TABS.length)
		{
			return;
		}
		ActivityBookShelf.openTab(activity, MAIN_TABS[tab]);
	}

	/**
	 * Opens a read-history entry: audio in the player, a local file in the reader at its position,
	 * else the online book by id.
	 */
	public static void openBook(ReadHistoryModel model)
	{
		if (model == null)
		{
			return;
		}
		Activity activity = APP.getCurrActivity();
		int bookId = parseInt(model.bookId);
		if (model.isTingOrAlbum())
		{
			Bundle bundle = new Bundle();
			bundle.putInt("reqType", model.type);
			bundle.putInt("albumId", bookId);
			bundle.putBoolean("isPlay", false);
			startActivityOrFragment(activity, DynamicPluginLauncher.buildFragmentUrl("ClubPlayerActivity"), bundle);
		}
		else if (FILE.isExist(model.bookPath))
		{
			BookReaderEntrance.openBookFile(activity, model.bookPath, model.readposition, !isExistInBookshelf(model.bookPath, bookId));
		}
		else
		{
			Bundle bundle = new Bundle();
			BookReaderEntrance.openBookById(bookId, bundle);
		}
	}

	// ---- bookshelf

	public static boolean isExistInBookshelf(String path, int bookId)
	{
		return bookId > 0 ? DBAdapter.getInstance().queryBookID(bookId) != null : DBAdapter.getInstance().queryBook(path) != null;
	}

	/**
	 * Puts the online book on the shelf (once) and tells the current screen (message 920006, arg1
	 * the id).
	 */
	public static void addToBookShelf(int bookId)
	{
		if (bookId <= 0)
		{
			return;
		}
		if (DBAdapter.getInstance().queryBookID(bookId) == null)
		{
			BookItem item = new BookItem();
			item.mBookID = bookId;
			DBAdapter.getInstance().insertBook(item);
		}
		APP.sendMessage(MSG_ADD_SHELF_FINISH, bookId, 0);
	}

	/**
	 * Puts an audio album (keys type, albumId, albumName) on the shelf (once), as addToBookShelf.
	 */
	public static void add2Bookshelf(HashMap<String, String> bookMap)
	{
		int albumId = parseInt(bookMap.get("albumId"));
		int type = parseInt(bookMap.get("type"));
		if (albumId <= 0)
		{
			return;
		}
		if (DBAdapter.getInstance().queryBookID(albumId, type) == null)
		{
			BookItem item = new BookItem();
			item.mBookID = albumId;
			item.mType = type;
			item.mName = bookMap.get("albumName");
			DBAdapter.getInstance().insertBook(item);
		}
		APP.sendMessage(MSG_ADD_SHELF_FINISH, albumId, 0);
	}

	private static int parseInt(String s)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	// ---- audio player state

	public static void addPlayStateCallback(OnPlayStateChangedListener listener)
	{
		if (listener != null && !sPlayStateCallbacks.contains(listener))
		{
			sPlayStateCallbacks.add(listener);
		}
	}

	public static void removePlayStateCallback(OnPlayStateChangedListener listener)
	{
		sPlayStateCallbacks.remove(listener);
	}

	/**
	 * Plays a chapter of an audio book: it becomes the current task (keys mBookId, mBookName,
	 * mChapterId, mChapterName, mType) and the book's last task.
	 */
	public static void play(int bookId, String bookName, int chapterId, String chapterName, int type)
	{
		Bundle tasker = new Bundle();
		tasker.putInt("mBookId", bookId);
		tasker.putString("mBookName", bookName);
		tasker.putInt("mChapterId", chapterId);
		tasker.putString("mChapterName", chapterName);
		tasker.putInt("mType", type);
		startTasker(tasker, true);
	}

	/**
	 * Plays (or with autoPlay false only selects) a chapter of an audio book; position -1 resumes
	 * where the book was left. openPlayer also opens the player page.
	 */
	public static void play(int bookId, int chapterId, boolean autoPlay, float position, int type, boolean openPlayer)
	{
		Bundle last = getLastPlayTasker(bookId);
		Bundle tasker = new Bundle();
		tasker.putInt("mBookId", bookId);
		tasker.putInt("mChapterId", chapterId);
		tasker.putInt("mType", type);
		tasker.putFloat("mPosition", position);
		if (last != null)
		{
			tasker.putString("mBookName", last.getString("mBookName"));
			if (last.getInt("mChapterId", -1) == chapterId)
			{
				tasker.putString("mChapterName", last.getString("mChapterName"));
			}
		}
		startTasker(tasker, autoPlay);
		if (openPlayer)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("reqType", type);
			bundle.putInt("albumId", bookId);
			bundle.putBoolean("isPlay", autoPlay);
			startActivityOrFragment(APP.getCurrActivity(), DynamicPluginLauncher.buildFragmentUrl("ClubPlayerActivity"), bundle);
		}
	}

	private static void startTasker(Bundle tasker, boolean playing)
	{
		sCurPlayTasker = tasker;
		sPlayStateClub = playing ? VoicePlayer.STATE_PLAYING : VoicePlayer.STATE_PAUSED;
		ReadHistoryModel history = new ReadHistoryModel();
		history.bookId = String.valueOf(tasker.getInt("mBookId"));
		history.bookName = tasker.getString("mBookName");
		history.type = tasker.getInt("mType");
		history.chapIndex = tasker.getInt("mChapterId", -1);
		ReadHistoryManager.getInstance().record(history);
		try
		{
			JSONObject json = new JSONObject();
			json.put("mChapterId", tasker.getInt("mChapterId", -1));
			json.put("mChapterName", tasker.getString("mChapterName", ""));
			json.put("mBookName", tasker.getString("mBookName", ""));
			json.put("mType", tasker.getInt("mType"));
			getPreferences().edit().putString(SP_LAST_PLAY_TASKER + tasker.getInt("mBookId"), json.toString()).apply();
		}
		catch (Exception e)
		{
			LOG.e(e);
		}
		for (OnPlayStateChangedListener listener : sPlayStateCallbacks)
		{
			listener.onPlayerStateChanged(new Bundle(tasker), sPlayStateClub);
		}
	}

	/**
	 * The audio player's state changed (0 stopped, 3 playing, 4 paused): tell the listeners.
	 */
	public static void notifyPlayerState(int state)
	{
		sPlayStateClub = state;
		for (OnPlayStateChangedListener listener : sPlayStateCallbacks)
		{
			listener.onPlayerStateChanged(getCurPlayTaskerClub(), state);
		}
	}

	/**
	 * The current audio task, or null before anything was played.
	 */
	public static Bundle getCurPlayTaskerClub()
	{
		return sCurPlayTasker == null ? null : new Bundle(sCurPlayTasker);
	}

	/**
	 * The audio player's state: 0 idle, 3 playing, 4 paused.
	 */
	public static int getPlayStateClub()
	{
		return sPlayStateClub;
	}

	/**
	 * The last task played of the book (mBookId, mChapterId, mChapterName, mBookName, mType), or
	 * null.
	 */
	public static Bundle getLastPlayTasker(int bookId)
	{
		String value = getPreferences().getString(SP_LAST_PLAY_TASKER + bookId, null);
		if (value == null)
		{
			return null;
		}
		try
		{
			JSONObject json = new JSONObject(value);
			Bundle bundle = new Bundle();
			bundle.putInt("mBookId", bookId);
			bundle.putInt("mChapterId", json.optInt("mChapterId", -1));
			bundle.putString("mChapterName", json.optString("mChapterName"));
			bundle.putString("mBookName", json.optString("mBookName"));
			bundle.putInt("mType", json.optInt("mType"));
			return bundle;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The chapters the player goes through after the current one.
	 */
	public static void setPlaylist(List list, String bookName)
	{
		sPlaylist = list;
		if (sCurPlayTasker != null && bookName != null && sCurPlayTasker.getString("mBookName") == null)
		{
			sCurPlayTasker.putString("mBookName", bookName);
		}
	}
}
