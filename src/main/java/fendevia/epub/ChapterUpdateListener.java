package fendevia.epub;

/**
 * Told when a chapter's load ends; on failure obj is the fee answer's JSON (errorCode,
 * errorMessage, data).
 */
public interface ChapterUpdateListener {
    void update(EpubChapter epubChapter, boolean isSuccess, Object obj);
}
