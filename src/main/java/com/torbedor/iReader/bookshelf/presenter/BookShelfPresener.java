/*
 * Drives the bookshelf fragment: onCreate registers this presenter for account changes, creates a
 * cloud-book fetcher and a sign fetcher, listens for the network-change broadcast and starts a
 * sign request. Sign data is fetched on the thread pool and handed back to the fragment on the
 * application handler. Album data reaches mShelfAlbums through mIHttpRequestListener and is read
 * back one album at a time by getShelfOneAlbum. onResume and onPause resume and pause the shared
 * shelf managers and banner turning, and onDestroy undoes the receiver and account registrations.
 * Clicks are routed by view id to fragment methods, and eventRecommend reports a single exposure
 * event.
 */
package com.torbedor.iReader.bookshelf.presenter;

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
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountUtil;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.bean.ShelfAlbum;
import com.torbedor.iReader.bookshelf.bean.ShelfAlbumList;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.CloudBookFetcher;
import com.torbedor.iReader.bookshelf.manager.FreeLimitManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRefreshManager;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;
import com.torbedor.iReader.bookshelf.window.ShelfWindowManager;
import com.torbedor.iReader.cloud3.ui.CloudWindowManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.privilege.IHttpRequestListener;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.threadpool.ThreadPoolHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;

import org.json.JSONObject;

import fendevia.sign.SignCallback;
import fendevia.sign.SignData;
import fendevia.sign.SignFetcher;

public class BookShelfPresener extends FragmentPresenter<BookShelfFragment> implements View.OnClickListener,
        IAccountChangeCallback {

    /**
     * Kept so unRegisterBroadcast can detach the same instance; it stays null until
     * registerBroadcast runs, and unregistering then skips.
     */
    private BroadcastReceiver mReceiver;

    private IHttpRequestListener<ArrayList<IMultiData>> mListener;

    /**
     * When true, the next getShelfOneAlbum call returns getOneAlbum instead of getNextAlbum and
     * clears the flag.
     */
    private boolean mIsRefreshAlbum;

    private SignFetcher mShelfSignFetcher;
    private CloudBookFetcher mFetcher;

    /**
     * Set on the first eventRecommend call, so the exposure event is built at most once per
     * presenter even though onResume calls it on every resume.
     */
    private boolean mIsRecommendEvent = false;

    private final String KEY_BANNER = "shelf_banner_key";

    /**
     * Written by the album listener and read by getShelfOneAlbum; it has package visibility rather
     * than private.
     */
    ShelfAlbumList mShelfAlbums = new ShelfAlbumList();

    /**
     * Album callback: success replaces the stored albums and clears the refresh flag, while
     * failure keeps the previous albums. Both paths post updateAlbumUi to the application handler,
     * and the isViewAttached check skips a fragment that detached in the meantime.
     */
    private IHttpRequestListener mIHttpRequestListener = new IHttpRequestListener<ArrayList<IMultiData>>() {
        @Override
        public void onSuccess(ArrayList<IMultiData> data) {
            mShelfAlbums.setAlbums(data);
            setRefreshAlbum(false);

            IreaderApplication.getInstance().getHandler().post(() -> {
                if (isViewAttached())
                {
                    getView().updateAlbumUi();
                }
            });
        }

        @Override
        public void onFailed(int errCode, String errInfo) {
            IreaderApplication.getInstance().getHandler().post(() -> {
                if (isViewAttached())
                {
                    getView().updateAlbumUi();
                }
            });
        }
    };


    public BookShelfPresener(BookShelfFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fetchers must exist before requestSign, whose background task reads
        // mShelfSignFetcher; the receiver is registered on the fragment's context.
        super.onCreate(savedInstanceState);
        Account.getInstance().addChangeCallback(this);
        mFetcher = new CloudBookFetcher();
        mShelfSignFetcher = new SignFetcher();
        registerBroadcast(getView().getContext());
        requestSign();
        clearAlbum();
        requestShelfAlbum();
    }


    @Override
    public void onViewCreated(View target, Bundle savedInstanceState) {
        super.onViewCreated(target, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ShelfWindowManager.getInstance().refresh();
        ShelfRefreshManager.getInstance().resume();
        getView().changeBannerTurningStatus(true);

        // The delay before resuming BookshelfManager grows with scroll distance. With an image
        // height of 200, an offset of 2500 exceeds 2000 and gives 800 ms, an offset of 0 gives 0
        // ms, and any other offset gives 500 ms.
        if (SPHelper.getInstance().getBoolean("KEY_CLOUD_SYNC_GUIDE", false)) {
            int offset = getView().getGridViewScrollOffset();
            int time = offset > BookImageView.mImageViewHeight * 10 ? 800 : offset == 0 ? 0 : 500;
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookshelfManager.getInstance().resume();
                }
            }, time);
        }
        eventRecommend();
        // Requests albums again when none are stored, for example after an earlier request failed.
        if (isViewAttached() && getShelfOneAlbum() == null)
        {
            requestShelfAlbum();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        BookshelfManager.getInstance().pause();
        ShelfRefreshManager.getInstance().pause();
        getView().changeBannerTurningStatus(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate; unregister errors are caught and printed.
        unRegisterBroadcast(getView().getContext());
        Account.getInstance().removeChangeCallback(this);
    }

    @Override
    public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String oldAccount, String newAccount) {
        SignManager.getInstance().reset();
        requestSign();

        if (TextUtils.isEmpty(oldAccount) || !oldAccount.equals(newAccount)) {
            clearAlbum();
            requestShelfAlbum();
            if (Account.getInstance().isLogin())
            {
                CloudWindowManager.isLoginSucc = true;
                return false;
            }
        }
        return true;
    }


    public boolean isShowCloudWindow() {
        return false;
    }

    public void dismissCloudWindow() {
        // Only reports a cldButton event with tg set to 0.
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("tg", "0");
        BEvent.event("cldButton", map);
    }

    public void requestShelfAlbum(){}

    public void setRefreshAlbum(boolean mIsRefresh){
        this.mIsRefreshAlbum = mIsRefresh;
    }

    /**
     * Returns null while the list is empty.
     */
    public ShelfAlbum getShelfOneAlbum(){
        if (mShelfAlbums.albums.size() == 0)
        {
            return null;
        }

        if (isRefreshAlbum()) {
            setRefreshAlbum(false);
            return mShelfAlbums.getOneAlbum();
        }
        return mShelfAlbums.getNextAlbum();
    }

    public boolean isRefreshAlbum() {
        return mIsRefreshAlbum;
    }


    private void registerBroadcast(Context context) {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reacts only when the action matches and the last network type is not -1.
                if ("com.torbedor.iReader.net.change".equals(intent.getAction()) && isNetworkConnected()) {
                    onNetWorkConnected();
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
                context.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearAlbum(){}

    private boolean isNetworkConnected() {
        // A last network type of -1 is treated as no connection.
        return DeviceInfor.getLastNetType(APP.getAppContext()) != -1;
    }

    /**
     * 联网后触发
     */
    private void onNetWorkConnected() {
        // Sign data is requested again only while none has arrived; the account sync runs on every
        // reconnect.
        if (isViewAttached() && mShelfSignFetcher.getSignData() == null) {
            requestSign();
        }
        AccountUtil.syncAccount();
    }

    public void onClickCloudBook(BookshelfItem item) {
        mFetcher.fetch(item);
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Id_shelf_top_time_btn:
            case R.id.Id_shelf_top_time_btn_bg:
                getView().jumpToWelfare();
                break;
            case R.id.delete_view:
            case R.id.Id_edit_move_folder:
                // These views must carry an Integer tag; any other tag type throws a
                // ClassCastException here.
                getView().onEditModeClick((Integer) v.getTag());
                break;
            case R.id.btn_select:
                getView().selectAll();
                break;
            case R.id.welfare_tv:
                getView().onClickSign(mShelfSignFetcher.getSignData());
                break;
            default:
                break;
        }
        // Tracking runs for every click, including ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void onClickEvent(String name) {
        // 书架上点击事件上报
        JSONObject object = new JSONObject();
        // Errors while building or sending the tracking object are silently ignored.
        try {
            object.put("item_type", "button");
            object.put("position", name);
            MineRely.sensorsTrack("click_Item", object);
        } catch (Exception e) {
        }
    }

    public SignData getSignDataDJ() {
        // Returns null instead of throwing when the fetcher has not been created yet.
        return mShelfSignFetcher != null ? mShelfSignFetcher.getSignData() : null;
    }

    public void requestSign() {
        // The fetch runs off the main thread, and its result is posted back to the application
        // handler, where a null view is skipped.
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (mShelfSignFetcher != null) {
                    mShelfSignFetcher.fetch(new SignCallback() {
                        @Override
                        public void onResult(final SignData signData) {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null) {
                                        getView().onUpate(signData);
                                    }
                                }
                            });
                        }
                    }, false);
                }
            }
        });
    }

    /**
     * 事件上报：曝光
     */
    public void eventRecommend() {
        if (mIsRecommendEvent) {
            return;
        }
        mIsRecommendEvent = true;
        ArrayList<BookItem> list = DBAdapter.getInstance().queryALLBook();
        // A missing or empty book list ends the method, but the flag is already set, so no later
        // resume retries it.
        if (list == null || list.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        boolean hasCartoon = false;
        int bookid = 0;
        for (int i = 0; i < list.size(); i++) {
            BookItem item = list.get(i);
            // Only books with mBookSrc equal to 2 are counted, and their ids are joined with
            // commas; ids 10 and 42 give "10,42".
            if (item.mBookSrc == 2) {
                if (hasCartoon) {
                    sb.append(",");
                }
                sb.append(item.mBookID);
                // Ends as the last matching id, so the free-limit check at the end tests only that
                // one book.
                bookid = item.mBookID;
                hasCartoon = true;
            }
        }
        if (hasCartoon) {
            EventMapData data = new EventMapData();
            data.page_type = "bookshelf";
            data.page_name = "书架页";
            data.cli_res_type = "expose";
            data.cli_res_id = sb.toString();
            SimpleArrayMap<String, String> ext = new ArrayMap<>();
            ext.put("book_type", "1");
            ext.put("activity_type", FreeLimitManager.getInstance().isFreeLimit(String.valueOf(bookid)) ? "限免" : "");
            data.ext = ext;
            Util.showEvent(data);
        }
    }
}
