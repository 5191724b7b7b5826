/*
 * Routes the listening float ball's taps to one of two audio engines and keeps the ball in step
 * with them: AI reading through TTSInstance, and real-person audio through VoicePlayer and
 * PluginRely. getPlayType picks the path. A playable real-person sState wins; otherwise TTS is
 * chosen when the TTS plugin is installed and a saved TTS bean exists. State changes from either
 * engine go through onTtsStatusChanged, updateFloatState or setBundleState into
 * saveAndNotifyFloat. That method writes the last type, book and state to SP and updates
 * FloatViewManager only when the caller's type equals getPlayType. All state is static and shared,
 * and an asynchronous TTS init leaves an observer registered until closePlay calls clearObserver.
 */
package com.torbedor.iReader.voice;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.SPStore;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.adThird.AdThirdStats;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.coldread.ColdReadFlags;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginEntry;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TTSInstance;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.floatView.FloatViewManager;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.TtsNew.utils.ThreadUtil;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.net.HttpChannel;

import java.util.List;

import org.json.JSONObject;

import fendevia.chapter.ChapterCountHelper;

/**
 * 听书悬浮球入口。
 * <ul>
 *   <li><b>AI 朗读</b>（TTS）：基于 {@link TTSInstance}。</li>
 *   <li><b>真人听书</b>：基于 {@link VoicePlayer}。</li>
 * </ul>
 *
 * <p>处理悬浮球的「播放 / 暂停」「关闭」「点击内容」，并同步悬浮球状态与持久化数据。</p>
 */
public class AudioPlayEntryUtils {

    /**
     * Result channel for one asynchronous TTS initialisation; a new one is created per init
     * attempt and dropped by clearObserver.
     */
    private static MsgLiveData<Object> sMsgLiveData;
    /**
     * Attached with observeForever, so no lifecycle owner ever detaches it; only clearObserver
     * removes it.
     */
    private static Observer<MsgLiveData.MsgData<Object>> sObserver;
    private static View.OnClickListener sClickListener;
    /**
     * Real-person or bundle float-ball state, where null means there is none. getPlayType returns
     * 2 only when it holds type 26 or 27 with a positive bookId.
     */
    public static FloatBallState sState;
    /**
     * Stops a second TTSInstance from being created while one is initialising. It is set before
     * init and reset on init failure, on result 1 or 3, or in clearObserver.
     */
    private static boolean sLoading;

    /**
     * 播放器相关上报(悬浮球)
     *
     * @param bookId 书籍id
     * @param content 当前页面
     * @param button 按钮
     */
    private static void reportFloatClick(int bookId, String content, String button) {
        // Builds the click event payload; any exception from JSON building or tracking is caught,
        // so reporting cannot interrupt the play or close action that called it.
        try {
            JSONObject obj = new JSONObject();
            obj.put("block", "悬浮球");
            obj.put("position", content);
            obj.put("content", "听书业务");
            obj.put("button", button);
            obj.put("item_id", bookId);
            AdThirdStats.trackEvent("click_Ball", obj);
        } catch (Exception e) {
            // 上报失败时忽略
        }
    }

    /**
     * 绑定趋势视图，当前为空实现。
     */
    public static void bindTrendsView(PlayTrendsView playTrendsView) {
    }

    /**
     * 隐藏播放趋势视图，未绑定时忽略。
     */
    public static void hideTrendsView(PlayTrendsView view) {
        if (view != null) {
            // GONE rather than INVISIBLE, so the hidden view also takes no layout space.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 监听TTS播放状态变化，同步数据和UI
     */
    public static void onTtsStatusChanged(final TTSStatus status, final int bookId, final String chapterName, final int albumType) {
        // The null check, the state mapping and the float update all run inside the posted
        // Runnable, so they happen on the UI thread whatever thread calls this.
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == null) {
                    return;
                }
                // 将 TTS 状态转换为悬浮球的播放状态
                int playingState;
                // Maps TTS status to the float-ball state codes the real-person side also uses,
                // where 3 counts as playing in saveAndNotifyFloat. For example, Pause gives 4 and
                // Uninit gives 0.
                if (status == TTSStatus.Play) {
                    playingState = 3; // 播放中
                } else if (status == TTSStatus.Pause) {
                    playingState = 4; // 暂停中
                } else if (status == TTSStatus.Stop || status == TTSStatus.Uninit) {
                    playingState = 0; // 无播放（停止/未初始化）
                } else {
                    playingState = 5; // 其他情况
                }

                // Only a non-zero state drops the real-person state, so a stopped TTS leaves an
                // existing real-person state in place. Example: sState {26, book 5} with status
                // Play is cleared, and getPlayType then falls through to the TTS check.
                if (playingState != 0) {
                    // TTS 处于活动状态时，清除真人听书的播放状态
                    clearPlayState();
                }
                // floatType 1 marks the update as TTS; saveAndNotifyFloat ignores it unless
                // getPlayType also returns 1.
                saveAndNotifyFloat(1, bookId, albumType, playingState, chapterName);
            }
        });
    }

    /**
     * 清除播放状态变量
     */
    private static void clearPlayState() {
        // Drops only states with a positive, non-bundle type, so a bundle-mode state (BUNDLE_MODE)
        // survives TTS activity, and so does a state whose playType is still 0.
        if (sState != null && sState.playType != FloatBallState.BUNDLE_MODE && sState.playType > 0) {
            sState = null;
        }
    }

    /**
     * Handles a tap on the ball's content. Type 1 shows the TTS player, type 2 opens the club
     * player, and -1 closes everything through stopFloat.
     */
    public static void togglePlay(boolean FloatReport, int bookId) {
        if (getPlayType() == 1) {
            TTSInstance.showPlayer();
            if (FloatReport) {
                reportFloatClick(bookId, "TTS听书AI朗读", "点击内容");
            }
        } else if (getPlayType() == 2) {
            playRealPerson(FloatReport, bookId);
        } else {
            stopFloat();
        }
    }

    /**
     * 悬浮球处于活动状态且 TTS 已创建但未在播放时的检查，当前不做处理
     */
    public static void resumeIfPaused(boolean FloatReport) {
        if (sState != null && sState.active && TTSInstance.getCurrent() != null && !TTSInstance.isPlaying()) {
        }
    }

    /**
     * 打开播放器：俱乐部类型打开真人听书播放器，否则打开 TTS 播放器
     */
    public static void openTts(final boolean FloatReport, final int bookId, final int CatrgoryType, TTSSaveBean FloatData, Long timeStamp) {

        // Category 26 goes to the club player, with CatrgoryType passed on as its reqType.
        if (26 == CatrgoryType) {
            // 打开俱乐部播放器
            openClubPlayer(FloatReport, bookId, CatrgoryType);
        } else {
            Bundle bundle = null;
            // The open bundle is built only for a saved bean; with null FloatData, openPlayer also
            // gets a null bundle. putLong unboxes timeStamp, so timeStamp must be non-null
            // whenever FloatData is.
            if (FloatData != null) {

                bundle = new Bundle();
                bundle.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
                bundle.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
                bundle.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, timeStamp);
            }
            if (FloatReport) {
                reportFloatClick(bookId, "TTS听书AI朗读", "点击内容");
            }
            TTSInstance.openPlayer(FloatData, true, true, bundle);
        }

    }

    /**
     * 从悬浮球控制播放/暂停
     * 如果 tts 正在播放时，执行暂停操作；
     * 如果 tts 已暂停，执行播放操作。
     */
    public static void togglePlayFromFloat(boolean FloatReport, int bookId) {
        int type = AudioPlayEntryUtils.getPlayType();
        // The real-person branch needs a current activity; with type 2 but no activity, control
        // falls through to the TTS path below.
        if (type == 2 && APP.getCurrActivity() != null) {
            if (!isRealPersonPlayable()) {
                stopFloat();
                clearPlayState();
                return;
            }

            // With a loaded chapter, the toggle is a broadcast on the package name plus the play
            // action. The report says pause when state 3 is being paused, and play otherwise.
            if (VoicePlayer.getInstance().getCurrentChapter() != null) {
                final int id = VoicePlayer.getInstance().getPlayState();
                // Taps are ignored while the player state is 5 or 1.
                if (id == 5 || id == 5 || id == 1) {
                    return;
                }

                Intent intent = new Intent(APP.getPackageName() + "com.torbedor.iReader.voice.media.play");
                IreaderApplication.getInstance().sendBroadcast(intent);
                if (FloatReport) {
                    reportFloatClick(bookId, "真人听书", (id == 3 ? "暂停" : "播放"));
                }
            } else {
                // With no current chapter, the book id in sState drives a replay, and -1 marks the
                // case where no playable state exists.
                int catrgoryID = -1;
                if (isRealPersonPlayable()) {
                    catrgoryID = sState.bookId;
                }
                if (catrgoryID == -1) {
                    stopFloat();
                    clearPlayState();
                } else {
                    // A cached chapter is played directly by its chapter id; without one, the club
                    // player page is opened instead.
                    ChapterBean bean = VoicePlayer.getInstance().getCachedChapter(catrgoryID);
                    if (bean == null) { //没有播放缓存
                        playRealPerson(FloatReport, bookId);
                    } else {
                        PluginRely.play(catrgoryID, bean.mChapterId, true, -1.0F, 26, false);
                        if (FloatReport) {
                            reportFloatClick(bookId, "真人听书", "播放");
                        }
                    }
                }
            }
            // Returning here keeps real-person taps out of the TTS logic below.
            return;
        }

        // The TTS path needs the last saved bean; without it the float ball is closed.
        TTSSaveBean FloatData = ThreadUtil.getLastSaveBean();
        if (FloatData == null) {
            stopFloat();
            return;
        }
        if (FloatData.isForbid()) {
            APP.showToast(R.string.book_forbiden_tts);
            stopFloat();
            return;
        }

        // On the first tap with no instance, an instance is created and initialised
        // asynchronously. While sLoading is true, further taps skip this block and reach the
        // binding check below.
        if (TTSInstance.getCurrent() == null && !sLoading) {
            sLoading = true;
            final TTSInstance instance = new TTSInstance();
            if (!instance.init(FloatData, null)) {
                sLoading = false;
                PluginRely.showToast(R.string.str_tts_failed);
                return;
            }
            // ===== 订阅结果并在结果返回时触发业务逻辑 =====
            sMsgLiveData = new MsgLiveData<>();
            // Result 1 is success: the instance becomes current, init is finished, and the engine
            // is started unless it already is. Result 3 shows the error message, or a generic
            // failure toast. Any other code is ignored.
            sObserver = new Observer<MsgLiveData.MsgData<Object>>() {
                @Override
                public void onChanged(MsgLiveData.MsgData<Object> data) {
                    switch (data.what) {
                        case 1:
                            APP.hideProgressDialog();

                            // setCurrent runs only on success, so getCurrent stays null during
                            // init and after a failure.
                            TTSInstance.setCurrent(instance);
                            TTSInstance.getCurrent().engine.onInitFinish();
                            sLoading = false;
                            if (!TTSInstance.getCurrent().engine.isStarted()) {
                                TTSInstance.getCurrent().engine.start(null);
                                if (FloatReport) {
                                    reportFloatClick(bookId, "TTS听书AI朗读", "播放");
                                }
                            }
                            break;
                        case 3:
                            if (data.errMsg != null && !data.errMsg.isEmpty()) {
                                PluginRely.showToast(data.errMsg);
                            } else {
                                PluginRely.showToast(R.string.str_tts_failed);
                            }
                            sLoading = false;
                            break;
                    }
                }
            };
            // The observer stays registered after success or failure. Only clearObserver, reached
            // through closePlay, removes it and resets the static fields.
            sMsgLiveData.observeForever(sObserver);
            instance.resultDispatcher.setLiveData(sMsgLiveData);
            return;
        }


        // If the existing instance is not bound, it is bound to the current task and the tap ends
        // there; play or pause takes effect on a later tap.
        if (!TTSInstance.isBound()) {
            TTSInstance.bind(TTSInstance.getCurrentTask());
            return;
        }

        // Flips between pause and resume based on the engine's current playing flag.
        if (TTSInstance.isPlaying()) {
            TTSInstance.pause();
            if (FloatReport) {
                reportFloatClick(bookId, "TTS听书AI朗读", "暂停");
            }
        } else {
            TTSInstance.resume();
            if (FloatReport) {
                reportFloatClick(bookId, "TTS听书AI朗读", "播放");
            }
        }
    }

    /**
     * Like togglePlayFromFloat, but the caller supplies the category, book and an optional bean,
     * instead of the path being taken from sState. A non-positive bookId closes the ball.
     */
    public static void continueRead(boolean FloatReport, int bookId, int CatrgoryType, String bookName, TTSSaveBean FloatData) {
        if (bookId <= 0) {
            stopFloat();
            return;
        }
        // Real-person handling is keyed by CatrgoryType 26 here, not by sState.
        if (CatrgoryType == 26 && APP.getCurrActivity() != null) {
            // 判断当前播放状态
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "尝试去播放或者暂停有声：" + bookId);
            }
            ChapterBean bean = VoicePlayer.getInstance().getCurrentChapter();
            // True only when the current chapter belongs to this book; its actual play state is
            // checked next.
            boolean isPlaying = bean != null && bean.mBookId == bookId;
            if (isPlaying) {

                final int id = VoicePlayer.getInstance().getPlayState();
                if (id == 5 || id == 5 || id == 1) {
                    return;
                }

                Intent intent = new Intent(APP.getPackageName() + "com.torbedor.iReader.voice.media.play");
                IreaderApplication.getInstance().sendBroadcast(intent);
                if (FloatReport) {
                    reportFloatClick(bookId, "真人听书", (id == 3 ? "暂停" : "播放"));
                }

            } else {
                // For another book, playback resumes from the last play task's chapter when it has
                // mChapterId. loadPlaylist(false) then only attaches the list without restarting
                // playback.
                Bundle params = PluginRely.getLastPlayTasker(bookId);
                if (params != null) {
                    int chapterID = params.getInt("mChapterId", -1);
                    if (chapterID != -1) {
                        String chapterName = params.getString("mChapterName");
                        PluginRely.play(bookId, bookName, chapterID, chapterName, CatrgoryType);
                        loadPlaylist(bookName, bookId, false);  //加载播放列表
                        if (FloatReport) {
                            reportFloatClick(bookId, "真人听书", "播放");
                        }
                        return;
                    }
                }
                // With no saved chapter, chapters are loaded and playback starts from the first
                // item of the list.
                loadPlaylist(bookName, bookId, true, FloatReport);  //加载播放列表
            }
            return;
        }

        // A missing bean falls back to the last saved one, so a caller may pass null.
        if (FloatData == null)
            FloatData = ThreadUtil.getLastSaveBean();
        if (FloatData == null) {
            stopFloat();
            return;
        }
        if (FloatData.isForbid()) {
            APP.showToast(R.string.book_forbiden_tts);
            stopFloat();
            return;
        }

        if (TTSInstance.getCurrent() == null && !sLoading) {
            sLoading = true;
            final TTSInstance instance = new TTSInstance();
            if (!instance.init(FloatData, null)) {
                sLoading = false;
                PluginRely.showToast(R.string.str_tts_failed);
                return;
            }
            // ===== 订阅结果并在结果返回时触发业务逻辑 =====
            sMsgLiveData = new MsgLiveData<>();
            sObserver = new Observer<MsgLiveData.MsgData<Object>>() {
                @Override
                public void onChanged(MsgLiveData.MsgData<Object> data) {
                    switch (data.what) {
                        case 1:
                            APP.hideProgressDialog();

                            TTSInstance.setCurrent(instance);
                            TTSInstance.getCurrent().engine.onInitFinish();
                            sLoading = false;
                            if (!TTSInstance.getCurrent().engine.isStarted()) {
                                // Unlike togglePlayFromFloat, if start returns false and the
                                // player is not visible, the player page is shown.
                                if (!TTSInstance.getCurrent().engine.start(null)
                                        && !TTSInstance.isPlayerVisible()) {
                                    TTSInstance.showPlayer();
                                }
                                if (FloatReport) {
                                    reportFloatClick(bookId, "TTS听书AI朗读", "播放");
                                }
                            }
                            break;
                        case 3:
                            if (data.errMsg != null && !data.errMsg.isEmpty()) {
                                PluginRely.showToast(data.errMsg);
                            } else {
                                PluginRely.showToast(R.string.str_tts_failed);
                            }
                            sLoading = false;
                            break;
                    }
                }
            };
            sMsgLiveData.observeForever(sObserver);
            instance.resultDispatcher.setLiveData(sMsgLiveData);
            return;
        }


        if (!TTSInstance.isBound()) {
            TTSInstance.bind(TTSInstance.getCurrentTask());
            return;
        }

        if (TTSInstance.isPlaying()) {
            TTSInstance.pause();
            if (FloatReport) {
                reportFloatClick(bookId, "TTS听书AI朗读", "暂停");
            }
        } else {
            TTSInstance.resume();
            if (FloatReport) {
                reportFloatClick(bookId, "TTS听书AI朗读", "播放");
            }
        }
    }

    /**
     * 关闭播放器
     */
    public static void closePlay(boolean FloatReport, int bookId) {
        // For TTS, playback is only paused while the player fragment still exists, so the page
        // keeps its session; otherwise TTS is stopped.
        if (getPlayType() == 1) {
            if (TTSPlayerFragment.sPlayerFragment != null) {
                TTSInstance.pause();  // 播放页仍在时仅暂停
                ColdReadFlags.setListenPaused(true);
            } else {
                TTSInstance.stop();
            }
            if (FloatReport) {
                // The timing task and the report run only for user closes; stopFloat passes false
                // and skips both.
                MineRely.pushTimingTask();
                reportFloatClick(bookId, "TTS听书AI朗读", "关闭");
            }
        } else if (getPlayType() == 2) {
            VoicePlayer.getInstance().stop();
            clearPlayState();
            if (FloatReport) {
                MineRely.pushTimingTask();
                reportFloatClick(bookId, "真人听书", "关闭");
            }
        } else {
            // With no current type, both engines are stopped and the ball is reset with update(0,
            // 0, 0, -1, null).
            TTSInstance.stop();
            VoicePlayer.getInstance().stop();
            clearPlayState();
            FloatViewManager.getInstance().update(0, 0, 0, -1, null);  //重置悬浮球
        }
        // Runs in every branch, so a pending init observer is detached and sLoading reset, and a
        // later init result is no longer observed here.
        clearObserver();
    }

    /**
     * 获取当前悬浮球类型：
     * 真人听书可播放时返回 2；
     * 否则 TTS 插件已安装且存在 TTS 记录时返回 1；
     * 其余返回 -1。
     */
    private static int getPlayType() {
        // Real-person takes priority. Example: sState {26, book 10} returns 2 even when a TTS bean
        // exists.
        if (isRealPersonPlayable()) {
            return 2;
        }

        if (!(new PluginEntry("plugin_tts").isInstall(0.0, false))) {
            return -1;
        }

        if (ThreadUtil.getLastSaveBean() != null) {
            return 1;
        }

        return -1;
    }

    /**
     * 当前是否存在 AI 朗读播放实例，或存在悬浮球状态
     */
    public static boolean isPlaying() {
        // Also true whenever sState is non-null, even if it is inactive or in bundle mode.
        return (getPlayType() == 1 && TTSInstance.getCurrent() != null && TTSInstance.getCurrent().engine != null)
                || (sState != null);
    }

    private static void playRealPerson(boolean FloatReport, int bookId) {
        // Needs a current activity, because openClubPlayer starts from it.
        if (APP.getCurrActivity() == null) {
            return;
        }
        if (!isRealPersonPlayable()) {
            stopFloat();
            clearPlayState();
            return;
        }

        if (isRealPersonPlayable()) {
            // Opens and reports with sState.bookId and sState.playType, not the bookId argument.
            openClubPlayer(FloatReport, sState.bookId, sState.playType);
        } else {
            stopFloat();
            clearPlayState();
        }

    }

    private static void ensureFloatState() {
        // Created lazily; a new state starts with playType 0, bookId 0, a null bundle and active
        // false.
        if (sState == null) {
            sState = new FloatBallState();
        }
    }

    private static void openClubPlayer(boolean FloatReport, int bookId, int reqType) {
        if (FloatReport) {
            reportFloatClick(bookId, "真人听书", "点击内容");
        }
        // APP.getCurrActivity() must be non-null here. The result returns to that activity with
        // request code 8452.
        Intent intent = new Intent(APP.getCurrActivity(), ClubPlayerActivity.class);
        intent.putExtra("reqType", reqType);
        intent.putExtra("albumId", bookId);
        intent.putExtra("firstCanPlay", false);
        intent.putExtra("inBottomAnim", true);
        intent.putExtra("outBottomAnim", true);
        APP.getCurrActivity().startActivityForResult(intent, 8452);
    }

    public static FloatBallState getFloatState() {
        // Returns the live shared object, so callers that change its fields change the float
        // state.
        return sState;
    }

    public static boolean isRealPersonActive() {
        return sState != null && sState.active;
    }

    /**
     * 判断当前悬浮球状态是否为可播放的真人听书（类型 26 / 27 且书籍 id 有效）
     */
    private static boolean isRealPersonPlayable() {
        // Examples: {26, 12} gives true; {27, 0} and {BUNDLE_MODE, 12} give false.
        if (sState != null) {
            int type = sState.playType;
            if ((type == 27 || type == 26)
                    && sState.bookId > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载播放列表
     * @param bookName
     * @param bookId
     * @param startPlay
     */
    private static void loadPlaylist(String bookName, final int bookId, boolean startPlay) {
        // The three-argument form always reports playback clicks.
        loadPlaylist(bookName, bookId, startPlay, true);
    }

    private static void loadPlaylist(String bookName, final int bookId, boolean startPlay, final boolean FloatReport) {
        final boolean startPlayReal = startPlay;
        final String bookNameReal = bookName;
        // Loads chapters for type 26 with cache-then-network mode; the listener works on the
        // finals captured above.
        ChapterCountHelper.loadChapters(26, bookId, -1, 0, new PluginRely.OnChapterLoadListener() {

            @Override
            public void onError(Exception e) {
                PluginRely.showToast("加载失败，请稍后再试");

            }

            @Override
            public void onFinish(int allChapterCount, int currChapterBid, String chapterName, List list) {
                // An empty or null list leaves playback and the playlist untouched.
                if (list == null || list.isEmpty()) {
                    return;
                }

                Object first = list.get(0);

                if (PluginRely.isDebuggable()) {
                    LOG.D("ContinueRead", "加载播放列表完成");
                }
                // When playback should start, the first chapter is played and the whole list is
                // set as the playlist. Otherwise the list is attached only if the current club
                // task is the same book, so a late load cannot replace another book's playlist.
                if (startPlayReal && first instanceof ChapterBean) {  //开始播放
                    ChapterBean chapterBean = (ChapterBean) first;
                    PluginRely.play(chapterBean.mBookId, chapterBean.mBookName, chapterBean.mChapterId, chapterBean.mChapterName, chapterBean.mType);
                    PluginRely.setPlaylist(list, bookNameReal);
                    if (FloatReport) {
                        reportFloatClick(bookId, "真人听书", "播放");
                    }
                } else {  //只是设置播放列表
                    Bundle info = PluginRely.getCurPlayTaskerClub();
                    if (info != null && info.getInt("mBookId") == bookId) {
                        PluginRely.setPlaylist(list, bookNameReal);
                    }
                }
            }
        }, HttpChannel.CacheMode.CACHE_THEN_NET.getRequstType());

    }

    /**
     * 停止播放并重置悬浮球
     */
    private static void stopFloat() {
        // Closes without reporting or pushing the timing task, using book id 0.
        closePlay(false, 0);
    }

    /**
     * 移除观察者
     */
    private static void clearObserver() {
        // Does nothing when no TTS init was ever started, or when it was already cleared.
        if (sMsgLiveData != null) {
            sMsgLiveData.removeObserver(sObserver);
            sMsgLiveData = null;
            sObserver = null;
            sLoading = false;
        }
    }

    /**
     * 刷新悬浮球 UI
     */
    public static void refreshFloatBall() {
        // Not forced, so the float updates only when the playing chapter or the active flag
        // differs from sState.
        updateFloatState(false);
    }

    /**
     * 移除下载推荐记录
     * @param albumType 类型（1 转为 26，2 转为 27）
     * @param bookId 书籍id
     */
    public static void removeDownloadRecord(int albumType, int bookId){
        // Must run on the main thread; otherwise the crash is recorded through CrashHandler and
        // then rethrown to the caller.
        if (!ThreadUtil.isMainThread()) {
            RuntimeException exception = new RuntimeException("AudioPlayEntryUtils.addView method should call in MainThread");
            CrashHandler.throwCustomCrash(exception);
            throw exception;
        }
        // Album type 1 becomes 26 and 2 becomes 27; other values are kept. Only 26 and 27 remove a
        // record, so type 2 with book 7 clears the type-27 record for book 7.
        if (albumType == 1) {
            albumType = 26;
        } else if (albumType == 2) {
            albumType = 27;
        }
            if (26 == albumType || 27 == albumType) {
                final String path = FileDownloadManager.getFilePath(albumType, String.valueOf(bookId));
                FileDownloadManager.getInstance().removeRecommedDb(path, albumType, bookId);
            }
    }

    /**
     * 设置 Bundle 类型的悬浮球状态
     * @param bundle
     * @param bool 是否激活
     */
    @VersionCode(720)
    public static void setBundleState(boolean bool, Bundle bundle){
        // Same main-thread rule and crash path as removeDownloadRecord.
        if (!ThreadUtil.isMainThread()) {
            RuntimeException exception = new RuntimeException("AudioPlayEntryUtils.addView method should call in MainThread");
            CrashHandler.throwCustomCrash(exception);
            throw exception;
        }
        if (bundle == null) return; //不保存空数据
        // Deactivation only touches a bundle-mode state or no state at all; an existing
        // real-person state is left unchanged.
        if (!bool && sState != null && sState.playType != FloatBallState.BUNDLE_MODE) {
            return;
        }

            // Activation creates the state if needed and switches it to bundle mode, replacing any
            // real-person type but keeping the earlier bookId. Deactivation without a state does
            // nothing.
            if (bool) {
                ensureFloatState();
                sState.playType = FloatBallState.BUNDLE_MODE;
                sState.bundle = bundle;
                sState.active = true;
            } else {
                if (sState != null) {
                    sState.playType = FloatBallState.BUNDLE_MODE;
                    sState.bundle = bundle;
                    sState.active = false;
                }
            }

            // The ball is shown only on activation.
            if(bool){
                ThreadUtil.showFloat();
            }
            if (sState != null) {
                // Sent as floatType 2, but playType BUNDLE_MODE makes getPlayType return 1 or -1.
                // So this either returns without an update, or, at -1, resets the ball.
                saveAndNotifyFloat(2, sState.bookId, sState.playType, VoicePlayer.getInstance().getPlayState(), VoicePlayer.getInstance().playingTitle);
            }
    }


    /**
     * 更新悬浮球状态
     *
     * @param force 为 true 时即使状态未变化也刷新
     */
    private static void updateFloatState(boolean force) {
        // A club task in state 3 stops TTS first and records the menu as the stop cause, so both
        // engines do not play at once.
        if (PluginRely.getCurPlayTaskerClub() != null && PluginRely.getPlayStateClub() == 3) {
            TTSInstance.setStopBy(BID.TTSStopBy.menu);
            TTSInstance.stop();
        }

        if (!ThreadUtil.isMainThread()) {
            RuntimeException exception = new RuntimeException("AudioPlayEntryUtils.addView method should call in MainThread");
            CrashHandler.throwCustomCrash(exception);
            throw exception;
        }
        ChapterBean chapter = null;
        // A chapter is taken only while VoicePlayer is playing; for types 26 and 27, its
        // recommendation download record is removed.
        if (VoicePlayer.getInstance().getPlayState() == VoicePlayer.STATE_PLAYING)
        { //真人听书播放中
            chapter = VoicePlayer.getInstance().playingChapter;
            if (26 == chapter.mType
                    || 27 == chapter.mType) {
                final String path = FileDownloadManager.getFilePath(chapter.mType, String.valueOf(chapter.mBookId));
                FileDownloadManager.getInstance().removeRecommedDb(path, chapter.mType, chapter.mBookId);
            }
        }

        // Unless forced, two cases return early: no playing chapter with an inactive state, and
        // the same active type and book. Example: sState {26, book 5, active} with book 5 of type
        // 26 playing returns here.
        if (!force && sState != null) {
            if (chapter == null && !sState.active) {
                return;
            }
            if (chapter != null && sState.active && chapter.mType == sState.playType && chapter.mBookId == sState.bookId) {
                return;
            }
        }

        // A playing chapter is adopted into sState. Without one, the state is marked inactive
        // unless it is in bundle mode.
        if (chapter != null) {
            ensureFloatState();
            sState.playType = chapter.mType;
            sState.bookId = chapter.mBookId;
            sState.active = true;
        } else if (sState != null) {
            if (FloatBallState.BUNDLE_MODE != sState.playType) {
                sState.active = false;
            }
        }

        if (sState != null) {
            saveAndNotifyFloat(2, sState.bookId, sState.playType, VoicePlayer.getInstance().getPlayState(), VoicePlayer.getInstance().playingTitle);
        }
    }

    /**
     * 保存悬浮球状态到 SP 并更新悬浮球 UI
     *
     * @param floatType   悬浮球类型（1：AI 朗读，2：真人听书）
     * @param bookId      书籍ID
     * @param playType    播放类型
     * @param playState   播放状态
     * @param title       标题
     */
    private static void saveAndNotifyFloat(int floatType, int bookId, int playType, int playState, String title) {
        // Updates only when the caller's type matches the current type. Example: a TTS update (1)
        // while sState is {27, book 9} sees currentType 2 and returns.
        int currentType = getPlayType();
        if (floatType != currentType) {

            // The ball is reset only when neither path is available; on a plain mismatch it is
            // left as it is.
            if(currentType == -1){ //清除悬浮球状态
                FloatViewManager.getInstance().update(0, 0, 0, -1, null);
            }
            return;
        }
        // 保存播放类型、bookId 到 SP
            SPStore.getInstance().putInt("SP_TING_LAST_ALBUM_TYPE", playType);
            SPStore.getInstance().putInt("SP_TING_LAST_TASK_BOOKID", bookId);
            SPStore.getInstance().putInt("SP_TING_LAST_TASK_FLOAT_TYPE", currentType);
            SPStore.getInstance().putBoolean("sp_ting_cur_is_playing", playState == 3);

        PluginRely.setSPBoolean("SP_sound_last_launch_playing_state", playState == 3);

        // Only state 3 sets the cold-read flags; other states leave them unchanged.
        if (playState == 3) {
            ColdReadFlags.setListenStarted(true);
            ColdReadFlags.setListenStopped(false);
            ColdReadFlags.setListenPaused(false);
        }
                // 真人听书/TTS 均同步到悬浮球
        switch (currentType) {
            case 1:  //AI 朗读
                FloatViewManager.getInstance().update(bookId, playType, playState, currentType, title);
                break;
            case 2:  //真人听书
                // Real-person states other than 0 and 3 are shown as 4. For example, 5 and 1 show
                // as 4, while 3 and 0 pass through unchanged.
                int floatState = playState != 0 && playState != 3 ? 4 : playState;
                FloatViewManager.getInstance().update(bookId, playType, floatState, currentType, title);
                break;
            default:
                FloatViewManager.getInstance().update(0, 26, 0, -1, null);
                break;
        }
    }

    /**
     * 悬浮球状态
     */
    public static class FloatBallState {
        /**
         * Marks a bundle-driven state, so it can be told apart from the real-person types 26 and
         * 27.
         */
        public static final int BUNDLE_MODE = 99;        // Bundle 状态类型
        /**
         * Holds the playing chapter's type (26 or 27) or BUNDLE_MODE.
         */
        public int playType;
        public int bookId;
        public Bundle bundle;
        /**
         * Set while a chapter plays or a bundle is shown. A bundle state stays active until
         * setBundleState(false) is called.
         */
        public boolean active;
    }
}
