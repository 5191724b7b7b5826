/*
 * Opens a book through the layout core and keeps retrying until its content is open. openBook
 * opens the BookContext and creates the chapter and catalog downloaders. loadCatalog then loads
 * the catalog and opens the content, posting 1 to the live data on success and 2 when the catalog
 * request is not taken; reportError posts 3 with a ReadState on failure. The core sends its needs
 * (chapters, chapter or DRM tokens, EPUB resources) as messages to the main-thread handler, which
 * starts the matching download or request, and successes lead back to loadCatalog until bookOpened
 * is set. resultLiveData is shared by all these paths: openBook and onSurfaceChanged set it, and
 * posting 1 or 3 clears it, so later outcomes reach no receiver.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.highlight.ICoreDrawCallback;
import com.torbedor.iReader.JNI.highlight.MarkLineInfo;
import com.torbedor.iReader.JNI.highlight.MarkRenderDrawParam;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.DrmCallback;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubChecker;
import com.torbedor.iReader.read.Book.BookContext;
import com.torbedor.iReader.read.Book.CatalogBook;
import com.torbedor.iReader.read.TtsNew.download.CatalogDownload;
import com.torbedor.iReader.read.TtsNew.download.ChapterDownloader;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.ui.bean.ReadState;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fendevia.request.BookShelfManager;
import fendevia.request.ChapterTokenRequest;
import fendevia.request.EpubResRequest;
import fendevia.download.DownloadObserver;
import fendevia.download.DownloadTask;
import fendevia.upload.OpenBookUploader;
import fendevia.openbook.OpenBookReport;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubChecker;
import com.torbedor.report.report.ReportField;

/**
 * Implements JNITokenLoader, so the layout core calls loadToken on this object when it needs a
 * chapter token.
 */
public class ReaderController implements JNITokenLoader {

    /**
     * Sent with every error report and replaceable through setBookPath.
     */
    protected String bookPath;
    protected String bookTitle;
    /**
     * Read from the file in the constructor and null-checked before each use; isSerialEpub tests
     * its book type against 24.
     */
    protected Book_Property bookProperty;
    public BookContext book;
    /**
     * Stays null when BookContext.create returns null, because the constructor returns before
     * building it.
     */
    public LayoutCore layoutCore = null;
    /**
     * Receives the open outcome: 1 when content opens, 2 when the catalog request is not taken, 3
     * with a ReadState on error; set to null after posting 1 or 3.
     */
    private MsgLiveData<ReadState> resultLiveData = null;
    /**
     * Set true only after openContent succeeds and reset by message 90004; retryLoadCatalog does
     * nothing while it is true.
     */
    private boolean bookOpened;//图书是否已打开
    /**
     * Created only in openBook after a successful book.open, so until then the handler skips the
     * messages that need it.
     */
    private ChapterDownloader ttsChapterDownloader;
    /**
     * Created in the same step as ttsChapterDownloader; while it is null, loadCatalog skips the
     * catalog request and opens content directly.
     */
    private CatalogDownload catalogDownload;
    /**
     * While set, handleMessage hands every message here instead of running its own switch.
     */
    private MessageInterceptor messageInterceptor;//消息拦截

    /**
     * Wires the core to this controller: the JNIHandler returns the main-thread handler, so core
     * events arrive in handleMessage, and this object is registered as the token loader.
     */
    public ReaderController(String bookPath, String bookTitle, JNIEventCallback eventCallback) {
        this.book = BookContext.create(bookPath);
        if (book == null) {
            return;
        }
        layoutCore = new LayoutCore(new JNIHandler() {
            @Override
            public Handler getHandler() {
                // handler is an instance field initializer, which runs before the constructor
                // body, so it is already set when the core asks for it.
                return handler;
            }
        });
        layoutCore.setTokenLoader(this);
        layoutCore.setEventCallback(eventCallback);
        layoutCore.enableDeJian();
        // drawCallback is also a field initializer, so it is set before this call.
        layoutCore.setCoreDrawCallback(drawCallback);
        this.bookPath = bookPath;
        // Read straight from the file rather than from book, so isSerialEpub and error reports can
        // use it before the book is opened.
        this.bookProperty = LayoutCore.getFileBookProperty(bookPath);
        // A null title becomes an empty string; loadCatalog later passes it to setBookName.
        this.bookTitle = bookTitle == null ? "" : bookTitle;
        this.book.setLayoutCore(layoutCore);
    }

    private boolean isSerialEpub() {
        // The handler uses this to choose the chapter number for token requests;
        // requestChapterToken uses it to choose its repeat guard and its failure path.
        return bookProperty != null && bookProperty.getBookType() == 24;
    }

    @Override
    public byte[] loadToken(int bookId, int chapId) {
        return ChapterTokenRequest.loadToken(bookId, chapId, new StringBuilder());
    }

    /**
     * Bound to the main looper, so core messages and the downloads and requests they start are all
     * handled on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (messageInterceptor != null) {
                messageInterceptor.intercept(msg);
                return;
            }
            switch (msg.what) {
                // Clears bookOpened so later retries are not skipped, then requests the catalog
                // again before reopening content.
                case 90004:
                    bookOpened = false;
                    loadCatalog(true);
                    break;
                case 90001:
                    openBook(resultLiveData);
                    break;
                case 90009:
                case 90010:
                case 90050:
                    // Book types 10 and 9 use arg2 unchanged; all other types add one, so arg2 4
                    // downloads chapter 5.
                    if (book != null && book.getBookProperty() != null && (book.getBookProperty().getBookType() == 10 || book.getBookProperty().getBookType() == 9)) {
                        downloadChapter(msg.arg1, msg.arg2);
                    } else {
                        downloadChapter(msg.arg1, msg.arg2 + 1);
                    }
                    break;
                case 90056:
                case 90058:
                    // For book type 24 the chapter is arg2 plus one, otherwise the fixed value
                    // -9527 is passed; message 90058 sets vipPrevious, which decides the code
                    // handed to the later retry.
                    requestChapterToken(msg.arg1, isSerialEpub() ? msg.arg2 + 1 : -9527, msg.what == 90058);
                    break;
                case 90067:
                    downloadEpubResource();
                    break;
                case 90057:
                    requestDrmToken();
                    break;
                // These codes go to the chapter downloader unchanged and are dropped if openBook
                // has not created it yet.
                case 111:
                case 112:
                case 600:
                case 90072:
                case 90071:
                    if (ttsChapterDownloader != null) {
                        ttsChapterDownloader.handleMessage(msg);
                    }
                    break;
                case 410: {
                    // Passing null makes openBook clear resultLiveData, so this open posts no
                    // outcome.
                    openBook(null);
                    break;
                }
                case 90063: {
                    if (ttsChapterDownloader != null) {
                        // Book types 10 and 5 are refused with cgepub13 before any whole-book
                        // download starts.
                        if (book != null && book.getBookProperty() != null && (book.getBookProperty().getBookType() == 10 || book.getBookProperty().getBookType() == 5)) {
                            reportError("cgepub13", null);
                            return;
                        }
                        if (book != null && book.getBookItem() != null) {
                            ttsChapterDownloader.downloadBook(book.getBookItem().mBookID, book.getBookItem().mName);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Starts at -1; requestChapterToken compares it with the requested chapter to skip a repeat
     * request for book type 24.
     */
    int feeChapterId = -1;

    private void downloadChapter(int bookId, int chapId) {
        // A net type of -1 is reported as cgepub5 before any download; requestDrmToken logs the
        // same value as NET_TYPE_INVALID.
        if (Device.getNetType() == -1) {
            reportError("cgepub5", "chapId：" + chapId);
            return;
        }
        if (ttsChapterDownloader == null) {
            return;
        }
        ttsChapterDownloader.downloadChapter(bookId, chapId, false, new ChapterDownloader.ChapterDownloadListener() {

            @Override
            public void onComplete(int bookId, int chapterId) {
                // A finished chapter triggers another attempt to open content, which returns at
                // once if the book is already open.
                retryLoadCatalog(90009);
            }

            @Override
            public void onNetError() {
                reportError("cgepub6", "chapId：" + chapId);
            }

            @Override
            public void onFail(int chapterId, String message, Object data) {
                reportError("cgepub7", "data：" + data.toString());
            }
        });
    }

    /**
     * Starts false; when true, requestChapterToken skips requests for books whose type is not 24.
     */
    boolean pendingCatalog;

    /**
     * Queues a chapter token request with BookShelfManager. On success it retries opening content;
     * on failure, book type 24 falls back to a whole-chapter download and other types report
     * cgepub9.
     */
    private final void requestChapterToken(int bookId, int chapId, final boolean vipPrevious) {
        if (Device.getNetType() == -1) {
            reportError("cgepub8", "chapId：" + chapId);
            return;
        }
        // Which guard applies depends on the type: book type 24 compares the chapter with
        // feeChapterId, while other types check pendingCatalog.
        if ((isSerialEpub() && feeChapterId == chapId) || (!isSerialEpub() && pendingCatalog)) {//已在处理中，不再请求token
            return;
        }
        // Adds the book and chapter to the open-book upload log before the request is queued.
        OpenBookUploader.getInstance().appendLog("chapFee,onJNIEventDRMTokenInner,bookId=" + bookId + ",chapter=" + chapId);
        final int finalBookId = bookId;
        final int finalChapId = chapId;
        ChapterTokenRequest chapterTokenRequest = new ChapterTokenRequest(bookId, chapId, vipPrevious);
        DownloadObserver observer = new DownloadObserver() {
            @Override
            public void update(DownloadTask downloadTask, boolean isSuccessful, Object resObj) {
                if (isSuccessful) {
                    if (vipPrevious) {
                        retryLoadCatalog(90058);
                    } else {
                        retryLoadCatalog(90056);
                    }
                } else {
                    if (isSerialEpub()) {
                        //删除已有章节文件，改为整章下载
                        String chapPathName = PATH.getSerializedEpubChapPathName(finalBookId, finalChapId);
                        // Deleting the partial chapter file first makes downloadChapter fetch it
                        // whole, and that download's completion retries the open.
                        if (FILE.isExist(chapPathName)) {
                            FILE.delete(chapPathName);
                        }
                        downloadChapter(finalBookId, finalChapId);
                        return;
                    }

                    reportError("cgepub9", "data：" + resObj.toString());
                }
            }
        };
        BookShelfManager.getInstance().execute(chapterTokenRequest, observer);
    }

    /**
     * Checks the network through the app context. With no network it still calls syncTime without
     * a token, which falls back to phone time and may retry the open, and it then reports cgepub10
     * in any case.
     */
    private final void requestDrmToken() {
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            syncTime(null, "NET_TYPE_INVALID=true");
            reportError("cgepub10", null);
            return;
        }
        DRMHelper helper = new DRMHelper();
        helper.setCallback(new DrmCallback() {
            @Override
            public void onComplete(final String input) {
                // DRMHelper results are moved to the UI thread, so syncTime and the retry run on
                // the same thread as the handler's work.
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncTime(input, "onComplete");
                    }
                });
            }

            @Override
            public void onError(final String errorMsg) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty error message is ignored, so there is no retry and no report;
                        // longer messages are cut to their first 500 characters.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            syncTime(null, "onError=" + (errorMsg.length() > 500 ? errorMsg.substring(0, 500) : errorMsg));
                        }
                    }
                });
            }
        });
        helper.requestTime();
    }

    //先用下载的时间调用setMemTime，失败则用手机时间调用setPhoneCurtTime
    //return true:时间设置成功
    private boolean syncTime(String drmTokenRaw, String endPoint) {
        // Starting at -1 means a missing token skips setMemTime and goes straight to phone time,
        // which is passed in seconds: 5,500 ms becomes 5.
        int status = -1;
        if (!StringUtil.isEmpty(drmTokenRaw)) {
            status = core.setMemTime(drmTokenRaw);
        }
        if (status != 0) {
            status = core.setPhoneCurtTime(System.currentTimeMillis() / 1000);
        }
        // Only status 0 counts as success and retries the open; any other status is reported as
        // cgepub11 with its value.
        if (status == 0) {
            retryLoadCatalog(90057);
        } else {
            reportError("cgepub11", "status：" + status);
        }
        return status == 0;
    }

    /**
     * With needChapterDownloadComplete and a catalog downloader, the catalog is requested first
     * and onSuccess calls this method again with false. Otherwise it pushes the catalog state to
     * the core and tries to open content.
     */
    private void loadCatalog(boolean needChapterDownloadComplete) {
        if (needChapterDownloadComplete && catalogDownload != null) {
            boolean handled = catalogDownload.requestCatalog(new CatalogDownload.CatalogCallback() {
                @Override
                public void onSuccess(List<ChapterItem> items) {
                    loadCatalog(false);
                }

                @Override
                public void onLoaded(List<ChapterItem> items) {

                }

                @Override
                public void onFail(int catalogStatus, String errorMsg) {
                    reportError("cgepub3", "errorMsg:" + errorMsg);
                }
            });
            // When the downloader does not take the request, 2 is posted and no content is opened;
            // resultLiveData is left set.
            if (!handled) {
                if (resultLiveData != null) {
                    resultLiveData.postValue(2);
                }
                return;
            }
        }
        if (book == null) {
            return;
        }
        // For a CatalogBook its isBookOver result goes to the core and is copied to the book item
        // as 1 or 0; any book item with status 1 also sets the core's catalog status to true.
        if (book instanceof CatalogBook) {
            layoutCore.setCatalogStatus(((CatalogBook) book).isBookOver());
            if (book.getBookItem() != null) {
                book.getBookItem().mBookOverStatus = ((CatalogBook) book).isBookOver() ? 1 : 0;
            }
        }
        if (book.getBookItem() != null && book.getBookItem().mBookOverStatus == 1) {
            layoutCore.setCatalogStatus(true);
        }
        // Marks the catalog as updated on the core before openContent is called.
        layoutCore.setCatalogUpdated();
        book.getBookItem().mChapterCount = book.getChapterCount();
        //设置书籍名称
        book.setBookName(bookTitle);
        if (book.openContent()) {
            bookOpened = true;
            if (resultLiveData != null) {
                resultLiveData.postValue(1);
                resultLiveData = null;
            }
        } else {
            ZLError error = layoutCore.getOpenError();

            // The mapped codes listed here are ones the handler also acts on, so they end without
            // a report and wait for that message's download or request; every other code is
            // reported as cgepub4.
            switch (EngineBaseCore.mapCodeInJava(error.code)) {
                case 90009:
                case 90056:
                case 90058:
                case 90057:
                case 90063:
                case 90067:
                    return;
                default:
                    reportError("cgepub4", "errorCode=" + error.code);
                    return;
            }
        }
    }

    /**
     * Downloads the book's EPUB resource to the path for version 0. On success it renames the file
     * to the path for the version the core reads from it, then retries the open.
     */
    void downloadEpubResource() {
        final int bookId = book.getBookProperty().getBookId();
        String url = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + bookId;
        final String resPath = PATH.getSerializedEpubResPathName(bookId, 0);
        try {
            EpubResRequest request = new EpubResRequest(bookId, url, resPath);
            DownloadObserver observer = new DownloadObserver() {
                @Override
                public void update(DownloadTask downloadTask, boolean isSuccessful, Object resObj) {
                    // The progress dialog is hidden whatever the outcome.
                    APP.hideProgressDialog();
                    boolean renamedSuccess = isSuccessful;
                    if (isSuccessful) {
                        //第一步：检测是否已开通
                        if (!bookOpened) {
                            // Before the book is open, a missing file for a book that is already
                            // activated skips the rename and goes straight to loading the catalog
                            // and content.
                            boolean resFileExist = FILE.isExist(resPath);
                            if (!resFileExist && SerializedEpubChecker.isActivated(bookId)) {
                                loadCatalog(false);
                                return;
                            }
                        }

                        //第二步：重命名文件
                        int version = core.getSerialEpubPubResVersion(resPath);
                        // If the core reads version 3, the file moves from the version-0 path to
                        // the version-3 path; a failed rename still counts as success when the
                        // version-3 file already exists.
                        String newPath = PATH.getSerializedEpubResPathName(bookId, version);
                        renamedSuccess = FILE.rename(resPath, newPath);
                        if (!renamedSuccess) {
                            //文件已经存在，认为是版本已经存在
                            renamedSuccess = FILE.isExist(newPath);
                        }

                        if (renamedSuccess) {
                            retryLoadCatalog(90067);
                        }
                    }
                    // A failed download and a failed rename both end in cgepub12.
                    if (!renamedSuccess) {
                        reportError("cgepub12", "data:" + resObj.toString());
                    }
                }
            };
            BookShelfManager.getInstance().execute(request, observer);
        } catch (Exception e) {
            // Exceptions from building or queuing the request are only logged, and nothing is
            // posted to the live data.
            LOG.E("Exception:", e.getMessage());
        }
    }

    /**
     * Shared retry after a download or request succeeds; once bookOpened is true it returns, so
     * late callbacks do not open content again.
     */
    void retryLoadCatalog(int expectError) {
        if (bookOpened) {
            return;
        }
        loadCatalog(false);
    }

    public void attachFragment(BookBrowserFragment fragment) {
        // Gives the fragment's config manager this controller's layout core.
        fragment.initConfigMgr(layoutCore);
    }

    /**
     * If the book was opened earlier but its content is not open yet, it reloads the catalog and
     * content. If both are open, it does nothing. Otherwise it opens the book, and on status 0
     * sets up the catalog, records the book id as the reading book and creates the downloaders.
     */
    public void openBook(MsgLiveData<ReadState> liveData) {
        // Set first so the loadCatalog branch below posts its outcome to this receiver.
        resultLiveData = liveData;
        if (book.isOpened() && !bookOpened) {
            loadCatalog(true);
            return;
        }
        if (book.isOpened()) {
            return;
        }
        int openBookStatus = book.open();
        if (openBookStatus != 0) {
            // Any non-zero status from book.open is reported as cgepub2 with its value.
            reportError("cgepub2", "result:" + openBookStatus);
        } else {
            if (book instanceof CatalogBook) {
                ((CatalogBook) book).initCatalog();
            }
            com.torbedor.iReader.app.ReadingBook.bookId = book.getBookItem().mBookID;
            // The two downloaders are created together, so a non-null catalogDownload means both
            // exist and a repeat open keeps them.
            if (catalogDownload == null) {
                ttsChapterDownloader = ChapterDownloader.create(book);
                catalogDownload = CatalogDownload.create(book);
            }
        }
        // Set again at the end, because a reportError during open clears it; later outcomes still
        // reach liveData.
        resultLiveData = liveData;
    }

    public void onSurfaceChanged(int width, int height, MsgLiveData<ReadState> liveData) {
        // Replaces the receiver before passing the new size to the core.
        resultLiveData = liveData;
        layoutCore.onSurfaceChange(width, height);
    }

    /**
     * Every error is queued as a report. The live data, if set, gets state 3 with the code and any
     * non-empty extra, and is then cleared, so only the first error of an attempt is posted.
     */
    void reportError(String errorCode, String extra) {
        uploadOpenBookReport(errorCode, extra);
        if (resultLiveData != null) {
            ReadState readState = new ReadState();
            readState.setErrorCode(errorCode);
            if (!TextUtils.isEmpty(extra)) {
                readState.setExtra(extra);
            }
            resultLiveData.postValue(3, readState);
            resultLiveData = null;
        }
    }


    /**
     * Reports the failure to the log server: the scene the error code stands for, and for a store
     * book its id, so that its bad local files go into the report and are fetched again.
     */
    private void uploadOpenBookReport(String errorCode, String extra) {
        // Maps the error code to a report scene; codes outside the listed ones, such as cgepub11
        // from syncTime or cgepub13, fall to SCENE_ERROR.
        int scene;
        switch (errorCode) {
            case "cgepub2":
            case "cgepub4":
                scene = OpenBookReport.SCENE_OPEN_FAIL;
                break;
            case "cgepub5":
            case "cgepub6":
            case "cgepub7":
                scene = OpenBookReport.SCENE_CHAP_FAIL;
                break;
            case "cgepub8":
                scene = OpenBookReport.SCENE_DRM_NO_NET;
                break;
            case "cgepub9":
            case "cgepub10":
                scene = OpenBookReport.SCENE_DRM_RETRY;
                break;
            default:
                scene = OpenBookReport.SCENE_ERROR;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(OpenBookReport.KEY_SCENE_REASON, String.valueOf(scene));
        // Joins the code and the extra with a comma, so cgepub11 with status：-1 becomes
        // cgepub11,status：-1; a null extra leaves the code alone.
        params.put(OpenBookReport.KEY_ERROR_MSG, errorCode + (extra == null ? "" : "," + extra));
        params.put(OpenBookReport.KEY_BOOK_PATH, bookPath);
        int bookId = bookProperty == null ? 0 : bookProperty.getBookId();
        // The book id and the serialized mark are added only when the file properties give a
        // positive id.
        if (bookId > 0) {
            params.put(OpenBookReport.KEY_BOOK_ID, String.valueOf(bookId));
            params.put(OpenBookReport.KEY_SERIALIZED_EPUB_MARK, SerializedEpubChecker.isSerialized(bookId) ? "1" : "0");
        }
        OpenBookUploader.getInstance().enqueueUpload(new OpenBookReport(new ReportField(OpenBookReport.REPORT_TYPE, "open book fail"), params).build());
    }

    /**
     * Removes all pending handler messages and callbacks, so no queued core event starts a
     * download after release; the interceptor is dropped as well.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        messageInterceptor = null;
    }

    /**
     * Draw hooks registered with the core. Each one is empty or returns null, an empty array or
     * false, so no marks, triggers, magnifier or dictionary support are added.
     */
    private ICoreDrawCallback drawCallback = new ICoreDrawCallback() {
        @Override
        public void correctMarkParargaphAttrBeforeDrawPage(int currentIndex, long parargaphId, int markStart, int markEnd,
                                                           int needClearAndUnderline) {
        }

        @Override
        public RectF drawActionTrigger(Canvas canvas, MarkRenderDrawParam paramLeft) {
            return null;
        }

        @Override
        public void drawActiveImageEffect(Canvas canvas, RectF rectUnderline) {
        }

        @Override
        public void drawAfterRend(Canvas canvas, MarkRenderDrawParam paramLeft) {
        }

        @Override
        public void drawBeforeRend(Canvas canvas, MarkRenderDrawParam paramLeft) {
        }

        @Override
        public void drawDecorationAfterDrawPage(Canvas canvas, String extId,
                                                String info) {
        }

        @Override
        public void drawGalleryImageEffect(Canvas canvas, RectF rectUnderline, int startRenderPosition, int endRenderPosition) {
        }

        @Override
        public void drawHand(Canvas canvas) {
        }

        @Override
        public void drawMagnifier(Bitmap bm, Canvas cm, int m, int height, float m3) {
        }

        @Override
        public void drawMagnifierView(View view, Canvas canvas, int m, int height, float m3) {
        }

        @Override
        public void drawPageBegin() {
        }

        @Override
        public void drawPageEnd() {
        }

        @Override
        public RectF drawParagraphTrigger(Canvas canvas, MarkRenderDrawParam paramLeft) {
            return null;
        }

        @Override
        public RectF[] drawParagraphTriggerNew(Canvas canvas, MarkRenderDrawParam paramLeft,
                                               int startRect, int rectEnd) {
            return new RectF[0];
        }

        @Override
        public void drawPicture(Canvas canvas) {
        }

        @Override
        public void drawSelectRend(Canvas canvas, RectF rectLeft, RectF rectRight, int isVertical) {
        }

        @Override
        public void drawTurnPageArea(Canvas canvas) {
        }

        @Override
        public boolean isSupportDict() {
            return false;
        }

        @Override
        public void notifyJavaHighlighter(int charIndex) {
        }

        @Override
        public void onDrawPageAdItem(PageView pageView, JNIAdItem adItem) {
        }

        @Override
        public void requestRefreshView() {
        }

        @Override
        public Picture getPicture() {
            return null;
        }

        @Override
        public void setDrawVisibility(boolean noDrawPage) {
        }

        @Override
        public void setHighlightTurnPagePoints(float espaceX, float espaceY, float rectWidth, float rectHeight) {
        }

        @Override
        public void setPageClipRect(RectF pageClipRect) {
        }

        @Override
        public void setPoints(PointF paramPointF, MarkLineInfo markInfo, int ALineID) {
        }

        @Override
        public void setSelectModeByIndex(int isVertical) {
        }
    };

    /**
     * Once set, handleMessage passes every message here and skips its own switch until release
     * sets it back to null.
     */
    public void setMessageInterceptor(MessageInterceptor interceptor) {
        this.messageInterceptor = interceptor;
    }

    public interface MessageInterceptor {
        void intercept(Message msg);
    }

    public void setBookPath(String bookPath) {
        // Only changes the path used in error reports; book and bookProperty keep the path given
        // to the constructor.
        this.bookPath = bookPath;
    }

}
