package com.torbedor.iReader.read.history.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.presenter.ReadHistoryPresenter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.HashSet;
import java.util.List;

/**
 * The reading and listening history (route page://main/ReadHistoryFragment): list, search,
 * manage mode with select all and delete, add to shelf.
 */
public class ReadHistoryFragment extends BaseFragment<ReadHistoryPresenter>
{
	private View               mRootView;
	private View               mNormalBar;
	private View               mMgrBar;
	private EditText           mSearchEdit;
	private TextView           mSelectBtn;
	private TextView           mDeleteView;
	private TextView           mEmptyView;
	private ReadHistoryAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setPresenter(new ReadHistoryPresenter(this));
	}

	@Override
	protected String getFragmentTitle()
	{
		return getString(R.string.history_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.read_history_fragment, container, false);
		mNormalBar = mRootView.findViewById(R.id.history_normal_bar);
		mMgrBar = mRootView.findViewById(R.id.history_mgr_bar);
		mSearchEdit = (EditText) mRootView.findViewById(R.id.history_search_edit);
		mSelectBtn = (TextView) mRootView.findViewById(R.id.btn_select);
		mDeleteView = (TextView) mRootView.findViewById(R.id.delete_view);
		mEmptyView = (TextView) mRootView.findViewById(R.id.history_empty);
		RecyclerView list = (RecyclerView) mRootView.findViewById(R.id.history_list);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter = new ReadHistoryAdapter(mPresenter, mPresenter);
		list.setAdapter(mAdapter);
		mRootView.findViewById(R.id.history_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		mRootView.findViewById(R.id.history_search).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				enterSearchPage();
			}
		});
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				String keyword = v.getText().toString().trim();
				mPresenter.doSearch(keyword.length() == 0 ? null : keyword);
				return true;
			}
		});
		mEmptyView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!"全部".equals(mPresenter.getCurSearchKey()))
				{
					mPresenter.onClickNoSearchResult(mPresenter.getCurSearchKey());
				}
			}
		});
		for (int id : new int[] {R.id.Id_manager_tv, R.id.tv_cancel, R.id.delete_view, R.id.btn_select})
		{
			mRootView.findViewById(id).setOnClickListener(mPresenter);
		}
		return mRootView;
	}

	public void bindModels(List<ReadHistoryModel> data, String keyword)
	{
		mAdapter.setData(data);
		boolean empty = data.isEmpty();
		mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		mEmptyView.setText("全部".equals(keyword) ? getString(R.string.history_empty) : getString(R.string.history_no_result, keyword));
		updateSelectedCount();
	}

	public void enterSearchPage()
	{
		mSearchEdit.setVisibility(View.VISIBLE);
		mSearchEdit.requestFocus();
	}

	public void enterMgrMode(String from)
	{
		enterMgrMode(from, -1);
	}

	public void enterMgrMode(String from, int position)
	{
		mAdapter.setMgrMode(true);
		mNormalBar.setVisibility(View.GONE);
		mMgrBar.setVisibility(View.VISIBLE);
		if (position >= 0 && position < mAdapter.getItemCount())
		{
			mAdapter.setChecked(mAdapter.getData().get(position), true);
		}
		updateSelectedCount();
	}

	public void exitMgrMode()
	{
		mAdapter.setMgrMode(false);
		mNormalBar.setVisibility(View.VISIBLE);
		mMgrBar.setVisibility(View.GONE);
	}

	public boolean isInMgrMode()
	{
		return mAdapter.isMgrMode();
	}

	public void toggleSelectAll()
	{
		mAdapter.selectAll(mAdapter.getChecked().size() < mAdapter.getItemCount());
	}

	public void updateSelectedCount()
	{
		int count = mAdapter.getChecked().size();
		mDeleteView.setText(getString(R.string.history_delete_count, count));
		mDeleteView.setEnabled(count > 0);
		mSelectBtn.setText(count > 0 && count == mAdapter.getItemCount() ? R.string.history_select_none : R.string.history_select_all);
	}

	public void showDeleteDialog()
	{
		if (mAdapter.getChecked().isEmpty())
		{
			return;
		}
		APP.showDialog(getString(R.string.history_title), getString(R.string.history_delete_confirm, mAdapter.getChecked().size()),
				new IDefaultFooterListener()
				{
					@Override
					public void onEvent(int which, Object data)
					{
						if (which == 11)
						{
							mPresenter.deleteModels(new HashSet<>(mAdapter.getChecked()));
						}
					}
				});
	}

	public void onAddShelfFinish(String bookId)
	{
		mAdapter.notifyDataSetChanged();
	}

	public void cancelPlayVoiceIcon()
	{
		mAdapter.notifyDataSetChanged();
	}

	public String getSelectTab()
	{
		return mPresenter.getCurSearchKey();
	}

	@Override
	public boolean onBackPress()
	{
		if (isInMgrMode())
		{
			exitMgrMode();
			return true;
		}
		return super.onBackPress();
	}
}
