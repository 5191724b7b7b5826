/*
 * Presenter for a message-list fragment that shows either a top-level list of message groups or
 * the messages inside one group, chosen by the fragment's isGroupList. A refresh replaces mData
 * with a fetched page, and loadMore appends the next page using the mLastId cursor. Most server
 * callbacks post to the main thread and check that the view is still attached before touching
 * mData or the fragment. mData is shared with the fragment by position, and the selection flags
 * and mCheckedCount track multi-select on the same list. onCreate must read the fragment arguments
 * first, because every request sends the module and group types taken from them.
 */
package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.adThird.AdThirdStats;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.BookshelfNavigator;
import com.torbedor.iReader.message.MsgUtil;
import com.torbedor.iReader.message.MessageMoreHandler;
import com.torbedor.iReader.message.MessageListHelper;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.message.data.ActionResultFetcher;
import com.torbedor.iReader.message.data.CommonCallback;
import com.torbedor.iReader.message.data.MsgBody;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.message.data.MsgListFetcher;
import com.torbedor.iReader.message.data.Result;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MessageBaseFragment;
import com.torbedor.iReader.ui.fragment.MessageListFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageBasePresenter extends FragmentPresenter<MessageBaseFragment> {
    /**
     * Last response from refresh, load more or restoreData; it is null until one arrives, so
     * getTotalCount returns 0 before then.
     */
    private Result<MsgBody> mResult;
    /**
     * Paging cursor that loadMore passes to fetchListByGroup. Top-level refreshes reset it to
     * empty; group-list refreshes and load-more responses take it from the response body.
     */
    private String mLastId;
    /**
     * Set once a first load has been started or restored; after that, autoRefresh reloads only
     * while the red point count is non-zero.
     */
    private boolean mIsInitData;
    private int mUnReadMessages;
    /**
     * Adjusted by the selection setters rather than recounted from mData; reset to 0 by cancel-all
     * and after a successful batch delete.
     */
    private int mCheckedCount;
    /**
     * Read from the fragment arguments in onCreate; they stay null if the fragment has no
     * arguments.
     */
    private String mTitle, mModuleType, mGroupType;
    /**
     * Keeps sendShowEvent to one event per presenter until setHasSendShowEvent clears it.
     */
    private boolean mHasSendShowEvent;
    /**
     * Replaced on every refresh call, so this initial instance is only a placeholder until then.
     */
    private RefreshCallBack refreshCallback = new RefreshCallBack();
    /**
     * Request code used when a group item opens a MessageListFragment for its group.
     */
    public static final int REQUEST_CODE_GROUP_LIST = 1000;
    /**
     * Refresh types carried by RefreshCallBack; they decide how a failed refresh is handled.
     */
    public static final String REFRESH_TYPE_BY_USER = "refresh_type_by_user";
    public static final String REFRESH_TYPE_BY_DELETE = "refresh_type_by_delete";
    public static final String IS_SELECTED = "is_selected";
    public static final String TAG="MessageBasePresenter";

    /**
     * On the top-level list, a synthetic item styled "read_header" sits at index 0 whenever any
     * items were loaded, so positions include it.
     */
    public List<MsgItemData> mData = new ArrayList<>();   //加载后的列表展示数据

    public MessageBasePresenter(MessageBaseFragment fragment) {
        super(fragment);
    }
    
    public boolean canShowCloseTipHint(){
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isViewAttached()) {
            Bundle args = getView().getArguments();
            if (args != null) {
                mTitle = args.getString("title");
                mModuleType = args.getString("moduleType");
                mGroupType = args.getString("groupType");
            }
        }
    }

    /**
     * The first call always loads. Later calls return early when the red point count for
     * getMsgType is 0. Example: mIsInitData true and count 0 keeps the current list; count 3 shows
     * the loading view and refreshes.
     */
    public void autoRefresh() {
        if (!isViewAttached()) {
            return;
        }

        if (mIsInitData && 0 == PushManager.getInstance().getRedPointCount(getMsgType())) {
            return;
        }

        getView().showLoadingView();
        refresh();
        // Set as soon as the request is issued, not when it answers, so a failed first load still
        // counts as initialized.
        mIsInitData = true;
    }

    /**
     * Plain user refresh, with no ids to remove on failure.
     */
    public void refresh() {
        refresh(REFRESH_TYPE_BY_USER, "");
    }

    public void refresh(String type, String idstr) {
        if (!isViewAttached()) {
            return;
        }
        
        // Red point is cleared before the request goes out, whatever its outcome.
        hideRedPoint();
        if (!TextUtils.isEmpty(getTitle()) && getTitle().equals(APP.getString(R.string.tab_reminder))){
            MsgUtil.initMessages();
        }
        MsgListFetcher fetcher = new MsgListFetcher();
        // Each refresh uses its own callback, so every response keeps the type and ids of the
        // call that issued it.
        refreshCallback = new RefreshCallBack();
        refreshCallback.setmType(type);
        refreshCallback.setmIds(idstr);
        // The top level asks for groups; a group list asks for its first page with an empty
        // cursor.
        if (!isGroupList()) {   //列表属于首页
            fetcher.fetchGroups(getModuleType(), refreshCallback);
        } else {    //群组列表
            fetcher.fetchListByGroup(getModuleType(), getGroupType(), "", refreshCallback);
        }

    }

    /**
     * Remembers the refresh type and the comma-separated ids of the call that created it, so a
     * delete-triggered refresh can still drop those ids locally when the reload fails.
     */
    private class RefreshCallBack implements CommonCallback<Result<MsgBody>> {
        String mRefreshType = REFRESH_TYPE_BY_USER;
        String mIds;

        public void setmType(String type) {
            mRefreshType = type;
        }

        public void setmIds(String idstr) {
            mIds = idstr;
        }

        public String getmType() {
            return mRefreshType;
        }

        @Override
        public void onFail(final Exception e) {
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) {
                        return;
                    }
                    // A user refresh reports the error to the view. A delete refresh removes the
                    // deleted ids from mData and then reports, so they disappear even though the
                    // reload failed. Any other type does nothing.
                    if (REFRESH_TYPE_BY_USER.equals(mRefreshType)) {
                        getView().onRefreshFailed(e);
                    } else if (REFRESH_TYPE_BY_DELETE.equals(mRefreshType)) {
                        deleteLocalCheckedMsg(mIds);
                        getView().onRefreshFailedByDelete();
                    }
                }

            });

        }

        @Override
        public void onComplete(final Result<MsgBody> result) {
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) {
                        return;
                    }
                    // The old list is cleared before the new one is added, so a refresh never
                    // keeps stale rows; a null list leaves mData empty.
                    mResult = result;
                    mData.clear();
                    List<MsgItemData> list = mResult.body.getMsgList();
                    if (list != null) {
                        MessageListHelper.process(list);
                        mData.addAll(list);
                        // The header goes only into a non-empty top-level list. Example: 3 groups
                        // give mData of size 4, with the header at index 0.
                        if (!isGroupList() && list.size() > 0) {
                            MsgItemData msgItemData = new MsgItemData();
                            msgItemData.setStyle("read_header");
                            mData.add(0, msgItemData);
                        }
                    }
                    // A group list keeps the server cursor. The top level resets the cursor to
                    // empty and asks the fragment to start loading more right away, so further
                    // messages follow the groups.
                    if (isGroupList()) {    //非首页
                        mLastId = mResult.body.getLastId();
                        getView().onRefreshComplete(result, mData, mRefreshType, true);
                    } else {
                        mLastId = "";
                        getView().onRefreshComplete(result, mData, mRefreshType, false);
                        getView().loadMore();
                    }
                    // Runs after every successful refresh, but the guard in sendShowEvent lets
                    // only the first one send.
                    sendShowEvent();
                }
            });

        }
    }

    /**
     * Single callback shared by every loadMore; each response appends to mData rather than
     * replacing it.
     */
    private CommonCallback<Result<MsgBody>> loadMoreCallback = new CommonCallback<Result<MsgBody>>() {
        @Override
        public void onFail(final Exception e) {
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().onLoadMoreFailed(e);
                }
            });
        }

        @Override
        public void onComplete(final Result<MsgBody> result) {
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) {
                        return;
                    }
                    // A successful page clears the red point count for this list type.
                    PushManager.getInstance().setRedPointCount(0, getMsgType());
                    mResult = result;
                    List<MsgItemData> list = mResult.body.getMsgList();
                    // A null page is treated as empty, so the cursor and the view still update.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    mLastId = mResult.body.getLastId();
                    MessageListHelper.process(list);
                    // Adds the header only when nothing was loaded yet. Example: a top-level
                    // refresh returned no items, so no header was added, and a load more returning
                    // 2 items gives [header, a, b].
                    if (mData.isEmpty() && !isGroupList() && list.size() > 0) {
                        MsgItemData msgItemData = new MsgItemData();
                        msgItemData.setStyle("read_header");
                        mData.add(0, msgItemData);
                    }
                    mData.addAll(list);
                    getView().onLoadMoreComplete(mResult);
                }
            });
        }
    };

    /**
     * Uses the current mLastId, so it must follow a refresh or restoreData that set the cursor; an
     * empty cursor requests the first page.
     */
    public void loadMore() {
        hideRedPoint();
        HashMap<String, String> params = new HashMap<>();
        MsgListFetcher fetcher = new MsgListFetcher();
        fetcher.fetchListByGroup(getModuleType(), getGroupType(), mLastId, loadMoreCallback);
    }

    public void showReadAllMessage() {
        // Tab 0 is treated as system notifications and every other tab as reminders; this picks
        // both the dialog text and the empty-list toast.
        int tabId = getTabId();
        boolean isSysNotify = (tabId == 0);

        String tip = String.format(APP.getString(R.string.mark_all_messages_as_read), APP.getString(isSysNotify ? R.string.tab_sys_notifi : R.string.tab_reminder));
        if (isViewAttached()) {
            int count = mView.getMessageTotalCount();
            // With a total of zero or less, only a toast is shown and no request is made.
            if (count <= 0) {
                if (isSysNotify) {
                    APP.showToast(R.string.no_unread_notify);
                } else {
                    APP.showToast(R.string.no_unread_messages);
                }
            } else {
                APP.showDialog(tip, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int EventType, Object Tag) {
                        // Only event type 11 leads to readAllMessage; other event types are
                        // ignored.
                        if (EventType == 11) {
                            if (!isViewAttached()) {
                                return;
                            }
                            mView.readAllMessage();
                        }
                    }
                }, null);
            }
        } else {
            // When the view is detached the dialog is still shown, but confirming does nothing
            // because attachment is checked again inside.
            APP.showDialog(tip, new IDefaultFooterListener() {
                @Override
                public void onEvent(int EventType, Object Tag) {
                    if (EventType == 11) {
                        if (!isViewAttached()) {
                            return;
                        }
                        mView.readAllMessage();
                    }
                }
            }, null);
        }
    }

    /**
     * Marks everything read on the server for this module and group; the fragment learns the
     * outcome through onReadALlMessagesSuccess or onReadALlMessagesFailed.
     */
    public void readAllMessage() {
        hideRedPoint();
        ActionResultFetcher fetcher = new ActionResultFetcher();
        HashMap<String, String> params = new HashMap<>();
        params.put("moduleType", getModuleType());
        params.put("groupType", getGroupType());
        fetcher.fetchResult("/zybk/api/message/setReadAll", params, new ActionCallback<Object>() {
            @Override
            public void onActionSuccess(final Object result) {
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        // Only result code 0 counts as success; any other code goes down the
                        // failure path.
                        if (((Result) result).code == 0) {
                            getView().onReadALlMessagesSuccess();
                        } else {
                            getView().onReadALlMessagesFailed();
                        }
                    }
                });
            }

            @Override
            public void onActionFailed(Object error) {
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().onReadALlMessagesFailed();
                    }
                });
            }
        });
    }

    /**
     * Walks mData from the start and records each group as read, using its publish time parsed as
     * a long. The loop stops at the first item that is neither a group nor the header, so only
     * groups leading the list are recorded. A publish time that does not parse is skipped
     * silently.
     */
    public void readAllGroup() {
        if (mData == null) {
            return;
        }

        if (!isViewAttached()) {
            return;
        }

        int size = mData.size();
        for (int i = 0; i < size; i++) {
            MsgItemData data = mData.get(i);
            if ("msg_group".equals(data.getStyleName())) {
                try {
                    long id = Long.valueOf(data.getPublishTime());
                    PushManager.getInstance().recordGroupRead(id, data.getType());
                } catch (Exception e) {
                }
            } else if ("read_header".equals(data.getStyleName())) {
            } else {
                return;
            }
        }
    }

    public int getTotalCount() {
        return mResult == null ? 0 : mResult.body.getTotalCount();
    }

    /**
     * 获取模块类型
     */
    private String getModuleType() {
        return mModuleType;
    }

    public String getGroupType() {
        return mGroupType;
    }

    /**
     * Key used for red point counts: the group type inside a group list, the module type at the
     * top level.
     */
    public String getMsgType() {
        if (isGroupList()) {
            return getGroupType();
        } else {
            return getModuleType();
        }
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Reads body.<type>.num from the hasNew response. A missing body or type entry makes
     * optJSONObject return null, and the resulting exception is caught. Every failure sets the
     * unread count to 0.
     */
    public void requestUnreadMessage(final String type) {
        new ActionResultFetcher().fetch("/zybk/api/message/hasNew", new ActionCallback<String>() {

            @Override
            public void onActionFailed(final String obj) {

                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        setUnreadMessage(0);
                        getView().requestUnreadMessageFailed();

                    }
                });
            }

            @Override
            public void onActionSuccess(final String result) {
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing code reads as -1 and fails. Example: code 0 with num -2 is
                            // stored as 0 by setUnreadMessage.
                            if (jsonObject.optInt("code", -1) == 0) {
                                jsonObject = jsonObject.optJSONObject("body");
                                jsonObject = jsonObject.optJSONObject(type);
                                setUnreadMessage(jsonObject.optInt("num", 0));
                                getView().requestUnreadMessageSuccess();
                            } else {
                                setUnreadMessage(0);
                                getView().requestUnreadMessageFailed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            setUnreadMessage(0);
                            getView().requestUnreadMessageFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes the given ids on the server and shows a progress dialog. mData is not changed here;
     * the fragment receives the same position in either outcome.
     */
    public void deleteMsg(final int position, final String idsStr) {
        hideRedPoint();
        APP.showProgressDialog(APP.getString(R.string.message_delete_process));
        ActionResultFetcher fetcher = new ActionResultFetcher();
        Map<String, String> params = new HashMap<>();
        params.put("moduleType", getModuleType());
        params.put("groupType", getGroupType());
        params.put("msgIds", idsStr);
        fetcher.fetchResult("/zybk/api/message/delete", params, new ActionCallback<Object>() {

            @Override
            public void onActionFailed(Object e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onMsgDeleteFailed(position);
            }

            @Override
            public void onActionSuccess(final Object result) {
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().onMsgDeleteSuccess(position);
                    }
                });
            }

        });
    }

    public void onListItemClick(final View v, final int position) {
        hideRedPoint();
        // A position past the end of mData is ignored, which covers clicks made after the list has
        // shrunk.
        if (position >= mData.size()) {
            return;
        }
        final MsgItemData data = mData.get(position);

        final String id = data.getId();
        int isRead = data.getIsRead();
        boolean needToCheckRead = true;
        final String type = data.getType();

        // More handling happens first, and processing then continues with the normal click flow.
        if ("off_more".equals(type)) {
            MessageMoreHandler.handle();
        }
        // Per-type click statistics are sent only for items that carry ext data; the general click
        // event below is sent for every item.
        if (data.getExt() != null) {
            clickItemSensorsEvent(data.getExt().type, data.getExt().itemId, data.getExt().chaptersId,data.getExt().sentenceId);
        }
        clickItemEvent(data);
        // A group item records its read time, opens a MessageListFragment for its group type and
        // marks the row state 1 locally. It sends no setRead request and opens no URL.
        if ("msg_group".equals(data.getStyle())) {
            if (isViewAttached()) {
                try {
                    long time = Long.parseLong(data.getPublishTime());
                    PushManager.getInstance().recordGroupRead(time, data.getType());
                } catch (Exception e) {
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", data.getTitle());   //标题
                bundle.putString("moduleType", getModuleType());  //模块
                bundle.putString("groupType", data.getType());    //type
                MessageListFragment messageListFragment = new MessageListFragment();
                messageListFragment.setArguments(bundle);
                getView().getCoverFragmentManager().startFragmentForResult(messageListFragment, REQUEST_CODE_GROUP_LIST);
                getView().onMsgStateChanged(position, 1);
            }
            return;
        }

        String url = null;
        int vid = v.getId();
        // The avatar view uses the first picture URL and the second avatar view uses the second.
        // An empty or missing picture falls through to the next case, so an avatar click with an
        // empty first picture can still use the second, and otherwise the item URL. With a picture
        // URL, the item is marked read only for "user_follow" items. Example: a "comment" item
        // with an avatar URL opens that URL and stays unread.
        switch (vid) {
            // 头像的图片地址为空时, 依次落到下一个分支
            case R.id.id_avatar:
                if (data.getExt() != null
                        && data.getExt().picList != null
                        && data.getExt().picList.size() > 0) {
                    url = data.getExt().picList.get(0).url;

                    if (!TextUtils.isEmpty(url)) {
                        needToCheckRead = "user_follow".equals(type);
                        break;
                    }
                }
            case R.id.id_avatar2:
                if (data.getExt() != null
                        && data.getExt().picList != null
                        && data.getExt().picList.size() > 1) {
                    url = data.getExt().picList.get(1).url;

                    if (!TextUtils.isEmpty(url)) {
                        needToCheckRead = "user_follow".equals(type);
                        break;
                    }
                }
            default:
                url = data.getUrl();
                break;
        }

        // Only unread items (isRead 0) trigger a setRead request, which asks for state 1.
        if (needToCheckRead && isRead == 0) {
            changeMsgState(position, id, 1);
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.indexOf('?') >= 0) {    //客户端打点参数
            url += "&pk=client_news&tab=" + getTabId();

        } else {
            url += "?pk=client_news&tab=" + getTabId();
        }

        if(PluginRely.isDebuggable()) {
            LOG.D(TAG, "click url = " + url);
        }

        // Checks run on the lowercased URL, in order, and the first match wins. Example: a URL
        // containing both act=mine and launch=outside switches to the mine tab.
        if (url.toLowerCase().contains("act=bookshelf")) {
            switchTab("bookshelf");
        } else if (url.toLowerCase().contains("act=bookstore")) {
            switchTab("bookstore");
        } else if (url.toLowerCase().contains("act=welfare")) {
            switchTab("welfare");
        } else if (url.toLowerCase().contains("act=mine")) {
            switchTab("mine");
        } else if (url.toLowerCase().contains("launch=outside")) {  //外部浏览器打开
            APP.openURLByBrowser(url);
        } else {
            // Reader links are opened by their bookId, encStr and previous_page query values; any
            // exception while doing so falls back to the plugin launcher with the full URL.
            if (url.contains("/zybook3/u/p/gotoRead.php?")) {
                try {
                    Uri uri = Uri.parse(url);
                    BookReaderEntrance.openBookByLink(uri.getQueryParameter("bookId"),
                            uri.getQueryParameter("encStr"),
                            uri.getQueryParameter("previous_page"));
                } catch (Exception e) {
                    DynamicPluginLauncher.launch(getView().getActivity(), url, null);
                }
            } else {
                DynamicPluginLauncher.launch(getView().getActivity(), url, null);
            }
        }
    }

    /**
     * 获取当前视图的tab_id
     */
    private int getTabId() {
        return getView().getTabId();
    }

    public void onListItemLongClick(final View v, int lPosition, int moduleType, final int position) {

    }

    private boolean isGroupList() {
        return getView().isGroupList();
    }

    /**
     * Page fields are filled only for group lists; the top level sends a default EventMapData. The
     * flag is set afterward, so later calls return early.
     */
    private void sendShowEvent() {
        if (mHasSendShowEvent) {
            return;
        }

        EventMapData data = new EventMapData();
        if (isGroupList()) {
            data.page_type = "recommend";
            data.page_name = mTitle;
            data.page_key = "";
            data.cli_res_type = "show";
        }

        Util.showEvent(data);
        mHasSendShowEvent = true;
    }

    /**
     * The argument is a tab key such as "bookshelf". Nothing happens if the view is gone or its
     * activity is finishing or destroyed.
     */
    private void switchTab(String url) {
        if (mView == null) {
            return;
        }

        Activity activity = mView.getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            BookshelfNavigator.openTab(activity, url);
        }
    }

    public Result<MsgBody> getResult() {
        return mResult;
    }

    /**
     * The count includes the read_header item when one is present.
     */
    public int getLoadCount() {
    	return mData.size();
    }
    
    /**
     * Rebuilds state from a saved body. Unlike refresh, it neither runs MessageListHelper.process
     * nor adds a read_header. It also sets mIsInitData, so autoRefresh will not reload until the
     * red point count is non-zero.
     */
    public void restoreData(MsgBody result) {
        mResult = new Result<>();
        mResult.body = result;
        mData.clear();
        mData.addAll(result.getMsgList());
        mLastId = result.getLastId();
        mIsInitData = true;
    }

    /**
     * A failed setRead is ignored. On success, attachment is checked before and after posting to
     * the main thread, and then the fragment updates the row at position.
     */
    private void changeMsgState(final int position, String idsStr, final int state) {
        ActionResultFetcher fetcher = new ActionResultFetcher();
        HashMap<String, String> params = new HashMap<>();
        params.put("moduleType", getModuleType());
        params.put("groupType", getGroupType());
        params.put("msgIds", idsStr);
        fetcher.fetchResult("/zybk/api/message/setRead", params, new ActionCallback<Object>() {

            @Override
            public void onActionFailed(Object msg) {

            }

            @Override
            public void onActionSuccess(final Object msg) {
                if (!isViewAttached()) {
                    return;
                }
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        MessageBaseFragment fragment = getView();
                        fragment.onMsgStateChanged(position, state);
                    }
                });
            }
        });
    }

    /**
     * Builds the shared event properties and tracks only the note, comment and chapter types; any
     * other type sends nothing. A null eventType makes the string switch throw, and the empty
     * catch swallows that.
     */
    private void clickItemSensorsEvent(String eventType, String bookId, int chapterId, String sentenceId){
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("$is_first_time", true);
            json.put("comment_resouce", "我的页面消息");
            json.put("chapters_id", chapterId);// 章节号
            json.put("item_type", "book");
            json.put("item_id", bookId);// 书籍的id
            if(!TextUtils.isEmpty(sentenceId)){
                json.put("sentence_id",sentenceId);
            }
            switch (eventType) {
                case "note":
                    AdThirdStats.trackEvent("click_think_action",json);//点击笔记
                    break;
                case "comment":
                    AdThirdStats.trackEvent("click_bookcomment_action",json);//点击书籍详情评论
                    break;
                case "chapter":
                    AdThirdStats.trackEvent("click_chaptercomment_action",json);//点击章节评论
                    break;
            }
        }catch (Exception e){

        }
    }

    /**
     * 统计打点
     */
    private void clickItemEvent(MsgItemData data) {
        if (data == null) {
            return;
        }

        HashMap<String, String> maps = new HashMap<>();
        String pageType = "";
        String pageName = "";
        String pageKey = "";
        String resId = "";

        // The top level reports the message id under a fixed notice page. Group lists report the
        // resource id, using the title as the page name or a default when the title is empty.
        if (!isGroupList()) {    //首页
            pageType = "notice";
            pageName = "通知中心";
            pageKey = "";
            resId = data.getId();

            maps.put("page_type", pageType);
            maps.put("page_name", pageName);
            maps.put("page_key", pageKey);
            maps.put("cli_res_type", "message");
            maps.put("cli_res_name", "");
            maps.put("cli_res_id", resId);
        } else {
            pageType = "recommend";
            pageName = TextUtils.isEmpty(mTitle) ? "为你推荐" : mTitle;
            pageKey = "";
            resId = data.getResourceId();

            maps.put("page_type", pageType);
            maps.put("page_name", pageName);
            maps.put("page_key", pageKey);
            maps.put("cli_res_type", "message");
            maps.put("cli_res_name", "");
            maps.put("cli_res_pos", "");  //位置统一改成""
            maps.put("cli_res_id", resId);
        }

        BEvent.clickEvent(maps, false, null);
    }

    public int getUnreadMessage() {
        return mUnReadMessages;
    }

    public int getCheckedCount() {
        return mCheckedCount;
    }

    /**
     * Negative counts are clamped, so the stored value is never below 0.
     */
    public void setUnreadMessage(int num) {
        if (num < 0) {
            num = 0;
        }
        mUnReadMessages = num;
    }

    public void checkedAll() {
        setAllDataIsChecked(true);
    }

    /**设置所有数据状态是否选中*/
    private void setAllDataIsChecked(boolean isChecked) {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelected(isChecked);
        }
        if(isChecked){
            setCheckedCount(mData.size());
        }else {
            setCheckedCount(0);
        }
    }

    public void cancelCheckedAll() {
        setAllDataIsChecked(false);
    }

    public void setCheckedCount(int checkedSize) {
        mCheckedCount = checkedSize;
    }
    
    /**
     * An out-of-range position changes nothing. Otherwise the count moves by one in the requested
     * direction, whatever the item's previous flag was.
     */
    public void setIsChecked(int position, boolean isChecked){
        if (mData != null && position < mData.size() && position >= 0) {
            mData.get(position).setSelected(isChecked);
        }else{
            return;
        }
    
        if(isChecked){
            setCheckedCount(getCheckedCount() + 1);
        }else{
            setCheckedCount(getCheckedCount() - 1);
        }
    }
    
    /**
     * Re-applies the item's current flag, so a selected item adds one to the count and an
     * unselected one subtracts one.
     */
    public void setIsChecked(int position){
        if (mData != null && position < mData.size() && position >= 0) {
            MsgItemData data = mData.get(position);
            setIsChecked(position, data.isSelected());
        }else{
            return;
        }
    
    }

    /**
     * Joins the ids of selected items with commas, e.g. ids 7 and 9 give "7,9"; with nothing
     * selected no request is made. mData is not changed here; the fragment receives the id string
     * on success.
     */
    public void deleteCheckedMsg() {
        StringBuilder idstr = new StringBuilder();

        for (int i = 0; i < mData.size(); i++) {
            MsgItemData data = mData.get(i);
            if (data.isSelected()) {
                idstr.append(data.getId() + ",");
            }
        }

        if (TextUtils.isEmpty(idstr.toString())) {
            return;
        }

        // Drops the trailing comma left by the loop above.
        final String idsStr = idstr.substring(0, idstr.length() - 1);
        hideRedPoint();
        Map<String, String> params = new HashMap<>();
        params.put("msgIds", idsStr);
        new ActionResultFetcher().fetchResult("?ca=ClientApi_Message.DelBatch", params, new ActionCallback<Object>() {
            @Override
            public void onActionSuccess(final Object result) {
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        // Only code 0 resets the selection count and reports success; any other
                        // code reports failure.
                        if (((Result)result).code == 0){
                            setCheckedCount(0);
                            getView().onDeleteCheckedMsgSuccess(idsStr);
                        }else{
                            getView().onDeleteCheckedMsgFailed();
                        }

                    }
                });
            }

            @Override
            public void onActionFailed(Object error) {
                if (!isViewAttached()) {
                    return;
                }

                getView().onDeleteCheckedMsgFailed();
            }
        });
    }

    /**
     * Passing false makes the next autoRefresh reload regardless of the red point count.
     */
    public void setIsInitData(boolean isInitData) {
        this.mIsInitData = isInitData;
    }

    /**删除本地选中的数据*/
    private void deleteLocalCheckedMsg(String checkedIds){
        // Removes every item whose id matches any listed id. Iterating backwards keeps the indices
        // not yet visited valid after each removal. Example: "7,9" removes both 7 and 9, including
        // duplicates.
        if(TextUtils.isEmpty(checkedIds)){
            return;
        }
        String[] idArray = checkedIds.split(",");
        // A string made only of commas, such as ",", splits to an empty array.
        if(idArray.length < 1){
            return;
        }
        for (String checkedId : idArray){
            for(int i = mData.size() - 1; i >= 0; i--){
                if(checkedId.equals(String.valueOf(mData.get(i).getId()))){
                    mData.remove(i);
                }
            }
        }
    }

    /**
     * Logs the clear action with the tab id, then asks the server to delete all messages. On
     * failure the progress dialog is hidden and a toast is shown here; on success the fragment
     * receives the message type and the raw result.
     */
    public void clearMsg() {
        hideRedPoint();
        APP.showProgressDialog(APP.getString(R.string.message_clear_process));

        HashMap<String, String> mapsClick = new HashMap<>();
        mapsClick.put("type", getTabId() + "");
        BEvent.event("newsEmpty", mapsClick);

        new ActionResultFetcher().fetchResult("?ca=ClientApi_Message.DelAll", null, new ActionCallback<Object>() {
            @Override
            public void onActionFailed(Object error) {
                APP.hideProgressDialog();
                APP.showToast(APP.getString(R.string.message_clear_fail));
            }

            @Override
            public void onActionSuccess(final Object result) {
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().onClearMsgSuccess(getMsgType(), result);
                    }
                });
            }

        });
    }

    public int getLastItemPosition() {
        // Returns 0 while the view is detached.
        return isViewAttached() ? getView().getLastItemPosition() : 0;
    }

    public boolean getHasSendShowEvent() {
        return mHasSendShowEvent;
    }

    public void setHasSendShowEvent(boolean mHasSendShowEvent) {
        this.mHasSendShowEvent = mHasSendShowEvent;
    }

    private void hideRedPoint() {
        if (!isViewAttached()) {
            return;
        }

        // The count is cleared only when this fragment sits inside a parent fragment.
        if (getView().getParentFragment() != null) {
            PushManager.getInstance().setRedPointCount(0, getMsgType());
        }
    }

    /**
     * Finds the index of the last item in the leading run of groups and header. Example: [header,
     * g, g, msg] stops the loop at 3 and returns 2. A list that does not start with a group or
     * header returns 0, and so does an empty one.
     */
    public int getLastGroupItemPosition() {
        int position = 0;
        if (mData != null) {
            int lastGroupIndex = 0;
            for (; lastGroupIndex < mData.size(); lastGroupIndex++) {
                String style = mData.get(lastGroupIndex).getStyleName();
                if (!"msg_group".equals(style) && !"read_header".equals(style)) {
                    break;
                }
            }
            // 最后一个群组条目的位置
            position = lastGroupIndex > 0 ? lastGroupIndex - 1 : 0;
        }
        return position;
    }
}
