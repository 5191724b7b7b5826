package com.torbedor.iReader.batch.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.batch.adapter.BookEndLoader;
import com.torbedor.iReader.batch.adapter.DownloadedAdapter;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.presenter.DownloadPresenter;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.List;

/**
 * The downloads screen (route page://main/DownloadFragment; arguments reqType 28 for comics,
 * else audio, title, url): the downloaded tab (albums, edit mode with select all and delete
 * after a confirmation, a tap opens the album) and the downloading tab (tasks with their status,
 * pause or start all, clear).
 */
public class DownloadFragment extends BaseFragment<DownloadPresenter> implements View.OnClickListener {
    protected View mRootView;
    protected DownloadedAdapter mDownloadedAdapter;
    private BookEndLoader mDownloadingTab;
    private TextView mEditView;
    private TextView mSelectView;
    private TextView mDeleteView;
    private TextView mPauseAllView;
    private boolean mAllPaused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // a route's query gives reqType as text; the presenter reads a number
        if (getArguments() != null && getArguments().get("reqType") instanceof String) {
            getArguments().putInt("reqType", Integer.parseInt(getArguments().getString("reqType")));
        }
        setPresenter(new DownloadPresenter(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.download_fragment, container, false);
        String title = mPresenter.getTitle();
        ((TextView) mRootView.findViewById(R.id.download_title)).setText(title != null ? title
                : getString(mPresenter.getReqType() == CartoonTool.TYPE_CARTOON ? R.string.download_title_cartoon : R.string.download_title_voice));
        mEditView = (TextView) mRootView.findViewById(R.id.download_edit);
        mSelectView = (TextView) mRootView.findViewById(R.id.btn_select);
        mDeleteView = (TextView) mRootView.findViewById(R.id.delete_view);
        mPauseAllView = (TextView) mRootView.findViewById(R.id.download_pause_all);
        mDownloadedAdapter = new DownloadedAdapter(mPresenter);
        RecyclerView list = (RecyclerView) mRootView.findViewById(R.id.download_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(mDownloadedAdapter);
        mDownloadingTab = new BookEndLoader(mPresenter);
        RecyclerView ingList = (RecyclerView) mRootView.findViewById(R.id.downloading_list);
        ingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ingList.setAdapter(mDownloadingTab);
        for (int id : new int[] {R.id.download_back, R.id.download_edit, R.id.download_tab_done, R.id.download_tab_ing, R.id.btn_select,
                R.id.delete_view, R.id.download_pause_all, R.id.download_clear_all}) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.download_back) {
            finish();
        } else if (id == R.id.download_edit) {
            setEditMode(!mDownloadedAdapter.isEditMode());
        } else if (id == R.id.download_tab_done || id == R.id.download_tab_ing) {
            showTab(id == R.id.download_tab_ing);
        } else if (id == R.id.btn_select) {
            mDownloadedAdapter.selectAll(mDownloadedAdapter.getSelectedCount() < mDownloadedAdapter.getItemCount());
        } else if (id == R.id.delete_view) {
            mPresenter.deleteBookList(mDownloadedAdapter.getData());
        } else if (id == R.id.download_pause_all) {
            if (mAllPaused) {
                mPresenter.onStartAllClicked();
            } else {
                mPresenter.onPauseAllClicked();
            }
        } else if (id == R.id.download_clear_all) {
            mPresenter.clearAllRunningTask();
        }
    }

    protected void showTab(boolean downloading) {
        mRootView.findViewById(R.id.download_done_panel).setVisibility(downloading ? View.GONE : View.VISIBLE);
        mRootView.findViewById(R.id.download_ing_panel).setVisibility(downloading ? View.VISIBLE : View.GONE);
        mEditView.setVisibility(downloading ? View.GONE : View.VISIBLE);
        ((TextView) mRootView.findViewById(R.id.download_tab_done)).setTextColor(downloading ? 0xFF333333 : 0xFFE8554D);
        ((TextView) mRootView.findViewById(R.id.download_tab_ing)).setTextColor(downloading ? 0xFFE8554D : 0xFF333333);
        if (downloading) {
            setEditMode(false);
        }
    }

    private void setEditMode(boolean editMode) {
        mDownloadedAdapter.setEditMode(editMode);
        mEditView.setText(editMode ? R.string.download_edit_done : R.string.download_edit);
        mRootView.findViewById(R.id.download_edit_bar).setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    public BookEndLoader getDownloadingTab() {
        return mDownloadingTab;
    }

    public void showDownloadedView(List<? extends DownloadData> list, String storageSpace) {
        mDownloadedAdapter.setData(list);
        mRootView.findViewById(R.id.download_empty).setVisibility(View.GONE);
        ((TextView) mRootView.findViewById(R.id.download_storage)).setText(getString(R.string.download_storage,
                Util.fastFileSizeToM(Long.parseLong(storageSpace))));
        mDownloadedAdapter.onCheckBoxClicked();
    }

    public void showDownloadedEmptyView() {
        mDownloadedAdapter.setData(java.util.Collections.<DownloadData>emptyList());
        mRootView.findViewById(R.id.download_empty).setVisibility(View.VISIBLE);
        ((TextView) mRootView.findViewById(R.id.download_storage)).setText("");
        setEditMode(false);
    }

    public void showDownloadingView(List<? extends DownloadData> list) {
        mDownloadingTab.setData(list);
        mRootView.findViewById(R.id.downloading_empty).setVisibility(View.GONE);
    }

    public void showIngEmptyView() {
        mDownloadingTab.setData(java.util.Collections.<DownloadData>emptyList());
        mRootView.findViewById(R.id.downloading_empty).setVisibility(View.VISIBLE);
    }

    public void showLoadingView(boolean show) {
        mRootView.findViewById(R.id.download_loading).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void updateDownloadedDelCount(int count) {
        mDeleteView.setText(count > 0 ? getString(R.string.download_delete_count, count) : getString(R.string.download_delete));
    }

    public void updateDownloadedSelectAll(boolean isAll) {
        mSelectView.setText(isAll ? R.string.download_cancel_select_all : R.string.download_select_all);
    }

    public void updateDownloadingStatus(String bookId, int chapterId, int status, int progress) {
        mDownloadingTab.updateStatus(bookId, chapterId, status);
    }

    public void updatePauseOrStartButton(boolean noRunningTasks) {
        mAllPaused = noRunningTasks;
        mPauseAllView.setText(noRunningTasks ? R.string.download_start_all : R.string.download_pause_all);
    }
}
