/*
 * Drives the reading and listening history screen. It asks a fetcher to search history by keyword
 * and hands results to the fragment only when they match the latest keyword. It also sends item
 * clicks, long presses, deletes and add-to-shelf requests to the view, analytics and plugin calls.
 * The keyword is saved in instance state and restored in onViewCreated, before onActivityCreated
 * runs the first search. Account and playback callbacks are registered in onActivityCreated and
 * removed in onDestroy. An account switch only sets a flag, and the list reloads on the next
 * onResume.
 */
package com.torbedor.iReader.read.history.presenter;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.AdThirdStats;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryFetcher;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.ui.ReadHistoryAdapter;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.voice.media.VoicePlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import fendevia.history.ReadHistoryManager;

/**
 * 阅读记录和听书记录
 */
public class ReadHistoryPresenter extends FragmentPresenter<ReadHistoryFragment> implements View.OnClickListener, ReadHistoryAdapter.OnModelActionListener,
        ReadHistoryAdapter.OnSelectChangeListener, ReadHistoryFetcher.OnFetchListener, PluginRely.OnPlayStateChangedListener, IAccountChangeCallback {
    /**
     * Bundle key that keeps the selected keyword across state saves; onViewCreated reads it back
     * with the all-records keyword as fallback.
     */
    public static final String KEY_TAG_SELECTED = "key_tag_selected";

    /**
     * 页面名称
     */
    public static final String DEFAULT_PAGE_TYPE = "书架";
    /**
     * Runs searches and deletes, with this presenter as its listener, so results come back through
     * onSearchFinish and onDelFinish.
     */
    private ReadHistoryFetcher mReadHistoryFetcher;
    /**
     * Keyword of the latest search. onSearchFinish drops any result whose keyword differs, so a
     * late reply cannot overwrite a newer one.
     */
    private String mKeywords = "全部";
    /**
     * Source label sent with click and shelf analytics; taken from the previous_page argument,
     * with a fixed fallback when empty.
     */
    public String mFromSource;
    private String mPageType = DEFAULT_PAGE_TYPE;
    //是否显示標題栏样式
    private boolean showTitleBarStyle;
    /**
     * Set when the logged-in account changes; onResume clears it and reruns the current search.
     */
    private boolean needUpdateList;

    public ReadHistoryPresenter(ReadHistoryFragment viewDelegate) {
        super(viewDelegate);
        mReadHistoryFetcher = new ReadHistoryFetcher(this);
    }

    /**
     * 点击item上报
     *
     * @param itemId
     * @param button
     */
    public static void clickBookEvent(String itemId, String position, String button, String item_type, String content, String tab) {
        // Builds a JSON click event for a history item and sends it as click_Item. Any exception
        // is printed and swallowed, so reporting cannot abort the caller.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "阅读记录");//页面
            jsonObject.put("block", "item");//元素
            jsonObject.put("position", position);//位置
            jsonObject.put("item_id", itemId);//item id
            jsonObject.put("item_type", item_type);//item 类型
            jsonObject.put("button", button);//button
            jsonObject.put("content", content);//content
            jsonObject.put("tab", tab);//内容tab
            AdThirdStats.trackEvent("click_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current keyword so a recreated screen searches the same tab again.
        outState.putString(KEY_TAG_SELECTED, mKeywords);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handles three message groups here and passes any other id to the superclass.
        boolean handle = true;
        switch (msg.what) {
            // Both ids are handled as a finished add-to-shelf: the view is told first, then the
            // shelf record for msg.arg1 gets the read position kept in the history model.
            case 920006:
            case 920007:
                if (isViewAttached()) {
                    getView().onAddShelfFinish(String.valueOf(msg.arg1));
                }
                //添加书时 更新书库中的阅读进度
                int bookId = msg.arg1;
                // The database part runs even when the view is detached. It is skipped when either
                // the shelf row or the history model is missing.
                BookItem bookItem = DBAdapter.getInstance().queryBookID(msg.arg1);
                if (bookItem != null) {
                    ReadHistoryModel mode = ReadHistoryManager.getInstance().getModel(String.valueOf(bookId));
                    if (mode != null) {
                        bookItem.mReadPosition = mode.readposition;
                        DBAdapter.getInstance().updateBook(bookItem);
                    }
                }
                break;
            case 920043:
                if (isViewAttached()) {
                    getView().enterMgrMode("");
                }
                break;
            case 920044:
                if (isViewAttached()) {
                    getView().enterSearchPage();
                }
                break;
            default:
                handle = false;
                break;
        }
        if (!handle) {
            handle = super.handleMessage(msg);
        }
        return handle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first search uses the keyword restored in onViewCreated, or the default when nothing
        // was saved.
        doSearch(mKeywords);
        // Registered here and removed in onDestroy, so callbacks can arrive while the view is
        // detached; the handlers check isViewAttached before touching it.
        MineRely.addGlobalAccountChangeCallback(this);
        //注册播放状态监听
        PluginRely.addPlayStateCallback(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments supply the source label, the title bar style (default true) and the page type
        // (default DEFAULT_PAGE_TYPE).
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            mFromSource = bundle.getString("previous_page");
            //是否显示標題栏样式
            showTitleBarStyle = bundle.getBoolean("showTitleBarStyle", true);
            mPageType = bundle.getString("argument_pageType", DEFAULT_PAGE_TYPE);
        }
        if (savedInstanceState != null) {
            mKeywords = savedInstanceState.getString(KEY_TAG_SELECTED, "全部");
        }
        // Falls back to a fixed label when the argument is missing or empty, so analytics always
        // get a source.
        if (TextUtils.isEmpty(mFromSource)) {
            mFromSource = "阅读记录_我的";
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Rapid repeat taps are dropped, but the tracking helper is still called before returning,
        // as on the normal path.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        switch (view.getId()) {
            case R.id.Id_manager_tv:
                getView().enterMgrMode("");
                break;
            case R.id.tv_cancel:
                getView().exitMgrMode();
                break;
            case R.id.delete_view:
                getView().showDeleteDialog();
                break;
            case R.id.btn_select:
                getView().toggleSelectAll();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onMediaParepared(Bundle bundle, int flag) {
    }

    @Override
    public void cancel(int reason, int flag) {
        // A cancelled or failed playback clears the voice-playing icon in the list.
        if (isViewAttached()) {
            getView().cancelPlayVoiceIcon();
        }
    }

    @Override
    public void onMediaError(int errorNum, int errorCode, Exception e) {
        if (isViewAttached()) {
            getView().cancelPlayVoiceIcon();
        }
    }

    @Override
    public void onPlayPositionChanged(Bundle bundle, int flag) {

    }

    @Override
    public void onBufferingProgressChanged(Bundle bundle, int flag) {

    }

    @Override
    public void onPlayerStateChanged(Bundle bundle, int flag) {
        // Only idle, playing and paused states clear the icon; other flags are ignored.
        if (isViewAttached()) {
            switch (flag) {
                case VoicePlayer.STATE_IDLE:
                case VoicePlayer.STATE_PLAYING:
                case VoicePlayer.STATE_PAUSED:
                    getView().cancelPlayVoiceIcon();
                    break;
            }
        }
    }

    @Override
    public void loadPlayTasker(int chapNum, int chapIndex) {

    }

    @Override
    public void loadPlayTaskerFinish(Bundle bundle) {

    }

    @Override
    public void loadFeeTasker(Bundle bundle) {

    }

    public String getCurSearchKey() {
        return mKeywords;
    }

    public String getPageType() {
        return mPageType;
    }

    public boolean isShowTitleBarStyle() {
        return showTitleBarStyle;
    }

    /**
     * 关键词搜索
     *
     * @param keyword
     */
    public void doSearch(String keyword) {
        // Null becomes the all-records keyword. The keyword is stored before searching, so
        // onSearchFinish compares results against it.
        if (keyword == null) {
            keyword = "全部";
        }
        this.mKeywords = keyword;
        mReadHistoryFetcher.search(keyword);
    }

    /**
     * 操作模型点击事件
     *
     * @param model
     */
    @Override
    public void onModelClick(ReadHistoryModel model) {
        // Taps are ignored in management mode. Value 2 makes openModel report a plain item click
        // rather than the read-now button.
        if (!getView().isInMgrMode()) {
            openModel(model, 2);
        }
    }

    /**
     * 点击打开逻辑
     *
     * @param model
     */
    @Override
    public void openModel(ReadHistoryModel model, int where) {
        if (model == null) {
            return;
        }

        // Items still downloading are not opened. where == 1 reports a read-now button click; any
        // other value reports a click on the book.
        if (!model.isDowning) {
            if (where == 1) {
                clickBookEvent(model.getItemId(), model.position, "立即阅读", "button", mFromSource, getView().getSelectTab());
            } else {
                clickBookEvent(model.getItemId(), model.position, "", "book", mFromSource, getView().getSelectTab());
            }
            AdThirdStats.trackOpenBook(model.getItemId(), model.getShowLocation(), model.getItemType());
            // Only non-audio items set the global reading-source markers before opening.
            if (!model.isTingOrAlbum()) {
                APP.mCurOpenReadFrom = "阅读记录";
                APP.mCurOpenReadBillboard = null;
            }
            PluginRely.openBook(model);
        }

    }

    /**
     * 选中数据发生变化
     */
    @Override
    public void onSelectChange(ReadHistoryModel model, boolean selected) {
        getView().updateSelectedCount();
    }

    /**
     * 长按事件
     */
    @Override
    public boolean onModelLongClick(ReadHistoryModel model, int adapterPosition) {
        // Returning true consumes the long press, so no normal click follows it.
        getView().enterMgrMode("长按", adapterPosition);
        return true;
    }

    /**
     * 添加阅读记录中的图书到书架
     *
     * @param model
     */
    @Override
    public boolean addBookShelf(ReadHistoryModel model) {
        // Returns false for audio items and for local files inserted directly. For the remaining
        // path it returns the result of rechecking that the book file is missing.
        if (model == null) {
            return false;
        }
        //点击数据上报
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "reading_log");
        map.put("page_name", "阅读记录页");
        map.put("page_key", "");
        map.put("cli_res_type", "add_bookcase");
        map.put("cli_res_name", "加入书架");
        map.put("block_type", "bk");
        map.put("block_id", model.bookId);
        map.put("block_name", model.bookName);
        // The same click is reported three times, to the behaviour collector, to shelf tracking
        // and to the click_Item event.
        BEvent.clickEvent(map, true, null);

        AdThirdStats.trackAddBookshelf(model.bookId, true, mFromSource);
        clickBookEvent(model.getItemId(), model.position, "加入书架", "button", mFromSource, getView().getSelectTab());

        // Audio and album items are added by type, id and name through the plugin, with no local
        // file check.
        if (model.isTingOrAlbum()) {
            HashMap<String, String> bookMap = new HashMap<>();
            bookMap.put("type", String.valueOf(model.type));
            bookMap.put("albumId", model.bookId);
            bookMap.put("albumName", model.bookName);
            PluginRely.add2Bookshelf(bookMap);
            return false;
        } else {
            // With the file on disk, a shelf row is written directly from the model's id, name,
            // path, type and read position.
            if (FILE.isExist(model.bookPath)) {
                BookItem item = new BookItem();
                // Integer.parseInt throws NumberFormatException when bookId is not numeric;
                // nothing in this method catches it.
                item.mBookID = Integer.parseInt(model.bookId);
                item.mName = model.bookName;
                item.mFile = model.bookPath;
                item.mType = model.type;
                item.mReadPosition = model.readposition;
                // Cartoons keep the model type and get a fixed download size. Other books take the
                // type derived from the file extension.
                if (model.type == CartoonTool.TYPE_CARTOON) {
                    item.mDownTotalSize = 0x1111;
                } else if (!model.isTingOrAlbum()) {
                    String ext = FILE.getExt(model.bookPath);
                    item.mType = FileItem.getBookType(ext);
                }
                DBAdapter.getInstance().insertBook(item);
                if (isViewAttached()) {
                    getView().onAddShelfFinish(model.bookId);
                }
                return false;
            } else {
                // Without a local file, the add goes through the plugin by numeric id.
                PluginRely.addToBookShelf(Integer.parseInt(model.bookId));
                return !FILE.isExist(model.bookPath);
            }
        }
    }

    /**
     * 删除选中的阅读记录
     *
     * @param checked
     */
    public void deleteModels(Set<ReadHistoryModel> checked) {
        // The fetcher reports completion through onDelFinish.
        mReadHistoryFetcher.delete(checked);
    }

    @Override
    public void onDelFinish(Set<ReadHistoryModel> deleted) {
        // After a delete, hides the progress dialog, leaves management mode and reruns the current
        // search so the list shows the deletion; all of it is skipped when detached.
        if (isViewAttached()) {
            PluginRely.hideProgressDialog(getView().getActivity());
            getView().exitMgrMode();
            doSearch(mKeywords);
        }

    }

    @Override
    public void onSearchFinish(String keyword, List<ReadHistoryModel> data) {
        // Example: search A, then search B; if A's results arrive after mKeywords became B, they
        // are dropped.
        if (isViewAttached() && mKeywords.equals(keyword)) {
            getView().bindModels(data, keyword);
        }
    }

    public void onClickNoSearchResult(String keyWord) {
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyWord);
        // Opens the search plugin with the tapped keyword under key keyWord.
        PluginFactory.launchSearchPlugin(getView().getActivity(), bundle, 3);
    }

    @Override
    public boolean onAfterAccountChange(String oldUin, String newUin) {
        // Flags a refresh only when the new uin is non-empty and the old uin is empty or differs
        // ignoring case. Example: old "" and new "123" flags; old "abc" and new "ABC" does not; a
        // logout (empty new uin) never flags.
        if (!TextUtils.isEmpty(newUin)) {
            if (TextUtils.isEmpty(oldUin) || !oldUin.equalsIgnoreCase(newUin)) {
                //之前未登陆或者登陆在切换，都需要刷新
                setNeedUpdateList(true);
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag before searching, so one account change causes one reload.
        if (needUpdateList) {
            setNeedUpdateList(false);
            doSearch(mKeywords);
        }
        // Page-enter tracking runs on every resume, and any exception from it is ignored.
        try {
            MineRely.sensorsTrack("enter_Page", new JSONObject());
        } catch (Exception e) {
        }
    }

    public void setNeedUpdateList(boolean needUpdate) {
        this.needUpdateList = needUpdate;
    }

    @Override
    public boolean onBeforeAccountChange(String oldUin, String newUin) {
        // Takes no action before an account change.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onActivityCreated.
        MineRely.removeGlobalAccountChangeCallback(this);
        PluginRely.removePlayStateCallback(this);
    }
}
