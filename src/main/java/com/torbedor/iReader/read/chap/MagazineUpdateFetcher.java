package com.torbedor.iReader.read.chap;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.HttpJsonChannel;
import com.torbedor.iReader.idea.HttpJsonListener;
import com.torbedor.iReader.idea.HttpJsonResponse;
import com.torbedor.iReader.read.Book.BookItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the server for new issues of the shelf's magazines ("magazineIds=1,2" to the chapter
 * update address) and marks each magazine that has more issues than its row knows.
 */
public class MagazineUpdateFetcher
{
	public static final int TYPE_MAGAZINE = 7;

	public void fetch(MagazineUpdateSource source)
	{
		final ArrayList<BookUpdateItem> items = source.queryUpdateBooks(TYPE_MAGAZINE);
		StringBuilder ids = new StringBuilder();
		for (BookUpdateItem item : items)
		{
			if (item.mBookId > 0)
				ids.append(ids.length() == 0 ? "" : ",").append(item.mBookId);
		}
		if (ids.length() == 0)
			return;
		HttpJsonChannel<JSONObject> channel = new HttpJsonChannel<JSONObject>()
		{
			@Override
			protected JSONObject parseBody(String str) throws JSONException
			{
				return new JSONObject(str);
			}
		};
		channel.setOnHttpJsonEventListener(new HttpJsonListener<JSONObject>()
		{
			@Override
			public HttpJsonResponse<JSONObject> onSuccessOnThread(HttpJsonResponse<JSONObject> t)
			{
				JSONArray array = t.body.optJSONArray("magazine");
				for (int i = 0; array != null && i < array.length(); i++)
				{
					JSONObject o = array.optJSONObject(i);
					for (BookUpdateItem item : items)
					{
						if (o != null && item.mBookId == o.optInt("bookId") && o.optInt("chapterCnt") > item.mChapterCount)
						{
							BookItem book = item.mBookItem;
							book.mTotalChapCount = o.optInt("chapterCnt");
							book.mNewChapCount = book.mTotalChapCount;
							DBAdapter.getInstance().updateBook(book);
						}
					}
				}
				return super.onSuccessOnThread(t);
			}

			@Override
			public void onSuccess(HttpJsonResponse<JSONObject> t)
			{
			}

			@Override
			public void onFail(int id, String errorMessage)
			{
			}
		});
		channel.getUrlString(URL.appendURLParam(URL.URL_CHAPTER_UPDATE), ("magazineIds=" + ids).getBytes());
	}
}
