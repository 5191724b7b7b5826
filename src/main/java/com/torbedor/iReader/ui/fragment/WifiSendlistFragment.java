/*
 * Hosts the upload list screen: a RecyclerView of FileIndexItem entries, an empty view and a
 * toolbar clear action that asks for confirmation before calling the presenter. The presenter,
 * created in the constructor, pushes whole lists through notifyDataSetChanged and single-item
 * changes through updateProgress and updateStatus. Those two methods patch only a row that is
 * currently attached for that item. The adapter is created on the first non-empty list and keeps
 * that list, so later calls only re-notify it.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.batch.ui.view.EmptyView;
import com.torbedor.iReader.batch.ui.view.UploadStatusView;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.WifiSendlistAdapter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.WifiSendlistPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.List;

public class WifiSendlistFragment extends BaseFragment<WifiSendlistPresenter> {

    private RecyclerView        mRecyclerView;
    private WifiSendlistAdapter mAdapter;
    private EmptyView           mEmptyView;
    
    public WifiSendlistFragment() {
        setPresenter(new WifiSendlistPresenter(WifiSendlistFragment.this));
    }
    
    /**
     * Scans only the currently attached children and compares each view's tag by reference with
     * the item, so it returns null for an item whose row is scrolled away or not yet laid out.
     * Such rows show the item's current values when they are next bound.
     */
    private View getItemView(FileIndexItem item){
        if(mRecyclerView!=null){
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                View view = mRecyclerView.getChildAt(i);
                if(view.getTag()==item){
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * The presenter clears the list only when the dialog footer reports event 11; any other event
     * just closes the dialog.
     */
    private void showClearDialog() {
        APP.showDialog(getResources().getString(R.string.wifi_client_upload_clear_title),
                       getResources().getString(R.string.wifi_client_upload_clear_content), R.array.alert_btn_d,
                       new IDefaultFooterListener() {

                           @Override
                           public void onEvent(int which, Object object) {
                               if (which == 11) {
                                   mPresenter.onClickClear();
                               }
                           }
                       }, null);
    }
    
    
    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        mToolbar.setTitle("传输列表");
        mToolbar.inflateMenu(R.menu.menu_wifi_sendlist);
        mToolbar.getMenu().findItem(R.id.menu_wifisend_id).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Sends a click event tagged with the upload-list page type, its display name and
                // a "clear" result type before showing the dialog.
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("page_type", "upload_list");
                map.put("page_name", "上传列表");
                map.put("cli_res_type", "clear");
                BEvent.clickEvent(map, true, null);
                showClearDialog();
                return true;
            }
        });
    }

    /**
     * The clear menu item is enabled only for a non-empty list; for example, an empty or null list
     * disables it, shows the empty view and hides the RecyclerView. mToolbar must already be set
     * up by initToolbar before this is called.
     */
    public void notifyDataSetChanged(List<FileIndexItem> data) {
        if(mToolbar.getMenu()!=null&&mToolbar.getMenu().findItem(R.id.menu_wifisend_id)!=null){
            mToolbar.getMenu().findItem(R.id.menu_wifisend_id).setEnabled((data!=null&&data.size()>0));
        }
        if (data == null || data.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // The first non-empty list creates the adapter and gives it the list. Later calls only
            // re-notify the adapter, which still holds the list it was first given.
            if (mAdapter == null) {
                mAdapter = new WifiSendlistAdapter(getActivity(),mPresenter);
                mAdapter.setData(data);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifi_sendlist, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.wifi_send_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmptyView = (EmptyView) view.findViewById(R.id.wifi_send_empty);
        // The empty view's text means no uploads yet.
        mEmptyView.setText("暂无上传内容");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    /**
     * The host activity is cast to ActivityBase to reach its dialog controller, and no dialog is
     * shown if that controller is null. Event 11 from the footer tells the presenter the failure
     * was acknowledged.
     */
    public void showUploadFailDialog(String text) {
        String title = getResources().getString(R.string.ask_tital);
        AlertDialogController dialog = ((ActivityBase) getActivity()).getAlertDialogController();
        if (dialog != null) {
            dialog.showDialog(getActivity(), text, title, R.array.shelf_sync_tip, false);
            dialog.setListenerResult(new IDefaultFooterListener() {

                @Override
                public void onEvent(int which, Object object) {
                    if (which == 11) {
                        mPresenter.onClickKnowFail();
                    }
                }

            });
        }

    }

    /**
     * Writes the same uploaded/total text the adapter shows for status 1, but only into a row that
     * is currently attached.
     */
    public void updateProgress(FileIndexItem item) {
        View view = getItemView(item);
        if(view==null) return;
        if(view .findViewById(R.id.progress)!=null){
            String process= String.format("%s/%s", Util.getFileSizeFormatStr(item.mUploadSize), Util.getFileSizeFormatStr(item.mTotalSize));
            TextView txt=   (TextView) view.findViewById(R.id.progress);
            txt.setText(process); 
        }
    }
    
    /**
     * Refreshes the status icon and result text of an attached row. Here status 4 and 5 get the
     * failed and succeeded texts, and any other status, including 1, gets the waiting text.
     */
    public void updateStatus(FileIndexItem item){
        View  view = getItemView(item);
        if(view==null) return;
        if(view.findViewById(R.id.status)!=null){
            UploadStatusView statusView = (UploadStatusView) view.findViewById(R.id.status);
            statusView.setStatus(item.mUploadStatus);
        }
        
        if(view.findViewById(R.id.progress)!=null){
            TextView progressText = (TextView)view.findViewById(R.id.progress);
            switch (item.mUploadStatus) {
            case 4:
                progressText.setText("传输失败");
                break;
            case 5:
                progressText.setText("传输成功");
                break;

          
            default:
                progressText.setText("等待传输");
                break;
            }
        }
    }

}
