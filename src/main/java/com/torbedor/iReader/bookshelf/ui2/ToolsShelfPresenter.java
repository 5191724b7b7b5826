/*
 * Presents the tools shelf fragment: routes edit-mode clicks to it, opens cloud books through a
 * CloudBookFetcher, and sends click tracking events. A network-change receiver registered in
 * onCreate and removed in onDestroy only notifies AccountUtil when the network comes back. Both
 * click-tracking entry points build their events through dealClickMenuEvent, and onPause and
 * onResume forward to the shelf managers.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.AccountUtil;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.CloudBookFetcher;
import com.torbedor.iReader.bookshelf.manager.ShelfRefreshManager;
import com.torbedor.iReader.bookshelf.window.ShelfWindowManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import org.json.JSONObject;

public class ToolsShelfPresenter extends FragmentPresenter<ToolsShelfFragment> implements View.OnClickListener {

    private CloudBookFetcher mFetcher;
    private BroadcastReceiver mReceiver;

    public ToolsShelfPresenter(ToolsShelfFragment view) {
        super(view);
    }

    private boolean isNetworkConnected() {
        // A last network type of -1 is treated as offline.
        return DeviceInfor.getLastNetType(APP.getAppContext()) != -1;
    }

    private void onNetWorkConnected() {
        AccountUtil.onNetworkConnected();
    }

    private void registerBroadcast(Context context) {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.torbedor.iReader.net.change".equals(intent.getAction())) {
                    // Acts only on the change to a connected state, not on loss of the network.
                    if (isNetworkConnected()) {
                        onNetWorkConnected();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.net.change");
        context.registerReceiver(mReceiver, filter);
    }

    private void unRegisterBroadcast(Context context) {
        if (mReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered, so the exception is
                // caught and printed.
                context.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * item_type and position are always sent, while button and action are added only when
     * non-empty. For example, onClickEvent("x") sends only item_type "button" and position "x".
     * JSON failures are swallowed.
     */
    public void dealClickMenuEvent(String type, String position, String button, String action){
        try {
            JSONObject object = new JSONObject();
            object.put("item_type", type);
            object.put("position", position);
            if(!TextUtils.isEmpty(button)){
                object.put("button", button);
            }
            if(!TextUtils.isEmpty(action)){
                object.put("action", action);
            }
            MineRely.sensorsTrack("click_Item", object);
        } catch (Exception ignored) {
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The delete and move-folder views must carry an Integer tag; any other ID is only
        // tracked.
        switch (v.getId()) {
            case R.id.delete_view:
                mView.onEditModeClick((Integer) v.getTag());
                break;
            case R.id.btn_select:
                mView.selectAll();
                break;
            case R.id.Id_edit_move_folder:
                mView.onEditModeClick((Integer) v.getTag());
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 打开入口
     */
    public void onClickCloudBook(BookshelfItem offlineBookShelfItem) {
        // mFetcher is created in onCreate, so this must not be called before then.
        mFetcher.openCloudBook(offlineBookShelfItem);
    }

    /**
     * clickItem埋点
     */
    public void onClickEvent(String event) {
        dealClickMenuEvent("button", event, null, null);
    }

    /**
     * clickItem埋点 更多 分交互
     */
    public void onClickMenuEvent(String button, String action) {
        dealClickMenuEvent("button", "更多", button, action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFetcher = new CloudBookFetcher();
        // The receiver uses the view's context and must be removed with the same context in
        // onDestroy.
        registerBroadcast(mView.getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBroadcast(mView.getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        BookshelfManager.getInstance().onShelfPause();
        ShelfRefreshManager.getInstance().onShelfPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is told it entered the page before the window and refresh managers resume.
        getView().enterPage();
        ShelfWindowManager.getInstance().onShelfResume();
        ShelfRefreshManager.getInstance().onShelfResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
