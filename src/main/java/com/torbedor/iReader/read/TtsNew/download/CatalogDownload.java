/*
 * Loads a book's chapter list for TTS, either at once when the book already has it or later
 * through a MsgLiveData that the book is given to post to. The constructor subscribes
 * chapterObserver to that live data for good; a message with what 1 runs notifyCatalog, which
 * re-reads the list, passes it to the subclass's handleChapters and then to the stored callback,
 * while what 3 forwards the message's error. requestCatalog keeps the caller's callback only when
 * the list is not ready yet. create chooses the subclass from the book type.
 */
package com.torbedor.iReader.read.TtsNew.download;

import android.arch.lifecycle.Observer;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.read.Book.BookContext;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * TTS 目录下载
 */
public abstract class CatalogDownload {

    protected final String TAG = "TTS_CatalogDownload";
    protected core core;
    protected Book_Property bookProperty;
    protected BookContext book;

    protected CatalogCallback callback;
    protected MsgLiveData<ArrayList<ChapterItem>> liveData;

    protected CatalogDownload(BookContext bookContext) {
        this.book = bookContext;
        this.bookProperty = bookContext.getBookProperty();
        this.core = book.getCore();
        this.liveData = new MsgLiveData<>();
        this.liveData.observeForever(chapterObserver);
    }

    /**
     * Message codes other than 1 and 3 are ignored; the error path always reports errorType 0 with
     * the message's errMsg.
     */
    Observer<MsgLiveData.MsgData<ArrayList<ChapterItem>>> chapterObserver = new Observer<MsgLiveData.MsgData<ArrayList<ChapterItem>>> ()  {
        @Override
        public void onChanged(MsgLiveData.MsgData<ArrayList<ChapterItem>> msgData) {
            switch (msgData.what) {
                case 1:
                    notifyCatalog();
                    break;
                case 3:
                    if (callback != null) {
                        callback.onFail(0, msgData.errMsg);
                    }
                    break;
            }
        }
    };

    public static CatalogDownload create(BookContext bookContext) {
        // Returns null for a null context, a missing book property or any book type other than 10
        // and 24, so callers must check the result.
        if (bookContext != null && bookContext.getBookProperty() != null && bookContext.getBookProperty().getBookType() == 10) {
            return new TextCatalogDownload(bookContext);
        } else if (bookContext != null && bookContext.getBookProperty() != null && bookContext.getBookProperty().getBookType() == 24) {
            return new NetCatalogDownload(bookContext);
        } else {
            return null;
        }
    }

    /**
     * 获取目录
     */
    public boolean requestCatalog(CatalogCallback callback) {
        // A null result means the list is not ready; the same liveData is handed over so the later
        // completion reaches chapterObserver.
        List<ChapterItem> bookChaps = book.getChapterList(false, liveData);
        if (bookChaps != null) {
            handleChapters(bookChaps);
            // The caller's callback is discarded here, so the caller learns of success only from
            // the true return, while later notifications still reach handleChapters.
            this.callback = new CatalogCallback() {
                @Override
                public void onSuccess(List<ChapterItem> bookChaps) {
                    handleChapters(bookChaps);
                }

                @Override
                public void onLoaded(List<ChapterItem> bookChaps) {

                }

                @Override
                public void onFail(int errorType, String log) {

                }
            }; // 内部消化一下后续的回调
            return true;
        } else {
            this.callback = callback;
            return false;
        }
    }

    /** 通知下载完成回调 */
    protected void notifyCatalog() {
        // A fresh MsgLiveData that nothing here observes is passed, so a message posted to it does
        // not re-enter chapterObserver.
        List<ChapterItem> bookChaps = book.getChapterList(false, new MsgLiveData<>());
        if (bookChaps != null) {
            handleChapters(bookChaps);
            if (callback != null) {
                callback.onSuccess(bookChaps);
            }
        } else {
            if (callback != null) {
                // A list still missing after notification is reported as errorType 0 with an empty
                // log.
                callback.onFail(0, "");
            }
        }
    }

    /**
     * The boolean result is not used by this class.
     */
    protected abstract boolean handleChapters(List<ChapterItem> bookChaps);

    /**
     * 同步获取目录，目录未就绪时返回 null
     */
    public List<ChapterItem> getCatalog(CatalogCallback callback) {
        // The callback is replaced even when a list is returned, so it also receives any later
        // onSuccess or onFail from chapterObserver.
        this.callback = callback;
        return book.getChapterList(false, liveData);
    }

    /**
     * onLoaded is never invoked by this class.
     */
    public interface CatalogCallback {

        void onSuccess(List<ChapterItem> bookChaps);

        void onLoaded(List<ChapterItem> bookChaps);

        void onFail(int errorType, String log);
    }

}
