/*
 * Presenter for the book library fragment. It registers as an account-change callback in onCreate
 * and removes itself in onDestroy. When the account changes, it clears and reloads the library
 * model and sets a flag; the next onResume refreshes the "channel_my" channel view. It fetches
 * search hint keywords from the server and cycles through them as the search box hint. It also
 * handles tab-reselect and pop-hide messages, and reopens the last-read item, either as an audio
 * player fragment or as a book in the reader.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookLibrary.model.BookLibraryModel;
import com.torbedor.iReader.bookshelf.coldread.ColdReadFlags;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.net.HttpEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import fendevia.util.BookPathChecker;

public class BookLibraryPresenter extends FragmentPresenter<BookLibraryFragment> implements IAccountChangeCallback
{

    /**
     * Hint currently shown in the search box; stays "" until keywords arrive.
     */
    private String mSearchViewShowKey = "";
    /**
     * Index into mSearchKeyList of the hint now shown.
     */
    private int    mSearchKeyNum      = 0;
    private ArrayList<String> mSearchKeyList;
    /**
     * Set by onAfterAccountChange and cleared in onResume, so the channel view is rebuilt once,
     * when the fragment is next visible.
     */
    private boolean mHasChangedAccount;

    public BookLibraryPresenter(BookLibraryFragment fragment)
    {
        super(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account.getInstance().addAccountChangeCallback(this);
    }

    @Override
    public  void onResume(){
        super.onResume();
        if(mHasChangedAccount){
            getView().updateChannelView(
                    (ArrayList) BookLibraryModel.getInstance().getChannelMap().get("channel_my"),
                    BookLibraryModel.getInstance().getChannelInfo(), true);
            mHasChangedAccount = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Account.getInstance().removeAccountChangeCallback(this);
    }

    /**
     * Advances round-robin through the keyword list. With 3 keys the index goes 0→1→2→0; at index
     * 2, 3 > 3 fails, so it wraps to 0 and returns the first key. A null or empty list returns ""
     * and leaves the stored hint unchanged.
     */
    public synchronized String getNextSearchKey()
    {
        if (mSearchKeyList != null && mSearchKeyList.size() > 0)
        {
            if (mSearchKeyList.size() > mSearchKeyNum + 1)
            {
                mSearchKeyNum++;
            }
            else
            {
                mSearchKeyNum = 0;
            }

            if (mSearchKeyList.size() > mSearchKeyNum)
            {
                mSearchViewShowKey = mSearchKeyList.get(mSearchKeyNum);
            }

            return mSearchViewShowKey;
        }
        return "";
    }

    public String getSearchShowKey()
    {
        return mSearchViewShowKey;
    }

    public void loadSearchPreWords()
    {
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener()
        {
            @Override
            public void onHttpEvent(int tag, Object object, Object... t)
            {
                switch (tag)
                {
                    case HttpEvent.EVENT_ON_RESPONSE:
                        // A null response becomes the text "null", which the JSONObject
                        // constructor rejects; the catch below logs it.
                        String jsonStr = String.valueOf(object);
                        try
                        {
                            JSONObject obj  = new JSONObject(jsonStr);
                            // A missing "body" or "keywords" yields null here, and the resulting
                            // NullPointerException is also caught and logged below.
                            JSONArray  list = obj.optJSONObject("body").optJSONArray("keywords");

                            int size = list.length();
                            // An empty keyword array keeps the previous list, index and hint.
                            if (size == 0)
                            {
                                return;
                            }

                            // The list is replaced and mSearchKeyNum goes back to 0, matching the
                            // hint shown below.
                            mSearchKeyList = new ArrayList<String>();
                            mSearchKeyNum = 0;
                            for (int i = 0; i < size; i++)
                            {
                                String key = list.optString(i);
                                mSearchKeyList.add(key);
                            }

                            if (mSearchKeyList.size() > 0)
                            {
                                mSearchViewShowKey = mSearchKeyList.get(0);
                            }

                            // The response can arrive after the view is gone, so the hint is only
                            // pushed when a view is still attached.
                            if (getView() != null)
                            {
                                getView().setSearchWord(mSearchViewShowKey);
                            }
                        } catch (Exception e)
                        {
                            PluginRely.logI("BookLibraryPresenter", " loadSearchPreWords exception = " + e);
                        }

                        break;
                    case HttpEvent.EVENT_ON_ERROR:
                        PluginRely.logI("BookLibraryPresenter", " loadSearchPreWords  HTTP_EVENT_ON_ERROR");
                        break;
                }
            }
        };

        String url = URL.URL_GET_SEARCH_KEYS;
        url = PluginRely.appendURLParam(url);

        PluginRely.getUrlString(false, url, listener, null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what){
            case ActivityBookShelf.MSG_TAB_RESELECTED:
                if (isViewAttached()) {
                    getView().scrollToTop();
                }
                result = true;
                break;
            // Hides the cold-read pop; like the tab reselect, it is consumed even when no view is
            // attached.
            case 210002:
                if (isViewAttached()) {
                    getView().setColdPopGone();
                }
                result = true;
                break;
        }
        if (result){
            return true;
        }

        // Only messages not handled above reach the base presenter.
        return super.handleMessage(msg);
    }

    @Override
    public boolean onBeforeAccountChange(String oldUser, String newuser) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String oldUser, String newUser) {
        // Reloads only when there was a previous user who differs from the new one, ignoring case;
        // a first login from an empty user does not clear the model.
        if(!TextUtils.isEmpty(oldUser)
                && !oldUser.equalsIgnoreCase(newUser)
                && APP.getCurrHandler()!=null){
            BookLibraryModel.getInstance().clearData();
            BookLibraryModel.getInstance().loadData(null);
            mHasChangedAccount = true;
        }
        return false;
    }

    public void onClick(View view, int id) {
        switch (id) {
            // The clicked view's tag must hold the ReadHistoryModel to resume.
            case R.id.read_continue_tv:
                ReadHistoryModel model = (ReadHistoryModel) view.getTag();
                readContinue(model);
        }
    }

    /**
     * Type 26 opens the club player fragment through the dynamic plugin, type 24 opens or resumes
     * a book, and any other type does nothing.
     */
    public void readContinue(ReadHistoryModel model) {
        if (PluginRely.isDebuggable()) {
            LOG.I("ContinueRead", "点击继续阅读的书" + ":" + model.toString());
        }
        // 有声书
        if (26 == model.type) {
            Intent intent = new Intent(getView().getActivity(), ClubPlayerActivity.class);
            intent.putExtra("reqType", model.type);
            // bookId must be numeric, or parseInt throws NumberFormatException.
            intent.putExtra("albumId", Integer.parseInt(model.bookId));
            intent.putExtra("isPlay", true);
            intent.putExtra("plugin_version", 0);
            intent.putExtra("FilePath", model.bookPath);
            // The Intent only collects the extras; its Bundle is what the plugin fragment
            // receives.
            DynamicPluginLauncher.startFragment(getView().getActivity(), DynamicPluginLauncher.getPluginPath("pluginwebdiff_djbookstore")
                    + "/ClubPlayerFragment", intent.getExtras());
        }
        // 打开书籍
        else if (24 == model.type) {
            BookItem item = DBAdapter.getInstance().queryBookID(model.getBookIdInt(), model.type);

            boolean readStatus = ABTestUtil.isContinueTtsEnabled();
            // 继续播放
            if ("true".equals(model.isLastReadStatusTTS) && (readStatus || (item != null && FILE.isExist(model.bookPath)))) {
                ColdReadFlags.continueTts(model, item, readStatus);
            } else {
                //阅读书籍
                Bundle bundle = new Bundle();

                // A local file is passed by path. Without one, the book can still open without a
                // path, but only if a network is available; a net type of -1 shows the error toast
                // and stops.
                if (BookPathChecker.isExist(model.bookPath)) {
                    bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, model.bookPath);
                } else {
                    if (Device.getNetType() == -1) {
                        APP.showToast(APP.getString(R.string.online_net_error_tip));
                        return;

                    }
                }
                // Chapter index and read position are passed whether or not a local path was
                // found.
                bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, model.chapIndex);
                bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, model.readposition);
                BookReaderEntrance.openBook(model.getBookIdInt(), bundle);
            }
        }
    }
}
