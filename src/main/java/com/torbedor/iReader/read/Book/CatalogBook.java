package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.HttpJsonChannel;
import com.torbedor.iReader.idea.HttpJsonListener;
import com.torbedor.iReader.idea.HttpJsonResponse;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.tools.FILE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An online book read chapter by chapter (types 10 and 24): its catalog, fetched from the server
 * into the saved chapter list when missing, and whether the book is finished.
 */
public class CatalogBook extends ChapterDownloadBook
{
	protected boolean mBookOver;

	public CatalogBook(BookItem bookItem)
	{
		super(bookItem);
	}

	public void initCatalog()
	{
		mBookOver = mBookItem.mBookOverStatus == 1;
	}

	public boolean isBookOver()
	{
		return mBookOver;
	}

	public boolean isCompleted()
	{
		return isBookOver();
	}

	/**
	 * The catalog when it is saved; else null, and the catalog is fetched and saved, then what 1
	 * (or 3 with the error) is posted to liveData.
	 */
	@Override
	public ArrayList<ChapterItem> getChapterList(boolean refresh, final MsgLiveData<ArrayList<ChapterItem>> liveData)
	{
		ArrayList<ChapterItem> list = super.getChapterList(refresh, liveData);
		if (list != null && !list.isEmpty() && !refresh)
		{
			return list;
		}
		HttpJsonChannel<JSONObject> channel = new HttpJsonChannel<JSONObject>()
		{
			@Override
			protected JSONObject parseBody(String body) throws JSONException
			{
				return new JSONObject(body);
			}
		};
		channel.setOnHttpJsonEventListener(new HttpJsonListener<JSONObject>()
		{
			@Override
			public void onSuccess(HttpJsonResponse<JSONObject> response)
			{
				JSONArray chapters = response.body.optJSONArray("chapters");
				StringBuilder xml = new StringBuilder("<chapters>");
				for (int i = 0; chapters != null && i < chapters.length(); i++)
				{
					JSONObject c = chapters.optJSONObject(i);
					xml.append("<chapter id=\"").append(c.optInt("id")).append("\" name=\"")
							.append(c.optString("name").replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
							.append("\"/>");
				}
				FILE.writeFile(xml.append("</chapters>").toString().getBytes(), PATH.getChapListPathName_New(mBookItem.mBookID));
				mBookOver = "Y".equals(response.body.optString("completeState"));
				if (mEngine != null)
				{
					mEngine.loadCatalog();
				}
				liveData.postValue(1, getChapterListNow());
			}

			@Override
			public void onFail(int code, String message)
			{
				liveData.postValue(3, message);
			}
		});
		channel.getUrlString(URL.appendURLParam(URL.URL_BOOK_CATALOG + "bid=" + mBookItem.mBookID));
		return null;
	}

	private ArrayList<ChapterItem> getChapterListNow()
	{
		return mEngine == null ? null : mEngine.getCatalogItems();
	}
}
