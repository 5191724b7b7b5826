package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.os.Handler;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The reading screen: holds the BookBrowserFragment, which shows the book named by the extras
 * ("FilePath", or "bookId" of a shelf book; "ttsPosition" opens at that position), and tells the
 * book and the chapter shown.
 */
public class Activity_BookBrowser_TXT extends ActivityBase
{
	public static final String KEY_BOOK_PATH = "FilePath";
	public static final String KEY_CHAP_INDEX = "chapIndex";
	public static final String KEY_REL_BOOK_ID = "relBookId";
	public static final String KEY_READ_POSITION = "readPosition";
	public static final String KEY_TTS_POSITION = "ttsPosition";

	public Handler mHandler;

	private int mBookId;
	private String mFilePath;
	private BookBrowserFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mHandler = getHandler();
		Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		mBookId = extras.getInt("bookId");
		mFilePath = extras.getString("FilePath");
		setContentView(R.layout.activity_book_browser_txt);
		mFragment = new BookBrowserFragment();
		mFragment.setArguments(extras);
		getCoverFragmentManager().startFragment(mFragment);
		fendevia.menu.ReadPageMenuManager.getInstance().requestConfig();
	}

	public BookBrowserFragment getFragment()
	{
		return mFragment;
	}

	public int getBookId()
	{
		return mBookId;
	}

	public String getFilePath()
	{
		return mFilePath;
	}

	private ReaderController openController()
	{
		ReaderController controller = mFragment == null ? null : mFragment.getController();
		return controller != null && controller.book.isOpened() ? controller : null;
	}

	public String getBookName()
	{
		ReaderController controller = openController();
		return controller == null ? null : controller.book.getBookItem().mName;
	}

	public String getChapterName()
	{
		ReaderController controller = openController();
		return controller == null ? null : controller.layoutCore.getChapterNameCur();
	}

	public int getChapterIndex()
	{
		ReaderController controller = openController();
		return controller == null ? 0 : controller.layoutCore.getCatalogIndexCur();
	}

	/**
	 * The listening time-up dialog closed over the reader: the page stays as it is.
	 */
	public void onTtsDialogDismiss()
	{
	}
}
