package com.torbedor.iReader.read.TtsNew.download;

import android.app.Activity;
import android.os.Message;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookContext;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import fendevia.chapter.BaseChapterLoader;
import fendevia.chapter.ChapterLoadListener;

import java.io.FileOutputStream;

/**
 * Downloads the chapters of an online book (types 10 and 24) into the book's chapter files; a
 * chapter the user has not bought is refused by the server, and buying goes to the fee page.
 */
public class ChapterDownloader {

    /**
     * Told how a chapter download ended: onComplete (by default onSuccess) or onNetError (by
     * default onFail); onFinish when the chapter must be bought first (the fee page opens).
     */
    public static abstract class ChapterDownloadListener {
        public void onComplete(int bookId, int chapterId) {
            onSuccess(bookId, chapterId);
        }

        public void onNetError() {
            onFail(0, APP.getString(R.string.online_net_error_tip), null);
        }

        public void onSuccess(int bookId, int chapterId) {
        }

        public void onFinish() {
        }

        public void onFail(int chapterId, String message, Object data) {
        }
    }

    /** The server's answer for a chapter the user has not bought. */
    public static final int CODE_NOT_BOUGHT = 90009;

    protected final BookContext book;
    /** A serialized EPUB's chapters go through the chapter fee request (null for other books). */
    private final BaseChapterLoader feeLoader;
    private ChapterDownloadListener feeListener;
    private int feeChapterId;

    protected ChapterDownloader(BookContext book) {
        this.book = book;
        this.feeLoader = BaseChapterLoader.create(book);
    }

    /** Null for a book that is not read chapter by chapter. */
    public static ChapterDownloader create(BookContext book) {
        Book_Property property = book == null ? null : book.getBookProperty();
        if (property != null && (property.getBookType() == Book_Property.TYPE_EBK3
                || property.getBookType() == Book_Property.TYPE_SERIAL_EPUB)) {
            return new ChapterDownloader(book);
        }
        return null;
    }

    public static String getChapterPath(int bookId, int chapterId) {
        return PATH.getSerializedEpubChapPathName(bookId, chapterId);
    }

    /** A chapter already on disk completes at once unless force is set. */
    public void downloadChapter(final int bookId, final int chapterId, boolean force, final ChapterDownloadListener listener) {
        final String path = getChapterPath(bookId, chapterId);
        if (!force && FILE.isExist(path)) {
            listener.onComplete(bookId, chapterId);
            return;
        }
        if (feeLoader != null) {
            feeListener = listener;
            feeChapterId = chapterId;
            feeLoader.loadChapterAsync(bookId, chapterId, false, new ChapterLoadListener() {
                @Override
                public void onChapterLoaded(int bookId, int chapId) {
                    listener.onComplete(bookId, chapId);
                }

                @Override
                public void onChapterLoadFailed(int errorCode, String errorMessage, Object data) {
                    listener.onFail(chapterId, errorMessage, data);
                }

                @Override
                public void onChapterReady() {
                }
            });
            return;
        }
        HttpChannel channel = new HttpChannel(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                if (eventType == 0) {
                    listener.onNetError();
                    return;
                }
                if (eventType != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) data);
                    if (json.optInt("code", -1) == CODE_NOT_BOUGHT) {
                        openFeePage(bookId, chapterId);
                        listener.onFinish();
                        return;
                    }
                    if (json.optInt("code", -1) != 0) {
                        listener.onFail(chapterId, json.optString("msg"), json);
                        return;
                    }
                    JSONObject body = json.getJSONObject("body");
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        out.write((body.optString("name") + "\n" + body.optString("content")).getBytes("UTF-8"));
                    }
                    listener.onComplete(bookId, chapterId);
                } catch (Exception e) {
                    listener.onFail(chapterId, String.valueOf(e), data);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_CHAP_DOWNLOAD + "bid=" + bookId + "&cid=" + chapterId));
    }

    /** Buying the whole book happens on the fee page. */
    public void downloadBook(int bookId, String bookName) {
        openFeePage(bookId, 0);
    }

    public void buyBook(int bookId, String bookName) {
        downloadBook(bookId, bookName);
    }

    /** Fetches a chapter ahead of reading, when it is not on disk yet. */
    public void preloadChapter(int bookId, int chapterId) {
        downloadChapter(bookId, chapterId, false, new ChapterDownloadListener() {
        });
    }

    /** The fee page of a chapter (0: of the whole book); the reader may show its dialog first. */
    static void openFeePage(int bookId, int chapterId) {
        Activity activity = APP.getCurrActivity();
        if (activity instanceof Activity_BookBrowser_TXT && ((Activity_BookBrowser_TXT) activity).getFragment() != null) {
            ((Activity_BookBrowser_TXT) activity).getFragment().onChapterNotBought(bookId, chapterId);
            return;
        }
        startFeePage(activity, bookId, chapterId);
    }

    public static void startFeePage(Activity activity, int bookId, int chapterId) {
        PluginRely.startActivityOrFragment(activity, URL.appendURLParam(URL.URL_CHAP_FEE_PREVIEW + bookId + "&cid=" + chapterId), null);
    }

    /**
     * Messages of the chapter fee request: 90072 (the fee answer failed; arg1 the book, arg2 the
     * chapter) fails the serialized EPUB chapter asked for.
     */
    public void handleMessage(Message msg) {
        if (msg.what == 90072 && feeListener != null && msg.arg2 == feeChapterId) {
            ChapterDownloadListener listener = feeListener;
            feeListener = null;
            listener.onFail(msg.arg2, "chapter fee failed", "bookId=" + msg.arg1 + ",chapter=" + msg.arg2);
        }
    }
}
