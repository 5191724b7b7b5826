/*
 * Presenter for a fragment listing books with update subscriptions. It loads the list page by page
 * through SubscribeFetcher, feeds it to the fragment, and switches subscriptions for one book or
 * for all books. onRefresh replaces mData with page 1, and onLoadMore merges later pages into that
 * same object, so a refresh must succeed before any load-more. Subscribing needs system
 * notifications enabled. Otherwise a dialog sends the user to settings and stores the item and
 * listener in fields that onResume consumes on return. Callbacks check isViewAttached before
 * touching the fragment, and each single toggle also reports a stats event.
 */
package com.torbedor.iReader.bookshelf.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.iReader.adThird.AdThirdStats;
import com.torbedor.iReader.bookshelf.fetcher.SubscribeFetcher;
import com.torbedor.iReader.bookshelf.item.SubscribeItem;
import com.torbedor.iReader.bookshelf.item.SubscribeListData;
import com.torbedor.iReader.bookshelf.ui.SubscribeListFragment;
import com.torbedor.iReader.bookshelf.ui.view.NoticeDialogLayout;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

import org.json.JSONObject;

public class SubscribeListPresenter extends FragmentPresenter<SubscribeListFragment> {

    /**
     * Assigned right after show and cleared by the dismiss listener, so it is non-null only while
     * a dialog exists.
     */
    private Dialog mNoticeDialog ; //通知Dialog

    /**
     * Read from the fragment's "type" argument and passed to every list request. It stays 0 when
     * there are no arguments.
     */
    private int mType;
    private SubscribeFetcher mFetcher = new SubscribeFetcher();
    /**
     * Last list state shown. It is null until the first refresh succeeds, and later pages are
     * merged into it.
     */
    private SubscribeListData mData;

    /**
     * Set by setRefreshOnResume and consumed once by the next onResume.
     */
    private boolean mRefreshOnResume;
    /**
     * Pending subscribe armed by the notice dialog's confirm button. onResume uses it at most
     * once, and it clears the item and listener on every resume.
     */
    private boolean mSubscribeIfOpenNoticeWhenResume;
    private SubscribeItem mSubscribeDataWhenResume;
    private SubscribeFetcher.OnFetchListener2<Integer> mSubscribeListenerWhenResume;

    public SubscribeListPresenter(SubscribeListFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            // getInt yields 0 when "type" is absent.
            mType = bundle.getInt("type");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page loads with the refresh indicator as soon as the view exists.
        autoRefresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A requested reload also drops any pending subscribe, so a stored item is never
        // subscribed against a list that is being replaced.
        if (mRefreshOnResume) {
            mRefreshOnResume = false;
            mSubscribeIfOpenNoticeWhenResume = false;
            if (isViewAttached()) {
                getView().getRecyclerView().scrollToPosition(0);
            }
            autoRefresh(true);
        }
        if (mSubscribeIfOpenNoticeWhenResume) {
            mSubscribeIfOpenNoticeWhenResume = false;
            // The user may return from settings without enabling notifications, so the setting is
            // checked again here.
            if (MineRely.isNotificationEnabled(getActivity())
                    && mSubscribeDataWhenResume != null) {
                subscribe(mSubscribeDataWhenResume, mSubscribeListenerWhenResume);
            } else {
                // 未开启通知时刷新UI，保证不显示为开启状态
                if (isViewAttached()) {
                    // Redraws rows so a switch toggled by the user falls back to the item's
                    // unchanged status.
                    getView().notifyDataSetChanged();
                }
            }
        }
        mSubscribeDataWhenResume = null;
        mSubscribeListenerWhenResume = null;
    }

    public int getType() {
        return mType;
    }

    public CharSequence getNoneText() {
        CharSequence res = "目前暂无追更书籍哟~";
        // Type 0 gives the first text; any other value, e.g. 1, gives the second.
        if (mType != 0) {
            res = "书架中暂无连载书籍呦~";
        }
        return res;
    }

    /**
     * With isShowUi false the fetch still runs, but the refresh indicator is not shown first.
     */
    public void autoRefresh(boolean isShowUi) {
        if (!isViewAttached()) {
            return;
        }
        if (isShowUi) {
            getView().showRefreshView();
        }
        onRefresh();
    }

    public void clickToRefresh() {
        if (!isViewAttached()) {
            return;
        }
        autoRefresh(true);
    }

    public void clickToLoadMore() {
        if (!isViewAttached()) {
            return;
        }
        onLoadMore();
    }

    public void pullDownToRefresh() {
        if (!isViewAttached()) {
            return;
        }
        onRefresh();
    }

    public void pullUpToLoadMore() {
        if (!isViewAttached()) {
            return;
        }
        onLoadMore();
    }

    /**
     * Always requests page 1. The second showListView flag is true only from onLoadMore, and the
     * third only after a bulk toggle.
     */
    public void onRefresh() {
        mFetcher.loadSubscribeList(mType, 1,
                new SubscribeFetcher.OnFetchListener<SubscribeListData>() {

                    @Override
                    public void onSuccess(SubscribeListData data) {
                        if (!isViewAttached()) {
                            return;
                        }
                        // Both steps run only while attached, so a response that arrives after
                        // detach is dropped and mData keeps its earlier value.
                        getView().showListView(data, false, false);
                        mData = data;
                    }

                    @Override
                    public void onFail(int code, String message) {
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().showErrorView(false);
                    }
                });
    }

    /**
     * Requests the page after the last one held: with page 2 loaded it asks for 3. It dereferences
     * mData, so a refresh must have succeeded first.
     */
    public void onLoadMore() {
        mFetcher.loadSubscribeList(mType, mData.getPage() + 1,
                new SubscribeFetcher.OnFetchListener<SubscribeListData>() {

                    @Override
                    public void onSuccess(SubscribeListData data) {
                        if (!isViewAttached()) {
                            return;
                        }
                        // Merges into the existing object rather than replacing it, so the list
                        // the fragment holds keeps growing and the page number follows the
                        // server's answer.
                        mData.setPage(data.getPage());
                        mData.getList().addAll(data.getList());
                        getView().showListView(mData, true, false);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        if (!isViewAttached()) {
                            return;
                        }
                        // true marks the failure as a load-more error, as opposed to the refresh
                        // error in onRefresh.
                        getView().showErrorView(true);
                    }
                });
    }

    /**
     * Does nothing for a null item or one whose status is already 1.
     */
    public void subscribe(final SubscribeItem item, final SubscribeFetcher.OnFetchListener2<Integer> listener) {
        if (item == null) {
            return;
        }
        // 1 表示已订阅
        if (item.status == 1) {
            return;
        }
        // Only with notifications on is the server asked to subscribe. Otherwise the request is
        // deferred through the dialog.
        boolean isNotificationEnabled = MineRely.isNotificationEnabled(getActivity());
        if (isNotificationEnabled) {
            mFetcher.subscribeBook(item.getBookId(), new SubscribeFetcher.OnFetchListener2<Integer>() {

                @Override
                public void onSuccess(Integer param) {
                    // The caller's listener is told before the fragment, on success and on failure
                    // alike. The fragment hears only of success.
                    if (listener != null) {
                        listener.onSuccess(param);
                    }
                    if (isViewAttached()) {
                        getView().onSubscribeChanged();
                    }
                }

                @Override
                public void onFail(Integer param, int code, String message) {
                    if (listener != null) {
                        listener.onFail(param, code, message);
                    }
                }
            });
        } else {
            // The runnable runs only if the user confirms. It arms the pending fields so onResume
            // can finish the subscribe after the user returns from settings.
            showNoticeDialog(new Runnable() {
                @Override
                public void run() {
                    mSubscribeIfOpenNoticeWhenResume = true;
                    mSubscribeDataWhenResume = item;
                    mSubscribeListenerWhenResume = listener;
                }
            });
        }

        // Reached on both branches, so the "on" event is reported even when only the dialog was
        // shown. Any exception while building or sending it is swallowed.
        try {
            String bookId = String.valueOf(item.getBookId());
            JSONObject json = new JSONObject();
            json.put("item_id", bookId);
            json.put("switch_status", "on");
            json.put("item_type", "book");
            json.put("reminder_entrance", "书架更新订阅列表");
            AdThirdStats.onEvent("update_reminder", json);

        } catch (Exception e) {
        }
    }

    public void unsubscribe(SubscribeItem item, final SubscribeFetcher.OnFetchListener2<Integer> listener) {
        if (item == null) {
            return;
        }
        // Only items with status 1 can be unsubscribed. No notification check is needed here.
        if (item.status != 1) {
            return;
        }
        mFetcher.unsubscribeBook(item.getBookId(), new SubscribeFetcher.OnFetchListener2<Integer>() {

            @Override
            public void onSuccess(Integer param) {
                if (listener != null) {
                    listener.onSuccess(param);
                }
                if (isViewAttached()) {
                    getView().onSubscribeChanged();
                }
            }

            @Override
            public void onFail(Integer param, int code, String message) {
                if (listener != null) {
                    listener.onFail(param, code, message);
                }
            }
        });

        try {
            String bookId = String.valueOf(item.getBookId());
            JSONObject json = new JSONObject();
            json.put("item_id", bookId);
            json.put("switch_status", "off");
            json.put("item_type", "book");
            json.put("reminder_entrance", "书架更新订阅列表");
            AdThirdStats.onEvent("update_reminder", json);

        } catch (Exception e) {
        }
    }

    /**
     * The server call covers all books, but only the items already loaded in mData are marked
     * locally.
     */
    public void subscribeAll() {
        mFetcher.subscribeFilteredBooks(new SubscribeFetcher.OnFetchListener2<List<String>>() {
            @Override
            public void onSuccess(List<String> list) {
                if (mData != null && mData.getList() != null) {
                    for (SubscribeItem item : mData.getList()) {
                        item.status = 1;
                    }
                    // Total pages become the page count already held: with page 2 of 5 loaded, the
                    // total becomes 2.
                    mData.setTotalPages(mData.getPage());
                }
                if (isViewAttached()) {
                    getView().showListView(mData, false, true);
                }
            }

            @Override
            public void onFail(List<String> list, int code, String message) {
                // On failure, local statuses stay as they were and only a toast is shown.
                PluginRely.showToast("开启全部失败");
            }
        });
    }

    public void unsubscribeAll() {
        mFetcher.unsubscribeAll(new SubscribeFetcher.OnFetchListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (mData != null && mData.getList() != null) {
                    for (SubscribeItem item : mData.getList()) {
                        // 2 表示未订阅
                        item.status = 2;
                    }
                    // Same page-count cap as in subscribeAll.
                    mData.setTotalPages(mData.getPage());
                }
                if (isViewAttached()) {
                    getView().showListView(mData, false, true);
                }
            }

            @Override
            public void onFail(int code, String message) {
                PluginRely.showToast("取消全部失败");
            }
        });
    }

    /**
     * Null when the fragment is detached.
     */
    public Activity getActivity() {
        return isViewAttached() ? getView().getActivity() : null;
    }

    /**
     * Makes the next onResume scroll to the top and reload page 1.
     */
    public void setRefreshOnResume() {
        mRefreshOnResume = true;
    }

    /**
     * 显示通知设置弹窗
     *
     * @param onEnabled 用户点击去设置通知并跳转到通知设置后执行
     */
    private void showNoticeDialog(final Runnable onEnabled) {
        // Only one notice dialog exists per presenter. A second
        // call while it shows is ignored, and its onEnabled never runs.
        if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
            return;
        }
        // When detached no dialog appears, and onEnabled is dropped.
        final Activity act = getActivity();
        if (act == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        final NoticeDialogLayout layout = new NoticeDialogLayout(act);
        layout.setOnBtnClickListener(new NoticeDialogLayout.ButtonClickListener() {

            @Override
            public void onConfirm() {
                // Dismissing triggers the dismiss listener, which clears mNoticeDialog before
                // navigation.
                if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
                    mNoticeDialog.dismiss();
                }
                Activity context = getActivity();
                if (context == null) {
                    return;
                }
                // onEnabled runs right after the settings request, arming the pending state that
                // the following onResume checks. If the activity is gone, nothing is armed.
                MineRely.gotoNotificationSet(context);
                if (onEnabled != null) {
                    onEnabled.run();
                }
            }

            @Override
            public void onCancel() {
                if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
                    mNoticeDialog.dismiss();
                }
                // 兜底，保证用户取消也会更新UI为未订阅状态
                if (isViewAttached()) {
                    getView().notifyDataSetChanged();
                }
            }
        });
        builder.setView(layout);

        AlertDialog dialog = builder.create();
        dialog.setContentView(layout);
        // Touching outside never closes the dialog, but the back key cancels it and reaches the
        // OnCancelListener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 兜底，保证用户取消也会更新UI为未订阅状态
                if (isViewAttached()) {
                    getView().notifyDataSetChanged();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field lets a later showNoticeDialog build a new dialog.
                mNoticeDialog = null;
            }
        });
        dialog.show();
        // Set after show, so the guard at the top sees a showing dialog.
        mNoticeDialog = dialog;
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // 80 percent of the display width: a 1080-pixel display gives 864. Height wraps the
            // layout, and the background behind is dimmed by 0.45.
            int width = (int) (PluginRely.getDisplayWidth() * 0.8f);
            params.width = width;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.45f;
            window.setAttributes(params);
            // Removes the default window background so only the custom layout's own appearance
            // shows.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
