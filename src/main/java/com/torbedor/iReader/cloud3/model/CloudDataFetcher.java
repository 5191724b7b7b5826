/*
 * Loads, caches and delivers the data behind the cloud shelf screen: synced cloud books, purchased
 * albums and reserved books. Network and sync responses arrive on their own callbacks. Database
 * queries, filtering and sorting run on a private HandlerThread. Results reach listeners through a
 * main-looper handler, or reach the presenter's view through the view's own handler. The album
 * cache and page counter, the loaded flags, the four reserve beans and the canSync gate are shared
 * between these threads. loadAlbums and loadReserveList fill the caches that loadAlbumsSorted,
 * searchAlbums and searchReserveBooks read, so they must run first. After release() quits the
 * worker looper, work posted to it does not run.
 */
package com.torbedor.iReader.cloud3.model;

import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.DB.CloudTipStore;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.CloudBookManager;
import com.torbedor.iReader.cloud3.CloudSyncManager;
import com.torbedor.iReader.cloud3.CloudSyncTask;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.cloud3.vo.CloudAlbum;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.cloud3.vo.ICloudBookShelfListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.JSONParseUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.CloudPresenter;
import com.torbedor.net.BaseHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fendevia.store.BookStore;

/**
 * 云书架/数字资源数据获取匹配器
 */
public class CloudDataFetcher {

    /**
     * Background thread owned by this instance; it is started in the constructor and stopped by
     * release().
     */
    private HandlerThread workThread;
    /**
     * Posts database lookups, filtering and sorting to workThread, so they stay off the main
     * thread.
     */
    private Handler workHandler;
    /**
     * Bound to the main looper; the album, book and reserve loaded flags are written from
     * runnables posted here, and listener callbacks are made here.
     */
    Handler mainHandler;

    // 已加载的专辑列表缓存
    List<Album> albumList;
    // 专辑加载状态
    boolean albumsLoaded;
    // 云书架加载状态
    boolean bookListLoaded;
    // 是否还有更多专辑
    boolean hasMoreAlbums;
    // 专辑当前页
    int albumPage = 1;
    // 是否可以同步
    boolean canSync = true;
    /**
     * Handle returned by the most recent CloudSyncManager.sync call, kept so that release() can
     * cancel it.
     */
    private CloudSyncTask syncTask;

    // 预约书籍列表数据
    private CloudReserveBean reserveBean;
    /**
     * Holds only the reserved books whose isShelf is true; it is rebuilt on each reserve response
     * that has books.
     */
    private CloudReserveBean shelfReserveBean;
    /**
     * Holds only the reserved books whose isShelf is false; it is built in the same pass as
     * shelfReserveBean.
     */
    private CloudReserveBean unshelfReserveBean;
    /**
     * Holds the results of the latest searchReserveBooks run; it is replaced only when a reserve
     * response has books.
     */
    private CloudReserveBean searchReserveBean;
    /**
     * Cleared when a reserve request starts and set only after a response is parsed, so it stays
     * false after a network error.
     */
    private boolean reserveLoaded;
    private boolean reserveSynced;
    /**
     * Points at the list built by the latest searchAlbums run on the worker thread.
     */
    private List<CloudAlbum> filteredAlbums;


    /**
     * Each instance starts its own worker thread at once, so every instance needs a matching
     * release() call.
     */
    public CloudDataFetcher() {
        mainHandler = new Handler(Looper.getMainLooper());
        workThread = new HandlerThread("CloudBookWorkThread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * Maps 0 to the full list, 1 to on-shelf and 2 to off-shelf; any other value, 3 included,
     * gives null. Each bean is null until the first reserve response arrives.
     */
    public CloudReserveBean getReserveBean(int sortType) {
        switch (sortType) {
            case 0:
                return reserveBean;
            case 1:
                return shelfReserveBean;
            case 2:
                return unshelfReserveBean;
            default:
                return null;
        }
    }

    public boolean isReserveLoaded() {
        return reserveLoaded;
    }

    public boolean isReserveSynced() {
        return reserveSynced;
    }

    /**
     * True once a cloud sync has finished, and false again after a sync error; loadBooksAsync uses
     * it to choose between onEmpty and onSuccess.
     */
    public boolean isBookListLoaded() {
        return bookListLoaded;
    }

    /**
     * Lets loadAlbumsSorted tell an empty album response apart from a request that is still
     * pending or has failed.
     */
    public boolean isAlbumsLoaded() {
        return albumsLoaded;
    }

    /**
     * onAlbums receives a null list and false when there is nothing to show; otherwise its second
     * argument carries hasMoreAlbums.
     */
    public interface AlbumListener{
        void onAlbums(List<CloudAlbum> albumList, boolean isMax);
        void onFailed();
    }

    /**
     * For the one listed channel, the tip shows when no record exists in the last five minutes
     * (1000 * 60 * 5 = 300000 ms before server or phone time). For every other channel it shows
     * only if the tip has never been recorded. In both cases a count of 0 gives true.
     */
    final boolean shouldShowResumeTip() {
        if ("124002".equals(Device.channelId)) {
            long date = Util.getServerTimeOrPhoneTime() - 1000 * 60 * 5;
            return CloudTipStore.getInstance().queryCountSince("cloud_resume_tip", date) != 0 ? false : true;
        }
        return CloudTipStore.getInstance().queryCount("cloud_resume_tip") != 0 ? false : true;
    }

    // 结果回调
    public interface ResultCallback {
        void onResult(String msg, boolean needReload);
    }

    /**
     * HandlerThread.quit drops runnables that have not run yet, so pending sorts and searches are
     * discarded; an unfinished sync is then cancelled.
     */
    public void release() {
        workThread.quit();
        if (syncTask != null) {
            syncTask.cancel();
        }
    }
    
    /**
     * Each of the four beans holds the same ReserveBook objects, because the shelf, off-shelf and
     * search lists are built from reserveBean's elements. The book is therefore removed from all
     * of them, so every view stays consistent. The size checks skip null or empty lists.
     */
    public void removeReserveBook(CloudReserveBean.ReserveBook reserveBook) {
        if (reserveBean != null && reserveBean.mBookList != null && reserveBean.mBookList.size() > 0) {
            reserveBean.mBookList.remove(reserveBook);
        }
        if (shelfReserveBean != null && shelfReserveBean.mBookList != null && shelfReserveBean.mBookList.size() > 0) {
            shelfReserveBean.mBookList.remove(reserveBook);
        }
        if (unshelfReserveBean != null && unshelfReserveBean.mBookList != null && unshelfReserveBean.mBookList.size() > 0) {
            unshelfReserveBean.mBookList.remove(reserveBook);
        }
        if (searchReserveBean != null && searchReserveBean.mBookList != null && searchReserveBean.mBookList.size() > 0) {
            searchReserveBean.mBookList.remove(reserveBook);
        }
    }

    // 书籍列表回调
    public interface BookListListener{
        /**
         * Called by loadBooksAsync when no sync has finished yet and the list is empty, and by
         * syncCloudBooks' error path when no books are stored.
         */
        void onEmpty();
        /**
         * syncCloudBooks passes null for both arguments when a finished sync leaves zero stored
         * books.
         */
        void onLocalBooks(Cursor cursor, List<String> list);
        void onSuccess(List<CloudBook> cloudBooks);
    }

    /**
     * Requests one page of the asset list straight from the network. The response is parsed on the
     * HTTP callback thread. The cache, page counter and flags are then updated on the main thread,
     * and the result is handed on to either the search path or loadAlbumsSorted.
     */
    public void loadAlbums(CloudPresenter cloudPresenter, AlbumListener listener, boolean append) {
        PluginRely.IPluginHttpListener http = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgType, Object msgObj, Object... msgObjs) {
                switch (msgType) {
                    case HttpEvent.EVENT_ON_RESPONSE:
                        try {
                            JSONObject jsonObject = new JSONObject((String) msgObj);
                            int retCode = jsonObject.optInt("code");
                            // Only code 0 is treated as success; any other code, or a body that
                            // fails to parse, ends in listener.onFailed on the main thread.
                            if (retCode == 0) {
                                List<Album> list = JSONParseUtil.parseList((String) msgObj, Album.class);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set before the view check, so that a later
                                        // loadAlbumsSorted reports an empty result rather than a
                                        // failure even if the view has gone.
                                        albumsLoaded = true;
                                        if (cloudPresenter == null || cloudPresenter.getView() == null) return;
                                        // A fresh load replaces the cache and resets the page to
                                        // 1. An append adds to the cache and advances the page
                                        // only when both lists exist. For example, after page 2
                                        // arrives, albumPage goes from 1 to 2, and the next append
                                        // asks for page 3.
                                        if (!append) {
                                            albumList = list;
                                            albumPage = 1;
                                        } else {
                                            if (albumList != null && list != null) {
                                                albumList.addAll(list);
                                                albumPage++;
                                            }
                                        }
                                        // Any non-empty page means another page may follow; an
                                        // empty or missing page ends paging.
                                        hasMoreAlbums = list != null && list.size() > 0;

                                        CloudFragment view = cloudPresenter.getView();
                                        // In search mode the view is rebound through searchAlbums
                                        // with the current search text, and the listener is not
                                        // called.
                                        if (view.isInSearchMode()) {
                                            searchAlbums(CloudPresenter.sSearchText, cloudPresenter, view.mAlbumChangeDataTag, view.getSortTypeAlbum());
                                            return;
                                        }

                                        if (albumList != null && albumList.size() > 0) {
                                            loadAlbumsSorted(view.mAlbumSort, listener);
                                        } else {
                                            listener.onAlbums(null, false);
                                        }
                                    }
                                });
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailed();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailed();
                                }
                            });
                        }

                        break;
                    case HttpEvent.EVENT_ON_ERROR:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed();
                            }
                        });
                        break;
                }
            }
        };

        // Cleared before the request, so that while it is pending loadAlbumsSorted reports
        // onFailed for an empty cache.
        albumsLoaded = false;
        // The page number is worked out when the request is made: with albumPage 3, an append asks
        // for page=4, and a fresh load asks for page=1.
        final String url = URL.appendURLParam(URL.URL_VOICE_ASSET_LIST + "&page=" + (append ? albumPage + 1 : 1) + "&reqType=0");
        PluginRely.getUrlString(HttpChannel.CacheMode.NET_ONLY.getRequstType(), url, http, null);
    }

    /**
     * The cache is copied on the calling thread, so the worker sorts a snapshot that later appends
     * cannot change. Sort type 2 keeps only albums that have no local book id. Type 0 orders
     * newest first, and every other type orders by pinyin ascending.
     */
    public void loadAlbumsSorted(final int sortType, final AlbumListener listener) {
        if (albumList == null || albumList.size() == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With an empty cache, albumsLoaded decides between an empty result (the load
                    // finished) and a failure (not loaded yet, or cleared by a new request).
                    if (albumsLoaded) {
                        listener.onAlbums(null, false);
                    } else {
                        listener.onFailed();
                    }
                }
            });
            return;
        }

        final List<Album> albums = new ArrayList<>(albumList);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<CloudAlbum> sortedList = new ArrayList<>();
                if (sortType == 2) {
                    for (int i = 0; i < albums.size(); i++) {
                        Album album = albums.get(i);
                        if (DBAdapter.getInstance().queryBookID(album.id, album.type) == null) {
                            sortedList.add(album);
                        }
                    }
                } else {
                    sortedList.addAll(albums);
                }

                Collections.sort(sortedList, new Comparator<CloudAlbum>() {
                    @Override
                    public int compare(CloudAlbum o1, CloudAlbum o2) {
                        if (sortType == 0) {
                            // Newer first: with times 5 and 3, the album with time 5 gets -1 and
                            // comes first; equal times return 0, and Collections.sort keeps equal
                            // elements in their input order.
                            return o1.getTime() > o2.getTime() ? -1 : (o1.getTime() < o2.getTime() ? 1 : 0);
                        } else {
                            return o1.getPinYin().compareTo(o2.getPinYin());
                        }
                    }
                });

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // hasMoreAlbums is read on the main thread when the result is delivered,
                        // so it reflects the latest page response.
                        listener.onAlbums(sortedList, hasMoreAlbums);
                    }
                });
            }
        });
    }

    /**
     * Reads the list on the worker thread and delivers it on the main thread. onEmpty fires only
     * when no sync has finished yet and the list is null or empty; after a finished sync, even an
     * empty list goes to onSuccess.
     */
    public void loadBooksAsync(final int sortType, BookListListener listener) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<CloudBook> lst = getBooksByType(sortType);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (!bookListLoaded && (lst == null || lst.size() <= 0)) {
                                listener.onEmpty();
                            } else {
                                listener.onSuccess(lst);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 0 lists all books, 1 on-shelf books, 2 books not on the shelf and 3 books by title; any
     * other type gives null, which loadBooksAsync treats as empty.
     */
    final List<CloudBook> getBooksByType(int type) {
        if (type == 0) {
            return CloudBookManager.getInstance().listAll();
        } else if (type == 1) {
            return CloudBookManager.getInstance().listByShelf(true);
        } else if (type == 2) {
            return CloudBookManager.getInstance().listByShelf(false);
        } else if (type == 3) {
            return CloudBookManager.getInstance().listByTitle();
        }
        return null;
    }

    /**
     * Non-empty input searches by text; empty input falls back to the list for the given sort
     * type. The view is checked before and after the query because it can go away while the worker
     * runs. The result is posted to the view's handler, with dataTag passed to bindCloudBookList
     * unchanged.
     */
    public void searchBooks(final String input, CloudPresenter cloudPresenter,
                            final int dataTag, final int sort) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cloudPresenter == null || cloudPresenter.getView() == null ||
                        cloudPresenter.getView().getHandler() == null) return;

                final List<CloudBook> books = !TextUtils.isEmpty(input) ?
                        CloudBookManager.getInstance().search(input) : getBooksByType(sort);

                if (cloudPresenter == null || cloudPresenter.getView() == null ||
                        cloudPresenter.getView().getHandler() == null) return;

                cloudPresenter.getView().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (cloudPresenter != null && cloudPresenter.getView() != null) {
                            cloudPresenter.getView().bindCloudBookList(null, books, true, dataTag);
                        }
                    }
                });
            }
        });
    }

    /**
     * The album cache is copied on the calling thread. Non-empty input keeps albums whose name or
     * author contains it; empty input applies the same sort-type-2 shelf filter as
     * loadAlbumsSorted. Either way the sort follows the same rules. With no cached albums, an
     * empty list is bound.
     */
    public void searchAlbums(final String input, CloudPresenter cloudPresenter,
                             final int dataTag, final int sort) {
        final List<Album> albumList = this.albumList == null ? null : new ArrayList<>(this.albumList);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cloudPresenter == null || cloudPresenter.getView() == null ||
                        cloudPresenter.getView().getHandler() == null) {
                    return;
                }
                // The result is a field that is replaced on every call. The posted runnable binds
                // the list built by this call.
                final List<CloudAlbum> result = new ArrayList<CloudAlbum>();
                filteredAlbums = result;

                if (albumList != null && albumList.size() > 0) {
                    if (!TextUtils.isEmpty(input)) {
                        for (int i = 0; i < albumList.size(); i++) {
                            Album album = albumList.get(i);
                            // String.contains matches case-sensitively, so "Ab" does not match a
                            // name "ab"; a null name or author would throw on the worker thread.
                            if (album.name.contains(input) || album.author.contains(input)) {
                                filteredAlbums.add(album);
                            }
                        }
                    } else {
                        if (sort == 2) {
                            for (int i = 0; i < albumList.size(); i++) {
                                Album album = albumList.get(i);
                                if (DBAdapter.getInstance().queryBookID(album.id, album.type) == null) {
                                    filteredAlbums.add(album);
                                }
                            }
                        } else {
                            filteredAlbums.addAll(albumList);
                        }

                    }
                    Collections.sort(filteredAlbums, new Comparator<CloudAlbum>() {
                        @Override
                        public int compare(CloudAlbum o1, CloudAlbum o2) {
                            if (sort == 0) {
                                return o1.getTime() > o2.getTime() ? -1 : (o1.getTime() < o2.getTime() ? 1 : 0);
                            } else {
                                return o1.getPinYin().compareTo(o2.getPinYin());
                            }
                        }
                    });
                }

                // Checked again because the view may have been detached while the list was being
                // filtered and sorted.
                if (cloudPresenter == null || cloudPresenter.getView() == null ||
                        cloudPresenter.getView().getHandler() == null) return;

                cloudPresenter.getView().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (cloudPresenter != null && cloudPresenter.getView() != null) {
                            cloudPresenter.getView().bindBuyedAlbumList(result, true, false, dataTag);
                        }
                    }
                });
            }
        });
    }

    /**
     * prepareSync runs even when a sync is already in progress; canSync then stops a second
     * concurrent sync. It is cleared before the sync starts and set again in both callbacks.
     */
    public void syncCloudBooks(final CloudPresenter cloudPresenter, final BookListListener listener) {
        CloudBookManager.getInstance().prepareSync();
        if(!canSync) return;
        long lastTime = 0;
        String lastCloudPath = SPHelper.getInstance().getString("key_last_sync_cloud_path", "");
        // The stored last-sync time is passed on only when the book directory matches the one
        // saved after the last sync that returned books; otherwise lastTime stays 0.
        if (lastCloudPath.equals(PATH.getBookDir())) {
            lastTime = BookStore.getInstance().getLastSyncTime();
        }
        canSync = false;
        syncTask = CloudSyncManager.getInstance().sync(new ICloudBookShelfListener<CloudBook>() {
            // Returned books are saved, and the book directory is recorded, only when the list is
            // non-empty. The stored count is read on the callback thread and then used on the main
            // thread.
            @Override
            public void onFinish(int syncState, List<CloudBook> bookList, int from, int total) {
                canSync = true;
                if (bookList != null && bookList.size() > 0) {
                    CloudBookManager.getInstance().saveBooks(bookList);
                    SPHelper.getInstance().setString("key_last_sync_cloud_path", PATH.getBookDir());
                }
                final int count = CloudBookManager.getInstance().getBookCount();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bookListLoaded = true;
                        if (cloudPresenter == null || cloudPresenter.getView() == null) return;

                        CloudFragment cloudFragment = cloudPresenter.getView();

                        // In search mode the view is rebound through searchBooks. Otherwise zero
                        // stored books go to onLocalBooks(null, null) without a query, and a
                        // non-zero count loads the list for the current sort.
                        if (cloudFragment.isInSearchMode()) {
                            searchBooks(CloudPresenter.sSearchText, cloudPresenter,
                                    cloudFragment.mBookChangeDataTag, cloudFragment.getSortTypeCloudBook());
                        } else {
                            if (count == 0) {
                                listener.onLocalBooks(null, null);
                            } else {
                                loadBooksAsync(cloudFragment.getSortTypeCloudBook(), listener);
                            }
                        }
                        // Reached only when the view is present. Recording the tip makes
                        // shouldShowResumeTip return false afterwards, or only for the next five
                        // minutes on the listed channel.
                        if (shouldShowResumeTip()) {
                            String tip = SPHelper.getInstance().getString("cloud_resume_tip", null);
                            if (!TextUtils.isEmpty(tip)) {
                                PluginRely.showToast(tip);
                                CloudTipStore.getInstance().record("cloud_resume_tip");
                            }
                        }
                    }
                });
            }

            // With no stored books, onEmpty is called, and a show event with status unload is
            // logged only when getNetTypeImmediately does not return -1. With stored books, the
            // existing list is loaded for the view's sort type. Unlike onFinish, it returns early
            // when listener is null.
            @Override
            public void onError(final String errorDesc) {
                canSync = true;
                final int count = CloudBookManager.getInstance().getBookCount();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bookListLoaded = false;
                        if (listener == null) return;
                        if (count < 1) {
                            listener.onEmpty();
                            int devNetNo = DeviceInfor.getNetTypeImmediately(APP.getAppContext());
                            if(devNetNo != -1) {
                                EventMapData data = new EventMapData();
                                data.page_type = "my_book";
                                data.page_name = "我的书籍";
                                data.page_key = "";
                                data.cli_res_type = "show";
                                SimpleArrayMap<String, String> ext = new ArrayMap<String, String>();
                                ext.put("status", "unload");
                                data.ext = ext;
                                Util.showEvent(data);
                            }
                        } else {
                            if (cloudPresenter != null && cloudPresenter.getView() != null) {
                                CloudFragment cloudFragment = cloudPresenter.getView();
                                loadBooksAsync(cloudFragment.getSortTypeCloudBook(), listener);
                            }
                        }
                    }
                });
            }
        }, lastTime);
    }

    // 从网络获取预约书籍列表
    public void loadReserveList(final CloudPresenter cloudPresenter) {
        // The response is parsed and split on the HTTP callback thread, and the view is bound on
        // the main thread. A network error binds a null list with false and leaves reserveLoaded
        // false.
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(BaseHttpChannel httpChannel, int msgType, Object msgObj) {
                switch (msgType) {
                    case HttpEvent.EVENT_ON_ERROR:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cloudPresenter.getView() != null) {
                                    cloudPresenter.getView().bindReserveBookList(null, false);
                                }
                            }
                        });

                        break;
                    case HttpEvent.EVENT_ON_RESPONSE:

                        if (msgObj != null && msgObj instanceof String) {
                            // parseReserveBean always returns a bean, so reserveBean is non-null
                            // after any String response; its book list can still be null.
                            reserveBean = parseReserveBean((String) msgObj);
                            // The shelf, off-shelf and search beans are only rebuilt when the new
                            // list has books; otherwise shelf and off-shelf take the full bean and
                            // the search bean keeps its previous contents.
                            if (reserveBean != null && reserveBean.mBookList != null && reserveBean.mBookList.size() > 0) {
                                shelfReserveBean = new CloudReserveBean();
                                unshelfReserveBean = new CloudReserveBean();
                                searchReserveBean = new CloudReserveBean();
                                // The split keeps server order: for books A (shelf), B (not shelf)
                                // and C (shelf), shelf gets [A, C] and off-shelf gets [B].
                                List<CloudReserveBean.ReserveBook> fhlf = new ArrayList<>();
                                List<CloudReserveBean.ReserveBook> fhlw = new ArrayList<>();
                                for (int i = 0; i < reserveBean.mBookList.size(); i++) {
                                    CloudReserveBean.ReserveBook reserveBook = reserveBean.mBookList.get(i);
                                    if (reserveBook.isShelf) {
                                        fhlf.add(reserveBook);
                                    } else {
                                        fhlw.add(reserveBook);
                                    }
                                }
                                shelfReserveBean.mBookList = fhlf;
                                unshelfReserveBean.mBookList = fhlw;
                                shelfReserveBean.mTipMessage = reserveBean.mTipMessage;
                                unshelfReserveBean.mTipMessage = reserveBean.mTipMessage;
                                searchReserveBean.mTipMessage = reserveBean.mTipMessage;
                            } else {
                                shelfReserveBean = reserveBean;
                                unshelfReserveBean = reserveBean;
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Set before the view check, so the loaded state is recorded
                                    // even if the view is gone.
                                    reserveLoaded = true;
                                    if (cloudPresenter.getView() == null) {
                                        return;
                                    }
                                    CloudFragment view = cloudPresenter.getView();

                                    if(view.isInSearchMode()){
                                        searchReserveBooks(CloudPresenter.sSearchText, 
                                                cloudPresenter,
                                                view.mReserveChangeDataTag, 
                                                view.getSortTypeReserve());
                                        return;
                                    }

                                    CloudReserveBean displayBean = reserveBean;
                                    // Uses the same mapping as getReserveBean; unknown sort values
                                    // fall back to the full list.
                                    switch (view.mReserveSort) {
                                        case 0:
                                            displayBean = reserveBean;
                                            break;
                                        case 1:
                                            displayBean = shelfReserveBean;
                                            break;
                                        case 2:
                                            displayBean = unshelfReserveBean;
                                            break;
                                        default:
                                    }
                                    view.bindReserveBookList(displayBean, true);
                                }
                            });
                        }
                        break;
                    default:
                }
            }

        });
        reserveLoaded = false;
        httpChannel.getUrlString(URL.appendURLParam(URL.URL_CLOUD_RESERVE));
    }

    /**
     * Missing keys read as "" or false through optString and optBoolean. Each item fills both the
     * response-named fields and their aliases (bookId, bookName, coverUrl, reserveTime,
     * buttonText, jumpUrl, detailUrl). A missing body throws and is swallowed, which leaves a bean
     * with no tip and a null list. A failure partway through keeps the items already added.
     */
    private CloudReserveBean parseReserveBean(String strJson) {
        CloudReserveBean bean = new CloudReserveBean();

        try {
            JSONObject jsonRoot = new JSONObject(strJson);
            JSONObject jsonBody = jsonRoot.optJSONObject("body");
            bean.mTipMessage = jsonBody.optString("tipMessage");
            JSONArray jsonArray = jsonBody.optJSONArray("bookList");
            if (jsonArray != null) {
                bean.mBookList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    CloudReserveBean.ReserveItem reserveBook = new CloudReserveBean.ReserveItem();
                    reserveBook.id = jsonObject.optString("id");
                    reserveBook.name = jsonObject.optString("name");
                    reserveBook.author = jsonObject.optString("author");
                    reserveBook.picUrl = jsonObject.optString("picUrl");
                    reserveBook.createTime = jsonObject.optString("createTime");
                    reserveBook.isbn = jsonObject.optString("isbn");
                    reserveBook.bookUrl = jsonObject.optString("bookUrl");
                    reserveBook.buyUrl = jsonObject.optString("buyUrl");
                    reserveBook.bottom = jsonObject.optString("bottom");
                    reserveBook.isShelf = jsonObject.optBoolean("isShelf");
                    reserveBook.bookId = reserveBook.id;
                    reserveBook.reserveId = jsonObject.optString("reserveId");
                    reserveBook.bookName = reserveBook.name;
                    reserveBook.coverUrl = reserveBook.picUrl;
                    reserveBook.reserveTime = reserveBook.createTime;
                    reserveBook.purchasable = jsonObject.optBoolean("purchasable");
                    reserveBook.buttonText = reserveBook.bottom;
                    reserveBook.jumpUrl = reserveBook.buyUrl;
                    reserveBook.detailUrl = reserveBook.bookUrl;
                    bean.mBookList.add(reserveBook);
                }
            }
        } catch (Exception e) {
        }
        return bean;
    }

    /**
     * The search bean is rebuilt only when the full reserve list has books; otherwise the bean
     * bound is the one left from the previous run. A non-empty key keeps books whose name or
     * author contains it; an empty key copies the list for the given sort type. The result is
     * posted to the view's handler together with dataTag.
     */
    public void searchReserveBooks(final String key,
                                   final CloudPresenter cloudPresenter,
                                   final int dataTag,
                                   final int sortType) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cloudPresenter == null || cloudPresenter.getView() == null ||
                        cloudPresenter.getView().getHandler() == null) return;

                if (reserveBean != null && reserveBean.mBookList != null && reserveBean.mBookList.size() > 0) {
                    searchReserveBean.mBookList = new ArrayList<>();
                    if (!TextUtils.isEmpty(key)) {
                        for (int i = 0; i < reserveBean.mBookList.size(); i++) {
                            CloudReserveBean.ReserveBook reserveBook = reserveBean.mBookList.get(i);
                            if (reserveBook.name.contains(key) ||
                                    reserveBook.author.contains(key)) {
                                searchReserveBean.mBookList.add(reserveBook);
                            }
                        }
                    } else {
                        CloudReserveBean sortBean = getReserveBean(sortType);
                        searchReserveBean.mBookList.addAll(sortBean.mBookList);
                    }
                }

                if (cloudPresenter == null || cloudPresenter.getView() == null ||
                        cloudPresenter.getView().getHandler() == null) return;

                cloudPresenter.getView().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (cloudPresenter != null && cloudPresenter.getView() != null) {
                            cloudPresenter.getView().bindReserveBookList(searchReserveBean, true, dataTag);
                        }
                    }
                });
            }
        });
    }

    // 查询书籍是否已在资产中，存在时通知界面
    public void checkAssetExist(final CloudPresenter cloudPresenter, final CloudAlbum originBook) {
        // The id comes from mBookId for a CloudBook or from id for a ReserveBook; any other type
        // sends an empty bookId.
        String bookId = "";
        if (originBook instanceof CloudBook) {
            bookId = String.valueOf(((CloudBook) originBook).mBookId);
        } else if (originBook instanceof CloudReserveBean.ReserveBook) {
            bookId = ((CloudReserveBean.ReserveBook) originBook).id;
        }
        final String finalBookId = bookId;
        String url = URL.URL_EXIST_ASSET_BOOK + "&bookId=" + finalBookId;
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(BaseHttpChannel httpChannel, int msgType, Object msgObj) {
                try {
                    switch (msgType) {
                        case HttpEvent.EVENT_ON_RESPONSE:
                            if (msgObj == null || !(msgObj instanceof String)) break;
                            String json = (String) msgObj;
                            JSONObject jsonObject = new JSONObject(json);
                            boolean isExist = jsonObject.optBoolean("mes");
                            // Only a true "mes" sends message 920016, carrying the original
                            // object, to the fragment's handler. A false or missing value, a
                            // non-String response or a parse error leaves the view untouched.
                            if (isExist) {
                                Message msg = Message.obtain();
                                msg.what = 920016;
                                msg.obj = originBook;
                                ((CloudFragment) cloudPresenter.getView()).getHandler().sendMessage(msg);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });

        String urlString = URL.appendURLParam(url);
        httpChannel.getUrlString(urlString);
    }

}
