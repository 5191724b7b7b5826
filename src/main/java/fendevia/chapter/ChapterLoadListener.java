package fendevia.chapter;

/**
 * Told how a chapter load ended.
 */
public interface ChapterLoadListener {
    void onChapterLoaded(int bookId, int chapId);

    void onChapterLoadFailed(int errorCode, String errorMessage, Object data);

    void onChapterReady();
}
