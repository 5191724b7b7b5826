package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.manager.PriceRemindManager;
import com.torbedor.iReader.bookshelf.presenter.PriceRemindPresenter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;

/**
 * The user's price reminders, with an error view that retries.
 */
public class PriceRemindFragment extends BaseFragment<PriceRemindPresenter>
{
	private ListView mListView;
	private View mErrorView;
	private ArrayAdapter<String> mAdapter;

	public PriceRemindFragment()
	{
		setPresenter(new PriceRemindPresenter(this));
	}

	@Override
	protected String getFragmentTitle()
	{
		return getString(R.string.price_remind_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_list_page, container, false);
		mListView = (ListView) root.findViewById(R.id.page_list);
		mErrorView = root.findViewById(R.id.page_error);
		mErrorView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PriceRemindManager.getInstance().refresh();
			}
		});
		mAdapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		mListView.setAdapter(mAdapter);
		return root;
	}

	public void notifyAdapter()
	{
		mAdapter.clear();
		for (PriceRemindBook book : mPresenter.getPriceRemindList())
		{
			mAdapter.add(getString(book.isDropped() ? R.string.price_remind_dropped : R.string.price_remind_item, book.bookName,
					book.price, book.originalPrice));
		}
		mAdapter.notifyDataSetChanged();
	}

	public void showErrorView()
	{
		mErrorView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	public void hideErrorView()
	{
		mErrorView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}
}
