package com.torbedor.iReader.read.TtsNew;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.read.Book.BookContext;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.TtsNew.utils.ThreadUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * One listening session (book, engine manager, speech engine). One of them is the app's current
 * session: the one the player page, the float ball and the reader talk to.
 */
public class TTSInstance {
    public static final int REQUEST_LISTEN = 4301;

    private static TTSInstance sInstance;

    public TTSEngine engine;
    public EngineManager engineManager;
    public TTSPlayState playState;
    /** The engine also answers for the player (stop with a reason). */
    public TTSEngine player;
    public final ResultDispatcher resultDispatcher = new ResultDispatcher();

    /** Opens the session's book and tells the given live data how it went (1 ready, 2 waiting, 3 failed). */
    public class ResultDispatcher {
        public void setLiveData(MsgLiveData<Object> liveData) {
            if (engineManager != null) {
                engineManager.openBook(liveData);
            }
        }
    }

    /** Sets the session up for a book; false when the book can't be found. */
    public boolean init(TTSSaveBean bean, Bundle bundle) {
        if (bean == null) {
            return false;
        }
        if (playState != null && engineManager != null && bean.getFilePath().equals(playState.saveBean.getFilePath())) {
            return true;
        }
        BookContext book = BookContext.create(bean.getFilePath());
        if (book == null) {
            return false;
        }
        releaseSelf();
        playState = new TTSPlayState(bean, book);
        engineManager = new EngineManager(playState);
        playState.engineManager = engineManager;
        engine = new TTSEngine(this);
        player = engine;
        ThreadUtil.setLastBookBean(bean);
        return true;
    }

    public static TTSInstance getInstance() {
        return sInstance;
    }

    public static TTSInstance getCurrent() {
        return sInstance;
    }

    public static void setCurrent(TTSInstance instance) {
        attach(instance);
    }

    /** Makes this the current session; a different current one is released. */
    public static void attach(TTSInstance instance) {
        if (sInstance != null && sInstance != instance) {
            sInstance.releaseSelf();
        }
        sInstance = instance;
    }

    public static void clearInstance() {
        release();
    }

    public static void release() {
        if (sInstance != null) {
            TTSInstance old = sInstance;
            sInstance = null;
            old.releaseSelf();
        }
    }

    private void releaseSelf() {
        if (engine != null) {
            engine.release();
        }
        if (engineManager != null) {
            engineManager.release();
        }
    }

    public static void stopBy(BID.TTSStopBy by) {
        if (sInstance != null && sInstance.engine != null) {
            sInstance.engine.stop(by, false, 0);
        }
    }

    public static void setStopBy(BID.TTSStopBy by) {
        if (sInstance != null && sInstance.engine != null) {
            sInstance.engine.stopBy = by;
        }
    }

    public static void stopPlay() {
        stop();
    }

    public static void stop() {
        if (sInstance != null && sInstance.engine != null) {
            sInstance.engine.stop();
        }
    }

    public static void pause() {
        if (sInstance != null && sInstance.engine != null) {
            sInstance.engine.pause();
        }
    }

    public static void resume() {
        if (sInstance != null && sInstance.engine != null) {
            sInstance.engine.resume();
        }
    }

    /** Back to not started: the next start reads from the kept position. */
    public static void resetState() {
        if (sInstance != null && sInstance.playState != null) {
            sInstance.playState.playInfo = null;
        }
    }

    public static boolean isPlaying() {
        return sInstance != null && sInstance.engine != null && sInstance.engine.isPlaying();
    }

    /** Listening on free time: the ad side gives a listening tactic and the user has no VIP. */
    public static boolean isFreeListen() {
        return VideoAdHelper.getTtsTacticBundle() != null && !PrivilegeControl.getInstance().hasPrivilege(false);
    }

    public static boolean isSameBook(String filePath, int bookId) {
        if (sInstance == null || sInstance.playState == null) {
            return false;
        }
        TTSSaveBean bean = sInstance.playState.saveBean;
        return bean.getFilePath().equals(filePath) || (bookId > 0 && bean.getBookID() == bookId);
    }

    public static TTSSaveBean getSavedBean() {
        return sInstance == null || sInstance.playState == null ? null : sInstance.playState.saveBean;
    }

    /** A seek keeps the new position as the book's reading position. */
    public static void onPositionJumped() {
        if (sInstance != null && sInstance.playState != null) {
            sInstance.playState.bookContext.getBookItem().mReadPosition = sInstance.playState.getPosition();
        }
    }

    /** A dialog over the listening (limited free reading ended) pauses it. */
    public static void onDialogShown() {
        pause();
    }

    /** Bound: the current session has been started (from the player or the ball). */
    public static boolean isBound() {
        return sInstance != null && sInstance.engine != null && sInstance.engine.isStarted();
    }

    public static TTSSaveBean getCurrentTask() {
        return getSavedBean();
    }

    public static void bind(TTSSaveBean task) {
        if (sInstance != null && sInstance.engine != null && task != null) {
            sInstance.engine.tryStart(null);
        }
    }

    public static boolean isPlayerVisible() {
        return TTSPlayerFragment.sPlayerFragment != null && TTSPlayerFragment.sPlayerFragment.isShowing();
    }

    /** Opens the player page on the current session. */
    public static void showPlayer() {
        Activity activity = APP.getCurrActivity();
        if (activity != null && !isPlayerVisible()) {
            PluginRely.startActivityOrFragment(activity, DynamicPluginLauncher.buildFragmentUrl("TTSPlayerFragment"), null);
        }
    }

    /** Opens the player page for a book; extras go under CONSTANT.TTS_VOICE_FIX_KEY. */
    public static void openPlayer(TTSSaveBean bean, boolean forcePlay, boolean fromFloat, Bundle extras) {
        Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        Bundle args = new Bundle();
        if (bean != null) {
            args.putSerializable(TTSPlayerPresenter.TTS_OPEN_BEAN_DATA, bean);
        }
        if (extras != null) {
            args.putBundle(CONSTANT.TTS_VOICE_FIX_KEY, extras);
        }
        PluginRely.startActivityOrFragment(activity, DynamicPluginLauncher.buildFragmentUrl("TTSPlayerFragment"), args);
    }

    /**
     * The reader's listen button: opens the player on the reader's book at the page shown; the
     * position listened to comes back to the reader as TTS_CLOSE_POSITION.
     */
    public static void openPlayerFromReader(BaseFragment reader, BookItem item, String chapterName) {
        if (reader.getCoverFragmentManager() == null || item == null) {
            return;
        }
        TTSSaveBean bean = new TTSSaveBean(item.mBookID, item.mFile, item.mName, null, chapterName, false);
        Bundle args = new Bundle();
        args.putSerializable(TTSPlayerPresenter.TTS_OPEN_BEAN_DATA, bean);
        args.putString(TTSPlayerPresenter.TTS_OPEN_SCREEN, reader.getActivity().getClass().getName());
        args.putString(TTSPlayerPresenter.TTS_OPEN_BOOKPATH, item.mFile);
        TTSPlayerFragment player = new TTSPlayerFragment();
        player.setArguments(args);
        reader.getCoverFragmentManager().startFragmentForResult(player, REQUEST_LISTEN);
    }
}
