package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.HttpJsonChannel;
import com.torbedor.iReader.idea.HttpJsonListener;
import com.torbedor.iReader.idea.HttpJsonResponse;
import com.torbedor.iReader.read.task.BookGroup;
import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.ui.view.quitread.OnBookClickListener;
import com.torbedor.iReader.ui.view.quitread.OnBookExposeListener;
import com.torbedor.iReader.ui.view.quitread.QuitHorizontalLayout;
import com.torbedor.iReader.ui.view.quitread.QuitHorizontalPageLayout;
import com.torbedor.iReader.ui.view.quitread.QuitVerticalBookListLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Books recommended when the user leaves the reader, asked from the server when the book opens
 * (/api/read/quitRecommend). The first back press shows them once in a dialog, in the style the
 * server names: STYLE_COVERS four covers in a row, STYLE_PAGES a pager of up to three, STYLE_LIST
 * three rows. A tap on a book opens it in place of this one; "exit" leaves, "stay" keeps reading.
 */
public class QuitReadDialog
{
	public static final int STYLE_COVERS = 1;
	public static final int STYLE_PAGES  = 2;
	public static final int STYLE_LIST   = 3;

	private final Activity mActivity;
	private int            mStyle;
	private BookGroup      mBooks;
	private final ArrayList<RecommendBookInfo> mInfos = new ArrayList<RecommendBookInfo>();
	private boolean        mShown;
	private AlertDialog    mDialog;

	public QuitReadDialog(Activity activity)
	{
		mActivity = activity;
	}

	public void load(int bookId)
	{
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
				mStyle = response.body.optInt("style", STYLE_COVERS);
				JSONArray list = response.body.optJSONArray("books");
				BookGroup group = new BookGroup();
				group.bookList = new ArrayList<BookGroup.BookItem2>();
				for (int i = 0; list != null && i < list.length(); i++)
				{
					JSONObject o = list.optJSONObject(i);
					BookGroup.BookItem2 book = new BookGroup.BookItem2();
					book.bookId = o.optInt("bookId");
					book.bookName = o.optString("name");
					book.picUrl = o.optString("pic");
					book.desc = o.optString("desc");
					group.bookList.add(book);
					mInfos.add(new RecommendBookInfo(book.bookId, book.bookName, book.picUrl, (float) o.optDouble("rating", 0), o.optInt("coin")));
				}
				mBooks = group;
			}

			@Override
			public void onFail(int code, String message)
			{
			}
		});
		channel.getUrlString(URL.appendURLParam(URL.URL_READ_QUIT_RECOMMEND + "bookId=" + bookId));
	}

	/**
	 * Shows the recommendations the first time it is called with books loaded; false (the reader
	 * closes) otherwise.
	 */
	public boolean show()
	{
		if (mShown || mBooks == null || mBooks.bookList.isEmpty() || mActivity.isFinishing())
		{
			return false;
		}
		mShown = true;
		mDialog = new AlertDialog.Builder(mActivity).setTitle(R.string.quit_read_title).setView(createContent())
				.setPositiveButton(R.string.quit_read_exit, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mActivity.finish();
					}
				}).setNegativeButton(R.string.quit_read_stay, null).show();
		return true;
	}

	public AlertDialog getDialog()
	{
		return mDialog;
	}

	private final OnBookClickListener mClickListener = new OnBookClickListener()
	{
		@Override
		public void onBookClick(BookGroup.BookItem2 book)
		{
			openBook(book.bookId);
		}
	};

	private void openBook(int bookId)
	{
		mDialog.dismiss();
		BookReaderEntrance.openBook(bookId, null);
		mActivity.finish();
	}

	private final OnBookExposeListener mExposeListener = new OnBookExposeListener()
	{
		@Override
		public void onBookExpose(BookGroup.BookItem2 book)
		{
			ReadFloatManager.track("quit_read_book_show", String.valueOf(book.bookId));
		}
	};

	private View createContent()
	{
		if (mStyle == STYLE_PAGES)
		{
			QuitHorizontalPageLayout pages = new QuitHorizontalPageLayout(mActivity);
			pages.setOnBookClickListener(mClickListener);
			pages.setOnBookExposeListener(mExposeListener);
			pages.setBookData(mBooks);
			return pages;
		}
		if (mStyle == STYLE_LIST && mBooks.bookList.size() >= 3)
		{
			QuitVerticalBookListLayout rows = new QuitVerticalBookListLayout(mActivity);
			rows.setOnBookClickListener(mClickListener);
			rows.setOnBookExposeListener(mExposeListener);
			rows.bindBooks(mBooks);
			return rows;
		}
		final QuitHorizontalLayout covers = new QuitHorizontalLayout(mActivity);
		covers.setBooks(mInfos);
		for (int i = 0; i < Math.min(mInfos.size(), covers.getColumnNumber()); i++)
		{
			final int column = i;
			covers.getChildAt(i).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openBook(covers.getRecommendBookInfoList().get(column).getBookId());
				}
			});
		}
		return covers;
	}
}
