package com.torbedor.iReader.read.TtsNew.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.read.TtsNew.TTSEngine;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.floatView.FloatViewManager;
import com.torbedor.iReader.read.TtsNew.utils.ThreadUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The listening player (page://main/TTSPlayerFragment): book and chapter, play/pause, previous and
 * next chapter, 15 seconds back and on, the seek bar over the window read, contents, speed and
 * voice, download, add to shelf, back to the book. Its presenter does the work.
 */
public class TTSPlayerFragment extends BaseFragment<TTSPlayerPresenter> implements BaseView, View.OnClickListener {
    public static TTSPlayerFragment sPlayerFragment;

    public boolean mIsCancelDownload;
    public TtsMenuManager mTtsMenuManager = new TtsMenuManager();

    private TextView mBookName;
    private TextView mChapterName;
    private TextView mVoiceName;
    private TextView mTimer;
    private TextView mTime;
    private TextView mPlay;
    private TextView mDownload;
    private TextView mAddShelf;
    private SeekBar mSeek;
    private RecyclerView mList;
    private final List<Object> mData = new ArrayList<>();
    private boolean mHasDownload;

    /** The player's menus by number: 0 contents, 1 speed, 2 voice. */
    public class TtsMenuManager {
        public void selectMenuItem(int item) {
            switch (item) {
                case 0:
                    showCatalog();
                    break;
                case 1:
                    showSpeedMenu();
                    break;
                case 2:
                    mPresenter.openVoiceMenu();
                    break;
                default:
                    break;
            }
        }
    }

    public TTSPlayerFragment() {
        setPresenter(new TTSPlayerPresenter(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        sPlayerFragment = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tts_player, container, false);
        mBookName = (TextView) root.findViewById(R.id.tts_book_name);
        mChapterName = (TextView) root.findViewById(R.id.tts_chapter_name);
        mVoiceName = (TextView) root.findViewById(R.id.tts_voice_name);
        mTimer = (TextView) root.findViewById(R.id.tts_timer);
        mTime = (TextView) root.findViewById(R.id.tts_time);
        mPlay = (TextView) root.findViewById(R.id.tts_play);
        mDownload = (TextView) root.findViewById(R.id.tts_download);
        mAddShelf = (TextView) root.findViewById(R.id.tts_add_shelf);
        mSeek = (SeekBar) root.findViewById(R.id.tts_seek);
        mList = (RecyclerView) root.findViewById(R.id.tts_list);
        mList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        mList.setAdapter(new ListAdapter());
        int[] ids = {R.id.tts_back, R.id.tts_add_shelf, R.id.tts_prev, R.id.tts_rewind, R.id.tts_play, R.id.tts_forward,
                R.id.tts_next, R.id.tts_catalog, R.id.tts_speed, R.id.tts_voice, R.id.tts_download, R.id.tts_read_book,
                R.id.tts_unlock, R.id.tts_vip};
        for (int id : ids) {
            root.findViewById(id).setOnClickListener(this);
        }
        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPresenter.onStopTrackingTouch(seekBar.getProgress() / (float) seekBar.getMax());
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TTSPlayerPresenter p = mPresenter;
        p.mLiveHeaderData.setBindWithFun(data -> {
            if (data != null) {
                mBookName.setText(data.bookName);
                updateShelfStatus(data.isInBookShelf);
                mTimer.setVisibility(data.isShowTimer ? View.VISIBLE : View.GONE);
            }
        });
        p.mLiveChapterName.setBindWithFun(name -> mChapterName.setText(name));
        p.mLivePlayState.setBindWithFun(state -> mPlay.setText(state != null && state == 3 ? R.string.tts_player_pause : R.string.tts_player_play));
        p.mLiveCurtCatalogIndex.setBindWithFun(index -> {
            if (index != null && p.mInstance != null && p.mInstance.engineManager != null) {
                mChapterName.setText(p.mInstance.engineManager.getEngineCore().getChapterNameCur());
            }
        });
        p.mFeedAdBean.setBindWithFun(bean -> {
            if (bean != null && !p.isFeedAdClosed()) {
                mData.add(Math.min(bean.position, mData.size()), bean);
                notifyDataSetChanged();
            }
        });
        p.mLiveSimilarityBookBean.setBindWithFun(recommend -> {
            if (recommend != null) {
                mData.addAll(recommend.books);
                notifyDataSetChanged();
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tts_back) {
            onBackPress();
        } else if (id == R.id.tts_add_shelf) {
            addBookShelf(true);
        } else if (id == R.id.tts_prev) {
            mPresenter.onPlayPrevious();
        } else if (id == R.id.tts_rewind) {
            mPresenter.onPlayRewind();
        } else if (id == R.id.tts_play) {
            if (mPresenter.getTTSManager() != null && mPresenter.getTTSManager().isPlaying()) {
                mPresenter.onTTSPause();
            } else {
                mPresenter.onTTSPlay(null);
            }
        } else if (id == R.id.tts_forward) {
            mPresenter.onPlayForward();
        } else if (id == R.id.tts_next) {
            mPresenter.onPlayNext();
        } else if (id == R.id.tts_catalog) {
            mTtsMenuManager.selectMenuItem(0);
        } else if (id == R.id.tts_speed) {
            mTtsMenuManager.selectMenuItem(1);
        } else if (id == R.id.tts_voice) {
            mTtsMenuManager.selectMenuItem(2);
        } else if (id == R.id.tts_download) {
            if (!mHasDownload) {
                mPresenter.startDownloadChap(0);
            }
        } else if (id == R.id.tts_read_book) {
            mPresenter.onOpenBook();
        } else if (id == R.id.tts_unlock) {
            mPresenter.onClickUnLockBtn();
        } else if (id == R.id.tts_vip) {
            mPresenter.onBuyClick();
        }
    }

    private void showCatalog() {
        final ArrayList<ChapterItem> chapters = mPresenter.mLiveChapterItemList.getValue();
        if (chapters == null || chapters.isEmpty() || getActivity() == null) {
            return;
        }
        String[] names = new String[chapters.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = chapters.get(i).getName();
        }
        new AlertDialog.Builder(getActivity()).setTitle(R.string.tts_player_catalog)
                .setItems(names, (dialog, which) -> mPresenter.onGotoChapter(which)).show();
    }

    private void showSpeedMenu() {
        if (getActivity() == null) {
            return;
        }
        final Map<Integer, String> speeds = ThreadUtil.getSpeedMap();
        final Integer[] values = speeds.keySet().toArray(new Integer[0]);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.tts_player_speed)
                .setItems(speeds.values().toArray(new String[0]), (dialog, which) -> {
                    if (!mPresenter.checkIsInValid()) {
                        mPresenter.setTTSSpeed(values[which]);
                        mPresenter.onClickEvent("语速");
                    }
                }).show();
    }

    public void openVoiceMenu() {
        final TTSEngine engine = mPresenter.getTTSManager();
        if (engine == null || getActivity() == null) {
            return;
        }
        final String[] ids = engine.getVoiceIdsL();
        new AlertDialog.Builder(getActivity()).setTitle(R.string.tts_player_voice)
                .setItems(engine.getVoiceNamesL(), (dialog, which) -> engine.setVoice(ids[which])).show();
    }

    public void refreshCurtVoice() {
        notifyVoiceName(mPresenter.getCurVoiceStr());
    }

    public void notifyVoiceName(String name) {
        if (mVoiceName != null) {
            mVoiceName.setText(name);
        }
    }

    public void refreshWindowVoiceStatus(int status) {
    }

    public void bindPlayPosition(int time, int duration) {
        if (mSeek == null) {
            return;
        }
        mSeek.setProgress(duration <= 0 ? 0 : (int) (mSeek.getMax() * (long) time / duration));
        mTime.setText(Util.timeToMediaString(time) + "/" + Util.timeToMediaString(duration));
    }

    public void updateSeekBarStatus() {
        mSeek.setEnabled(mPresenter.isTTSPlayerReady());
    }

    /** The player's patch ad: the ad module is not part of this program, so none shows. */
    public void fetchPatchAd(String scene) {
    }

    public void tryLoadPatchAdAfterLoadConfigFinish() {
    }

    /** Reading tasks (gold for listening) are fetched by the welfare part; nothing here. */
    public void fetcherReadTask() {
    }

    public void initDownloadStatus() {
        boolean downloaded = !mPresenter.hasNeedDownChap();
        invalidateDownloadStatus(downloaded ? "已下载" : "下载", downloaded);
    }

    public void invalidateDownloadStatus(String text, boolean hasDownload) {
        mHasDownload = hasDownload;
        if (mDownload != null) {
            mDownload.setText(text);
        }
    }

    public void addBookShelf(boolean add) {
        if (add && mPresenter.add2Bookshelf()) {
            APP.showToast(R.string.tts_player_in_shelf);
            updateShelfStatus(true);
        }
    }

    public void updateShelfStatus(boolean inShelf) {
        if (mPresenter.mLiveHeaderData != null && mPresenter.mLiveHeaderData.getValue() != null) {
            mPresenter.mLiveHeaderData.getValue().isInBookShelf = inShelf;
        }
        mAddShelf.setText(inShelf ? R.string.tts_player_in_shelf : R.string.tts_player_add_shelf);
        mAddShelf.setEnabled(!inShelf);
    }

    public void setBackground(Drawable drawable, boolean isFromMedia) {
        if (getView() != null) {
            getView().setBackground(drawable);
        }
    }

    public void updateUserTodayGetCoin(int coin) {
    }

    public void notifyTimer(long remain, boolean canUnlock, boolean finish) {
        mTimer.setText(remain <= 0 ? "" : "免费时长 " + Util.timeToMediaString(remain));
    }

    public void showUnlockBottomView(boolean show) {
        if (show) {
            PrivilegeControl.getInstance().openVipPage(0, true, 0, null);
        }
    }

    public void onPackOrder(int type) {
        PrivilegeControl.getInstance().openVipPage(0, true, 0, null);
    }

    public void showVipDialog(boolean svip, boolean isVipUser, boolean isVipBook) {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity()).setTitle(svip ? "开通超级会员" : "开通会员")
                .setMessage(isVipBook ? "本书为会员书籍，开通会员畅听" : "开通会员，畅听全部章节")
                .setPositiveButton("开通", (d, w) -> PrivilegeControl.getInstance().openVipPage(0, true, 0, null))
                .setNegativeButton("取消", null).show();
    }

    public List<Object> getData() {
        return mData;
    }

    public RecyclerView getRecyclerView() {
        return mList;
    }

    public boolean isRecyclerViewCanRefresh() {
        return mList != null && !mList.isComputingLayout();
    }

    public void notifyItemRemoved(int position, int count) {
        mList.getAdapter().notifyItemRangeRemoved(position, count);
    }

    public void notifyDataSetChanged() {
        mList.getAdapter().notifyDataSetChanged();
    }

    public void notifyItemChanged(int position) {
        mList.getAdapter().notifyItemChanged(position);
    }

    public boolean isListenPause() {
        return mPresenter.getTTSManager() == null || !mPresenter.getTTSManager().isPlaying();
    }

    public void exitListen() {
        finish();
    }

    @Override
    public boolean onBackPress() {
        mPresenter.onBackPress();
        if (!mPresenter.onCacheDownloadAlert()) {
            exitListen();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        FloatViewManager.getInstance().show();
    }

    @Override
    public void onDestroy() {
        mPresenter.releaseResource(true);
        super.onDestroy();
        if (sPlayerFragment == this) {
            sPlayerFragment = null;
        }
        FloatViewManager.getInstance().show();
    }

    /** The list under the controls: similar books and the feed ad row. */
    private class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            text.setPadding(Util.dipToPixel2(16), Util.dipToPixel2(8), Util.dipToPixel2(16), Util.dipToPixel2(8));
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object item = mData.get(position);
            ((TextView) holder.itemView).setText(item instanceof TTSPlayPage.RecommendBook
                    ? ((TTSPlayPage.RecommendBook) item).name : "广告");
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
