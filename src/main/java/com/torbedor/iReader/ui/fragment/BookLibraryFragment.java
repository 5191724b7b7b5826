package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.bookLibrary.model.BookLibraryModel;
import com.torbedor.iReader.bookLibrary.model.ChannelModel;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView2;
import com.torbedor.iReader.bookshelf.coldread.ColdReadFlags;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookLibraryPresenter;

import java.util.ArrayList;
import java.util.List;

import fendevia.history.ReadHistoryManager;

/**
 * The bookstore tab: the rotating search hint, the user's channels and the continue-reading card.
 */
public class BookLibraryFragment extends BaseFragment<BookLibraryPresenter>
{
	/** Time each search hint stays before the next one shows. */
	private static final long SEARCH_KEY_TURN_MS = 5000;
	private static final int COLD_OPEN_MAX = 4;

	private TextView mSearchView;
	private LinearLayout mChannelStrip;
	private ScrollView mScrollView;
	private TextView mReadContinueView;
	private View mColdOpenContainer;
	private ColdOpenBookPopView2 mColdOpenView;

	private final Runnable mTurnSearchKey = new Runnable()
	{
		@Override
		public void run()
		{
			String key = mPresenter.getNextSearchKey();
			if (key.length() > 0) setSearchWord(key);
			getHandler().postDelayed(this, SEARCH_KEY_TURN_MS);
		}
	};

	public BookLibraryFragment()
	{
		setPresenter(new BookLibraryPresenter(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_book_library, container, false);
		mSearchView = (TextView) root.findViewById(R.id.library_search);
		mSearchView.setHint(R.string.library_search_default);
		mChannelStrip = (LinearLayout) root.findViewById(R.id.library_channels);
		mScrollView = (ScrollView) root.findViewById(R.id.library_scroll);
		mReadContinueView = (TextView) root.findViewById(R.id.read_continue_tv);
		mReadContinueView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPresenter.onClick(v, v.getId());
			}
		});
		mColdOpenContainer = root.findViewById(R.id.cold_open_container);
		mColdOpenView = (ColdOpenBookPopView2) root.findViewById(R.id.cold_open_view);
		mColdOpenView.setPresenter(mPresenter);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mPresenter.loadSearchPreWords();
		BookLibraryModel.getInstance().loadData(new BookLibraryModel.OnLoadListener()
		{
			@Override
			public void onLoaded(boolean success)
			{
				if (success && isAdded())
				{
					updateChannelView((ArrayList) BookLibraryModel.getInstance().getChannelMap().get(BookLibraryModel.KEY_CHANNEL_MY),
							BookLibraryModel.getInstance().getChannelInfo(), false);
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		showRecentBooks();
		getHandler().removeCallbacks(mTurnSearchKey);
		getHandler().postDelayed(mTurnSearchKey, SEARCH_KEY_TURN_MS);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		getHandler().removeCallbacks(mTurnSearchKey);
	}

	/** The last read book as a line, and up to four recent ones on the card unless it was closed. */
	private void showRecentBooks()
	{
		List<ReadHistoryModel> history = ReadHistoryManager.getInstance().search(ReadHistoryManager.KEYWORD_ALL);
		if (history.isEmpty())
		{
			mReadContinueView.setVisibility(View.GONE);
			return;
		}
		ReadHistoryModel last = history.get(0);
		mReadContinueView.setTag(last);
		mReadContinueView.setText(getString(R.string.library_continue_read, last.bookName));
		mReadContinueView.setVisibility(View.VISIBLE);
		if (!ColdReadFlags.closedByUser)
		{
			mColdOpenView.setBooksData(new ArrayList<ReadHistoryModel>(history.subList(0, Math.min(COLD_OPEN_MAX, history.size()))));
		}
	}

	public void setSearchWord(String word)
	{
		if (mSearchView != null) mSearchView.setText(word);
	}

	public void updateChannelView(ArrayList channels, ChannelModel info, boolean reset)
	{
		if (mChannelStrip == null) return;
		mChannelStrip.removeAllViews();
		if (channels == null) return;
		for (Object channel : channels)
		{
			TextView item = new TextView(getContext());
			item.setText(String.valueOf(channel));
			item.setPadding(24, 0, 24, 0);
			item.setGravity(android.view.Gravity.CENTER);
			mChannelStrip.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (reset) mChannelStrip.scrollTo(0, 0);
	}

	public void scrollToTop()
	{
		if (mScrollView != null) mScrollView.scrollTo(0, 0);
	}

	public void setColdPopGone()
	{
		if (mColdOpenContainer != null) mColdOpenContainer.setVisibility(View.GONE);
	}
}
