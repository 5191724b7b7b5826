package com.torbedor.iReader.batch.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.adapter.SelectionsListAdapter;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the chapters of an audio album or a comic to download (route
 * page://main/SelectionsFragment, arguments id and reqType: 28 for a comic, else audio):
 * downloaded or queued chapters are not selectable; "下载" queues the checked ones and opens the
 * downloads screen.
 */
public class SelectionsFragment extends BaseFragment {
    private final List<DownloadData> mList = new ArrayList<>();
    private View mRootView;
    private String mName;
    private int mReqType;
    private final ActionObservable.ActionReceiver mReceiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCount();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.selections_fragment, container, false);
        mReqType = Integer.parseInt(getArguments().getString("reqType", "26"));
        ((TextView) mRootView.findViewById(R.id.download_title)).setText(R.string.selections_title);
        mRootView.findViewById(R.id.download_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRootView.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (DownloadData data : mList) {
                    if (data.mCheckStatus != 2) {
                        data.mCheckStatus = 1;
                    }
                }
                showList();
            }
        });
        mRootView.findViewById(R.id.selections_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        IntentFilter filter = new IntentFilter("action_cartoon_check");
        filter.addAction("action_voice_check");
        ActionManager.registerBroadcastReceiver(mReceiver, filter);
        load();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(mReceiver);
    }

    private void load() {
        final String id = getArguments().getString("id");
        String url = mReqType == CartoonTool.TYPE_CARTOON ? URL.URL_CARTOON_PAINTS + "cartoonId=" + id : URL.URL_VOICE_CHAPTERS + "albumId=" + id;
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... extra) {
                if (event != HttpEvent.EVENT_ON_RESPONSE || getActivity() == null) {
                    return;
                }
                try {
                    JSONObject body = new JSONObject((String) data).getJSONObject("body");
                    JSONArray list = body.getJSONArray("list");
                    mName = body.optString(mReqType == CartoonTool.TYPE_CARTOON ? "cartoonName" : "albumName");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject o = list.getJSONObject(i);
                        if (mReqType == CartoonTool.TYPE_CARTOON) {
                            CartoonPaint paint = new CartoonPaint();
                            paint.mCartoonId = id;
                            paint.mCartoonName = mName;
                            paint.mPaintId = o.getInt("paintId");
                            paint.mPaintName = o.optString("name");
                            paint.isFree = o.optBoolean("free");
                            mList.add(paint);
                        } else {
                            ChapterBean chapter = new ChapterBean();
                            chapter.mBookId = Integer.parseInt(id);
                            chapter.mType = mReqType;
                            chapter.mChapterId = o.getInt("chapterId");
                            chapter.mChapterName = o.optString("name");
                            chapter.mDuration = o.optInt("duration") * 1000;
                            chapter.mIsFree = o.optBoolean("free");
                            mList.add(chapter);
                        }
                    }
                    showList();
                } catch (Exception e) {
                    PluginRely.zyShowToast(getString(R.string.tip_internet_error));
                }
            }
        }, null);
    }

    private void showList() {
        ((ListView) mRootView.findViewById(R.id.selections_list)).setAdapter(new SelectionsListAdapter<>(getActivity(), mList));
        updateCount();
    }

    private void updateCount() {
        int count = getChecked().size();
        ((TextView) mRootView.findViewById(R.id.selections_download)).setText(count > 0 ? getString(R.string.selections_download_count, count)
                : getString(R.string.selections_download));
    }

    private List<DownloadData> getChecked() {
        List<DownloadData> checked = new ArrayList<>();
        for (DownloadData data : mList) {
            if (data.mCheckStatus == 1) {
                checked.add(data);
            }
        }
        return checked;
    }

    @SuppressWarnings("unchecked")
    private void download() {
        List checked = getChecked();
        if (checked.isEmpty()) {
            return;
        }
        if (mReqType == CartoonTool.TYPE_CARTOON) {
            CartoonDownloadManager.getInstance().addTasks((List<CartoonPaint>) checked);
        } else {
            BatchDownloaderManager.instance().addTasks(mName, (List<ChapterBean>) checked);
        }
        android.app.Activity activity = getActivity();
        finish();
        DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/DownloadFragment?reqType=" + mReqType, null);
    }
}
