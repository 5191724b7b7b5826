package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.os.Handler;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The reading screen: holds the BookBrowserFragment, which shows the book named by the extras
 * (FilePath, or bookId of a shelf book; ttsPosition opens at that position).
 */
public class Activity_BookBrowser_TXT extends ActivityBase
{
	public static final String KEY_TTS_POSITION = "ttsPosition";

	public Handler mHandler;

	private BookBrowserFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mHandler = getHandler();
		setContentView(R.layout.activity_book_browser_txt);
		mFragment = new BookBrowserFragment();
		mFragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.book_browser_root, mFragment).commitNow();
	}

	public BookBrowserFragment getFragment()
	{
		return mFragment;
	}
}
