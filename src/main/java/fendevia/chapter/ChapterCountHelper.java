package fendevia.chapter;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.read.chap.ChapterListHandler;
import com.torbedor.net.HttpEvent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.xml.parsers.SAXParserFactory;

/**
 * How many chapters of a book (of any type: text, listening 26, album 27) the app has in its
 * saved chapter list; 0 when there is none.
 */
public class ChapterCountHelper
{
	public static int getChapterCount(int type, int bookId)
	{
		File file = new File(PATH.getChapListPathName_New(bookId));
		if (!file.exists())
			return 0;
		try
		{
			ChapterListHandler handler = new ChapterListHandler();
			SAXParserFactory.newInstance().newSAXParser().parse(file, handler);
			return handler.chapterCount;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Loads the chapters of an audio album (type 26/27) from the server: the listener gets their
	 * count and the ChapterBeans (the current chapter is not known here: -1, "").
	 */
	public static void loadChapters(final int type, final int bookId, int chapterId, int page,
			final PluginRely.OnChapterLoadListener listener, int cacheMode)
	{
		PluginRely.getUrlString(false, URL.URL_VOICE_CHAPTERS + "albumId=" + bookId, new PluginRely.IPluginHttpListener()
		{
			@Override
			public void onHttpEvent(int event, Object data, Object... extra)
			{
				if (event == HttpEvent.EVENT_ON_ERROR)
				{
					listener.onError(new Exception(String.valueOf(data)));
					return;
				}
				if (event != HttpEvent.EVENT_ON_RESPONSE)
				{
					return;
				}
				try
				{
					JSONObject body = new JSONObject((String) data).getJSONObject("body");
					JSONArray list = body.getJSONArray("list");
					ArrayList<ChapterBean> chapters = new ArrayList<ChapterBean>();
					for (int i = 0; i < list.length(); i++)
					{
						JSONObject o = list.getJSONObject(i);
						ChapterBean chapter = new ChapterBean();
						chapter.mBookId = bookId;
						chapter.mType = type;
						chapter.mBookName = body.optString("albumName");
						chapter.mChapterId = o.getInt("chapterId");
						chapter.mChapterName = o.optString("name");
						chapter.mDuration = o.optInt("duration");
						chapter.mIsFree = o.optBoolean("free");
						chapters.add(chapter);
					}
					listener.onFinish(chapters.size(), -1, "", chapters);
				}
				catch (Exception e)
				{
					listener.onError(e);
				}
			}
		}, null);
	}
}
