/*
 * Presents the main bookshelf fragment and ties its lifecycle to account changes, network changes,
 * sign data and recommendations. onCreate registers the account callback, creates the fetchers,
 * registers a network-change receiver and starts the sign request. onViewCreated starts the first
 * recommendation request, and onDestroy undoes the registrations. Sign data is fetched on a pool
 * thread and delivered on the main handler. Recommendation progress comes back through onLoading
 * and onFinish, and onResume sends a shelf exposure event at most once.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.AccountUtil;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.CloudBookFetcher;
import com.torbedor.iReader.bookshelf.manager.FreeLimitManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRefreshManager;
import com.torbedor.iReader.bookshelf.window.ShelfWindowManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.threadpool.ThreadPoolHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;

import org.json.JSONObject;

import fendevia.model.RecommendResult;
import fendevia.recommend.RecommendLoadCallback;
import fendevia.sign.ShelfSignFetcher;

public class BookShelfPresenter extends FragmentPresenter<BookShelfFragment> implements View.OnClickListener,
        IAccountChangeCallback,
        RecommendLoadCallback {

    private CloudBookFetcher mFetcher;
    private BroadcastReceiver mReceiver;
    private ShelfSignFetcher mShelfSignFetcher;
    private RecommendFetcher mRecommendFetcher;
    /**
     * Set on the first eventRecommend call and never cleared in this class, so the exposure event
     * is sent at most once per presenter. This holds even when the book list is empty, because the
     * flag is set before the query.
     */
    private boolean mIsRecommendEvent = false;

    public BookShelfPresenter(BookShelfFragment view) {
        super(view);
    }

    private boolean isNetworkConnected() {
        // A last network type of -1 is treated as offline.
        return DeviceInfor.getLastNetType(APP.getAppContext()) != -1;
    }

    private void onNetWorkConnected() {
        // The sign and recommendation requests are made only while a view is attached, but
        // AccountUtil is notified in every case.
        if(isViewAttached()){
            // Sign data is requested again only if none has loaded yet, while recommendations are
            // always requested again.
            if (mShelfSignFetcher.getSignData() == null) {
                requestSign();
            }
            requestRecommendBook();
        }
        AccountUtil.onNetworkConnected();
    }

    private void registerBroadcast(Context context) {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.torbedor.iReader.net.change".equals(intent.getAction())) {
                    // Only the change to a connected state triggers work; losing the network does
                    // nothing.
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
                // caught and only printed.
                context.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearCacheAndRequestRecommend() {
        if (mRecommendFetcher != null) {
            mRecommendFetcher.clearCacheAndRequest();
        }
    }

    public void eventRecommend() {
        if (mIsRecommendEvent) {
            return;
        }
        mIsRecommendEvent = true;

        ArrayList<BookItem> booklist = DBAdapter.getInstance()
                .queryALLBook();
        if (booklist == null || booklist.size() == 0) {
            return;
        }

        // Collects the IDs of books whose source is 2. For example, books 11, 12 and 13 with
        // source 2 only on 11 and 13 give "11,13" with lastId 13. Only the last matching book's
        // free-limit state sets activity_type; otherwise it is the empty string. No event is sent
        // when nothing matches.
        int lastId = 0;
        boolean isExpose = false;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < booklist.size(); i++) {
            BookItem book = booklist.get(i);
            if (book.mBookSrc == 2) {
                // A comma goes before every ID except the first.
                sb.append(isExpose ? "," : "");
                sb.append(book.mBookID);
                lastId = book.mBookID;
                isExpose = true;
            }
        }
        if (isExpose) {
            EventMapData mapData = new EventMapData();
            mapData.page_type = "bookshelf";
            mapData.page_name = "书架页";
            mapData.cli_res_type = "expose";
            mapData.cli_res_id = sb.toString();
            SimpleArrayMap<String,String> ext=new ArrayMap<>();
            ext.put("book_type","1");
            String text="";
            if(FreeLimitManager.getInstance().isFreeLimit(String.valueOf(lastId))){
                text="限免";
            }
            ext.put("activity_type",text);
            mapData.ext=ext;
            Util.showEvent(mapData);
        }
    }

    @Override
    public boolean onBeforeAccountChange(String oldName, String newName) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String oldName, String newName) {
        // Clears the cached sign data before fetching it again, so the new account never sees the
        // old account's data. The method returns true when the old and new names are the same
        // non-empty name; otherwise it returns true only if no one is logged in now.
        SignManager.getInstance().clearSignData();
        requestSign();
        requestRecommendBook();
        if (!TextUtils.isEmpty(oldName) && oldName.equals(newName)) {
            return true;
        }
        return !Account.getInstance().isLoggedIn();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The delete and move-folder views must carry an Integer tag, or the cast throws. Any
        // other ID is only tracked.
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
        mFetcher.openCloudBook(offlineBookShelfItem);
    }

    /**
     * clickItem埋点
     */
    public void onClickEvent(String event) {
        // If building or sending the JSON fails, the event is dropped silently.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "button");
            jsonObject.put("position", event);
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception ignored) {
        }
    }

    /**
     * clickItem埋点 更多 分交互
     */
    public void onClickMenuEvent(String button, String action) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "button");
            jsonObject.put("position", "更多");
            jsonObject.put("button", button);
            jsonObject.put("action", action);
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account.getInstance().addAccountChangeCallback(this);
        // The fetchers must exist before the receiver is registered, because a network-change
        // callback reads mShelfSignFetcher without a null check.
        mFetcher = new CloudBookFetcher();
        mShelfSignFetcher = new ShelfSignFetcher();
        mRecommendFetcher = new RecommendFetcher(this);
        registerBroadcast(mView.getContext());
        requestSign();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the receiver and account registrations made in onCreate, using the same view
        // context.
        unRegisterBroadcast(mView.getContext());
        Account.getInstance().removeAccountChangeCallback(this);
    }

    @Override
    public void onFinish(RecommendResult event) {
        getView().updateRecommendListData(event);
    }

    @Override
    public void onLoading() {
        // The loading state is shown only while a view is attached; onFinish calls getView
        // directly.
        if(isViewAttached()){
            getView().showRecommendLoading();
        }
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
        ShelfWindowManager.getInstance().onShelfResume();
        ShelfRefreshManager.getInstance().onShelfResume();
        getView().enterPage();
        // Runs after enterPage on every resume, but the flag limits it to one report.
        eventRecommend();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first recommendation request waits until the fragment's view exists.
        requestRecommendBook();
    }

    public void requestRecommendBook() {
        if(mRecommendFetcher != null) {
            mRecommendFetcher.request();
        }
    }

    public void requestSign(){
        // The fetch runs on the thread pool, and its result is posted to the main handler so the
        // fragment is updated on the UI thread. mView is checked again when the result is
        // delivered.
        ThreadPoolHelper.submit(new Runnable() {
            @Override
            public void run() {
                if(mShelfSignFetcher != null){
                    mShelfSignFetcher.fetchSignData(signData -> IreaderApplication.getInstance().getHandler().post(() ->{
                        if(mView != null){
                            ((BookShelfFragment)mView).onUpdateSignData(signData);
                        }
                    }), false);
                }
            }
        });
    }
}
