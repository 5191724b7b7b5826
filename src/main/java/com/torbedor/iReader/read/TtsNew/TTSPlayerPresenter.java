/*
 * Presenter behind the listen-to-book player screen: it turns a book description passed in the
 * fragment arguments, or the last saved one, into a running text-to-speech session and keeps the
 * screen's bound data in step with the engine. onCreate builds the BindFunData holders and the two
 * ad loaders; onViewCreated picks or creates the shared TTSInstance and opens the book, either at
 * once or through a MsgLiveData callback; initOnBookSuc then wires the engine listeners, loads
 * config, fee and download state and may offer a cloud reading position. User actions (chapter
 * jumps, seek, rewind, forward, play, pause) pass guards such as checkIsInValid before reaching
 * the engine. Patch and feed ad state lives partly in the AdLoader objects and partly in flags
 * here. releaseResource undoes the wiring and decides whether the engine outlives the screen.
 */
package com.torbedor.iReader.read.TtsNew;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.AdThirdStats;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.CloudSyncManager;
import com.torbedor.iReader.cloud3.vo.RestoreListener;
import com.torbedor.iReader.cloud3.vo.RestoreRsp;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadListener;
import com.torbedor.iReader.core.ebk3.Ebk3Progress;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubChecker;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.GenericPlugin;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginBase;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.dync.DyncPageLauncher;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookContext;
import com.torbedor.iReader.read.Book.CatalogBook;
import com.torbedor.iReader.read.Book.ChapterDownloadBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.SoundConfigBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.listener.PositionListener;
import com.torbedor.iReader.read.TtsNew.listener.TTSNetListener;
import com.torbedor.iReader.read.TtsNew.listener.TtsListener;
import com.torbedor.iReader.read.TtsNew.listener.TtsNotInstallListener;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.ui.view.BottomDialogContentView;
import com.torbedor.iReader.read.TtsNew.utils.BindFunData;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.TtsNew.utils.ThreadUtil;
import com.torbedor.iReader.read.TtsNew.utils.TtsInstallHelper;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.task.TaskItem;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.ui.fetcher.VipBean;
import com.torbedor.iReader.ui.fetcher.VipFetcher;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BaseView;
import com.torbedor.iReader.ui.view.DialogActionListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import fendevia.chappack.BookShelfManager;
import fendevia.chappack.ChapPackDownloader;
import fendevia.chappack.ChapPackProgress;
import fendevia.player.AdLoader;
import fendevia.player.ConfigFetcher;
import fendevia.player.RecommendFetcher;
import fendevia.fee.FeeInfoFetcher;
import fendevia.download.DownloadObserver;
import fendevia.download.DownloadTask;

/**
 * Fragment presenter for TTSPlayerFragment that also receives sound-config results through
 * ConfigListener. Most engine calls go through mInstance, while several readiness checks read the
 * global TTSInstance.getInstance() instead, so both must be kept in mind when changing the attach
 * and release logic.
 */
public class TTSPlayerPresenter
        extends FragmentPresenter<TTSPlayerFragment>
        implements ConfigFetcher.ConfigListener {

    /**
     * Keys of the fragment arguments read in onViewCreated. TTS_CLOSE_POSITION is the extra that
     * carries the current play position back in the result Intent when the player returns straight
     * to the text reader.
     */
    public static String TTS_OPEN_BEAN_DATA = "tts_open_bean_data";
    public static String TTS_OPEN_SCREEN = "tts_open_screen";
    public static String TTS_CLOSE_POSITION = "tts_close_with_position";
    public static String TTS_OPEN_BOOKPATH = "tts_open_bookpath";
    /**
     * initTtsPlugStatus treats an installed plugin whose current version is below this value as
     * not installed and goes through ttsNotInstallListener instead of starting playback.
     */
    private static final double MIN_TTS_SUPPORT_VERSION = 42.0;

    /**
     * Catalog index reported by the chapter download progress callbacks; starts at 0 in onCreate
     * and is posted from updateChapDownloadProgress on each progress event.
     */
    public BindFunData<Integer> mLiveProcessCatalogIndex;
    /**
     * Catalog index of the chapter being read, set on the UI thread by
     * PlayPositionListener.onChapterChanged; onClickEvent reports it plus one as a 1-based chapter
     * id.
     */
    public int mCurChapterId;
    public BindFunData<TTSPlayPage.VoicePlay> mLiveHeaderData;
    public BindFunData<String> mLiveChapterName;
    public BindFunData<String> mLiveVoiceName;
    public BindFunData<Integer> mLiveCurtSpeedIndex;
    public BindFunData<ArrayList<ChapterItem>> mLiveChapterItemList;
    public BindFunData<Integer> mLiveCurtCatalogIndex;
    public BindFunData<Integer> mLivePlayState;
    public BindFunData<TTSPlayPage.RecommendBean> mLiveSimilarityBookBean;

    public int mCurPlayDuration = -1;

    /**
     * Session this presenter drives. It is either the global TTSInstance or a fresh one that is
     * attached as global later in initOnBookSuc; releaseResource may release it and set it to
     * null.
     */
    public TTSInstance mInstance = null;
    /**
     * Book to play: taken from TTS_OPEN_BEAN_DATA, or when absent from the global session's saved
     * bean or ThreadUtil's last bean; getBookId_Int and fetchSimilarityBooks read it.
     */
    private TTSSaveBean mBookBean = null;
    private String mOpenScreenName = null;
    /**
     * Online voice ids and names stored by onVoiceListLoaded and handed back to the engine through
     * getVoiceIds and getVoiceNames; the two arrays are kept index-aligned by the engine callback.
     */
    private String[] mVoiceIdsOnline;
    private String[] mVoiceNamesOnline;
    private String mOpenBookPath;

    /**
     * Message channels with forever observers: the chapter list one is created lazily in
     * initScreenData, the open-book one in onViewCreated. Because observeForever is not tied to a
     * lifecycle, releaseResource must remove both observers.
     */
    MsgLiveData<ArrayList<ChapterItem>> mMsgChapterList;
    Observer<MsgLiveData.MsgData<ArrayList<ChapterItem>>> mObserverChapterList;
    MsgLiveData<Object> mMsgOpenBook;
    Observer<MsgLiveData.MsgData<Object>> mObserverOpenBook;

    public EngineBaseCore mCore;
    public BookContext mBook;

    private static final String TAG = "TTS_PlayerPage";
    /**
     * Stays null until onSuccess or onFailure runs; loadConfigFinish tests exactly that, and
     * canLoadPathAdRightNow reads it when the after-config flag is still false.
     */
    private SoundConfigBean mConfigBean;
    private ConfigFetcher mConfigFetcher = new ConfigFetcher(this);
    private VipBean mVipData;
    private VipFetcher mVipFetcher;
    /**
     * Reading position fetched from the cloud by doSynchCloud and consumed by handleAlertCloudSys;
     * cleared when the prompt dialog is dismissed.
     */
    private RestoreRsp mCRestoreRsp;
    /**
     * Makes one fetched response produce at most one prompt; reset to false each time a new
     * response arrives.
     */
    private boolean mHasHandleCloudSys;
    private FeeInfoFetcher mFeeInfoFetcher = new FeeInfoFetcher();
    private com.torbedor.iReader.read.ui.bean.FeeInfo mFeeInfo;
    private AdLoader mFeedAdLoader;
    private AdLoader mPatchAdLoader;
    /**
     * Set from the fragment: the before-config flag tells onSuccess/onFailure to ask the view for
     * a deferred patch ad attempt, and the after-config flag lets canLoadPathAdRightNow skip the
     * cooldown check.
     */
    private boolean hasJudgeLoadPatchAdBeforeLoadedConfig;
    private boolean hasJudgeLoadPatchAdAfterLoadedConfig;
    /**
     * Set only by patch ad loads that carry a callback: true on success, false on failure.
     */
    private boolean mPatchLoaded;
    private boolean isFeedAdClosed;
    private boolean isPatchAdVisible;
    private boolean isPlayerVisibleChange;
    /**
     * Copied from the saved bean in setHeaderData; makes isForbidTTSRead true and forces the
     * fallback voice label.
     */
    private boolean isForbid;
    private ChapPackProgress.ProgressListener mChapPackDownloadListener;
    private DownloadObserver mChapPackDownloadObserver;
    public BindFunData<TTSPlayPage.FeedAdBean> mFeedAdBean;
    private AdVideoStatusListener mAdVideoStatusListener;
    /**
     * Read from the voice-fix bundle in the arguments; when true, initOnBookSuc asks the cloud for
     * the last reading position.
     */
    private boolean needSynchroServerReadPos;
    public BindFunData<TTSPlayPage.OtherInfo> mOtherInfo;
    /**
     * Free-listening strategy from VideoAdHelper; null means no timer is shown and isUnLock
     * returns false.
     */
    public Bundle ttsTacticBundle;
    public boolean hasExposeUnlockTimer;
    private RecommendFetcher mFetcher;
    /**
     * Last remaining free time passed to onClockTimer, in milliseconds; compared with the next
     * tick to detect a large drop.
     */
    public long remainCountDownTime;
    /**
     * Set once a chapter list has been posted to mLiveChapterItemList; handleAlertCloudSys waits
     * for it on serialized EPUB books so positions can be resolved to chapter names.
     */
    private boolean mSerializedEpubChapListOk;

    /**
     * Outcome callback for loadPatchAd; the loader listener clears the loading flag and sets
     * mPatchLoaded before invoking it.
     */
    public interface PatchAdCallback {
        void onLoadFailed();

        void onLoadSuccess();
    }

    /**
     * Receives the patch ad's video start and completion, forwarded from the listener built in
     * getPatchLoadListener.
     */
    public interface AdVideoStatusListener {
        void onVideoCompleted();

        void onVideoStart();
    }

    /**
     * Called when the plugin is missing or outdated. If the plugin object exists and is installed,
     * a silent download is started with a bean whose status is set to 5 and no dialog is shown;
     * otherwise the install dialog opens.
     */
    private final TtsNotInstallListener ttsNotInstallListener = () -> {
        final AbsPlugin ttsPlugin = PluginFactory.createPlugin("plugin_tts");
        if (ttsPlugin != null && PluginInstaller.getInstance()
                .isInstalledPlugin(ttsPlugin)) {
            //开启静默下载
            TTSDownloadBean bean = new TTSDownloadBean();
            bean.setStatus(5);
            TTSilentSDownloadManager.getInstance()
                    .startDownload(bean);
            return;
        }
        TtsInstallHelper.getInstance()
                .showInstallDialog();
    };

    public TTSPlayerPresenter(TTSPlayerFragment fragment) {
        super(fragment);
    }

    /**
     * Order matters: the patch loader is created first because its init needs the fragment's
     * activity, and the data holders must exist before the view binds to them and before
     * onViewCreated posts values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null callback means the first load's result only updates the loader's strategy values
        // and never touches mPatchLoaded.
        initPatchAd(null);
        // Starts true so canLoadPatchAd can pass on first display.
        setPlayerVisibleChange(true);
        mLiveCurtSpeedIndex = new BindFunData<>();
        mLiveProcessCatalogIndex = new BindFunData<>();
        // Catalog indexes and the chapter list start with non-null values so observers never
        // receive null before a book is open.
        mLiveProcessCatalogIndex.setValue(0);
        TTSPlayPage.VoicePlay data = new TTSPlayPage.VoicePlay();
        mLiveHeaderData = new BindFunData<>();
        mLiveHeaderData.setValue(data);
        mLiveChapterName = new BindFunData<>();
        mLiveVoiceName = new BindFunData<>();
        mLiveChapterItemList = new BindFunData<>();
        mLiveChapterItemList.setValue(new ArrayList<>());
        mLiveCurtCatalogIndex = new BindFunData<>();
        mLiveCurtCatalogIndex.setValue(0);
        mLivePlayState = new BindFunData<>();
        mFetcher = new RecommendFetcher();
        mLiveSimilarityBookBean = new BindFunData<>();
        initFeedAd();
        mOtherInfo = new BindFunData<>();

        PluginRely.clearTempTimeNotToday();
    }

    /**
     * The feed ad loader's success clears its loading flag and posts a FeedAdBean at list position
     * 2 on the UI thread; failure only clears the flag, so no row is inserted. Video callbacks are
     * ignored for this slot.
     */
    private void initFeedAd() {
        mFeedAdLoader = new AdLoader("PLAYEBOTTOM");

        mFeedAdLoader.setListener(new AdLoader.AdLoadListener() {
            @Override
            public void onLoadSuccess(Bundle bundle) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("tts_ad", "【听书底部广告】听书页底部广告加载成功，插入广告");
                }
                setFeedAdLoading(false);
                fetchFeedAdSucc();
            }

            @Override
            public void onLoadFail() {
                //加载广告失败
                if (PluginRely.isDebuggable()) {
                    LOG.D("tts_ad", "【听书底部广告】听书页底部广告加载失败，本次不插入听书底部广告");
                }
                setFeedAdLoading(false);
            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoCompleted() {

            }
        });
        mFeedAdBean = new BindFunData<>();
    }

    /**
     * Builds a fresh listener around the given callback; loadPatchAd installs a new one per
     * request so each request's callback sees only its own result.
     */
    private AdLoader.AdLoadListener getPatchLoadListener(PatchAdCallback callback) {
        return new AdLoader.AdLoadListener() {
            @Override
            public void onLoadSuccess(Bundle bundle) {
                // Clears the loading flag before anything else, so isPatchAdLoading and
                // canLoadPatchAd allow a later request even when the bundle is missing.
                setPatchAdLoading(false);
                // The success bundle carries the display strategy (video or not, countdown,
                // interrupt count, interval, timing, minimum read times), which is copied into the
                // loader for its later needLoad, needInterrupt and interval checks.
                if (bundle != null) {
                    boolean isVideo = bundle.getBoolean("AD_TYPE_VIDEO");
                    boolean isShowCountDown = bundle.getBoolean("SHOW_AD_COUNT_DOWN");
                    int showInterruptNum = bundle.getInt("SHOW_AD_INTERRUPT_LISTEN_NUM");
                    int showInterval = bundle.getInt("SHOW_AD_INTERVAL_TIME");
                    String showType = bundle.getString("SHOW_AD_SHOWING_TIMING");
                    long readTime = bundle.getLong("SHOW_AD_READ_TIME");
                    long readTimeSingle = bundle.getLong("SHOW_AD_READ_TIME_SINGLEBOOK");
                    if (mPatchAdLoader != null) {
                        mPatchAdLoader.setInterruptCount(showInterruptNum);
                        mPatchAdLoader.setShowTiming(showType);
                        mPatchAdLoader.setIntervalTime(showInterval);
                        mPatchAdLoader.setVideo(isVideo);
                        mPatchAdLoader.setCountDown(isShowCountDown);
                        mPatchAdLoader.setReadTime(readTime);
                        mPatchAdLoader.setReadTimeSingle(readTimeSingle);
                    }

                    if (PluginRely.isDebuggable()) {
                        LOG.D("tts_ad", "有声书贴片策略返回 \n"
                                + "======================= 贴片视频广告 ========================\n"
                                + "是否展示倒计时  ： " + isShowCountDown + "\n"
                                + "贴片广告是否是视频类广告  ： " + isVideo + "\n"
                                + "第 " + showInterruptNum + " 次视频广告后打断听书" + "\n"
                                + "间隔时间  ： " + showInterval + "\n"
                                + "展示场景  ： " + showType + "\n"
                                + "最低阅读时长  ： " + readTime + "\n"
                                + "单本书阅读时长  ： " + readTimeSingle + "\n"
                                + "=================================================================");
                    }
                }
                // Only requests with a callback mark the ad as loaded; the null-callback load from
                // onCreate leaves mPatchLoaded unchanged.
                if (callback != null) {
                    setPatchLoaded(true);
                    callback.onLoadSuccess();
                    if (PluginRely.isDebuggable()) {
                        LOG.D("tts_ad", "听书页贴片广告 本次拉取广告成功");
                    }
                }
            }

            @Override
            public void onLoadFail() {
                //加载广告失败
                setPatchAdLoading(false);
                if (callback != null) {
                    setPatchLoaded(false);
                    callback.onLoadFailed();
                }
                // A failed load clears the shared ad-pause flag so onBackPress and restartListen
                // do not try to resume listening that no ad interrupted.
                setAdPauseListen(false);
                if (PluginRely.isDebuggable()) {
                    LOG.D("tts_ad", "听书页贴片广告 本次加载广告失败 听书页不展示贴片广告");
                }
            }

            @Override
            public void onVideoStart() {
                if (mAdVideoStatusListener != null) {
                    mAdVideoStatusListener.onVideoStart();
                }
            }

            @Override
            public void onVideoCompleted() {
                if (mAdVideoStatusListener != null) {
                    mAdVideoStatusListener.onVideoCompleted();
                }
            }
        };
    }

    private void initPatchAd(PatchAdCallback callback) {
        mPatchAdLoader = new AdLoader("PLAYERPATCH");

        mPatchAdLoader.setListener(getPatchLoadListener(callback));

        // Uses getView() during onCreate, so the presenter must be created with its fragment
        // already attached.
        mPatchAdLoader.init(getView().getActivity());
    }

    /**
     * Marks loading before the request so concurrent canLoadPatchAd checks return false until a
     * listener clears the flag.
     */
    public void loadPatchAd(PatchAdCallback callback) {
        setPatchAdLoading(true);
        mPatchAdLoader.setListener(getPatchLoadListener(callback));
        mPatchAdLoader.loadAd(getView().getActivity());
    }

    public boolean needLoadPatchAd() {
        if (mPatchAdLoader == null) {
            return false;
        }
        return mPatchAdLoader.needLoad();
    }

    public boolean needInterruptListen() {
        return mPatchAdLoader != null && mPatchAdLoader.needInterrupt();
    }

    public boolean isNeedLoadPatchAd(String bookId) {
        if (mPatchAdLoader == null) {
            return false;
        }
        return mPatchAdLoader.canLoad(bookId);
    }

    public boolean isPatchAdLoading() {
        return mPatchAdLoader != null && mPatchAdLoader.isLoading();
    }

    public void setPatchAdLoading(boolean isLoading) {
        if (mPatchAdLoader != null) {
            mPatchAdLoader.setLoading(isLoading);
        }
    }

    /**
     * True without a cooldown check once the after-config decision has been made; otherwise
     * compares today's listening time from the config bean with the loader's cooldown, e.g.
     * cooldown 300 and listening time 450 give true, 200 gives false. Needs mConfigBean set when
     * the flag is still false.
     */
    public boolean canLoadPathAdRightNow() {
        if (hasJudgeLoadPatchAdAfterLoadedConfig) {
            return true;
        }
        if (mPatchAdLoader != null) {
            long cd = mPatchAdLoader.getCoolDown();
            return mConfigBean.getTtsTime() >= cd;
        }
        return false;
    }

    public boolean isPatchAdVisible() {
        return isPatchAdVisible;
    }

    public void setPatchAdVisible(boolean visible) {
        this.isPatchAdVisible = visible;
    }

    public boolean isPlayerVisibleChange() {
        return isPlayerVisibleChange;
    }

    public void setPlayerVisibleChange(boolean isPlayerVisibleChange) {
        this.isPlayerVisibleChange = isPlayerVisibleChange;
    }

    /**
     * All five conditions must hold: outside the no-ad period, no patch ad on screen, none
     * loading, the player has just become visible, and the loader allows this book.
     */
    public boolean canLoadPatchAd(String bookId) {
        return !AdUtil.isInNoAdTime() &&
                !isPatchAdVisible() &&
                !isPatchAdLoading() &&
                isPlayerVisibleChange() &&
                isNeedLoadPatchAd(bookId);
    }

    public boolean isSupportPatchAd() {
        return mPatchAdLoader != null && mPatchAdLoader.isSupport();
    }

    public boolean isPatchVideoAd() {
        return mPatchAdLoader != null && mPatchAdLoader.isVideo();
    }

    public boolean isShowCountDown() {
        return mPatchAdLoader != null && mPatchAdLoader.isShowCountDown();
    }

    public boolean isColdLaunch() {
        return mPatchAdLoader != null && mPatchAdLoader.isColdLaunch();
    }

    public boolean isFreeVideoShowSuccess() {
        return mPatchAdLoader != null && mPatchAdLoader.isShowSuccess();
    }

    public void setFreeVideoShowSuccess(boolean set) {
        if (mPatchAdLoader != null) {
            mPatchAdLoader.setFreeShowSuccess(set);
        }
    }

    public void setAdPauseListen(boolean is) {
        AdUtil.setAdPauseListen(is);
    }

    public boolean isAdPauseListen() {
        return AdUtil.isAdPauseListen();
    }

    /**
     * True only while a visible patch ad is a video and the loader's interrupt rule applies;
     * checkIsInValid, onPlayRewind and onPlayForward then refuse the action with a toast.
     */
    public boolean isNeedInterruptUserAction() {
        return mPatchAdLoader != null
                && isPatchAdVisible
                && mPatchAdLoader.isVideo()
                && mPatchAdLoader.needInterrupt();
    }

    public void refreshAdShowTime() {
        if (mPatchAdLoader != null) {
            mPatchAdLoader.refreshShowTime();
        }
    }

    public void recordCloseAdTime() {
        if (mPatchAdLoader != null) {
            mPatchAdLoader.recordCloseTime();
        }
    }

    public void recordShowAdCount() {
        if (mPatchAdLoader != null) {
            mPatchAdLoader.recordShowCount();
        }
    }

    public void setHotLaunch() {
        if (mPatchAdLoader != null) {
            mPatchAdLoader.setHotLaunch();
        }
    }

    public boolean hasJudgeLoadPatchAdBeforeLoadedConfig() {
        return hasJudgeLoadPatchAdBeforeLoadedConfig;
    }

    public void setHasJudgeLoadPatchAdBeforeLoadedConfig(
            boolean hasJudgeLoadPatchAdBeforeLoadedConfig) {
        this.hasJudgeLoadPatchAdBeforeLoadedConfig = hasJudgeLoadPatchAdBeforeLoadedConfig;
    }

    public void setHasJudgeLoadPatchAdAfterLoadedConfig(
            boolean hasJudgeLoadPatchAdAfterLoadedConfig) {
        this.hasJudgeLoadPatchAdAfterLoadedConfig = hasJudgeLoadPatchAdAfterLoadedConfig;
    }

    public boolean isPatchLoaded() {
        return mPatchLoaded;
    }

    public void setPatchLoaded(boolean patchLoaded) {
        this.mPatchLoaded = patchLoaded;
    }

    /**
     * Handles four message codes itself and marks them consumed. Codes 111, 112 and 600 are
     * forwarded to the engine's handler but still fall through to super; any other code goes only
     * to super.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean isIntercept = false;
        if (920018 == msg.what) {
            handleChapPackDownloadFromPurchased(msg);
            isIntercept = true;
        } else if (90076 == msg.what) {
            // Code 90076 starts playback with no not-installed listener, so a missing plugin shows
            // no dialog on this path.
            tryToStartTTS(null);
            isIntercept = true;
        } else if (90074 == msg.what) {
            if (getView() != null
                    && getView().mTtsMenuManager != null) {
                // Code 90074 carries the menu item to select as an Integer in msg.obj.
                getView().mTtsMenuManager.selectMenuItem((Integer) msg.obj);
            }
            isIntercept = true;
        } else if (8800000 == msg.what) {
            if (isViewAttached()) {
                getView().refreshCurtVoice();
            }
            isIntercept = true;
        } else if (getEngineHandle() != null) {
            if (msg.what == 111 ||
                    msg.what == 112 ||
                    msg.what == 600) {
                // A copy is sent because the incoming Message is still being dispatched and is
                // recycled by the Looper afterwards, so it cannot be enqueued again.
                Message msg2 = new Message();
                msg2.copyFrom(msg);
                getEngineHandle().sendMessage(msg2);
            }
        }
        return isIntercept || super.handleMessage(msg);
    }

    /**
     * Runs after a chapter pack purchase on serialized EPUB books only. The downloader is skipped
     * only when the server's asset ranges overlap the purchase and none of the overlapping
     * chapters exists locally; a blank asset string or a parse error leads to a download.
     */
    private void handleChapPackDownloadFromPurchased(Message msg) {
        if (!isSerializedEpub()) {
            return;
        }

        Object object = msg.obj;
        if (!(object instanceof ChapPackFeeInfo)) {
            return;
        }

        ChapPackFeeInfo feeInfo = (ChapPackFeeInfo) object;
        // An inverted range means no chapter was bought, so a failure toast is shown and nothing
        // is downloaded.
        if (feeInfo.startIndex > feeInfo.endIndex) {
            APP.showToast(APP.getResources().getString(R.string.chap_download_buy_fail));
            return;
        }
        boolean hasServerDownSuc = false;
        if (!StringUtil.isBlank(feeInfo.assetInfo)) {
            try {
                boolean found = false;
                // Asset info is a comma-separated list of start-end ranges of 1-based chapter
                // numbers; pieces without exactly one dash are skipped.
                String[] ranges = feeInfo.assetInfo.split(",");
                for (String range : ranges) {
                    String[] siArr = range.split("-");
                    if (siArr.length != 2) {
                        continue;
                    }
                    int end = Integer.parseInt(siArr[1].trim());
                    // Ranges that end before the purchase are ignored, and starts are clamped to
                    // startIndex. Example: startIndex 5 with assets 1-3,4-8 skips 1-3 and checks
                    // chapters 5 to 8, i.e. indexes 4 to 7 because isChapterDownloaded is 0-based.
                    if (end < feeInfo.startIndex) {
                        continue;
                    }

                    int start = Integer.parseInt(siArr[0].trim());
                    if (start <= end) {
                        if (start < feeInfo.startIndex) {
                            start = feeInfo.startIndex;
                        }
                        for (int i = start; i <= end; i++) {
                            // Casts to CatalogBook; a different book type throws here and is
                            // caught below, which leaves hasServerDownSuc false and leads to a
                            // download.
                            if (((CatalogBook) mBook).isChapterDownloaded(i - 1)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                hasServerDownSuc = !found;
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        if (hasServerDownSuc) {
            isViewAttached();
        } else {
            ChapPackDownloader.getInstance().download(1, "", feeInfo, getChapPackDownloadObserver(), getChapPackDownloadListener());
        }
    }

    /**
     * Created once and reused for every chap pack download started here; passes end - 1 as the
     * last index to updateChapDownloadProgress.
     */
    private ChapPackProgress.ProgressListener getChapPackDownloadListener() {
        if (mChapPackDownloadListener == null) {
            mChapPackDownloadListener = new ChapPackProgress.ProgressListener() {
                @Override
                public void onEventProgress(final ChapPackProgress.ProgressEvent event, boolean success) {
                    updateChapDownloadProgress(success, event.current, event.start, event.end - 1);
                }
            };
        }
        return mChapPackDownloadListener;
    }

    /**
     * Only failures are handled: the progress dialog is hidden and a toast shown; success is
     * reported through the progress listener instead.
     */
    private DownloadObserver getChapPackDownloadObserver() {
        if (mChapPackDownloadObserver == null) {
            mChapPackDownloadObserver = new DownloadObserver() {
                @Override
                public void update(DownloadTask task, final boolean result, final Object obj) {
                    if (!result) {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getString(R.string.pack_accept_fail));
                    }
                }
            };
        }
        return mChapPackDownloadObserver;
    }

    /**
     * @param position 定位chapter_index !!!
     */
    public void onGotoChapter(int position) {
        // Refused actions stop here; checkIsInValid already showed a toast or started the plugin
        // check.
        if (checkIsInValid()) return;
        if (isViewAttached()) {
            // Every chapter navigation gives the fragment a chance to fetch a patch ad, using
            // trigger code 5.
            getView().fetchPatchAd("5");
        }
        // Tapping the chapter that is already playing does nothing, so playback is not restarted
        // from the chapter start; a paused or stopped session is still repositioned.
        if (mLiveCurtCatalogIndex != null
                && mLiveCurtCatalogIndex.getValue() != null
                && mLiveCurtCatalogIndex.getValue() == position
                && TTSInstance.getInstance().engine.isInStatus(TTSStatus.Play)) {
            return;
        }
        // The catalog index must be turned into an engine position string before playFromPosition.
        String position2 = mInstance.engineManager.getPositionByCatalog(position);
        mInstance.engine.playFromPosition(position2);
    }

    /**
     * Null until an instance with an engine manager exists; handleMessage then skips forwarding.
     */
    public Handler getEngineHandle() {
        return (mInstance != null && mInstance.engineManager != null) ? mInstance.engineManager.getHandler() : null;
    }

    public TTSEngine getTTSManager() {
        if (mInstance != null && mInstance.engine != null) {
            return mInstance.engine;
        }
        return null;
    }

    /**
     * Returns true when a user action must be refused. The order matters: a forbidden book only
     * toasts, an unready player triggers initTtsPlugStatus, an interrupting video ad toasts, and
     * only then is the view and play state checked, which is silent.
     */
    public boolean checkIsInValid() {

        if (isForbidTTSRead()) {
            APP.showToast(R.string.book_forbiden_tts);
            return true;
        }
        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return true;
        }

        if (isNeedInterruptUserAction()) {
            String adTip = APP.getString(R.string.sound_video_ad_interrupt_action_str);
            PluginRely.zyShowToast(adTip);
            return true;
        }

        return !isViewAttached() || mInstance == null || mInstance.playState == null;
    }

    /**
     * 初始化在线音色名
     */
    private void initTTSListener() {
        if (mInstance != null && mInstance.engine != null) {
            mInstance.engine.setTtsListener(new TtsListener() {

                @Override
                public void onTitleChanged(String name) {
                }

                @Override
                public void onChapterIndexChanged(int index) {
                }

                @Override
                public void onProgressChanged(int progress) {

                }

                @Override
                public void onPlayStateChanged(int ttsStatus) {
                    mLivePlayState.postValue(ttsStatus);
                }

                @Override
                public void onVoiceListLoaded(String[] names, String[] ids) {
                    mVoiceIdsOnline = ids;
                    mVoiceNamesOnline = names;
                }

                @Override
                public void onVoiceNameChanged() {
                    if (getView() == null) {
                        return;
                    }
                    getView().notifyVoiceName(getCurVoiceStr());
                }

                @Override
                public void onBindPosition() {
                    // Resets the seek bar to the start of the new text window and the char cursor
                    // with it, so rewind and seek count from the window's first char.
                    if (isViewAttached() && mInstance != null
                            && mInstance.playState != null && mInstance.playState.playInfo != null) {
                        getView().bindPlayPosition(0, mInstance.playState.playInfo.totalDuration);
                        mInstance.playState.playInfo.charIndex = 0;
                    }
                }

                @Override
                public String[] getVoiceIds() {
                    return mVoiceIdsOnline;
                }

                @Override
                public String[] getVoiceNames() {
                    return mVoiceNamesOnline;
                }

                @Override
                public void onStatusChanged(TTSStatus state) {
                    if (getView() == null) {
                        return;
                    }
                    switch (state) {
                        case Inited:
                            // Seek bar state depends on view widgets, so it is updated on the UI
                            // thread and only if the view is still attached when the runnable
                            // runs.
                            IreaderApplication.getInstance().postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isViewAttached()) {
                                        return;
                                    }
                                    getView().updateSeekBarStatus();
                                }
                            });
                            mLivePlayState.postValue(1, 1000L);
                            break;
                        case Play:
                            mLivePlayState.postValue(3);
                            break;
                        case Pause:
                            mLivePlayState.postValue(4);
                            break;
                        case Stop:
                            mLivePlayState.postValue(0);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onVoiceStatus(int status) {
                    if (getView() == null) {
                        return;
                    }
                    getView().refreshWindowVoiceStatus(status);
                    getView().notifyVoiceName(getCurVoiceStr());
                }
            });
        }
    }

    /**
     * Runs once the book is open, either right away from onViewCreated or from the open-book
     * message. Needs mInstance with its play state and engine manager; a missing book context or
     * engine core ends the screen with a failure toast.
     */
    public void initOnBookSuc(final boolean isForcePlay) {
        mBook = mInstance.playState.bookContext;
        mCore = mInstance.engineManager.engineCore;
        if (mBook == null || mCore == null) {
            PluginRely.showToast(R.string.str_tts_failed);
            if (isViewAttached()) {
                getView().finish();
            }
            return;
        }
        initScreenData();
        // Listeners are set before any play call below so the first state and position changes
        // reach the screen.
        mInstance.engine.setPositionListener(this, new PlayPositionListener());
        initTTSListener();
        if (isForcePlay) {
            // With force play, a session that is not the global one or an engine that is not ready
            // is attached and goes through the plugin check; otherwise a stopped engine is
            // started, and a playing one resumes only for the same book.
            if (mInstance != TTSInstance.getInstance() || !isTTSPlayerReady()) {
                TTSInstance.attach(mInstance);
                if (!isForbidTTSRead()) {
                    initTtsPlugStatus();
                }
            } else {
                if (!mInstance.engine.isPlaying()) {
                    tryToStartTTS(null);
                } else {
                    boolean isSameBook = TTSInstance.isSameBook(mBookBean.getFilePath(),
                            mBookBean.getBookID());
                    if (isSameBook) {
                        mInstance.engine.resume();
                        mLivePlayState.postValue(3);
                    }
                }
            }
        } else {
            // Without force play the existing global session is shown as it is: playing posts 3,
            // anything else posts 4 and stops the engine.
            TTSInstance.attach(mInstance);
            if (TTSInstance.isPlaying()) {
                mLivePlayState.postValue(3);
            } else {
                mLivePlayState.postValue(4);
                mInstance.engine.stop();
            }
        }
        loadConfigInfo();
        loadFeeInfo(getBookId(), getCurChapterItemId());
        // hasNeedDownChap is true while chapters remain, so hasDownload flips it to choose between
        // the downloaded and download labels.
        boolean hasDownload = !hasNeedDownChap();
        invalidateDownloadStatus(hasDownload ? "已下载" : "下载", hasDownload);
        // A forbidden book stops here, after config, fee and download state are loaded, skipping
        // cloud sync, the upgrade toast and the read task fetch.
        if (!mBook.isTtsAllowed()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }
        //预览章节禁止朗读
        if (mCore.isHtmlFeePageCur()) {
            APP.showToast(R.string.book_pre_read_tts);
        }


        //书架进度和云书架远端进度同步
        if (needSynchroServerReadPos) {
            doSynchCloud();
        }
        //提示完成升级
        if (TTSilentSDownloadManager.getInstance().isUpgradeDone()) {
            APP.showToast("语音朗读插件已完成升级");
            TTSilentSDownloadManager.getInstance().setUpgradeFlag(false);
        }

        BaseView view = mView;
        if (view != null) {
            ((TTSPlayerFragment) view).fetcherReadTask();
        }
    }

    /**
     * Asks the cloud for the book's saved reading position. Only the first entry of a non-empty
     * result is kept, and the prompt is shown on the UI thread; errors are only logged in debug
     * builds.
     */
    private void doSynchCloud() {
        CloudSyncManager.getInstance().fetchRestore(mCore, mBook.getBookItem().mID, new RestoreListener() {
            @Override
            public void onError(int errorCode) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "handleAlertCloudSys: 请求失败 " + errorCode);
                }
            }

            @Override
            public void onFinish(ArrayList list) {
                int size = (list == null) ? 0 : list.size();
                if (mCore != null && mBook != null && size > 0) {
                    mCRestoreRsp = (RestoreRsp) list.get(0);
                    // A new response may be prompted even if an earlier one was.
                    mHasHandleCloudSys = false;
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleAlertCloudSys();
                        }
                    });
                }
            }
        });
    }

    /**
     * Book type 24 is the one routed through the chap pack downloader elsewhere in this class.
     */
    private boolean isSerializedEpub() {
        return mBook != null && mBook.getBookItem() != null && mBook.getBookItem().mType == 24;
    }

    /**
     * Offers to jump to the cloud position only when it is a real position, differs from the
     * current page, lies after the local position and no other global dialog is open. The dialog's
     * confirm button plays from that position.
     */
    private void handleAlertCloudSys() {
        if (null == mCore || null == mCRestoreRsp) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 引擎为空 或者 服务端返回的进度信息为空 不弹窗提示");
            }
            return;
        }

        if (mHasHandleCloudSys) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 已经弹窗提示过了，不弹窗提示");
            }
            return;
        }

        // Positions in serialized EPUB books cannot be judged until the chapter list is in, so
        // this returns before marking the response as handled.
        if (isSerializedEpub() && !mSerializedEpubChapListOk) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: epub精装连载且目录列表还未成功注入，不弹窗提示");
            }
            return;
        }

        // From here on a response is tried at most once, even when a later check rejects it.
        mHasHandleCloudSys = true;

        //判断位置不是临时章节位置
        if (mCore.isTempChapterPosition(mCRestoreRsp.readPosition)) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 服务端返回进度是临时章节，不弹窗提示");
            }
            return;
        }

        if (StringUtil.isEmpty(mCRestoreRsp.readPosition) || StringUtil.isEmpty(mCore.getPosition())) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 服务端返回进度 empty 或者 引擎获取当前进度是 empty 不弹窗提示");
            }
            return;
        }

        //判断位置不是当前显示位置
        if (mCore.isPositionInCurPage(mCRestoreRsp.readPosition)) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 服务端返回进度 就在当前页 不弹窗提示");
            }
            return;
        }

        // comparePosition at or above zero means the local position is the same as or after the
        // cloud one, so the prompt appears only when the cloud is ahead.
        if (core.comparePosition(mCore.getPosition(), mCRestoreRsp.readPosition) >= 0) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 服务端返回进度 和当前进度位置对比后不需要弹窗 不弹窗提示");
            }
            return;
        }

        // Shared flag that keeps global dialogs from stacking; it is set below when this dialog
        // shows and cleared on dismiss.
        if (GlobalFieldRely.isShowingGlobalDialog) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 已经弹出全局弹窗情况下，此次不提示进度弹框 不弹窗提示");
            }
            return;
        }

        if (!isViewAttached()) {
            return;
        }

        final Context context = getView().getContext();
        final BottomDialogContentView view = new BottomDialogContentView(context);
        String chapName = mCore.getChapterNameByPosition(mCRestoreRsp.readPosition);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "handleAlertCloudSys: rsp.mReadpostion:" + mCRestoreRsp.readPosition + " chapName:" + chapName);
        }

        if (StringUtil.isEmpty(chapName)) {
            chapName = APP.getString(R.string.chap_name_none);
        }
        String desc = String.format(APP.getString(R.string.read_percent_synchro_desc_sound), chapName);
        // When the cloud position is in the chapter now playing, a fixed message replaces the
        // formatted chapter text.
        view.setTexts(chapName.equals(getCurChapterName()) ? "检测到你上次听书进度为本章节其他位置，是否继续上次进度播放？" : desc, "取消",
                "确定");
        view.setTitle("上次进度提醒");

        final Dialog dialogRef = ZYDialog.newDialog(context).setTheme(R.style.tts_bottom_Dialog).setWindowFormat(-3)
                .setAnimationId(R.style.animation_default_dialog_buttom)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setDimAmount(0.45F)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .create();

        view.setListener(new DialogActionListener() {
            @Override
            public void onClickClose(View v) {
                if (null != dialogRef && dialogRef.isShowing()) {
                    dialogRef.dismiss();
                }
                AdThirdStats.trackClick("播放器听书进度弹框", "播放器听书进度弹框", "关闭");
            }

            @Override
            public void onClickLeftBtn(View v) {
                if (null != dialogRef && dialogRef.isShowing()) {
                    dialogRef.dismiss();
                }
                AdThirdStats.trackClick("播放器听书进度弹框", "播放器听书进度弹框", "取消");
            }

            @Override
            public void onClickRightBtn(View v) {
                if (null != dialogRef && dialogRef.isShowing()) {
                    dialogRef.dismiss();
                }

                // The presenter may have lost its view or session while the dialog was open, so
                // both are checked before jumping.
                if (isViewAttached() && mInstance != null && mInstance.engine != null) {
                    mInstance.engine.playFromPosition(mCRestoreRsp.readPosition);
                }
                AdThirdStats.trackClick("播放器听书进度弹框", "播放器听书进度弹框", "确认");
            }
        });
        // Any way of closing the dialog frees the global dialog flag and drops the response.
        dialogRef.setOnDismissListener(di -> {
            GlobalFieldRely.isShowingGlobalDialog = false;
            mCRestoreRsp = null;
        });
        dialogRef.setContentView(view);
        dialogRef.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        AdThirdStats.trackExpose("播放器听书进度弹框", "播放器听书进度弹框");

    }

    /**
     * Percent done between start and end with a % sign; e.g. current 7, start 5 and end 9 pass 2
     * and 4 to StringUtil.getPercent.
     */
    private String downloadProgress(int current, int start, int end) {
        return StringUtil.getPercent(current - start, end - start) + "%";
    }


    private void invalidateDownloadStatus(String text, boolean hasDownLoad) {
        if (getView() == null) {
            return;
        }
        getView().invalidateDownloadStatus(text, hasDownLoad);
    }

    /**
     * Empty string when the core is missing or the current catalog item is not a ChapterItem.
     */
    public String getCurChapterName() {
        if (mCore == null) return "";
        Object chapter = mCore.getCatalogItemCur();
        return (chapter instanceof ChapterItem) ? ((ChapterItem) chapter).getName() : "";
    }

    /**
     * 当前章节在当前书的位置号
     */
    public String getCurChapterItemId() {
        Object chapter = TTSInstance.getInstance().engineManager.engineCore.getCatalogItemCur();
        return String.valueOf((chapter instanceof ChapterItem) ? ((ChapterItem) chapter).getId() + 1 : -1);
    }

    /**
     * The result arrives through onSuccess or onFailure of this presenter.
     */
    private void loadConfigInfo() {
        if (mConfigFetcher == null) return;
        mConfigFetcher.loadConfig(getBookId(), "book");
    }

    /**
     * Only success is kept; until then isCurrentFree returns true and getFeeType 0.
     */
    public void loadFeeInfo(final String id, final String chapId) {
        if (mFeeInfoFetcher == null) {
            return;
        }
        mFeeInfoFetcher.fetchFeeInfo(id, chapId, new FeeInfoFetcher.FeeInfoListener() {
            @Override
            public void onLoadSuccess(com.torbedor.iReader.read.ui.bean.FeeInfo data) {
                mFeeInfo = data;
            }

            @Override
            public void onGoldTask(GoldTask data) {
            }

            @Override
            public void onTaskItem(TaskItem item) {
            }

            @Override
            public void onLoadFail() {
            }
        });
    }

    public boolean hasNeedDownChap() {
        if (mBook == null) {
            return false;
        }
        return Util.hasNeedDownChap(mBook);
    }

    /**
     * 播放进度与章节变化回调
     */
    class PlayPositionListener implements PositionListener {

        @Override
        public void onProgress(float percent, int time, int duration, boolean isBuffer) {
            final int preTime = mCurPlayDuration;
            // The view may be gone when the engine reports progress, so nothing is bound then.
            final TTSPlayerFragment page = getView();
            if (page == null) {
                return;
            }
            page.bindPlayPosition(time, duration);
        }

        @Override
        public void onChapterChanged(final int chapterIndex) {
            IreaderApplication.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    // A negative index means the engine did not name the chapter, so the manager's
                    // current catalog index is used, e.g. -1 with current index 3 gives 3; if that
                    // is negative too nothing is posted.
                    mCurChapterId = (chapterIndex >= 0) ? chapterIndex : mInstance.engineManager.getCurrentCatalogIndex();
                    if (chapterIndex < 0 && mCurChapterId < 0) {
                        return;
                    }
                    mLiveChapterName.postValue(mInstance.engineManager.engineCore.getChapterNameCur());
                    if (mLiveCurtCatalogIndex != null) {
                        mLiveCurtCatalogIndex.postValue(mCurChapterId);
                    }
                }
            });
        }

        /**
         * Builds the seekable window around bookPosition from one content block before it and one
         * from it onward. Each block is stored under its start position's hash with its char
         * offset in the window. Example: blocks of 120 and 300 chars get offsets 0 and 120 and
         * totalLength 420. playInfo stays null if nothing merges.
         */
        void loadWindow(EngineBaseCore core, TTSPlayState state, String bookPosition) {
            state.playInfo = null;
            JNIPositionContent[] next = mInstance.engineManager.getTtsContent(bookPosition, LoadDirction.next_here, 1, null);
            JNIPositionContent[] pre = mInstance.engineManager.getTtsContent(bookPosition, LoadDirction.pre, 1, null);
            JNIPositionContent[] mergeList = ThreadUtil.mergeContents(pre, next);
            if (mergeList == null) {
                return;
            }
            state.playInfo = state.new PlayInfo();
            // LinkedHashMap keeps insertion order, which onPlayTTSByCharIndex needs because it
            // scans entries expecting ascending offsets.
            state.playInfo.positions = new LinkedHashMap<>(mergeList.length);
            state.playInfo.totalLength = 0;
            for (JNIPositionContent content : mergeList) {
                state.playInfo.positions.put(content.posStart.hashCode(), Pair.create(content, state.playInfo.totalLength));
                state.playInfo.totalLength += content.content.length();
            }
            state.playInfo.totalDuration = ThreadUtil.charToMs(state.playInfo.totalLength);
        }
    }

    /**
     * Registers a download progress listener by book type: types 9 and 10 use the EBK3 key
     * downloader and report event.index, type 24 uses the chap pack downloader keyed by book id
     * and reports end - 1. Other types get no listener.
     */
    public void invalidateChapDownloadProgress() {
        if (mBook != null) {
            BookItem item = mBook.getBookItem();
            switch (item.mType) {
                case 9:
                case 10:
                    EBK3ChapDownloadKey.getInstance().addListener(new Ebk3DownloadListener() {
                        @Override
                        public void onEventProgress(Ebk3Progress event, boolean success) {
                            updateChapDownloadProgress(success, event.current, event.start, event.index);
                        }
                    });
                    break;
                case 24:
                    ChapPackDownloader.getInstance().addProgressListener("" + item.mBookID, new ChapPackProgress.ProgressListener() {

                        @Override
                        public void onEventProgress(ChapPackProgress.ProgressEvent event, boolean success) {
                            updateChapDownloadProgress(success, event.current, event.start, event.end - 1);
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Progress callbacks may come from any thread, so the work runs on the current activity's UI
     * thread; with no current activity the event is dropped.
     */
    private void updateChapDownloadProgress(boolean success, int current, int start, int index) {
        if (APP.getCurrActivity() == null) {
            return;
        }
        APP.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    APP.showToast(R.string.chap_download_success);
                    // After a success the remaining-chapters check runs half a second later, and
                    // the label is chosen from its result.
                    APP.getCurrHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean isDownload = hasNeedDownChap();
                            // Here isDownload means chapters still need downloading, so the labels
                            // are the reverse of those in initOnBookSuc.
                            invalidateDownloadStatus(isDownload ? "下载" : "已下载", !isDownload);
                        }
                    }, 500L);
                } else {
                    String modepercent = APP.getString(R.string.tts_chap_download_progress);

                    // On failure or partial progress the label shows the percentage from
                    // downloadProgress.
                    invalidateDownloadStatus(String.format(modepercent, downloadProgress(current, start, index)), false);
                }
                // The index is posted in both cases so the catalog highlights the chapter the
                // download reached.
                mLiveProcessCatalogIndex.postValue(index);
            }
        });

    }

    /**
     * Starts downloading from the first missing chapter. A download already running for this book
     * (either cache key for type 24, or the file for other types) only shows a toast. Only
     * ChapterDownloadBook and CatalogBook books are handled; others do nothing after the check.
     */
    public void startDownloadChap(int vipNum) {
        if (mBook == null) {
            return;
        }
        onClickEvent("下载");
        BookItem item = mBook.getBookItem();
        int bkId = item.mBookID;
        boolean isInDown = false;
        if (24 == item.mType) {
            isInDown = BookShelfManager.getInstance().hasCache(SerializedEpubChecker.getBookKey("" + bkId));

            if (!isInDown) {
                isInDown = BookShelfManager.getInstance().hasCache(SerializedEpubChecker.getBookKeyAlt("" + bkId));
            }
        } else {
            isInDown = EBK3ChapDownloadKey.getInstance().isDownloading(item.mFile);
        }
        if (isInDown) {
            APP.showToast(R.string.chap_download_ing);
            return;
        }

        if (mBook instanceof ChapterDownloadBook || mBook instanceof CatalogBook) {
            int nowIndex;
            for (nowIndex = mBook.getStartChapter(); nowIndex < mBook.getChapterCount(); nowIndex++) {
                boolean isDownload = false;
                switch (item.mType) {
                    case 24:
                        // Type 24 books are checked as CatalogBook, others as ChapterDownloadBook;
                        // the instanceof test above only ensures one of the two.
                        isDownload = ((CatalogBook) mBook).isChapterDownloaded(nowIndex);
                        break;
                    default:
                        isDownload = ((ChapterDownloadBook) mBook).isChapterDownloaded(nowIndex);
                        break;
                }
                if (!isDownload) {
                    break;
                }
            }
            // The loop stops at the first chapter not downloaded yet, or at getChapterCount() if
            // all are. The increment turns that 0-based index into the 1-based chapter sent to the
            // downloader. Example: start chapter 0 with chapters 0 to 2 downloaded gives
            // nowIndex 4.
            nowIndex++;
            switch (item.mType) {
                case 24:
                    ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
                    feeInfo.bookId = bkId;
                    feeInfo.bookName = item.mName;
                    feeInfo.startIndex = nowIndex;
                    String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bkId);
                    PrivilegeControl control = PrivilegeControl.getInstance();
                    if (!control.checkPrivilege(false, true)) {
                        // Without full privilege the range is capped by vipNum: start 4 with
                        // vipNum 3 gives onlyEndIndex 6, and vipNum 0 or less leaves only chapter
                        // 4.
                        feeInfo.onlyEndIndex = feeInfo.startIndex + (vipNum > 0 ? vipNum - 1 : 0);
                    }
                    ChapPackDownloader.getInstance().download(1, url, feeInfo, getChapPackDownloadObserver(), getChapPackDownloadListener());
                    break;
                default:
                    EBK3ChapDownloadKey.getInstance().startDownload(bkId, nowIndex, item.mFile, mBook.getChapterCount());
                    break;
            }
        }
    }

    public void onPlayPrevious() {
        if (checkIsInValid()) return;
        if (isViewAttached()) {
            getView().fetchPatchAd("5");
        }
        // The first chapter has no previous one, so a toast replaces the jump.
        if (mInstance.playState.getCurrentChapterIndex() == 0) {
            APP.showToast(R.string.tts_already_is_first_chapter);
            return;
        }
        String position2 = mInstance.engineManager.getPrevChapterPosition();
        if (position2 == null) return;
        onClickEvent("上一章");
        mInstance.engine.playFromPosition(position2);
    }

    public void onPlayNext() {
        if (checkIsInValid()) return;
        if (isViewAttached()) {
            getView().fetchPatchAd("5");
        }
        // The last chapter is getChapterCount() - 1; at it the user gets a toast instead of a
        // jump.
        int last = mBook.getChapterCount();
        if (mInstance.playState.getCurrentChapterIndex() == last - 1) {
            APP.showToast(R.string.tts_already_is_last_chapter);
            return;
        }
        String position2 = mInstance.engineManager.getNextChapterPosition();
        if (position2 == null) return;
        onClickEvent("下一章");
        mInstance.engine.playFromPosition(position2);
    }

    /**
     * Moves back 15 seconds worth of chars in the current window; onPlayTTSByCharIndex clamps the
     * result at 0.
     */
    public void onPlayRewind() {
        TTSPlayState state = beforeRewindOrForward();
        if (state == null) {
            return;
        }
        if (isNeedInterruptUserAction()) {
            String adTip = APP.getString(R.string.sound_video_ad_interrupt_action_str);
            PluginRely.zyShowToast(adTip);
            return;
        }
        this.onPlayTTSByCharIndex(state, state.playInfo.charIndex + ThreadUtil.msToChars(-15 * 1000));
        onClickEvent("前进15秒");
    }

    /**
     * Moves ahead 15 seconds worth of chars; onPlayTTSByCharIndex clamps the result at the
     * window's total length.
     */
    public void onPlayForward() {
        TTSPlayState state = beforeRewindOrForward();
        if (state == null) {
            return;
        }
        if (isNeedInterruptUserAction()) {
            String adTip = APP.getString(R.string.sound_video_ad_interrupt_action_str);
            PluginRely.zyShowToast(adTip);
            return;
        }
        this.onPlayTTSByCharIndex(state, state.playInfo.charIndex + ThreadUtil.msToChars(15 * 1000));
        onClickEvent("后退15秒");
    }

    /**
     * Shared guard for rewind and forward: returns the play state only when playback is allowed,
     * the player is ready, the view is attached and a non-empty text window exists; otherwise
     * null.
     */
    private TTSPlayState beforeRewindOrForward() {
        if (isForbidTTSRead()) {
            APP.showToast(R.string.book_forbiden_tts);
            return null;
        }
        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return null;
        }
        if (!isViewAttached()) return null;
        TTSPlayState state = mInstance.playState;
        if (state.playInfo == null || state.playInfo.totalLength == 0) return null;
        return state;
    }

    /**
     * Clamps the target to the window, finds the block that contains it and converts block start
     * plus offset into an engine position to play from. Example with offsets 0 and 120 and lengths
     * 120 and 300: target 200 picks the second block at offset 80; target 420 picks it at offset
     * 299.
     */
    private void onPlayTTSByCharIndex(final TTSPlayState state, final int toCharIndex) {
        state.playInfo.charIndex = Math.min(Math.max(0, toCharIndex), state.playInfo.totalLength);
        // 找到包含目标字符的最后一个片段
        Map.Entry<Integer, Pair<JNIPositionContent, Integer>> target = null;
        for (Map.Entry<Integer, Pair<JNIPositionContent, Integer>> entry : state.playInfo.positions.entrySet()) {
            // Offsets rise through the map, so the loop stops at the first block starting past the
            // target and keeps the one before it.
            if (entry.getValue().second > state.playInfo.charIndex) {
                break;
            }
            target = entry;
        }
        if (target == null) {
            return;
        }
        core engineCore = mInstance.engineManager.getCore();
        // The offset is capped at the block's last char because a target equal to totalLength lies
        // one past the end.
        int offset = Math.min(Math.max(0, state.playInfo.charIndex - target.getValue().second),
                target.getValue().first.content.length() - 1);
        state.playInfo.playedDuration = ThreadUtil.charToMs(state.playInfo.charIndex);
        TTSPlayerFragment page = getView();
        // The char cursor is already moved at this point; without a view the jump itself is
        // skipped.
        if (page == null) {
            return;
        }
        page.bindPlayPosition(state.playInfo.playedDuration, state.playInfo.totalDuration);
        String position = engineCore.convertPosition(target.getValue().first.posStart, offset);
        if (position != null) {
            state.setPosition(position);
            mInstance.engine.playFromPosition(position);
            // Tells the global session that the position jumped after the play request.
            TTSInstance.onPositionJumped();
        }
    }

    /**
     * A stopped engine resumes from the play state's saved position; a playing engine stops
     * VoicePlayer first and then runs play with the given runnable.
     */
    public void onTTSPlay(Runnable angyuRunnable) {
        if (isForbidTTSRead()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return;
        }

        if (mInstance != null && mInstance.engine != null) {
            if (!mInstance.engine.isPlaying()) {
                mInstance.engine.playFromPosition(mInstance.playState.getPosition());
            } else {
                VoicePlayer.getInstance().stop();
                mInstance.engine.play(angyuRunnable);
            }
        }
    }

    /**
     * Returns false when pausing is refused for a forbidden book or when there is no engine.
     */
    public boolean onTTSPause() {
        if (isForbidTTSRead()) {
            APP.showToast(R.string.book_forbiden_tts);
            return false;
        }
        if (mInstance == null || mInstance.engine == null) return false;
        mInstance.engine.pause();
        return true;
    }

    public void pauseTTS() {
        if (mInstance != null && mInstance.engine != null) {
            mInstance.engine.pause();
        }
    }

    public String getAdOrientation() {
        return mPatchAdLoader.getAdOrientation();
    }

    /**
     * Detaches everything this presenter bound, then decides the engine's fate. When not
     * continuing in the background and the engine is playing or paused, the global session is
     * cleared. Otherwise a session that was never made global is released here, while a global one
     * is left running.
     */
    public void releaseResource(boolean isBackgroundTts) {
        if (mInstance == null) {
            return;
        }
        if (this.mMsgChapterList != null
                && this.mObserverChapterList != null) {
            mMsgChapterList.removeObserver(mObserverChapterList);
        }
        if (this.mMsgOpenBook != null
                && this.mObserverOpenBook != null) {
            mMsgOpenBook.removeObserver(mObserverOpenBook);
        }
        // Holders are set to null after unbinding; later code such as onResume and the chapter
        // list observer checks for null before use.
        if (mLiveHeaderData != null) {
            mLiveHeaderData.setBindFun(null);
            mLiveHeaderData = null;
        }
        if (mLiveChapterItemList != null) {
            mLiveChapterItemList.setBindFun(null);
            mLiveChapterItemList = null;
        }
        // Listeners come off the engine before any release so late callbacks cannot reach this
        // presenter.
        if (mInstance.engine != null) {
            mInstance.engine.setTtsListener(null);
            mInstance.engine.setPositionListener(this, null);
        }
        if (mLiveCurtCatalogIndex != null) {
            mLiveCurtCatalogIndex.setBindFun(null);
            mLiveCurtCatalogIndex = null;
        }
        setReadTaskProgressManager(null);
        if (mInstance.engine != null && !isBackgroundTts && mInstance.engine.isPlayingOrPaused()) {
            TTSInstance.clearInstance();
        } else {
            if (mInstance != TTSInstance.getInstance() && mInstance != null && mInstance.engine != null && mInstance.engineManager != null) {
                mInstance.engine.release();
                mInstance.engineManager.release();
                mInstance = null;
            }
        }
    }

    public void setReadTaskProgressManager(IReadTaskProgressManager manager) {
        if (mInstance != null && mInstance.engine != null) {
            mInstance.engine.setReadTaskProgressManager(manager);
        }
    }

    public void setBackgroundBlurBg(Bitmap bmp, boolean isFromMedia) {
        if (isViewAttached()) {
            getView().setBackground(new BitmapDrawable(bmp), isFromMedia);
        }
    }

    public void openVoiceMenu() {
        if (checkIsInValid()) {
            return;
        }
        getView().openVoiceMenu();
    }

    /**
     * Seeks to a fraction of the current text window: progress 0.25 on a 420 char window goes to
     * char 105. Ignored when the view is gone, the player is not ready or the window is empty.
     */
    public void onStopTrackingTouch(final float progress) {
        if (!isViewAttached() || !isTTSPlayerReady()) {
            return;
        }
        if (mInstance == null || mInstance.playState == null || mInstance.playState.playInfo == null || mInstance.playState.playInfo.totalLength == 0) {
            return;
        }
        final TTSPlayState state = mInstance.playState;
        final long duration = (long) (state.playInfo.totalDuration * progress);
        String time = Util.timeToMediaString(duration);
        onClickEvent("听书进度条");
        onPlayTTSByCharIndex(state, Math.round(progress * state.playInfo.totalLength));
    }

    /**
     * Config mode 0 uses the local voice lists and any other value the online lists, unless the
     * engine reports a current voice, whose index and names take over. The marker id selects the
     * first name; otherwise the id is matched up to the shorter array. Any miss returns the
     * default label.
     */
    public String getCurVoiceStr() {
        TTSEngine m = getTTSManager();
        if (m == null || isForbid)
            return "机器朗读";
        int mode = ConfigMgr.getInstance().getReadConfig().mTTSMode == 0 ? 0 : 1;
        String vName1 = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
        String vName2 = ConfigMgr.getInstance().getReadConfig().mTTSVoiceO;
        if (m.curVoiceIndex != -1 && m.curVoiceLName != null && m.curVoiceOName != null) {
            vName1 = m.curVoiceLName;
            vName2 = m.curVoiceOName;
            mode = m.curVoiceIndex;
        }
        if (mode == 1) {
            String[] vNames = m.getVoiceNamesO();
            String[] vIds = m.getVoiceIdsO();
            if (Util.isEmpty(vIds) || Util.isEmpty(vNames))
                return "机器朗读";
            if (vName2.equals("##_##_##"))
                return vNames[0];
            for (int i = 0; i < Math.min(vNames.length, vIds.length); i++) {
                if (vIds[i].equals(vName2)) {
                    return vNames[i];
                }
            }
        } else if (mode == 0) {
            String[] vNames = m.getVoiceNamesL();
            String[] vIds = m.getVoiceIdsL();
            if (Util.isEmpty(vNames) || Util.isEmpty(vIds))
                return "机器朗读";

            if (vName1.equals("##_##_##"))
                return vNames[0];

            for (int i = 0; i < Math.min(vIds.length, vNames.length); i++) {
                if (vIds[i].equals(vName1)) {
                    return vNames[i];
                }
            }
        }
        return "机器朗读";
    }

    /**
     * Stores the config and shows today's coins; if the fragment deferred its patch ad decision
     * until config arrived, it is asked to try again now.
     */
    @Override
    public void onSuccess(SoundConfigBean data) {
        mConfigBean = data;
        if (isViewAttached()) {
            getView().updateUserTodayGetCoin(data.getTodayCoin());
            if (hasJudgeLoadPatchAdBeforeLoadedConfig()) {
                getView().tryLoadPatchAdAfterLoadConfigFinish();
            }
        }
    }

    /**
     * An empty bean is stored so loadConfigFinish turns true and the deferred patch ad attempt
     * still runs.
     */
    @Override
    public void onFailure() {
        mConfigBean = new SoundConfigBean();
        if (isViewAttached()) {
            if (hasJudgeLoadPatchAdBeforeLoadedConfig()) {
                getView().tryLoadPatchAdAfterLoadConfigFinish();
            }
        }
    }

    public boolean loadConfigFinish() {
        return mConfigBean != null;
    }

    /**
     * String id from the open book, "0" before it is open; getBookId_Int reads the saved bean
     * instead.
     */
    public String getBookId() {
        if (mBook != null && mBook.getBookItem() != null) {
            return String.valueOf(mBook.getBookItem().mBookID);
        }
        return "0";
    }

    /**
     * Mode 1 reads the online name from config and mode 0 the local one, falling back to
     * getCurVoiceStr when empty. The default label is returned unless the engine exists, is
     * playing and the book is not forbidden.
     */
    private String getTTSVoiceName(int tttMode) {
        String voiceName = (tttMode == 1) ? ConfigMgr.getInstance().getReadConfig()
                .mTTSNameO
                : ConfigMgr.getInstance().getReadConfig()
                        .mTTSNameL;
        voiceName = TextUtils.isEmpty(voiceName) ? getCurVoiceStr() : voiceName;
        voiceName = (TextUtils.isEmpty(voiceName) || getTTSManager() == null
                || !getTTSManager().isPlaying()
                || isForbid) ? "机器朗读" : voiceName;
        return voiceName;
    }

    /**
     * False until both book and core are set, so actions made before the book opens are not
     * blocked by this check.
     */
    public boolean isForbidTTSRead() {
        if (mBook == null || mCore == null) {
            return false;
        }
        return isForbid || !mBook.isTtsAllowed();
    }

    /**
     * An installed plugin below the minimum version goes to the not-installed path. So does an
     * update, when a download task for the plugin exists, the saved version is below the newest
     * and the plugin reports that update. Otherwise playback is tried with the listener, which the
     * engine calls if the plugin is missing.
     */
    public void initTtsPlugStatus() {
        String downloadPath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        FileDownload task = FileDownloadManager.getInstance().getTask(downloadPath);
        float savedVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0F);
        PluginBase ttsPlugin = new GenericPlugin("plugin_tts");
        if (ttsPlugin.isInstall(0.0, false) && ttsPlugin.getCurrVersion() < MIN_TTS_SUPPORT_VERSION) {
            ttsNotInstallListener.onNotInstalled();
            return;
        }
        double newestVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
        if (task != null && savedVersion < newestVersion && ttsPlugin.hasUpdate(newestVersion)) {
            ttsNotInstallListener.onNotInstalled();
        } else {
            tryToStartTTS(ttsNotInstallListener);
        }
    }

    /**
     * Links to the reading entry point open the book from its bookId, encStr and previous_page
     * query values; if that throws the link opens as a dynamic page. Other links go to the generic
     * activity or fragment launcher.
     */
    public void jumpToUrl(String url) {
        if (!isViewAttached() || TextUtils.isEmpty(url)) {
            return;
        }
        if (url.contains("/zybook3/u/p/gotoRead.php?")) {
            try {
                Uri uri = Uri.parse(url);
                BookReaderEntrance.openBookByUrlParams(uri.getQueryParameter("bookId"),
                        uri.getQueryParameter("encStr"), uri.getQueryParameter("previous_page"));
            } catch (Exception e) {
                DyncPageLauncher.openUrl(getView().getActivity(), url, null);
            }
        } else {
            PluginRely.startActivityOrFragment(getView().getActivity(), url, null);
        }
    }

    /**
     * Opens the book text at the play position in one of three ways: finish with a result when the
     * player came from the text reader for this file, open the local file if it exists, or open by
     * book id with the position in a bundle.
     */
    public void onOpenBook() {
        if (APP.getCurrActivity() == null
                || !isViewAttached()
                || mBook == null
                || mInstance == null
                || mInstance.playState == null) {
            return;
        }
        onClickEvent("阅读原文");
        if (isShouldDirectReturnBook()) {
            //从文本阅读页进入听书页，直接退出听书 不新开页面
            Intent data = new Intent();
            data.putExtra(TTS_CLOSE_POSITION, mInstance.playState.getPosition());
            getView().setResult(Activity.RESULT_OK, data);
            getView().finish();
        } else if (FILE.isExist(mBook.getBookItem().mFile)) {
            BookReaderEntrance.openBookFile(APP.getCurrActivity(), mBook.getBookItem().mFile, mInstance.playState.getPosition(), !getIsInBookShelf(mBook));
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(Activity_BookBrowser_TXT.KEY_TTS_POSITION, mInstance.playState.getPosition());
            BookReaderEntrance.openBookById(getBookId_Int(), bundle);
        }
    }

    /**
     * Inserts the book item into the database and reports the shelf add; returns false without a
     * book or view.
     */
    public boolean add2Bookshelf() {
        if (mBook == null || !isViewAttached()) {
            return false;
        }
        DBAdapter.getInstance().insertBook(mBook.getBookItem());
        ChapterRecBookManager.getInstance().fixAddShelf(getBookId_Int(), true);
        return true;
    }

    public void addToBookShelf(boolean add) {
        if (getView() != null) {
            getView().addBookShelf(add);
        }
    }

    public boolean getIsInBookShelf(BookContext book) {
        if (book == null) {
            return false;
        }
        return PluginRely.isExistInBookshelf(book.getBookItem().mFile, book.getBookItem()
                .mBookID);
    }

    /**
     * True only when the player was opened from the text reader for the same file; mOpenBookPath
     * must be set whenever the screen name matches, or equals would throw.
     */
    private boolean isShouldDirectReturnBook() {
        return !TextUtils.isEmpty(mOpenScreenName) && mOpenScreenName.endsWith("Activity_BookBrowser_TXT") && mBook != null && mBook.getBookItem() != null && mOpenBookPath.equals(
                mBook.getBookItem().mFile);
    }

    /**
     * Resumes listening an ad had paused, then sets the result position when returning to the text
     * reader; finishing is left to the caller.
     */
    public void onBackPress() {
        if (isAdPauseListen()) {
            restartListen();
        }
        if (APP.getCurrActivity() != null && mInstance != null && mInstance.playState != null) {
            if (isShouldDirectReturnBook()) {
                Intent data = new Intent();
                data.putExtra(TTS_CLOSE_POSITION, mInstance.playState.getPosition());
                getView().setResult(Activity.RESULT_OK, data);
            }
        }
    }

    /**
     * Only a non-forbidden book with an unready player is redirected to the plugin check; a
     * forbidden book still goes on to the purchase flow.
     */
    public void onBuyClick() {
        if (!isForbidTTSRead() && !isTTSPlayerReady()) {
            initTtsPlugStatus();
            return;
        }
        if (isViewAttached()) {
            fetchBuy();
        }
    }

    /**
     * The VIP info is fetched once and cached in mVipData, and the fetcher is built once too. Both
     * outcomes hide the progress dialog on the UI thread and open the purchase flow, with null
     * after a failure. The book id is read from the global session's saved bean.
     */
    public void fetchBuy() {
        if (mVipData == null) {
            if (mVipFetcher == null) {
                VipFetcher.FetchListener listener = new VipFetcher.FetchListener() {

                    @Override
                    public void onLoadSuccess(VipBean data) {
                        mVipData = data;
                        IreaderApplication.getInstance().postToUi(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached()) {
                                    getView().hideProgressDialog();
                                }
                                showVipBuy(mVipData);
                            }
                        });
                    }

                    @Override
                    public void onLoadFail() {
                        IreaderApplication.getInstance().postToUi(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached()) {
                                    getView().hideProgressDialog();
                                }
                                showVipBuy(null);
                            }
                        });
                    }
                };
                mVipFetcher = new VipFetcher(listener);
            }
            if (isViewAttached()) {
                getView().showProgressDialog("请求中...");
            }
            mVipFetcher.fetch(String.valueOf(TTSInstance.getInstance().playState.saveBean.getBookID()), getCurChapterItemId());
        } else {
            showVipBuy(mVipData);
        }
    }

    /**
     * Skipped when there is no loader, no network or during the no-ad period; the loading flag is
     * cleared again by the feed listener.
     */
    public void fetchFeedAd() {
        if (mFeedAdLoader == null || !NetUtil.isNetworkAvailable() || AdUtil.isInNoAdTime()) {
            return;
        }
        setFeedAdLoading(true);
        mFeedAdLoader.loadAd(getView().getActivity());
    }

    private void fetchFeedAdSucc(){
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached() || getView() == null){
                    return;
                }
                TTSPlayPage.FeedAdBean adData = new TTSPlayPage.FeedAdBean();
                adData.position = 2;
                mFeedAdBean.setValue(adData);
            }
        });
    }

    /**
     * Removes feed ad rows whose holder type matches from the fragment's data, marks the feed ad
     * closed, animates the removal and after two seconds turns animations off and refreshes the
     * whole list.
     */
    public void deleteItem(TTSPlayPage.FeedAdBean bean, int position) {
        if (bean == null || getView() == null) {
            return;
        }
        if (getView().getData() != null) {
            for (int i = 0; i < getView().getData().size(); i++) {
                Object item = getView().getData().get(i);
                if (item instanceof TTSPlayPage.FeedAdBean
                        && !TextUtils.isEmpty(((HolderBean) item).getHolderType())
                        && "type_player_feed_ad".equals(((HolderBean) item).getHolderType())) {
                    getView().getData().remove(item);
                }
            }
            setFeedAdClosed(true);
        }
        getView().getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        getView().notifyItemRemoved(position, 1);
        getView().getRecyclerView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached() && getView().getRecyclerView() != null) {
                    getView().getRecyclerView().setItemAnimator(null);
                    getView().notifyDataSetChanged();
                }
            }
        }, 2000L);
    }

    /**
     * Delayed by 100 ms and with animations off, so the row change is drawn without an item
     * animation.
     */
    public void notifyItemChanged(final int position) {
        getView().getRecyclerView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached() && getView().getRecyclerView() != null) {
                    getView().getRecyclerView().setItemAnimator(null);
                    getView().notifyItemChanged(position);
                }
            }
        }, 100L);
    }

    /**
     * Payload variant applied at once, only when the view says the list can be refreshed now.
     */
    public void notifyItemChanged(int position, Object payload) {
        if (isViewAttached() && getView().isRecyclerViewCanRefresh()) {
            getView().getRecyclerView().getAdapter().notifyItemChanged(position, payload);
        }
    }

    public IAdView getPatchAdView() {
        return mPatchAdLoader.getAdView();
    }

    public IAdView getFeedAdView() {
        return mFeedAdLoader.getAdView();
    }

    public boolean isSupportFeedAd() {
        return mFeedAdLoader != null && mFeedAdLoader.isSupport();
    }

    public boolean isFeedAdLoading() {
        return mFeedAdLoader != null && mFeedAdLoader.isLoading();
    }

    public void setFeedAdLoading(boolean isLoading) {
        if (mFeedAdLoader != null) {
            mFeedAdLoader.setLoading(isLoading);
        }
    }

    public boolean isFeedAdClosed() {
        return isFeedAdClosed;
    }

    public void setFeedAdClosed(boolean feedAdClosed) {
        isFeedAdClosed = feedAdClosed;
    }

    /**
     * Results are applied on the UI thread only while the view is attached; a null recommendation
     * or null extra info leaves the previous value, and failures change nothing.
     */
    public void fetchSimilarityBooks() {
        mFetcher.fetchRecommend(String.valueOf(mBookBean.getBookID()), new TTSNetListener<TTSPlayPage.RecommendBean, TTSPlayPage.OtherInfo>() {

            @Override
            public void onSuccess(TTSPlayPage.RecommendBean recommend, TTSPlayPage.OtherInfo otherInfo) {

                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached() || getView() == null){
                            return;
                        }
                        if (recommend != null) {
                            mLiveSimilarityBookBean.setValue(recommend);
                        }
                        if (otherInfo != null) {
                            mOtherInfo.setValue(otherInfo);
                        }
                    }
                });

            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * Fills the screen once the book is open: chapter name, speed, chapter list, recommendations
     * and download and seek bar state. The chapter list load runs on the view's handler and may
     * return the list at once or later through mMsgChapterList with what == 1; both paths post the
     * list and the catalog index.
     */
    private void initScreenData() {
        if (!isViewAttached()) {
            return;
        }

        // Only a set but empty name is replaced; a null current chapter name shows the fixed
        // fallback title.
        if (mLiveChapterName.getValue() != null && mLiveChapterName.getValue().isEmpty()) {
            String name = mCore.getChapterNameCur() == null ? "版权信息" : mCore.getChapterNameCur();
            mLiveChapterName.setValue(name);
        }
        mLiveCurtSpeedIndex.postValue(ConfigMgr.getInstance().getReadConfig().mTTSSpeed);
        getView().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                // The observer is created and registered once; releaseResource removes it.
                if (mMsgChapterList == null) {
                    mMsgChapterList = new MsgLiveData<>();
                    mObserverChapterList = new Observer<MsgLiveData.MsgData<ArrayList<ChapterItem>>>() {
                        @Override
                        public void onChanged(MsgLiveData.MsgData<ArrayList<ChapterItem>> data) {
                            if (data != null && data.what == 1
                                    && data.value != null) {
                                if (mLiveChapterItemList != null) {
                                    // 记录已经设置好 epub 精装连载目录列表
                                    mSerializedEpubChapListOk = true;
                                    // 更新列表
                                    mLiveChapterItemList.postValue(data.value);
                                }
                                if (mLiveCurtCatalogIndex != null) {
                                    mLiveCurtCatalogIndex.postValue(mBook.getCatalogIndex());
                                }
                            }
                        }
                    };
                    mMsgChapterList.observeForever(mObserverChapterList);
                }
                ArrayList<ChapterItem> list = mBook.loadChapterList(false, mMsgChapterList);
                if (list != null) {
                    if (mLiveChapterItemList != null) {
                        // 记录已经设置好 epub 精装连载目录列表
                        mSerializedEpubChapListOk = true;
                        // 更新列表
                        mLiveChapterItemList.postValue(list);
                    }
                    if (mLiveCurtCatalogIndex != null) {
                        mLiveCurtCatalogIndex.postValue(mBook.getCatalogIndex());
                    }
                }
            }
        });

        fetchSimilarityBooks();
        if (isViewAttached()) {
            getView().initDownloadStatus();
            getView().updateSeekBarStatus();
        }
    }

    /**
     * The speed is saved in the read config before the engine changes, so new sessions start with
     * it.
     */
    public void setTTSSpeed(int speed) {
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(speed);
        mInstance.engine.setSpeed(speed);
    }

    /**
     * Checks the global session, not mInstance, so a freshly created session counts as ready only
     * after it has been attached.
     */
    public boolean isTTSPlayerReady() {
        return TTSInstance.getInstance() != null
                && TTSInstance.getInstance().engine != null
                && TTSInstance.getInstance().engine.isReady();
    }

    /**
     * When the engine accepts the start, the play state's status listener is told Play at once
     * rather than waiting for the engine's own status report.
     */
    public void tryToStartTTS(TtsNotInstallListener listener) {
        if (mInstance != null && mInstance.engine != null && mInstance.engine.tryStart(listener)) {
            //开始，先通知监听
            if (mInstance != null) {
                TTSPlayState mTTPlayerState = mInstance.playState;
                if (mTTPlayerState != null && mTTPlayerState.statusListener != null) {
                    mTTPlayerState.statusListener.onStatus(TTSStatus.Play);
                }
            }
        }
    }

    /**
     * Treated as free until fee info has loaded.
     */
    public boolean isCurrentFree() {
        if (mFeeInfo != null) {
            return mFeeInfo.isFree;
        }
        return true;
    }

    public int getFeeType() {
        if (mFeeInfo != null) {
            return mFeeInfo.feeType;
        }
        return 0;
    }

    public int getBookId_Int() {
        if (mBookBean == null) {
            return 0;
        }
        return mBookBean.getBookID();
    }

    public int getIntervalTime() {
        return mPatchAdLoader != null ? mPatchAdLoader.getIntervalTime() : 0;
    }

    /**
     * A drop of more than five minutes between ticks (300000 ms) reloads the strategy bundle, e.g.
     * 900000 then 500000 is a drop of 400000 and reloads it. The new remaining time is stored
     * before the timer view updates.
     */
    public void onClockTimer(long timerTime, boolean finish) {
        if (!isViewAttached()) {
            return;
        }
        if (remainCountDownTime - timerTime > 300000L) {
            ttsTacticBundle = VideoAdHelper.getTtsTacticBundle();
        }
        remainCountDownTime = timerTime;
        onFreeDurationTimerChange(timerTime, finish);
    }

    /**
     * Without a strategy bundle the timer shows zero with unlock off; otherwise the time and
     * unlock state are shown and the exposure event is sent once, until onClockTimerFinish resets
     * it.
     */
    private void onFreeDurationTimerChange(long timerTime, boolean finish) {
        if (ttsTacticBundle == null) {
            getView().notifyTimer(0, false, false);
        } else {
            boolean clkUnlock = isUnLock(timerTime);
            getView().notifyTimer(timerTime, clkUnlock, finish);
            if (!hasExposeUnlockTimer) {
                hasExposeUnlockTimer = true;
                eventUnlockTimer("get_Item");
            }
        }
    }

    public void onClockTimerFinish(boolean finish) {
        if (isViewAttached()) {
            hasExposeUnlockTimer = false;
            getView().notifyTimer(0, true, finish && ttsTacticBundle != null);
        }
    }

    public void updateClockTimerUI(long timerTime, boolean finish) {
        if (!isViewAttached()) {
            return;
        }
        ttsTacticBundle = VideoAdHelper.getTtsTacticBundle();
        remainCountDownTime = timerTime;
        onFreeDurationTimerChange(timerTime, finish);
    }

    /**
     * Unlocking is allowed while the already unlocked duration for this remaining time is below
     * the bundle's maximum; with the key absent that maximum is 0.
     */
    public boolean isUnLock(long timerTime) {
        if (ttsTacticBundle == null) {
            return false;
        }
        int maxTimer = ttsTacticBundle.getInt("param_tts_video_max_had_unlockduration", 0);
        return ThreadUtil.getUnlockedDuration(timerTime) < maxTimer;
    }

    public long getRemainFreeTTSDuration() {
        return PrivilegeControl.getInstance().getFirstGiftRemaining();
    }

    /**
     * 免费时长弹窗拉起时机
     */
    public void onClickUnLockBtn() {
        if (!isViewAttached()) {
            return;
        }
        eventUnlockTimer("click_Item");
        if (isUnLock(getRemainFreeTTSDuration())) {
            getView().showUnlockBottomView(true);
        } else {
            APP.showToast("还可听" + ThreadUtil.formatRemainHours(getRemainFreeTTSDuration()) + "小时，快去听书吧～～");
        }
    }

    /**
     * Tracking must not break the UI, so JSON errors are swallowed.
     */
    public void eventUnlockTimer(String event_type) {
        try {
            JSONObject json = new JSONObject();
            json.put("block", "page");
            json.put("position", "播放器");
            json.put("button", "解锁时长");
            json.put("content", "听书业务");
            json.put("item_id", getBookId());
            json.put("chapters_id", getCurChapterItemId());
            AdThirdStats.trackEvent(event_type, json);
        } catch (Exception e) {
        }
    }

    /**
     * SVIP is offered first when it can be bought, then VIP; with no data or neither purchasable
     * the view shows the chapter pack order instead.
     */
    public void showVipBuy(VipBean mVipData) {
        if (getView() == null) return;
        if (mVipData == null) {
            getView().onPackOrder(0);
        } else if (mVipData.svip != null && mVipData.svip.vBuy == 1) {// svip 是否可买
            getView().showVipDialog(true, mVipData.svip.isVipUser, mVipData.svip.isVipBook);
        } else if (mVipData.vBuy == 1) {//vip 是否可买
            getView().showVipDialog(false, mVipData.isVipUser, mVipData.isVipBook);
        } else {
            getView().onPackOrder(0);
        }
    }

    /**
     * Click tracking for player buttons; the chapter id is mCurChapterId plus one, unlike
     * getCurChapterItemId used by the other events.
     */
    public void onClickEvent(String event) {
        try {
            JSONObject json = new JSONObject();
            json.put("block", "item");
            json.put("position", "TTS听书");
            json.put("content", "听书业务");
            json.put("button", event);
            json.put("item_id", getBookId());
            json.put("chapters_id", mCurChapterId + 1);
            AdThirdStats.trackEvent("click_Item", json);
        } catch (Exception e) {
        }
    }

    public void onMenuWindowEvent(String eventName, String position, String button) {
        try {
            JSONObject json = new JSONObject();
            json.put("block", "弹窗");
            json.put("position", position);
            json.put("content", "听书业务");
            json.put("button", button);
            json.put("item_id", getBookId());
            json.put("chapters_id", getCurChapterItemId());
            AdThirdStats.trackEvent(eventName, json);
        } catch (Exception e) {
        }
    }

    /**
     * The voice name is included only while the engine is playing with a prepared voice; a failing
     * chapter id lookup is skipped without losing the event.
     */
    private void enterPageEvent() {
        try {
            JSONObject json = new JSONObject();
            json.put("block", "页面");
            json.put("position", "TTS听书页");
            json.put("position1", getCurSpeedStr());
            if (mInstance != null && mInstance.engine != null && mInstance.engine.isPlaying() && mInstance.engine.isVoicePrepared())
                json.put("position2", getCurVoiceStr());
            json.put("content", "听书业务");
            json.put("item_id", getBookId_Int());
            try {
                json.put("chapters_id", getCurChapterItemId());
            } catch (Exception e) {
            }
            MineRely.sensorsTrack("enter_Page", json);
        } catch (Exception e) {
        }
    }

    /**
     * Maps the configured speed through ThreadUtil's speed table; any lookup failure gives an
     * empty string.
     */
    private String getCurSpeedStr() {
        try {
            return ThreadUtil.getSpeedMap().get(ConfigMgr.getInstance().getReadConfig().mTTSSpeed);
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isShowFeeVideo() {
        boolean isMatchTactic = VideoAdHelper.isVideoShow("VIDEOFREE", "VIDEOFREE", 10);
        return isMatchTactic;
    }

    /**
     * Shelf status may have changed on another screen, so the header is refreshed when the stored
     * flag and the real shelf state differ.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isViewAttached() && mBook != null && mLiveHeaderData != null && mLiveHeaderData.getValue() != null) {
            boolean isInShelf = mLiveHeaderData.getValue().isInBookShelf;
            boolean isInShelfByPlayer = getIsInBookShelf(mBook);
            if (isInShelf != isInShelfByPlayer) {
                getView().updateShelfStatus(isInShelfByPlayer);
            }
        }

        enterPageEvent();
    }

    /**
     * Reads the arguments and sets up the session. A bean in the arguments forces playback and
     * first stops or releases an existing global session; without one the last known bean is
     * reused and the current state is shown. An existing global session is initialized at once,
     * otherwise a new one opens the book asynchronously.
     */
    @Override
    public void onViewCreated(View container, Bundle savedInstanceState) {
        super.onViewCreated(container, savedInstanceState);
        Bundle bundle = null;
        if (getView() != null && getView().getArguments() != null) {
            mBookBean = (TTSSaveBean) getView().getArguments().getSerializable(TTS_OPEN_BEAN_DATA);
            mOpenScreenName = getView().getArguments().getString(TTS_OPEN_SCREEN, null);
            mOpenBookPath = getView().getArguments().getString(TTS_OPEN_BOOKPATH, null);
            bundle = getView().getArguments().getBundle(CONSTANT.TTS_VOICE_FIX_KEY);
            if (bundle != null) {
                //主动去服务端获取最新的阅读进度，弹窗提示用户是否跳转到指定的阅读进度
                needSynchroServerReadPos = bundle.getBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, false);
            }
        }
        boolean isForcePlay;
        if (mBookBean != null) {

            // The global session is only stopped, without recording, when it plays the same file
            // or has no engine; otherwise it is released before the new book starts.
            if (TTSInstance.getInstance() != null) {
                boolean iSame = (TTSInstance.getInstance().engine == null || TTSInstance.getInstance().engine.isPlaying()) && TTSInstance
                        .getInstance().playState.saveBean.getFilePath().equals(mBookBean.getFilePath());
                if (iSame) {
                    TTSInstance.stopBy(BID.TTSStopBy.notRecord);
                } else {
                    TTSInstance.release();
                }
            }

            isForcePlay = true;
        } else {
            isForcePlay = false;
            if (TTSInstance.getInstance() != null) {
                mBookBean = TTSInstance.getSavedBean();
            } else {
                mBookBean = ThreadUtil.getLastBookBean();
            }
            // No bean from any source means there is nothing to play, so the screen closes with a
            // failure toast.
            if (mBookBean == null) {
                PluginRely.showToast(R.string.str_tts_failed);
                if (isViewAttached()) {
                    getView().finish();
                }
                return;
            }
        }
        if (TTSInstance.getInstance() != null) {
            mInstance = TTSInstance.getInstance();
            // The global session is reused, so its book context is already known and setup
            // completes here.
            mInstance.init(mBookBean, bundle);
            setHeaderData(mInstance.playState.bookContext, mBookBean, true);
            initOnBookSuc(isForcePlay);
        } else {
            mInstance = new TTSInstance();
            if (mInstance.init(mBookBean, bundle)) {
                setHeaderData(mInstance.playState.bookContext, mBookBean, false);

                // Open-book messages: 2 shows a progress dialog, 1 hides it and completes setup, 3
                // shows the error text or a default failure and closes the screen.
                mMsgOpenBook = new MsgLiveData<>();
                mObserverOpenBook = new Observer<MsgLiveData.MsgData<Object>>() {

                    @Override
                    public void onChanged(MsgLiveData.MsgData<Object> data) {
                        switch (data.what) {
                            case 2:
                                APP.showProgressDialog("");
                                break;
                            case 1:
                                APP.hideProgressDialog();
                                initOnBookSuc(isForcePlay);
                                break;
                            case 3:
                                if ((data.errMsg != null && !data.errMsg.isEmpty())) {
                                    PluginRely.showToast(data.errMsg);
                                } else {
                                    PluginRely.showToast(R.string.str_tts_failed);
                                }
                                if (isViewAttached()) {
                                    getView().finish();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                };
                mMsgOpenBook.observeForever(mObserverOpenBook);
                mInstance.engineManager.openBook(mMsgOpenBook);


            } else {
                PluginRely.showToast(R.string.str_tts_failed);
                if (isViewAttached()) {
                    getView().finish();
                }
            }

        }

    }

    /**
     * Fills the header from the saved bean and the book context, copies the forbid flag into
     * isForbid and sets up the free-time timer. A reused session shows the engine's current voice,
     * a new one the configured voice name.
     */
    private void setHeaderData(final BookContext bookData, final TTSSaveBean tbean, boolean reset) {
        if (tbean == null || bookData == null) {
            return;
        }
        TTSPlayPage.VoicePlay data = new TTSPlayPage.VoicePlay();
        data.bookId = String.valueOf(tbean.getBookID());
        data.bookName = bookData.getBookItem().mName;
        data.bookCoverUrl = tbean.getBookCoverPath();

        data.chapterName = tbean.getCurChapterName();
        if (data.chapterName == null) {
            data.chapterName = "";
        }

        //更新当前的书架状态
        data.isInBookShelf = getIsInBookShelf(bookData);
        isForbid = data.isForbidTTS = tbean.isForbid();
        initTimerInfo(data);
        mLiveHeaderData.setValue(data);
        mLiveChapterName.setValue(data.chapterName);
        if (reset) {
            getView().notifyVoiceName(getCurVoiceStr());
        } else {
            int tttMode = ConfigMgr.getInstance().getReadConfig().mTTSMode == 0 ? 0 : 1;
            String voiceName = getTTSVoiceName(tttMode);
            getView().notifyVoiceName(voiceName);
        }
    }

    /**
     * Without a strategy bundle the timer is hidden and unlock is allowed; otherwise the timer
     * follows AudioRecoverUtils and, when shown, carries the remaining free time and unlock state.
     */
    public void initTimerInfo(TTSPlayPage.VoicePlay data) {
        ttsTacticBundle = VideoAdHelper.getTtsTacticBundle();
        if (ttsTacticBundle == null) {
            data.isShowTimer = false;
            data.canUnlock = true;
            data.remainFreeTime = 0;
            return;
        }

        boolean isHasVideoBase = AudioRecoverUtils.isShowTimerLayout();
        long time = 0;
        if (isHasVideoBase) {
            time = getRemainFreeTTSDuration();
            boolean clkUnlock = isUnLock(time);
            data.canUnlock = clkUnlock;
        }
        data.isShowTimer = isHasVideoBase;
        data.remainFreeTime = time;
    }

    /**
     * Both ad loaders are destroyed and the ad-pause flag is cleared, so a later player screen
     * does not resume listening for this one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFeedAdLoader != null) {
            mFeedAdLoader.destroy();
        }
        if (mPatchAdLoader != null) {
            mPatchAdLoader.destroy();
        }
        setAdPauseListen(false);
    }

    /**
     * Returns true when a chapter download is running, after showing an exit dialog. Footer type
     * 12 cancels the download, flags the cancel on the view and exits listening; type 1 just
     * closes. Without a book the key falls back to this presenter's hash and book id "0".
     */
    public boolean onCacheDownloadAlert() {
        BookItem f = (mBook == null ? null : mBook.getBookItem());
        String key = (f == null ? String.valueOf(hashCode()) : f.mFile);
        String downBookId = SerializedEpubChecker.getBookKey(f == null ? "0" : ("" + f.mBookID));
        boolean hasCache = isSerializedEpub() ? BookShelfManager.getInstance().hasCache(downBookId) : EBK3ChapDownloadKey.getInstance().isDownloading(key);
        if (hasCache) {
            APP.showDialog(getView().getString(R.string.exit_reading), APP.getString(R.string.chap_download_cache_tip), R.array.chap_cache_download, new IDefaultFooterListener() {
                @Override
                public void onEvent(int type, Object object) {
                    if (type == 1) {
                        return;
                    } else if (type == 12) {
                        if (isSerializedEpub()) {
                            BookShelfManager.getInstance().cancel(downBookId);
                        } else {
                            EBK3ChapDownloadKey.getInstance().cancel(key);
                        }
                        getView().mIsCancelDownload = true;
                        getView().exitListen();
                    }
                }
            }, null);
        }
        return hasCache;

    }

    public void setAdVideoStatusListener(AdVideoStatusListener listener) {
        this.mAdVideoStatusListener = listener;
    }

    /**
     * Toggles the ad-pause flag based on the view: a paused player clears it, otherwise it is set
     * and listening is paused through AdUtil.
     */
    public void pauseListen() {
        if (!isViewAttached()) {
            return;
        }
        if (getView().isListenPause()) {
            AdUtil.isDebug();
            setAdPauseListen(false);
        } else {
            setAdPauseListen(true);
            AdUtil.pauseListen();
        }
    }

    /**
     * Listening resumes only when an ad paused it and no unlock-time video is playing; the
     * ad-pause flag is cleared in every case.
     */
    public void restartListen() {
        if (PluginRely.isDebuggable()) {
            String log = "广告结束 ，重新打开听书 \n "
                    + "是否是广告打断的听书 ？ : " + isAdPauseListen() + "\n "
                    + "是否免费听书时长到期了 或者正在播放激励视频 ？ : " + AdUtil.isPlayUnlockTimeVideo() + "\n\n"
                    + "本次是否重启听书 ？ : " + (isAdPauseListen() && !AdUtil.isPlayUnlockTimeVideo());
        }
        if (isAdPauseListen()) {
            if (PluginRely.isDebuggable()) {
                int lastTingBookId = AudioRecoverUtils.getLastTingBookId();
                int listenBookId = getListenBookId();
                String log = "重新启动听书  \n  关闭应用时最后的播放任务的id : " + lastTingBookId
                        + "\n  当前即将开始的bookId ？ : " + listenBookId + "\n  是否满足播放要求  ？ : "
                        + (lastTingBookId == listenBookId);
            }
            if (!AdUtil.isPlayUnlockTimeVideo()) {
                AdUtil.resumeTTSListen(getListenBookId());
            }
        }
        setAdPauseListen(false);
    }

    /**
     * Book id of the open book, or 0 before the book context exists.
     */
    private int getListenBookId() {
        return (mBook != null && mBook.getBookItem() != null) ? mBook.getBookItem().mBookID : 0;
    }

}
