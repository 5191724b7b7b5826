/*
 * Loads chapters in paid mode through EpubChapterManager and judges success by whether the
 * serialized chapter file exists on disk afterwards. loadChapterAsync stores the listener and
 * passes a completion that records the chapter as current and then signals ready.
 * loadCurrentChapter reloads that recorded chapter with the stored listener. preloadChapters
 * silently requests the next three chapters. Every path goes through loadChapter, which skips
 * preloads that are already on disk.
 */
package fendevia.chapter;

import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.tools.FILE;

import org.json.JSONObject;

import fendevia.callback2.CompletionCallback;
import fendevia.debuglog.DebugLogger;
import fendevia.epub.ChapterUpdateListener;
import fendevia.epub.EpubChapter;
import fendevia.epubmanager.EpubChapterManager;

/**
 * 章节加载-付费模式
 */
class ChapterFeeLoader extends BaseChapterLoader {
    private int currentChapter = 0;

    public ChapterFeeLoader(AbsBook book) {
        super(book);
    }

    private void loadChapter(int bookId, int chapId, boolean isPreload, CompletionCallback completion, ChapterLoadListener listener) {
        // A preload without a completion is dropped when chapId is past the end, e.g. chapId 10 in
        // a book of 10 chapters (indices 0 to 9).
        if (isPreload && (completion == null) && (book != null && chapId >= book.getChapterCount())) {
            return;
        }
        boolean isSerializedFileExist = FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, chapId));
        // Only preloads are short-circuited by an existing file; a normal load always reaches the
        // manager.
        if (isSerializedFileExist && isPreload) {
            return;
        }
        DebugLogger.getInstance().trace();
        DebugLogger.getInstance().log("chapFee,onSerializedEpubJNITurnChap,bookId=" + bookId + ",chapter=" + (chapId + 1));
        EpubChapterManager.getInstance().loadEpubChapter(bookId, chapId, isPreload, new ChapterUpdateListener() {
            @Override
            public void update(EpubChapter epubChapter, boolean isSuccess, Object obj) {
                // For preloads the completion runs only when a listener is also present;
                // preloadChapters passes neither, so nothing is reported.
                if (isPreload) {
                    if (listener != null && completion != null) {
                        completion.onComplete();
                    }
                    return;
                }
                int errorCode = -1;
                String errorMessage = "";
                if (obj != null) {
                    JSONObject jsonObject = (JSONObject) obj;
                    errorCode = jsonObject.optInt("errorCode");
                    errorMessage = jsonObject.optString("errorMessage");
                }
                // A failure with an empty errorMessage is ignored without notifying the listener.
                // A reported success still counts only if the serialized file is on disk.
                if (isSuccess || !errorMessage.isEmpty()) {
                    boolean isSerializedFileExist = isSuccess && FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, chapId));
                    if (isSerializedFileExist) {
                        if (listener != null)
                            listener.onChapterLoaded(bookId, chapId);
                    } else {
                        if (listener != null)
                            listener.onChapterLoadFailed(errorCode, errorMessage, obj);
                    }
                }
            }
        }, completion);
    }

    @Override
    public void loadCurrentChapter() {
        loadChapter(bookProperty.getBookId(), currentChapter, false, null, listener);
    }

    @Override
    public void loadChapterAsync(int bookId, int chapId, boolean isPreload, ChapterLoadListener listener) {
        this.listener = listener;
        loadChapter(bookId, chapId, isPreload, new CompletionCallback() {
            @Override
            public void onComplete() {
                // Recording the chapter here lets a later loadCurrentChapter reload the same
                // chapter.
                currentChapter = chapId;
                listener.onChapterReady();
            }
        }, listener);
    }

    @Override
    public void preloadChapters(int bookId, int chapId) {
        Book_Property property = bookProperty;
        if (property == null) return;
        // chapId is the current chapter, so the loads cover the next three: for chapId 4 they
        // request 5, 6 and 7.
        chapId++;
        loadChapter(property.getBookId(), chapId, true, null, null);
        loadChapter(bookProperty.getBookId(), (chapId + 1), true, null, null);
        loadChapter(bookProperty.getBookId(), (chapId + 2), true, null, null);
    }
}
