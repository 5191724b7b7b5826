/*
 * Drives the local-book browsing fragment in one of two modes, chosen in onCreate from the
 * fragment arguments: plain local browsing, or wifi sending of books to a server. In wifi mode,
 * onCreate points the shared WifiClientManager at the server URL, starts loading the server book
 * list and registers WifiSendReceiver. onViewCreated then asks the manager for the searchable file
 * types, and onDestroy unregisters the receiver and releases the manager. The receiver turns
 * progress, data-change, failure, server-exit, close and dump-epub broadcasts into view calls,
 * using mIsResume and mIsServerExit. In local mode no manager or receiver is created, and search
 * uses a fixed type list.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.ui.fragment.WifiSendlistFragment;
import com.torbedor.iReader.wifi.WifiClientManager;

import java.util.ArrayList;
import java.util.List;

import fendevia.filetype.BookFileTypes;

public class LocalBookPresenter extends FragmentPresenter<LocalBookFragment>
{
    /**
     * Assigned only in wifi mode, in onCreate, so the wifi branches of later methods depend on
     * onCreate having run first.
     */
    private WifiClientManager mDataManager;
    /**
     * Read from the IS_FROM_WIFISENDBOOK argument; stays false when the fragment has no arguments,
     * which selects local mode.
     */
    private boolean           mIsFromWifiSendbook;
    private String            mWifiServerUrl;
    /**
     * Set by the server-exit broadcast and never cleared, so after the connection drops only the
     * exit dialog is shown, not per-book failures.
     */
    private boolean           mIsServerExit;
    /**
     * True between onResume and onPause; a close broadcast uses it to choose an animated or
     * non-animated finish.
     */
    private boolean           mIsResume;
    private WifiSendReceiver  mReceiver;

    public LocalBookPresenter(LocalBookFragment view)
    {
        super(view);
    }

    /**
     * Each mode keeps its sort order under its own preference key, so wifi and local browsing
     * never share a sort setting; defaultValue is returned when the key was never written.
     */
    public int getSortType(int defaultValue)
    {
        if (mIsFromWifiSendbook)
        {
            return SPHelper.getInstance().getInt("fileSortTypeIndexWifi", defaultValue);
        }
        return SPHelper.getInstance().getInt("fileSortTypeIndex", defaultValue);
    }

    public boolean isWifiSendbook()
    {
        return mIsFromWifiSendbook;
    }

    /**
     * In wifi mode this presenter's own receiver listens for ACTION_CLOSE, so the broadcast comes
     * back to it and finishes the view.
     */
    public void onClickKnowFail()
    {
        ActionManager.sendBroadcast(new Intent("ACTION_CLOSE"));
    }

    /**
     * Records a search event tagged with the load-book position, then opens the search plugin with
     * the typed name as its keyword.
     */
    public void onClickNoSearchResult(String name)
    {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pos", "loadbk");
        BEvent.event("search", map);
        
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", name);
        PluginFactory.launchSearchPlugin(getView().getActivity(), bundle, 3);
    }

    /**
     * The click event is logged only when the flag is true, but the list and the flag are handed
     * to the manager either way.
     */
    public void onClickSendBook(ArrayList<FileIndexItem> itemList, boolean isDumpEpubOpOfInfoChange)
    {
        if(isDumpEpubOpOfInfoChange){
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "directory");
            map.put("page_name", "\u6587\u4ef6\u76ee\u5f55");
            map.put("cli_res_type", "upload");
            BEvent.clickEvent(map, true, null);
        }
        mDataManager.sendBooks(itemList,isDumpEpubOpOfInfoChange);
    }

    /**
     * Logs the upload-list click, then opens the send-list fragment through the plugin launcher,
     * addressed by the fragment's simple class name.
     */
    public void onClickSendlist()
    {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "directory");
        map.put("page_name", "\u6587\u4ef6\u76ee\u5f55");
        map.put("cli_res_type", "upload_list");
        BEvent.clickEvent(map, true, null);
        DynamicPluginLauncher.startFragment(getView().getActivity(), DynamicPluginLauncher.buildFragmentUrl(WifiSendlistFragment.class.getSimpleName()), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no arguments both fields keep their defaults (false and null), and the rest of the
        // lifecycle runs the local-mode branches.
        Bundle bundle = getView().getArguments();
        if (bundle != null)
        {
            mIsFromWifiSendbook = bundle.getBoolean("IS_FROM_WIFISENDBOOK");
            mWifiServerUrl = bundle.getString("WIFI_SERVER_URL");
        }
        if (mIsFromWifiSendbook)
        {
            mDataManager = WifiClientManager.getInstance();
            // The server URL is set before the book list is requested, so the load goes to the
            // address passed in the arguments.
            mDataManager.setServerUrl(mWifiServerUrl);
            // 加载书籍
            mDataManager.loadServerBooklist(new LoadServerBooklistListener());

            // 无线上传页面曝光
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "directory");
            map.put("page_name", "\u6587\u4ef6\u76ee\u5f55");
            map.put("cli_res_type", "show");
            BEvent.showEvent(map, true, null);

            mReceiver = new WifiSendReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_WIFI_SENDING");
            intentFilter.addAction("ACTION_WIFI_SENDING_DATACHANGED");
            intentFilter.addAction("ACTION_WIFI_SENDING_LAST_FAIL");
            intentFilter.addAction("ACTION_WIFI_SERVER_EXIT");
            intentFilter.addAction("ACTION_CLOSE");
            intentFilter.addAction("ACTION_WIFI_SENDING_DUMPEPUB");
            intentFilter.setPriority(0);// 保证最后处理广播
            // Paired with the unregister call in onDestroy; both sit behind the same wifi-mode
            // check, so they always match.
            ActionManager.registerBroadcastReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mIsFromWifiSendbook)
        {
            // Guarded by the same flag as in onCreate, so mReceiver and mDataManager are only
            // touched when they were created.
            ActionManager.unregisterBroadcastReceiver(mReceiver);
            mDataManager.release();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mIsResume = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mIsResume = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Wifi mode fills the search types later, from the server's answer through
        // LoadSupportTypelistListener; local mode uses the fixed list at once.
        if (mIsFromWifiSendbook)
        {
            // 加载支持搜索的书籍类型
            mDataManager.loadSupportTypelist(new LoadSupportTypelistListener());
        }
        else
        {
            mView.initSearch(BookFileTypes.SEARCH_TYPES);
        }
    }

    /**
     * Writes to the same per-mode key that getSortType reads, so a value set in wifi mode does not
     * change local sorting.
     */
    public void setSortType(int value)
    {
        if (mIsFromWifiSendbook)
        {
            SPHelper.getInstance().setInt("fileSortTypeIndexWifi", value);
        }
        else
        {
            SPHelper.getInstance().setInt("fileSortTypeIndex", value);
        }
    }

    /**
     * Does nothing in local mode; in wifi mode it hands over the new local list and then refreshes
     * the server list, which on success redraws everything.
     */
    public void updateLocalBooklist(List<FileIndexItem> list)
    {
        if (mIsFromWifiSendbook)
        {
            mDataManager.setLocalBooklist(list);
            mDataManager.refreshServerBooklist(new LoadServerBooklistListener());
        }        
    }

    /**
     * On success it refreshes the whole list (a null index list); load failures are ignored and
     * leave the list as it was.
     */
    private class LoadServerBooklistListener implements WifiClientManager.ActionListener<Void>
    {
        @Override
        public void onSuccess(Void data)
        {
            // The callback can arrive after the fragment is detached, so the view is used only
            // while it is still attached.
            if (isViewAttached())
            {
                getView().notifyDataSetChanged(null);
            }
        }

        @Override
        public void onFail(int code, String desc)
        {

        }

    }

    /**
     * Copies the server's type names into an array for the search box, keeping their order; on
     * failure it shows the upload-failure dialog.
     */
    private class LoadSupportTypelistListener implements WifiClientManager.ActionListener<List<String>>
    {
        @Override
        public void onSuccess(List<String> data)
        {
            if (isViewAttached())
            {
                // For example, a reply of ["txt", "epub"] becomes a two-element array holding the
                // same names in the same order.
                String[] localSearchs = new String[data.size()];
                for (int i = 0; i < data.size(); i++)
                {
                    localSearchs[i] = data.get(i);
                }
                getView().initSearch(localSearchs);
            }
        }

        @Override
        public void onFail(int code, String desc)
        {
            if (isViewAttached())
            {
                String message = getView().getResources().getString(R.string.wifi_client_upload_fail_content);
                getView().showUploadFailDialog(message);
            }
        }
    }

    /**
     * Works in two steps: it maps the action string to a goal code, then switches on that code; an
     * unlisted action leaves goal at -1, which no case handles.
     */
    private class WifiSendReceiver extends ActionObservable.ActionReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts that arrive while the fragment is detached are dropped, because every
            // branch below calls into the view.
            if (!isViewAttached())
            {
                return;
            }
            String action = intent.getAction();
            int goal = -1;
            switch (action)
            {
                case "ACTION_WIFI_SENDING":
                    goal = 0;
                    break;
                case "ACTION_WIFI_SENDING_DATACHANGED":
                    goal = 1;
                    break;
                case "ACTION_CLOSE":
                    goal = 2;
                    break;
                case "ACTION_WIFI_SENDING_LAST_FAIL":
                    goal = 3;
                    break;
                case "ACTION_WIFI_SERVER_EXIT":
                    goal = 4;
                    break;
                case "ACTION_WIFI_SENDING_DUMPEPUB":
                    goal = 5;
                    break;
                default:
                    break;
            }
            switch (goal)
            {
                case 0: // 进度条变化
                    // Missing extras default to 0; for example, current 3, total 10, error 1 is
                    // passed to the progress bar unchanged.
                    int current = intent.getIntExtra("current", 0);
                    int total = intent.getIntExtra("total", 0);
                    int error = intent.getIntExtra("error", 0);
                    getView().showSendBookBar(current, total, error);
                    break;
                case 1: // 数据有变化
                    // The "list" extra holds the indexes of the rows that changed, so the view can
                    // update just those rows.
                    Bundle bundle = intent.getExtras();
                    @SuppressWarnings("unchecked")
                    List<Integer> updateIndexs = (List<Integer>) bundle.getSerializable("list");
                    getView().notifyDataSetChanged(updateIndexs);
                    break;
                case 2: // 关闭浏览书籍界面
                    if (mIsResume)
                    {
                        getView().finish();
                    }
                    else
                    {
                        getView().finishWithoutAnimation();
                    }
                    break;
                case 3: // 某本书遇到异常，等待用户选择
                    // Once the server has exited, later per-book failure prompts are skipped so
                    // they cannot cover the exit message.
                    if (!mIsServerExit)
                    {
                        String msg = intent.getExtras().getString("msg");
                        getView().showUploadFailDialog(msg);
                    }
                    break;
                case 4: // 链接已经断开
                    // Set before the dialog is shown, so any LAST_FAIL broadcasts that follow are
                    // suppressed.
                    mIsServerExit = true;
                    String message = getView().getResources().getString(R.string.wifi_client_server_exit);
                    getView().showUploadFailDialog(message);
                    break;
                case 5: // 需要弹出dumpEpub提示框
                    String msgDump = getView().getResources().getString(R.string.wifi_client_send_dump_epub);
                    Bundle bundleSendDumpList = intent.getExtras();
                    // Both lists are read from the same extras and passed straight to the view,
                    // together with the dump-epub prompt text.
                    ArrayList<FileIndexItem> selectedList = (ArrayList<FileIndexItem>) bundleSendDumpList.getSerializable("list");
                    ArrayList<FileIndexItem> dumpEpubList = (ArrayList<FileIndexItem>) bundleSendDumpList.getSerializable("dumpList");
                    getView().showUploadDumpEpub(msgDump,selectedList,dumpEpubList);
                    break;
            }
        }
    }
}
