package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.bookshelf.fetcher.SubscribeFetcher;
import com.torbedor.iReader.bookshelf.item.SubscribeItem;
import com.torbedor.iReader.bookshelf.item.SubscribeListData;
import com.torbedor.iReader.bookshelf.presenter.SubscribeListPresenter;
import com.torbedor.iReader.bookshelf.ui.view.SubscribeItemLayout;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;

/**
 * Serial books and their update reminders: argument "type" 0 lists the subscribed books, else the
 * shelf's serial books not subscribed. Each row has a switch; the top button turns all on or off.
 */
public class SubscribeListFragment extends BaseFragment<SubscribeListPresenter>
{
	private RecyclerView mRecyclerView;
	private TextView mStateView;
	private TextView mMoreView;
	private TextView mAllView;
	private final ArrayList<SubscribeItem> mItems = new ArrayList<SubscribeItem>();
	private final Adapter mAdapter = new Adapter();

	public SubscribeListFragment()
	{
		setPresenter(new SubscribeListPresenter(this));
	}

	@Override
	protected String getFragmentTitle()
	{
		return getString(R.string.subscribe_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_subscribe_list, container, false);
		mRecyclerView = (RecyclerView) root.findViewById(R.id.subscribe_list);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
		mRecyclerView.setAdapter(mAdapter);
		mStateView = (TextView) root.findViewById(R.id.subscribe_state);
		mStateView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPresenter.clickToRefresh();
			}
		});
		mMoreView = (TextView) root.findViewById(R.id.subscribe_more);
		mMoreView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPresenter.clickToLoadMore();
			}
		});
		mAllView = (TextView) root.findViewById(R.id.subscribe_all);
		mAllView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mPresenter.getType() == 0)
				{
					mPresenter.unsubscribeAll();
				}
				else
				{
					mPresenter.subscribeAll();
				}
			}
		});
		return root;
	}

	public RecyclerView getRecyclerView()
	{
		return mRecyclerView;
	}

	public void notifyDataSetChanged()
	{
		mAdapter.notifyDataSetChanged();
	}

	public void onSubscribeChanged()
	{
		mAdapter.notifyDataSetChanged();
	}

	public void showRefreshView()
	{
		mStateView.setText(R.string.subscribe_loading);
		mStateView.setVisibility(View.VISIBLE);
	}

	/** A failed first page shows a retry view; a failed next page keeps the list and offers more. */
	public void showErrorView(boolean loadMore)
	{
		if (loadMore)
		{
			mMoreView.setText(R.string.page_load_error);
			mMoreView.setVisibility(View.VISIBLE);
			return;
		}
		mStateView.setText(R.string.page_load_error);
		mStateView.setVisibility(View.VISIBLE);
		mAllView.setVisibility(View.GONE);
	}

	public void showListView(SubscribeListData data, boolean more, boolean all)
	{
		mItems.clear();
		if (data != null && data.getList() != null) mItems.addAll(data.getList());
		mAdapter.notifyDataSetChanged();
		boolean empty = mItems.isEmpty();
		mStateView.setText(mPresenter.getNoneText());
		mStateView.setVisibility(empty ? View.VISIBLE : View.GONE);
		mAllView.setVisibility(empty ? View.GONE : View.VISIBLE);
		mAllView.setText(mPresenter.getType() == 0 ? R.string.subscribe_off_all : R.string.subscribe_on_all);
		mMoreView.setText(R.string.subscribe_load_more);
		mMoreView.setVisibility(data != null && data.hasMore() ? View.VISIBLE : View.GONE);
	}

	private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new RecyclerView.ViewHolder(new SubscribeItemLayout(parent.getContext()))
			{
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			final SubscribeItem item = mItems.get(position);
			final SubscribeItemLayout layout = (SubscribeItemLayout) holder.itemView;
			layout.setOnSubscribeChangedListener(null);
			layout.bindItem(item);
			layout.setOnSubscribeChangedListener(new SubscribeItemLayout.SubscribeChangedListener()
			{
				@Override
				public void onSubscribeChanged(final boolean checked)
				{
					SubscribeFetcher.OnFetchListener2<Integer> listener = new SubscribeFetcher.OnFetchListener2<Integer>()
					{
						@Override
						public void onSuccess(Integer bookId)
						{
							item.status = checked ? 1 : 2;
						}

						@Override
						public void onFail(Integer bookId, int errCode, String msg)
						{
							PluginRely.showToast(checked ? R.string.subscribe_on_failed : R.string.subscribe_off_failed);
							mAdapter.notifyDataSetChanged();
						}
					};
					if (checked)
					{
						mPresenter.subscribe(item, listener);
					}
					else
					{
						mPresenter.unsubscribe(item, listener);
					}
				}
			});
		}

		@Override
		public int getItemCount()
		{
			return mItems.size();
		}
	}
}
