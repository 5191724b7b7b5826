/*
 * Drives a native reading engine to produce text-to-speech content for one book, and recovers when
 * the engine lacks a chapter, token, DRM time or epub resource. Messages reach the main-thread
 * handler, which the core receives through its JNIHandler, and each message starts the matching
 * download, token request, time check or purchase. A failed getTtsContent call parks the request
 * in pendingRequest. Later, retryContentRequest replays it, or reloads the catalog if the book is
 * not open yet. notifyError reports failure to liveData, the parked callback, or the player.
 * openBook must run before content requests because it creates the downloaders, and release ends
 * use.
 */
package com.torbedor.iReader.read.TtsNew;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.DrmCallback;
import com.torbedor.iReader.core.drm.DrmFileHelper;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubChecker;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookContext;
import com.torbedor.iReader.read.Book.CatalogBook;
import com.torbedor.iReader.read.TtsNew.download.CatalogDownload;
import com.torbedor.iReader.read.TtsNew.download.ChapterDownloader;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.voice.media.VoicePlayer;

import java.util.List;

import fendevia.request.BookShelfManager;
import fendevia.request.ChapterTokenRequest;
import fendevia.request.EpubResRequest;
import fendevia.download.DownloadObserver;
import fendevia.download.DownloadTask;
import fendevia.upload.OpenBookUploader;

/**
 * Also serves as the core's token loader, so the native side can pull chapter tokens back through
 * loadToken.
 */
public class EngineManager implements JNITokenLoader {
    private final String tag = "TTS_Engine";
    EngineBaseCore engineCore = null;
    /**
     * One-shot receiver for the open/catalog outcome, set by openBook. It is posted 1 on success
     * and 3 on failure and then cleared, so a later error cannot reach it twice. Posting 2 for a
     * catalog request that did not start leaves it set.
     */
    private MsgLiveData<Object> liveData = null;
    /**
     * At most one parked content request. getTtsContent clears it on every call, and it is dropped
     * once a replay finishes or an error is delivered to its callback.
     */
    private RequestCallbackData<JNIPositionContent[], ContentCallback> pendingRequest = null;
    /**
     * Runs on the main looper, so every branch below touches fields from one thread. Unlisted
     * codes are ignored.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                case 112:
                case 600:
                case 90071:
                case 90072:
                    // Null until openBook succeeds, so download messages that arrive earlier are
                    // dropped.
                    if (downloadManager != null) {
                        downloadManager.handleMessage(msg);
                    }
                    break;
                case 410:
                    openBook(null);
                    break;
                case 90004:
                    catalogReady = false;
                    loadCatalog(true);
                    break;
                case 90050:
                case 90009:
                case 90010:
                    // For book types 10 and 9, arg2 is passed unchanged; for any other type it is
                    // raised by one. For example, arg2 4 requests chapter 5.
                    if (readBook != null && readBook.getBookProperty() != null && (readBook.getBookProperty().getBookType() == 10 || readBook.getBookProperty().getBookType() == 9)) {
                        downloadChapter(msg.arg1, msg.arg2);
                    } else {
                        downloadChapter(msg.arg1, msg.arg2 + 1);
                    }
                    break;
                case 90056:
                    // Only books of type 24 get arg2 + 1 as the chapter; every other type sends
                    // the fixed value -9527.
                    requestChapterToken(msg.arg1, isEpubBook() ? msg.arg2 + 1 : -9527, false);
                    break;
                case 90057:
                    verifyDrm();
                    break;
                case 90058:
                    // Same as the branch above but forced, and its success replays with 90058
                    // instead of 90056.
                    requestChapterToken(msg.arg1, isEpubBook() ? msg.arg2 + 1 : -9527, true);
                    break;
                case 90063:
                    if (downloadManager != null) {
                        // In free-listen mode, types 10 and 5 stop here with a fee error; the
                        // return leaves handleMessage without buying.
                        if (TTSInstance.isFreeListen() && readBook != null && readBook.getBookProperty() != null && (readBook.getBookProperty().getBookType() == 10 || readBook.getBookProperty().getBookType() == 5)) {
                            notifyError(90009, -1, APP.getString(R.string.tts_need_fee), null);
                            return;
                        }
                        if (readBook != null && readBook.getBookItem() != null) {
                            downloadManager.buyBook(readBook.getBookItem().mBookID, readBook.getBookItem().mName);
                        }
                    }
                    break;
                case 90067:
                    downloadSerializedEpubRes();
                    break;
            }
        }
    };
    protected String filePath;
    protected Book_Property bookProperty;
    private BookContext readBook;
    private TTSPlayState readerContext;
    private CatalogDownload catalogDownload;
    private ChapterDownloader downloadManager;
    private boolean catalogReady;
    int lastFeeChapter = -1;
    private String token;
    protected String bookKey;
    boolean tokenRequested = false;

    /**
     * Returns a DRM path only for type 5 books whose DRM file already exists; otherwise openBook
     * receives null.
     */
    private String getDrmFilePath() {
        if (bookProperty == null)
            return null;
        int bookType = bookProperty.getBookType();

        if (bookType != 5)
            return null;

        String drmPath = DrmFileHelper.getDrmFilePath(bookProperty.getBookId());

        if (FILE.isExist(drmPath))
            return drmPath;

        return null;
    }

    private boolean isEpubBook() {
        return bookProperty != null && bookProperty.getBookType() == 24;
    }

    /**
     * Checks run in order: network first, then a duplicate guard that depends on the book type. On
     * success the parked request is replayed with the same code that started this call, so
     * reGetContent compares against 90058 for forced requests and 90056 otherwise.
     */
    private final void requestChapterToken(int bookId, int chapter, boolean forceRequest) {
        if (Device.getNetType() == -1) {
            notifyError(90009, -1, APP.getString(R.string.online_net_error_tip), null);
            return;
        }
        if (isEpubBook()) {
            if (lastFeeChapter == chapter)
                return;
        } else
        {
            if (tokenRequested)
                return;
        }
        OpenBookUploader.getInstance().appendLog("chapFee,onJNIEventDRMTokenInner,bookId=" + bookId + ",chapter=" + chapter);
        ChapterTokenRequest request = new ChapterTokenRequest(bookId, chapter, forceRequest);
        BookShelfManager.getInstance().addTask(request, new DownloadObserver() {
            @Override
            public void update(DownloadTask task, boolean isSuccess, Object obj) {
                if (isSuccess) {
                    if (forceRequest)
                        retryContentRequest(90058);
                    else  retryContentRequest(90056);
                } else {
                    // A type 24 chapter whose token cannot be fetched is treated as a stale file:
                    // it is deleted and downloaded again.
                    if (isEpubBook()) {
                        String serializedEpubChapPathName = PATH.getSerializedEpubChapPathName(bookId, chapter);
                        if (FILE.isExist(serializedEpubChapPathName)) {
                            FILE.delete(serializedEpubChapPathName);
                        }
                        downloadChapter(bookId, chapter);
                    } else {
                        notifyError(90056, -1, "\u83b7\u53d6token\u5931\u8d25", null);
                    }
                }
            }
        });
    }

    /**
     * With no network, the time setup falls back straight to the phone clock instead of asking the
     * server.
     */
    private final void verifyDrm() {
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            initEngineTime(null, "NET_TYPE_INVALID=true");
            return;
        }
        DRMHelper drmHelper = new DRMHelper();
        drmHelper.setCallback(new DrmCallback() {
            @Override
            public void onComplete(final String token) {
                // DRMHelper callbacks are moved to the UI thread because initEngineTime replays
                // pendingRequest, which the handler also uses.
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initEngineTime(token, "onComplete");
                    }
                });
            }

            @Override
            public void onError(final String errorType) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty error type does nothing, so the parked request stays waiting.
                        if (!TextUtils.isEmpty(errorType)) {
                            String errorStr;
                            // Long error text is cut to 500 characters; an 800-character message
                            // keeps its first 500.
                            if (errorType.length() > 500) {
                                errorStr = errorType.substring(0, 500);
                            } else {
                                errorStr = errorType;
                            }
                            initEngineTime(null, "onError=" + errorStr);
                        }
                    }
                });
            }
        });
        drmHelper.requestTime();
    }

    /**
     * The guards run in order: a free-listen fee error for type 5, then the network check, then a
     * silent return before openBook. In paid mode, types 10 and 9 stop playback instead of
     * downloading. The third argument requests paid download whenever free-listen is off.
     */
    private final void downloadChapter(final int bookId, final int chapter) {
        if (TTSInstance.isFreeListen() && readBook != null && readBook.getBookProperty() != null && readBook.getBookProperty().getBookType() == 5) {
            notifyError(90009, -1, APP.getString(R.string.tts_need_fee), null);
            return;
        }
        if (Device.getNetType() == -1) {
            notifyError(90009, -1, APP.getString(R.string.online_net_error_tip), null);
            return;
        }
        if (downloadManager == null)
            return;
        if (!TTSInstance.isFreeListen() && readBook != null && readBook.getBookProperty() != null && (readBook.getBookProperty().getBookType() == 10 || readBook.getBookProperty().getBookType() == 9)) {
            TTSInstance.stopPlay();
            TTSInstance.resetState();
            VoicePlayer.getInstance().setPlayState(4, false);
            return;
        }
        downloadManager.downloadChapter(bookId, chapter, !TTSInstance.isFreeListen(), new ChapterDownloader.ChapterDownloadListener() {
            @Override
            public void onSuccess(int bookId, int chapter) {
                retryContentRequest(90009);
            }

            @Override
            public void onFinish() {
                // In free-listen mode the parked callback is told which chapter finished, using
                // the outer bookId and chapter, and playback keeps going. Otherwise playback is
                // stopped and reset.
                if (TTSInstance.isFreeListen()) {
                    if (pendingRequest != null) {
                        ((ContentCallback) pendingRequest.getCallback()).onChapterDownloaded(bookId, chapter);
                    }
                    return;
                }
                TTSInstance.stopPlay();
                TTSInstance.resetState();
                VoicePlayer.getInstance().setPlayState(4, false);
            }

            @Override
            public void onFail(int reason, String msg, Object extra) {
                notifyError(90009, reason, msg, extra);
            }
        });
    }

    /**
     * Tries the server token first. If there is no token or setMemTime fails, it uses the device
     * clock in whole seconds; for example, 12,345 ms becomes 12. A zero result replays the request
     * parked under 90057.
     */
    private boolean initEngineTime(String token, String info) {
        int res = -1;
        if (!StringUtil.isEmpty(token)) {
            res = core.setMemTime(token);
        }
        if (res != 0) {
            res = core.setPhoneCurtTime(System.currentTimeMillis() / 1000);
        }
        if (res == 0) {
            retryContentRequest(90057);
        } else {
            notifyError(90057, 0, "", null);
        }
        return res == 0;
    }

    /**
     * With forceUpdate, a false return from requestCatalog posts 2 and stops. A true return, or no
     * catalogDownload, falls through and opens with the current data, and onSuccess later reopens
     * through loadCatalog(false).
     */
    private final void loadCatalog(boolean forceUpdate) {
        if (forceUpdate) {
            if (catalogDownload != null && !catalogDownload.requestCatalog(new CatalogDownload.CatalogCallback() {
                @Override
                public void onLoaded(List<ChapterItem> items) {

                }

                @Override
                public void onSuccess(List<ChapterItem> items) {
                    loadCatalog(false);
                }

                @Override
                public void onFail(int code, String msg) {
                    if (liveData != null) {
                        liveData.postValue(3, msg);
                        liveData = null;
                    }
                }
            })) {
                if (liveData != null) {
                    liveData.postValue(2);
                }
                return;
            }
        }

        // The completion flag from a CatalogBook is pushed to the engine and mirrored into the
        // item as 1 or 0. The instanceof test is false for null, so this runs safely before the
        // null check.
        if (readBook instanceof CatalogBook) {
            engineCore.setCatalogStatus(((CatalogBook) readBook).isCompleted());
            if (readBook.getBookItem() != null)
                readBook.getBookItem().mBookOverStatus = ((CatalogBook) readBook).isCompleted() ? 1 : 0;
        }
        if (readBook == null) {
            if (liveData != null) {
                liveData.postValue(3);
                liveData = null;
            }
            return;
        }

        // A stored status of 1 marks the catalog complete even for books that are not CatalogBook.
        if (readBook.getBookItem() != null && readBook.getBookItem().mBookOverStatus == 1) {
            engineCore.setCatalogStatus(true);
        }

        engineCore.setCatalogUpdated();
        if (readBook.getBookItem() != null)
            readBook.getBookItem().mChapterCount = readBook.getChapterCount();
        readBook.open(bookKey);

        // For the recoverable codes below, liveData is kept, so a later retryContentRequest, which
        // calls loadCatalog while catalogReady is false, or notifyError can still deliver the
        // final result.
        if (!readBook.isOpened()) {
            int jniCode = EngineBaseCore.mapCodeInJava(engineCore.getOpenError().code);
            switch (jniCode) {
                case 90056:
                case 90057:
                case 90058:
                case 90067:
                case 90009:
                case 90063:
                    break;
                default:
                    if (liveData != null) {
                        liveData.postValue(3);
                        liveData = null;
                    }
                    break;
            }
        } else {
            // catalogReady becomes true only here; from then on, retries replay the parked request
            // instead of reopening the book.
            catalogReady = true;
            if (liveData != null) {
                liveData.postValue(1);
                liveData = null;
            }
        }
    }

    /**
     * Type 5 chapters go through appendEpub, which takes no error holder, so zlError is left
     * untouched for them.
     */
    public boolean appendChapter(String chapterId, int bookType, ZLError zlError) {
        if (bookType == 5) {
            return engineCore.appendEpub(chapterId);
        }
        return engineCore.appendChap(chapterId, zlError);
    }

    public EngineBaseCore getEngineCore() {
        return engineCore;
    }

    public core getCore() {
        return engineCore;
    }


    /**
     * Out-of-range indexes return null; with 20 catalog entries, location 20 gives null. A null
     * position on a trial-flagged book posts 90063, which routes through the handler into the
     * purchase branch.
     */
    public String getPositionByCatalog(int location) {
        if (location >= engineCore.getCatalogCount() || location < 0) {
            return null;
        }
        String str = engineCore.createPositionByCatalog(location, false);
        if (str == null && readBook.getBookProperty().isZYEpubTrail()) {
            handler.sendEmptyMessage(90063);
        }
        return str;
    }

    /**
     * Preloads the chapter after the catalog index: location 3 asks for chapter 4.
     */
    public void requestDownloadChapter(int location) {
        if (downloadManager != null)
            downloadManager.preloadChapter(bookProperty.getBookId(), location + 1);
    }

    /**
     * Builds the parked form of a content request, keeping the same position, direction and count.
     * A replay that still fails with the same code that was just resolved reports an error and
     * returns true so the request is dropped. Any other failure code returns false and stays
     * parked.
     */
    public RequestCallbackData<JNIPositionContent[], ContentCallback> createContentRequest(String location,
                                                                                          LoadDirction direction, int count, ContentCallback callback) {
        if (callback == null)
            return null;
        return new RequestCallbackData<JNIPositionContent[], ContentCallback>(callback) {
            @Override
            public boolean reGetContent(int fixCode) {
                JNIPositionContent[] jniPositionContents;
                int code;
                ZLError error = new ZLError();
                jniPositionContents = engineCore.getTTSContent(location, direction.ordinal(), 10000,
                        count, true, error);
                if (jniPositionContents != null) {
                    callback.onContent(jniPositionContents);
                    return true;
                }
                code = EngineBaseCore.mapCodeInJava(error.code);
                if (code == fixCode) {
                    callback.onError(0, "\u83b7\u53d6\u7ae0\u8282\u5185\u5bb9\u5931\u8d25\uff01", null);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Returns null when already at the first entry: index 0 gives -1.
     */
    public String getPrevChapterPosition() {
        int prevIndex = getCurrentCatalogIndex() - 1;
        if (prevIndex >= 0)
            return getPositionByCatalog(prevIndex);
        return null;
    }

    /**
     * A non-negative chapter index from the play state wins; otherwise the engine's current
     * catalog index is used.
     */
    public int getCurrentCatalogIndex() {
        return readerContext.getChapterIndex() >= 0 ? readerContext.getChapterIndex() : engineCore.getCatalogIndexCur();
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns null past the last entry: with 20 entries, current index 19 gives 20, which is not
     * below the count.
     */
    public String getNextChapterPosition() {
        int nextIndex = getCurrentCatalogIndex() + 1;
        if (nextIndex < engineCore.getCatalogCount())
            return getPositionByCatalog(nextIndex);
        return null;
    }

    /**
     * Without a callback, a null or empty result is returned as is, and the callback flag passed
     * to the engine is false. With a callback, listed codes park the request and call onWaiting;
     * 510 and -1 report errors; any other code returns null without notifying the callback.
     */
    public JNIPositionContent[] getTtsContent(String position, LoadDirction direction, int count, ContentCallback callback) {
        pendingRequest = null;
        if (position == null)
            return null;
        int jniCode = -1;
        JNIPositionContent[] jniPositionContents;
        ZLError error = new ZLError();
        jniPositionContents = engineCore.getTTSContent(position, direction.ordinal(), 10000,
                count, callback != null, error);
        if (jniPositionContents == null || jniPositionContents.length == 0) {
            if (callback == null)
                return jniPositionContents;
            jniCode = EngineBaseCore.mapCodeInJava(error.code);
            switch (jniCode) {
                case 90009:
                case 90063:
                case 90067:
                case 90056:
                case 90057:
                case 90058:
                    pendingRequest = createContentRequest(position, direction, count, callback);
                    callback.onWaiting();
                    break;
                case 510:
                    callback.onError(510, APP.getString(R.string.tts_already_is_last_chapter), null);
                    break;
                case -1:
                    callback.onError(0, "", null);
                    break;
            }
            return null;
        }
        return jniPositionContents;
    }

    /**
     * Downloads the shared resource to the version-0 path, and the progress dialog is hidden on
     * every outcome. On success, if the catalog is not ready, the file is absent and checkPubRes
     * passes, it just reopens the book. Otherwise the file is renamed to its real version; version
     * 3 moves it to the path for (bookId, 3). A failed rename still counts as success if that
     * target already exists.
     */
    void downloadSerializedEpubRes() {
        final int bookId = readBook.getBookProperty().getBookId();
        String url = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + bookId;
        final String resPathName = PATH.getSerializedEpubResPathName(bookId, 0);
        try {
            EpubResRequest request = new EpubResRequest(bookId, url, resPathName);
            BookShelfManager.getInstance().addTask(request, new DownloadObserver() {
                @Override
                public void update(DownloadTask task, boolean isSuccess, Object obj) {
                    APP.hideProgressDialog();
                    if (isSuccess) {
                        if (!catalogReady && !FILE.isExist(resPathName)) {
                            if (SerializedEpubChecker.checkPubRes(bookId)) {
                                loadCatalog(false);
                                return;
                            }
                        }
                        int pubResVersion = core.getSerialEpubPubResVersion(resPathName);
                        String dst = PATH.getSerializedEpubResPathName(bookId, pubResVersion);
                        isSuccess = FILE.rename(resPathName, dst);
                        if (!isSuccess) {
                            isSuccess = FILE.isExist(dst);
                        }
                        if (isSuccess)
                            retryContentRequest(90067);
                    }
                    if (!isSuccess) {
                        notifyError(90067, 0, "", null);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * A failed open posts 3, but liveData is still stored below. The downloaders are created once,
     * guarded by catalogDownload. Message 410 calls this with null, which clears any stored
     * receiver.
     */
    public void openBook(MsgLiveData<Object> liveData) {

        if (engineCore.openBook(filePath, getDrmFilePath()) != 0) {
            if (liveData != null) {
                liveData.postValue(3);
            }
        } else {
            if (catalogDownload == null) {
                downloadManager = ChapterDownloader.create(readerContext.bookContext);
                catalogDownload = CatalogDownload.create(readerContext.bookContext);
            }
        }
        this.liveData = liveData;
    }

    /**
     * Stops playback and shows a toast only when nothing is waiting; the toast uses msg, or a
     * stock failure text when msg is empty. Otherwise both a stored liveData and a parked callback
     * can receive the error, and each is cleared afterward.
     */
    void notifyError(int codeType, int code, String msg, Object extra) {
        if (liveData == null && pendingRequest == null) {
            if (TTSInstance.getInstance() != null && TTSInstance.getInstance().player != null) {
                TTSInstance.getInstance().player.stop(BID.TTSStopBy.notRecord, true, 2);
            }
            if (msg != null && msg.length() > 0) {
                APP.showToast(msg);
            } else {
                PluginRely.showToast(R.string.str_tts_play_failed);
            }
        }
        if (liveData != null) {
            liveData.postValue(3, msg);
            liveData = null;
        }
        if (pendingRequest != null && pendingRequest.getCallback() != null) {
            pendingRequest.getCallback().onError(code, msg, extra);
            pendingRequest = null;
        }
    }

    /**
     * jniCode is the code being resolved, and it is passed on so reGetContent can spot a repeat of
     * that same failure.
     */
    void retryContentRequest(int jniCode ) {
        if (!catalogReady) {
            loadCatalog(false);
        } else {
            if (pendingRequest != null) {
                if (pendingRequest.reGetContent(jniCode))
                    pendingRequest = null;
            }
        }
    }

    /**
     * Also breaks the play state's back reference to this manager. Methods that read readerContext
     * cannot be used after this call.
     */
    public void release() {
        if (getEngineCore() != null) {
            getEngineCore().close();
        }
        readBook = null;
        if (readerContext != null) {
            readerContext.engineManager = null;
            readerContext = null;
        }
    }

    /**
     * Field initializers run first, so handler already exists when the core's JNIHandler captures
     * it. bookProperty is read from the file once, here. The engine core is shared with the play
     * state's bookContext, which also becomes readBook.
     */
    public EngineManager(TTSPlayState playState) {
        this.readerContext = playState;
        engineCore = new EngineBaseCore(new JNIHandler() {
            @Override
            public android.os.Handler getHandler() {
                return handler;
            }
        });
        engineCore.setTokenLoader(this);
        filePath = playState.bookItem.getFilePath();
        bookProperty = LayoutCore.getFileBookProperty(filePath);
        bookKey = playState.getBookKey();
        readerContext.bookContext.setEngineCore(engineCore);
        readBook = readerContext.bookContext;
    }

    /**
     * Affects only the next openBook; bookProperty is not recomputed.
     */
    public void setFilePath(String path) {
        filePath = path;
    }

    /**
     * Returns the token bytes at once. The token text is stored later on the UI thread, so the
     * field may lag behind this call.
     */
    @Override
    public byte[] loadToken(int pos, int bookId) {
        StringBuilder token = new StringBuilder();
        byte[] res = ChapterTokenRequest.loadToken(pos, bookId, token);
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EngineManager.this.token = token.toString();
            }
        });
        return res;
    }

    /**
     * Holds the callback for a parked request. The base reGetContent returns true, which makes
     * retryContentRequest drop the request.
     */
    public static abstract class RequestCallbackData<T, C> {
        RequestCallbackData(C callback) {
            this.callback = callback;
        }

        C callback = null;

        public C getCallback() {
            return callback;
        }

        public boolean reGetContent( int msgType) {

            return true;
        }

    }
}
